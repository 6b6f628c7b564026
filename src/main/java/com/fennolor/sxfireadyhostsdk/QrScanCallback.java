package com.fennolor.sxfireadyhostsdk;

import com.fennolor.sxfireadyhostsdk.interfaces.OnQRCodeScannerListener;

import java.util.Set;

/**
 * The account manager's client for the QR code scanner calls: the QR token request
 * (users/me/qr/token) and the QR login (users/me/qrlogin). Each result goes to the waiting scanner
 * listeners, which are one-shot.
 */
public final class QrScanCallback {
    public final BaseAccountMgr owner;

    public QrScanCallback(BaseAccountMgr owner) {
        this.owner = owner;
    }

    /** Result of the QR token request: the token and the requester's id on success. */
    public void onAccountDetails(int code, boolean hasError, String qrToken, String requesterId,
                                 ApiRequestInfo trace, SXFIServerErrorInfo errorInfo) {
        CloudApiManager.getInstance().removeAccountClient(this);
        owner.qrLoginInProgress = false;
        int status = MiscUtils.mapErrorCode(owner.appContext, code, hasError);
        SXFIQRCodeOperation operation = new SXFIQRCodeOperation("login");
        if (status == 100) {
            operation.setQRCodeLoginToken(qrToken, requesterId);
        }
        synchronized (owner.qrScannerListeners) {
            for (OnQRCodeScannerListener listener : (Set<OnQRCodeScannerListener>) owner.qrScannerListeners) {
                listener.onRequestQRTokenComplete(operation, status, errorInfo);
            }
            owner.qrScannerListeners.clear();
        }
    }

    /** Result of the QR login. */
    public void onAccountStatus(int code, boolean hasError, ApiRequestInfo trace, SXFIServerErrorInfo errorInfo) {
        CloudApiManager.getInstance().removeAccountClient(this);
        owner.qrLoginInProgress = false;
        int status = MiscUtils.mapErrorCode(owner.appContext, code, hasError);
        synchronized (owner.qrScannerListeners) {
            for (OnQRCodeScannerListener listener : (Set<OnQRCodeScannerListener>) owner.qrScannerListeners) {
                listener.onComplete("login", status, errorInfo);
            }
            owner.qrScannerListeners.clear();
        }
    }
}
