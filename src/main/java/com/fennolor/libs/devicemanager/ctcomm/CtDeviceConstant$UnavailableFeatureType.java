package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Types 0x01 to 0x06 match GeneralFeatureMask bits as 1 << (value - 1), e.g. RECORDING_SOURCES
 * 0x06 is 0x20; GENERAL_FEATURE 0x00 has no bit.
 */
@Keep
public enum CtDeviceConstant$UnavailableFeatureType {
    /**
     * General feature type
     */
    GENERAL_FEATURE(0x00),

    /**
     * Malcolm feature type
     */
    MALCOLM(0x01),

    /**
     * Hardware control type
     */
    HARDWARE_CONTROL(0x02),

    /**
     * Advanced control type
     */
    ADVANCED_CONTROL(0x03),

    /**
     * Feature control type
     */
    FEATURE_CONTROL(0x04),

    /**
     * Playback monitoring sources type
     */
    PLAYBACK_MONITORING_SOURCES(0x05),

    /**
     * Recording sources type
     */
    RECORDING_SOURCES(0x06);

    public final int value;

    CtDeviceConstant$UnavailableFeatureType(int value) {
        this.value = value;
    }

    /**
     * Find the unavailable feature type by using its value
     *
     * @param value integer value to search and match with the respective unavailable feature type
     * @return unavailable feature type
     */
    public static CtDeviceConstant$UnavailableFeatureType find(int value) {
        // Throws IllegalArgumentException for any value outside 0x00 to 0x06.
        for (CtDeviceConstant$UnavailableFeatureType unavailableFeatureType : values()) {
            if (unavailableFeatureType.value == value) {
                return unavailableFeatureType;
            }
        }

        throw new IllegalArgumentException("Unsupported type: " + value);
    }
}
