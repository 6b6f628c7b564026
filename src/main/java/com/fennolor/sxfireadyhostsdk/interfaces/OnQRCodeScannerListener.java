/*
 * Abstract adapter that gives empty bodies to both QR scanner callbacks, so a subclass overrides
 * only the ones it needs. Any callback it does not override is silently ignored.
 */
package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIQRCodeOperation;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

/**
 * <code>OnQRCodeScannerListener</code>
 */
@Keep
public abstract class OnQRCodeScannerListener implements OnQRCodeScannerListenerImpl {

    @Override
    public void onRequestQRTokenComplete(SXFIQRCodeOperation operation, int status, SXFIServerErrorInfo info) {
    }

    @Override
    public void onComplete(String qrToken, int errorCode, SXFIServerErrorInfo errorInfo) {
    }
}
