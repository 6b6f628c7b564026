/*
 * Delivers user data as SXFIUserInfo with a status and server error info. It has the same
 * parameter shape as OnUserLoginCompleteListener.onComplete.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIServerErrorInfo;
import com.fennolor.sxficlientsdk.SXFIUserInfo;

@Keep
public interface OnGetUserDataCompleteListener {
    public void onComplete(int opStatus, SXFIUserInfo uinfo, SXFIServerErrorInfo error);
}
