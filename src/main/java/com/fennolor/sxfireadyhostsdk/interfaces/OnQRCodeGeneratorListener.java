package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;

/**
 * <code>OnQRCodeGeneratorListener</code>
 */
@Keep
public interface OnQRCodeGeneratorListener {

    /**
     * Callback for QR code image data
     *
     * @param qrCode    data of QR code image
     */
    void onGetQRCodeData(byte[] qrCode);

    /**
     * Callback for QR code logged in
     */
    void onComplete(int status, SXFIUserInfo info);

    /**
     * Callback for QR code scanned
     */
    void onQRCodeScanned();
}
