package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$DataTransferTypeIDEnum {

    FIRMWARE(0x01),
    RR_PROFILE(0x11),
    RR_PROFILE_STORE_ONLY(0x12),
    RR_METADATA(0x13),
    HP_COMP(0x14),
    USER_PROFILE(0x16),
    /**
     * UNKNOWN carries 0x00, so find(0x00) returns it by direct match.
     */
    UNKNOWN(0x00);

    public final int value;

    /**
     * Constructor
     *
     * @param value unique integer value to represent the data transfer type
     */
    CtDeviceConstant$DataTransferTypeIDEnum(int value) {
        this.value = value;
    }

    /**
     * Find the data transfer type ID by providing integer value
     *
     * @param value the value to match
     * @return available data transfer type ID
     */
    public static CtDeviceConstant$DataTransferTypeIDEnum find(int value) {
        // Unmatched values, including 0x15, also return UNKNOWN, so the result cannot tell them
        // apart from 0x00.
        for (CtDeviceConstant$DataTransferTypeIDEnum dataTransferTypeIDEnum : values()) {
            if (dataTransferTypeIDEnum.value == value) {
                return dataTransferTypeIDEnum;
            }
        }

        return UNKNOWN;
    }
}
