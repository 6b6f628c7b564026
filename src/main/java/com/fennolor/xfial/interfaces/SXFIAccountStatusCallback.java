/*
 * Account status callback for expiry, data ready with headphone-set and good-state flags, or a
 * failed resource query.
 */
package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

@Keep
public interface SXFIAccountStatusCallback {

    void onUserExpired();
    void onUserDataReady(boolean isSetHeadphone, boolean isGoodState);
    void onUserResourceQueryFailed();
}
