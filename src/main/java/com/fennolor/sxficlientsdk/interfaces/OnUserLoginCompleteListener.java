/*
 * Login result carrying SXFIUserInfo with status and error info. It has the same parameter shape
 * as OnGetUserDataCompleteListener.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIServerErrorInfo;
import com.fennolor.sxficlientsdk.SXFIUserInfo;

@Keep
public interface OnUserLoginCompleteListener {
    public void onComplete(int opStatus, SXFIUserInfo userinfo, SXFIServerErrorInfo error);
}
