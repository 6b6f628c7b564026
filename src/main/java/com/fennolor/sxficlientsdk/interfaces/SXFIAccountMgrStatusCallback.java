/*
 * Two status callbacks: an int app configuration status named like SXFIStatusCode values, and the
 * active user as SXFIUserInfo.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIUserInfo;

@Keep
public interface SXFIAccountMgrStatusCallback {
    public void onAppConfigStatus(int sxfiStatusCode);
    public void onActiveSXFIUser(SXFIUserInfo userinfo);
}
