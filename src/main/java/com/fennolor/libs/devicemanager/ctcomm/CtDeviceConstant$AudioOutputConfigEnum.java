/*
 * Lists three audio output configurations with no explicit values, so each ordinal() follows
 * declaration order, HEADPHONE first.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Payload type for QUERY_SUPPORTED_AUDIO_OUTPUT_CONFIG & GET_ACTIVE_AUDIO_OUTPUT_CONFIG
 */
@Keep
public enum CtDeviceConstant$AudioOutputConfigEnum {
    HEADPHONE,
    SPEAKER,
    KARAOKE
}
