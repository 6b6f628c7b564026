package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIQRCodeOperation;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

/**
 * <code>OnQRCodeScannerListenerImpl</code>
 */
@Keep
public interface OnQRCodeScannerListenerImpl {

    /**
     * Callback for the operation is completed
     *
     * @param qrToken   QR token of this QRCode session
     * @param errorCode Operation error (if not 0, the operation is not possible)
     */
    void onComplete(String qrToken, int errorCode, SXFIServerErrorInfo errorInfo);

    /**
     * Callback after requesting a QR Token
     *
     * @param qrCodeOperation Operation of this QRCode session
     * @param errorCode       Operation error (if not 0, the operation is not possible)
     */
    void onRequestQRTokenComplete(SXFIQRCodeOperation qrCodeOperation, int errorCode,
                                  SXFIServerErrorInfo errorInfo);
}
