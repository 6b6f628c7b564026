/*
 * Holds the process-wide headphone catalogue. It turns a headphone JSON payload into
 * SXFIProductInfo entries, marks an entry as OTA-capable when a product mapping with the same
 * headphone ID has device class SXFI_READY, and looks products up by ID. The product list, the
 * shared supported-device data and per-headphone compensation are fetched through asynchronous
 * Retrofit calls whose results go to ProductCallback or CloudApiCallback5; when offline, each
 * fetch reports -1 to its listeners at once. context, clientId and clientSecret must be set before
 * initProductMappings, and initProductMappings must run before parseHeadphoneList reaches a
 * headphone that has an ID.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SXFIDeviceManager {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built object.
     */
    public static volatile SXFIDeviceManager instance = null;
    public Context context;
    public String clientId;
    public String clientSecret;

    /**
     * Set while a product list request is in flight; fetchProductList returns at once while it is
     * true.
     */
    public boolean productListLoading = false;
    public boolean sharedDataLoading = false;
    /**
     * Raw list of SXFIProductInfo; loadCachedProductList replaces it whole, and findProductById
     * searches it first.
     */
    public ArrayList productInfoList = new ArrayList<>();
    /**
     * Read from preferences in loadCachedProductList; 0 when nothing was stored.
     */
    public long cachedProductListUpdatedAt;
    public long cachedSharedDataUpdatedAt;
    public String sharedDataKey;
    public long lastFetchTime;
    /**
     * Holds HeadphoneQueryHandler objects; fetchProductList casts each element to that type.
     */
    public final Set productListListeners = SdkUtils.createSyncSet();
    public final Set<RequestResultListener> sharedDataListeners = SdkUtils.createSyncSet();
    /**
     * Created once in initProductMappings; parseHeadphoneList and findProductById read its maps.
     */
    public SXFIProductMappingParser productMappingParser;
    /**
     * Chooses the bundled raw resource as the supported-device source when no cached shared data
     * exists.
     */
    public boolean useBundledSuppDevices;

    /**
     * Double-checked locking; once this has run, a direct constructor call throws.
     */
    public static SXFIDeviceManager getInstance() {
        if (SXFIDeviceManager.instance == null) {
            synchronized (SXFIDeviceManager.class) {
                if (SXFIDeviceManager.instance == null) {
                    SXFIDeviceManager.instance = new SXFIDeviceManager();
                }
            }
        }
        return SXFIDeviceManager.instance;
    }

    /**
     * Throws once an instance is stored, so only the first construction succeeds.
     */
    public SXFIDeviceManager() {
        if (SXFIDeviceManager.instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Always throws, so the singleton can't be copied.
        throw new CloneNotSupportedException();
    }

    /**
     * Builds one SXFIProductInfo per element of results.headphones. A com.google.gson.JsonParseException stops the
     * loop, and only the entries built so far are returned, which may be none.
     * productMappingParser must be set before any element with an hpId is read.
     */
    public final ArrayList parseHeadphoneList(com.google.gson.JsonObject payload) {
        ArrayList headphoneList = new ArrayList<>();

        try {
            com.google.gson.JsonArray headphoneArr = payload.getAsJsonObject("results").getAsJsonArray("headphones");

            // ************** Parse Headphones Data ************** //
            for (int i = 0; i < headphoneArr.size(); ++i) {

                com.google.gson.JsonObject headphoneObj = headphoneArr.get(i).getAsJsonObject();

                String headphoneID = SdkUtils.getStringFromJson("hpId", headphoneObj);
                String headphoneName = SdkUtils.getStringFromJson("name", headphoneObj);
                String headphoneVendor = SdkUtils.getStringFromJson("maker", headphoneObj);
                String headphoneGroup = SdkUtils.getStringFromJson("type", headphoneObj);
                String headphoneCertStatus = SdkUtils.getStringFromJson("certStat", headphoneObj);
                boolean isHeadphoneCertified = SdkUtils.getBooleanFromJson("certified", headphoneObj);
                ArrayList headphoneCompensation = new ArrayList<>();
                // hcp3 values are collected in order. A missing compensation object, a missing
                // hcp3 array or JSON null entries are skipped, leaving the list empty or shorter.
                com.google.gson.JsonObject headphoneCompensationObj = headphoneObj.getAsJsonObject("compensation");

                if (headphoneCompensationObj != null) {

                    com.google.gson.JsonArray headphoneCompensationArr = headphoneCompensationObj.getAsJsonArray("hcp3");

                    if (headphoneCompensationArr != null) {

                        for (int j = 0; j < headphoneCompensationArr.size(); ++j) {

                            if (headphoneCompensationArr.get(j) != null && !headphoneCompensationArr.get(j).isJsonNull()) {
                                headphoneCompensation.add(headphoneCompensationArr.get(j).getAsString());
                            }
                        }
                    }
                }

                long headphoneCompensationUpdatedAt = SdkUtils.getLongFromJson("updatedAt", headphoneObj);
                boolean supportsOtaUpdate = false;

                // A null hpId skips the mapping search and leaves supportsOtaUpdate false.
                if (headphoneID != null) {
                    SXFIProductMapping prodMapping = null;

                    // Find the product mapping that refers to this headphone ID.
                    if (!productMappingParser.mappingByName.isEmpty()) {
                        // Linear scan; the first mapping whose headphone ID equals hpId is used.
                        for (Object value : productMappingParser.mappingByName.values()) {
                            SXFIProductMapping mapping = (SXFIProductMapping) value;
                            if (mapping != null) {
                                String mappingHeadphoneID = mapping.getHeadphoneID();
                                if (mappingHeadphoneID != null && mappingHeadphoneID.equals(headphoneID)) {
                                    prodMapping = mapping;
                                    break;
                                }
                            }
                        }
                    }

                    // Example: hpId "A1" matching a mapping of class SXFI_READY gives true; a
                    // match of any other class, or no match at all, gives false.
                    if (prodMapping != null && prodMapping.getDeviceClass() == SXFIProductMapping.ProdDeviceClass.SXFI_READY) {
                        supportsOtaUpdate = true;
                    }
                }

                headphoneList.add(new SXFIProductInfo(headphoneID,
                        headphoneName,
                        headphoneVendor,
                        headphoneGroup,
                        headphoneCertStatus,
                        isHeadphoneCertified,
                        headphoneCompensation,
                        headphoneCompensationUpdatedAt,
                        supportsOtaUpdate));
            }
        } catch (com.google.gson.JsonParseException e) {
            SdkUtils.logError("CloudAPIProductMgr", "Exception caught (108).");
            e.printStackTrace();
        }

        return headphoneList;
    }

    public final void loadCachedProductList(Context ctx, String appData) {
        LocalCacheStore.getInstance();
        // The timestamp is read before parsing, so it is updated even if appData then fails to
        // parse.
        cachedProductListUpdatedAt = ctx.getSharedPreferences("LibSXFIPreferencesFileProduct_" + ctx.getPackageName(), 0)
                .getLong("LibSXFI_CachedProductList_LastUpdated", 0L);

        // ************** Parse JSON (App data) ************** //
        com.google.gson.JsonObject payload = com.google.gson.JsonParser.parseString(appData).getAsJsonObject();

        // Replaces the list rather than merging, so entries from an earlier load are dropped.
        this.productInfoList = parseHeadphoneList(payload);
    }

    /**
     * Returns results.status.lastUpdated, or 0 if reading it throws com.google.gson.JsonParseException.
     */
    public static long parseStatusLastUpdated(SXFIDeviceManager instance, com.google.gson.JsonObject payload) {
            try {
                // A return of 0 can mean either a failed read or a stored value of 0.
                return SdkUtils.getLongFromJson("lastUpdated", payload.getAsJsonObject("results").getAsJsonObject("status"));
            } catch (com.google.gson.JsonParseException e) {
                SdkUtils.logError("CloudAPIProductMgr", "Exception caught (107).");
                e.printStackTrace();
            }
            return 0;
    }

    /**
     * Returns results.appData.updatedAt, or 0 if reading it throws com.google.gson.JsonParseException.
     */
    public static long parseAppDataUpdatedAt(SXFIDeviceManager instance, com.google.gson.JsonObject payload) {
            try {
                return SdkUtils.getLongFromJson("updatedAt", payload.getAsJsonObject("results").getAsJsonObject("appData"));
            } catch (com.google.gson.JsonParseException e) {
                SdkUtils.logError("CloudAPIProductMgr", "Exception caught (112).");
                e.printStackTrace();
            }
            return 0;
    }

    public final void fetchProductList(String appData, String clientID, String clientSecret) {

        // ************** Ensure there's no additional API calls ************** //
        if (productListLoading) {
            return;
        }

        // ************** Check if http connection is available ************** //
        if (!MiscUtils.isNetworkAvailable(context)) {
            // The loop and the clear run under the set's monitor, so each listener present at this
            // point gets one -1 result and is removed in the same step.
            synchronized (productListListeners) {
                for (Object listener : productListListeners) {
                    ((HeadphoneQueryHandler) listener).notifyHeadphoneQueryResult(-1, false, null,
                            null, null);
                }
                productListListeners.clear();
            }
            return;
        }

        // Set before the request is built and enqueued, so a second call made during the request
        // stops at the guard above.
        productListLoading = true;

        // clientSecret is the key given to loadCachedObject here, while getHeadphones receives
        // clientID.
        HeadphoneApi apiSvc = SdkUtils.loadCachedObject(HeadphoneApi.class, clientSecret);
        retrofit2.Call<com.google.gson.JsonObject> product_request = apiSvc.getHeadphones(SdkUtils.cachedToken,
                appData, clientID);
        okhttp3.Request request = product_request.request();
        ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetProductList", request.url().toString(), request.method());

        // Perform the call asynchronously.
        product_request.enqueue(
                new ProductCallback(this, apiCallTrace, appData)
        );
    }

    /**
     * Errors are reported synchronously: -1 when offline and -4 when the user has no URL resource.
     * Otherwise the listener is answered asynchronously through CloudApiCallback5. Every path
     * echoes compensationID and modelID back to the listener.
     */
    public final void fetchHeadphoneCompensation(String compensationID,
                                            String modelID,
                                            String hpPrevETag,
                                            SXFIUserInfo user,
                                            HeadphoneDataCallback listener) {

        // Get the user's tokens and the resource URL.
        String userToken = user.getUserToken();
        String cloudGUID = user.getURLResource();
        String deviceWrappingSchemeLabel = user.getAuthOEMDeviceToken();

        // ************** Check if http connection is available ************** //
        if (!MiscUtils.isNetworkAvailable(context)) {
            listener.onGetHeadphoneData(-1, false,
                compensationID, modelID, null);
            return;
        }

        if (cloudGUID != null && !cloudGUID.isEmpty()) {
            HeadphoneApi apiSvc = SdkUtils.loadCachedObject(HeadphoneApi.class, cloudGUID);
            // hpPrevETag is sent with the request, alongside the fixed "unified" value.
            retrofit2.Call<okhttp3.ResponseBody> headphone_profile_request = apiSvc.getHeadphoneProfile(
                    SdkUtils.cachedToken,
                    userToken,
                    deviceWrappingSchemeLabel,
                    compensationID,
                    modelID,
                    hpPrevETag,
                    "unified"
            );
            okhttp3.Request request = headphone_profile_request.request();
            ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetHeadphoneCompensationData",
                    request.url().toString(), request.method());

            headphone_profile_request.enqueue(
                    // Perform the call asynchronously.
                    new CloudApiCallback5(this, modelID,
                            compensationID, apiCallTrace,
                            listener, 3)
            );

        } else {
            SdkUtils.logError("CloudAPIProductMgr", "Error (199).");
            listener.onGetHeadphoneData(-4, false,
                compensationID, modelID, null);
        }
    }

    /**
     * Does work only while productMappingParser is null, so later calls do nothing. The shared
     * parser gets this manager's context, clientId as authToken and clientSecret as cryptoKey, so
     * those fields must be set first. Supported devices come from cached cloud shared data when
     * present, otherwise from the bundled resource if useBundledSuppDevices is true, otherwise
     * from neither. In every case, the encrypted entries cached in preferences are then decrypted.
     */
    public final void initProductMappings() {

        if (this.productMappingParser == null) {

            SXFIProductMappingParser parser = SXFIProductMappingParser.getInstance();
            this.productMappingParser = parser;
            parser.context = this.context;
            parser.authToken = this.clientId;
            parser.cryptoKey = this.clientSecret;
            String cachedSharedDataSuppDevices = LocalCacheStore.getInstance().getSharedDataSuppDevices(this.context);

            if (cachedSharedDataSuppDevices != null) {
                this.productMappingParser.useCloudSharedData(cachedSharedDataSuppDevices);

            } else if (this.useBundledSuppDevices) {
                // Read and decrypt the bundled list of supported devices.
                SdkUtils.logDiagnostic("SXFIProductMappingParser", "useBundledSuppDevice>");
                try {
                    InputStream stream = parser.context.getResources().openRawResource(2131820557);
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[1024];
                    // Reads in 1024-byte chunks until read returns -1 at end of stream; a return
                    // of 0 also ends the loop.
                    while (true) {
                        int read = stream.read(chunk, 0, 1024);
                        if (read <= 0) {
                            break;
                        }
                        buffer.write(chunk, 0, read);
                    }
                    byte[] encrypted = buffer.toByteArray();
                    stream.close();
                    buffer.close();
                    byte[] decrypted = SXFICryptoLib.decryptBuffer(parser.context, encrypted);
                    // A null result from decryptBuffer means nothing is parsed from the bundled
                    // data.
                    if (decrypted != null) {
                        parser.parseSupportedProducts(new String(decrypted));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Restore the encrypted shared data cached in the preferences.
            SdkUtils.logDiagnostic("SXFIProductMappingParser", "initSharedDataSuppDevicesEncrypted");
            ConcurrentHashMap cachedEncrypted = null;
            try {
                SdkUtils.logDiagnostic("SXFIProductMappingParser", "retrieveCachedEncryptedSharedDataSuppDevices");
                LocalCacheStore.getInstance();
                Context parserContext = parser.context;
                String cachedJson = parserContext.getSharedPreferences("LibSXFIPreferencesFileProduct_" + parserContext.getPackageName(), 0)
                        .getString("LibSXFI_CachedSharedDataSuppDevicesEncrypted", null);
                // Tells the converter which generic map type to build. Its values are expected to
                // be EncodedRecord.
                Type mapType = new SXFIProductMappingParser$2().getType();
                // Without a cached string, cachedEncrypted stays null and the decryption loop
                // below is skipped.
                if (cachedJson != null) {
                    cachedEncrypted = (ConcurrentHashMap) parser.gson.fromJson(cachedJson, mapType);
                }
            } catch (com.google.gson.JsonParseException e) {
                SdkUtils.logError("SXFIProductMappingParser", "Error (108).");
                e.printStackTrace();
            }

            if (cachedEncrypted != null) {
                SdkUtils.logDiagnostic("SXFIProductMappingParser", "useAppSharedPrefs>");
                // Each non-null EncodedRecord is decrypted and cached through the parser, using
                // its bytes, name and value plus the parser's authToken; null values are skipped.
                for (Object keyObj : cachedEncrypted.keySet()) {
                    String key = (String) keyObj;
                    EncodedRecord param = (EncodedRecord) cachedEncrypted.get(key);
                    if (param != null) {
                        SdkUtils.logDiagnostic("SXFIProductMappingParser", "keys:" + key);
                        String parserClientId = parser.authToken;
                        parser.decryptAndCacheMapping(param.bytes, param.name, parserClientId, param.value);
                    }
                }
            }
        }
    }

    /**
     * Unlike fetchProductList, this checks no in-flight flag, so each online call enqueues its own
     * request. When offline, each listener gets -1 and the set is cleared under its lock.
     */
    public final void fetchSharedDataSuppDevices(String clientId) {

        if (!MiscUtils.isNetworkAvailable(this.context)) {
            synchronized (this.sharedDataListeners) {
                for (Object listener : this.sharedDataListeners) {
                    ((RequestResultListener) listener).onResult(-1, null, null, null, false);
                }
                this.sharedDataListeners.clear();
            }
            return;
        }

        HeadphoneApi apiSvc = SdkUtils.loadCachedObject(HeadphoneApi.class, clientId);
        retrofit2.Call<com.google.gson.JsonObject> shared_data_request = apiSvc.getSharedDataSuppDevices(
                SdkUtils.cachedToken
        );
        okhttp3.Request request = shared_data_request.request();
        ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetSharedDataSuppDevices",
                request.url().toString(), request.method());

        // Uses the two-argument ProductCallback, whereas fetchProductList also passes appData.
        shared_data_request.enqueue(
                new ProductCallback(this, apiCallTrace)
        );
    }

    /**
     * Searches the fetched productInfoList first, then the parser's productInfoByName, and returns
     * the first entry whose ID equals productID, or null when neither has one. A null productID
     * matches nothing in either search.
     */
    public final SXFIProductInfo findProductById(final String productID) {

        // ************** Look in Product Info List ************** //
        if (productInfoList != null && !productInfoList.isEmpty()) {

            for (Object o : productInfoList) {

                SXFIProductInfo pInfo = (SXFIProductInfo) o;
                if (pInfo != null) {

                    String pInfoID = pInfo.getID();

                    if (pInfoID != null && pInfoID.equals(productID)) {
                        return pInfo;
                    }
                }
            }
        }

        // A null parser skips the second search without logging.
        if (productMappingParser != null) {
            HashMap productInfoByName = productMappingParser.productInfoByName;

            if (!productInfoByName.isEmpty()) {

                if (productID != null) {
                    for (Object key : productInfoByName.keySet()) {
                        SXFIProductInfo prodInfo = (SXFIProductInfo) productInfoByName.get(key);
                        if (prodInfo == null) {
                            continue;
                        }
                        String prodInfoID = prodInfo.getID();
                        if (prodInfoID != null && prodInfoID.equals(productID)) {
                            return prodInfo;
                        }
                    }
                }
            } else {
                // An empty productInfoByName is logged as an error, and the method still returns
                // null.
                SdkUtils.logError("SXFIProductMappingParser", "Error (101).");
            }
        }

        return null;
    }
}
