/*
 * String constants naming QR code operations; compare them with equals, not ==.
 */
package com.fennolor.sxficlientsdk.enums;

import androidx.annotation.Keep;

@Keep
public class QRCodeOperation {
    public static final String UNKNOWN = "unknown";
    public static final String LOGIN  = "login";
}
