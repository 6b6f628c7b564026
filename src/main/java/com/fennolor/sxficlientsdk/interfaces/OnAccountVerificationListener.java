/*
 * Callbacks for passcode requests and passcode checks; each one reports an op status code and an
 * SXFIServerErrorInfo.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.RegionType;
import com.fennolor.sxficlientsdk.SXFIServerErrorInfo;

@Keep
public interface OnAccountVerificationListener {
    public void onPasscodeRequest(int statusCode, int opStatusCode, SXFIServerErrorInfo error);
    /**
     * Like onPasscodeRequest, but also passes a RegionType for the third-party request.
     */
    public void onPasscodeRequest3rdParty(int statusCode, int opStatusCode, RegionType countryCode, SXFIServerErrorInfo error);
    /**
     * Delivers a passcodeToken. OpStatusCode has separate codes for an expired token and an
     * invalid one.
     */
    public void onVerifyResetPasswordPasscode(int status, String passcodeToken, int opStatusCode, SXFIServerErrorInfo error);
    public void onVerifyEmailWithPasscode(int opStatusCode, SXFIServerErrorInfo error);
}
