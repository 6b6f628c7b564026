/*
 * Gathers the SDK's shared constants: timeout, delay and retry values, debug switches, single-bit
 * device class masks, data transfer type IDs, and enums for device ID type, model, vendor,
 * operation mode, sensor type and command. Model.find and Vendor.find turn raw integers into enum
 * constants by a linear scan over values(). Both return UNDEFINED instead of null when nothing
 * matches. The only mutable state is the static sCtpPacketPreview flag.
 */
package com.fennolor.sxfidevicesdk;

import androidx.annotation.Keep;

@Keep
public class CtDeviceConstant {
    public final static int COMMAND_5A_LIMIT = 0x100;   // 256
    public final static int COMMANDS = 0;
    public final static int FILE_TRANSFER_SEND_SLOTS_COMMANDS = 1;
    public final static int MAX_GET_SUPPORTED_MODE_CHANNELS = 16;
    private final static String TAG = "CtDeviceConstant";
    /**
     * These flags and the public static final int values are compile-time constants, so javac
     * copies their values into every class that reads them. After changing one, those classes must
     * be recompiled too, and code guarded by a false flag is left out as dead code.
     */
    public static final boolean ENABLE_DEBUG = false;
    public static final boolean ENABLE_DEBUG_SEND_DATA = false;
    public static final boolean ENABLE_FILE_TRANSFER_DEBUG = false;
    /**
     * Unlike the flags above, this is a plain static field, so it can be switched at run time and
     * one value is shared by every user in the process.
     */
    public static boolean sCtpPacketPreview = false;
    public static final int FILE_TRANSFER_COMMAND_RESPONSE_TIMEOUT = 3000;
    public static final int FILE_TRANSFER_START_MAX_RETRY_DURATION = 5000;
    public final static int FILE_TRANSFER_START_RETRY_DELAY = 500;
    public final static int NORMAL_COMMAND_RESPONSE_TIMEOUT = 1000;
    public static final int MIN_PAYLOAD_SIZE_REQUIRED = 16;
    public static final int MY_PROTOCOL_VERSION = 1;
    public static final int PAYLOAD_SIZE_SET_HEAD_PROFILE_TRANSFER_INFO = 35;
    public static final int RETRY_TIMEOUT = 500;
    public final static int SENDFAIL_RETRY_COUNT = 2;
    public final static int SEND_RETRY_COUNT = 1;
    public static final int SET_RESULT_NOT_RECEIVED_TIMER = 15000;

    public enum DeviceIdType {
        /**
         * As an int, 0xFFFFFFFF is -1, so Model.find with this base matches a constant whose value
         * is modelId minus one.
         */
        UNDEFINED(0xFFFFFFFF),
        USB_DEVICE_ID(0x00000000),
        NON_USB_DEVICE_ID(0x00000001),
        ;

        public final int base;

        DeviceIdType(int base) {
            this.base = base;
        }
    }

    @Keep
    public enum Model {
        UNDEFINED(0xFFFFFFFF),
        CREATIVE_SUPERXFI_AMP(0x00006007),
        ;

        public final int value;

        Model(int value) {
            this.value = value;
        }

        /**
         * Matches when base plus modelId equals a constant's value. Example: USB_DEVICE_ID (base
         * 0) with modelId 0x6007 gives 0x6007 and returns the defined model, while
         * NON_USB_DEVICE_ID (base 1) reaches it from 0x6006. Any other sum returns UNDEFINED, and
         * the int addition wraps silently on overflow.
         */
        public static Model find(DeviceIdType idBase, int modelId) {
            for (Model element: values()) {
                if (element.value == idBase.base + modelId) {
                    return element;
                }
            }

            return UNDEFINED;
        }
    }

    @Keep
    public enum Vendor {
        UNDEFINED(0xFFFFFFFF),
        CREATIVE(0x0000041E);

        public final int value;

        Vendor(int value) {
            this.value = value;
        }

        /**
         * Compares exactly against each constant; any unknown value returns UNDEFINED, and so does
         * -1, because that is UNDEFINED's own value.
         */
        public static Vendor find(int value) {
            for (Vendor element: values()) {
                if (element.value == value) {
                    return element;
                }
            }

            return UNDEFINED;
        }
    }

