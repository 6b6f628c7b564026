/*
 * Delivers a headphone mapping together with a stream status code and rate-limit detail in one
 * callback.
 */
package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

import com.fennolor.xfial.CloudRateLimitErrorDetail;
import com.fennolor.xfial.SXFIHeadphoneMapping;

@Keep
public interface SXFIHeadphoneMappingListener {
    void onSXFIHeadphoneMapping(SXFIHeadphoneMapping sxfiHeadphoneMapping, int streamStatus, CloudRateLimitErrorDetail rateLimitErrorDetail);
}
