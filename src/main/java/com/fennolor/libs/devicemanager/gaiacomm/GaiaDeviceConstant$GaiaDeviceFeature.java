/*
 * Maps the numeric feature identifiers a device reports to enum constants. The numbers are sparse
 * (0, 1, 3, 4, 6, 8, 9, 16), so lookup scans the constants instead of indexing by ordinal.
 */
package com.fennolor.libs.devicemanager.gaiacomm;

import androidx.annotation.Keep;

/**
 * list the optional features supported by the device.
 */
@Keep
public enum GaiaDeviceConstant$GaiaDeviceFeature {
    GAIA_FRAMEWORK (0),         // GAIA Framework
    EAR_BUD_APPLICATION (1),     // EarbudApplication
    VOICE_UI (3),               // VoiceUI
    DEBUG (4),                  // Debug
    DEVICE_FIRMWARE_UPGRADE (6),// DFU
    AUDIO_CURATION (8),         // AudioCuration
    FIT_STATUS (9),             // FIT Status
    TUNNEL (16);                // Tunneling

    public final int value;

    private GaiaDeviceConstant$GaiaDeviceFeature(int value){
        this.value = value;
    }

    /**
     * Does a linear scan over values(). It returns null for a number that has no constant, such as
     * 2 or 5, so callers must check for null.
     */
    public static GaiaDeviceConstant$GaiaDeviceFeature getGaiaDeviceFeature(int value) {
        for (GaiaDeviceConstant$GaiaDeviceFeature item : GaiaDeviceConstant$GaiaDeviceFeature.values()) {
            if (item.getValue() == value) return item;
        }
        return null;
    }

    public int getValue() {
        return this.value;
    }
}
