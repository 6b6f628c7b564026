package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Value and ordinal coincide here, 0x00 to 0x02, but find matches on value, so that match must
 * hold if constants are reordered.
 */
@Keep
public enum CtDeviceConstant$AudioPromptState {
    /**
     * Audio prompt is OFF
     */
    OFF(0x00),

    /**
     * Audio prompt is ON with state & voice
     */
    TONE_AND_VOICE(0x01),

    /**
     * Audio prompt is ON with State only
     */
    TONE_ONLY(0x02);

    public final int value;

    /**
     * Constructor
     *
     * @param value unique integer value to represent the audio prompt state
     */
    CtDeviceConstant$AudioPromptState(int value) {
        this.value = value;
    }

    /**
     * Find the audio prompt state of the respective value
     *
     * @param value the value to match with available audio prompt state
     * @return available audio prompt state
     */
    public static CtDeviceConstant$AudioPromptState find(int value) {
        for (CtDeviceConstant$AudioPromptState audioPromptState : values()) {
            if (audioPromptState.value == value) {
                return audioPromptState;
            }
        }

        // Throws instead of returning a default, so a value outside 0x00 to 0x02 aborts the caller
        // unless caught.
        throw new IllegalArgumentException("Unsupported state: " + value);
    }
}
