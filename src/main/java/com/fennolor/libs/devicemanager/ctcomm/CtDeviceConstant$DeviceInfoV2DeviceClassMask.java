/*
 * Holds single-bit masks for a device class field; each is a distinct power of two, so one value
 * can carry several classes, tested as (value & SPEAKER) != 0.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public class CtDeviceConstant$DeviceInfoV2DeviceClassMask {

    /**
     * Internal sound card
     */
    public static final int INTERNAL_SOUND_CARD = 0x01;

    /**
     * External sound card
     */
    public static final int EXTERNAL_SOUND_CARD = 0x02;

    /**
     * Speaker
     */
    public static final int SPEAKER = 0x04;

    /**
     * Headphone
     */
    public static final int HEADPHONE = 0x08;

    /**
     * SXFI device
     */
    public static final int SXFI_DEVICE = 0x10;

    /**
     * Relay Box
     */
    public static final int RELAY_BOX = 0x20;
}
