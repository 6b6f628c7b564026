// Stand-in for the Play Install Referrer client (com.android.installreferrer:installreferrer, not served here):
// only the members the app calls; no referrer service is reached.
package com.android.installreferrer.api;

import android.os.Bundle;
import android.os.RemoteException;

public abstract class InstallReferrerClient {
    public ReferrerDetails getInstallReferrer() throws RemoteException {
        throw new RemoteException("Install referrer service not available");
    }

    public void endConnection() {
    }
}
