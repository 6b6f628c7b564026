/*
 * Turns the outcome of one retrying cloud request into state updates on an owning manager and into
 * callbacks for that request's waiters. A give-up reports -1 and a cancellation reports -2;
 * onResponseError reports the HTTP code and branches on kind exactly like the other two handlers.
 * Each path either sets a marker on callState or records the response there before any waiter is
 * told. Parsed results go into shared state first: static fields on SdkUtils and ApiUrls, the
 * owner's maps and caches, and LocalCacheStore. Waiters are then reached through the payload
 * callback, through notifyListeners or through notifyObservers.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import app.barcode.RetryingCallback;
import java.io.IOException;

/**
 * One callback serves several request types, and kind selects both the handling and the expected
 * types. Kind 0 expects a HeadProfileManager owner and a HeadProfileCallback2 payload. Kind 1
 * expects a URLGatewayManager owner and an OnSXFIResultListener payload, which may be null. Kind 2
 * expects a HeadProfileManager owner and a String payload. Kind 3 expects a CloudApiManager owner
 * and an SXFIHeadProfileInfo payload. Kind 4 expects a UserStateMgr owner and an
 * AccountProductListMgr payload. Any other kind expects a SXFIDeviceManager owner and a String
 * payload. A mismatch fails with ClassCastException when the callback fires.
 */
public final class CloudRequestCallback extends RetryingCallback {
    /**
     * Selects the branch in every handler; notifyListeners only tells kind 2 from all other
     * values, and only kind 2 and the default branch call it.
     */
    public final int kind;
    /**
     * Manager whose state the handlers update and whose listener lists they notify; its runtime
     * type must match kind.
     */
    public final Object owner;
    /**
     * Per-request extra value, which is a result callback, a profile, a manager or a key string
     * depending on kind.
     */
    public final Object payload;
    /**
     * Shared request record that is passed on to every callback, after its responseBody is set to
     * a marker or the response is recorded into it.
     */
    public final ApiRequestInfo callState;

    /**
     * Fixes kind to 3, so the owner and payload get exactly the CloudApiManager and
     * SXFIHeadProfileInfo types that kind 3 casts to.
     */
    public CloudRequestCallback(CloudApiManager manager, SXFIHeadProfileInfo profileInfo, ApiRequestInfo callState) {
        this.kind = 3;
        this.owner = manager;
        this.payload = profileInfo;
        this.callState = callState;
    }

    /**
     * callState comes before payload in this parameter list, and nothing here checks owner or
     * payload against kind.
     */
    public CloudRequestCallback(Object owner, ApiRequestInfo callState, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.callState = callState;
        this.payload = payload;
    }

