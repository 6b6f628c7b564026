/*
 * Handles the reply to a third-party sign-up call and reports it through onSignUpComplete to every
 * AccountResultHandler in the manager's thirdPartyClients set. The constructor keeps all sign-up
 * inputs, so onGiveUp can issue the same register3rdParty call again when
 * SdkUtils.handleGatewayFailure calls for it. Each reported outcome carries a status (-2
 * cancelled, -1 given up, otherwise the HTTP code), the session token given at construction and
 * the region derived from the request URL. The outcome is written to the urls trace before
 * listeners run.
 */
package com.fennolor.sxfireadyhostsdk;

import app.barcode.RetryingCallback;

import java.io.IOException;
import java.util.Set;

public final class UserAuthCallback extends RetryingCallback
{
    /**
     * Trace of this request; every handler writes its outcome here before notifying.
     */
    public final ApiRequestInfo urls;
    public final String sessionToken;
    public final CloudApiManager manager;

    public final String password;

    public final String userId;

    public final String deviceId;

    public final String appId;

    public final String email;

    public final String locale;

    public final String countryCode;

    public final String clientId;

    public final String redirectUrl;

    /**
     * Passed on unchanged to register3rdParty on a retry, like the other stored sign-up inputs.
     */
    public final boolean forceRefresh;

    public UserAuthCallback(
            CloudApiManager thiz,
            ApiRequestInfo urls,
            String sessionToken,
            String userId,
            String deviceId,
            String appId,
            String email,
            String password,
            String locale,
            String countryCode,
            String clientId,
            String redirectUrl,
            boolean forceRefresh)
    {
        this.manager = thiz;
        this.urls = urls;
        this.sessionToken = sessionToken;
        this.userId = userId;
        this.deviceId = deviceId;
        this.appId = appId;

        this.email = email;
        this.password = password;
        this.locale = locale;
        this.countryCode = countryCode;
        this.clientId = clientId;
        this.redirectUrl = redirectUrl;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void handleCancelled(retrofit2.Call apiCall)
    {
        SdkUtils.consumeResponse(apiCall);

        urls.responseBody = "onCancelled";
        // The region comes from the URL of the call actually made, so it follows whichever gateway
        // served it.
        RegionType region = SdkUtils.regionForUrl(apiCall.request().url().toString());
        notifyListeners(
                -2,
                false,
                sessionToken,
                null,
                null,
                null,
                region);
    }

    @Override
    public final void onResponseError(
            retrofit2.Call apiCall,
            retrofit2.Response res,
            SXFIServerErrorInfo errorInfo)
    {
        // Example: a 201 reply gives result 201, the token from the x-auth header and user info
        // parsed into the manager; a 400 reply with an error body gives result 400, hasErrorInBody
        // and errorCode read from that body, and a null token.
        int result = res.raw().code();

        boolean hasErrorInBody = false;
        String authToken = null;
        String errorCode = null;

        if (res.raw().isSuccessful())
        {
            // the auth token comes in the response header
            authToken = res.raw().headers().get("x-auth");

            com.google.gson.JsonObject obj = (com.google.gson.JsonObject) res.body();
            if (obj != null)
            {
                CloudApiManager.parseUserInfo(manager, obj);
            }
        }
        else
        {
            String serverResponse;
            if (res.errorBody() != null)
            {
                try
                {
                    // OkHttp's string() consumes the body, so it is read once; on an IOException
                    // the flag stays false and errorCode stays null.
                    serverResponse = res.errorBody().string();

                    hasErrorInBody = SdkUtils.hasErrorInResponse(serverResponse);
                    errorCode = SdkUtils.getErrorCode(serverResponse);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // errorCode is stored in the trace as well as passed to listeners.
        urls.recordResponse(res, errorInfo, errorCode);

        RegionType region = SdkUtils.regionForUrl(apiCall.request().url().toString());

        notifyListeners(
                result,
                hasErrorInBody,
                sessionToken,
                authToken,
                errorCode,
                errorInfo,
                region);
    }

    @Override
    public final void onGiveUp(retrofit2.Call apiCall)
    {
        SdkUtils.logError("CloudAPIUserMgr", "Error (124).");
        String urlString = apiCall.request().url().toString();
        // Retries when the result is 1, or when it is 5 and SdkUtils.isLastFailedGatewayUsed
        // returns true for this URL; every other result ends in a -1 report.
        int handlingResult = SdkUtils.handleGatewayFailure(urlString);
        if (handlingResult == 1
                || (handlingResult == 5
                && SdkUtils.isLastFailedGatewayUsed(urlString)))
        {
            SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");

            // retry the registration
            String password = this.password;
            String countryCode = this.countryCode;
            String clientId = this.clientId;
            // On this path the callback notifies no listener and leaves the trace unmarked.
            manager.register3rdParty(
                    this.sessionToken,
                    this.userId,
                    this.deviceId,
                    this.appId,
                    this.email,
                    password,
                    this.locale,
                    countryCode,
                    clientId,
                    this.redirectUrl,
                    this.forceRefresh);
        }
        else
        {
            urls.responseBody = "onFailure";

            RegionType region = SdkUtils.regionForUrl(urlString);
            notifyListeners(
                    -1,
                    false,
                    sessionToken,
                    null,
                    null,
                    null,
                    region);
        }
    }

    /**
     * Runs each handler while holding the thirdPartyClients lock, so code that adds or removes
     * clients under the same lock waits until all handlers return.
     */
    public final void notifyListeners(
            int result,
            boolean hasErrorInBody,
            String sessionToken,
            String authToken,
            String errorCode,
            SXFIServerErrorInfo errorInfo,
            RegionType region)
    {
        synchronized (manager.thirdPartyClients)
        {
            for (AccountResultHandler account : (Set<AccountResultHandler>) manager.thirdPartyClients)
            {
                account.onSignUpComplete(
                        result,
                        hasErrorInBody,
                        sessionToken,
                        authToken,
                        errorCode,
                        errorInfo,
                        region);
            }
        }
    }
}
