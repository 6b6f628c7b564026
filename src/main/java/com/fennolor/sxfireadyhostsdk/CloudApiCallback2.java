/*
 * Turns the outcome of one cloud API call into listener notifications on a shared CloudApiManager,
 * with the integer type choosing which call it stands for and so which listener set and callback
 * method hear of it. The three overridden entry points report a cancel as -2, a give-up as -1 (or
 * reissue the call through the manager), and a response as its HTTP status. Before notifying, each
 * one writes into the shared ApiRequestInfo, either a marker string in responseBody or
 * recordResponse, and then passes that same object to one of four notify methods. Those methods
 * hold the monitor of one of the manager's listener sets while calling every listener in it.
 */
package com.fennolor.sxfireadyhostsdk;

import app.barcode.RetryingCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

/**
 * Type map as the switches use it: 0 and 5 report through notifySendListeners, 1 and 2 through
 * notifyRegionListeners, 3 and 4 through notifyListListeners, and any other value through
 * notifyResultListeners.
 */
public final class CloudApiCallback2 extends RetryingCallback {
    /**
     * Not owned here: this class locks and iterates the manager's listener sets, writes its
     * registering and connected flags, and asks it to reissue calls from onGiveUp.
     */
    public final CloudApiManager manager;
    /**
     * Handed to listeners as target, or as detail for type 5, and passed back to the manager when
     * onGiveUp reissues a call for type 0, 5 or the default.
     */
    public final String tag;
    /**
     * Despite its name this is the request record, not a listener: each path that notifies writes
     * a marker or the response into it and then hands it to listeners as requestInfo.
     */
    public final ApiRequestInfo callback;
    // Selects which API call this callback instance handles.
    public final int type;

