package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * A set bit marks that page unavailable. Bits follow UnavailableFeatureType as 1 << (type - 1),
 * e.g. ADVANCED_CONTROL 0x03 is 0x04; GENERAL_FEATURE 0x00 has no bit.
 */
@Keep
public class CtDeviceConstant$GeneralFeatureMask {

    /**
     * Malcolm feature is unavailable
     */
    public static final int UNAVAILABLE_GENERAL_FEATURE_MASK_MALCOLM = 0x01;

    /**
     * Hardware control page is unavailable
     */
    public static final int UNAVAILABLE_GENERAL_FEATURE_MASK_HARDWARE_CONTROL = 0x02;

    /**
     * Advanced control page is unavailable
     */
    public static final int UNAVAILABLE_GENERAL_FEATURE_MASK_ADVANCED_CONTROL = 0x04;

    /**
     * Feature control page is unavailable
     */
    public static final int UNAVAILABLE_GENERAL_FEATURE_MASK_FEATURE_CONTROL = 0x08;

    /**
     * Playback monitoring sources control page is unavailable
     */
    public static final int UNAVAILABLE_GENERAL_FEATURE_MASK_PLAYBACK_MONITORING_SOURCES = 0x10;

    /**
     * Recording sources control page is unavailable
     */
    public static final int UNAVAILABLE_GENERAL_FEATURE_MASK_RECORDING_SOURCES = 0x20;
}
