package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$SDCardOperation {
    /**
     * Declared out of numeric order, so ordinal() differs from value; e.g.
     * GET_PLAYBACK_ELAPSE_TIME has ordinal 2 but value 0x05. Read value for the numeric code.
     */
    GET_PLAYBACK_FOLDER_NAME(0x01),
    GET_PLAYBACK_FILE_INFO(0x02),
    GET_PLAYBACK_ELAPSE_TIME(0x05),
    GET_PLAYBACK_MODE(0x08),
    GET_RECORDING_FOLDER_NAME(0x07),
    GET_RECORDING_FILE_INFO(0x04),
    GET_RECORDING_ELAPSE_TIME(0x03),
    GET_RECORDING_REMAINING_TIME(0x06);

    public final int value;

    /**
     * Constructor
     *@param value integer value to represent the SD card operation
     */
    CtDeviceConstant$SDCardOperation(int value){
        this.value = value;
    }

    /**
     * Find the SD card operation by using the value
     * @param value integer value to be matched with SD card operation
     * @return respective SD card operation
     */
    public static CtDeviceConstant$SDCardOperation find(int value) {
        for (CtDeviceConstant$SDCardOperation sdCardOperation : values()) {
            if (sdCardOperation.value == value) {
                return sdCardOperation;
            }
        }

        // Throws for any value outside 0x01 to 0x08.
        throw new IllegalArgumentException("Unsupported operation: " + value);
    }
}
