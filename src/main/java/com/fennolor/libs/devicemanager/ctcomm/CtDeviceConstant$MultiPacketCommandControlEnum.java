package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Multi Packet Command Control Enum
 */
@Keep
public enum CtDeviceConstant$MultiPacketCommandControlEnum {
    /**
     * Query multiPacket command support.
     *Return 1 if support multiPacket command, 0 if not support
     */
    GET_MULTIPACKET_CONTROL_SUPPORT,

    /**
     * Get multiPacket enable state, 1 is enable, 0 is disable
     *If Get multiPacket enable state does not opcode is supported, app should always assume multi-packet command is enabled
     */
    GET_MULTIPACKET_ENABLE_STATE,

    /**
     * Set multiPacket enable state, 1 is enable, 0 is disable
     */
    SET_MULTIPACKET_ENABLE_STATE,
}
