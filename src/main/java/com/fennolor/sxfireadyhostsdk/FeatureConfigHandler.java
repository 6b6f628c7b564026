/*
 * Delivers the results of two app-data cloud queries, the feature-config last-update time and the
 * custom feature data, to listeners kept on the owning BaseAccountMgr. Both methods forward the
 * debug trace to the owner's cloud debug listener when one is set. Both map the HTTP result to an
 * SDK code, turning a not-found case into 124, then call each listener in the matching list under
 * its lock and clear it. The custom-data path also unregisters the owner's customDataCallback
 * first and saves the data into the cached user info.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;

import com.fennolor.sxfireadyhostsdk.interfaces.OnAppDataLastUpdateQueryListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCloudDbgMsgListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetAppDataFeatureListener;

import java.util.ArrayList;

public final class FeatureConfigHandler {
    public final BaseAccountMgr owner;

    public FeatureConfigHandler(BaseAccountMgr owner) {
        this.owner = owner;
    }

    /**
     * The string code "NotFoundError" overrides whatever the mapping gave, so that code always
     * yields 124. lastUpdatedTime is passed on unchanged whatever the code.
     */
    public final void onFeatureConfigTimeComplete(int httpResCode,
                                                  boolean msgResIsSuccess,
                                                  String code,
                                                  long lastUpdatedTime,
                                                  ApiRequestInfo cloudDebugInfo,
                                                  SXFIServerErrorInfo errorInfo) {
        OnCloudDbgMsgListener dbgMsgListener = owner.cloudDebugListener;
        if (dbgMsgListener != null) {
            dbgMsgListener.onCloudDebugMsg(cloudDebugInfo.toString());
        }

        SdkUtils.logError("BaseSXFIAccountMgr", "onGetFeatureConfigLastUpdatedTime> lastUpdatedTime: " + lastUpdatedTime);
        int i = MiscUtils.mapErrorCode(owner.appContext, httpResCode, msgResIsSuccess);
        if (code != null && code.equals("NotFoundError")) {
            i = 124;
        }
        synchronized (owner.updateTimeListeners) {
            for (OnAppDataLastUpdateQueryListener listener : owner.updateTimeListeners) {
                listener.onComplete(i, lastUpdatedTime, errorInfo);
            }
            owner.updateTimeListeners.clear();
        }
    }

    public final void onCustomFeatureDataComplete(int httpResCode,
                                                  boolean msgResIsSuccess,
                                                  boolean userCompanionEnabled,
                                                  int companionMaxLevel,
                                                  boolean userCompanionChopStyle,
                                                  ArrayList<SXFIFirmwareVersion> userCfMinFwList,
                                                  ArrayList<SXFIFirmwareVersion> userCompanionBlockedList,
                                                  long creationTime,
                                                  ApiRequestInfo cloudDebugInfo,
                                                  SXFIServerErrorInfo errorInfo) {
        // Remove from list before any action
        CloudCustomDataMgr cloudCustomDataMgr = CloudCustomDataMgr.getInstance();
        FeatureConfigHandler customDataCallback = owner.customDataCallback;
        synchronized (cloudCustomDataMgr.listeners) {
            // If the callback is not in the list, this result was already handled or never
            // registered. It throws IllegalStateException before any listener runs.
            if (!cloudCustomDataMgr.listeners.contains(customDataCallback)) {
                throw new IllegalStateException("Clients is never registered!");
            }
            cloudCustomDataMgr.listeners.remove(customDataCallback);
        }

        OnCloudDbgMsgListener dbgMsgListener = owner.cloudDebugListener;
        if (dbgMsgListener != null) {
            dbgMsgListener.onCloudDebugMsg(cloudDebugInfo.toString());
        }
        int errorCode = MiscUtils.mapErrorCode(owner.appContext, httpResCode, msgResIsSuccess);
        // Only a generic 101 caused by HTTP 404 becomes 124; every other 101 stays.
        if (errorCode == 101 && httpResCode == 404) {
            errorCode = 124;
        }
        // 124 is handled like 100, so the received values are still written into userInfo and
        // saved through LocalCacheStore.
        if (errorCode == 100 || errorCode == 124) {
            if (owner.userInfo != null) {
                owner.userInfo.updateUserCustomFeatureData(creationTime, userCompanionEnabled, companionMaxLevel, userCompanionChopStyle, userCfMinFwList, userCompanionBlockedList);
                LocalCacheStore cacheStore = LocalCacheStore.getInstance();
                Context context = owner.appContext;
                com.google.gson.Gson gson = owner.jsonConverter;
                SXFIUserInfo copy = owner.userInfo;
                cacheStore.saveUserInfo(context, gson, copy);
            }
        }
        synchronized (owner.appDataFeatureListeners) {
            for (OnGetAppDataFeatureListener listener : owner.appDataFeatureListeners) {
                listener.onComplete(errorCode, userCompanionEnabled, companionMaxLevel, userCompanionChopStyle, userCfMinFwList, userCompanionBlockedList, errorInfo);
            }
            owner.appDataFeatureListeners.clear();
        }
    }
}