    @Keep
    public enum OperationMode {
        NORMAL_MODE,
        DEBUG_MODE,
        DEMO_MODE,
    }

    @Keep
    public static class DeviceInfoV2DeviceClassMask {
        public static final int EXTERNAL_SOUND_CARD = 0x00000002;
        public static final int HEADPHONE = 0x00000008;
        public static final int INTERNAL_SOUND_CARD = 0x00000001;
        public static final int RELAY_BOX = 0x00000020;
        public static final int SPEAKER = 0x00000004;
        public static final int SXFI_DEVICE = 0x00000010;
    }

    @Keep
    public static class MalcolmFeatureMask {
        public static final int MALCOLM_FEATURE_GRAPHICS_EQ = 0x00000040;
    }

    @Keep
    public static class DataTransferTypeID {
        public static final int FIRMWARE = 0x00000001;
        public static final int HP_COMP = 0x00000014;
        public static final int RR_METADATA = 0x00000013;
        public static final int RR_PROFILE = 0x00000011;
        public static final int RR_PROFILE_STORE_ONLY = 0x00000012;
        public static final int USER_PROFILE = 0x00000016;
    }

    @Keep
    public static enum SensorType {
        ACC, GYRO, MAG
    }

    @Keep
    public static enum CtDeviceCommand {
        GET_GENERAL_INFO,
        GET_DEV_CLASS,
        GET_SXFI_CERTIFICATE,
        GET_SERIAL_NUM,
        GET_FW_VERSION,
        GET_FW_VER_STR,
        GET_CONNECTION_MODE,
        SET_CONNECTION_MODE,
        GET_AUTH_ID,
        SPEAKER_OUTPUT_TARGET,
        GET_HW_BTN_SUPPORT,
        GET_HW_BTN_STATE,
        QUERY_CAPABILITIES,
        GET_MULTI_RR_MODE_ENABLE,
        GET_SUPPORTED_MULTI_RR_MODE_CHANNEL,
        GET_SUPPORTED_AUDIO_OUTPUT_CONFIG,
        GET_ACTIVE_AUDIO_OUTPUT_CONFIG,
        GET_ACTIVE_MULTI_RR_MODE_CHANNEL,
        GET_ACTIVE_HP_INFO,
        GET_MALCOLM_FEATURE_SUPPORT,
        SET_MALCOLM_PARAMS,
        SET_HW_BTN_STATE,
        SET_ACTIVE_MULTI_RR_MODE,
        SET_FACTORY_RESET,
        SET_SYNCHRONOUS_MODE,
        GET_RELAY_DEV_CONTROL_SUPPORT,
        GET_SUPPORTED_OPERATION_MODE,
        SET_OPERATION_MODE,
        GET_CHARGING_STATUS,
        GET_RELAY_CONNECTED_DEVS,
        SET_HEAD_PROFILE_TRANSFER_INFO,
        SET_HEAD_PROFILE_FILE_TRANSFER,
        SET_HEADPHONE_FILE_TRANSFER,
        SET_USER_PROFILE_FILE_TRANSFER,
        GET_USER_PROFILE_FILE_TRANSFER,
        SET_FW_UPDATE_FILE_TRANSFER,
        QUERY_FILE_TYPE_SUPPORT,
        GET_WIRELESS_AUDIO_CONTROL_SUPPORT,
        GET_WIRELESS_AUDIO_DEVICE_TYPE,
        GET_DEVICE_CONNECTION_INFO,
        GET_SXFI_PRODUCTION_SUPPORTED_OPERATIONS,
        QUERY_LICENSE_VERSION,
        GET_PERSONAL_MAC_ADDRESS,
        VERIFY_LICENSE,
        GET_SXFI_PASSTHROUGH_COMMAND_SUPPORT,
        GET_SXFI_ENABLED_STATE,
        SET_SXFI_ENABLED_STATE,
        SET_SXFI_READY_PLUS_STATE,
        GET_BT_MAC_ADDR,
        SET_LICENSE_FILE_TRANSFER,
        SET_SXFI_DATA_IMAGE_FILE_TRANSFER,
        GET_DEFAULT_HEAD_PROFILE_EXIST,
        ;
    }
}
