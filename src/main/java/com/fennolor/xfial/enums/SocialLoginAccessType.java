/*
 * String constants naming the social login access type; compare them with equals, since they are
 * strings.
 */
package com.fennolor.xfial.enums;

import androidx.annotation.Keep;

@Keep
public class SocialLoginAccessType {
    public static final String CREATIVE = "creative";
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String TENCENT = "tencent";
}
