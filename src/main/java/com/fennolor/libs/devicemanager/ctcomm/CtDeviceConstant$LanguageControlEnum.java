package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * No explicit values; reordering changes the ordinal of every later constant.
 */
@Keep
public enum CtDeviceConstant$LanguageControlEnum {
    /**
     * Set the current active language for custom display
     */
    SET_CURRENT_ACTIVE_LANGUAGE,

    /**
     * Get the current active language for custom display
     */
    GET_CURRENT_ACTIVE_LANGUAGE,

    /**
     * Query languages supported for custom display, the first Language ID
     * in the list shall represent the default language
     */
    QUERY_LANGUAGE_SUPPORTED
}
