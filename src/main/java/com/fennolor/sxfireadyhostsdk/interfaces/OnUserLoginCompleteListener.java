package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;

/**
 * <code>OnUserLoginCompleteListener</code>
 */
@Keep
public interface OnUserLoginCompleteListener {

    /**
     * Callback for the operation is completed
     *
     * @param status     Will be {@link SXFIStatusCode#SUCCESS} if login successful
     * @param info       user info
     */
    void onComplete(int status, SXFIUserInfo info, SXFIServerErrorInfo errorInfo);
}