    @Override // a7.e
    public final void onGiveUp(retrofit2.Call call) {
        // Give-up outcomes always report -1 with the server error flag false, since no response
        // was read.
        int statusCode = -1;
        boolean hasErrorMsg = false;

        switch (this.kind) {
            case 0:
                SdkUtils.logError("CloudAPIHeadProfileMgr", "Error (100).");
                this.callState.responseBody = "onFailure";
                ((HeadProfileCallback2)this.payload).onGetHeadProfile(statusCode, null, hasErrorMsg);
                break;

            case 1:
                SdkUtils.logError("CloudAPIURLGatewayMgr", "Error (101).");

                String apiUrl = call.request().url().toString();
                int status = SdkUtils.handleGatewayFailure(apiUrl);
                OnSXFIResultListener listener = (OnSXFIResultListener)this.payload;

                // handleGatewayFailure classifies the failed gateway URL. A status of 1, or a
                // status of 5 when this URL was the last failed gateway, starts a fresh gateway
                // fetch with the same listener.
                if ((status == 1) || (status == 5 && SdkUtils.isLastFailedGatewayUsed(apiUrl))) {
                    SdkUtils.logCloudDebug("CloudAPIURLGatewayMgr",
                            "onFailureToHandle> retrying api");
                    ((URLGatewayManager)this.owner).fetchAnalyticsAndQrLoginUrls(listener);
                }

                // This failure is reported to the listener with -1 whether or not a retry was
                // started above.
                this.callState.responseBody = "onFailure";
                if (listener != null) {
                    listener.onResult(statusCode, hasErrorMsg, null, null, this.callState);
                }
                break;

            case 2:
                SdkUtils.logError("CloudAPIHeadProfileMgr", "Error (105).");
                this.callState.responseBody = "onFailure";
                // The payload is passed as the key, but the kind 2 branch of notifyListeners does
                // not use the key.
                notifyListeners(statusCode, this.callState, null, (String)this.payload, false);
                break;

            case 3:
                SdkUtils.logError("CloudAPIUserMgr", "Error (119).");
                this.callState.responseBody = "onFailure";
                notifyObservers(statusCode, false, null, this.callState, null);
                break;

            case 4:
                SdkUtils.logError("CloudAPIProductJSONDataMgr", "Error (100)");
                this.callState.responseBody = "onFailure";
                ((AccountProductListMgr)this.payload).onGetProductJSONListStatus(statusCode, false, -1);
                break;

            default:
                SdkUtils.logError("CloudAPIProductMgr", "Exception caught (110)");
                this.callState.responseBody = "onFailure";
                // The device manager's current sharedDataKey is reported, so listeners may get a
                // key left by an earlier fetch.
                notifyListeners(statusCode, this.callState, null, ((SXFIDeviceManager)this.owner).sharedDataKey, false);
                break;
        }
    }

    @Override // a7.e
    public final void handleCancelled(retrofit2.Call call) {
        // -2 marks a cancellation, which keeps it apart from the -1 used when retries are given
        // up.
        int statusCode = -2;

        switch (this.kind) {
                case 0:
                    SdkUtils.consumeResponse(call);
                    this.callState.responseBody = "onCancelled";
                    ((HeadProfileCallback2) this.payload).onGetHeadProfile(statusCode, null, false);
                    break;

                case 1:
                    SdkUtils.consumeResponse(call);
                    this.callState.responseBody = "onCancelled";
                    OnSXFIResultListener listener = (OnSXFIResultListener) this.payload;
                    if (listener != null) {
                        listener.onResult(statusCode, false, null, null, this.callState);
                    }
                    break;

                case 2:
                    SdkUtils.consumeResponse(call);
                    this.callState.responseBody = "onCancelled";
                    notifyListeners(statusCode, this.callState, null, (String) this.payload, false);
                    break;

                case 3:
                    SdkUtils.consumeResponse(call);
                    this.callState.responseBody = "onCancelled";
                    notifyObservers(statusCode, false, null, this.callState, null);
                    break;

                case 4:
                    SdkUtils.consumeResponse(call);
                    this.callState.responseBody = "onCancelled";
                    ((AccountProductListMgr) this.payload).onGetProductJSONListStatus(statusCode, false, -1);
                    break;

                default:
                    SdkUtils.consumeResponse(call);
                    this.callState.responseBody = "onCancelled";
                    notifyListeners(statusCode, this.callState, null, ((SXFIDeviceManager) this.owner).sharedDataKey, false);
        }
    }

