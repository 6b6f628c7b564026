package com.fennolor.sxfireadyhostsdk;

import app.barcode.RetryingCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

/**
 * Handles the outcome of one of several user-account API calls, chosen by type. Each outcome goes
 * out through the manager's listener sets: -2 on cancellation, -1 after retries are given up,
 * otherwise the value of rawResponse.c.
 */
public final class CloudApiCallback2 extends RetryingCallback {
    public final CloudApiManager manager;
    public final String tag;
    public final ApiRequestInfo callback;
    // Selects which API call this callback instance handles.
    public final int type;

    /**
     * tag reaches listeners as the target or detail. For types 0, 5 and the default type it is
     * also the argument used to reissue the call.
     */
    public CloudApiCallback2(CloudApiManager manager, ApiRequestInfo callback, String tag, int type) {
        this.type = type;
        this.manager = manager;
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * Type 3 clears manager.registering and reports to thirdPartyClients. Every other type clears
     * manager.connected and reports to userClients. The flag is cleared before any listener runs.
     */
    public void notifyListListeners(int resultCode, boolean errorFlag, String target, ArrayList list, ApiRequestInfo requestInfo, SXFIServerErrorInfo errorInfo) {
        switch (this.type) {
            case 3:
                this.manager.registering = false;
                // Iterating under the set's own lock stops other code that locks the same set from
                // changing it mid-loop. A slow listener holds that lock while it runs.
                synchronized (this.manager.thirdPartyClients) {
                    for (AccountResultHandler listener : (Set<AccountResultHandler>) this.manager.thirdPartyClients) {
                        listener.onListResult(resultCode, errorFlag, target, list, errorInfo);
                    }
                }
                return;
            default:
                this.manager.connected = false;
                synchronized (this.manager.userClients) {
                    for (CloudResultListener listener : (Set<CloudResultListener>) this.manager.userClients) {
                        listener.onListResult(resultCode, errorFlag, list, requestInfo);
                    }
                }
                return;
        }
    }

    /**
     * Type 0 reports onOtpCodeSent to otpClients. Every other type reports
     * onEmailVerificationMailerSent to userClients.
     */
    public void notifySendListeners(int resultCode, ApiRequestInfo requestInfo, SXFIServerErrorInfo errorInfo, String detail, boolean errorFlag) {
        switch (this.type) {
            case 0:
                synchronized (this.manager.otpClients) {
                    for (VerificationCodeCallback listener : (Set<VerificationCodeCallback>) this.manager.otpClients) {
                        listener.onOtpCodeSent(resultCode, requestInfo, errorInfo, detail, errorFlag);
                    }
                }
                return;
            default:
                synchronized (this.manager.userClients) {
                    for (CloudResultListener listener : (Set<CloudResultListener>) this.manager.userClients) {
                        listener.onEmailVerificationMailerSent(resultCode, requestInfo, errorInfo, detail, errorFlag);
                    }
                }
                return;
        }
    }

    /**
     * Every branch consumes the call's response, marks the shared request info as cancelled and
     * reports -2 with no server error info. Types 1 and 2 also report the region derived from the
     * request URL.
     */
    @Override
    public final void handleCancelled(a7.c_2 apiCall) {
        switch (this.type) {
            case 0:
                SdkUtils.consumeResponse(apiCall);
                this.callback.event = "onCancelled";
                notifySendListeners(-2, this.callback, null, null, false);
                return;
            case 1:
                SdkUtils.consumeResponse(apiCall);
                this.callback.event = "onCancelled";
                notifyRegionListeners(-2, false, this.tag, null, null, this.callback, null, SdkUtils.regionForUrl(apiCall.l().a.i));
                return;
            case 2:
                SdkUtils.consumeResponse(apiCall);
                this.callback.event = "onCancelled";
                notifyRegionListeners(-2, false, this.tag, null, null, this.callback, null, SdkUtils.regionForUrl(apiCall.l().a.i));
                return;
            case 3:
                SdkUtils.consumeResponse(apiCall);
                this.callback.event = "onCancelled";
                notifyListListeners(-2, false, this.tag, null, this.callback, null);
                return;
            case 4:
                SdkUtils.consumeResponse(apiCall);
                this.callback.event = "onCancelled";
                notifyListListeners(-2, false, this.tag, null, this.callback, null);
                return;
            case 5:
                SdkUtils.consumeResponse(apiCall);
                this.callback.event = "onCancelled";
                notifySendListeners(-2, this.callback, null, this.tag, false);
                return;
            default:
                SdkUtils.consumeResponse(apiCall);
                this.callback.event = "onCancelled";
                notifyResultListeners(-2, false, -1, this.callback, null);
                return;
        }
    }

    /**
     * Runs whichever way rawResponse.d() turns out, and only the false branch reads the error
     * body. A failed read is printed and leaves errorFlag false and detail null, so listeners are
     * still called.
     */
    @Override
    public final void onResponseError(a7.c_2 apiCall, a7.M_2 response, SXFIServerErrorInfo errorInfo) {
        switch (this.type) {
            case 0: {
                O6.G_2 rawResponse = response.a;
                boolean errorFlag = false;
                String detail = null;
                if (!rawResponse.d()) {
                    O6.J errorBody = response.c;
                    if (errorBody != null) {
                        try {
                            // The text is kept in a local so one read feeds both the flag parser
                            // and the detail parser.
                            String bodyText = errorBody.l();
                            errorFlag = SdkUtils.parseErrorFlag(bodyText);
                            detail = SdkUtils.parseErrorDetail(bodyText);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Recorded before notifying because the same request info object is handed to the
                // listeners.
                this.callback.recordResponse(response, errorInfo, detail);
                notifySendListeners(rawResponse.c, this.callback, errorInfo, detail, errorFlag);
                return;
            }
            case 1: {
                O6.G_2 rawResponse = response.a;
                String authToken = null;
                boolean errorFlag = false;
                String detail = null;
                if (rawResponse.d()) {
                    // x-auth is read only when d() is true. On the other branch authToken stays
                    // null.
                    authToken = response.a.f.c("x-auth");
                } else {
                    O6.J errorBody = response.c;
                    if (errorBody != null) {
                        try {
                            String bodyText = errorBody.l();
                            errorFlag = SdkUtils.parseErrorFlag(bodyText);
                            detail = SdkUtils.parseErrorDetail(bodyText);
                        } catch (IOException e) {
                            e.printStackTrace();
                            detail = null;
                        }
                    }
                }
                this.callback.recordResponse(response, errorInfo, detail);
                // The region comes from the request URL, so it is reported even when no token was
                // found.
                notifyRegionListeners(rawResponse.c, errorFlag, this.tag, authToken, detail, this.callback, errorInfo, SdkUtils.regionForUrl(apiCall.l().a.i));
                return;
            }
            case 2: {
                O6.G_2 rawResponse = response.a;
                String authToken = null;
                boolean errorFlag = false;
                String detail = null;
                if (rawResponse.d()) {
                    authToken = response.a.f.c("x-auth");
                } else {
                    O6.J errorBody = response.c;
                    if (errorBody != null) {
                        try {
                            String bodyText = errorBody.l();
                            errorFlag = SdkUtils.parseErrorFlag(bodyText);
                            detail = SdkUtils.parseErrorDetail(bodyText);
                        } catch (IOException e) {
                            e.printStackTrace();
                            detail = null;
                        }
                    }
                }
                this.callback.recordResponse(response, errorInfo, detail);
                notifyRegionListeners(rawResponse.c, errorFlag, this.tag, authToken, detail, this.callback, errorInfo, SdkUtils.regionForUrl(apiCall.l().a.i));
                return;
            }
            case 3: {
                O6.G_2 rawResponse = response.a;
                boolean errorFlag = false;
                ArrayList list;
                if (rawResponse.d()) {
                    // A missing body gives a null list, the same as the error branch. Listeners
                    // must use the result code to tell the two apart.
                    l5.q_2 body = (l5.q_2) response.b;
                    if (body != null) {
                        list = CloudApiManager.extractResultList(this.manager, body);
                    } else {
                        list = null;
                    }
                } else {
                    O6.J errorBody = response.c;
                    if (errorBody != null) {
                        try {
                            errorFlag = SdkUtils.parseErrorFlag(errorBody.l());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    list = null;
                }
                // List types never carry a parsed detail, so null is recorded.
                this.callback.recordResponse(response, errorInfo, null);
                notifyListListeners(rawResponse.c, errorFlag, this.tag, list, this.callback, errorInfo);
                return;
            }
            case 4: {
                O6.G_2 rawResponse = response.a;
                boolean errorFlag = false;
                ArrayList list;
                if (rawResponse.d()) {
                    l5.q_2 body = (l5.q_2) response.b;
                    if (body != null) {
                        list = CloudApiManager.extractResultList(this.manager, body);
                    } else {
                        list = null;
                    }
                } else {
                    O6.J errorBody = response.c;
                    if (errorBody != null) {
                        try {
                            errorFlag = SdkUtils.parseErrorFlag(errorBody.l());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    list = null;
                }
                this.callback.recordResponse(response, errorInfo, null);
                notifyListListeners(rawResponse.c, errorFlag, this.tag, list, this.callback, errorInfo);
                return;
            }
            case 5: {
                O6.G_2 rawResponse = response.a;
                boolean errorFlag = false;
                if (!rawResponse.d()) {
                    O6.J errorBody = response.c;
                    if (errorBody != null) {
                        try {
                            errorFlag = SdkUtils.parseErrorFlag(errorBody.l());
                        } catch (IOException e) {
                            e.printStackTrace();
                            errorFlag = false;
                        }
                    }
                }
                this.callback.recordResponse(response, errorInfo, null);
                // Type 5 puts tag in the detail slot instead of a parsed detail.
                notifySendListeners(rawResponse.c, this.callback, errorInfo, this.tag, errorFlag);
                return;
            }
            default: {
                O6.G_2 rawResponse = response.a;
                // Stays -1 unless results.expiryInMins is read. Cancellation and give-up also
                // report -1.
                int expiryInMins = -1;
                boolean errorFlag = false;
                if (rawResponse.d()) {
                    l5.q_2 body = (l5.q_2) response.b;
                    if (body != null) {
                        try {
                            // If this throws l5.r_2, it is logged and the -1 default is reported.
                            expiryInMins = SdkUtils.getIntValue("expiryInMins", body.v("results"));
                        } catch (l5.r_2 e) {
                            SdkUtils.logError("CloudAPIUserMgr", "Exception caught (136).");
                            e.printStackTrace();
                        }
                    }
                } else {
                    O6.J errorBody = response.c;
                    if (errorBody != null) {
                        try {
                            errorFlag = SdkUtils.parseErrorFlag(errorBody.l());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                this.callback.recordResponse(response, errorInfo, null);
                notifyResultListeners(rawResponse.c, errorFlag, expiryInMins, this.callback, errorInfo);
                return;
            }
        }
    }

    /**
     * Types 0, 5 and the default may reissue the same call through the manager with tag instead of
     * reporting, and then no listener hears about this attempt. Types 1 to 4 always report -1 with
     * event onFailure.
     */
    @Override
    public final void onGiveUp(a7.c_2 apiCall) {
        switch (this.type) {
            case 0:
                SdkUtils.logError("CloudAPIUserMgr", "Error (118).");
                String url = apiCall.l().a.i;
                int failureAction = SdkUtils.handleGatewayFailure(url);
                // Retry when handleGatewayFailure returns 1, or returns 5 and
                // isLastFailedGatewayUsed holds for this URL. Any other value ends in a -1 report.
                if (failureAction == 1 || (failureAction == 5 && SdkUtils.isLastFailedGatewayUsed(url))) {
                    SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
                    this.manager.sendOtpVerificationCode(this.tag);
                    return;
                } else {
                    this.callback.event = "onFailure";
                    notifySendListeners(-1, this.callback, null, null, false);
                    return;
                }
            case 1:
                SdkUtils.logError("CloudAPIUserMgr", "Error (125).");
                RegionType region = SdkUtils.regionForUrl(apiCall.l().a.i);
                this.callback.event = "onFailure";
                notifyRegionListeners(-1, false, this.tag, null, null, this.callback, null, region);
                return;
            case 2:
                SdkUtils.logError("CloudAPIUserMgr", "Error (126).");
                this.callback.event = "onFailure";
                notifyRegionListeners(-1, false, this.tag, null, null, this.callback, null, SdkUtils.regionForUrl(apiCall.l().a.i));
                return;
            case 3:
                SdkUtils.logError("CloudAPIUserMgr", "Error (128).");
                this.callback.event = "onFailure";
                notifyListListeners(-1, false, this.tag, null, this.callback, null);
                return;
            case 4:
                SdkUtils.logError("CloudAPIUserMgr", "Error (101).");
                this.callback.event = "onFailure";
                notifyListListeners(-1, false, this.tag, null, this.callback, null);
                return;
            case 5:
                SdkUtils.logError("CloudAPIUserMgr", "Error (102).");
                String url2 = apiCall.l().a.i;
                int failureAction2 = SdkUtils.handleGatewayFailure(url2);
                if (failureAction2 == 1 || (failureAction2 == 5 && SdkUtils.isLastFailedGatewayUsed(url2))) {
                    SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
                    this.manager.sendEmailVerificationMailer(this.tag);
                    return;
                } else {
                    this.callback.event = "onFailure";
                    notifySendListeners(-1, this.callback, null, this.tag, false);
                    return;
                }
            default:
                SdkUtils.logError("CloudAPIUserMgr", "Error (103).");
                String url3 = apiCall.l().a.i;
                int failureAction3 = SdkUtils.handleGatewayFailure(url3);
                if (failureAction3 == 1 || (failureAction3 == 5 && SdkUtils.isLastFailedGatewayUsed(url3))) {
                    SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
                    this.manager.verifyEmailPasscode(this.tag);
                    return;
                } else {
                    this.callback.event = "onFailure";
                    notifyResultListeners(-1, false, -1, this.callback, null);
                    return;
                }
        }
    }

    /**
     * Every type, 1 or not, reports onAuthResult to thirdPartyClients.
     */
    public void notifyRegionListeners(int resultCode, boolean errorFlag, String target, String authToken, String detail, ApiRequestInfo requestInfo, SXFIServerErrorInfo errorInfo, RegionType regionType) {
        switch (this.type) {
            case 1:
                synchronized (this.manager.thirdPartyClients) {
                    for (AccountResultHandler listener : (Set<AccountResultHandler>) this.manager.thirdPartyClients) {
                        listener.onAuthResult(resultCode, errorFlag, target, authToken, detail, errorInfo, regionType);
                    }
                }
                return;
            default:
                synchronized (this.manager.thirdPartyClients) {
                    for (AccountResultHandler listener : (Set<AccountResultHandler>) this.manager.thirdPartyClients) {
                        listener.onAuthResult(resultCode, errorFlag, target, authToken, detail, errorInfo, regionType);
                    }
                }
                return;
        }
    }

    /**
     * Not keyed on type: every result here goes to userClients as onEmailPasscodeRequested.
     */
    public void notifyResultListeners(int resultCode, boolean errorFlag, int expiryInMins, ApiRequestInfo requestInfo, SXFIServerErrorInfo errorInfo) {
        synchronized (this.manager.userClients) {
            for (CloudResultListener listener : (Set<CloudResultListener>) this.manager.userClients) {
                listener.onEmailPasscodeRequested(resultCode, errorFlag, expiryInMins, requestInfo, errorInfo);
            }
        }
    }
}
