/*
 * Callback receiving scanned QR code data first and the OpStatusCode result second, the reverse of
 * the other callbacks.
 */
package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

@Keep
public interface OnQRCodeScannerListener {

    void onComplete(String sXFICloud_QRCodeData, int opStatusCode);

}
