/*
 * Turns the outcome of one Retrofit call into callbacks on the listener sets held by a
 * CloudApiManager. The mode fixed at construction chooses both how a response is parsed and which
 * set and callback method receive it. The three overridden RetryingCallback hooks cover an HTTP
 * response, a cancelled call and a failed call; each stores the outcome on the shared
 * ApiRequestInfo first and then calls one notify method. A response reports its real HTTP code,
 * cancellation reports -2 and failure -1, so listeners can tell the cases apart from the code
 * alone. Every notify method walks its set while holding that set's monitor.
 */
package com.fennolor.sxfireadyhostsdk;

import app.barcode.RetryingCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

public final class ApiCallbackHandler extends RetryingCallback {
    /**
     * Mode map: 0 sends a status result to userClients, 1 a parsed profile to userClients, 2 a
     * parsed profile to thirdPartyClients, 3 an account change to thirdPartyClients, 4 an account
     * status to accountClients, and 5 a QR token and requester name to accountClients; any other
     * value reaches the default branches, which send onSimpleResult to userClients.
     */
    public final int mode;
    /**
     * One ApiRequestInfo per handler; each hook writes into it through recordResponse or
     * responseBody before listeners receive it, so a handler serves a single request.
     */
    public final ApiRequestInfo apiCall;
    /**
     * Source of the listener sets and of the loggingIn and fetchingUserData flags that modes 2 and
     * 1 clear; mode 5 also uses its context to look up string resources.
     */
    public final CloudApiManager cloudManager;

    /**
     * Called only for modes 0, 3, 4 and unlisted modes, so each case here matches the mode whose
     * response triggered it. Holding the set's monitor during the loop stops other code that locks
     * the same set from changing it mid-iteration.
     */
    public void notifyByMode(int response, boolean tokenExpired, ApiRequestInfo apiCall2, SXFIServerErrorInfo errorInfo) {
        switch (this.mode) {
            case 0:
                synchronized (this.cloudManager.userClients) {
                    for (CloudResultListener client : (Set<CloudResultListener>) this.cloudManager.userClients) {
                        client.onStatusResult(response, tokenExpired, apiCall2, errorInfo);
                    }
                }
                return;
            case 3:
                synchronized (this.cloudManager.thirdPartyClients) {
                    for (AccountResultHandler client4 : (Set<AccountResultHandler>) this.cloudManager.thirdPartyClients) {
                        client4.onAccountChangeComplete(response, tokenExpired, errorInfo);
                    }
                }
                return;
            case 4:
                synchronized (this.cloudManager.accountClients) {
                    for (QrScanCallback client5 : (Set<QrScanCallback>) this.cloudManager.accountClients) {
                        client5.onAccountStatus(response, tokenExpired, apiCall2, errorInfo);
                    }
                }
                return;
            default:
                synchronized (this.cloudManager.userClients) {
                    for (CloudResultListener client2 : (Set<CloudResultListener>) this.cloudManager.userClients) {
                        client2.onSimpleResult(response, tokenExpired, apiCall2, errorInfo);
                    }
                }
                return;
        }
    }

    public void notifyStatusListeners(int response, boolean tokenExpired, ProfileRecord userInfo, SXFIServerErrorInfo errorInfo) {
        // Cleared before listeners run, so any listener reading loggingIn already sees this
        // request as finished.
        this.cloudManager.loggingIn = false;
        synchronized (this.cloudManager.thirdPartyClients) {
            // Mode 2 results reach thirdPartyClients here, as do mode 3 results through
            // notifyByMode.
            for (AccountResultHandler client : (Set<AccountResultHandler>) this.cloudManager.thirdPartyClients) {
                client.onUserInfoComplete(response, tokenExpired, userInfo, errorInfo);
            }
        }
    }

    public void notifyResultListeners(int response, boolean tokenExpired, ProfileRecord userInfo, ApiRequestInfo apiCall2) {
        // Same ordering as loggingIn above: fetchingUserData is false by the time any listener is
        // called.
        this.cloudManager.fetchingUserData = false;
        synchronized (this.cloudManager.userClients) {
            for (CloudResultListener client : (Set<CloudResultListener>) this.cloudManager.userClients) {
                client.onObjectResult(response, tokenExpired, userInfo, apiCall2);
            }
        }
    }

    public void notifyGeqListeners(int response, boolean tokenExpired, String qrToken, String requesterName, ApiRequestInfo apiCall2, SXFIServerErrorInfo errorInfo) {
        synchronized (this.cloudManager.accountClients) {
            // Receives a QR token and requester name only from mode 5 responses; cancel and
            // failure pass both as null.
            for (QrScanCallback client : (Set<QrScanCallback>) this.cloudManager.accountClients) {
                client.onAccountDetails(response, tokenExpired, qrToken, requesterName, apiCall2, errorInfo);
            }
        }
    }

