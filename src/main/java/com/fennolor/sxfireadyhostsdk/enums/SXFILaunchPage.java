package com.fennolor.sxfireadyhostsdk.enums;

import androidx.annotation.Keep;

/**
 * <code>SXFILaunchPage</code>
 */
@Keep
public enum SXFILaunchPage {

    // login page
    LOGIN,

    // head mapping
    HEAD_MAPPING,

    // audio personalization
    PERSONALIZE,

    // headphone sound card setting page
    HEADPHONE
}
