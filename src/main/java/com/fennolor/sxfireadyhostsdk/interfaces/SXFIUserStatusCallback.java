package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

/**
 * <code>SXFIUserStatusCallback</code>
 */
@Keep
public interface SXFIUserStatusCallback {

    /**
     * Callback for if user's certificate expired,
     * and the user cannot upload the user data to server
     */
    void onUserExpired();

    /**
     * Callback for if user's data is ready to use,
     * and the user may encounter server error but can still use local data
     */
    void onUserDataReady();

    /**
     * Callback for if user login failed due to server/network problem
     */
    void onUserEncounteredError();
}
