/*
 * Turns product mapping JSON into mapping objects and indexes them under keys built from a
 * detected name and a unique id; the JSON comes either from a Base64 cloud blob or from an
 * encrypted per-device server reply. searchAndUpdateMapping picks one of five outcomes: report a
 * cached encrypted record, reject a name already stored as unsupported, fail when no app id is
 * cached, drop a duplicate pending request, or enqueue a Retrofit query with a
 * ProductMappingCallback2. handleProductMappingResponse takes an HTTP result. On 200 it decrypts
 * the payload with cryptoKey and the product unique id, parses it and stores the still-encrypted
 * record in encryptedMappingCache, which is saved to local storage. The lookup maps and pending
 * lists are shared, unsynchronized instance state that these calls fill.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.util.Base64;

import com.fennolor.sxfireadyhostsdk.SXFIProductMapping.ProdDeviceClass;
import com.fennolor.sxfireadyhostsdk.SXFIProductMapping.ProdDeviceOutput;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton that parses SXFI product mappings and caches them in memory and in local storage.
 */
public final class SXFIProductMappingParser {
    private static final String TAG = "SXFIProductMappingParser";
    /**
     * Published by getInstance under a class lock; volatile lets the unlocked first check see a
     * fully built instance.
     */
    public static volatile SXFIProductMappingParser instance;
    /**
     * Passed to decryption, local storage and error-code mapping, so it must be set before those
     * paths run.
     */
    public Context context;
    public String authToken;
    /**
     * decryptAndCacheMapping refuses to run, logging error 106 and returning null, while this is
     * null or empty.
     */
    public String cryptoKey;

    /**
     * Store multiple headphones mapping (it combines macAddr with prodDetectedName as mappingkey)
     * mapping key > mapping of headphones
     */
    public final HashMap<String, SXFIProductMapping> mappingByName;

    /**
     * Maps headphone's BLE name
     * ble_name > prod_detected_name
     */
    public final HashMap<String, String> bleNameMapping;

    /**
     * Lookup table of complete product information based on product name
     * product_name > SXFIProductInfo
     */
    public final HashMap<String, SXFIProductInfo> productInfoByName;

    /**
     * for record down which request has been sent previously and still pending for response (just in case duplicate call)
     */
    public final ArrayList<String> pendingRequestKeys;

    /**
     * Pending search requests waiting for the server timestamp, which tells whether the cache is outdated.
     */
    public final ArrayList<PendingSearch> pendingQueries;