    @Override // a7.e
    public final void onResponseError(retrofit2.Call call, retrofit2.Response result, SXFIServerErrorInfo errorInfo) {
        // The raw OkHttp response supplies isSuccessful and the code that every branch reports.
        // hasErrorMsg is only ever set from the error body of a non-success response.
        okhttp3.Response response = result.raw();
        int statusCode;
        boolean hasErrorMsg = false;

        switch (this.kind) {
            case 0:
                SXFIHeadProfileInfo profileInfo = null;
                if (response.isSuccessful()) {
                    com.google.gson.JsonObject obj = (com.google.gson.JsonObject) result.body();
                    if (obj != null) {
                        HeadProfileManager profileManager = (HeadProfileManager) this.owner;
                        try {
                            com.google.gson.JsonObject results = obj.getAsJsonObject("results");
                            // variantVersion is kept in a static field on SdkUtils, shared by
                            // every caller.
                            SdkUtils.variantVersion = SdkUtils.getIntFromJson("variantVersion", results.getAsJsonObject("status"));
                            com.google.gson.JsonArray clusters = results.getAsJsonArray("headprofileclusters");
                            if (clusters != null) {
                                for (int i = 0; i < clusters.size(); i++) {
                                    com.google.gson.JsonObject cluster = clusters.get(i).getAsJsonObject();
                                    String index = SdkUtils.getStringFromJson("index", cluster);
                                    // Only the first cluster whose index is "0" (case-insensitive)
                                    // becomes the returned profile. For example, clusters with
                                    // indexes 1, 0, 0 yield the second cluster, and the loop stops
                                    // there.
                                    if (index != null && index.equalsIgnoreCase("0")) {
                                        String id = SdkUtils.getStringFromJson("id", cluster);
                                        long createdAt = SdkUtils.getLongFromJson("createdAt", cluster);
                                        long updatedAt = SdkUtils.getLongFromJson("updatedAt", cluster);
                                        String rrGen = SdkUtils.getStringFromJson("rrGen", cluster);
                                        long mrrVer = SdkUtils.getLongFromJson("mrrVer", cluster);
                                        profileManager.profileMap.put(id, updatedAt);
                                        HeadProfileManager.removeHeadProfilesIfNecessary(id, updatedAt);
                                        profileInfo = new SXFIHeadProfileInfo(id, null, createdAt, updatedAt, rrGen, mrrVer);
                                        break;
                                    }
                                }
                            }
                        } catch (com.google.gson.JsonParseException e) {
                            // A parse failure leaves profileInfo null, and the callback still gets
                            // the success code, with no profile.
                            SdkUtils.logError("CloudAPIHeadProfileMgr", "Exception caught (101).");
                            e.printStackTrace();
                        }
                        // This runs whenever a body was present, so a body with no index "0"
                        // cluster sets the cached global profile to null.
                        profileManager.cachedGlobalProfile = profileInfo;
                    }
                } else {
                    // A non-success response only yields the hasErrorMsg flag from its error body;
                    // if reading the body fails, the flag stays false.
                    okhttp3.ResponseBody responseBody = result.errorBody();
                    if (responseBody != null) {
                        try {
                            String jsonStr = responseBody.string();
                            hasErrorMsg = SdkUtils.hasErrorInResponse(jsonStr);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The response and the server error info are stored on callState before the
                // callback runs.
                this.callState.recordResponse(result, errorInfo, null);

                statusCode = response.code();
                ((HeadProfileCallback2)this.payload).onGetHeadProfile(statusCode, profileInfo, hasErrorMsg);
                break;

            case 1:
                String analyticsUrl = null;
                String loginQrUrl = null;
                if (response.isSuccessful()) {
                    com.google.gson.JsonObject obj = (com.google.gson.JsonObject) result.body();
                    if (obj != null) {
                        URLGatewayManager parser = (URLGatewayManager) this.owner;
                        // The gateway body fills three static ApiUrls fields: websocketUrl from
                        // parseAnalyticsUrl, sharedDataUrl from parseQrLoginUrl and qrLoginUrl
                        // from parseOAuthUrl. The listener then gets the analytics and QR-login
                        // values, which are parsed again below.
                        ApiUrls.websocketUrl = URLGatewayManager.parseAnalyticsUrl(parser, obj);
                        ApiUrls.sharedDataUrl = URLGatewayManager.parseQrLoginUrl(parser, obj);
                        ApiUrls.qrLoginUrl = URLGatewayManager.parseOAuthUrl(parser, obj);

                        loginQrUrl = URLGatewayManager.parseQrLoginUrl(parser, obj);
                        analyticsUrl = URLGatewayManager.parseAnalyticsUrl(parser, obj);
                        URLGatewayManager.parseOAuthUrl(parser, obj);
                    }
                } else {
                    okhttp3.ResponseBody responseBody = result.errorBody();
                    if (responseBody != null) {
                        try {
                            String jsonStr = responseBody.string();
                            hasErrorMsg = SdkUtils.hasErrorInResponse(jsonStr);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                this.callState.recordResponse(result, errorInfo, null);

                statusCode = response.code();
                // The listener may be null, in which case the result is only stored in ApiUrls and
                // callState.
                OnSXFIResultListener listener = (OnSXFIResultListener) this.payload;
                if (listener != null) {
                    listener.onResult(statusCode, hasErrorMsg, analyticsUrl, loginQrUrl, this.callState);
                }
                break;

            case 2:
                com.google.gson.JsonObject jsObj = (com.google.gson.JsonObject)result.body();
                if (response.isSuccessful()) {
                    if (jsObj != null) {
                        HeadProfileManager profileManager = (HeadProfileManager) this.owner;
                        try {
                            com.google.gson.JsonObject results = jsObj.getAsJsonObject("results");
                            com.google.gson.JsonArray clusters = results.getAsJsonArray("headprofileclusters");
                            if (clusters != null) {
                                // Unlike kind 0, this stores every cluster: each id maps to its
                                // rrGen in profileCache and to its updatedAt in profileMap.
                                for (int i = 0; i < clusters.size(); i++) {
                                    com.google.gson.JsonObject cluster = clusters.get(i).getAsJsonObject();
                                    String id = SdkUtils.getStringFromJson("id", cluster);
                                    String rrGen = SdkUtils.getStringFromJson("rrGen", cluster);
                                    profileManager.profileCache.put(id, rrGen);
                                    long updatedAt = SdkUtils.getLongFromJson("updatedAt", cluster);
                                    profileManager.profileMap.put(id, updatedAt);
                                    HeadProfileManager.removeHeadProfilesIfNecessary(id, updatedAt);
                                }
                            }
                            // variantVersion is read after the loop, so a parse error inside a
                            // cluster skips it and leaves the earlier static value in place.
                            SdkUtils.variantVersion = SdkUtils.getIntFromJson("variantVersion", results.getAsJsonObject("status"));
                            SdkUtils.logCloudDebug("CloudAPIHeadProfileMgr", "variant version: " + SdkUtils.variantVersion);
                        } catch (com.google.gson.JsonParseException e) {
                            SdkUtils.logError("CloudAPIHeadProfileMgr", "Exception caught (106).");
                            e.printStackTrace();
                        }
                    }
                } else {
                    okhttp3.ResponseBody responseBody = result.errorBody();
                    if (responseBody != null) {
                        try {
                            String jsonStr = responseBody.string();
                            hasErrorMsg = SdkUtils.hasErrorInResponse(jsonStr);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                this.callState.recordResponse(result, errorInfo, null);

                statusCode = response.code();
                // The server error info is passed along here, whereas onGiveUp and handleCancelled
                // pass null.
                this.notifyListeners(statusCode, this.callState, errorInfo, (String)this.payload, hasErrorMsg);
                break;

            case 3:
                ProfilePair profilePair = null;
                if (response.isSuccessful()) {
                    com.google.gson.JsonObject obj = (com.google.gson.JsonObject) result.body();
                    if (obj != null) {
                        profilePair = CloudApiManager.parseHeadProfileCluster(obj);
                        // parseHeadProfileCluster may return null, and then observers get a null
                        // pair. Otherwise the profile generation of the profile sent in the
                        // request is copied onto the parsed profile.
                        if (profilePair != null) {
                            ((SXFIHeadProfileInfo)profilePair.headProfile).updateProfileGen(((SXFIHeadProfileInfo) this.payload).getProfileGen());
                        }
                    }
                } else {
                    okhttp3.ResponseBody responseBody = result.errorBody();
                    if (responseBody != null) {
                        try {
                            String jsonStr = responseBody.string();
                            hasErrorMsg = SdkUtils.hasErrorInResponse(jsonStr);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                this.callState.recordResponse(result, errorInfo, null);

                statusCode = response.code();
                notifyObservers(statusCode, hasErrorMsg, profilePair, this.callState, errorInfo);
                break;

            case 4:
                // stateMgr.lastQueryTime is both updated and reported, so a non-success response
                // reports whatever value it already held.
                UserStateMgr stateMgr = (UserStateMgr) this.owner;
                if (response.isSuccessful()) {
                    com.google.gson.JsonObject obj = (com.google.gson.JsonObject) result.body();
                    if (obj != null) {
                        long lastUpdated;
                        try {
                            // lastUpdated is read from results.status. A parse error stores -1,
                            // the same value that give-up and cancel report.
                            lastUpdated = SdkUtils.getLongFromJson("lastUpdated",
                                    obj.getAsJsonObject("results").getAsJsonObject("status"));
                        } catch (com.google.gson.JsonParseException e) {
                            SdkUtils.logError("CloudAPIProductJSONDataMgr", "Exception caught (101)");
                            e.printStackTrace();
                            lastUpdated = -1L;
                        }
                        stateMgr.lastQueryTime = lastUpdated;
                    }
                } else {
                    okhttp3.ResponseBody responseBody = result.errorBody();
                    if (responseBody != null) {
                        try {
                            String jsonStr = responseBody.string();
                            hasErrorMsg = SdkUtils.hasErrorInResponse(jsonStr);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                this.callState.recordResponse(result, errorInfo, null);

                statusCode = response.code();
                ((AccountProductListMgr)this.payload).onGetProductJSONListStatus(statusCode, hasErrorMsg, stateMgr.lastQueryTime);
                break;

            default:
                com.google.gson.JsonObject jsObjProd = null;
                if (response.isSuccessful()) {
                    jsObjProd = (com.google.gson.JsonObject) result.body();
                } else {
                    okhttp3.ResponseBody responseBody = result.errorBody();
                    if (responseBody != null) {
                        try {
                            String jsonStr = responseBody.string();
                            hasErrorMsg = SdkUtils.hasErrorInResponse(jsonStr);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                this.callState.recordResponse(result, errorInfo, null);

                statusCode = response.code();
                SXFIDeviceManager manager = (SXFIDeviceManager)this.owner;
                // Codes -1 and 0 fall back to the locally cached supported-device data. When a
                // cached key exists, it and its stored update time are loaded into the manager,
                // and the result is reported as 200.
                if (statusCode == -1 || statusCode == 0) {
                    LocalCacheStore cacheStore1 = LocalCacheStore.getInstance();
                    Context context = manager.context;

                    String dataKey = LocalCacheStore.getSharedDataSuppDevices(context);
                    if (dataKey != null) {
                        manager.sharedDataKey = dataKey;

                        LocalCacheStore cacheStore = LocalCacheStore.getInstance();
                        Context context2 = manager.context;
                        long lastUpdated = LocalCacheStore.getSharedDataSuppDevicesLastUpdated(context2);
                        manager.lastFetchTime = lastUpdated;

                        statusCode = 200;
                    }
                    notifyListeners(statusCode, this.callState, errorInfo, manager.sharedDataKey, hasErrorMsg);
                } else if (statusCode == 200 || statusCode == 201) {
                    // A success body is compared with the cache by update time. For example, if
                    // the cache holds 100 and the server reports 120, then 120 is saved, mappings
                    // are rebuilt, the shared data is fetched again with the payload key, and the
                    // method returns. If both times are 120, the cached key is used as it is.
                    if (jsObjProd != null) {
                        long lastUpdated = SXFIDeviceManager.parseAppDataUpdatedAt(manager, jsObjProd);
                        LocalCacheStore cacheStore = LocalCacheStore.getInstance();
                        Context context = manager.context;

                        if (LocalCacheStore.getSharedDataSuppDevicesLastUpdated(context) != lastUpdated) {
                            LocalCacheStore cacheStore2 = LocalCacheStore.getInstance();
                            Context context2 = manager.context;
                            LocalCacheStore.saveSharedDataSuppDevicesLastUpdated(context2, lastUpdated);
                            manager.lastFetchTime = lastUpdated;

                            ((SXFIDeviceManager)this.owner).initProductMappings();

                            ((SXFIDeviceManager)this.owner).fetchSharedDataSuppDevices((String)(this.payload));
                            // Returning here skips notifyListeners, so sharedDataListeners stay
                            // registered and are not told anything yet.
                            return;
                        }

                        LocalCacheStore cacheStore3 = LocalCacheStore.getInstance();
                        Context context3 = manager.context;
                        String dataKey2 = LocalCacheStore.getSharedDataSuppDevices(context3);
                        // If the times match but no key is cached, the manager keeps its previous
                        // sharedDataKey and lastFetchTime.
                        if (dataKey2 != null) {
                            manager.sharedDataKey = dataKey2;
                            manager.lastFetchTime = lastUpdated;
                        }
                    }
                    notifyListeners(statusCode, this.callState, errorInfo, manager.sharedDataKey, hasErrorMsg);
                }
                else if (statusCode == 403 ||
                        statusCode == 429) {
                    // 403 and 429 get the same cache fallback as -1 and 0. For example, a 429 with
                    // a cached key reaches listeners as 200 with that key; without a cached key,
                    // 429 is reported with the manager's current key.
                    LocalCacheStore cacheStore4 = LocalCacheStore.getInstance();
                    Context context = manager.context;

                    String dataKey = LocalCacheStore.getSharedDataSuppDevices(context);
                    if (dataKey != null) {
                        manager.sharedDataKey = dataKey;

                        LocalCacheStore cacheStore5 = LocalCacheStore.getInstance();
                        Context context4 = manager.context;
                        long lastUpdated = LocalCacheStore.getSharedDataSuppDevicesLastUpdated(context4);
                        manager.lastFetchTime = lastUpdated;

                        statusCode = 200;
                    }
                    notifyListeners(statusCode, this.callState, errorInfo, manager.sharedDataKey, hasErrorMsg);
                } else {
                    // Any other code is passed through with whatever key the manager already
                    // holds.
                    notifyListeners(statusCode, this.callState, errorInfo, manager.sharedDataKey, hasErrorMsg);
                }
        }
    }

    /**
     * Kind 2 needs a HeadProfileManager owner; every other kind casts the owner to
     * SXFIDeviceManager.
     */
    public void notifyListeners(int statusCode, ApiRequestInfo callState, SXFIServerErrorInfo errorInfo,
                                 String key, boolean hasErrorMsg) {
        switch (this.kind) {
            case 2:
                // Any result other than 200, including -1 and -2, clears the owner's
                // requestedProfileIds before listeners run.
                if (statusCode != 200) {
                    ((HeadProfileManager)this.owner).requestedProfileIds.clear();
                }
                // Listeners are called while holding the lock on their own list, and they stay
                // registered after being notified.
                synchronized (((HeadProfileManager) this.owner).listeners) {
                    for (MrrUpdateCallback listener : ((HeadProfileManager)this.owner).listeners) {
                        listener.onMrrUpdateChecked(statusCode, callState, hasErrorMsg);
                    }
                    break;
                }

            default:
                synchronized (((SXFIDeviceManager) this.owner).sharedDataListeners) {
                    for (RequestResultListener listener : ((SXFIDeviceManager) this.owner).sharedDataListeners) {
                        listener.onResult(statusCode, callState, errorInfo, key, hasErrorMsg);
                    }
                    ((SXFIDeviceManager) this.owner).sharedDataListeners.clear();
                    break;
                }
        }
    }

    /**
     * Sends a kind 3 result to every registered head-profile client while holding that list's
     * lock, and leaves the list unchanged.
     */
    public void notifyObservers(int statusCode, boolean hasErrorMsg, ProfilePair profilePair, ApiRequestInfo callState, SXFIServerErrorInfo errorInfo) {

        synchronized (((CloudApiManager) this.owner).headProfileClients) {
            for (UserProfileResultHandler handler : ((CloudApiManager) this.owner).headProfileClients) {
                handler.onUserHeadProfileResult(statusCode, hasErrorMsg, profilePair, callState, errorInfo);
            }
        }
    }
}
