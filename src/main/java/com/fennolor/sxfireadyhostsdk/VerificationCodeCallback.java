/*
 * Completes a send-verification-code request. It unregisters the account manager's callback from
 * the OTP client set and reports the request trace to any debug listener. It then turns the result
 * into an SDK code and notifies, then clears, the manager's verification listeners.
 */
package com.fennolor.sxfireadyhostsdk;

import com.fennolor.sxfireadyhostsdk.interfaces.OnCloudDbgMsgListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

import java.util.Iterator;
import java.util.Set;

/**
 * Finishes a send-verification-code request for an BaseAccountMgr and notifies its one-shot
 * verification listeners.
 */
public final class VerificationCodeCallback {

    public final BaseAccountMgr accountMgr;

    public VerificationCodeCallback(BaseAccountMgr accountMgr2) {
        this.accountMgr = accountMgr2;
    }

    public final void onSendVerificationCodeDone(int i, ApiRequestInfo analyticsQueryParam, SXFIServerErrorInfo apiErrorInfo, String str, boolean z) {
        CloudApiManager instance = CloudApiManager.getInstance();
        // The object removed is the manager's productCallback, looked up under the client set's
        // lock.
        VerificationCodeCallback verificationCodeCallback = this.accountMgr.productCallback;
        synchronized (instance.otpClients) {
            if (!(instance.otpClients.contains(verificationCodeCallback))) {
                SdkUtils.logError("CloudAPIUserMgr", "Client is already registered before (149).");
            } else {
                instance.otpClients.remove(verificationCodeCallback);
            }
        }

        OnCloudDbgMsgListener cloudDebugListener = this.accountMgr.cloudDebugListener;
        if (cloudDebugListener != null) {
            cloudDebugListener.onCloudDebugMsg(analyticsQueryParam != null
                    ? analyticsQueryParam.toString()
                    : "onSendVerificationCodeDone> no network call, data might have been retrieved previously\n");
        }

        int errCode = MiscUtils.mapErrorCode(this.accountMgr.appContext, i, z);
        // HTTP 500 always becomes 121, whatever the error code says; otherwise
        // "UnsupportedCountry" gives 120, "InvalidMobileNumber" gives 119, and any other or empty
        // code keeps the mapped value.
        if (i == 500) {
            errCode = 121;
        } else if (str != null && !str.isEmpty()) {
            if (str.equals("UnsupportedCountry")) {
                errCode = 120;
            } else if (str.equals("InvalidMobileNumber")) {
                errCode = 119;
            }
        }

        // Every waiting listener gets the same code and error info, and the set is then emptied so
        // each listener is notified once.
        synchronized (this.accountMgr.verificationListeners) {
            Set<OnCompleteListener> verificationListeners = this.accountMgr.verificationListeners;
            Iterator it = verificationListeners.iterator();
            while (it.hasNext()) {
                ((OnCompleteListener) it.next()).onComplete(errCode, apiErrorInfo);
            }

            verificationListeners.clear();
        }
    }
}
