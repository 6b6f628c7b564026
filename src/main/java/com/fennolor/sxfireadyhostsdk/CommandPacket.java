/*
 * Handles the outcomes of a retrying network call for one of the client's password-reset requests,
 * chosen by kind. Kind 0 reissues through requestPasswordResetMailer and reports through
 * onRegionNameResult. Kind 1 reissues through requestPasswordReset and reports through
 * onRegionResult. Any other kind reissues through resetPasswordWithToken and reports through
 * onDataResult. Each outcome first stores its result in the shared ApiRequestInfo, then sends it
 * to every CloudResultListener in client.userClients while holding that collection's lock.
 */
package com.fennolor.sxfireadyhostsdk;

import app.barcode.RetryingCallback;

import java.io.IOException;

public final class CommandPacket extends RetryingCallback {

    /**
     * Request record that all callbacks share: its responseBody is set to "onFailure" or
     * "onCancelled", or it is filled by recordResponse, before any listener is called.
     */
    public final ApiRequestInfo listener;
    /**
     * Supplies both the userClients collection that receives the notifications and the request
     * methods used to reissue the call.
     */
    public final CloudApiManager client;

    /**
     * When true, onGiveUp skips gateway failover and reports the failure at once.
     */
    public final boolean hasRetried;
    /**
     * Chooses the request type: 0, 1, or any other value, as handled by the switches below.
     */
    public final int kind;
    /**
     * cacheKey and profileId are handed back unchanged when the request is reissued. For kind 0,
     * profileId is also sent as the name argument of notifyComplete.
     */
    public final String cacheKey;
    public final String profileId;

    // <editor-fold defaultstate="collapsed" desc="(0) constructor...">
    public CommandPacket(final CloudApiManager manager,
                         final ApiRequestInfo listener,
                         final String profileId,
                         final String cacheKey,
                         final boolean hasRetried,
                         final int kind) {
        this.kind = kind;
        this.client = manager;
        this.listener = listener;
        this.profileId = profileId;
        this.hasRetried = hasRetried;
        this.cacheKey = cacheKey;
    }
    // </editor-fold>

