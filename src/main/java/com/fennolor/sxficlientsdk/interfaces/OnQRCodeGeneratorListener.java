/*
 * Callbacks for generating a QR code: the code data as bytes, a notice that it was scanned, then a
 * final status with SXFIUserInfo.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIUserInfo;

@Keep
public interface OnQRCodeGeneratorListener {
    public void onGetQRCodeData(byte[] qrcodeData);
    public void onQRCodeScanned ();
    public void onComplete (int status, SXFIUserInfo uinfo);
}
