/*
 * Finishes a product JSON list sync. onGetProductJSONListStatus maps the raw HTTP result to an SDK
 * code. When the server's lastUpdated is newer than the one cached in the product preferences
 * file, it empties the shared SXFIProductMappingParser caches. It then stores the chosen timestamp
 * and the local sync time, mirrors the timestamp into UserStateMgr, and reports the code through
 * the host with sync type 5. Last, it replays the searches queued in the parser's pendingQueries.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ConcurrentHashMap;

public final class AccountProductListMgr extends SdkUtils {
    public final BaseAccountMgr host;

    public AccountProductListMgr(BaseAccountMgr baseAccountMgr) {
        this.host = baseAccountMgr;
    }

    public final void onGetProductJSONListStatus(int errCode, boolean hasFaultyRequest, long lastUpdatedAfterServer) {
        SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "onGetProductJSONListStatus> httpResCode: " + errCode + ", lastUpdated: " + lastUpdatedAfterServer, true);
        final BaseAccountMgr accountMgr = this.host;

        // The raw code is replaced before any check, so the tests below use the mapped value, and
        // 100 is treated as success.
        errCode = MiscUtils.mapErrorCode(accountMgr.appContext, errCode, hasFaultyRequest);

        Context appContext = accountMgr.appContext;
        long lastUpdatedFromCache = appContext.getSharedPreferences("LibSXFIPreferencesFileProduct_" + appContext.getPackageName(), 0)
                .getLong("LibSXFI_CachedProductJsonList_LastUpdated", 0L);
        // The cache is invalidated only on success with a server timestamp strictly newer than the
        // cached one. Example: with cached 1000, server 1500 and code 100, the caches are cleared
        // and 1500 is stored. With server -1 or 1000, the caches are kept and 1000 is stored
        // again.
        if (errCode == 100 &&
                lastUpdatedAfterServer > -1 &&
                lastUpdatedAfterServer > lastUpdatedFromCache) {
            SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "onGetProductJSONListStatus> there is newer information on the server", true);
            SXFIProductMappingParser mappingParser = SXFIProductMappingParser.getInstance();
            SdkUtils.logCloudDebug("SXFIProductMappingParser", "clearProductJSONList>");
            mappingParser.mappingByName.clear();
            ConcurrentHashMap suppDevices = mappingParser.encryptedMappingCache;
            suppDevices.clear();
            SdkUtils.logCloudDebug("SXFIProductMappingParser", "editCachedEncryptedSharedDataSuppDevices>");
            if (suppDevices != null) {
                LocalCacheStore.saveCachedEncryptedSharedDataSuppDevices(mappingParser.context, mappingParser.gson, suppDevices);
            } else {
                Context parserContext = mappingParser.context;
                SharedPreferences.Editor editor = parserContext.getSharedPreferences("LibSXFIPreferencesFileProduct_"
                        + parserContext.getPackageName(), 0).edit();
                editor.remove("LibSXFI_CachedSharedDataSuppDevicesEncrypted");
                editor.apply();
            }
            LocalCacheStore.saveUnsupportedProductNames(accountMgr.appContext, accountMgr.jsonConverter, null);
            // Adopting the server value here makes it the one persisted below, so the next sync
            // compares against it.
            lastUpdatedFromCache = lastUpdatedAfterServer;
        }

        // A stored -1 is normalised to 0, so the value saved and exposed as lastQueryTime never
        // carries that sentinel.
        if (lastUpdatedFromCache == -1) {
            lastUpdatedFromCache = 0;
        }
        SharedPreferences.Editor editor = appContext.getSharedPreferences("LibSXFIPreferencesFileProduct_"
                + appContext.getPackageName(), 0).edit();
        editor.putLong("LibSXFI_CachedProductJsonList_LastUpdated", lastUpdatedFromCache);
        editor.apply();
        // Separately from the server timestamp, this records in wall-clock milliseconds when this
        // device last finished a list sync.
        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences.Editor localCacheEditor = appContext.getSharedPreferences("LibSXFIPreferencesFileProduct_"
                + appContext.getPackageName(), 0).edit();
        localCacheEditor.putLong("LibSXFI_CachedProductJsonList_LastUpdatedLocalCached", currentTimeMillis);
        localCacheEditor.apply();
        UserStateMgr.getInstance().lastQueryTime = lastUpdatedFromCache;

        accountMgr.handleSyncError(errCode, 5);

        SXFIProductMappingParser productMappingParser = SXFIProductMappingParser.getInstance();
        // Queued searches run only after the timestamp and caches are settled. The queue is
        // cleared after the loop, so each entry is replayed once per status callback.
        for (PendingSearch item : productMappingParser.pendingQueries) {
            SdkUtils.logCloudDebug("SXFIProductMappingParser", "retrySearchAndUpdateSXFIProductMappingIfNecessary> detectedName: " + item.detectedDeviceNames);
            productMappingParser.searchAndUpdateMapping(
                    item.detectedDeviceNames,
                    item.triggerCloudSearchFallBack,
                    item.defaultProfileHeadphoneMappingId,
                    item.knownSupportedTransport,
                    item.productMappingListener);
        }
        productMappingParser.pendingQueries.clear();
    }
}
