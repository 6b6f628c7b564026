/*
 * Single callback delivering a result code, the fetched user info, and rate-limit detail.
 */
package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

import com.fennolor.xfial.CloudRateLimitErrorDetail;
import com.fennolor.xfial.SXFIUserInfo;

@Keep
public interface OnGetUserDataCompleteListener {
    void onComplete(int resultCode, SXFIUserInfo userData, CloudRateLimitErrorDetail rateLimitErrorDetail);
}
