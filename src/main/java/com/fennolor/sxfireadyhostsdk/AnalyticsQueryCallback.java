/*
 * Takes the result of an analytics URL query and, depending on the purpose pending on an
 * AnalyticsManager, either passes the collected debug-log data to AnalyticsManager2, resends a
 * stored log chunk, or removes a listener. It also answers license revocation checks: offline from
 * a SharedPreferences cache bounded by timestamps, online through an asynchronous Retrofit call
 * that CloudLicenseCheckCallback finishes. The context field serves both paths, so it must hold an
 * AnalyticsManager when onResult runs and an Android Context when the license methods run.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;


import java.net.HttpURLConnection;
import java.util.HashMap;

public final class AnalyticsQueryCallback implements OnSXFIResultListener {

    /**
     * Created lazily by getInstance; volatile so the double-checked lock hands other threads a
     * fully built object.
     */
    public static volatile AnalyticsQueryCallback instance = null;
    /**
     * Controls clone: 0 makes clone throw CloneNotSupportedException, and any other value defers
     * to Object.clone. The singleton is built with 0.
     */
    public final int mode;
    /**
     * Cast on each use: to AnalyticsManager in onResult, and to Context in
     * getCachedLicenseRevokeStatus and checkLicenseRevokeStatus, so holding the wrong kind throws
     * ClassCastException.
     */
    public Object context;

    public AnalyticsQueryCallback() {
        mode = 0;
    }

    public AnalyticsQueryCallback(int mode, Object context) {
        this.mode = mode;
        this.context = context;
    }

    /**
     * Double-checked locking: the unlocked read skips the monitor once the instance exists, and
     * the second read under the lock stops two threads that both saw null from each creating one.
     */
    public static AnalyticsQueryCallback getInstance() {
        if (AnalyticsQueryCallback.instance == null) {
            synchronized (AnalyticsQueryCallback.class) {
                if (AnalyticsQueryCallback.instance == null) {
                    AnalyticsQueryCallback created = new AnalyticsQueryCallback();
                    if (AnalyticsQueryCallback.instance != null) {
                        throw new RuntimeException("Use getInstance() method to get the singleton instance.");
                    }
                    AnalyticsQueryCallback.instance = created;
                }
            }
        }
        return AnalyticsQueryCallback.instance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        switch (mode) {
            case 0:
                throw new CloneNotSupportedException();
            default:
                return super.clone();
        }
    }

    @Override
    public void onResult(int err, boolean valid, String u,
                         String requestGUID,
                         ApiRequestInfo apiCallTrace) {

        SdkUtils.logCloudDebug("BaseSXFIAnalyticsMgr", "mAnalyticsUrlListener.onQueryComplete> status: " + err + " analyticsURL: " + u, true);

        AnalyticsManager mgr = (AnalyticsManager) this.context;
        // err is mapped to the SDK's own code using valid; only a mapped value of 100 lets the
        // debug-log branch go on.
        int error = MiscUtils.mapErrorCode((Context) mgr.context, err, valid);
        boolean valid_error = error == 100;
        AppDebugLogState retryObj = null;
        HashMap<AppInfoKey, Object> localWorkFlow = null;

        // registrationStatus picks the branch below: 1 sends or retries the debug log, 2 logs an
        // error and removes the listener, and any other non-zero value does nothing.
        int purpose = mgr.registrationStatus;

        // A purpose of 0 means no call is pending.
        if (purpose != 0) {

            AppDebugLogStatusListener PerformApiCallListener = (AppDebugLogStatusListener) mgr.analyticsStatusListener;

            switch (purpose - 1) {
                case 0:

                    // Any mapped code other than 100 ends the workflow by passing that code to
                    // handleAppDebugLogComplete.
                    if (!valid_error) {
                        AnalyticsManager.handleAppDebugLogComplete(mgr, error);
                        return;
                    }

                    String websocketUrl = ApiUrls.websocketUrl;
                    // The send needs a websocket URL, so a null or empty one completes the
                    // workflow with -4.
                    if (websocketUrl == null || websocketUrl.isEmpty()) {
                        AnalyticsManager.handleAppDebugLogComplete(mgr, -4);
                        return;
                    }

                    localWorkFlow = (HashMap<AppInfoKey, Object>) mgr.requestMap;
                    byte[] appDebugLogs = (byte[]) localWorkFlow.get(AppInfoKey.DATA);
                    String appDebugLogsString = (String) localWorkFlow.get(AppInfoKey.DATA_STRING);
                    String appName = (String) localWorkFlow.get(AppInfoKey.APP_NAME);
                    String appVer = (String) localWorkFlow.get(AppInfoKey.APP_VER);
                    String devName = (String) localWorkFlow.get(AppInfoKey.DEV_NAME);
                    String devOS = (String) localWorkFlow.get(AppInfoKey.DEV_OS);
                    String devOSVer = (String) localWorkFlow.get(AppInfoKey.DEV_OS_VER);
                    String info = (String) localWorkFlow.get(AppInfoKey.INFO);

                    // Seven values must all be non-null; the data string is not part of this
                    // check. The map is cleared only after the values are copied to locals, so a
                    // later callback on the same manager finds it empty and takes the retry path
                    // instead of sending again.
                    if (appDebugLogs != null && appName != null && appVer != null && devName != null && devOS != null && devOSVer != null && info != null) {
                        localWorkFlow.clear();
                        // The listener is added before the send starts, so it is already
                        // registered when performSendAppDebugLog runs.
                        AnalyticsManager2.getInstance().addListener(PerformApiCallListener);
                        AnalyticsManager2.getInstance().performSendAppDebugLog(ApiUrls.websocketUrl,
                                appDebugLogs,
                                appName, appVer, devName,
                                devOS, devOSVer, info);
                        return;
                    }

                    // Reached when any required value was missing; the manager's logState, if
                    // present, names the chunk to resend.
                    retryObj = (AppDebugLogState) mgr.logState;

                    if (retryObj == null) {
                        SdkUtils.logCloudDebug("BaseSXFIAnalyticsMgr","mAnalyticsUrlListener.onQueryComplete> unable to performSendAppDebugLog because one of the mandatory params is null", true);
                        return;
                    }

                    int retryIndex = retryObj.chunkIndex;
                    String[] retryUrls = (String[]) retryObj.chunks;
                    String urlToRetry = null;

                    // An index at or past the chunk count leaves urlToRetry null and nothing is
                    // resent. With 3 chunks, chunkIndex 2 resends chunks[2], while chunkIndex 3
                    // does nothing.
                    if (retryIndex < retryUrls.length) {
                        urlToRetry = retryUrls[retryIndex];
                    }

                    if (urlToRetry != null) {
                        mgr.sendAppDebugLog(urlToRetry, null);
                    }
                    break;
                // Purpose 2 removes from AnalyticsManager2 the listener that purpose 1 added.
                case 1:
                    SdkUtils.logError("BaseSXFIAnalyticsMgr","Error (105).");
                    AnalyticsManager2.getInstance().removeListener(PerformApiCallListener);
                    return;
            }
        }
    }

    /**
     * Returns the cached flag only when the status key and the last-cached key both exist for this
     * firmware and product pair, and the current time falls after the last-cached time and before
     * the valid-until time; otherwise it returns null, meaning there is no usable cache. Example:
     * last-cached 1000 and valid-until 5000 give the flag at now 3000, but null at now 5000 or
     * later, or at now 1000 or earlier. A missing valid-until key reads as 0 and always fails.
     */
    public Boolean getCachedLicenseRevokeStatus(String firmwareVersionName, String productId) {
        LocalCacheStore.getInstance();
        Context ctx = (Context) this.context;
        // Each key is a fixed prefix followed by firmwareVersionName and productId, joined with no
        // separator.
        if (ctx.getSharedPreferences("LibSXFIPreferencesFileApp_" + ctx.getPackageName(), 0)
                .contains("LibSXFI_CachedLicenseRevokeStatus_" + firmwareVersionName + productId)) {
            LocalCacheStore.getInstance();
            if (ctx.getSharedPreferences("LibSXFIPreferencesFileApp_" + ctx.getPackageName(), 0)
                    .contains("LibSXFI_CachedLicenseRevokeStatusLastCached_" + firmwareVersionName + productId)) {

                LocalCacheStore.getInstance();
                boolean cachedResult = ctx.getSharedPreferences("LibSXFIPreferencesFileApp_" + ctx.getPackageName(), 0)
                        .getBoolean("LibSXFI_CachedLicenseRevokeStatus_" + firmwareVersionName + productId,
                                false);
                LocalCacheStore.getInstance();
                long cachedResultValidUntil = ctx.getSharedPreferences("LibSXFIPreferencesFileApp_" + ctx.getPackageName(), 0)
                        .getLong("LibSXFI_CachedLicenseRevokeStatusValidUntil_" + firmwareVersionName + productId,
                                0);
                long currentTimestampMillis = System.currentTimeMillis();
                LocalCacheStore.getInstance();
                long cachedLicenseCheckTimestamp = ctx.getSharedPreferences("LibSXFIPreferencesFileApp_" + ctx.getPackageName(), 0)
                        .getLong("LibSXFI_CachedLicenseRevokeStatusLastCached_" + firmwareVersionName + productId,
                                0);

                if (currentTimestampMillis > cachedLicenseCheckTimestamp && cachedResultValidUntil > currentTimestampMillis) {
                    return cachedResult;
                }
            }
        }
        return null;
    }

    /**
     * callback.activateLicense always receives the outcome. Offline with a usable cache it gets
     * HTTP_OK and the cached flag; offline without one it gets -1 and null; online the answer
     * arrives later through CloudLicenseCheckCallback.
     */
    public void checkLicenseRevokeStatus(String cloudEndpoint, String firmwareVersionName, String productId, SXFIFirmwareMgr callback) {
        // Check if http connection is available.
        if (!MiscUtils.isNetworkAvailable((Context) this.context)) {
            Boolean cachedStatus = getCachedLicenseRevokeStatus(firmwareVersionName, productId);
            if (cachedStatus != null) {
                callback.activateLicense(HttpURLConnection.HTTP_OK, false, cachedStatus, null, null);
                return;
            }
            callback.activateLicense(-1, false, null, null, null);
            return;
        }

        // A non-empty cloudEndpoint gets a Retrofit bound to that host; null or empty uses the
        // default instance.
        LicenseApi API_SVC = (cloudEndpoint != null && !cloudEndpoint.isEmpty()
                ? RetrofitMgr.getInstance().getRetrofitForHostWithClient(cloudEndpoint)
                : RetrofitMgr.getInstance().getRetrofit()).create(LicenseApi.class);

        final String token = SdkUtils.cachedToken;

        // Set the call parameters.
        retrofit2.Call<com.google.gson.JsonObject> check_license_revoke_status_request = API_SVC.getLicenses(token, token, firmwareVersionName, productId);
        okhttp3.Request request = check_license_revoke_status_request.request();
        // The trace is built from the prepared request's URL and method before enqueueing, and is
        // handed to the callback.
        ApiRequestInfo apiCallTrace = new ApiRequestInfo("performCheckLicenseRevokeStatus",
                request.url().toString(), request.method());

        // Perform the call asynchronously.
        check_license_revoke_status_request.enqueue(
                new CloudLicenseCheckCallback(this, firmwareVersionName,
                        productId, apiCallTrace,
                        callback, cloudEndpoint)
        );
    }

}
