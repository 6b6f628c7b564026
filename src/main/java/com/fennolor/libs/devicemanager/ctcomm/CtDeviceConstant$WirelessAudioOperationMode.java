package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Operation mode for SET_ACTIVE_MODE response message
 */
@Keep
public enum CtDeviceConstant$WirelessAudioOperationMode {
    /**
     * Unicast ULL mode
     */
    UNICAST_ULL_MODE,

    /**
     * Unicast LEA mode
     */
    UNICAST_LEA_MODE,

    /**
     * Broadcast LEA mode
     */
    BROADCAST_LEA_MODE
}
