/*
 * Singleton that fetches head profiles from the cloud and tracks the requests it has made. Update
 * checks gather every not-yet-queried measured and mapped profile id into one comma-separated
 * request, and the global profile lookup reuses an in-memory result when one is present. Master
 * profile loading downloads the master cluster if the local cache lacks it; otherwise it reads the
 * master and downloads only the channel profiles that are missing or lack a key. Results return
 * through callbacks with status codes such as 200, -1 for no network, -4 and -5, and enqueued
 * Retrofit calls are kept so cancelPendingCalls can abort them. context must be set before any
 * method that checks the network.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HeadProfileManager {
    private static final String TAG = "CloudAPIHeadProfileMgr";

    /**
     * Sent to the clusters endpoint as 1 or 0; static, so it applies to every request the
     * singleton makes.
     */
    public static boolean debugMode;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile HeadProfileManager instance;

    public Context context;

    /**
     * Receivers of update-check results; every loop over it locks the set, as registerListener
     * does, so no listener is added mid-iteration.
     */
    public final Set<MrrUpdateCallback> listeners = SdkUtils.createSyncSet();
    /**
     * Ids of master profiles whose download has been enqueued; a repeat request for the same id
     * returns without calling its listener.
     */
    public final ArrayList<String> pendingIds = new ArrayList<>();
    /**
     * Ids already put into an update-check request; they are added before the call is sent and
     * skipped from then on, whether or not that call succeeds.
     */
    public final HashSet<String> requestedProfileIds = new HashSet<>();
    /**
     * Raw map read by checkWithProfileCache, which casts its values to String, so entries must be
     * Strings.
     */
    public final HashMap profileCache = new HashMap<>();
    public final HashMap profileMap = new HashMap<>();

    /**
     * Latest master-profile download, kept so cancelPendingCalls can abort it; each new download
     * overwrites it.
     */
    public retrofit2.Call currentCall = null;
    public final ArrayList<retrofit2.Call> activeCalls = new ArrayList<>();

    /**
     * When non-null, getGlobalHeadProfileInfo answers 200 from it without checking the network.
     */
    public SXFIHeadProfileInfo cachedGlobalProfile = null;

    /**
     * Throws if a singleton already exists, so only the first getInstance call can construct one.
     */
    public HeadProfileManager() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    public static HeadProfileManager getInstance() {
        if (instance == null) {
            synchronized (HeadProfileManager.class) {
                if (instance == null) {
                    instance = new HeadProfileManager();
                }
            }
        }
        return instance;
    }

    /** The profile gen cached for the head profile id, or null. */
    public final String checkWithProfileCache(String id) {
        return (String) profileCache.get(id);
    }

    /**
     * Cancels the current master download and every tracked channel download; the references are
     * not removed here.
     */
    public final void cancelPendingCalls() {
        if (currentCall != null) {
            currentCall.cancel();
        }

        for (retrofit2.Call a : activeCalls) {
            if (a != null) {
                a.cancel();
            }
        }
    }

    /**
     * Reports -1 to every listener when offline, and 200 with no request when all ids were already
     * asked about. Otherwise the new ids go out in one request answered through
     * CloudRequestCallback. Example: measured ids A,B and mapped ids B,C with none requested
     * before give "A,B,C"; B is skipped the second time because the first loop already recorded
     * it.
     */
    public final void getMRRLastUpdateDate(SXFIUserInfo ui) {
        String userToken = ui.getUserToken();
        String baseUrl = ui.getURLResource();
        String deviceToken = ui.getAuthOEMDeviceToken();

        if (!MiscUtils.isNetworkAvailable(context)) {
            synchronized (listeners) {
                for (MrrUpdateCallback c : listeners) {
                    c.onMrrUpdateChecked(-1, null, false);
                }
            }
            return;
        }

        boolean isUpdateRequired = false;
        StringBuilder sb = new StringBuilder();
        List<SXFIHeadProfileInfo> list = ui.getMeasuredProfileList();

        if (list != null) {
            for (SXFIHeadProfileInfo hpi : list) {
                String id = hpi.getID();

                if (!requestedProfileIds.contains(id)) {
                    requestedProfileIds.add(id);
                    sb.append(id).append(",");
                    isUpdateRequired = true;
                }
            }
        }

        list = ui.getMappedProfileList();
        if (list != null) {
            for (SXFIHeadProfileInfo hpi : list) {
                String id = hpi.getID();

                if (!requestedProfileIds.contains(id)) {
                    requestedProfileIds.add(id);
                    sb.append(id).append(",");
                    isUpdateRequired = true;
                }
            }
        }

        if (!isUpdateRequired) {
            synchronized (listeners) {
                for (MrrUpdateCallback c : listeners) {
                    c.onMrrUpdateChecked(200, null, false);
                }
            }
            return;
        } else {
            // Drops the trailing comma; this branch means at least one id was appended, so the
            // builder is never empty here.
            sb.deleteCharAt(sb.length() - 1);
        }

        // make a request
        retrofit2.Call<com.google.gson.JsonObject> call = ((HeadProfileApi) SdkUtils.loadCachedObject(HeadProfileApi.class, baseUrl)).getHeadProfileUpdatedAt(SdkUtils.cachedToken, userToken, deviceToken, sb.toString());

        okhttp3.Request rsp = call.request();
        ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetMRRLastUpdateDateAndGenVersion", rsp.url().toString(), rsp.method());
        call.enqueue(new CloudRequestCallback(this, apiCallTrace, userToken, 2));
    }

    /**
     * Checks run cheapest first: the cached result gives 200, no network gives -1 and no base URL
     * gives -4. Otherwise an asynchronous clusters request is answered through
     * CloudRequestCallback.
     */
    public final void getGlobalHeadProfileInfo(SXFIUserInfo ui, HeadProfileCallback2 callback) {
        if (cachedGlobalProfile != null) {
            callback.onGetHeadProfile(200, cachedGlobalProfile, false);
            return;
        }

        if (!MiscUtils.isNetworkAvailable(context)) {
            callback.onGetHeadProfile(-1, null, false);
            return;
        }

        String userToken = ui.getUserToken();
        String baseUrl = ui.getURLResource();

        if (baseUrl == null) {
            callback.onGetHeadProfile(-4, null, false);
            return;
        }

        String deviceToken = ui.getAuthOEMDeviceToken();
        int debugMode = HeadProfileManager.debugMode ? 1 : 0;

        retrofit2.Call<com.google.gson.JsonObject> call = ((HeadProfileApi) SdkUtils.loadCachedObject(HeadProfileApi.class, baseUrl)).getHeadProfileClusters(SdkUtils.cachedToken, userToken, deviceToken, debugMode);

        okhttp3.Request rsp = call.request();
        ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetGlobalHeadProfileInfo", rsp.url().toString(), rsp.method());
        call.enqueue(new CloudRequestCallback(this, apiCallTrace, callback, 0));
    }

    /**
     * Fails with -5 on a null profile. If the master cluster at version 0 with no product is not
     * cached, it is downloaded first, with ProfileCallback holding every argument for the
     * follow-up. Otherwise work goes straight to retrieveAllHeadProfileDownloadRequired, which
     * receives headProfileGen and genVersion as its genVersion and mrrHpGenVersion.
     */
    public final void getMasterHeadProfileData(String gmsId, SXFIUserInfo ui, SXFIHeadProfileInfo hpi, List sampleRates, List channelIds, int headProfileGen, int genVersion, String productId, OnDevicesListener listener) {
        if (hpi == null) {
            SdkUtils.logError(TAG, "Null pointer (102).");
            listener.onDevicesResult(-5, null, false);
            return;
        }

        String id = hpi.getID();

        // Generation "4" profiles are handled without a product id and at version 0, which also
        // changes the cache keys used later.
        if ("4".equals(hpi.getProfileGen())) {
            productId = null;
            genVersion = 0;
        }

        if (!SXFICacheMgrLib.isProfileExists(id, 0, null)) {
            ProfileCallback pc = new ProfileCallback(this, gmsId, ui, hpi, sampleRates, channelIds, headProfileGen, genVersion, productId, listener);

            String userToken = ui.getUserToken();
            String baseUrl = ui.getURLResource();
            String deviceToken = ui.getAuthOEMDeviceToken();

            if (!MiscUtils.isNetworkAvailable(context)) {
                // Offline: outstanding calls are cancelled as well as the listener being told -1.
                cancelPendingCalls();
                listener.onDevicesResult(-1, null, false);
                return;
            }

            // Only the first request for an id is sent; a duplicate returns here without any
            // callback from this method.
            if (!pendingIds.contains(id)) {
                pendingIds.add(id);
            } else {
                return;
            }

            RetrofitMgr mgr = RetrofitMgr.getInstance();
            retrofit2.Call<okhttp3.ResponseBody> call = ((HeadProfileApi) mgr.getRetrofitForHostWithClient(baseUrl).create(HeadProfileApi.class)).downloadHeadProfileCluster(SdkUtils.cachedToken, userToken, deviceToken, gmsId, id, null);

            // Stored before enqueue so cancelPendingCalls can reach it.
            currentCall = call;

            okhttp3.Request rsp = call.request();
            ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetMasterHeadProfileData", rsp.url().toString(), rsp.method());
            call.enqueue(new CloudApiCallback5(this, id, gmsId, apiCallTrace, pc, 2));
        } else {
            retrieveAllHeadProfileDownloadRequired(gmsId, ui, hpi, sampleRates, channelIds, headProfileGen, genVersion, productId, listener);
        }
    }

    /**
     * Lists each channel profile in the cached master that passes the filters and marks which are
     * cached with a key and which need a download. If none need one, it reports 200 with the list
     * at once. Otherwise each needed entry is fetched separately, and every DownloadCompletion
     * shares the same list and isSuccess flag, so together they settle the final answer.
     */
    public final void retrieveAllHeadProfileDownloadRequired(String gmsId, SXFIUserInfo ui, SXFIHeadProfileInfo hpi, List sampleRates, List channelIds, int genVersion, int mrrHpGenVersion, String productId, OnDevicesListener listener) {
        ArrayList<DownloadRequest> list = new ArrayList<>();
        ArrayList<DownloadRequest> temp;
        Iterator<DownloadRequest> it;
        boolean isDownloadNeeded = false;

        SdkUtils.logCloudDebug(TAG, "retrieveAllHeadProfileDownloadRequired> variantVer: " + mrrHpGenVersion + ", variantParam: " + productId, true);

        String masterProfId = hpi.getID();
        byte[] masterProfile = null;

        int option = HeadProfileType.MASTER_HEAD_PROFILE.rank;

        // getProfile is called only for a non-negative rank; otherwise masterProfile stays null
        // and is passed to the parser as is.
        if (option >= 0) {
            masterProfile = SXFICacheMgrLib.getProfile(masterProfId, option, 0, null);
        }

        // The parser writes the count into n[0]. The four arrays are sized from it and then filled
        // in parallel by enumModeChanIDs, so index i describes one channel profile.
        int n[] = new int[1];
        SXFIHeadProfileParserLib.getNumOfModeChan(masterProfile, n);
        String name[] = new String[n[0]];
        String modelId[] = new String[n[0]];
        String channelId[] = new String[n[0]];
        int channelMode[] = new int[n[0]];

        list.clear();

        SXFIHeadProfileParserLib.enumModeChanIDs(masterProfile, name, modelId, channelId, channelMode, n);

        for (int i = 0; i < n[0]; i++) {
            // A null filter list means no filtering. contains receives the int boxed as an
            // Integer, so sampleRates must hold Integers for matches.
            if ((sampleRates != null) && (!sampleRates.contains(channelMode[i]))) {
                SdkUtils.logCloudDebug(TAG, "retrieveAllHeadProfileDownloadRequired> skipped(sampleRateRequested) -> head profile Id (" + channelId[i] + ", " + channelMode[i] + "): " + name[i], true);
                continue;
            } else if ((channelIds != null) && (!channelIds.contains(channelId[i]))) {
                SdkUtils.logCloudDebug(TAG, "retrieveAllHeadProfileDownloadRequired> skipped(channelsRequested) -> head profile Id (" + channelId[i] + ", " + channelMode[i] + "): " + name[i], true);
                continue;
            }

            DownloadRequest dr = new DownloadRequest(hpi.getHeadProfileID(), hpi.getDate(), hpi.getDescription(), name[i], modelId[i], channelId[i], channelMode[i], genVersion, mrrHpGenVersion, productId);

            // Cache lookups use the profile name with mrrHpGenVersion and productId; a cached
            // profile is still downloaded if its key bytes are missing.
            if (SXFICacheMgrLib.isProfileExists(name[i], mrrHpGenVersion, productId)) {
                byte[] ckey = SdkUtils.readCacheBytes(name[i], mrrHpGenVersion, gmsId, productId);

                if (ckey != null) {
                    SdkUtils.logCloudDebug(TAG, "retrieveAllHeadProfileDownloadRequired> head profile Id (" + channelId[i] + ", " + channelMode[i] + "): " + name[i] + " does not need to be downloaded.", true);

                    String cKeyStr = new String(ckey);
                    SdkUtils.logCloudDebug(TAG, "retrieveAllHeadProfileDownloadRequired> prodAuthId: " + gmsId + ", ckey length: " + ckey.length);

                    dr.profileData = cKeyStr;
                    dr.downloadRequired = false;
                } else {
                    SdkUtils.logCloudDebug(TAG, "retrieveAllHeadProfileDownloadRequired> head profile Id (" + channelId[i] + ", " + channelMode[i] + "): " + name[i] + " missing ckey, download it.", true);

                    dr.downloadRequired = true;
                    isDownloadNeeded = true;
                }
            } else {
                SdkUtils.logCloudDebug(TAG, "retrieveAllHeadProfileDownloadRequired> head profile Id (" + channelId[i] + ", " + channelMode[i] + "): " + name[i] + " does not exist yet, download it.", true);

                dr.downloadRequired = true;
                isDownloadNeeded = true;
            }

            list.add(dr);
        }

        if (!isDownloadNeeded) {
            ui.getUserToken();
            listener.onDevicesResult(200, list, false);
            return;
        }

        // Starts true and is shared by every completion in this batch.
        AtomicBoolean isSuccess = new AtomicBoolean(true);

        temp = list;
        it = temp.iterator();

        while (it.hasNext()) {
            DownloadRequest d = it.next();

            if (d.downloadRequired) {
                download.DownloadCompletion comp = new download.DownloadCompletion(this, d, temp, ui, listener, isSuccess);

                String userToken = ui.getUserToken();
                String baseUrl = ui.getURLResource();
                String oemDeviceToken = ui.getAuthOEMDeviceToken();

                if (!MiscUtils.isNetworkAvailable(this.context)) {
                    // Offline: this entry's completion is told -1 at once, and the loop moves on
                    // to the next entry.
                    comp.onComplete(-1, null, null, false);
                } else {
                    retrofit2.Call<okhttp3.ResponseBody> call = ((HeadProfileApi) SdkUtils.loadCachedObject(HeadProfileApi.class, baseUrl)).downloadHeadProfileCluster(SdkUtils.cachedToken, userToken, oemDeviceToken, gmsId, d.profileId, productId);

                    // Tracked so cancelPendingCalls can abort it.
                    activeCalls.add(call);

                    okhttp3.Request rsp = call.request();
                    ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetHeadProfileData", rsp.url().toString(), rsp.method());
                    call.enqueue(new CloudApiRequest(this, d.profileId, gmsId, productId, apiCallTrace, userToken, call, comp));
                }
            }
        }
    }

    /**
     * Deletes the cached master profile and all its channel profiles when the server's
     * lastUpdateDate is newer than the cached timestamp, then saves the cache. Example: cached
     * 1000 with server 1500 removes them; equal values keep them.
     */
    public static void removeHeadProfilesIfNecessary(String gmsId, long lastUpdateDate) {
        long cachedLastUpdateDate = SXFICacheMgrLib.getProfileTimestamp(gmsId);
        if ((SXFICacheMgrLib.isProfileExists(gmsId, 0, null)) && (lastUpdateDate > cachedLastUpdateDate)) {
            SdkUtils.logCloudDebug(TAG, "removeHeadProfilesIfNecessary> prepare to remove profiles, mrrId: " + gmsId + ", lastUpdateDate: " + lastUpdateDate + ", cachedLastUpdateDate: " + cachedLastUpdateDate, true);

            HeadProfileType option = HeadProfileType.MASTER_HEAD_PROFILE;

            byte[] mrr = null;
            if (option.rank >= 0) {
                mrr = SXFICacheMgrLib.getProfile(gmsId, option.rank, 0, null);
            }

            int[] num = new int[1];

            SXFIHeadProfileParserLib.getNumOfModeChan(mrr, num);
            String[] name = new String[num[0]];
            String[] profid = new String[num[0]];
            String[] channelid = new String[num[0]];
            int[] channelMode = new int[num[0]];

            // Child names are read from the master's data before the master is removed, since that
            // data is the only source for enumerating them.
            SXFIHeadProfileParserLib.enumModeChanIDs(mrr, name, profid, channelid, channelMode, num);

            for (int i = 0; i < num[0]; i++) {
                SXFICacheMgrLib.removeProfile(name[i]);
            }

            SXFICacheMgrLib.removeProfile(gmsId);
            SXFICacheMgrLib.saveProfile();
        }
    }

    /**
     * A duplicate registration is logged and ignored, so each listener is notified once per
     * result.
     */
    public final void registerListener(MrrUpdateCallback listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            } else {
                SdkUtils.logError(TAG, "Client is already registered before (107).");
            }
        }
    }

    /**
     * Blocks cloning so the singleton cannot be copied.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
