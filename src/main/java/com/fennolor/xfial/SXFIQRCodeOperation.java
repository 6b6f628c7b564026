/*
 * Holds one QR code operation: its type is fixed at construction, while the token and requester ID
 * start null and are set together later.
 */
package com.fennolor.xfial;

import androidx.annotation.Keep;

@Keep
public class SXFIQRCodeOperation {
    public String mQRCodeeOpType;
    public String mQRCodeToken;
    public String mQRCodeRequesterID;

    public SXFIQRCodeOperation(String type){
        this.mQRCodeeOpType = type;
    }

    public String getQRCodeType() {
        return mQRCodeeOpType;
    }

    public String getQrCodeRequesterID() {
        return mQRCodeRequesterID;
    }

    public String getQrCodeToken() {
        return mQRCodeToken;
    }

    /**
     * Overwrites both values in one call, so they stay paired.
     */
    public void setQRCodeLoginToken(String token, String requestID) {
        this.mQRCodeToken = token;
        this.mQRCodeRequesterID = requestID;
    }
}
