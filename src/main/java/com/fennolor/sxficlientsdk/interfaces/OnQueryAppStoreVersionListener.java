/*
 * Reports an app store version string and a value named mandatory, passed as a String rather than
 * a boolean, with status and error info.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIServerErrorInfo;

@Keep
public interface OnQueryAppStoreVersionListener {
    public void onComplete(int opStatus, String version, String mandatory, SXFIServerErrorInfo error);
}
