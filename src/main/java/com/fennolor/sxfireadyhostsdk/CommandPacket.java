package com.fennolor.sxfireadyhostsdk;

import app.barcode.RetryingCallback;

import java.io.IOException;

/**
 * Retry callback for one user account request. kind picks the request to reissue and the listener
 * callback to fire: 0 uses requestPasswordResetMailer and onRegionNameResult, 1 uses
 * requestPasswordReset and onFlaggedRegionResult, and any other value uses resetPassword and
 * onDataResult.
 */
public final class CommandPacket extends RetryingCallback {

    public final ApiRequestInfo listener;
    public final CloudApiManager client;

    /**
     * When true, a gateway failure is reported at once and no further attempt is made.
     */
    public final boolean hasRetried;
    public final int kind;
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

        // Listeners run while the lock on client.listeners is held, so other threads registering
        // or removing listeners wait until every callback has returned.
        synchronized (client.listeners) {

            final java.util.Iterator it = client.listeners.iterator();
            while(it.hasNext()) {
                ((CloudResultListener)it.next()).onDataResult(code, apiInfo, errorBody, errorCode, isInvalidSessionInResponse);
            }
        }
    }
    public void notifyResult(final int code,
                             final boolean isSessionValid,
                             final int expiryInMins,
                             final String statusDetail,
                             final ApiRequestInfo apiInfo,
                             final SXFIServerErrorInfo errorBody,
                             final RegionType region) {

        synchronized (client.listeners) {

            final java.util.Iterator it = client.listeners.iterator();
            while(it.hasNext()) {
                ((CloudResultListener)it.next()).onFlaggedRegionResult(code, isSessionValid, expiryInMins, statusDetail, apiInfo, errorBody, region);
            }
        }
    }
    public void notifyComplete(final int code,
                               final boolean isSessionValid,
                               final String name,
                               final ApiRequestInfo apiInfo,
                               final SXFIServerErrorInfo errorBody,
                               final RegionType region) {

        synchronized (client.listeners) {

            final java.util.Iterator it = client.listeners.iterator();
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
    public final void onGiveUp(final a7.c_2 call) {

        // Retry rule shared by all branches: only when hasRetried is false, and only if
        // handleGatewayFailure returns 1, or returns 5 and isLastFailedGatewayUsed is true.
        // Otherwise the failure is reported with code -1.
        switch(kind) {
            case 0: {
                SdkUtils.logError("CloudAPIUserMgr", "Error (115).");
                final String failedApi = call.l().a.i;
                if (!hasRetried) {
                    final int handleRes = SdkUtils.handleGatewayFailure(failedApi);
                    if (handleRes == 1 || (handleRes == 5 && SdkUtils.isLastFailedGatewayUsed(failedApi))) {
                        SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
                        // Returning here skips the failure report, since the reissued request
                        // reports its own outcome.
                        client.requestPasswordResetMailer(profileId, cacheKey, RetrofitMgr.getInstance().getClient(), false);
                        return;
                    }
                }
                listener.responseBody = "onFailure";
                // The region is derived from the URL that failed.
                notifyComplete(-1, false, profileId, listener, null, SdkUtils.regionForUrl(failedApi));
            }break;
            case 1: {
                SdkUtils.logError("CloudAPIUserMgr", "Error (105).");
                final String failedApi = call.l().a.i;
                if (!hasRetried) {
                    final int handleRes = SdkUtils.handleGatewayFailure(failedApi);
                    if (handleRes == 1 || (handleRes == 5 && SdkUtils.isLastFailedGatewayUsed(failedApi))) {
                        SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
                        client.requestPasswordReset(profileId, cacheKey, RetrofitMgr.getInstance().getClient(), false);
                        return;
                    }
                }
                listener.responseBody = "onFailure";
                notifyResult(-1, false, -1, null, listener, null, SdkUtils.regionForUrl(failedApi));
            }break;
            default: {
                SdkUtils.logError("CloudAPIUserMgr", "Error (107).");
                // Unlike the other branches, the URL is read only when a retry is possible,
                // because the failure report here carries no region.
                if (!hasRetried) {
                    final String failedApi = call.l().a.i;
                    final int handleRes = SdkUtils.handleGatewayFailure(failedApi);
                    if (handleRes == 1 || (handleRes == 5 && SdkUtils.isLastFailedGatewayUsed(failedApi))) {
                        SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
                        client.resetPassword(profileId, cacheKey, RetrofitMgr.getInstance().getClient(), false);
                        return;
                    }
                }
                listener.responseBody = "onFailure";
                notifyFailure(-1, listener, null, null, false);
            }
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="(7) handleCancelled()...">
    @Override
    public final void handleCancelled(final a7.c_2 call) {
        // Cancellation always reports code -2, and the response is consumed before any listener is
        // told.
        switch(kind) {
            default: {
                SdkUtils.consumeResponse(call);
                final ApiRequestInfo innerListener = listener;
                innerListener.responseBody = "onCancelled";
                notifyFailure(-2, listener, null, null, false);

            }break;
            case 1: {
                SdkUtils.consumeResponse(call);
                final ApiRequestInfo iListener = listener;
                iListener.responseBody = "onCancelled";

                final RegionType region = SdkUtils.regionForUrl(call.l().a.i);
                notifyResult(-2, false, -1, null, listener, null, region);

            }break;
        case 0:
            SdkUtils.consumeResponse(call);
            final ApiRequestInfo interceptor = listener;
            interceptor.responseBody = "onCancelled";
            final RegionType reg = SdkUtils.regionForUrl(call.l().a.i);
            notifyComplete(-2, false, profileId, listener, null, reg);
            break;
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="(6) onResponseError()...">
    @Override
    public final void onResponseError(final a7.c_2 call, final a7.M_2 callResult, final SXFIServerErrorInfo exportMessage) {

        // Every branch stores the response on listener through recordResponse before notifying,
        // because that same ApiRequestInfo object is handed to the listeners.
        switch(kind) {
            default: {
                final O6.G_2 respCode9 = callResult.a;
                final boolean valid9 = respCode9.d();
                String errorCode = null;
                boolean b = false;
                // The error body is read only for an unsuccessful response. If it is null or
                // reading throws IOException, the flag stays false and the error code stays null.
                if (!valid9) {
                    final O6.J errorBody9 = callResult.c;
                    if (errorBody9 != null) {
                        try {
                            final String errorBodyInfo = errorBody9.l();
                            b = SdkUtils.hasErrorInResponse(errorBodyInfo);
                            errorCode = SdkUtils.getErrorCode(errorBodyInfo);
                        } catch (IOException e9) {
                            e9.printStackTrace();
                        }
                    }
                }

                ApiRequestInfo innerListener = listener;
                innerListener.recordResponse(callResult, exportMessage, null);
                // The code reported here is the one carried in callResult.a, not -1 or -2.
                notifyFailure(respCode9.c, listener, exportMessage, errorCode, b);

            }break;
            case 1: {
                boolean sessionExpired = false;
                String requestBody = null;
                int expiryInMins = -1;
                final O6.G_2 resCode = callResult.a;
                final boolean resOk = resCode.d();
                if (!resOk) {
                    final O6.J errorBody = callResult.c;
                    if (errorBody != null) {
                        try {
                            final String errorBodyInfo = errorBody.l();
                            sessionExpired = SdkUtils.hasErrorInResponse(errorBodyInfo);
                            requestBody = SdkUtils.getErrorCode(errorBodyInfo);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                else {

                    // On success, kind 1 takes expiryInMins from the "results" object. It stays -1
                    // when the body is null or JSON parsing fails.
                    final l5.q_2 resultObject = (l5.q_2) callResult.b;
                    if (resultObject != null) {
                        try {
                            expiryInMins = SdkUtils.getIntFromJson("expiryInMins", resultObject.v("results"));
                        } catch (l5.r_2 jsonEx) {
                            SdkUtils.logError("CloudAPIUserMgr", "parseReqPasswordResetPasscode> JsonParseException caught!");
                            jsonEx.printStackTrace();
                        }
                    }
                }
                ApiRequestInfo innerListener = listener;
                innerListener.recordResponse(callResult, exportMessage, null);
                final RegionType region = SdkUtils.regionForUrl(call.l().a.i);
                // The isSessionValid argument receives the hasErrorInResponse result, which is
                // false for a successful response. The error code goes in statusDetail.
                notifyResult(resCode.c, sessionExpired, expiryInMins, requestBody, listener, exportMessage, region);

            }break;
            case 0:{
                boolean invalidCloudSessionInResponse = false;
                final O6.G_2 resCode = callResult.a;
                final boolean resOk = resCode.d();
                if (!resOk) {
                    final O6.J errorBody = callResult.c;
                    if (errorBody != null) {
                        try {
                            final String errorBodyInfo = errorBody.l();
                            invalidCloudSessionInResponse = SdkUtils.hasErrorInResponse(errorBodyInfo);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ApiRequestInfo innerListener = listener;
                innerListener.recordResponse(callResult, exportMessage, null);
                final RegionType region = SdkUtils.regionForUrl(call.l().a.i);
                // The second argument is the hasErrorInResponse flag, which is false for a
                // successful response.
                notifyComplete(resCode.c, invalidCloudSessionInResponse, profileId, listener, exportMessage, region);

            }
        }
    }
    // </editor-fold>

}
