package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

import com.fennolor.xfial.SXFIHeadProfileInfo;

/**
 * Delivers a single head profile with its status code, not a list.
 */
@Keep
public interface OnGetActiveHeadProfileCompleteListener {

    /**
     * The callback of success or failed operation
     * @param opStatusCode
     * @param retData
     */
    void onGetHeadProfile(int opStatusCode, SXFIHeadProfileInfo retData);
}
