/*
 * Reports a version lookup: result code, Android version name and code as strings, plus rate-limit
 * detail.
 */
package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

import com.fennolor.xfial.CloudRateLimitErrorDetail;

@Keep
public interface OnQueryAppStoreVersionListener {
    void onComplete(int resultCode, String androidVersionName, String androidVersionCode, CloudRateLimitErrorDetail rateLimitErrorDetail);
}
