package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Command Identifier for SXFI Control
 */
@Keep
public enum CtDeviceConstant$SXFIControlEnum {
    /**
     * Query capabilities
     */
    QUERY_CAPABILITIES,

    /**
     * Set multi RR mode
     */
    SET_MULTI_RR_MODE_ENABLE,

    /**
     * Get multi RR mode
     */
    GET_MULTI_RR_MODE_ENABLE,

    /**
     * Set SXFI active channel
     */
    SET_SXFI_ACTIVE_CHANNEL,

    /**
     * Get channel configuration
     */
    GET_CHANNEL_CONFIGURATION,

    /**
     * Get active headphone information
     */
    GET_ACTIVE_HEADPHONE_INFORMATION,

    /**
     * Delete headphone
     */
    DELETE_HEADPHONE,

    /**
     * Get synchronous mode
     */
    GET_SYNCHRONOUS_MODE,

    /**
     * Set synchronous mode
     */
    SET_SYNCHRONOUS_MODE,

    /**
     * Get supported channel in mode
     */
    GET_SUPPORTED_MODE_CHANNEL,

    /**
     * Set active multi RR mode
     */
    SET_ACTIVE_MULTI_RR_MODE,

    /**
     * Get active multi RR mode
     */
    GET_ACTIVE_MULTI_RR_MODE_CHANNEL,

    /**
     * Get supported audio output configuration
     */
    GET_SUPPORTED_AUDIO_OUTPUT_CONFIG,

    /**
     * Get active audio output configuration
     */
    GET_ACTIVE_AUDIO_OUTPUT_CONFIG,

    /**
     * Get enable EU volume limit
     */
    GET_ENABLE_EU_VOLUME_LIMIT,

    /**
     * Set set enable EU volume limit
     */
    SET_ENABLE_EU_VOLUME_LIMIT,

    /**
     * Exchange app-device descriptor
     */
    EXCHANGE_APP_DEVICE_DESCRIPTOR,

    /**
     * Get supported features mode
     */
    GET_SUPPORTED_FEATURES_MODE,

    /**
     * Set active feature mode
     */
    SET_ACTIVE_FEATURE_MODE,

    /**
     * Get active feature mode
     */
    GET_ACTIVE_FEATURE_MODE,

    /**
     * Set head profile transfer info
     */
    SET_HEAD_PROFILE_TRANSFER_INFO
}
