/*
 * Two-step callback: one call when the download starts, then one with the status, firmware path
 * and error info when it ends.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIServerErrorInfo;

@Keep
    public interface OnDownloadFWDataCompleteListener {
    void onFWDataDownloadStarted();
    void onFWDataDownloadComplete(int opStatus, String firmwarePath, SXFIServerErrorInfo error);
}
