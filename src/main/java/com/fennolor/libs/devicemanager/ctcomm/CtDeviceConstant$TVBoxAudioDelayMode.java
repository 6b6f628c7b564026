package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Payload type for SET_TV_BOX_AUDIO_DELAY & GET_TV_BOX_AUDIO_DELAY
 */
@Keep
public enum CtDeviceConstant$TVBoxAudioDelayMode {
    /**
     * Ordinals: AUTO is 0, MANUAL is 1.
     */
    AUTO,   // set audio delay auto, no effect for GET (for "Dynamic audio delay" setting)
    MANUAL, // set audio delay manual (for "Fixed audio delay" setting)
}
