/*
 * Receives the result of a global head-profile download and of a URL-resource query for an account
 * manager. A download result that maps to 100 replaces the EffectsManager's global head profile
 * list, and 111 triggers logged-out handling; in every case a head profile is then reselected. A
 * query result updates the user's URL resource on success and always ends in handleSyncError. A
 * lazily created singleton is also available, built with the no-argument constructor.
 */
package com.fennolor.sxfireadyhostsdk;

import com.fennolor.sxfireadyhostsdk.interfaces.OnCloudDbgMsgListener;

import java.util.ArrayList;

/**
 * Handles head profile download results and URL resource queries for an BaseAccountMgr. The
 * no-argument constructor sets mode 2 and leaves accountMgr null.
 */
public final class HeadProfileDownloadCallback implements OnDevicesListener {
    /**
     * Double-checked singleton; volatile makes the published instance visible to other threads.
     */
    public static volatile HeadProfileDownloadCallback instance;
    public final int mode;
    public Object accountMgr;

    public HeadProfileDownloadCallback() { this.mode = 2; }

    public HeadProfileDownloadCallback(BaseAccountMgr accountMgr, int mode) {
        this.mode = mode;
        this.accountMgr = accountMgr;
    }

    public static HeadProfileDownloadCallback getInstance() {
        if (instance == null) {
            synchronized (HeadProfileDownloadCallback.class) {
                if (instance == null) {
                    HeadProfileDownloadCallback headProfileDownloadCallback = new HeadProfileDownloadCallback();
                    if (instance != null) {
                        throw new RuntimeException("Use getInstance() method to get the singleton instance.");
                    }
                    instance = headProfileDownloadCallback;
                }
            }
        }
        return instance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Mode 2 instances, which include the singleton, throw here.
        switch (this.mode) {
            case 2:
                throw new CloneNotSupportedException();
            default:
                return super.clone();
        }
    }

    @Override
    public void onDevicesResult(int i, ArrayList arrayList, boolean z) {
        SdkUtils.logCloudDebug("BaseSXFIAccountMgr", SdkUtils.resolveResourceString(i, "checkAllHeadProfileDownloadRequiredAndApply> downloadGlobalHeadProfileIfNecessary.onHeadProfileDownloadDone> httpResCode: "), true);
        // Both handlers cast accountMgr, so they need an instance built with the two-argument
        // constructor.
        BaseAccountMgr accountMgr = (BaseAccountMgr) this.accountMgr;
        int mapErrorCode = MiscUtils.mapErrorCode(accountMgr.appContext, i, z);
        if (mapErrorCode != 100) {
            if (mapErrorCode == 111) {
                accountMgr.handleUserLoggedOutOrExpired();
            }
        } else {
            // The list is copied, so later changes to the caller's list do not reach
            // EffectsManager.
            EffectsManager.getInstance().globalHeadProfiles = new ArrayList<>(arrayList);
        }
        // Runs after every outcome, so a failed download reselects from whatever list is already
        // held.
        EffectsManager.getInstance().selectHeadProfile();
    }

    public void onQueryComplete(int status, boolean fromCache, String urlResource, ApiRequestInfo err) {
        SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "onQueryComplete> status: " + status + " urlResource: " + urlResource, true);

        BaseAccountMgr accountMgr = (BaseAccountMgr) this.accountMgr;

        OnCloudDbgMsgListener onCloudDbgMsgListener = accountMgr.cloudDebugListener;
        if (onCloudDbgMsgListener != null) {
            onCloudDbgMsgListener.onCloudDebugMsg(err != null
                    ? err.toString()
                    : "URLResourceListener.onQueryComplete> no network call, data might have been retrieved previously\n");
        }

        int mapErrorCode = MiscUtils.mapErrorCode(accountMgr.appContext, status, fromCache);

        if (mapErrorCode == 100) {
            SXFIUserInfo sXFIUserInfo = accountMgr.userInfo;
            if (sXFIUserInfo != null) {
                sXFIUserInfo.updateURLResource(urlResource);
            } else {
                SdkUtils.logError("BaseSXFIAccountMgr", "Null pointer (225).");
            }
        }

        // Called for every status, success included, with the mapped code and 1.
        accountMgr.handleSyncError(mapErrorCode, 1);
    }
}
