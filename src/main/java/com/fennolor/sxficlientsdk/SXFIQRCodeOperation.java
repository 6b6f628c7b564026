/*
 * Carries one QR code operation: a type string fixed at construction, plus a token and requester
 * ID filled in later through setQRCodeLoginToken. isRequesterMacOrPC compares the requester ID
 * with the app's Mac and PC string resources. setQRCodeLoginToken must therefore run first for
 * that check to return true.
 */
package com.fennolor.sxficlientsdk;

import android.content.Context;

import androidx.annotation.Keep;

import com.fennolor.apps.superxfiplayer.R;

@Keep
public class SXFIQRCodeOperation {

    public final String mQRCodeOpType;
    public String mQRCodeRequesterID;
    public String mQRCodeToken;

    public SXFIQRCodeOperation(String mQRCodeOpType) {
        this.mQRCodeOpType = mQRCodeOpType;
    }

    public void setQRCodeLoginToken(String mQRCodeToken, String mQRCodeRequesterID) {
        this.mQRCodeToken = mQRCodeToken;
        this.mQRCodeRequesterID = mQRCodeRequesterID;
    }

    public String getQRCodeType() {
        return mQRCodeOpType;
    }

    public String getQrCodeToken() {
        return mQRCodeToken;
    }

    public String getQrCodeRequesterID() {
        return mQRCodeRequesterID;
    }

    //True when the requester ID matches the Mac or PC label.
    public boolean isRequesterMacOrPC(final Context context) {
        boolean isMac = false;

        // With a null context or a null requester ID, the result stays false instead of throwing.
        if (context != null) {
            String macStr = context.getString(R.string.Mac);
            String pcStr = context.getString(R.string.PC);

            if (mQRCodeRequesterID != null && (mQRCodeRequesterID.equals(macStr) || mQRCodeRequesterID.equals(pcStr))) {
                isMac = true;
            }
        }

        return isMac;
    }
}
