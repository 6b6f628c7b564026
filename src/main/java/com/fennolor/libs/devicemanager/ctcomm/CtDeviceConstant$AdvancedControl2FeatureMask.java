package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Advanced Control 2 Features
 */
@Keep
public class CtDeviceConstant$AdvancedControl2FeatureMask {

    /**
     * File Transfer feature mask
     */
    public static final int ADVANCED_CONTROL_2_FILE_TRANSFER = 0x01;
    /**
     * Audio prompt feature mask
     */
    public static final int ADVANCED_CONTROL_2_AUDIO_PROMPT = 0x02;
    /**
     * Speaker add-on feature mask
     */
    public static final int ADVANCED_CONTROL_2_SPEAKER_ADD_ONS = 0x04;
    /**
     * Factory reset feature mask
     */
    public static final int ADVANCED_CONTROL_2_FACTORY_RESET = 0x08;
    /**
     * Devices mode feature mask
     */
    public static final int ADVANCED_CONTROL_2_DEVICE_MODE = 0x10;
    /**
     * SD Card Playback & Recording feature mask
     */
    public static final int ADVANCED_CONTROL_2_SDCARD_PLAYBACK_AND_RECORDING = 0x20;
    /**
     * SD Card memory feature mask
     */
    public static final int ADVANCED_CONTROL_2_SDCARD_MEMORY = 0x40;
    /**
     * Audio preset response mask
     */
    public static final int ADVANCED_CONTROL_2_AUDIO_PRESET = 0x80;
    /**
     * Megaphone feature mask
     */
    public static final int ADVANCED_CONTROL_2_MEGAPHONE = 0x100;
    /**
     * Device name mask
     */
    public static final int ADVANCED_CONTROL_2_DEVICE_NAME = 0x200;
    /**
     * Relay message feature mask
     */
    public static final int ADVANCED_CONTROL_2_RELAY_MESSAGE = 0x400;
}
