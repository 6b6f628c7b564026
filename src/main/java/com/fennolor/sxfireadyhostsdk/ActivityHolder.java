package com.fennolor.sxfireadyhostsdk;

import app.barcode.RetryingCallback;

import java.io.IOException;

/**
 * classId picks the type mode is cast to: 0 OAuthExchangeHandler, 1 AccountCompletionCallback, 2
 * ProductQueryCallbackRelay, any other SearchInputFragment. A mismatched mode fails with
 * ClassCastException on the first callback.
 */
public final class ActivityHolder extends RetryingCallback {

    public final int classId;
    public final ApiRequestInfo requestInfo;
    public final Object mode;

    public ActivityHolder(ApiRequestInfo requestInfo, Object mode, int classId) {
        this.classId = classId;
        this.requestInfo = requestInfo;
        this.mode = mode;
    }

    /**
     * Fixes classId to 1, so callback receives the logout outcomes.
     */
    public ActivityHolder(ApiRequestInfo requestInfo, String firstValue, String secondValue, AccountCompletionCallback callback) {
        this.classId = 1;
        this.requestInfo = requestInfo;
        this.mode = callback;
    }

    @Override
    public final void onResponseError(a7.c_2 call, a7.M_2 result, SXFIServerErrorInfo error) {
        // Every branch records the response in requestInfo before calling back, so the callback
        // can read it; case 1 passes requestInfo itself.
        switch (this.classId) {
            case 0: {
                O6.G_2 rawResponse = result.a;
                boolean hasError = false;
                String str;
                if (rawResponse.d()) {
                    // The x-auth header is read only when rawResponse.d() is true; otherwise str
                    // stays null.
                    str = result.a.f.c("x-auth");
                } else {
                    O6.J responseBody = result.c;
                    if (responseBody != null) {
                        // Read and parse failures are only printed, so the handler is still
                        // called, with hasError false.
                        try {
                            String responseText = responseBody.l();
                            hasError = SdkUtils.hasErrorInResponse(responseText);
                            SdkUtils.getErrorCode(responseText);
                            if (!responseText.isEmpty()) {
                                try {
                                    l5.q_2 errorElement = z2.e_2.y(responseText).g().v("error");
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
                this.requestInfo.recordResponse(result, error, null);
                ((OAuthExchangeHandler) this.mode).handleExchangeResult(rawResponse.c, str, hasError, error);
                break;
            }
            case 1: {
                O6.G_2 rawResponse = result.a;
                boolean hasError = false;
                if (!rawResponse.d()) {
                    O6.J errorBody = result.c;
                    if (errorBody != null) {
                        try {
                            hasError = SdkUtils.hasErrorInResponse(errorBody.l());
                        } catch (IOException e3) {
                            e3.printStackTrace();
                            // An unreadable error body is treated as no error.
                            hasError = false;
                        }
                    }
                }
                this.requestInfo.recordResponse(result, error, null);
                ((AccountCompletionCallback) this.mode).onLogoutResult(rawResponse.c, hasError, this.requestInfo, error);
                break;
            }
            case 2: {
                O6.G_2 rawResponse = result.a;
                String errorCode = null;
                boolean hasError = false;
                byte[] content;
                String contentKey;
                if (rawResponse.d()) {
                    O6.J body = (O6.J) result.b;
                    if (body != null) {
                        content = MiscUtils.readStreamBytes(body.b());
                        // The content key header is taken only when body bytes were read; a null
                        // read also leaves the key null.
                        contentKey = content != null ? result.a.f.c("x-content-key") : null;
                    } else {
                        // With no body, the error body supplies errorCode and hasError, and
                        // content and key stay null.
                        O6.J errorBody = result.c;
                        if (errorBody != null) {
                            try {
                                String responseText = errorBody.l();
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
                    content = null;
                    contentKey = null;
                }
                this.requestInfo.recordResponse(result, error, errorCode);
                ((ProductQueryCallbackRelay) this.mode).onResponse(content, contentKey, rawResponse.c, hasError, error);
                break;
            }
            default: {
                // Same handling as case 2, delivered to the fragment instead.
                O6.G_2 rawResponse = result.a;
                String errorCode = null;
                boolean hasError = false;
                byte[] content;
                String contentKey;
                if (rawResponse.d()) {
                    O6.J body = (O6.J) result.b;
                    if (body != null) {
                        content = MiscUtils.readStreamBytes(body.b());
                        contentKey = content != null ? result.a.f.c("x-content-key") : null;
                    } else {
                        O6.J errorBody = result.c;
                        if (errorBody != null) {
                            try {
                                String responseText = errorBody.l();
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
                    content = null;
                    contentKey = null;
                }
                this.requestInfo.recordResponse(result, error, errorCode);
                ((SearchInputFragment) this.mode).onProductMapping(content, contentKey, rawResponse.c, hasError, error);
                break;
            }
        }
    }

    @Override
    public final void onCancelled(a7.c_2 call) {
        // Cancellation reports -2 with no error info; onGiveUp reports -1, so receivers can tell
        // the two apart.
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
                ((ProductQueryCallbackRelay) this.mode).onResponse(null, null, -2, false, null);
                break;
            default:
                SdkUtils.consumeResponse(call);
                this.requestInfo.responseBody = "onCancelled";
                ((SearchInputFragment) this.mode).onProductMapping(null, null, -2, false, null);
                break;
        }
    }

    @Override
    public final void onGiveUp(a7.c_2 call) {
        switch (this.classId) {
            case 0:
                SdkUtils.logError("CloudAPIUserMgr", "onFailure> fail on call to " + call.l().a);
                // responseBody gets a marker in place of a server body, so requestInfo shows how
                // the call ended.
                this.requestInfo.responseBody = "onFailure";
                ((OAuthExchangeHandler) this.mode).handleExchangeResult(-1, null, false, null);
                break;
            case 1:
                SdkUtils.logError("CloudAPIUserMgr", "Error (108).");
                this.requestInfo.responseBody = "onFailure";
                ((AccountCompletionCallback) this.mode).onLogoutResult(-1, false, this.requestInfo, null);
                break;
            case 2:
                SdkUtils.logError("CloudAPIProductJSONDataMgr", "onFailure> fail on call to " + call.l().a);
                this.requestInfo.responseBody = "onFailure";
                ((ProductQueryCallbackRelay) this.mode).onResponse(null, null, -1, false, null);
                break;
            default:
                SdkUtils.logError("CloudAPIProductJSONDataMgr", "onFailure> fail on call to " + call.l().a);
                this.requestInfo.responseBody = "onFailure";
                ((SearchInputFragment) this.mode).onProductMapping(null, null, -1, false, null);
                break;
        }
    }
}
