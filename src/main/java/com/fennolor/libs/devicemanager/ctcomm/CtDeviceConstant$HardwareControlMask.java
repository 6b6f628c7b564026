package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Hardware control mask
 */
@Keep
public class CtDeviceConstant$HardwareControlMask {

    /**
     * Bit 0 of HardwareControl_supported, indicate supporting volume control
     */
    public static final int HARDWARE_CONTROL_VOLUME_CONTROL = 0x01;

    /**
     * Bit 1 of HardwareControl_supported, indicate supporting button control
     */
    public static final int HARDWARE_CONTROL_BUTTON_CONTROL = 0x02;

    /**
     * Bit 2 of HardwareControl_supported, indicate supporting battery control
     */
    public static final int HARDWARE_CONTROL_BATTERY_CONTROL = 0x04;

    /**
     * Bit 3 of HardwareControl_supported, indicate supporting speaker configuration
     */
    public static final int HARDWARE_CONTROL_SPEAKER_CONFIGURATION = 0x08;

    /**
     * Bit 4 of HardwareControl_supported, indicate supporting mixer control
     */
    public static final int HARDWARE_CONTROL_MIXER_CONTROL = 0x10;

    /**
     * Bit 5 of Hardware Control Supported, indicate support Speaker Model Selection Control
     */
    public static final int HARDWARE_CONTROL_SPEAKER_MODEL_SELECTION_CONTROL = 0x20;

    /**
     * Bit 6 of Hardware Control Supported, indicate support Speaker Preset Selection Control
     */
    public static final int HARDWARE_CONTROL_SPEAKER_PRESET_SELECTION_CONTROL = 0x40;

    /**
     * Bit 7 of Hardware Control Supported, indicate support Speaker Output Target Selection Control
     */
    public static final int HARDWARE_CONTROL_SPEAKER_OUTPUT_TARGET_SELECTION_CONTROL = 0x80;
}
