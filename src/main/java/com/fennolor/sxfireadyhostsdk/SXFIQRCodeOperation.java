/*
 * Describes one QR code operation. The type is fixed at construction, and the token and requester
 * ID are set later as a pair. isRequesterMacOrPC compares the stored requester with two app string
 * resources.
 */
package com.fennolor.sxfireadyhostsdk;

import com.fennolor.apps.superxfiplayer.R;
import android.content.Context;

import androidx.annotation.Keep;

@Keep
public class SXFIQRCodeOperation
{
    private final String mQRCodeOpType;
    private String mQRCodeToken;
    private String mQRCodeRequesterID;

    public SXFIQRCodeOperation (String opType)
    {
        mQRCodeOpType = opType;
    }

    public String getQRCodeType()
    {
        return mQRCodeOpType;
    }

    public String getQrCodeRequesterID ()
    {
        return mQRCodeRequesterID;
    }

    public String getQrCodeToken ()
    {
        return mQRCodeToken;
    }

    /**
     * Returns false for a null context or an unset requester; the match is exact and
     * case-sensitive.
     */
    public boolean isRequesterMacOrPC(Context appCtx)
    {
        if (appCtx == null)
        {
            return false;
        }
        
        String pcMacID = appCtx.getString(R.string.qrcode_auth_requester_mac_id);
        String pcID = appCtx.getString (R.string.qrcode_auth_requester_pc_id);
        if (mQRCodeRequesterID != null && (mQRCodeRequesterID.equals(pcMacID) || mQRCodeRequesterID.equals(pcID)))
        {
            return true;
        }
        
        return false;
    }

    /**
     * Sets token and requester together, so the requester check reflects the last login token set.
     */
    public void setQRCodeLoginToken(String token, String requester)
    {
        mQRCodeToken = token;
        mQRCodeRequesterID = requester;
    }
}
