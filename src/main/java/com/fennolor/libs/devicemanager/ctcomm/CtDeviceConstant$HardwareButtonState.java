package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$HardwareButtonState {
    /**
     * Button is off
     */
    OFF(0x00),

    /**
     * Button is on or pressed
     */
    ON_OR_PRESSED(0x01),

    /**
     * Button is double pressed
     */
    DOUBLE_PRESSED(0x02);

    public final int value;

    /**
     * Constructor
     *
     * @param value unique integer value to represent the hardware button state
     */
    CtDeviceConstant$HardwareButtonState(int value) {
        this.value = value;
    }

    /**
     * Find the respective hardware button state
     *
     * @param value the value to match with available hardware button state
     * @return available hardware button state
     */
    public static CtDeviceConstant$HardwareButtonState find(int value) {
        // Unlike the other find methods here, an unmatched value such as 0x03 returns null, so
        // callers must check for null before dereferencing.
        for (CtDeviceConstant$HardwareButtonState hardwareButtonState : values()) {
            if (hardwareButtonState.value == value) {
                return hardwareButtonState;
            }
        }

        return null;
    }
}