    /**
     * Throws once instance is set, so after the first getInstance call a direct constructor call
     * fails; the gson built here is the one used for local storage reads and writes.
     */
    public SXFIProductMappingParser() {
        if (instance != null) throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        mappingByName = new HashMap<>();
        bleNameMapping = new HashMap<>();
        productInfoByName = new HashMap<>();
        pendingRequestKeys = new ArrayList<>();
        pendingQueries = new ArrayList<>();
        gson = new com.google.gson.GsonBuilder().create();
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the null
     * check is repeated inside it so two racing threads build only one instance.
     */
    public static SXFIProductMappingParser getInstance() {
        if (instance == null) {
            synchronized (SXFIProductMappingParser.class) {
                if (instance == null) instance = new SXFIProductMappingParser();
            }
        }
        return instance;
    }

    /**
     * Throwing here keeps the singleton from being copied through clone.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException { throw new CloneNotSupportedException(); }

    /**
     * For names containing "SX:", strips everything from the first bracket on when a space precedes it.
     */
    public static String cleanDetectedName(String prodDetectedName) {
        // A null name is returned as null; names without "SX:", "(" and ")" are returned
        // unchanged.
        if (prodDetectedName != null) {
            if (prodDetectedName.contains("SX:") && prodDetectedName.contains("(") && prodDetectedName.contains(")")) {
                int lastBracketIdx = prodDetectedName.indexOf("(");
                if (lastBracketIdx > -1) {
                    String prodDetectedNameWithoutBracket = prodDetectedName.substring(0, lastBracketIdx);
                    int lastBlankSpaceIdx = prodDetectedNameWithoutBracket.length() - 1;
                    // Passes only when the last character before the first "(" is a space; then
                    // that space and everything after it is dropped. For example, "Buds SX:1 (ab)"
                    // becomes "Buds SX:1", while "Buds SX:1(ab)" is returned unchanged.
                    if (prodDetectedNameWithoutBracket.lastIndexOf(" ") == lastBlankSpaceIdx) {
                        prodDetectedName = prodDetectedNameWithoutBracket.substring(0, lastBlankSpaceIdx);
                    }
                }
            }
        }
        return prodDetectedName;
    }

    /**
     * @param productUniqueId used to decrypt the response data
     * @param detectedName used for key id
     * @param successEncryptedProductJSONDataListener receives the mapping (null on error) and the status
     * @param aesKey response data to decrypt
     * @param rsaEncryptedAESKey encrypted session key of the response data
     * @param httpResCode http response code of the query
     */
    public static void handleProductMappingResponse(SXFIProductMappingParser mappingParser,
                                                    String productUniqueId,
                                                    String detectedName,
                                                    SXFIProductMappingListener successEncryptedProductJSONDataListener,
                                                    byte[] aesKey, String rsaEncryptedAESKey,
                                                    int httpResCode, boolean isNoNetworkConnection,
                                                    SXFIServerErrorInfo serverErrorInfo) {
        SdkUtils.logDiagnostic(TAG, "processProductJSONDataCloudResponse> httpResCode: " + httpResCode
                + ", detectedName: " + detectedName, true);
        SXFIProductMapping mapping = null;

        // The cleaned name is used as the cache key for decryption, while the unsupported list
        // below stores the raw detectedName, matching the raw-name lookup in
        // searchAndUpdateMapping.
        String cleanedDetectedName = SXFIProductMappingParser.cleanDetectedName(detectedName);
        if (httpResCode == HttpURLConnection.HTTP_OK) {
            // The aesKey bytes go in as the encrypted payload and rsaEncryptedAESKey as the
            // session key; a failed decrypt or parse leaves mapping null.
            mapping = mappingParser.decryptAndCacheMapping(aesKey, rsaEncryptedAESKey, productUniqueId, cleanedDetectedName);
        } else if (httpResCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            LocalCacheStore localStorageInstance = LocalCacheStore.getInstance();
            Context androidContext = mappingParser.context;
            com.google.gson.Gson gsonBuilderHolder = mappingParser.gson;

            // edit cache for unsupported product names
            ArrayList<String> unsupportedProductNames = localStorageInstance.getUnsupportedProductNames(androidContext, gsonBuilderHolder);
            // Storage may return no list at all; starting from an empty one lets the first
            // unsupported name be saved.
            if (unsupportedProductNames == null) {
                unsupportedProductNames = new ArrayList<>();
            }
            // with intention to avoid duplicate entries
            if (detectedName != null && !unsupportedProductNames.contains(detectedName)) {
                unsupportedProductNames.add(detectedName);
                localStorageInstance.saveUnsupportedProductNames(androidContext, gsonBuilderHolder, unsupportedProductNames);
            }
        }

        // Every status reaches the listener, which must not be null, with the mapped error code;
        // only the 200 path can deliver a non-null mapping.
        int errorCode = MiscUtils.mapErrorCode(mappingParser.context, httpResCode, isNoNetworkConnection);
        successEncryptedProductJSONDataListener.onSXFIProductMapping(mapping, errorCode, serverErrorInfo);
    }

    /**
     * successful parsing will add the mapping to Mapping List
     *
     * @return null on error
     */
    public final SXFIProductMapping parseProductMapping(JSONObject jsonObject) {
        // Null input returns null without logging; an object without product_display_name logs
        // error 107 and returns null, and neither case touches any lookup map.
        if (jsonObject != null) {
            String modelName = jsonObject.optString("product_display_name", "");
            if (modelName.isEmpty()) {
                SdkUtils.logError(TAG, "Error (107).");
                return null;
            } else {
                String productID = jsonObject.optString("product_id", "");
                boolean isReleased = jsonObject.optBoolean("is_released", false);
                String hpID = jsonObject.optString("hp_id", "");
                // Missing fields fall back to defaults: hp_type to "HPType_Earbud",
                // is_product_reg_required to true, and is_released and certified to false.
                String hpType = jsonObject.optString("hp_type", "HPType_Earbud");
                boolean isProductRegReq = jsonObject.optBoolean("is_product_reg_required", true);
                boolean certified = jsonObject.optBoolean("certified", false);

                String extractedUniqueID = null;
                try {
                    String macAddrData = jsonObject.optString("data");
                    // The "data" field is itself a JSON string that is parsed again to read
                    // macAddr; if it is missing, not an object or lacks that member, the unique id
                    // stays null.
                    extractedUniqueID = com.google.gson.JsonParser.parseString(macAddrData).getAsJsonObject().get("macAddr").getAsString();
                } catch (Exception e) {
                    SdkUtils.logCloudDebug(TAG, "readUniqueID> no unique id to parse", true);
                }

                ProdDeviceClass devClass = null;
                try {
                    // product_features is also a JSON string, parsed again separately for each of
                    // dev_class, dev_output, variant_params and exclude_macaddr, so a failure in
                    // one leaves the others unaffected.
                    String devClassStr = com.google.gson.JsonParser.parseString(jsonObject.optString("product_features")).
                            getAsJsonObject().get("dev_class").getAsString();
                    // Only four exact strings are recognized; any other value leaves devClass null
                    // and logs nothing, and a missing value lands in the catch.
                    switch (devClassStr) {
                        case "SXFI HARDWARE+":
                            devClass = ProdDeviceClass.SXFI_HARDWARE_PLUS;
                            break;
                        case "SXFI HARDWARE":
                            devClass = ProdDeviceClass.SXFI_HARDWARE;
                            break;
                        case "SXFI READY+":
                            devClass = ProdDeviceClass.SXFI_READY_PLUS;
                            break;
                        case "SXFI READY":
                            devClass = ProdDeviceClass.SXFI_READY;
                            break;
                    }
                } catch (Exception e) {
                    SdkUtils.logCloudDebug(TAG, "readDevClass> no device class to parse", true);
                }

                ProdDeviceOutput devOutput = null;
                try {
                    String devOutputStr = com.google.gson.JsonParser.parseString(jsonObject.optString("product_features")).
                            getAsJsonObject().get("dev_output").getAsString();
                    // As with dev_class, an unlisted value such as "TV" leaves devOutput null
                    // silently.
                    switch (devOutputStr) {
                        case "SOUNDBAR":
                            devOutput = ProdDeviceOutput.SOUNDBAR;
                            break;
                        case "HEADPHONES":
                            devOutput = ProdDeviceOutput.HEADPHONE;
                            break;
                        case "SPEAKER":
                            devOutput = ProdDeviceOutput.SPEAKER;
                            break;
                        case "DEVICE":
                            devOutput = ProdDeviceOutput.DEVICE;
                            break;
                    }
                } catch (Exception e) {
                    SdkUtils.logCloudDebug(TAG, "readDevOutput> no device output to parse", true);
                }

                // Each range must be a two-element array [start, end], and other entries are
                // skipped. The list stays null when the array is absent or empty, unlike
                // os_supported and allowed_oems, which become empty lists.
                JSONArray jsonMACAddrRangeArr = jsonObject.optJSONArray("mac_address_range");
                ArrayList<StringPair> certifiedMacAddrList = null;
                if (jsonMACAddrRangeArr != null && jsonMACAddrRangeArr.length() > 0) {
                    certifiedMacAddrList = new ArrayList<>();
                    for (int i = 0; i < jsonMACAddrRangeArr.length(); i++) {
                        JSONArray jsonMacAddrArr = jsonMACAddrRangeArr.optJSONArray(i);
                        if (jsonMacAddrArr != null && jsonMacAddrArr.length() == 2) {
                            String macAddrRangeStart = jsonMacAddrArr.optString(0);
                            String macAddrRangeEnd = jsonMacAddrArr.optString(1);
                            StringPair certifiedMacAddrRange = new StringPair(macAddrRangeStart, macAddrRangeEnd);
                            certifiedMacAddrList.add(certifiedMacAddrRange);
                        }
                    }
                }

                JSONArray jsonOSSupportedArr = jsonObject.optJSONArray("os_supported");
                ArrayList<String> osSupported = new ArrayList<>();
                if (jsonOSSupportedArr != null && jsonOSSupportedArr.length() > 0) {
                    for (int i = 0; i < jsonOSSupportedArr.length(); i++) {
                        String os = jsonOSSupportedArr.optString(i);
                        if (os != null) {
                            osSupported.add(os);
                        }
                    }
                }

                JSONArray jsonAllowedOEMsArr = jsonObject.optJSONArray("allowed_oems");
                ArrayList<String> allowedOEMs = new ArrayList<>();
                if (jsonAllowedOEMsArr != null && jsonAllowedOEMsArr.length() > 0) {
                    for (int i = 0; i < jsonAllowedOEMsArr.length(); i++) {
                        String oem = jsonAllowedOEMsArr.optString(i);
                        if (oem != null) {
                            allowedOEMs.add(oem);
                        }
                    }
                }

                // Add the product information to the product info lookup
                if (!hpID.isEmpty()) {
                    // The product-info lookup is keyed by display name and filled only when hp_id
                    // is present, so a later product with the same display name replaces the
                    // earlier entry.
                    SXFIProductInfo info = new SXFIProductInfo(modelName, hpID, false, hpType, certified);
                    productInfoByName.put(modelName, info);
                }

                String varParamStr = null;
                try {
                    varParamStr = com.google.gson.JsonParser.parseString(jsonObject.optString("product_features")).
                            getAsJsonObject().get("variant_params").getAsString();
                } catch (Exception e) {
                    SdkUtils.logCloudDebug(TAG, "readVariantParam> no variant param to parse", true);
                }

                ArrayList<StringPair> excludedMacAddrList = null;
                try {
                    // Every element must itself be an array. One non-array element throws, and the
                    // catch then resets the whole list to null, dropping pairs already read;
                    // arrays whose size is not 2 are skipped without error.
                    com.google.gson.JsonArray excludeMacAddressArr = com.google.gson.JsonParser.parseString(jsonObject.optString("product_features")).
                            getAsJsonObject().getAsJsonArray("exclude_macaddr");
                    if (excludeMacAddressArr != null) {
                        excludedMacAddrList = new ArrayList<>();
                        com.google.gson.JsonArray tmpJSONArr;
                        com.google.gson.JsonElement tmpJSONElem;
                        for (int i = 0; i < excludeMacAddressArr.size(); i++) {
                            tmpJSONElem = excludeMacAddressArr.get(i);
                            if (tmpJSONElem instanceof com.google.gson.JsonArray) {
                                tmpJSONArr = (com.google.gson.JsonArray) tmpJSONElem;
                            } else {
                                throw new IllegalStateException("Not a JSON Array: " + tmpJSONElem);
                            }

                            if (tmpJSONArr.size() == 2) {
                                String start = tmpJSONArr.get(0).getAsString();
                                String end = tmpJSONArr.get(1).getAsString();

                                SdkUtils.logCloudDebug(TAG, "readExcludeMacAddr> start: "+ start
                                        +", end: "+ end, true);
                                excludedMacAddrList.add(new StringPair(start,end));
                            }
                        }
                    }
                } catch (Exception e) {
                    SdkUtils.logCloudDebug(TAG, "readExcludeMacAddr> no exclude mac addr to parse", true);
                    excludedMacAddrList = null;
                }

                // The mapping is built before the detected names are read so that addDetectedNames
                // can register this same object under each name.
                SXFIProductMapping mapping = new SXFIProductMapping(modelName,
                        productID, extractedUniqueID, isReleased, osSupported, allowedOEMs,
                        certifiedMacAddrList, hpID, hpType, isProductRegReq, devClass, devOutput,
                        varParamStr, excludedMacAddrList);

                // Each of the USB, BT and BLE name arrays adds keys for this one mapping; with
                // usb_detected_name ["A","B"] and unique id U, keys are built from ("A",U) and
                // ("B",U).
                JSONArray jsonUSBPIDDetectedNameArr = jsonObject.optJSONArray("usb_detected_name");
                addDetectedNames(mapping, jsonUSBPIDDetectedNameArr, extractedUniqueID, SXFIProductTransport.USB);
                JSONArray jsonBtDetectedNameArr = jsonObject.optJSONArray("bt_detected_name");
                addDetectedNames(mapping, jsonBtDetectedNameArr, extractedUniqueID, SXFIProductTransport.BT);
                JSONArray jsonBleDetectedNameArr = jsonObject.optJSONArray("ble_detected_name");
                addDetectedNames(mapping, jsonBleDetectedNameArr, extractedUniqueID, SXFIProductTransport.BLE);
                return mapping;
            }
        } else {
            return null;
        }
    }

    /**
     * helper method to read and add names and unique id from parsed parameters
     */
    public final void addDetectedNames(SXFIProductMapping mapping, JSONArray jsonDetectedNameArr, String extractedUniqueID, SXFIProductTransport transport) {
        // A null or empty array adds nothing. An existing entry under the same key is replaced by
        // this mapping, so the last product parsed for a name and id wins.
        if (jsonDetectedNameArr != null && jsonDetectedNameArr.length() > 0) {
            for (int i = 0; i < jsonDetectedNameArr.length(); i++) {
                String prodDetectedName = jsonDetectedNameArr.optString(i);
                String mappingKey = SdkUtils.buildHeadphoneMappingKey(prodDetectedName, extractedUniqueID);
                mappingByName.put(mappingKey, mapping);
                switch (transport) {
                    case USB: mapping.addUSBDetectedName(prodDetectedName); break;
                    case BT:  mapping.addBTDetectedName(prodDetectedName); break;
                    case BLE: mapping.addBLEDetectedName(prodDetectedName); break;
                }
            }
        }
    }

    /**
     * 1. Once the server timestamp is known, use the cached encrypted mapping if one matches.
     * 2. If no cache can match, proceed with sending request to server
     */
    public final void searchAndUpdateMapping(String prodDetectedName, SXFIProductMapping mapping,
                                       String macAddr, SXFIProductTransport radioType,
                                       SXFIProductMappingListener successEncryptedProductJSONDataListener) {
        SdkUtils.logDiagnostic(TAG, "searchAndUpdateSXFIProductMapping> detectedName> " + prodDetectedName);

        // The cleaned name builds the cache key and the request fields, while the raw
        // prodDetectedName is used for the unsupported-name check and the pending queue.
        String realProductDetectedName = SXFIProductMappingParser.cleanDetectedName(prodDetectedName);

        String mappingKey = SdkUtils.buildHeadphoneMappingKey(realProductDetectedName, macAddr);
        // The cache is read before the timestamp check but only used once lastQueryTime is
        // non-negative.
        EncodedRecord encryptedSXFIHeadphoneMapping = encryptedMappingCache.get(mappingKey);

        // A negative lastQueryTime means the server timestamp is not known yet, so the search is
        // queued in pendingQueries instead of being answered.
        if (UserStateMgr.getInstance().lastQueryTime >= 0L) {
            if (encryptedSXFIHeadphoneMapping != null) {
                SdkUtils.logDiagnostic(TAG, "searchAndUpdateSXFIProductMapping> encryptedSXFIHeadphoneMapping cached found and no update is available", true);
                // On a cache hit the caller's own mapping argument is reported with code 100 and
                // no request is sent.
                successEncryptedProductJSONDataListener.onSXFIProductMapping(mapping, 100, null);
            } else {
                // Without a cached app id nothing can be queried; the listener gets a null mapping
                // and code 107.
                String productAuthID = SdkUtils.cachedAppId;
                if (productAuthID != null) {
                    LocalCacheStore localStorageInstance = LocalCacheStore.getInstance();
                    Context androidContext = context;
                    com.google.gson.Gson gsonBuilderHolder = gson;

                    ArrayList<String> unsupportedProductNames = localStorageInstance.getUnsupportedProductNames(androidContext, gsonBuilderHolder);
                    // Names stored by the 400 branch of handleProductMappingResponse are answered
                    // at once with code 101 and a null mapping.
                    if (unsupportedProductNames != null && unsupportedProductNames.contains(prodDetectedName)) {
                        SdkUtils.logDiagnostic(TAG, "searchAndUpdateSXFIProductMapping> previously we have checked that the headphone is not found, no need to query server again in app's lifecycle.", true);
                        successEncryptedProductJSONDataListener.onSXFIProductMapping(null, 101, null);
                    } else {
                        // Duplicate detection uses name, macAddr and transport concatenated and
                        // compared case-insensitively; for example, "Buds", "AA:BB" and BT give
                        // "BudsAA:BBBT". A duplicate call returns without notifying its listener.
                        String key = realProductDetectedName + macAddr + radioType;
                        boolean proceedToSend = true;
                        for (String pendingRequest : pendingRequestKeys) {
                            if (pendingRequest != null && pendingRequest.equalsIgnoreCase(key)) {
                                proceedToSend = false;
                                break;
                            }
                        }
                        if (proceedToSend) {
                            // The key is recorded before sending and handed to
                            // ProductMappingCallback2; this method never removes it.
                            pendingRequestKeys.add(key);

                            SdkUtils.logDiagnostic(TAG, "searchAndUpdateSXFIProductMapping> performQueryGetProductJSONData()");
                            UserStateMgr userStateMgr = UserStateMgr.getInstance();
                            ProductMappingCallback2 productMappingCallback = new ProductMappingCallback2(this, key,
                                    productAuthID, prodDetectedName, successEncryptedProductJSONDataListener);
                            // without network the callback is told at once, no request is sent
                            if (!MiscUtils.isNetworkAvailable((Context) userStateMgr.context)) {
                                productMappingCallback.onResponse(null, null, -1, false, null);
                                return;
                            }
                            ProductApi productJsonDataService =
                                    RetrofitMgr.getInstance().getRetrofit().create(ProductApi.class);

                            String btDetectedName = null;
                            String usbDetectedName = null;
                            String bleDetectedName = null;
                            // Only the name field for the given transport is filled, and the other
                            // two stay null in the request.
                            switch (radioType) {
                                case BT:  btDetectedName = realProductDetectedName; break;
                                case USB: usbDetectedName = realProductDetectedName; break;
                                case BLE: bleDetectedName = realProductDetectedName; break;
                            }
                            String sdkVersion = SdkUtils.cachedRegionCode;
                            String appVersion = SdkUtils.cachedAppVersion;
                            String clientId = SdkUtils.cachedToken;
                            // macAddr is sent both as a plain argument and inside a JSON body
                            // serialized with the user state manager's converter; clientId also
                            // fills two argument positions.
                            com.google.gson.JsonObject requestBody = new com.google.gson.JsonObject();
                            requestBody.addProperty("macAddr", macAddr);
                            retrofit2.Call<okhttp3.ResponseBody> call = productJsonDataService.fetchProducts(clientId, productAuthID,
                                    null, "1", sdkVersion, appVersion, clientId, btDetectedName, usbDetectedName,
                                    bleDetectedName, macAddr, ((com.google.gson.Gson) userStateMgr.jsonConverter).toJson(requestBody));
                            SdkUtils.logCloudDebug("CloudAPIProductJSONDataMgr",
                                    "performQueryGetProductJSONData> productType: null, btDetectedName: " + btDetectedName
                                            + ", usbDetectedName: " + usbDetectedName + ", bleDetectedName: "
                                            + bleDetectedName + ", productUniqueID: " + macAddr, true);
                            // The request URL and method are captured before enqueue so that they
                            // travel with the callback wrapper.
                            okhttp3.Request request = call.request();
                            ApiRequestInfo requestInfo = new ApiRequestInfo("performGetProductJSON", request.url().toString(), request.method());
                            // Retrofit's enqueue returns at once, and the ActivityHolder wrapping
                            // the request info and callback receives the outcome.
                            call.enqueue(new ActivityHolder(requestInfo, productMappingCallback, 2));
                        } else {
                            SdkUtils.logDiagnostic(TAG, "searchAndUpdateSXFIProductMapping> a product json request has been sent previously, we are still waiting for the response.", true);
                        }
                    }
                } else {
                    SdkUtils.logDiagnostic(TAG, "searchAndUpdateSXFIProductMapping> productAuthID is null", true);
                    successEncryptedProductJSONDataListener.onSXFIProductMapping(null, 107, null);
                }
            }
        } else {
            SdkUtils.logDiagnostic(TAG, "searchAndUpdateSXFIProductMapping> we need to query product json list status first to know the server timestamp to check if cache is outdated.", true);
            PendingSearch pendingQuery = new PendingSearch(prodDetectedName, mapping, macAddr, radioType, successEncryptedProductJSONDataListener);
            // Duplicates are judged by PendingSearch.equals; this method only adds to the queue
            // and never drains it.
            if (!pendingQueries.contains(pendingQuery)) pendingQueries.add(pendingQuery);
        }
    }

    /**
     * Decrypts one server reply and parses it, then caches the encrypted form under the reply's
     * own unique id. The inputs are checked in order (payload, session key, product unique id,
     * cryptoKey), and the first empty one picks the error 103 to 106 logged below.
     */
    public final SXFIProductMapping decryptAndCacheMapping(byte[] encryptedData, String sessionEncryptedAESKey,
                                                      String productUniqueID, String prodDetectedName) {
        String errMsg;
        if (encryptedData != null && encryptedData.length != 0) {
            if (sessionEncryptedAESKey != null && sessionEncryptedAESKey.length() != 0) {
                if (productUniqueID != null && productUniqueID.length() != 0) {
                    if (cryptoKey != null && cryptoKey.length() != 0) {
                        // The product unique id is passed in alongside cryptoKey and the session
                        // key, so a reply only decrypts for the id it was requested with.
                        byte[] decryptedWrappedResult = SXFICryptoLib.decryptBufferAsym(context, encryptedData, sessionEncryptedAESKey, cryptoKey, productUniqueID);

                        String decryptedJSONData = null;
                        if (decryptedWrappedResult != null) {
                            // The bytes are decoded with the platform default charset, and an
                            // empty result is treated like a failed decryption.
                            String decryptedWrappedJSONData = new String(decryptedWrappedResult);
                            if (!decryptedWrappedJSONData.isEmpty()) {
                                decryptedJSONData = decryptedWrappedJSONData;
                            }
                        }

                        SXFIProductMapping mapping = null;
                        if (decryptedJSONData != null) {
                            if (!decryptedJSONData.isEmpty()) {
                                try {
                                    // A JSON error is only printed; mapping stays null, so nothing
                                    // is cached and null is returned.
                                    mapping = this.parseProductMapping(new JSONObject(decryptedJSONData));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (mapping != null) {
                                // update cache
                                String headphoneMacAddr = mapping.getUniqueID();
                                String mappingKey = SdkUtils.buildHeadphoneMappingKey(prodDetectedName, headphoneMacAddr);
                                // The record keeps the still-encrypted payload and session key, so
                                // cached entries are decrypted again when used.
                                EncodedRecord encodedRecord = new EncodedRecord(encryptedData, sessionEncryptedAESKey, prodDetectedName);
                                encryptedMappingCache.put(mappingKey, encodedRecord);
                                SdkUtils.logDiagnostic(TAG, "key: " + mappingKey + ", prodDetectedName: " + prodDetectedName+", uniqueID: "+ headphoneMacAddr);

                                // edit localStorage
                                SdkUtils.logDiagnostic(TAG, "editCachedEncryptedSharedDataSuppDevices>");
                                LocalCacheStore localStorageInstance = LocalCacheStore.getInstance();
                                Context androidContext = context;
                                com.google.gson.Gson gsonBuilderHolder = gson;
                                // The whole cache map is written to local storage after each
                                // addition.
                                localStorageInstance.saveCachedEncryptedSharedDataSuppDevices(androidContext, gsonBuilderHolder, encryptedMappingCache);
                            }
                        }
                        return mapping;
                    } else {
                        errMsg = "Error (106).";
                    }
                } else {
                    errMsg = "Error (105).";
                }
            } else {
                errMsg = "Error (104).";
            }
        } else {
            errMsg = "Error (103).";
        }
        SdkUtils.logError(TAG, errMsg);
        return null;
    }

    /**
     * Holds the last cloud blob accepted, so an identical blob, compared case-insensitively, is
     * skipped.
     */
    public String lastCloudData = null;
    /**
     * Final and built in the constructor; used to read and write the unsupported-name list and the
     * encrypted cache in local storage.
     */
    public final com.google.gson.Gson gson;
    /**
     * Cache of encrypted product mappings, also saved to local storage.
     *
     * key: mappingKey built from the prod_detected_name and the unique id of the headphones
     * value: EncodedRecord
     */
    public final ConcurrentHashMap<String, EncodedRecord> encryptedMappingCache = new ConcurrentHashMap<>();

    /**
     * @param cloudEncryptedData cached data from the cloud to be parsed into headphone mappings
     */
    public final void useCloudSharedData(String cloudEncryptedData) {
        SdkUtils.logDiagnostic(TAG, "useCloudSharedDataSuppDevice>");
        // check parameters
        if (cloudEncryptedData != null && !cloudEncryptedData.isEmpty()) {
            // lastCloudData is updated before decoding, so a blob that fails to decrypt is also
            // skipped when it arrives again.
            if (lastCloudData != null && lastCloudData.equalsIgnoreCase(cloudEncryptedData)) {
                SdkUtils.logDiagnostic(TAG, "useCloudSharedDataSuppDevice> already using the same data");
                return;
            } else {
                lastCloudData = cloudEncryptedData;
            }

            // Android's Base64.decode throws IllegalArgumentException on malformed input, and
            // nothing here catches it.
            byte[] cloudEncryptedDataByte = Base64.decode(cloudEncryptedData, Base64.DEFAULT);

            byte[] decodedDataByte = null;
            if (cloudEncryptedDataByte != null && cloudEncryptedDataByte.length > 0) {
                decodedDataByte = SXFICryptoLib.decryptBuffer(context, cloudEncryptedDataByte);
            }

            // A failed decryption parses nothing and leaves the lookup maps as they were.
            if (decodedDataByte != null) {
                String decodedData = new String(decodedDataByte);
                SXFIProductMappingParser.this.parseSupportedProducts(decodedData);
            }
        } else {
            // For null or empty input, error 102 is logged and lastCloudData keeps its previous
            // value.
            SdkUtils.logError(TAG, "Error (102).");
        }
    }

    /**
     * parseSupportedProducts
     *
     * @param decodedData decrypted cached data from the cloud to be cached internally as
     *                    headphone mappings
     */
    public final void parseSupportedProducts(String decodedData) {
        // decodedData must not be null, because isEmpty is called on it directly; an empty string
        // does nothing, not even the debug dump.
        if (!decodedData.isEmpty()) {
            JSONObject decodedObj;
            // converts data into json object
            try {
                decodedObj = new JSONObject(decodedData);
                // Each element is parsed only for its effect on the lookup maps, and the returned
                // mapping is discarded.
                JSONArray deviceArray = decodedObj.getJSONArray("supported_sxfi_certified_products");

                JSONObject deviceJsonObj;
                for (int i = 0; i < deviceArray.length(); i++) {
                    deviceJsonObj = deviceArray.getJSONObject(i);
                    parseProductMapping(deviceJsonObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // these are parsed data of product list mappings
            debugParseResult();
        }
    }

    /**
     * Logs every entry of the name-keyed mapping table and the BLE name table, in hash order.
     */
    private void debugParseResult() {
        SdkUtils.logDiagnostic(TAG, "debugParseResult> Mapping List");
        for (Map.Entry<String, SXFIProductMapping> entry : mappingByName.entrySet()) {
            SdkUtils.logDiagnostic(TAG, "name: " + entry.getKey()+ " mapped to: " + entry.getValue());
        }
        SdkUtils.logDiagnostic(TAG, "debugParseResult> BLE Names Mapping");
        for (Map.Entry<String, String> entry : bleNameMapping.entrySet()) {
            SdkUtils.logDiagnostic(TAG, "ble name: " + entry.getKey()+ " mapped to: " + entry.getValue());
        }
    }
}
