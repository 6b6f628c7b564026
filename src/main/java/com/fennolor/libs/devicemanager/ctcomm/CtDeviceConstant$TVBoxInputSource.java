package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Payload type for GET_TV_BOX_INPUT_SOURCE
 */
@Keep
public enum CtDeviceConstant$TVBoxInputSource {
    /**
     * Ordinals 0 to 3 equal the bracketed codes; UNKNOWN is ordinal 4.
     */
    AUTO,      // [0x00] SET - auto
    HDMI,      // [0x01] SET - HDMI
    ARC,       // [0x02] SET/GET - ARC
    EARC,      // [0x03] SET/GET - eARC
    UNKNOWN    //        GET - by custom
}
