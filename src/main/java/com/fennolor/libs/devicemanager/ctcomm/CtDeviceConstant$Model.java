package com.fennolor.libs.devicemanager.ctcomm;

import devmanager.SacDevManager;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$Model {
    UNDEFINED(0xFFFFFFFF),
    CREATIVE_SUPERXFI_AMP(0x6007),
    AVATAR(0x10001);

    public final int value;

    /**
     * Constructor
     *
     * @param value a unique integer value to represent the respective model
     */
    CtDeviceConstant$Model(int value) {
        this.value = value;
    }

    /**
     * Find the respective device model ID by providing the integer value
     *
     * @param ctDeviceManager the device manager whose offset is added to the value
     * @param value the value to match
     * @return available device model ID
     */
    public static CtDeviceConstant$Model find(SacDevManager ctDeviceManager, int value) {
        for (CtDeviceConstant$Model model : values()) {
            // Matches modelOffset plus value, not value alone; with modelOffset 0x6000, value 0x07
            // gives 0x6007 and CREATIVE_SUPERXFI_AMP. The int sum wraps on overflow.
            if (model.value == ctDeviceManager.modelOffset + value) {
                return model;
            }
        }
        return UNDEFINED;
    }
}
