package com.fennolor.sxfireadyhostsdk;

import call.ApiCall;
import call.CallResult;
import http.HttpResponse;
import http.ResponseBody;
import java.io.IOException;
import model.RequestParams;
import app.barcode.RetryingCallback;

/**
 * Handles the outcome of a register call. It keeps every register argument so onGiveUp can send
 * the same request again. Results go to every client in manager.authClients.
 */
public final class ApiRequestCallback extends RetryingCallback {
    public final String appKey;
    public final String clientSecret;
    public final String accountName;
    public final String requestTag;
    public final ApiCallTrace tracker;
    public final String token;
    public final String hostName;
    public final String locale;
    public final String sessionId;
    public final String deviceId;
    public final CloudApiUserManager manager;
    public final String regionCode;

    public ApiRequestCallback(CloudApiUserManager manager, ApiCallTrace tracker, String requestTag, String appKey,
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
    public final void handleCancelled(ApiCall call) {
        // Listeners hear of a cancellation with status -2 and no token, error code or profile,
        // after consumeResponse has handled the call.
        SdkUtils.consumeResponse(call);
        this.tracker.responseBody = "onCancelled";
        this.notifyListeners(-2, false, this.requestTag, null, null, null, this.tracker, null);
    }

    @Override
    public final void onResponseError(ApiCall call, CallResult result, SXFIServerErrorInfo errorInfo) {
        HttpResponse response = result.rawResponse;
        boolean success = response.isSuccessful();
        boolean isServerError = false;
        String authToken;
        String errorCode;
        ProfileRecord profile;

        // On success the token comes from the "x-auth" header. A profile is parsed only when the
        // body is non-null, and the error code stays null.
        if (success) {
            RequestParams body = (RequestParams) result.parsed;
            authToken = result.rawResponse.headers.get("x-auth");
            profile = body != null ? CloudApiUserManager.parseUserInfo(this.manager, body) : null;
            errorCode = null;
        } else {
            authToken = null;
            errorCode = null;
            profile = null;
            ResponseBody errorBody = result.body;
            // With no error body, isServerError stays false and errorCode stays null. A failed
            // read also leaves both at those values.
            if (errorBody != null) {
                try {
                    String content = errorBody.string();
                    isServerError = SdkUtils.hasErrorInResponse(content);
                    errorCode = SdkUtils.getErrorCode(content);
                } catch (IOException e) {
                    e.printStackTrace();
                    errorCode = null;
                }
            }
        }

        // The trace is updated before notifying, so listeners receive it already filled in.
        this.tracker.recordResponse(result, errorInfo, errorCode);
        this.notifyListeners(response.statusCode, isServerError, this.requestTag, authToken, errorCode, profile, this.tracker, errorInfo);
    }

    @Override
    public final void onGiveUp(ApiCall call) {
        SdkUtils.logError("CloudAPIUserMgr", "Error (111).");
        String host = call.request().response.host;
        int result = SdkUtils.handleGatewayFailure(host);
        // Retry the request when the gateway failure allows another attempt
        if (result == 1 || result == 5 && SdkUtils.isLastFailedGatewayUsed(host)) {
            SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
            CloudApiUserManager m = this.manager;
            String appKey = this.appKey;
            String deviceId = this.deviceId;
            String token = this.token;
            String clientSecret = this.clientSecret;
            String hostName = this.hostName;
            String locale = this.locale;
            String sessionId = this.sessionId;
            String regionCode = this.regionCode;
            String accountName = this.accountName;
            // Returns without notifying, so listeners only hear the outcome of the reissued
            // request.
            m.register(requestTag, appKey, deviceId, token, clientSecret, hostName, locale, sessionId, regionCode, accountName);
            return;
        }
        this.tracker.responseBody = "onFailure";
        // -1 marks a final failure, just as -2 marks a cancellation.
        this.notifyListeners(-1, false, this.requestTag, null, null, null, this.tracker, null);
    }

    public final void notifyListeners(int statusCode, boolean isServerError, String requestTag, String authToken, String errorCode, ProfileRecord profile, ApiCallTrace trace, SXFIServerErrorInfo errorInfo) {
        // Listeners are called while the list's monitor is held. Code that changes the list under
        // the same lock waits until every listener returns.
        synchronized (this.manager.authClients) {
            for (CallbackDispatcher cb : this.manager.authClients) {
                cb.onApiResult(statusCode, isServerError, requestTag, authToken, errorCode, profile, trace, errorInfo);
            }
        }
    }
}
