/*
 * Maps each named device command to an opcode and subcode byte pair. Every pair is distinct, so
 * fromCodes can turn a received pair back into exactly one constant. Opcodes group related
 * commands, such as 0x98 for the FILE_TRANSFER_ constants. Several message classes use the same
 * numbers as command ids: ConfigCommand's 111 is 0x6f, and ChannelCommand's variant 1 uses 0x98
 * with operation 5.
 */
package app.pelvibex;

public enum CommandCode {
    GET_SXFI_SUPPORTED((byte)0x6f, (byte)0x01),

    GET_SXFI_ENABLED_STATE((byte)0x6f, (byte)0x18),

    SET_SXFI_ENABLED_STATE((byte)0x6f, (byte)0x19),

    /**
     * Several opcodes pair with subcode 0xff, which as a byte equals -1.
     */
    GET_PROTOCOL_VER((byte)0x01, (byte)0xff),

    GET_MAX_PAYLOAD_SIZE((byte)0x03, (byte)0xff),

    GET_HW_BTN_SUPPORT((byte)0x26, (byte)0x05),

    SET_HW_BTN((byte)0x26, (byte)0x07),

    GET_HW_BTN((byte)0x26, (byte)0x08),

    GET_GENERAL_INFO((byte)0x09, (byte)0x00),

    GET_FW_VER((byte)0x09, (byte)0x01),

    GET_FW_VER_STR((byte)0x09, (byte)0x02),

    GET_SERIAL_NUM((byte)0x09, (byte)0x03),

    GET_DEVICE_CLASS((byte)0x09, (byte)0x04),

    GET_AUTH_ID((byte)0x09, (byte)0x05),

    GET_SXFI_CERT((byte)0x09, (byte)0x0A),

    FACTORY_RESET((byte)0x9b, (byte)0xff),

    GET_MALCOLM_FEATURE_SUPPORT((byte)0x10, (byte)0xff),

    SET_MALCOLM_PARAM((byte)0x12, (byte)0xff),

    GET_SPEAKER_OUTPUT_TARGET((byte)0x2c, (byte)0x01),

    GET_BT_MAC_ADDR((byte)0x60, (byte)0x02),

    GET_SXFI_CAPABILITIES((byte)0x6f, (byte)0x00),

    GET_MULTI_MODE_HEAD_PROFILE_ENABLE((byte)0x6f, (byte)0x03),

    GET_ACTIVE_HP_INFO((byte)0x6f, (byte)0x06),

    DELETE_HP((byte)0x6f, (byte)0x07),

    GET_SYNCHRONOUS_MODE((byte)0x6f, (byte)0x09),

    SET_SYNCHRONOUS_MODE((byte)0x6f, (byte)0x0A),

    GET_SUPPORTED_HEAD_PROFILE_MODE_CHANNEL((byte)0x6f, (byte)0x0b),

    SET_ACTIVE_MULTI_MODE_HEAD_PROFILE((byte)0x6f, (byte)0x0C),

    GET_ACTIVE_MULTI_MODE_HEAD_PROFILE_CHANNEL((byte)0x6f, (byte)0x0d),

    GET_ACTIVE_AUDIO_OUTPUT_CONFIG((byte)0x6f, (byte)0x0f),

    SET_HEAD_PROFILE_TRANSFER_INFO((byte)0x6f, (byte)0x17),

    SET_SXFI_PROCESSING_STATE((byte)0x6f, (byte)0x1b),

    GET_DEFAULT_HEAD_PROFILE_EXIST((byte)0x6f, (byte)0x1c),

    GET_EARBUD_CONNECTION_INFO((byte)0x6f, (byte)0x20),

    SET_TRANSPORT_GAIN((byte)0x6f, (byte)0x1f),

    GET_HEAD_PROFILE_METADATA_INFO((byte)0x6f, (byte)0x21),

    SET_ACTIVE_AUDIO_OUTPUT_CONFIG((byte)0x6f, (byte)0x22),

    GET_MULTI_MODE_HEAD_PROFILE_SELECTION((byte)0x6f, (byte)0x23),

    GET_SXFI_FEATURES((byte)0x6f, (byte)0x24),

    GET_CONNECTION_MODE((byte)0x0c, (byte)0x01),

    EXIT_CONNECTION_MODE((byte)0x0c, (byte)0x00),

    GET_RELAY_DEVICE_CONTROL_SUPPORT((byte)0x71, (byte)0x00),

    GET_RELAY_CONNECTED_DEVICES((byte)0x71, (byte)0x01),

    GET_CHARGING_STATUS((byte)0x71, (byte)0x07),

    GET_MULTI_PACKET_CMD_CONTROL_SUPPORT((byte)0x72, (byte)0x00),

    GET_MULTI_PACKET_CMD_ENABLE_STATE((byte)0x72, (byte)0x01),

    SET_MULTI_PACKET_CMD_ENABLE_STATE((byte)0x72, (byte)0x02),

    GET_AUDIO_WIRELESS_CONTROL_SUPPORT((byte)0x76, (byte)0x00),

    GET_AUDIO_WIRELESS_DEVICE_TYPE((byte)0x76, (byte)0x01),

    GET_DEVICE_CONNECTION_INFO((byte)0x76, (byte)0x02),

    GET_SXFI_PRODUCTION_SUPPORTED_OPERATIONS((byte)0x77, (byte)0x00),

    QUERY_LICENSE_VERSION((byte)0x77, (byte)0x01),

    GET_PERSONAL_MAC_ADDRESS((byte)0x77, (byte)0x02),

    VERIFY_LICENSE((byte)0x77, (byte)0x03),

    GET_SXFI_COMMAND_PASSTHROUGH_SUPPORT((byte)0xaa, (byte)0x00),

    GET_USE_PASSTHROUGH_FOR_SPECIFIC_COMMANDS((byte)0xaa, (byte)0x02),

    /**
     * File transfer subcodes run from 0x02 to 0x09. TransferSetupCommand and TransferChunkCommand
     * build command 0x98 frames with operations 2 and 4.
     */
    FILE_TRANSFER_START((byte)0x98, (byte)0x02),

    FILE_TRANSFER_SETUP((byte)0x98, (byte)0x03),

    FILE_TRANSFER_SEND((byte)0x98, (byte)0x04),

    FILE_TRANSFER_SHIFT_WINDOW((byte)0x98, (byte)0x05),

    FILE_TRANSFER_INFO((byte)0x98, (byte)0x06),

    FILE_TRANSFER_TRIGGER((byte)0x98, (byte)0x07),

    FILE_TRANSFER_TYPE_SUPPORT((byte)0x98, (byte)0x08),

    FILE_TRANSFER_SET_RESULT((byte)0x98, (byte)0x09),

    CT_GUARD_GENERIC((byte)0x59, (byte)0xff);

    /**
     * Both codes are signed Java bytes, so 0xff is stored as -1 and matches only values cast the
     * same way.
     */
    public final byte opcode;
    public final byte subcode;

    private CommandCode(byte opcode, byte subcode) {
        this.opcode = opcode;
        this.subcode = subcode;
    }

    /**
     * Scans the constants in declaration order and returns null, not a default, when no pair
     * matches. For example, (byte)0x98, (byte)0x04 gives FILE_TRANSFER_SEND, while (byte)0x98,
     * (byte)0x01 gives null.
     */
    public static CommandCode fromCodes(byte opcode, byte subcode) {
        for (var cc : values()) {
            if (cc.opcode == opcode && cc.subcode == subcode) return cc;
        }
        return null;
    }
}