    /**
     * Always mode 1: the body is parsed as a profile and sent through onObjectResult; path is
     * accepted but not kept.
     */
    public ApiCallbackHandler(CloudApiManager cloudManager2, ApiRequestInfo apiCall2, String path) {
        this.mode = 1;
        this.cloudManager = cloudManager2;
        this.apiCall = apiCall2;
    }

    public ApiCallbackHandler(CloudApiManager cloudManager2, ApiRequestInfo apiCall2, int mode2) {
        this.mode = mode2;
        this.cloudManager = cloudManager2;
        this.apiCall = apiCall2;
    }

    @Override
    public final void onResponseError(retrofit2.Call apiCall2, retrofit2.Response rsp, SXFIServerErrorInfo errorInfo) {
        boolean tokenExpired;
        ProfileRecord userInfo2 = null;
        switch (this.mode) {
            case 0:
                tokenExpired = false;
                // tokenExpired is only checked on a non-2xx response with an error body; if
                // reading that body throws IOException the flag stays false and listeners are
                // still notified with the HTTP code.
                if (!rsp.raw().isSuccessful() && rsp.errorBody() != null) {
                    try {
                        tokenExpired = SdkUtils.hasErrorInResponse(rsp.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Called before notifying, so every listener receives apiCall after this response
                // has been recorded on it.
                this.apiCall.recordResponse(rsp, errorInfo, null);
                notifyByMode(rsp.raw().code(), tokenExpired, this.apiCall, errorInfo);
                return;
            case 1:
                boolean tokenExpired2 = false;
                if (rsp.raw().isSuccessful()) {
                    com.google.gson.JsonObject data = (com.google.gson.JsonObject) rsp.body();
                    // A 2xx response with no body leaves userInfo2 null, so listeners get a
                    // success code without a profile.
                    if (data != null) {
                        userInfo2 = CloudApiManager.parseUserInfo(this.cloudManager, data);
                    }
                } else if (rsp.errorBody() != null) {
                    try {
                        tokenExpired2 = SdkUtils.hasErrorInResponse(rsp.errorBody().string());
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                this.apiCall.recordResponse(rsp, errorInfo, null);
                notifyResultListeners(rsp.raw().code(), tokenExpired2, userInfo2, this.apiCall);
                return;
            // Parses exactly like mode 1, but the profile goes to thirdPartyClients and loggingIn
            // is cleared instead of fetchingUserData.
            case 2:
                boolean tokenExpired3 = false;
                if (rsp.raw().isSuccessful()) {
                    com.google.gson.JsonObject data = (com.google.gson.JsonObject) rsp.body();
                    if (data != null) {
                        userInfo2 = CloudApiManager.parseUserInfo(this.cloudManager, data);
                    }
                } else if (rsp.errorBody() != null) {
                    try {
                        tokenExpired3 = SdkUtils.hasErrorInResponse(rsp.errorBody().string());
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
                this.apiCall.recordResponse(rsp, errorInfo, null);
                notifyStatusListeners(rsp.raw().code(), tokenExpired3, userInfo2, errorInfo);
                return;
            case 3:
                tokenExpired = false;
                if (!rsp.raw().isSuccessful() && rsp.errorBody() != null) {
                    try {
                        tokenExpired = SdkUtils.hasErrorInResponse(rsp.errorBody().string());
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                this.apiCall.recordResponse(rsp, errorInfo, null);
                notifyByMode(rsp.raw().code(), tokenExpired, this.apiCall, errorInfo);
                return;
            case 4:
                tokenExpired = false;
                if (!rsp.raw().isSuccessful() && rsp.errorBody() != null) {
                    try {
                        tokenExpired = SdkUtils.hasErrorInResponse(rsp.errorBody().string());
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
                this.apiCall.recordResponse(rsp, errorInfo, null);
                notifyByMode(rsp.raw().code(), tokenExpired, this.apiCall, errorInfo);
                return;
            case 5:
                boolean tokenExpired4 = false;
                String id = null;
                String requesterName = null;
                if (rsp.raw().isSuccessful()) {
                    // The QR token comes from the x-qr-token response header, not the body, and is
                    // null when the header is absent.
                    id = rsp.raw().headers().get("x-qr-token");
                    com.google.gson.JsonObject data = (com.google.gson.JsonObject) rsp.body();
                    if (data != null) {
                        String name = null;
                        try {
                            // requesterId is read from the results object; a JSON parse failure is
                            // logged and leaves name null, so requesterName stays null too.
                            name = SdkUtils.getStringFromJson("requesterId", data.getAsJsonObject("results"));
                        } catch (com.google.gson.JsonParseException e6) {
                            SdkUtils.logError("CloudAPIUserMgr", "Exception caught (140).");
                            e6.printStackTrace();
                        }
                        if (name != null) {
                            try {
                                // URL-decoded as UTF-8, e.g. "Living%20Room+TV" becomes "Living
                                // Room TV".
                                requesterName = URLDecoder.decode(name, "UTF-8");
                                // A requester id naming a string resource is replaced by that localized text
                                if (!(requesterName == null || this.cloudManager.context == null)) {
                                    // getIdentifier returns 0 when no string resource has that
                                    // name, and an empty resource string is also ignored; in both
                                    // cases the decoded id is kept.
                                    int resId = this.cloudManager.context.getResources().getIdentifier(requesterName, "string", this.cloudManager.context.getPackageName());
                                    if (resId > 0) {
                                        String msg = this.cloudManager.context.getString(resId);
                                        if (!(msg == null || msg.isEmpty())) {
                                            requesterName = msg;
                                        }
                                    }
                                }
                            } catch (UnsupportedEncodingException e7) {
                                e7.printStackTrace();
                            }
                        }
                    }
                } else if (rsp.errorBody() != null) {
                    try {
                        tokenExpired4 = SdkUtils.hasErrorInResponse(rsp.errorBody().string());
                    } catch (IOException e8) {
                        e8.printStackTrace();
                    }
                }
                this.apiCall.recordResponse(rsp, errorInfo, null);
                // For failed responses id and requesterName stay null while the real HTTP code is
                // still passed.
                notifyGeqListeners(rsp.raw().code(), tokenExpired4, id, requesterName, this.apiCall, errorInfo);
                return;
            default:
                tokenExpired = false;
                if (!rsp.raw().isSuccessful() && rsp.errorBody() != null) {
                    try {
                        tokenExpired = SdkUtils.hasErrorInResponse(rsp.errorBody().string());
                    } catch (IOException e9) {
                        e9.printStackTrace();
                    }
                }
                this.apiCall.recordResponse(rsp, errorInfo, null);
                notifyByMode(rsp.raw().code(), tokenExpired, this.apiCall, errorInfo);
                return;
        }
    }

    @Override
    public final void handleCancelled(retrofit2.Call apiCall2) {
        // Every mode reports code -2 with tokenExpired false and no error info after setting
        // responseBody to onCancelled.
        switch (this.mode) {
            case 0:
                SdkUtils.consumeResponse(apiCall2);
                this.apiCall.responseBody = "onCancelled";
                notifyByMode(-2, false, this.apiCall, null);
                return;
            case 1:
                SdkUtils.consumeResponse(apiCall2);
                this.apiCall.responseBody = "onCancelled";
                notifyResultListeners(-2, false, null, this.apiCall);
                return;
            case 2:
                SdkUtils.consumeResponse(apiCall2);
                this.apiCall.responseBody = "onCancelled";
                // No apiCall is passed here because onUserInfoComplete has no parameter for it.
                notifyStatusListeners(-2, false, null, null);
                return;
            case 3:
                SdkUtils.consumeResponse(apiCall2);
                this.apiCall.responseBody = "onCancelled";
                notifyByMode(-2, false, this.apiCall, null);
                return;
            case 4:
                SdkUtils.consumeResponse(apiCall2);
                this.apiCall.responseBody = "onCancelled";
                notifyByMode(-2, false, this.apiCall, null);
                return;
            case 5:
                SdkUtils.consumeResponse(apiCall2);
                this.apiCall.responseBody = "onCancelled";
                notifyGeqListeners(-2, false, null, null, this.apiCall, null);
                return;
            default:
                SdkUtils.consumeResponse(apiCall2);
                this.apiCall.responseBody = "onCancelled";
                notifyByMode(-2, false, this.apiCall, null);
                return;
        }
    }

    @Override
    public final void onGiveUp(retrofit2.Call apiCall2) {
        // Reports code -1 after setting responseBody to onFailure; every mode except 5 first logs
        // its own numbered error tag.
        switch (this.mode) {
            case 0:
                SdkUtils.logError("CloudAPIUserMgr", "Error (114).");
                this.apiCall.responseBody = "onFailure";
                notifyByMode(-1, false, this.apiCall, null);
                return;
            case 1:
                SdkUtils.logError("CloudAPIUserMgr", "Error (100).");
                this.apiCall.responseBody = "onFailure";
                notifyResultListeners(-1, false, null, this.apiCall);
                return;
            case 2:
                SdkUtils.logError("CloudAPIUserMgr", "Error (127).");
                this.apiCall.responseBody = "onFailure";
                notifyStatusListeners(-1, false, null, null);
                return;
            case 3:
                SdkUtils.logError("CloudAPIUserMgr", "Error (129).");
                this.apiCall.responseBody = "onFailure";
                notifyByMode(-1, false, this.apiCall, null);
                return;
            case 4:
                SdkUtils.logError("CloudAPIUserMgr", "Error (130).");
                this.apiCall.responseBody = "onFailure";
                notifyByMode(-1, false, this.apiCall, null);
                return;
            case 5:
                this.apiCall.responseBody = "onFailure";
                notifyGeqListeners(-1, false, null, null, this.apiCall, null);
                return;
            default:
                SdkUtils.logError("CloudAPIUserMgr", "Error (109).");
                this.apiCall.responseBody = "onFailure";
                notifyByMode(-1, false, this.apiCall, null);
                return;
        }
    }
}
