package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Payload type for GET_WIRELESS_AUDIO_DEVICE_TYPE
 */
@Keep
public enum CtDeviceConstant$WirelessAudioDeviceType {
    /**
     * Non-wireless device
     */
    NON_WIRELESS,

    /**
     * Wireless Audio Dongle
     */
    WIRELESS_AUDIO_DONGLE,

    /**
     * Wireless Audio Headset
     */
    WIRELESS_AUDIO_HEADSET
}
