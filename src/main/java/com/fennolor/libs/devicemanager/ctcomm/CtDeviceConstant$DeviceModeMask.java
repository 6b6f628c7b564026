package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Bit n here corresponds to DeviceModeID value n + 1, e.g. WIFI_PLAYBACK ID 0x0B is 1 << 10 =
 * 0x400. DeviceModeID.UNDEFINED has no bit. Several modes may be set in one value.
 */
@Keep
public class CtDeviceConstant$DeviceModeMask {
/**
     * Bluetooth playback
     */
    public static final int DEVICE_MODE_BLUETOOTH = 0x01;

    /**
     * SD card playback
     */
    public static final int DEVICE_MODE_SDCARD_PLAYBACK = 0x02;

    /**
     * SD card playback & recording
     */
    public static final int DEVICE_MODE_SDCARD_PLAYBACK_RECORDING = 0x04;

    /**
     * Auxiliary playback
     */
    public static final int DEVICE_MODE_AUX_PLAYBACK = 0x08;

    /**
     * HDMI playback
     */
    public static final int DEVICE_MODE_HDMI_PLAYBACK = 0x10;

    /**
     * RCA playback
     */
    public static final int DEVICE_MODE_RCA_PLAYBACK = 0x20;

    /**
     * Optical playback
     */
    public static final int DEVICE_MODE_OPTICAL_PLAYBACK = 0x40;

    /**
     * OTT playback
     */
    public static final int DEVICE_MODE_OTT_PLAYBACK = 0x80;

    /**
     * USB Flash Drive playback
     */
    public static final int DEVICE_MODE_USB_FLASH_DRIVE_PLAYBACK = 0x100;

    /**
     * HDMI ARC playback
     */
    public static final int DEVICE_MODE_HDMI_ARC_PLAYBACK = 0x200;

    /**
     * WiFi playback
     */
    public static final int DEVICE_MODE_WIFI_PLAYBACK = 0x400;
}
