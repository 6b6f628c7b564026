/*
 * Builds, once when the class loads, a table from each CommandCode ordinal to a case number. Each
 * code listed in the order array gets its position there plus one, so the first listed code gets
 * 1, the second 2, and so on. Codes that are not listed keep 0. The class has no instance state;
 * callers read the static array directly and index it by ordinal.
 */
package a2;

import app.pelvibex.CommandCode;

/**
 * The case number ActionClickListener.buildRequest builds each CommandCode under (0: not built).
 */
final class CommandSwitchMap {
    /**
     * Sized to the number of CommandCode constants, so every constant's ordinal is a valid index.
     * Java zero-fills new int arrays, which is how unlisted codes read 0.
     */
    static final int[] $SwitchMap$a2$CommandCode = new int[CommandCode.values().length];

    static {
        // A code's place in this array is its case number, so inserting, removing or moving an
        // entry renumbers every code after it. If a code were listed twice, the later position
        // would overwrite the earlier one.
        CommandCode[] order = {
                CommandCode.GET_PROTOCOL_VER, CommandCode.GET_MAX_PAYLOAD_SIZE,
                CommandCode.GET_SXFI_SUPPORTED, CommandCode.GET_SXFI_ENABLED_STATE,
                CommandCode.GET_MULTI_PACKET_CMD_CONTROL_SUPPORT, CommandCode.GET_MULTI_PACKET_CMD_ENABLE_STATE,
                CommandCode.GET_SXFI_CAPABILITIES, CommandCode.GET_SYNCHRONOUS_MODE,
                CommandCode.GET_GENERAL_INFO, CommandCode.GET_FW_VER_STR, CommandCode.GET_SERIAL_NUM,
                CommandCode.GET_DEVICE_CLASS, CommandCode.GET_AUTH_ID, CommandCode.GET_SXFI_CERT,
                CommandCode.GET_HW_BTN_SUPPORT, CommandCode.GET_SPEAKER_OUTPUT_TARGET,
                CommandCode.GET_ACTIVE_AUDIO_OUTPUT_CONFIG, CommandCode.GET_MULTI_MODE_HEAD_PROFILE_ENABLE,
                CommandCode.GET_MULTI_MODE_HEAD_PROFILE_SELECTION, CommandCode.GET_SXFI_FEATURES,
                CommandCode.GET_SXFI_COMMAND_PASSTHROUGH_SUPPORT, CommandCode.GET_USE_PASSTHROUGH_FOR_SPECIFIC_COMMANDS,
                CommandCode.GET_ACTIVE_MULTI_MODE_HEAD_PROFILE_CHANNEL, CommandCode.GET_ACTIVE_HP_INFO,
                CommandCode.GET_DEFAULT_HEAD_PROFILE_EXIST, CommandCode.GET_MALCOLM_FEATURE_SUPPORT,
                CommandCode.GET_RELAY_DEVICE_CONTROL_SUPPORT, CommandCode.GET_CHARGING_STATUS,
                CommandCode.GET_RELAY_CONNECTED_DEVICES, CommandCode.GET_AUDIO_WIRELESS_CONTROL_SUPPORT,
                CommandCode.GET_AUDIO_WIRELESS_DEVICE_TYPE, CommandCode.GET_DEVICE_CONNECTION_INFO,
                CommandCode.FACTORY_RESET, CommandCode.GET_SXFI_PRODUCTION_SUPPORTED_OPERATIONS,
                CommandCode.QUERY_LICENSE_VERSION, CommandCode.GET_PERSONAL_MAC_ADDRESS,
                CommandCode.FILE_TRANSFER_TYPE_SUPPORT, CommandCode.GET_BT_MAC_ADDR,
                CommandCode.GET_CONNECTION_MODE, CommandCode.EXIT_CONNECTION_MODE,
                CommandCode.GET_EARBUD_CONNECTION_INFO, CommandCode.GET_HEAD_PROFILE_METADATA_INFO,
                CommandCode.SET_ACTIVE_AUDIO_OUTPUT_CONFIG, CommandCode.SET_ACTIVE_MULTI_MODE_HEAD_PROFILE,
                CommandCode.SET_SXFI_ENABLED_STATE, CommandCode.SET_MULTI_PACKET_CMD_ENABLE_STATE,
                CommandCode.SET_SYNCHRONOUS_MODE, CommandCode.SET_TRANSPORT_GAIN,
                CommandCode.SET_SXFI_PROCESSING_STATE, CommandCode.GET_FW_VER, CommandCode.VERIFY_LICENSE,
                CommandCode.GET_HW_BTN, CommandCode.SET_HW_BTN,
                CommandCode.GET_SUPPORTED_HEAD_PROFILE_MODE_CHANNEL, CommandCode.SET_MALCOLM_PARAM,
                CommandCode.SET_HEAD_PROFILE_TRANSFER_INFO, CommandCode.FILE_TRANSFER_START,
                CommandCode.FILE_TRANSFER_SETUP, CommandCode.FILE_TRANSFER_SEND,
                CommandCode.FILE_TRANSFER_SHIFT_WINDOW, CommandCode.FILE_TRANSFER_INFO,
                CommandCode.FILE_TRANSFER_SET_RESULT,
        };
        for (int i = 0; i < order.length; i++) {
            // The plus one keeps 0 free for the not-built case. For example, GET_PROTOCOL_VER at i
            // = 0 is stored as 1.
            $SwitchMap$a2$CommandCode[order[i].ordinal()] = i + 1;
        }
    }

    /**
     * Private and empty, because the class only carries the static table.
     */
    private CommandSwitchMap() {
    }
}
