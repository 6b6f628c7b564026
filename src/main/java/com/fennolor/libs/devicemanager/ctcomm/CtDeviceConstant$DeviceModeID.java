package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$DeviceModeID {
    /**
     * Each nonzero ID n lines up with DeviceModeMask bit 1 << (n - 1), e.g. HDMI_PLAYBACK 0x05 is
     * mask 0x10.
     */
    UNDEFINED(0x00),
    BLUETOOTH(0x01),
    SDCARD_PLAYBACK(0x02),
    SDCARD_PLAYBACK_RECORDING(0x03),
    AUX_PLAYBACK(0x04),
    HDMI_PLAYBACK(0x05),
    RCA_PLAYBACK(0x06),
    OPTICAL_PLAYBACK(0x07),
    OTT_PLAYBACK(0x08),
    USB_FLASH_DRIVE_PLAYBACK(0x09),
    HDMI_ARC_PLAYBACK(0x0A),
    WIFI_PLAYBACK(0x0B);

    public final int value;

    CtDeviceConstant$DeviceModeID(int value){
        this.value = value;
    }

    /**
     * Find the respective device mode ID by using its value
     *
     * @param value integer value to match
     * @return device mode ID
     */
    public static CtDeviceConstant$DeviceModeID find(int value) {
        // Unmatched values return UNDEFINED rather than throwing.
        for (CtDeviceConstant$DeviceModeID deviceModeID : values()) {
            if (deviceModeID.value == value) {
                return deviceModeID;
            }
        }
        return UNDEFINED;
    }
}
