package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

/**
 * <code>OnDownloadFWDataCompleteListener</code>
 */
@Keep
public interface OnDownloadFWDataCompleteListener {

    /**
     * Callback for once the FW has started download
     */
    void onFWDataDownloadStarted();

    /**
     * Callback for once the FW data has been downloaded
     *
     * @param filePath  path of the downloaded file
     */
    void onFWDataDownloadComplete(int status, String filePath, SXFIServerErrorInfo errorInfo);
}
