/*
 * Scanner callbacks: one after a QR token request, carrying an SXFIQRCodeOperation, and one final
 * call carrying the qr_token. Implementers must define both methods, unlike subclasses of
 * OnQRCodeScannerListener.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIQRCodeOperation;
import com.fennolor.sxficlientsdk.SXFIServerErrorInfo;

@Keep
public interface OnQRCodeScannerListenerImpl {
    public void onRequestQRTokenComplete(SXFIQRCodeOperation action, int opStatus, SXFIServerErrorInfo error);
    public void onComplete(String qr_token, int opStatus, SXFIServerErrorInfo error);
}