    public CloudApiCallback2(CloudApiManager manager, ApiRequestInfo callback, String tag, int type) {
        this.type = type;
        this.manager = manager;
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * Type 3 clears the manager's registering flag and reports to thirdPartyClients through
     * onPersonalListComplete, which gets target and errorInfo; any other type, including 4, clears
     * connected instead and reports to userClients through onListResult, which gets requestInfo
     * but neither target nor errorInfo.
     */
    public void notifyListListeners(int resultCode, boolean errorFlag, String target, ArrayList list, ApiRequestInfo requestInfo, SXFIServerErrorInfo errorInfo) {
        switch (this.type) {
            case 3:
                // The flag is cleared before the lock is taken and before any listener runs, so a
                // listener that reads it already sees false.
                this.manager.registering = false;
                // Iteration holds the set's monitor, so code that also synchronizes on this set
                // cannot add or remove listeners mid-loop; a listener that blocks holds up
                // everyone waiting for that lock.
                synchronized (this.manager.thirdPartyClients) {
                    for (AccountResultHandler listener : (Set<AccountResultHandler>) this.manager.thirdPartyClients) {
                        listener.onPersonalListComplete(resultCode, errorFlag, target, list, errorInfo);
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
     * Type 0 reports to otpClients through onSendVerificationCodeDone; any other type, which
     * within this class is only 5, reports to userClients through onStringResult with the same
     * five arguments.
     */
    public void notifySendListeners(int resultCode, ApiRequestInfo requestInfo, SXFIServerErrorInfo errorInfo, String detail, boolean errorFlag) {
        switch (this.type) {
            case 0:
                synchronized (this.manager.otpClients) {
                    for (VerificationCodeCallback listener : (Set<VerificationCodeCallback>) this.manager.otpClients) {
                        listener.onSendVerificationCodeDone(resultCode, requestInfo, errorInfo, detail, errorFlag);
                    }
                }
                return;
            default:
                synchronized (this.manager.userClients) {
                    for (CloudResultListener listener : (Set<CloudResultListener>) this.manager.userClients) {
                        listener.onStringResult(resultCode, requestInfo, errorInfo, detail, errorFlag);
                    }
                }
                return;
        }
    }

    /**
     * Every branch consumes the call's response first, marks the request "onCancelled", and
     * reports -2 with no error flag, error info or token. Types 1 and 2 still take a region from
     * the request URL; type 5 passes tag as detail while type 0 passes null.
     */
    @Override
    public final void handleCancelled(retrofit2.Call apiCall) {
        switch (this.type) {
            case 0:
                SdkUtils.consumeResponse(apiCall);
                this.callback.responseBody = "onCancelled";
                notifySendListeners(-2, this.callback, null, null, false);
                return;
            case 1:
                SdkUtils.consumeResponse(apiCall);
                this.callback.responseBody = "onCancelled";
                notifyRegionListeners(-2, false, this.tag, null, null, this.callback, null, SdkUtils.regionForUrl(apiCall.request().url().toString()));
                return;
            case 2:
                SdkUtils.consumeResponse(apiCall);
                this.callback.responseBody = "onCancelled";
                notifyRegionListeners(-2, false, this.tag, null, null, this.callback, null, SdkUtils.regionForUrl(apiCall.request().url().toString()));
                return;
            case 3:
                SdkUtils.consumeResponse(apiCall);
                this.callback.responseBody = "onCancelled";
                notifyListListeners(-2, false, this.tag, null, this.callback, null);
                return;
            case 4:
                SdkUtils.consumeResponse(apiCall);
                this.callback.responseBody = "onCancelled";
                notifyListListeners(-2, false, this.tag, null, this.callback, null);
                return;
            case 5:
                SdkUtils.consumeResponse(apiCall);
                this.callback.responseBody = "onCancelled";
                notifySendListeners(-2, this.callback, null, this.tag, false);
                return;
            default:
                SdkUtils.consumeResponse(apiCall);
                this.callback.responseBody = "onCancelled";
                // -1 as expiryInMins matches what onResponseError reports when no expiry could be
                // parsed.
                notifyResultListeners(-2, false, -1, this.callback, null);
                return;
        }
    }

    /**
     * Successful responses come through here too: each branch tests raw().isSuccessful(), reading
     * the typed body or headers on success and the error body on failure. The raw HTTP status,
     * e.g. 200 or 401, becomes the listeners' resultCode, and recordResponse runs before the
     * notify call in every branch.
     */
    @Override
    public final void onResponseError(retrofit2.Call apiCall, retrofit2.Response response, SXFIServerErrorInfo errorInfo) {
        switch (this.type) {
            case 0: {
                okhttp3.Response rawResponse = response.raw();
                boolean errorFlag = false;
                String detail = null;
                // Only failures are parsed; a success leaves errorFlag false and detail null.
                if (!rawResponse.isSuccessful()) {
                    okhttp3.ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        try {
                            // An OkHttp ResponseBody can be read only once, so the text is kept in
                            // bodyText and reused for both hasErrorInResponse and getErrorCode;
                            // calling errorBody.string() a second time would fail.
                            String bodyText = errorBody.string();
                            errorFlag = SdkUtils.hasErrorInResponse(bodyText);
                            detail = SdkUtils.getErrorCode(bodyText);
                        } catch (IOException e) {
                            // Because string() is the first call in the try, an IOException leaves
                            // errorFlag false and detail null.
                            e.printStackTrace();
                        }
                    }
                }
                this.callback.recordResponse(response, errorInfo, detail);
                notifySendListeners(rawResponse.code(), this.callback, errorInfo, detail, errorFlag);
                return;
            }
            case 1: {
                okhttp3.Response rawResponse = response.raw();
                String authToken = null;
                boolean errorFlag = false;
                String detail = null;
                if (rawResponse.isSuccessful()) {
                    // The token comes from the x-auth response header only on success, and is null
                    // if that header is absent; a failure always reports a null token.
                    authToken = response.raw().headers().get("x-auth");
                } else {
                    okhttp3.ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        try {
                            String bodyText = errorBody.string();
                            errorFlag = SdkUtils.hasErrorInResponse(bodyText);
                            detail = SdkUtils.getErrorCode(bodyText);
                        } catch (IOException e) {
                            e.printStackTrace();
                            detail = null;
                        }
                    }
                }
                this.callback.recordResponse(response, errorInfo, detail);
                // The region is derived from the request URL, not the response, so it is known
                // even when the error body cannot be read.
                notifyRegionListeners(rawResponse.code(), errorFlag, this.tag, authToken, detail, this.callback, errorInfo, SdkUtils.regionForUrl(apiCall.request().url().toString()));
                return;
            }
            case 2: {
                okhttp3.Response rawResponse = response.raw();
                String authToken = null;
                boolean errorFlag = false;
                String detail = null;
                if (rawResponse.isSuccessful()) {
                    authToken = response.raw().headers().get("x-auth");
                } else {
                    okhttp3.ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        try {
                            String bodyText = errorBody.string();
                            errorFlag = SdkUtils.hasErrorInResponse(bodyText);
                            detail = SdkUtils.getErrorCode(bodyText);
                        } catch (IOException e) {
                            e.printStackTrace();
                            detail = null;
                        }
                    }
                }
                this.callback.recordResponse(response, errorInfo, detail);
                notifyRegionListeners(rawResponse.code(), errorFlag, this.tag, authToken, detail, this.callback, errorInfo, SdkUtils.regionForUrl(apiCall.request().url().toString()));
                return;
            }
            case 3: {
                okhttp3.Response rawResponse = response.raw();
                boolean errorFlag = false;
                ArrayList list;
                if (rawResponse.isSuccessful()) {
                    // A success with a null body yields a null list rather than an empty one, the
                    // same as a failure, so listeners see null in both cases.
                    com.google.gson.JsonObject body = (com.google.gson.JsonObject) response.body();
                    if (body != null) {
                        list = CloudApiManager.parseHeadProfileClusters(this.manager, body);
                    } else {
                        list = null;
                    }
                } else {
                    okhttp3.ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        try {
                            // On failure only the error flag is taken; no error code is parsed and
                            // null is recorded as detail.
                            errorFlag = SdkUtils.hasErrorInResponse(errorBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    list = null;
                }
                this.callback.recordResponse(response, errorInfo, null);
                notifyListListeners(rawResponse.code(), errorFlag, this.tag, list, this.callback, errorInfo);
                return;
            }
            // Same steps as type 3, but notifyListListeners sends type 4 to userClients and clears
            // connected rather than registering.
            case 4: {
                okhttp3.Response rawResponse = response.raw();
                boolean errorFlag = false;
                ArrayList list;
                if (rawResponse.isSuccessful()) {
                    com.google.gson.JsonObject body = (com.google.gson.JsonObject) response.body();
                    if (body != null) {
                        list = CloudApiManager.parseHeadProfileClusters(this.manager, body);
                    } else {
                        list = null;
                    }
                } else {
                    okhttp3.ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        try {
                            errorFlag = SdkUtils.hasErrorInResponse(errorBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    list = null;
                }
                this.callback.recordResponse(response, errorInfo, null);
                notifyListListeners(rawResponse.code(), errorFlag, this.tag, list, this.callback, errorInfo);
                return;
            }
            // Type 5 parses only the error flag and passes tag, not a parsed error code, as
            // detail.
            case 5: {
                okhttp3.Response rawResponse = response.raw();
                boolean errorFlag = false;
                if (!rawResponse.isSuccessful()) {
                    okhttp3.ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        try {
                            errorFlag = SdkUtils.hasErrorInResponse(errorBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                            errorFlag = false;
                        }
                    }
                }
                this.callback.recordResponse(response, errorInfo, null);
                notifySendListeners(rawResponse.code(), this.callback, errorInfo, this.tag, errorFlag);
                return;
            }
            default: {
                okhttp3.Response rawResponse = response.raw();
                // Stays -1 on a failure, a null body or a parse exception. Example: a 200 whose
                // body is {"results":{"expiryInMins":10}} reports 10 with errorFlag false; a 400
                // reports -1 with errorFlag from the error body.
                int expiryInMins = -1;
                boolean errorFlag = false;
                if (rawResponse.isSuccessful()) {
                    com.google.gson.JsonObject body = (com.google.gson.JsonObject) response.body();
                    if (body != null) {
                        try {
                            // If this throws com.google.gson.JsonParseException, it is logged and the -1 default is reported.
                            expiryInMins = SdkUtils.getIntFromJson("expiryInMins", body.getAsJsonObject("results"));
                        } catch (com.google.gson.JsonParseException e) {
                            SdkUtils.logError("CloudAPIUserMgr", "Exception caught (136).");
                            e.printStackTrace();
                        }
                    }
                } else {
                    okhttp3.ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        try {
                            errorFlag = SdkUtils.hasErrorInResponse(errorBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                this.callback.recordResponse(response, errorInfo, null);
                notifyResultListeners(rawResponse.code(), errorFlag, expiryInMins, this.callback, errorInfo);
                return;
            }
        }
    }

    /**
     * Each branch logs first. Types 0 and 5 and the default ask handleGatewayFailure about the
     * request URL and, when it returns 1, or 5 with isLastFailedGatewayUsed true, reissue their
     * call through the manager with tag and report nothing for this attempt. Types 1 to 4 never
     * retry and always report -1 with responseBody set to "onFailure".
     */
    @Override
    public final void onGiveUp(retrofit2.Call apiCall) {
        switch (this.type) {
            case 0:
                SdkUtils.logError("CloudAPIUserMgr", "Error (118).");
                String url = apiCall.request().url().toString();
                int failureAction = SdkUtils.handleGatewayFailure(url);
                // isLastFailedGatewayUsed runs only when the action is 5. Example: action 5 with
                // isLastFailedGatewayUsed false is not retried, so otpClients get -1 with
                // "onFailure" recorded.
                if (failureAction == 1 || (failureAction == 5 && SdkUtils.isLastFailedGatewayUsed(url))) {
                    SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
                    // The manager issues a fresh call; responseBody is left untouched, so nothing
                    // marks this attempt as failed.
                    this.manager.sendOtpVerificationCode(this.tag);
                    return;
                } else {
                    this.callback.responseBody = "onFailure";
                    notifySendListeners(-1, this.callback, null, null, false);
                    return;
                }
            case 1:
                SdkUtils.logError("CloudAPIUserMgr", "Error (125).");
                RegionType region = SdkUtils.regionForUrl(apiCall.request().url().toString());
                this.callback.responseBody = "onFailure";
                notifyRegionListeners(-1, false, this.tag, null, null, this.callback, null, region);
                return;
            case 2:
                SdkUtils.logError("CloudAPIUserMgr", "Error (126).");
                this.callback.responseBody = "onFailure";
                notifyRegionListeners(-1, false, this.tag, null, null, this.callback, null, SdkUtils.regionForUrl(apiCall.request().url().toString()));
                return;
            case 3:
                SdkUtils.logError("CloudAPIUserMgr", "Error (128).");
                this.callback.responseBody = "onFailure";
                notifyListListeners(-1, false, this.tag, null, this.callback, null);
                return;
            case 4:
                SdkUtils.logError("CloudAPIUserMgr", "Error (101).");
                this.callback.responseBody = "onFailure";
                notifyListListeners(-1, false, this.tag, null, this.callback, null);
                return;
            case 5:
                SdkUtils.logError("CloudAPIUserMgr", "Error (102).");
                String url2 = apiCall.request().url().toString();
                int failureAction2 = SdkUtils.handleGatewayFailure(url2);
                if (failureAction2 == 1 || (failureAction2 == 5 && SdkUtils.isLastFailedGatewayUsed(url2))) {
                    SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
                    this.manager.sendEmailVerificationMailer(this.tag);
                    return;
                } else {
                    this.callback.responseBody = "onFailure";
                    notifySendListeners(-1, this.callback, null, this.tag, false);
                    return;
                }
            default:
                SdkUtils.logError("CloudAPIUserMgr", "Error (103).");
                String url3 = apiCall.request().url().toString();
                int failureAction3 = SdkUtils.handleGatewayFailure(url3);
                if (failureAction3 == 1 || (failureAction3 == 5 && SdkUtils.isLastFailedGatewayUsed(url3))) {
                    SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
                    this.manager.verifyEmailPasscode(this.tag);
                    return;
                } else {
                    this.callback.responseBody = "onFailure";
                    notifyResultListeners(-1, false, -1, this.callback, null);
                    return;
                }
        }
    }

    /**
     * Both branches do the same thing: whatever the type, every thirdPartyClients listener gets
     * onLoginComplete with the token, detail and region. Within this class only types 1 and 2 call
     * it.
     */
    public void notifyRegionListeners(int resultCode, boolean errorFlag, String target, String authToken, String detail, ApiRequestInfo requestInfo, SXFIServerErrorInfo errorInfo, RegionType regionType) {
        switch (this.type) {
            case 1:
                synchronized (this.manager.thirdPartyClients) {
                    for (AccountResultHandler listener : (Set<AccountResultHandler>) this.manager.thirdPartyClients) {
                        listener.onLoginComplete(resultCode, errorFlag, target, authToken, detail, errorInfo, regionType);
                    }
                }
                return;
            default:
                synchronized (this.manager.thirdPartyClients) {
                    for (AccountResultHandler listener : (Set<AccountResultHandler>) this.manager.thirdPartyClients) {
                        listener.onLoginComplete(resultCode, errorFlag, target, authToken, detail, errorInfo, regionType);
                    }
                }
                return;
        }
    }

    /**
     * No type switch: results go to userClients through onIntResult, and within this class only
     * the default type calls it.
     */
    public void notifyResultListeners(int resultCode, boolean errorFlag, int expiryInMins, ApiRequestInfo requestInfo, SXFIServerErrorInfo errorInfo) {
        synchronized (this.manager.userClients) {
            for (CloudResultListener listener : (Set<CloudResultListener>) this.manager.userClients) {
                listener.onIntResult(resultCode, errorFlag, expiryInMins, requestInfo, errorInfo);
            }
        }
    }
}
