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
}
