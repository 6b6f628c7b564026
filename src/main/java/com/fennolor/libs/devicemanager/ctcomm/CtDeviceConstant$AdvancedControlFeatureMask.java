package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Features related to Advanced Control Page
 */
@Keep
public class CtDeviceConstant$AdvancedControlFeatureMask {

    /**
     * Bluetooth auto connect mask
     */
    public static final int ADVANCED_CONTROL_BLUETOOTH_AUTO_CONNECT = 0x01;
    /**
     * Room calibration / Audio Expansion mask
     */
    public static final int ADVANCED_CONTROL_ROOM_CALIBRATION = 0x02;
    /**
     * Bluetooth Modular System Setup mask
     */
    public static final int ADVANCED_CONTROL_BLUETOOTH_MODULAR_SYSTEM_SETUP = 0x04;
    /**
     * I2C Passthrough control mask
     */
    public static final int ADVANCED_CONTROL_I2C_PASSTHROUGH = 0x08;
    /**
     * LED mask
     */
    public static final int ADVANCED_CONTROL_LED = 0x10;
    /**
     * Jack selector function mask
     */
    public static final int ADVANCED_CONTROL_JACK_SELECTOR = 0x20;
    /**
     * Device display time mask
     */
    public static final int ADVANCED_CONTROL_DEVICE_DISPLAY_TIME = 0x40;
    /**
     * White noise function mask
     */
    public static final int ADVANCED_CONTROL_WHITE_NOISE = 0x80;
}
