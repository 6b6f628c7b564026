/*
 * Turns the outcome of a license revoke-status request into either an activateLicense call on the
 * SXFIFirmwareMgr or a retry. A 2xx body yields the revoke flag. Server errors without an error
 * code, and give-ups, can fall back to a revoke status cached in shared preferences. Results are
 * reported through cacheLicenseStatus, which first stores any non-null status under keys built
 * from the prefix and suffix; only the cached shortcut in onGiveUp calls the firmware manager
 * directly.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.content.SharedPreferences;

import app.barcode.RetryingCallback;
import app.image.MessageFormatter;

import java.io.IOException;

public final class CloudLicenseCheckCallback extends RetryingCallback {
    /**
     * Supplies the cached revoke status, the retry entry point and the Context used for the
     * preference writes.
     */
    public final AnalyticsQueryCallback licenseMgr;
    public final String cacheKeyPrefix;
    public final String cacheKeySuffix;
    /**
     * Request trace: the cancel and give-up paths set its responseBody marker, the response path
     * records the response into it, and it is then handed to activateLicense.
     */
    public final ApiRequestInfo responseHandler;
    public final SXFIFirmwareMgr callback;
    /**
     * Passed back unchanged to checkLicenseRevokeStatus when a gateway failure leads to a retry.
     */
    public final String retryTarget;

    public CloudLicenseCheckCallback(AnalyticsQueryCallback analyticsQueryCallback, String str, String str2, ApiRequestInfo apiCallTrace, SXFIFirmwareMgr sXFIFirmwareMgr, String str3) {
        this.licenseMgr = analyticsQueryCallback;
        this.cacheKeyPrefix = str;
        this.cacheKeySuffix = str2;
        this.responseHandler = apiCallTrace;
        this.callback = sXFIFirmwareMgr;
        this.retryTarget = str3;
    }

    /**
     * Reports -2 with no revoke status, so nothing is written to the cache.
     */
    @Override
    public final void handleCancelled(retrofit2.Call apiCall) {
        SdkUtils.consumeResponse(apiCall);
        this.responseHandler.responseBody = "onCancelled";
        cacheLicenseStatus(-2, false, null, null, this.responseHandler);
    }

    @Override
    public final void onGiveUp(retrofit2.Call apiCall) {
        SdkUtils.logError("CloudAPILicenseMgr", "Error (100).");
        this.responseHandler.responseBody = "onFailure";

        AnalyticsQueryCallback analyticsQueryCallback = this.licenseMgr;
        // A cached status short-circuits everything: the manager gets 200 with it and a null
        // trace, and the cache timestamps are not refreshed because cacheLicenseStatus is skipped.
        Boolean cachedLicenseRevokeStatus = analyticsQueryCallback.getCachedLicenseRevokeStatus(this.cacheKeyPrefix, this.cacheKeySuffix);
        SXFIFirmwareMgr sXFIFirmwareMgr = this.callback;
        if (cachedLicenseRevokeStatus != null) {
            sXFIFirmwareMgr.activateLicense(200, false, cachedLicenseRevokeStatus, null, null);
            return;
        }

        String errorMessage = apiCall.request().url().toString();
        int handleGatewayFailure = SdkUtils.handleGatewayFailure(errorMessage);
        // Retries only when the gateway check of the request URL returns 1, or returns 5 while
        // isLastFailedGatewayUsed holds for that URL; every other result reports -1 with no
        // status.
        if (handleGatewayFailure != 1 && (handleGatewayFailure != 5 || !SdkUtils.isLastFailedGatewayUsed(errorMessage))) {
            ApiRequestInfo apiCallTrace = this.responseHandler;
            cacheLicenseStatus(-1, false, null, null, apiCallTrace);
            return;
        } else {
            SdkUtils.logCloudDebug("CloudAPILicenseMgr", "onFailureToHandle> retrying api");
            // The new check gets the same target, cache keys and firmware manager as the one that
            // gave up.
            analyticsQueryCallback.checkLicenseRevokeStatus(this.retryTarget, this.cacheKeyPrefix, this.cacheKeySuffix, sXFIFirmwareMgr);
        }
    }

    /**
     * Handles both success and error HTTP responses: a 2xx body with content gives a non-null
     * revoke flag, while an error body gives the error flag and error code.
     */
    @Override
    public final void onResponseError(retrofit2.Call apiCall, retrofit2.Response c1, SXFIServerErrorInfo sXFIServerErrorInfo) {
        okhttp3.Response httpResponse = c1.raw();
        boolean z = false;
        String str = null;
        Boolean bool = null;
        int i = httpResponse.code();

        if (httpResponse.isSuccessful()) {
            com.google.gson.JsonObject requestParams = (com.google.gson.JsonObject) c1.body();
            if (requestParams != null) {
                this.licenseMgr.getClass();
                boolean revoke = false;
                try {
                    // Reads results.license.revoke; a missing license object, or a
                    // JsonParseException while reading, leaves revoke false.
                    com.google.gson.JsonObject subJObject = requestParams.getAsJsonObject("results").getAsJsonObject("license");
                    if (subJObject != null) {
                        revoke = SdkUtils.getBooleanFromJson("revoke", subJObject);
                    }
                } catch (com.google.gson.JsonParseException e) {
                    SdkUtils.logError("CloudAPILicenseMgr", "Exception caught (101).");
                    e.printStackTrace();
                    revoke = false;
                }
                bool = revoke;
            }
        } else {
            okhttp3.ResponseBody c4 = c1.errorBody();
            if (c4 != null) {
                try {
                    // ResponseBody.string() consumes the body, so it is read once and both helpers
                    // parse the same text; an IOException leaves the error flag false and the code
                    // null.
                    String l = c4.string();
                    z = SdkUtils.hasErrorInResponse(l);
                    str = SdkUtils.getErrorCode(l);
                } catch (IOException e2) {
                    e2.printStackTrace();
                    str = null;
                }
            }

            // on server errors fall back to a previously cached revoke status
            if (str == null && i >= 500) {
                // Example: a 503 with no error code and a cached status of false is reported as
                // 200 with false; if nothing is cached, 503 goes out with a null status.
                bool = this.licenseMgr.getCachedLicenseRevokeStatus(this.cacheKeyPrefix, this.cacheKeySuffix);
                if (bool != null) {
                    i = 200;
                }
            }
        }

        ApiRequestInfo apiCallTrace = this.responseHandler;
        apiCallTrace.recordResponse(c1, sXFIServerErrorInfo, str);
        // A status taken from the cache here is written back by cacheLicenseStatus with fresh
        // timestamps, so its validity window restarts from now.
        cacheLicenseStatus(i, z, bool, str, apiCallTrace);
    }

    /**
     * Persists a non-null revoke status in the preferences file named from the fixed prefix plus
     * the package name, then always forwards every argument to activateLicense; a null status
     * skips the writes. The three values stored are the caching time, the status and the expiry,
     * each keyed by its own name followed by prefix then suffix.
     */
    public final void cacheLicenseStatus(int i, boolean z, Boolean bool, String str, ApiRequestInfo httpReqTrace) {
        if (bool != null) {
            boolean booleanValue = bool.booleanValue();
            AnalyticsQueryCallback analyticsQueryCallback = this.licenseMgr;
            analyticsQueryCallback.getClass();
            long currentTimeMillis = System.currentTimeMillis();
            // cached revoke status stays valid for three days
            long j = currentTimeMillis + 259200000L;
            String str2 = this.cacheKeyPrefix;
            String str3 = this.cacheKeySuffix;

            Context context = (Context) analyticsQueryCallback.context;
            SharedPreferences.Editor editor = context.getSharedPreferences(new StringBuilder("LibSXFIPreferencesFileApp_")
                    .append(context.getPackageName()).toString(), 0).edit();
            editor.putLong("LibSXFI_CachedLicenseRevokeStatusLastCached_" + str2 + str3, currentTimeMillis);
            // Each value uses its own editor and apply(), so the three writes are committed
            // separately rather than as one batch.
            editor.apply();
            Context context2 = (Context) analyticsQueryCallback.context;
            SharedPreferences.Editor editor2 = context2.getSharedPreferences("LibSXFIPreferencesFileApp_"
                    + context2.getPackageName(), 0).edit();
            editor2.putBoolean("LibSXFI_CachedLicenseRevokeStatus_" + str2 + str3, booleanValue);
            editor2.apply();

            Context context3 = (Context) analyticsQueryCallback.context;
            SharedPreferences.Editor editor3 = context3.getSharedPreferences(new StringBuilder("LibSXFIPreferencesFileApp_")
                    .append(context3.getPackageName()).toString(), 0).edit();
            editor3.putLong(MessageFormatter.concat("LibSXFI_CachedLicenseRevokeStatusValidUntil_", str2, str3).toString(), j);
            editor3.apply();
        }
        this.callback.activateLicense(i, z, bool, str, httpReqTrace);
    }
}
