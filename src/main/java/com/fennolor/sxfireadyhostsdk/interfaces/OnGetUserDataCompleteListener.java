/*
 * Single callback that passes a status code, the user info and the server error info.
 */
package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;

/**
<code>OnGetUserDataCompleteListener</code>
 */
@Keep
public interface OnGetUserDataCompleteListener {
    void onComplete(int status, SXFIUserInfo user, SXFIServerErrorInfo errorInfo);
}
