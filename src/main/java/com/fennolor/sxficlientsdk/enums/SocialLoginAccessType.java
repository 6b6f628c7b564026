/*
 * String constants for social login access types, plus a helper that lists all four.
 */
package com.fennolor.sxficlientsdk.enums;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.List;

@Keep
public class SocialLoginAccessType {
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE   = "google";
    public static final String TENCENT  = "tencent";
    public static final String CREATIVE = "creative";

    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException. Each call builds a new list, so a caller cannot change what
     * later calls see.
     */
    public static List<String> getAllCases () {
        return Arrays.asList (FACEBOOK, GOOGLE, TENCENT, CREATIVE);
    }
}
