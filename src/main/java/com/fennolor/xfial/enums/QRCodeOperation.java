/*
 * String tags naming a QR code operation, compared by string value.
 */
package com.fennolor.xfial.enums;

import androidx.annotation.Keep;

@Keep
public class QRCodeOperation {
    public static final String LOGIN = "login";
    public static final String UNKNOWN = "unknown";
}
