package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

import java.util.List;

/**
 * <code>OnGetHeadProfileListCompleteListener</code>
 */

@Keep
public interface OnGetHeadProfileListCompleteListener {

    /**
     * Callback for the list of user head profile data
     */
    void onGetHeadProfileList(int status, List<SXFIHeadProfileInfo> data, SXFIServerErrorInfo errorInfo);
}
