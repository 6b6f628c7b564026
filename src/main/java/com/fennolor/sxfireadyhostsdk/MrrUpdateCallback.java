/*
 * Handles the outcome of an MRR update check for a BaseAccountMgr. It forwards a debug message to
 * the owner's cloud debug listener, unregisters the owner's headMapCallback from
 * HeadProfileManager, and maps the HTTP code to an SDK error code. On code 100 with user info
 * present it marks the MRR check complete and saves the user info to the local cache; the mapped
 * code always goes to handleSyncError with 7.
 */
package com.fennolor.sxfireadyhostsdk;

import com.fennolor.sxfireadyhostsdk.interfaces.OnCloudDbgMsgListener;

public final class MrrUpdateCallback {
    public final BaseAccountMgr owner;

    public MrrUpdateCallback(BaseAccountMgr owner) {
        this.owner = owner;
    }

    public final void onMrrUpdateChecked(int httpResCode, ApiRequestInfo debugHelper, boolean isIgnorable) {
        SdkUtils.logCloudDebug("BaseSXFIAccountMgr",
                SdkUtils.appendNumber(httpResCode, "onMRRLastUpdateDateAndGenChecked> status: "), true);
        OnCloudDbgMsgListener dbgListener = this.owner.cloudDebugListener;
        if (dbgListener != null) {
            String dbgMsg = "onMRRLastUpdateDateAndGenChecked> no network call, data might have been retrieved previously\n";
            if (debugHelper != null) {
                dbgMsg = debugHelper.toString();
            }
            dbgListener.onCloudDebugMsg(dbgMsg);
        }

        HeadProfileManager profileMgr = HeadProfileManager.getInstance();
        MrrUpdateCallback callback = this.owner.headMapCallback;
        // The contains check and the remove run as one step under the listeners lock.
        synchronized (profileMgr.listeners) {
            if (!profileMgr.listeners.contains(callback)) {
                SdkUtils.logError("CloudAPIHeadProfileMgr", "Client is never registered (108).");
            } else {
                profileMgr.listeners.remove(callback);
            }
        }
        int errorCode = MiscUtils.mapErrorCode(this.owner.appContext, httpResCode, isIgnorable);
        SXFIUserInfo userInfo = this.owner.userInfo;
        if (userInfo != null && errorCode == 100) {
            userInfo.handleCheckMRRVersionComplete();
            LocalCacheStore.getInstance().saveUserInfo(this.owner.appContext, this.owner.jsonConverter, this.owner.userInfo);
        }

        this.owner.handleSyncError(errorCode, 7);
    }
}
