/*
 * Returns head profiles as a List of SXFIHeadProfileInfo with status and error info. It is the
 * list form of OnGetActiveHeadProfileCompleteListener.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIHeadProfileInfo;
import com.fennolor.sxficlientsdk.SXFIServerErrorInfo;

import java.util.List;

@Keep
public interface OnGetHeadProfileListCompleteListener {
    public void onGetHeadProfileList(int opStatus, List<SXFIHeadProfileInfo> hlist, SXFIServerErrorInfo error);
}
