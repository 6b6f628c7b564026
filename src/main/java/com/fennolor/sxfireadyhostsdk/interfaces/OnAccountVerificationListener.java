package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.RegionType;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

/**
 * <code>OnAccountVerificationListener</code>
 */
@Keep
public interface OnAccountVerificationListener {

    /**
     * Callback for reset password verify email passcode
     * User must enter the passcode send in his registered/input email address to proceed the reset password process
     */
    void onPasscodeRequest(int requestPasscodeType, int userType, SXFIServerErrorInfo errorInfo);

    /**
     * Callback for reset password verify passcode
     * User must enter the passcode send in his registered/input email/phone number to set new password
     */
    void onVerifyResetPasswordPasscode(int resetPwd, String token, int userType,
                                       SXFIServerErrorInfo errorInfo);


    /**
     * Callback for verify email passcode
     * User must enter the passcode send in his registered/input email address to finish verification process
     */
    void onVerifyEmailWithPasscode(int verifyEmail, SXFIServerErrorInfo errorInfo);

    /**
     * Callback for send verification passcode
     * User must enter the passcode send in his registered email address to finish verification process immediately
     */
    void onPasscodeRequest3rdParty(int verifyEmail, int userType, RegionType regionType,
                                   SXFIServerErrorInfo errorInfo);

}
