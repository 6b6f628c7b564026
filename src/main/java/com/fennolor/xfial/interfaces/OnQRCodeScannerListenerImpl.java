/*
 * Two callbacks: one gets the QR operation after a token request, the other a scanned code string,
 * each with a result and rate-limit detail.
 */
package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

import com.fennolor.xfial.CloudRateLimitErrorDetail;
import com.fennolor.xfial.SXFIQRCodeOperation;

@Keep
public interface OnQRCodeScannerListenerImpl {
    void onRequestQRTokenComplete(SXFIQRCodeOperation qrCodeOperation, int result, CloudRateLimitErrorDetail rateLimitErrorDetail);
    void onComplete(String qrcode, int result, CloudRateLimitErrorDetail rateLimitErrorDetail);
}
