package com.fennolor.sxfireadyhostsdk.enums;

import androidx.annotation.Keep;

/**
 * <code>QRCodeOperation</code>
 */
@Keep
public class QRCodeOperation {

    // unknown operation
    public static final String UNKNOWN = "unknown";

    // User login
    public static final String LOGIN = "login";

}
