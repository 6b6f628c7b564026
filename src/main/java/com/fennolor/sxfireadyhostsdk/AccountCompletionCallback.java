/*
 * Relays the results of account calls to an optional completion listener. Each handler first sends
 * a debug message to the manager's cloud debug listener, if one is set. It then lets
 * BaseAccountMgr run its logged-out or expired handling for certain result codes, and only after
 * that tells the listener.
 */
package com.fennolor.sxfireadyhostsdk;

import com.fennolor.sxfireadyhostsdk.interfaces.OnCloudDbgMsgListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

/**
 * Passes account call results to an optional OnCompleteListener after BaseAccountMgr has reacted to
 * them.
 */
public final class AccountCompletionCallback {
    public final BaseAccountMgr accountManager;
    public final OnCompleteListener completeListener;

    public AccountCompletionCallback(BaseAccountMgr manager, OnCompleteListener listener) {
        accountManager = manager;
        completeListener = listener;
    }

    /**
     * The listener receives the code from MiscUtils.mapErrorCode, not the raw statusCode, along
     * with the server error info passed in.
     */
    public void onLogoutResult(int statusCode, boolean isNoNetworkConnection, ApiRequestInfo requestInfo, SXFIServerErrorInfo serverErrorInfo) {
        SdkUtils.logCloudDebug("BaseSXFIAccountMgr", SdkUtils.resolveResourceString(statusCode, "onLogout> status: "), true);

        BaseAccountMgr accountMgr = accountManager;
        OnCloudDbgMsgListener cloudDebugListener = accountMgr.cloudDebugListener;
        if (cloudDebugListener != null) {
            // When requestInfo is null, a fixed message goes to the debug listener in place of the
            // request details.
            String msg = requestInfo != null ? requestInfo.toString() : "onLogout> no network call, data might have been retrieved previously\n";
            cloudDebugListener.onCloudDebugMsg(msg);
        }

        int errorCode = MiscUtils.mapErrorCode(accountMgr.appContext, statusCode, isNoNetworkConnection);
        // Mapped codes 100 and 111 both trigger the manager's logged-out handling, and this runs
        // before the listener is called.
        if (errorCode == 100 || errorCode == 111) {
            accountMgr.handleUserLoggedOutOrExpired();
        }

        OnCompleteListener listener = completeListener;
        if (listener != null) {
            listener.onComplete(errorCode, serverErrorInfo);
        }
    }

    public void onHeadphoneData(int resultCode) {
        BaseAccountMgr accountMgr = accountManager;
        OnCloudDbgMsgListener cloudDebugListener = accountMgr.cloudDebugListener;
        if (cloudDebugListener != null) {
            cloudDebugListener.onCloudDebugMsg("onGetHeadphoneData> no network call, data might have been retrieved previously\n");
        }
        // Unlike onLogoutResult, resultCode is used without mapping, only 111 triggers the
        // logged-out handling, and the listener always gets null server error info.
        if (resultCode == 111) {
            accountMgr.handleUserLoggedOutOrExpired();
        }

        OnCompleteListener listener = completeListener;
        if (listener != null) {
            listener.onComplete(resultCode, null);
        }
    }
}
