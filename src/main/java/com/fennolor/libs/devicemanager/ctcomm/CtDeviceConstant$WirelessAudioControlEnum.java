package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Payload type for WIRELESS_AUDIO_CONTROL
 */
@Keep
public enum CtDeviceConstant$WirelessAudioControlEnum {
    /**
     * DEVICE_TYPE: Get product type
     */
    GET_WIRELESS_AUDIO_DEVICE_TYPE,

    /**
     * CONNECTION_INFO: Get device connection information
     */
    GET_DEVICE_CONNECTION_INFO
}
