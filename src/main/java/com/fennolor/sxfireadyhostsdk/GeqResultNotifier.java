/*
 * Translates cloud results for three GEQ operations into SDK status codes for the matching
 * listener lists on a BaseAccountMgr: reading the last update time, reading GEQ data and saving
 * GEQ data. Between detaching and notifying, each handler sends the call description to
 * cloudDebugListener when one is set, maps the HTTP code with MiscUtils.mapErrorCode and then
 * applies its own override. The two data handlers also copy geqData into the cached SXFIUserInfo,
 * but under different status rules.
 */
package com.fennolor.sxfireadyhostsdk;

import com.fennolor.sxfireadyhostsdk.interfaces.OnAppDataLastUpdateQueryListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCloudDbgMsgListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetAppDataGEQListener;

import java.util.Iterator;

/**
 * Completes GEQ requests for BaseAccountMgr. Each handler first detaches sharedDataCallback from
 * CloudCustomDataMgr, then notifies and clears its listener list. Every waiting listener therefore
 * hears one result, and later requests must register again.
 */
public final class GeqResultNotifier {
    public final BaseAccountMgr accountMgr;

    public GeqResultNotifier(BaseAccountMgr accountMgr2) {
        this.accountMgr = accountMgr2;
    }

    /**
     * result is passed to listeners unchanged; only the status is mapped.
     */
    public final void onGetGeqConfigLastUpdated(int response, boolean tokenExpired, String errorMessage, long result, ApiRequestInfo apiCall, SXFIServerErrorInfo errorInfo) {
        CloudCustomDataMgr.getInstance().removeClient(this.accountMgr.sharedDataCallback);
        if (this.accountMgr.cloudDebugListener != null) {
            OnCloudDbgMsgListener onCloudDbgMsgListener = this.accountMgr.cloudDebugListener;
            StringBuilder sb = new StringBuilder();
            // A null apiCall means no request object was supplied, so a fixed note naming this
            // handler is sent instead.
            sb.append(apiCall != null ? apiCall.toString() : "onGetGEQConfigLastUpdatedTime> no network call, data might have been retrieved previously\n");
            onCloudDbgMsgListener.onCloudDebugMsg(sb.toString());
        }
        int status = MiscUtils.mapErrorCode(this.accountMgr.appContext, response, tokenExpired);
        // An error message of exactly NotFoundError replaces the mapped status with 124 whatever
        // mapErrorCode returned; a null or different message keeps the mapped code.
        if (errorMessage != null && errorMessage.equals("NotFoundError")) {
            status = 124;
        }
        synchronized (this.accountMgr.updateTimeListeners) {
            Iterator<OnAppDataLastUpdateQueryListener> it = this.accountMgr.updateTimeListeners.iterator();
            while (it.hasNext()) {
                it.next().onComplete(status, result, errorInfo);
            }
            // Clearing before the lock is released makes notify-and-clear one step for other code
            // that locks this list.
            this.accountMgr.updateTimeListeners.clear();
        }
    }

    public final void onAppDataGeqReady(int response, boolean tokenExpired, String id, boolean matched, float[] geqData, float version, float master, long lastUpdated, ApiRequestInfo apiCall, SXFIServerErrorInfo errorInfo) {
        CloudCustomDataMgr.getInstance().removeClient(this.accountMgr.sharedDataCallback);
        if (this.accountMgr.cloudDebugListener != null) {
            OnCloudDbgMsgListener onCloudDbgMsgListener = this.accountMgr.cloudDebugListener;
            StringBuilder sb = new StringBuilder();
            sb.append(apiCall != null ? apiCall.toString() : "onAppDataGEQReady> no network call, data might have been retrieved previously\n");
            onCloudDbgMsgListener.onCloudDebugMsg(sb.toString());
        }
        int status = MiscUtils.mapErrorCode(this.accountMgr.appContext, response, tokenExpired);
        // Only a 404 that mapped to 101 is rewritten, e.g. response 404 with status 101 becomes
        // 124, while a 500 that mapped to 101 stays 101.
        if (status == 101 && response == 404) {
            status = 124;
        }
        // Status 124 also writes to the cache, so geqData passed with a rewritten 404 result
        // replaces the cached GEQ data; a null userInfo skips the write.
        if (status == 100 || status == 124) {
            SXFIUserInfo userInfo = this.accountMgr.userInfo;
            if (userInfo != null) {
                userInfo.updateUserCustomGEQData(geqData);
            }
        }
        synchronized (this.accountMgr.geqListeners) {
            Iterator<OnGetAppDataGEQListener> it = this.accountMgr.geqListeners.iterator();
            while (it.hasNext()) {
                it.next().onComplete(status, id, matched, geqData, version, master, lastUpdated, errorInfo);
            }
            this.accountMgr.geqListeners.clear();
        }
    }

    public final void onSetAppDataGeqDone(int response, boolean tokenExpired, float[] geqData, ApiRequestInfo apiCall, SXFIServerErrorInfo errorInfo) {
        CloudCustomDataMgr.getInstance().removeClient(this.accountMgr.sharedDataCallback);
        if (this.accountMgr.cloudDebugListener != null) {
            OnCloudDbgMsgListener onCloudDbgMsgListener = this.accountMgr.cloudDebugListener;
            StringBuilder sb = new StringBuilder();
            sb.append(apiCall != null ? apiCall.toString() : "onSetAppDataGEQDone> no network call, data might have been retrieved previously\n");
            onCloudDbgMsgListener.onCloudDebugMsg(sb.toString());
        }
        int status = MiscUtils.mapErrorCode(this.accountMgr.appContext, response, tokenExpired);
        // Unlike the read handler, only status 100 writes geqData into the cached profile.
        if (status == 100) {
            SXFIUserInfo userInfo = this.accountMgr.userInfo;
            if (userInfo != null) {
                userInfo.updateUserCustomGEQData(geqData);
            }
        }
        synchronized (this.accountMgr.setGeqListeners) {
            Iterator<OnCompleteListener> it = this.accountMgr.setGeqListeners.iterator();
            while (it.hasNext()) {
                it.next().onComplete(status, errorInfo);
            }
            this.accountMgr.setGeqListeners.clear();
        }
    }
}
