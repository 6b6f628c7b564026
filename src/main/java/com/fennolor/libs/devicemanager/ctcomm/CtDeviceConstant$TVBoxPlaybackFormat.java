/*
 * Lists the audio formats a TV box can report for its source, with UNKNOWN as the final constant.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Payload type for GET_TV_BOX_SOURCE_PLAYBACK_FORMAT
 */
@Keep
public enum CtDeviceConstant$TVBoxPlaybackFormat {
    PCM,
    LPCM,
    DOLBY_DIGITAL,
    DOLBY_DIGITAL_PLUS,
    TRUE_HD,
    MAT,
    ATMOS,
    ENCODED,
    UNKNOWN
}
