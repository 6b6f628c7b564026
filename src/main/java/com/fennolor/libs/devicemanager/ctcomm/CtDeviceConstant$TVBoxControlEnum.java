package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Payload type for TV_INPUT_CONTROL
 */
@Keep
public enum CtDeviceConstant$TVBoxControlEnum {
    /**
     * Query supported features in TV control, defined as bit field
     *
     * [0]  GET_TV_INFO
     * [1]  SWITCH_BUILT_IN_HOST
     * [2]  GET_CEC_ALLOW_STATUS
     * [3]  SET_CEC_ALLOW_STATUS
     * [4]  GET_CEC_DEVICE_LIST
     * [5]  GET_CEC_ACTIVE_SOURCE
     * [6]  GET_ARC_EARC_STATUS_AUTO_TOGGLE
     * [7]  SET_ARC_EARC_STATUS_AUTO_TOGGLE
     * [8]  GET_TV_INPUT_PORT_COUNT
     * [9]  GET_TV_INPUT_PORT_NAME
     * [10] SET_TV_INPUT_PORT_NAME
     * [11] GET_TV_OUTPUT_PORT_COUNT
     * [12] GET_TV_OUTPUT_PORT_NAME
     * [13] SET_TV_OUTPUT_PORT_NAME
     * [14] GET_TV_BOX_SOURCE_PLAYBACK_FORMAT
     * [15] GET_TV_VIDEO_RESOLUTION
     */
    GET_TV_BOX_CONTROL_SUPPORTED_OPERATIONS,
    /**
     * Get playback source format and out format
     */
    GET_TV_BOX_SOURCE_PLAYBACK_FORMAT,
    /**
     * Get user TV input source selection
     */
    GET_TV_BOX_INPUT_SOURCE,
    /**
     * Set user input source selection
     */
    SET_TV_BOX_INPUT_SOURCE,
    /**
     * Get audio delay mode
     */
    GET_TV_BOX_AUDIO_DELAY,
    /**
     * Set audio delay mode
     */
    SET_TV_BOX_AUDIO_DELAY
}
