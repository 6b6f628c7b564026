package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$Vendor {
    /**
     * 0xFFFFFFFF is -1 as an int, so find(-1) matches UNDEFINED directly; every other unmatched
     * value also yields UNDEFINED.
     */
    UNDEFINED(0xFFFFFFFF),
    CREATIVE(0x41E);

    public final int value;

    /**
     * Constructor
     *
     * @param value a unique integer value to represent respective vendor
     */
    CtDeviceConstant$Vendor(int value) {
        this.value = value;
    }

    /**
     * Find the vendor by using the respective value
     *
     * @param value the value to match
     * @return vendor
     */
    public static CtDeviceConstant$Vendor find(int value) {
        for (CtDeviceConstant$Vendor vendor : values()) {
            if (vendor.value == value) {
                return vendor;
            }
        }
        return UNDEFINED;
    }
}
