/*
 * Returns the active head profile as an SXFIHeadProfileInfo with a status and error info.
 * OpStatusCode has separate codes for a null profile and an absent one.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIHeadProfileInfo;
import com.fennolor.sxficlientsdk.SXFIServerErrorInfo;

@Keep
public interface OnGetActiveHeadProfileCompleteListener {
    public void onGetHeadProfile(int opStatus, SXFIHeadProfileInfo hinfo, SXFIServerErrorInfo error);
}
