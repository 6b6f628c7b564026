/*
 * Lists video resolutions in order from HD up to 8K, followed by UNKNOWN.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Payload type for GET_TV_VIDEO_RESOLUTION
 */
@Keep
public enum CtDeviceConstant$TVBoxVideoResolution {
    RES_HD,
    RES_FHD,
    RES_QHD,
    RES_UHD_4K,
    RES_8K,
    UNKNOWN
}
