/*
 * Handles responses for seven request kinds in one RetryingCallback, choosing the branch by kind.
 * The kinds are product registration (0), user-exists region check (1), master head profile
 * download (2), headphone data download (3), product list status (4), login (5) and app store data
 * (any other value). owner and payload are cast to different types per kind, so a constructor's
 * kind must match the objects it receives. Every outcome writes to the shared ApiRequestInfo
 * before listeners run. handleCancelled reports -2 and onGiveUp reports -1, though for kinds 1 and
 * 5 onGiveUp may re-issue the request.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import app.barcode.RetryingCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class CloudApiCallback5 extends RetryingCallback {
    /**
     * Branch selector shared by onResponseError, handleCancelled and onGiveUp; values 0 to 5 have
     * their own branches and any other value takes the app data branch.
     */
    public final int kind;
    /**
     * Cast per kind: CloudApiManager for 0, 1 and 5, HeadProfileManager for 2, SXFIDeviceManager
     * for 3 and 4, BaseDeviceDataMgr otherwise.
     */
    public final Object owner;
    /**
     * Cast per kind: SXFIUserInfo (0), RegionCheckCallback (1), ProfileCallback (2),
     * HeadphoneDataCallback (3), a String handed back to the re-issued call (4 and 5),
     * AnalyticsManager2 otherwise.
     */
    public final Object payload;
    /**
     * Its role varies by kind, for example the profile id removed from pendingIds in kind 2 and
     * the value stored in preferences in the default branch; it is also forwarded to listeners and
     * re-issued calls.
     */
    public final String key;
    public final String extra;
    /**
     * Receives the response record, marker text and file-write results, and is handed to listeners
     * as requestInfo.
     */
    public final ApiRequestInfo trace;

    /**
     * Always kind 0: on a successful response the user info receives key and extra through
     * addProductToUser, and results go to the owner's userClients.
     */
    public CloudApiCallback5(CloudApiManager outer, SXFIUserInfo userInfo, String key, String extra, ApiRequestInfo requestInfo, String reserved) {
        this.kind = 0;
        this.owner = outer;
        this.payload = userInfo;
        this.key = key;
        this.extra = extra;
        this.trace = requestInfo;
    }

    /**
     * Takes kind explicitly with a String payload, which matches kinds 4 and 5; those pass it on
     * to fetchProductList or login.
     */
    public CloudApiCallback5(Object owner, ApiRequestInfo requestInfo, String key, String extra, String payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.trace = requestInfo;
        this.key = key;
        this.extra = extra;
        this.payload = payload;
    }

    /**
     * General form taking kind and any payload object; the caller must pair them as listed on the
     * payload field, or the casts in the handlers throw ClassCastException.
     */
    public CloudApiCallback5(Object owner, String key, String extra, ApiRequestInfo requestInfo, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.key = key;
        this.extra = extra;
        this.trace = requestInfo;
        this.payload = payload;
    }

    @Override
    public final void onResponseError(final retrofit2.Call call, final retrofit2.Response result, final SXFIServerErrorInfo error) {
        switch (this.kind) {
            case 0: {
                okhttp3.Response rawResponse = result.raw();
                // A null user info only skips the local update; parsing and notification still
                // run.
                SXFIUserInfo userInfo = (SXFIUserInfo) this.payload;
                // The product is added to the local user only when the request succeeded.
                if (userInfo != null && rawResponse.isSuccessful()) {
                    userInfo.addProductToUser(this.key, this.extra);
                }
                // userState stays null unless the success path parses the body without an com.google.gson.JsonParseException
                // exception; hasError is only ever set on the failure path.
                UserStateMgr userState = null;
                boolean hasError = false;
                if (result.raw().isSuccessful()) {
                    com.google.gson.JsonObject body = (com.google.gson.JsonObject) result.body();
                    if (body != null) {
                        try {
                            // Each product's code is wrapped in a TokenWrapper; a missing products
                            // array logs an error and leaves the token list empty while activation
                            // data is still read.
                            ArrayList tokens = new ArrayList();
                            com.google.gson.JsonObject results = body.getAsJsonObject("results");
                            com.google.gson.JsonArray products = results.getAsJsonArray("products");
                            if (products != null) {
                                for (int i = 0; i < products.size(); i++) {
                                    SdkUtils.getStringFromJson("name", products.get(i).getAsJsonObject());
                                    String code = SdkUtils.getStringFromJson("code", products.get(i).getAsJsonObject());
                                    SdkUtils.getStringFromJson("id", products.get(i).getAsJsonObject());
                                    tokens.add(new TokenWrapper(code));
                                }
                            } else {
                                SdkUtils.logError("CloudAPIUserMgr", "Error (137).");
                            }
                            com.google.gson.JsonObject activate = results.getAsJsonObject("activate");
                            String status;
                            long expiry;
                            // Without an activate object the state carries a null status and an
                            // expiry of 0.
                            if (activate != null) {
                                status = SdkUtils.getStringFromJson("status", activate);
                                expiry = SdkUtils.getLongFromJson("expiry", activate);
                            } else {
                                expiry = 0L;
                                status = null;
                            }
                            UserStateMgr parsedState = new UserStateMgr(2);
                            parsedState.authStatusText = status;
                            parsedState.expiry = expiry;
                            parsedState._tokens = tokens;
                            userState = parsedState;
                        } catch (com.google.gson.JsonParseException e) {
                            SdkUtils.logError("CloudAPIUserMgr", "Exception caught (138).");
                            e.printStackTrace();
                        }
                    }
                } else {
                    okhttp3.ResponseBody errorBody = result.errorBody();
                    if (errorBody != null) {
                        try {
                            // Error bodies are only checked for an error marker; an IOException
                            // while reading leaves hasError false.
                            hasError = SdkUtils.hasErrorInResponse(errorBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ApiRequestInfo requestInfo = this.trace;
                // The trace is filled before listeners run, so they see status, headers and body;
                // because failureBody is null, responseBody becomes null on error responses.
                requestInfo.recordResponse(result, error, null);
                notifyResultListeners(rawResponse.code(), hasError, userState, requestInfo, error);
                return;
            }
            case 1: {
                okhttp3.Response rawResponse = result.raw();
                com.google.gson.JsonObject body = (com.google.gson.JsonObject) result.body();
                boolean isSuccessful = rawResponse.isSuccessful();
                boolean exists = false;
                boolean hasError = false;
                if (isSuccessful) {
                    if (body != null) {
                        // Only a successful response with a body can yield exists=true; the owning
                        // CloudApiManager parses it.
                        exists = CloudApiManager.parseIsExistResult((CloudApiManager) this.owner, body);
                    }
                } else {
                    okhttp3.ResponseBody errorBody = result.errorBody();
                    if (errorBody != null) {
                        try {
                            hasError = SdkUtils.hasErrorInResponse(errorBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ApiRequestInfo requestInfo = this.trace;
                requestInfo.recordResponse(result, error, null);
                // The region reported comes from the called URL, not from the response.
                RegionType region = SdkUtils.regionForUrl(call.request().url().toString());
                // Both the registered userClients and this call's RegionCheckCallback are
                // notified.
                notifyRegionListeners(rawResponse.code(), hasError, this.key, exists, requestInfo, error, (RegionCheckCallback) this.payload, region);
                return;
            }
            case 2: {
                okhttp3.Response rawResponse = result.raw();
                boolean isSuccessful = rawResponse.isSuccessful();
                ApiRequestInfo requestInfo = this.trace;
                int statusCode = rawResponse.code();
                String profileId = this.key;
                HeadProfileManager headProfileManager = (HeadProfileManager) this.owner;
                boolean hasError = false;
                if (isSuccessful) {
                    result.raw().headers().get("x-content-key");
                    okhttp3.ResponseBody body = (okhttp3.ResponseBody) result.body();
                    if (body != null) {
                        long writeStart = SystemClock.elapsedRealtime();
                        byte[] data = MiscUtils.readStreamBytes(body.byteStream());
                        // The profile's last-updated stamp from profileMap is saved with the data;
                        // a profile missing from the map is saved with 0.
                        Long lastUpdated = (Long) headProfileManager.profileMap.get(profileId);
                        long lastUpdatedValue = lastUpdated == null ? 0L : lastUpdated.longValue();
                        HeadProfileType headProfileType = HeadProfileType.MASTER_HEAD_PROFILE;
                        // A failed save turns the status into -3, which the check below treats
                        // like any other non-200 result.
                        if (SdkUtils.saveHeadphoneCache(this.key, this.extra, headProfileType, null, data, lastUpdatedValue, 0, null, null)) {
                            // fileWriteDuration covers reading the stream and saving, e.g. a start
                            // at 5000 ms and an end at 5120 ms records 120.
                            long writeDuration = SystemClock.elapsedRealtime() - writeStart;
                            requestInfo.fileWriteSuccess = Boolean.TRUE;
                            requestInfo.fileWriteDuration = writeDuration;
                        } else {
                            requestInfo.fileWriteSuccess = Boolean.FALSE;
                            statusCode = -3;
                        }
                    }
                } else {
                    okhttp3.ResponseBody errorBody = result.errorBody();
                    if (errorBody != null) {
                        try {
                            hasError = SdkUtils.hasErrorInResponse(errorBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                requestInfo.recordResponse(result, error, null);
                // The manager's in-flight call and this profile's pending entry are released on
                // every outcome of this kind, including cancel and give-up.
                headProfileManager.currentCall = null;
                headProfileManager.pendingIds.remove(profileId);
                ProfileCallback request = (ProfileCallback) this.payload;
                OnDevicesListener devicesListener = request.listener;
                // Only exactly 200 continues, by requesting master head profile data again with
                // the stored offset, limit and listener; the listener is not called here. Any
                // other code, such as 204, -3 from a failed save, or an HTTP error, cancels
                // pending calls and reports that code with a null device list. Example: a 200
                // whose save fails becomes -3 and ends the chain.
                if (statusCode == 200) {
                    int offset = request.offset;
                    int limit = request.limit;
                    request.requester.getMasterHeadProfileData(request.userId, request.accessToken, request.productId, request.deviceType, request.profileVersion, offset, limit, request.forceRefresh, devicesListener);
                    return;
                }
                request.requester.cancelPendingCalls();
                devicesListener.onDevicesResult(statusCode, null, hasError);
                return;
            }
            case 3: {
                okhttp3.Response rawResponse = result.raw();
                boolean isSuccessful = rawResponse.isSuccessful();
                ApiRequestInfo requestInfo = this.trace;
                int statusCode = rawResponse.code();
                boolean hasError = false;
                String contentKey;
                if (isSuccessful) {
                    okhttp3.ResponseBody body = (okhttp3.ResponseBody) result.body();
                    // The x-content-key header is saved with the data and handed to the callback;
                    // on error responses it is null.
                    contentKey = result.raw().headers().get("x-content-key");
                    if (body != null) {
                        long writeStart = SystemClock.elapsedRealtime();
                        byte[] data = MiscUtils.readStreamBytes(body.byteStream());
                        HeadProfileType headProfileType = HeadProfileType.HEADPHONE;
                        // The cache entry is stamped with the owner's cachedSharedDataUpdatedAt,
                        // which kind 4 sets from the product status response.
                        long sharedDataUpdatedAt = ((SXFIDeviceManager) this.owner).cachedSharedDataUpdatedAt;
                        if (SdkUtils.saveHeadphoneCache(this.key, this.extra, headProfileType, contentKey, data, sharedDataUpdatedAt, 0, null, null)) {
                            long writeDuration = SystemClock.elapsedRealtime() - writeStart;
                            requestInfo.fileWriteSuccess = Boolean.TRUE;
                            requestInfo.fileWriteDuration = writeDuration;
                        } else {
                            requestInfo.fileWriteSuccess = Boolean.FALSE;
                            // -3 reports a failed local save even though the HTTP call succeeded.
                            statusCode = -3;
                        }
                    }
                } else {
                    okhttp3.ResponseBody errorBody = result.errorBody();
                    if (errorBody != null) {
                        try {
                            hasError = SdkUtils.hasErrorInResponse(errorBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    contentKey = null;
                }
                // The trace is completed before the callback, which receives extra before key.
                requestInfo.recordResponse(result, error, null);
                ((HeadphoneDataCallback) this.payload).onGetHeadphoneData(statusCode, hasError, this.extra, this.key, contentKey);
                return;
            }
            case 4: {
                okhttp3.Response rawResponse = result.raw();
                com.google.gson.JsonObject body = null;
                boolean hasError = false;
                if (rawResponse.isSuccessful()) {
                    body = (com.google.gson.JsonObject) result.body();
                } else {
                    okhttp3.ResponseBody errorBody = result.errorBody();
                    if (errorBody != null) {
                        try {
                            hasError = SdkUtils.hasErrorInResponse(errorBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ApiRequestInfo requestInfo = this.trace;
                requestInfo.recordResponse(result, error, null);
                SXFIDeviceManager cloudProductManager = (SXFIDeviceManager) this.owner;
                int statusCode = rawResponse.code();
                // Codes -1 and 0 skip straight to the cached-list fallback below, as do 403 and
                // 429.
                if (statusCode != -1 && statusCode != 0) {
                    // For 200 or 201 with a body, the local refresh time is recorded first. The
                    // server's status timestamp is then compared with the one the cached product
                    // list was stored under.
                    if (statusCode == 200 || statusCode == 201) {
                        if (body != null) {
                            LocalCacheStore.getInstance();
                            Context context = cloudProductManager.context;
                            long currentTimeMillis = System.currentTimeMillis();
                            LocalCacheStore.getInstance();
                            SharedPreferences.Editor edit = context.getSharedPreferences("LibSXFIPreferencesFileProduct_"
                                    + context.getPackageName(), 0).edit();
                            edit.putLong("LibSXFI_CachedProductListStatus_LastUpdatedLocalCached", currentTimeMillis);
                            edit.apply();
                            long statusLastUpdated = SXFIDeviceManager.parseStatusLastUpdated(cloudProductManager, body);
                            cloudProductManager.cachedSharedDataUpdatedAt = statusLastUpdated;
                            long productListUpdatedAt = cloudProductManager.cachedProductListUpdatedAt;
                            // Equal non-zero timestamps mean the cached list is current, so it is
                            // loaded and listeners are notified with no further request; a stored
                            // timestamp of 0 always forces a fetch.
                            if (productListUpdatedAt != 0L && productListUpdatedAt == statusLastUpdated) {
                                LocalCacheStore.getInstance();
                                String productList = LocalCacheStore.getProductList(cloudProductManager.context);
                                if (productList != null) {
                                    cloudProductManager.loadCachedProductList(cloudProductManager.context, productList);
                                    notifyProductListeners(statusCode, hasError, this.key, cloudProductManager.productInfoList, requestInfo, error);
                                    return;
                                }
                            }
                            LocalCacheStore.getInstance();
                            Context productContext = cloudProductManager.context;
                            // A status timestamp newer than the one stored for headphone data
                            // refreshes the headphone cache, e.g. status 5 against stored 4
                            // refreshes, and 4 against 4 does not.
                            if (statusLastUpdated > productContext.getSharedPreferences(new StringBuilder("LibSXFIPreferencesFileProduct_")
                                    .append(productContext.getPackageName()).toString(), 0)
                                    .getLong("LibSXFI_CachedProductList_LastUpdatedForHCPData", 0L)) {
                                SdkUtils.refreshHeadphoneCache(HeadProfileType.HEADPHONE);
                            }
                            // The new timestamp is stored before fetching, and no listener is
                            // notified on this path; fetchProductList receives key, extra and the
                            // String payload.
                            cloudProductManager.cachedProductListUpdatedAt = statusLastUpdated;
                            cloudProductManager.fetchProductList(this.key, this.extra, (String) this.payload);
                            return;
                        }
                        // A 200 or 201 without a body reports the current in-memory list
                        // unchanged.
                        notifyProductListeners(statusCode, hasError, this.key, cloudProductManager.productInfoList, requestInfo, error);
                        return;
                    }
                    // Other HTTP failures report their own code and the current list; only 403 and
                    // 429 (and -1 or 0) try the cache.
                    if (statusCode != 403 && statusCode != 429) {
                        notifyProductListeners(statusCode, hasError, this.key, cloudProductManager.productInfoList, requestInfo, error);
                        return;
                    }
                }
                // No usable response: fall back to the locally cached product list
                LocalCacheStore.getInstance();
                String cachedProductList = LocalCacheStore.getProductList(cloudProductManager.context);
                if (cachedProductList != null) {
                    cloudProductManager.loadCachedProductList(cloudProductManager.context, cachedProductList);
                    // A cache hit replaces the status with 200, so a 429 with a cached list
                    // reaches listeners as success; without a cache the original code is reported.
                    statusCode = 200;
                }
                notifyProductListeners(statusCode, hasError, this.key, cloudProductManager.productInfoList, requestInfo, error);
                return;
            }
            case 5: {
                okhttp3.Response rawResponse = result.raw();
                boolean isSuccessful = rawResponse.isSuccessful();
                ApiRequestInfo requestInfo = this.trace;
                boolean hasError = false;
                String authToken;
                String errorCode;
                if (isSuccessful) {
                    // On success the token comes from the x-auth header, not from the body.
                    authToken = result.raw().headers().get("x-auth");
                    errorCode = null;
                } else {
                    okhttp3.ResponseBody errorBody = result.errorBody();
                    if (errorBody != null) {
                        try {
                            String errorText = errorBody.string();
                            hasError = SdkUtils.hasErrorInResponse(errorText);
                            // The extracted error code is also passed to recordResponse as
                            // failureBody, so the trace's responseBody holds that code rather than
                            // the raw error body.
                            errorCode = SdkUtils.getErrorCode(errorText);
                            authToken = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            errorCode = null;
                            authToken = null;
                        }
                    } else {
                        errorCode = null;
                        authToken = null;
                    }
                }
                requestInfo.recordResponse(result, error, errorCode);
                RegionType region = SdkUtils.regionForUrl(call.request().url().toString());
                notifyStatusListeners(rawResponse.code(), hasError, this.key, authToken, errorCode, requestInfo, error, region);
                return;
            }
            default: {
                ApiRequestInfo requestInfo = this.trace;
                String appKey = this.extra;
                okhttp3.Response rawResponse = result.raw();
                boolean isSuccessful = rawResponse.isSuccessful();
                BaseDeviceDataMgr baseDeviceDataMgr = (BaseDeviceDataMgr) this.owner;
                boolean hasError = false;
                if (isSuccessful) {
                    com.google.gson.JsonObject body = (com.google.gson.JsonObject) result.body();
                    LocalCacheStore.getInstance();
                    // The manager's listener field is cast to Context for preference access.
                    Context context = (Context) baseDeviceDataMgr.listener;
                    SharedPreferences.Editor edit = context.getSharedPreferences(new StringBuilder("LibSXFIPreferencesFileUser_")
                            .append(context.getPackageName()).toString(), 0).edit();
                    // key is stored in the user preferences on any 2xx response, before and
                    // regardless of body parsing.
                    edit.putString("LibSXFI_CachedPreserverURLResource", this.key);
                    edit.apply();
                    if (body != null) {
                        String googlePlayStore;
                        try {
                            // dataStr holds JSON as a string; it is parsed again and the entry
                            // under extra (appKey) is read, and any missing level yields null.
                            com.google.gson.JsonObject appData = body.getAsJsonObject("results").getAsJsonObject("appData");
                            if (appData != null) {
                                String dataStr = SdkUtils.getStringFromJson("dataStr", appData);
                                if (dataStr != null) {
                                    com.google.gson.JsonObject appEntry = com.google.gson.JsonParser.parseString(dataStr).getAsJsonObject().getAsJsonObject(appKey);
                                    if (appEntry != null) {
                                        googlePlayStore = SdkUtils.getStringFromJson("googlePlayStore", appEntry);
                                    } else {
                                        googlePlayStore = null;
                                    }
                                } else {
                                    googlePlayStore = null;
                                }
                            } else {
                                googlePlayStore = null;
                            }
                        } catch (com.google.gson.JsonParseException e) {
                            SdkUtils.logError("CloudAPIAppDataMgr", "Exception caught (102).");
                            e.printStackTrace();
                            googlePlayStore = null;
                        }
                        baseDeviceDataMgr.cacheKey = googlePlayStore;
                        String tencentStore;
                        try {
                            // The same lookup runs again for the second store field, with its own
                            // parse-error handler that yields null.
                            com.google.gson.JsonObject appData = body.getAsJsonObject("results").getAsJsonObject("appData");
                            if (appData != null) {
                                String dataStr = SdkUtils.getStringFromJson("dataStr", appData);
                                if (dataStr != null) {
                                    com.google.gson.JsonObject appEntry = com.google.gson.JsonParser.parseString(dataStr).getAsJsonObject().getAsJsonObject(appKey);
                                    if (appEntry != null) {
                                        tencentStore = SdkUtils.getStringFromJson("tencentStore", appEntry);
                                    } else {
                                        tencentStore = null;
                                    }
                                } else {
                                    tencentStore = null;
                                }
                            } else {
                                tencentStore = null;
                            }
                        } catch (com.google.gson.JsonParseException e) {
                            SdkUtils.logError("CloudAPIAppDataMgr", "Error (103).");
                            e.printStackTrace();
                            tencentStore = null;
                        }
                        baseDeviceDataMgr.dataSource = tencentStore;
                    }
                } else {
                    okhttp3.ResponseBody errorBody = result.errorBody();
                    if (errorBody != null) {
                        try {
                            hasError = SdkUtils.hasErrorInResponse(errorBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                requestInfo.recordResponse(result, error, null);
                // The reported links are read back from the manager's fields, so an error response
                // or a null body reports whatever values those fields already held.
                String googlePlayStoreLink = baseDeviceDataMgr.cacheKey;
                String tencentStoreLink = (String) baseDeviceDataMgr.dataSource;
                ((AnalyticsManager2) this.payload).onAppDataResult(rawResponse.code(), hasError, googlePlayStoreLink, tencentStoreLink, error);
                return;
            }
        }
    }

    /**
     * Each kind consumes the call's response, marks the trace "onCancelled" and reports -2 with
     * hasError false and no server error info; nothing is re-issued. Kind 2 also releases the
     * manager's in-flight call and pending profile id and cancels the requester's pending calls,
     * as its response path does.
     */
    @Override
    public final void handleCancelled(final retrofit2.Call call) {
        String key = this.key;
        String extra = this.extra;
        switch (this.kind) {
            case 0:
                SdkUtils.consumeResponse(call);
                this.trace.responseBody = "onCancelled";
                notifyResultListeners(-2, false, null, this.trace, null);
                return;
            case 1: {
                SdkUtils.consumeResponse(call);
                ApiRequestInfo requestInfo = this.trace;
                requestInfo.responseBody = "onCancelled";
                RegionType region = SdkUtils.regionForUrl(call.request().url().toString());
                notifyRegionListeners(-2, false, key, false, requestInfo, null, (RegionCheckCallback) this.payload, region);
                return;
            }
            case 2: {
                SdkUtils.consumeResponse(call);
                this.trace.responseBody = "onCancelled";
                HeadProfileManager headProfileManager = (HeadProfileManager) this.owner;
                headProfileManager.currentCall = null;
                headProfileManager.pendingIds.remove(key);
                ProfileCallback request = (ProfileCallback) this.payload;
                request.requester.cancelPendingCalls();
                request.listener.onDevicesResult(-2, null, false);
                return;
            }
            case 3:
                SdkUtils.consumeResponse(call);
                this.trace.responseBody = "onCancelled";
                ((HeadphoneDataCallback) this.payload).onGetHeadphoneData(-2, false, extra, key, null);
                return;
            case 4: {
                SdkUtils.consumeResponse(call);
                ApiRequestInfo requestInfo = this.trace;
                requestInfo.responseBody = "onCancelled";
                notifyProductListeners(-2, false, key, ((SXFIDeviceManager) this.owner).productInfoList, requestInfo, null);
                return;
            }
            case 5: {
                SdkUtils.consumeResponse(call);
                ApiRequestInfo requestInfo = this.trace;
                requestInfo.responseBody = "onCancelled";
                notifyStatusListeners(-2, false, key, null, null, requestInfo, null, SdkUtils.regionForUrl(call.request().url().toString()));
                return;
            }
            default:
                SdkUtils.consumeResponse(call);
                this.trace.responseBody = "onCancelled";
                ((AnalyticsManager2) this.payload).onAppDataResult(-2, false, null, null, null);
                return;
        }
    }

    /**
     * Runs when no response is obtained. It marks the trace "onFailure" and reports -1 with
     * hasError false and no server error info. Kinds 1 and 5 first pass the URL to
     * handleGatewayFailure. A result of 1, or 5 together with isLastFailedGatewayUsed, re-issues
     * the same request through the owner with the same key, extra and payload instead of
     * reporting, and leaves the trace untouched.
     */
    @Override
    public final void onGiveUp(final retrofit2.Call call) {
        String key = this.key;
        String extra = this.extra;
        switch (this.kind) {
            case 0:
                SdkUtils.logError("CloudAPIUserMgr", "Error (116).");
                this.trace.responseBody = "onFailure";
                notifyResultListeners(-1, false, null, this.trace, null);
                return;
            case 1: {
                SdkUtils.logError("CloudAPIUserMgr", "Error (117).");
                String url = call.request().url().toString();
                int gatewayResult = SdkUtils.handleGatewayFailure(url);
                if (gatewayResult == 1 || (gatewayResult == 5 && SdkUtils.isLastFailedGatewayUsed(url))) {
                    SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
                    ((CloudApiManager) this.owner).queryUserExists(key, extra, (RegionCheckCallback) this.payload);
                    return;
                }
                // Reached only when the request is not re-issued.
                this.trace.responseBody = "onFailure";
                notifyRegionListeners(-1, false, key, false, this.trace, null, (RegionCheckCallback) this.payload, SdkUtils.regionForUrl(url));
                return;
            }
            case 2: {
                SdkUtils.logError("CloudAPIHeadProfileMgr", "Error (103).");
                this.trace.responseBody = "onFailure";
                HeadProfileManager headProfileManager = (HeadProfileManager) this.owner;
                headProfileManager.currentCall = null;
                headProfileManager.pendingIds.remove(key);
                ProfileCallback request = (ProfileCallback) this.payload;
                request.requester.cancelPendingCalls();
                request.listener.onDevicesResult(-1, null, false);
                return;
            }
            case 3:
                SdkUtils.logError("CloudAPIProductMgr", "Error (103).");
                this.trace.responseBody = "onFailure";
                ((HeadphoneDataCallback) this.payload).onGetHeadphoneData(-1, false, extra, key, null);
                return;
            case 4:
                SdkUtils.logError("CloudAPIProductMgr", "Error (105).");
                this.trace.responseBody = "onFailure";
                notifyProductListeners(-1, false, key, ((SXFIDeviceManager) this.owner).productInfoList, this.trace, null);
                return;
            case 5: {
                SdkUtils.logError("CloudAPIUserMgr", "Error (112).");
                String url = call.request().url().toString();
                int gatewayResult = SdkUtils.handleGatewayFailure(url);
                if (gatewayResult == 1 || (gatewayResult == 5 && SdkUtils.isLastFailedGatewayUsed(url))) {
                    SdkUtils.logCloudDebug("CloudAPIUserMgr", "onFailureToHandle> retrying api");
                    ((CloudApiManager) this.owner).login(key, extra, (String) this.payload);
                    return;
                }
                this.trace.responseBody = "onFailure";
                notifyStatusListeners(-1, false, key, null, null, this.trace, null, SdkUtils.regionForUrl(url));
                return;
            }
            default:
                SdkUtils.logError("CloudAPIAppDataMgr", "Error (101).");
                this.trace.responseBody = "onFailure";
                ((AnalyticsManager2) this.payload).onAppDataResult(-1, false, null, null, null);
                return;
        }
    }

    /**
     * Listeners are called one by one while the owner's userClients lock is held.
     */
    public void notifyResultListeners(int statusCode, boolean hasError, UserStateMgr userState, ApiRequestInfo requestInfo, SXFIServerErrorInfo errorInfo) {
        synchronized (((CloudApiManager) this.owner).userClients) {
            Iterator it = ((CloudApiManager) this.owner).userClients.iterator();
            while (it.hasNext()) {
                ((CloudResultListener) it.next()).onProductResult(statusCode, hasError, userState, requestInfo, errorInfo);
            }
        }
    }

    /**
     * Same pattern over the owner's authClients for login results.
     */
    public void notifyStatusListeners(int statusCode, boolean hasError, String key, String authToken, String errorCode, ApiRequestInfo requestInfo, SXFIServerErrorInfo errorInfo, RegionType regionType) {
        synchronized (((CloudApiManager) this.owner).authClients) {
            Iterator it = ((CloudApiManager) this.owner).authClients.iterator();
            while (it.hasNext()) {
                ((CallbackDispatcher) it.next()).onLoginResult(statusCode, hasError, key, authToken, errorCode, requestInfo, errorInfo, regionType);
            }
        }
    }

    /**
     * sharedDataLoading is cleared before notifying, and productListListeners is emptied after the
     * loop, so each registered listener hears one result and must register again for the next.
     */
    public void notifyProductListeners(int statusCode, boolean hasError, String key, ArrayList products, ApiRequestInfo requestInfo, SXFIServerErrorInfo errorInfo) {
        SXFIDeviceManager cloudProductManager = (SXFIDeviceManager) this.owner;
        cloudProductManager.sharedDataLoading = false;
        synchronized (cloudProductManager.productListListeners) {
            Iterator it = ((SXFIDeviceManager) this.owner).productListListeners.iterator();
            while (it.hasNext()) {
                ((HeadphoneQueryHandler) it.next()).notifyHeadphoneQueryResult(statusCode, hasError, products, requestInfo, errorInfo);
            }
            ((SXFIDeviceManager) this.owner).productListListeners.clear();
        }
    }

    public void notifyRegionListeners(int statusCode, boolean hasError, String key, boolean exists, ApiRequestInfo requestInfo, SXFIServerErrorInfo errorInfo, CloudResultListener cloudResultListener, RegionType regionType) {
        synchronized (((CloudApiManager) this.owner).userClients) {
            Iterator it = ((CloudApiManager) this.owner).userClients.iterator();
            while (it.hasNext()) {
                ((CloudResultListener) it.next()).onFlaggedRegionResult(statusCode, hasError, key, exists, requestInfo, errorInfo, regionType);
            }
        }
        // The per-call callback may be null; it is notified after the registered clients, outside
        // the lock.
        if (cloudResultListener != null) {
            cloudResultListener.onFlaggedRegionResult(statusCode, hasError, key, exists, requestInfo, errorInfo, regionType);
        }
    }

    /**
     * Always kind 1: the RegionCheckCallback is the payload, reaches notifyRegionListeners, and is
     * handed to queryUserExists when onGiveUp re-issues the call.
     */
    public CloudApiCallback5(CloudApiManager cloudApiManager, ApiRequestInfo requestInfo, String key, RegionCheckCallback regionCheckCallback, String extra) {
        this.kind = 1;
        this.owner = cloudApiManager;
        this.trace = requestInfo;
        this.key = key;
        this.payload = regionCheckCallback;
        this.extra = extra;
    }
}
