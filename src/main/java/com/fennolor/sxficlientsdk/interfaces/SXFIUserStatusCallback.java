/*
 * Three no-argument signals: user data ready, an error, or expiry.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

@Keep
public interface SXFIUserStatusCallback {
    public void onUserDataReady();
    public void onUserEncounteredError();
    public void onUserExpired();
}
