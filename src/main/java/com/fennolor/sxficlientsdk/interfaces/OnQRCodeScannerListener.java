/*
 * Adapter that implements both OnQRCodeScannerListenerImpl methods with empty bodies, so a
 * subclass overrides only the callbacks it needs. Because it is abstract, it must be subclassed,
 * often anonymously.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIQRCodeOperation;
import com.fennolor.sxficlientsdk.SXFIServerErrorInfo;

@Keep
public abstract class OnQRCodeScannerListener implements OnQRCodeScannerListenerImpl {
    public void onRequestQRTokenComplete(SXFIQRCodeOperation action, int opStatus, SXFIServerErrorInfo error) { }
    public void onComplete(String qr_token, int opStatus, SXFIServerErrorInfo error) { }
}
