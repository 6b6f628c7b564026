package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

@Keep
public interface OnQRCodeGeneratorListener {

    /**
     * The callback of success or failed operation
     * @param statusCode
     * @param operation
     * @param redirectionUrlPath
     */
    void onComplete(int statusCode, String operation, String redirectionUrlPath);
    /**
     * Separate hooks for the scan notice and the raw code bytes, apart from final completion.
     */
    void onQRCodeScanned();
    void onGetQRCodeData(byte[] data);
}
