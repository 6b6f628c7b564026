/*
 * String keys for social login providers and the creative channel, with a helper that returns all
 * four.
 */
package com.fennolor.sxfireadyhostsdk.enums;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.List;

/**
 * <code>SocialLoginAccessType</code>
 */
@Keep
public class SocialLoginAccessType {

    // social login type
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String TENCENT = "tencent";

    // creative channel
    public static final String CREATIVE = "creative";


    // get all cases in list
    public static List<String> getAllCases() {
        // Arrays.asList returns a new fixed-size list on each call, so add or remove on the result
        // throws UnsupportedOperationException.
        List<String> list = Arrays.asList(
                FACEBOOK, GOOGLE, TENCENT, CREATIVE
        );
        return list;
    }
}
