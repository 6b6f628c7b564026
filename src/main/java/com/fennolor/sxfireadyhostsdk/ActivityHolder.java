/*
 * Adapts Retrofit call outcomes to four SDK callbacks, with classId choosing which type mode
 * holds: 0 an OAuthExchangeHandler, 1 an AccountCompletionCallback for logout, 2 a
 * ProductMappingCallback2, anything else a ProductMappingCallback. Each of the three
 * RetryingCallback overrides writes the outcome into the shared ApiRequestInfo before calling
 * back, so the request record is complete when the listener runs. The status passed on is the HTTP
 * code for a response, -2 for a cancelled call and -1 when the call gives up.
 */
package com.fennolor.sxfireadyhostsdk;

import app.barcode.RetryingCallback;

import java.io.IOException;

public final class ActivityHolder extends RetryingCallback {

    /**
     * Selects the branch in every method and must agree with the runtime type of mode, or the cast
     * throws ClassCastException.
     */
    public final int classId;
    public final ApiRequestInfo requestInfo;
    public final Object mode;

    /**
     * General form for any classId; the caller supplies a mode object of the matching callback
     * type.
     */
    public ActivityHolder(ApiRequestInfo requestInfo, Object mode, int classId) {
        this.classId = classId;
        this.requestInfo = requestInfo;
        this.mode = mode;
    }

    /**
     * Fixes classId to 1, so this instance always routes results to the logout callback.
     */
    public ActivityHolder(ApiRequestInfo requestInfo, String firstValue, String secondValue, AccountCompletionCallback callback) {
        this.classId = 1;
        this.requestInfo = requestInfo;
        this.mode = callback;
    }

