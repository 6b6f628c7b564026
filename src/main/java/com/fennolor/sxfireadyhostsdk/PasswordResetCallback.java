/*
 * Handles a password-reset passcode verification call and reports it to every CloudResultListener
 * in CloudApiManager.userClients through onNamedResult. A response yields its HTTP code, the
 * x-reset-pw header, expiryInMins from the results object and, for error responses, the server
 * error code; cancellation reports -2 and failure -1. The email, country code and locale are kept
 * so onGiveUp can call verifyResetPasswordPasscode again with the same arguments.
 */
package com.fennolor.sxfireadyhostsdk;

import app.barcode.RetryingCallback;

import java.io.IOException;
import java.util.Set;

public final class PasswordResetCallback extends RetryingCallback {
    public final CloudApiManager cloudManager;
    public final ApiRequestInfo apiCall;
    /**
     * When false, onGiveUp checks the gateway failure state and may reissue the call; when true it
     * reports -1 straight away.
     */
    public final boolean retryAllowed;
    public final String email;
    public final String countryCode;
    public final String locale;

    public final void notifyPasswordResetListeners(int response, boolean tokenExpired, String resetPw, int expiryMin, String errorMsg, ApiRequestInfo apiCall2, SXFIServerErrorInfo errorInfo) {
        synchronized (this.cloudManager.userClients) {
            for (CloudResultListener client : (Set<CloudResultListener>) this.cloudManager.userClients) {
                client.onNamedResult(response, tokenExpired, resetPw, expiryMin, errorMsg, apiCall2, errorInfo);
            }
        }
    }

    public PasswordResetCallback(CloudApiManager cloudManager2, ApiRequestInfo apiCall2, boolean retryAllowed2, String email2, String countryCode2, String locale2) {
        this.cloudManager = cloudManager2;
        this.apiCall = apiCall2;
        this.retryAllowed = retryAllowed2;
        this.email = email2;
        this.countryCode = countryCode2;
        this.locale = locale2;
    }

    @Override
    public final void onResponseError(retrofit2.Call apiCall2, retrofit2.Response rsp, SXFIServerErrorInfo errorInfo) {
        boolean tokenExpired;
        String resetPw = null;
        // Stays -1 unless a 2xx body is parsed; a JSON parse failure is logged and also leaves -1.
        int expiryInMins = -1;
        String errorCode = null;
        // Read for every response, successful or not; null when the header is absent.
        resetPw = rsp.raw().headers().get("x-reset-pw");
        if (rsp.raw().isSuccessful()) {
            tokenExpired = false;
            com.google.gson.JsonObject data = (com.google.gson.JsonObject) rsp.body();
            if (data != null) {
                try {
                    expiryInMins = SdkUtils.getIntFromJson("expiryInMins", data.getAsJsonObject("results"));
                } catch (com.google.gson.JsonParseException e) {
                    SdkUtils.logError("CloudAPIUserMgr", "Exception caught (141).");
                    e.printStackTrace();
                }
            }
        } else {
            tokenExpired = false;
            if (rsp.errorBody() != null) {
                try {
                    // The error body is read once into a string because an OkHttp response body
                    // can be consumed only once; both helpers parse this copy.
                    String errorInfoJson = rsp.errorBody().string();
                    tokenExpired = SdkUtils.hasErrorInResponse(errorInfoJson);
                    errorCode = SdkUtils.getErrorCode(errorInfoJson);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.apiCall.recordResponse(rsp, errorInfo, null);
        notifyPasswordResetListeners(rsp.raw().code(), tokenExpired, resetPw, expiryInMins, errorCode, this.apiCall, errorInfo);
    }

    @Override
    public final void onGiveUp(retrofit2.Call apiCall2) {
        SdkUtils.logError("CloudAPIUserMgr", "Error (106).");
        String urlString = apiCall2.request().url().toString();
        if (!this.retryAllowed) {
            int retryFlag = SdkUtils.handleGatewayFailure(urlString);
            // Retries when the flag is 1, or is 5 and isLastFailedGatewayUsed holds for this URL;
            // the return then skips the -1 report for this call.
            if (retryFlag == 1 || (retryFlag == 5 && SdkUtils.isLastFailedGatewayUsed(urlString))) {
                SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
                this.cloudManager.verifyResetPasswordPasscode(this.email, this.countryCode, this.locale, RetrofitMgr.getInstance().getRetrofit(), false);
                return;
            }
        }
        this.apiCall.responseBody = "onFailure";
        notifyPasswordResetListeners(-1, false, null, -1, null, this.apiCall, null);
    }

    @Override
    public final void handleCancelled(retrofit2.Call apiCall2) {
        SdkUtils.consumeResponse(apiCall2);
        this.apiCall.responseBody = "onCancelled";
        notifyPasswordResetListeners(-2, false, null, -1, null, this.apiCall, null);
    }
}
