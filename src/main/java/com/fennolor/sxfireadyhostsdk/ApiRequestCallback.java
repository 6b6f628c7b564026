/*
 * Handles the outcome of a register request made through CloudApiManager and reports it to every
 * CallbackDispatcher in the manager's authClients. Cancellation reports -2, and onGiveUp reports
 * -1 unless it retries. A received response reports its HTTP code, with the x-auth token and
 * parsed profile on success or the server error code otherwise. All register arguments are kept so
 * that onGiveUp can issue the same register call again when gateway handling allows a retry.
 */
package com.fennolor.sxfireadyhostsdk;

import java.io.IOException;
import app.barcode.RetryingCallback;

public final class ApiRequestCallback extends RetryingCallback {
    public final String appKey;
    public final String clientSecret;
    public final String accountName;
    public final String requestTag;
    /**
     * Request record that is passed to listeners as trace; it stores the response, or the text
     * onCancelled or onFailure in responseBody.
     */
    public final ApiRequestInfo tracker;
    public final String token;
    public final String hostName;
    public final String locale;
    public final String sessionId;
    public final String deviceId;
    public final CloudApiManager manager;
    public final String regionCode;

    public ApiRequestCallback(CloudApiManager manager, ApiRequestInfo tracker, String requestTag, String appKey,
                              String deviceId, String token, String clientSecret, String hostName, String locale,
                              String sessionId, String regionCode, String accountName) {
        super();
        this.manager = manager;
        this.tracker = tracker;
        this.requestTag = requestTag;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.token = token;
        this.clientSecret = clientSecret;
        this.hostName = hostName;
        this.locale = locale;
        this.sessionId = sessionId;
        this.regionCode = regionCode;
        this.accountName = accountName;
    }

    @Override
    public final void handleCancelled(retrofit2.Call call) {
        SdkUtils.consumeResponse(call);
        this.tracker.responseBody = "onCancelled";
        this.notifyListeners(-2, false, this.requestTag, null, null, null, this.tracker, null);
    }

    @Override
    public final void onResponseError(retrofit2.Call call, retrofit2.Response result, SXFIServerErrorInfo errorInfo) {
        okhttp3.Response response = result.raw();
        boolean success = response.isSuccessful();
        boolean isServerError = false;
        String authToken;
        String errorCode;
        ProfileRecord profile;

        if (success) {
            // On a 2xx reply the body is cast to a Gson JsonObject, the token comes from the
            // x-auth header, and the profile is parsed only if a body is present.
            com.google.gson.JsonObject body = (com.google.gson.JsonObject) result.body();
            authToken = result.raw().header("x-auth");
            profile = body != null ? CloudApiManager.parseUserInfo(this.manager, body) : null;
            errorCode = null;
        } else {
            authToken = null;
            errorCode = null;
            profile = null;
            okhttp3.ResponseBody errorBody = result.errorBody();
            if (errorBody != null) {
                try {
                    // The error body is read once into content, which feeds both the error flag
                    // and the error code; if reading throws, both stay at their defaults of false
                    // and null.
                    String content = errorBody.string();
                    isServerError = SdkUtils.hasErrorInResponse(content);
                    errorCode = SdkUtils.getErrorCode(content);
                } catch (IOException e) {
                    e.printStackTrace();
                    errorCode = null;
                }
            }
        }

        this.tracker.recordResponse(result, errorInfo, errorCode);
        // The raw status code goes to listeners, so a 401 reply is reported as 401.
        this.notifyListeners(response.code(), isServerError, this.requestTag, authToken, errorCode, profile, this.tracker, errorInfo);
    }

    @Override
    public final void onGiveUp(retrofit2.Call call) {
        SdkUtils.logError("CloudAPIUserMgr", "Error (111).");
        String host = call.request().url().toString();
        // Because && binds tighter than ||, a retry happens on result 1, or on 5 only when
        // isLastFailedGatewayUsed also holds for this URL.
        int result = SdkUtils.handleGatewayFailure(host);
        // Retry the request when the gateway failure allows another attempt
        if (result == 1 || result == 5 && SdkUtils.isLastFailedGatewayUsed(host)) {
            SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
            CloudApiManager m = this.manager;
            String appKey = this.appKey;
            String deviceId = this.deviceId;
            String token = this.token;
            String clientSecret = this.clientSecret;
            String hostName = this.hostName;
            String locale = this.locale;
            String sessionId = this.sessionId;
            String regionCode = this.regionCode;
            String accountName = this.accountName;
            // The retry reissues register with the stored arguments, and this method returns
            // without notifying listeners.
            m.register(requestTag, appKey, deviceId, token, clientSecret, hostName, locale, sessionId, regionCode, accountName);
            return;
        }
        this.tracker.responseBody = "onFailure";
        this.notifyListeners(-1, false, this.requestTag, null, null, null, this.tracker, null);
    }

    public final void notifyListeners(int statusCode, boolean isServerError, String requestTag, String authToken, String errorCode, ProfileRecord profile, ApiRequestInfo trace, SXFIServerErrorInfo errorInfo) {
        // Listeners run while this method holds the authClients lock, so other code synchronizing
        // on that collection waits until every onRegisterResult call returns.
        synchronized (this.manager.authClients) {
            for (CallbackDispatcher cb : this.manager.authClients) {
                cb.onRegisterResult(statusCode, isServerError, requestTag, authToken, errorCode, profile, trace, errorInfo);
            }
        }
    }
}