    @Override
    public final void onResponseError(retrofit2.Call call, retrofit2.Response result, SXFIServerErrorInfo error) {
        switch (this.classId) {
            case 0: {
                okhttp3.Response rawResponse = result.raw();
                boolean hasError = false;
                String str;
                // On success the auth token comes from the x-auth response header. On failure the
                // token is null and only the error flag is taken from the body.
                if (rawResponse.isSuccessful()) {
                    str = result.raw().headers().get("x-auth");
                } else {
                    okhttp3.ResponseBody responseBody = result.errorBody();
                    if (responseBody != null) {
                        // An OkHttp body can be read only once, so its text is captured in one
                        // string and reused for every check; an IOException leaves hasError false.
                        try {
                            String responseText = responseBody.string();
                            hasError = SdkUtils.hasErrorInResponse(responseText);
                            SdkUtils.getErrorCode(responseText);
                            if (!responseText.isEmpty()) {
                                try {
                                    // A non-JSON error body makes parsing throw, and catching it
                                    // here lets the handler still be called.
                                    com.google.gson.JsonObject errorElement = com.google.gson.JsonParser.parseString(responseText).getAsJsonObject().getAsJsonObject("error");
                                    if (errorElement != null) {
                                        SdkUtils.getStringFromJson("info", errorElement);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    str = null;
                }
                // Cases 0 and 1 record no server error code; only the product-mapping branches
                // pass one. The code sent to the handler is the raw HTTP status in every case, so
                // an error status arrives with a null token.
                this.requestInfo.recordResponse(result, error, null);
                ((OAuthExchangeHandler) this.mode).handleExchangeResult(rawResponse.code(), str, hasError, error);
                break;
            }
            case 1: {
                okhttp3.Response rawResponse = result.raw();
                boolean hasError = false;
                // Only a failed response is inspected, so a successful logout always reports
                // hasError false.
                if (!rawResponse.isSuccessful()) {
                    okhttp3.ResponseBody errorBody = result.errorBody();
                    if (errorBody != null) {
                        try {
                            // A read failure on the error body counts as no server error instead
                            // of aborting the callback.
                            hasError = SdkUtils.hasErrorInResponse(errorBody.string());
                        } catch (IOException e3) {
                            e3.printStackTrace();
                            hasError = false;
                        }
                    }
                }
                this.requestInfo.recordResponse(result, error, null);
                ((AccountCompletionCallback) this.mode).onLogoutResult(rawResponse.code(), hasError, this.requestInfo, error);
                break;
            }
            case 2: {
                okhttp3.Response rawResponse = result.raw();
                String errorCode = null;
                boolean hasError = false;
                byte[] content;
                String contentKey;
                // There are three outcomes. Success with a body yields its bytes and the
                // x-content-key header. Success without a body and plain failure both fall back to
                // the error body for a code and flag, leaving content and key null.
                if (rawResponse.isSuccessful()) {
                    okhttp3.ResponseBody body = (okhttp3.ResponseBody) result.body();
                    if (body != null) {
                        content = MiscUtils.readStreamBytes(body.byteStream());
                        // The key is read only when bytes were obtained, so a caller never gets a
                        // key without content.
                        contentKey = content != null ? result.raw().headers().get("x-content-key") : null;
                    } else {
                        okhttp3.ResponseBody errorBody = result.errorBody();
                        if (errorBody != null) {
                            try {
                                String responseText = errorBody.string();
                                errorCode = SdkUtils.getErrorCode(responseText);
                                hasError = SdkUtils.hasErrorInResponse(responseText);
                            } catch (IOException e4) {
                                e4.printStackTrace();
                            }
                        }
                        content = null;
                        contentKey = null;
                    }
                } else {
                    okhttp3.ResponseBody errorBody = result.errorBody();
                    if (errorBody != null) {
                        try {
                            String responseText = errorBody.string();
                            errorCode = SdkUtils.getErrorCode(responseText);
                            hasError = SdkUtils.hasErrorInResponse(responseText);
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                    }
                    content = null;
                    contentKey = null;
                }
                // Example: a 404 with a JSON error body gives null content, a null key, status
                // 404, and whatever error code and flag SdkUtils parses from that body.
                this.requestInfo.recordResponse(result, error, errorCode);
                ((ProductMappingCallback2) this.mode).onResponse(content, contentKey, rawResponse.code(), hasError, error);
                break;
            }
            // Same extraction as case 2, differing only in the callback interface invoked.
            default: {
                okhttp3.Response rawResponse = result.raw();
                String errorCode = null;
                boolean hasError = false;
                byte[] content;
                String contentKey;
                if (rawResponse.isSuccessful()) {
                    okhttp3.ResponseBody body = (okhttp3.ResponseBody) result.body();
                    if (body != null) {
                        content = MiscUtils.readStreamBytes(body.byteStream());
                        contentKey = content != null ? result.raw().headers().get("x-content-key") : null;
                    } else {
                        okhttp3.ResponseBody errorBody = result.errorBody();
                        if (errorBody != null) {
                            try {
                                String responseText = errorBody.string();
                                errorCode = SdkUtils.getErrorCode(responseText);
                                hasError = SdkUtils.hasErrorInResponse(responseText);
                            } catch (IOException e5) {
                                e5.printStackTrace();
                            }
                        }
                        content = null;
                        contentKey = null;
                    }
                } else {
                    okhttp3.ResponseBody errorBody = result.errorBody();
                    if (errorBody != null) {
                        try {
                            String responseText = errorBody.string();
                            errorCode = SdkUtils.getErrorCode(responseText);
                            hasError = SdkUtils.hasErrorInResponse(responseText);
                        } catch (IOException e5) {
                            e5.printStackTrace();
                        }
                    }
                    content = null;
                    contentKey = null;
                }
                this.requestInfo.recordResponse(result, error, errorCode);
                ((ProductMappingCallback) this.mode).onProductMapping(content, contentKey, rawResponse.code(), hasError, error);
                break;
            }
        }
    }

    /**
     * Reports -2 with no data and no error info after setting responseBody to onCancelled. Every
     * branch except the OAuth one first passes the call to SdkUtils.consumeResponse.
     */
    @Override
    public final void handleCancelled(retrofit2.Call call) {
        switch (this.classId) {
            case 0:
                this.requestInfo.responseBody = "onCancelled";
                ((OAuthExchangeHandler) this.mode).handleExchangeResult(-2, null, false, null);
                break;
            case 1:
                SdkUtils.consumeResponse(call);
                this.requestInfo.responseBody = "onCancelled";
                ((AccountCompletionCallback) this.mode).onLogoutResult(-2, false, this.requestInfo, null);
                break;
            case 2:
                SdkUtils.consumeResponse(call);
                this.requestInfo.responseBody = "onCancelled";
                ((ProductMappingCallback2) this.mode).onResponse(null, null, -2, false, null);
                break;
            default:
                SdkUtils.consumeResponse(call);
                this.requestInfo.responseBody = "onCancelled";
                ((ProductMappingCallback) this.mode).onProductMapping(null, null, -2, false, null);
                break;
        }
    }

    /**
     * Reports -1 with no data, and responseBody becomes onFailure so the request record shows why
     * no server reply exists. Branches 0, 2 and the default log the request URL.
     */
    @Override
    public final void onGiveUp(retrofit2.Call call) {
        switch (this.classId) {
            case 0:
                SdkUtils.logError("CloudAPIUserMgr", "onFailure> fail on call to " + call.request().url());
                this.requestInfo.responseBody = "onFailure";
                ((OAuthExchangeHandler) this.mode).handleExchangeResult(-1, null, false, null);
                break;
            case 1:
                SdkUtils.logError("CloudAPIUserMgr", "Error (108).");
                this.requestInfo.responseBody = "onFailure";
                ((AccountCompletionCallback) this.mode).onLogoutResult(-1, false, this.requestInfo, null);
                break;
            case 2:
                SdkUtils.logError("CloudAPIProductJSONDataMgr", "onFailure> fail on call to " + call.request().url());
                this.requestInfo.responseBody = "onFailure";
                ((ProductMappingCallback2) this.mode).onResponse(null, null, -1, false, null);
                break;
            default:
                SdkUtils.logError("CloudAPIProductJSONDataMgr", "onFailure> fail on call to " + call.request().url());
                this.requestInfo.responseBody = "onFailure";
                ((ProductMappingCallback) this.mode).onProductMapping(null, null, -1, false, null);
                break;
        }
    }
}
