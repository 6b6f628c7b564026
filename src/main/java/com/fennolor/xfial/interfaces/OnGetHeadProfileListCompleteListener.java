package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

import com.fennolor.xfial.SXFIHeadProfileInfo;

import java.util.List;

/**
 * Returns every head profile as a list, unlike the single active-profile callback.
 */
@Keep
public interface OnGetHeadProfileListCompleteListener {

    /**
     * The callback of all head profile information
     * @param opStatusCode
     * @param retData
     */
    void onGetHeadProfileList(int opStatusCode, List<SXFIHeadProfileInfo> retData);
}
