package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

/**
 * <code>OnGetActiveHeadProfileCompleteListener</code>
 */

@Keep
public interface OnGetActiveHeadProfileCompleteListener {

    /**
     * Callback for active head profile data
     */
    void onGetHeadProfile(int status, SXFIHeadProfileInfo data, SXFIServerErrorInfo errorInfo);
}
