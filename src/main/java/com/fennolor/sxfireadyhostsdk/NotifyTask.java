package com.fennolor.sxfireadyhostsdk;

/**
 * The account manager's session client for QR code login generation, registered with
 * CloudApiManager while the QR login web socket is open.
 */
public final class NotifyTask {
    public final BaseAccountMgr owner;

    public NotifyTask(BaseAccountMgr owner) {
        this.owner = owner;
    }

    /** The QR login socket failed: each waiting generator listener gets the error once. */
    public void notifyFailure() {
        owner.qrGenerating.set(false);
        int status = MiscUtils.mapErrorCode(owner.appContext, -1, false);
        synchronized (owner.qrGeneratorListeners) {
            for (com.fennolor.sxfireadyhostsdk.interfaces.OnQRCodeGeneratorListener listener
                    : (java.util.Set<com.fennolor.sxfireadyhostsdk.interfaces.OnQRCodeGeneratorListener>) owner.qrGeneratorListeners) {
                listener.onComplete(status, null);
            }
            owner.qrGeneratorListeners.clear();
        }
    }
}
