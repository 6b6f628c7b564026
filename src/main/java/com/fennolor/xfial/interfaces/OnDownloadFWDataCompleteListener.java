package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

/**
 * Two-phase callback: a start notice first, then completion with a status code and a file path.
 */
@Keep
public interface OnDownloadFWDataCompleteListener {

    /**
     * The callback when the firmware data download starts
     */
    void onFWDataDownloadStarted();

    /**
     * The callback of success or failed operation
     * @param opStatusCode
     * @param fileNamePath
     */
    void onFWDataDownloadComplete(int opStatusCode, String fileNamePath);
}
