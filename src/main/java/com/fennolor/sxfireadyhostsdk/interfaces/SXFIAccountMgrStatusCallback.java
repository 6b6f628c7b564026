package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;

/**
 * <code>SXFIAccountMgrStatusCallback</code>
 */
@Keep
public interface SXFIAccountMgrStatusCallback {

    /**
     * Callback for AppConfig status
     * <p>
     * This callback should be set right after initialize SXFIHostManager.,
     * so host app can show corresponding UI to guide user.
     * <p>
     */
    void onAppConfigStatus(int errorCode);

    /**
     * Callback for current SXFIUser
     * <p>
     * This callback should be set right after login state is known, so host app
     * can know if it is necessary to show login UI to user.
     * <p>
     * Host app should keep override and the member object 'info' to use other APIs.
     */
    void onActiveSXFIUser(SXFIUserInfo info);
}
