package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$SDCardPlaybackMode {
    UNDEFINED(0x00),
    SHUFFLE(0x01),
    REPEAT(0x02);

    public final int value;

    /**
     * Constructor
     *@param value integer value to represent the SD card playback mode
     */
    CtDeviceConstant$SDCardPlaybackMode(int value){
        this.value = value;
    }

    /**
     * Find the respective SD card playback mode by using its value
     *@param value integer value to be matched with available SD card playback mode
     * @return respective SD card playback mode
     */
    public static CtDeviceConstant$SDCardPlaybackMode find(int value) {
        // Both 0x00 and any unmatched value return UNDEFINED, so the result cannot tell them
        // apart.
        for (CtDeviceConstant$SDCardPlaybackMode sdCardPlaybackMode : values()) {
            if (sdCardPlaybackMode.value == value) {
                return sdCardPlaybackMode;
            }
        }
        return UNDEFINED;
    }
}
