package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Single-bit values that can be ORed into one mask. There is no find method, so decoding a mask
 * means testing each value with bitwise AND.
 */
@Keep
public enum CtDeviceConstant$SpeakerOutputTargetSelectionControl {

    /**
     * Line out as the mask
     */
    LINE_OUT(0x01),

    /**
     * Power amplifier out as the mask
     */
    POWER_AMPLIFIER_OUT(0x02),

    /**
     * Headphone as the mask
     */
    HEADPHONE(0x04),

    /**
     * RCA out as the mask
     */
    RCA_OUT(0x08),

    /**
     * Bluetooth out as the mask
     */
    BT_OUT(0x10),

    /**
     * USB host output as the mask
     */
    USB_HOST_OUTPUT(0x20),

    /**
     * SPDIF output as the mask
     */
    SPDIF_OUTPUT(0x40),

    /**
     * Headphone mirrored output as the mask
     */
    HEADPHONE_MIRRORED(0x80),

    /**
     * Line out mirrored as the mask
     */
    LINE_OUT_MIRRORED(0x100);

    public final int value;

    CtDeviceConstant$SpeakerOutputTargetSelectionControl(int value) {
        this.value = value;
    }
}
