package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$MalcolmProfileType {
    PLAYBACK(0x00),
    RECORD(0x01),
    MEGAPHONE(0x02),
    SIREN(0x03),
    GRAPHIC_EQUALIZER(0x04);

    public final int value;

    /**
     * Constructor
     *
     * @param value unique integer value to represent the malcolm profile type
     */
    CtDeviceConstant$MalcolmProfileType(int value){
        this.value = value;
    }

    /**
     * Find the malcolm profile type by using the respective value
     *
     * @param value the value to be matched with malcolm profile type
     * @return malcolm profile type
     */
    public static CtDeviceConstant$MalcolmProfileType find(int value) {
        // Throws IllegalArgumentException for any value outside 0x00 to 0x04 instead of returning
        // a default.
        for (CtDeviceConstant$MalcolmProfileType malcolmProfileType : values()) {
            if (malcolmProfileType.value == value) {
                return malcolmProfileType;
            }
        }

        throw new IllegalArgumentException("Unsupported type: " + value);
    }
}
