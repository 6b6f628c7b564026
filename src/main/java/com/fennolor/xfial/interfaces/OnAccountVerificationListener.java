/*
 * Callbacks for passcode requests, email verification by passcode, and reset-password passcode
 * checks; the last also delivers the reset token, and each receives rate-limit detail.
 */
package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

import com.fennolor.xfial.CloudRateLimitErrorDetail;

@Keep
public interface OnAccountVerificationListener {
    void onPasscodeRequest(int accountStatus, int resultCode, CloudRateLimitErrorDetail rateLimitErrorDetail);
    void onVerifyEmailWithPasscode(int accountStatus, CloudRateLimitErrorDetail rateLimitErrorDetail);
    void onVerifyResetPasswordPasscode(int accountStatus, String resetPasswordToken, int resultCode, CloudRateLimitErrorDetail rateLimitErrorDetail);
}