    public void notifyFailure(final int code,
                              final ApiRequestInfo apiInfo,
                              final SXFIServerErrorInfo errorBody,
                              final String errorCode,
                              final boolean isInvalidSessionInResponse) {

        // Listeners run while the lock on client.userClients is held, so other threads registering
        // or removing listeners wait until every callback has returned.
        synchronized (client.userClients) {

            // Each element is cast to CloudResultListener, so the collection must hold only such
            // listeners.
            final java.util.Iterator it = client.userClients.iterator();
            while(it.hasNext()) {
                ((CloudResultListener)it.next()).onDataResult(code, apiInfo, errorBody, errorCode, isInvalidSessionInResponse);
            }
        }
    }
    /**
     * Used by kind 1; it carries the expiryInMins and statusDetail values parsed by
     * onResponseError.
     */
    public void notifyResult(final int code,
                             final boolean isSessionValid,
                             final int expiryInMins,
                             final String statusDetail,
                             final ApiRequestInfo apiInfo,
                             final SXFIServerErrorInfo errorBody,
                             final RegionType region) {

        synchronized (client.userClients) {

            final java.util.Iterator it = client.userClients.iterator();
            while(it.hasNext()) {
                ((CloudResultListener)it.next()).onRegionResult(code, isSessionValid, expiryInMins, statusDetail, apiInfo, errorBody, region);
            }
        }
    }
    /**
     * Used by kind 0; listeners receive profileId as the name.
     */
    public void notifyComplete(final int code,
                               final boolean isSessionValid,
                               final String name,
                               final ApiRequestInfo apiInfo,
                               final SXFIServerErrorInfo errorBody,
                               final RegionType region) {

        synchronized (client.userClients) {

            final java.util.Iterator it = client.userClients.iterator();
            while(it.hasNext()) {
                ((CloudResultListener)it.next()).onRegionNameResult(code, isSessionValid, name, apiInfo, errorBody, region);
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="(3) onGiveUp()...">
    /**
     * Retries the request on another gateway when possible, otherwise reports the failure.
     * @param call
     */
    @Override
    public final void onGiveUp(final retrofit2.Call call) {

        // For every kind, -1 marks a transport failure and the error body is null.
        switch(kind) {
            case 0: {
                SdkUtils.logError("CloudAPIUserMgr", "Error (115).");
                // The failed URL drives the failover decision and, for kinds 0 and 1, the region
                // that is reported.
                final String failedApi = call.request().url().toString();
                if (!hasRetried) {
                    // A retry happens only if handleGatewayFailure returns 1, or if it returns 5
                    // and isLastFailedGatewayUsed accepts this URL. For example, a result of 5 for
                    // a URL that isLastFailedGatewayUsed rejects falls through to the failure
                    // report.
                    final int handleRes = SdkUtils.handleGatewayFailure(failedApi);
                    if (handleRes == 1 || (handleRes == 5 && SdkUtils.isLastFailedGatewayUsed(failedApi))) {
                        SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
                        // The reissued call uses RetrofitMgr's current Retrofit instance.
                        // Returning here skips the failure report, so listeners hear only from the
                        // reissued call.
                        client.requestPasswordResetMailer(profileId, cacheKey, RetrofitMgr.getInstance().getRetrofit(), false);
                        return;
                    }
                }
                // The marker is written before notifying so that listeners reading
                // listener.responseBody see it.
                listener.responseBody = "onFailure";
                notifyComplete(-1, false, profileId, listener, null, SdkUtils.regionForUrl(failedApi));
            }break;
            case 1: {
                SdkUtils.logError("CloudAPIUserMgr", "Error (105).");
                final String failedApi = call.request().url().toString();
                if (!hasRetried) {
                    final int handleRes = SdkUtils.handleGatewayFailure(failedApi);
                    if (handleRes == 1 || (handleRes == 5 && SdkUtils.isLastFailedGatewayUsed(failedApi))) {
                        SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
                        client.requestPasswordReset(profileId, cacheKey, RetrofitMgr.getInstance().getRetrofit(), false);
                        return;
                    }
                }
                listener.responseBody = "onFailure";
                // An expiry of -1 and a null status detail mean no value is available.
                notifyResult(-1, false, -1, null, listener, null, SdkUtils.regionForUrl(failedApi));
            }break;
            default: {
                SdkUtils.logError("CloudAPIUserMgr", "Error (107).");
                if (!hasRetried) {
                    // Unlike kinds 0 and 1, this branch reads the URL only for failover, because
                    // notifyFailure reports no region.
                    final String failedApi = call.request().url().toString();
                    final int handleRes = SdkUtils.handleGatewayFailure(failedApi);
                    if (handleRes == 1 || (handleRes == 5 && SdkUtils.isLastFailedGatewayUsed(failedApi))) {
                        SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
                        client.resetPasswordWithToken(profileId, cacheKey, RetrofitMgr.getInstance().getRetrofit(), false);
                        return;
                    }
                }
                listener.responseBody = "onFailure";
                // A null error code and a false session flag are passed because no response body
                // exists.
                notifyFailure(-1, listener, null, null, false);
            }
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="(7) handleCancelled()...">
    @Override
    public final void handleCancelled(final retrofit2.Call call) {
        // Case labels match by value, so placing default first changes nothing. A code of -2 marks
        // cancellation for every kind.
        switch(kind) {
            default: {
                // The call's response is consumed before any listener is told.
                SdkUtils.consumeResponse(call);
                final ApiRequestInfo innerListener = listener;
                innerListener.responseBody = "onCancelled";
                notifyFailure(-2, listener, null, null, false);

            }break;
            case 1: {
                SdkUtils.consumeResponse(call);
                final ApiRequestInfo iListener = listener;
                iListener.responseBody = "onCancelled";

                // The region comes from the request URL, because a cancelled call has no response
                // to read it from.
                final RegionType region = SdkUtils.regionForUrl(call.request().url().toString());
                notifyResult(-2, false, -1, null, listener, null, region);

            }break;
        case 0:
            SdkUtils.consumeResponse(call);
            final ApiRequestInfo interceptor = listener;
            interceptor.responseBody = "onCancelled";
            final RegionType reg = SdkUtils.regionForUrl(call.request().url().toString());
            notifyComplete(-2, false, profileId, listener, null, reg);
            break;
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="(6) onResponseError()...">
    @Override
    public final void onResponseError(final retrofit2.Call call, final retrofit2.Response callResult, final SXFIServerErrorInfo exportMessage) {

        switch(kind) {
            default: {
                // The raw HTTP status decides whether the error body is parsed, and it is the code
                // that listeners receive.
                final okhttp3.Response respCode9 = callResult.raw();
                final boolean valid9 = respCode9.isSuccessful();
                String errorCode = null;
                boolean b = false;
                if (!valid9) {
                    final okhttp3.ResponseBody errorBody9 = callResult.errorBody();
                    if (errorBody9 != null) {
                        try {
                            // The error body is read once here. On an IOException, errorCode stays
                            // null and the flag stays false, and the failure is still reported.
                            final String errorBodyInfo = errorBody9.string();
                            b = SdkUtils.hasErrorInResponse(errorBodyInfo);
                            errorCode = SdkUtils.getErrorCode(errorBodyInfo);
                        } catch (IOException e9) {
                            e9.printStackTrace();
                        }
                    }
                }

                ApiRequestInfo innerListener = listener;
                // The response is recorded on the shared request record before listeners run, so
                // they can read it.
                innerListener.recordResponse(callResult, exportMessage, null);
                notifyFailure(respCode9.code(), listener, exportMessage, errorCode, b);

            }break;
            case 1: {
                // The hasErrorInResponse result is passed in the isSessionValid position of
                // notifyResult.
                boolean sessionExpired = false;
                String requestBody = null;
                int expiryInMins = -1;
                final okhttp3.Response resCode = callResult.raw();
                final boolean resOk = resCode.isSuccessful();
                if (!resOk) {
                    final okhttp3.ResponseBody errorBody = callResult.errorBody();
                    if (errorBody != null) {
                        try {
                            final String errorBodyInfo = errorBody.string();
                            sessionExpired = SdkUtils.hasErrorInResponse(errorBodyInfo);
                            // The parsed error code travels to listeners as statusDetail.
                            requestBody = SdkUtils.getErrorCode(errorBodyInfo);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                else {

                    // A successful body must be a Gson JsonObject. expiryInMins is read from its
                    // "results" object and stays -1 if the body is null or a JsonParseException
                    // occurs.
                    final com.google.gson.JsonObject resultObject = (com.google.gson.JsonObject) callResult.body();
                    if (resultObject != null) {
                        try {
                            expiryInMins = SdkUtils.getIntFromJson("expiryInMins", resultObject.getAsJsonObject("results"));
                        } catch (com.google.gson.JsonParseException jsonEx) {
                            SdkUtils.logError("CloudAPIUserMgr", "parseReqPasswordResetPasscode> JsonParseException caught!");
                            jsonEx.printStackTrace();
                        }
                    }
                }
                ApiRequestInfo innerListener = listener;
                innerListener.recordResponse(callResult, exportMessage, null);
                final RegionType region = SdkUtils.regionForUrl(call.request().url().toString());
                notifyResult(resCode.code(), sessionExpired, expiryInMins, requestBody, listener, exportMessage, region);

            }break;
            case 0:{
                // Kind 0 parses only the session-error flag; no error code is passed on.
                boolean invalidCloudSessionInResponse = false;
                final okhttp3.Response resCode = callResult.raw();
                final boolean resOk = resCode.isSuccessful();
                if (!resOk) {
                    final okhttp3.ResponseBody errorBody = callResult.errorBody();
                    if (errorBody != null) {
                        try {
                            final String errorBodyInfo = errorBody.string();
                            invalidCloudSessionInResponse = SdkUtils.hasErrorInResponse(errorBodyInfo);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ApiRequestInfo innerListener = listener;
                innerListener.recordResponse(callResult, exportMessage, null);
                final RegionType region = SdkUtils.regionForUrl(call.request().url().toString());
                notifyComplete(resCode.code(), invalidCloudSessionInResponse, profileId, listener, exportMessage, region);

            }
        }
    }
    // </editor-fold>

}
