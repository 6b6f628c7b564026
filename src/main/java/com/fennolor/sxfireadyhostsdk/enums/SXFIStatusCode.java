/*
 * Integer status codes that the SDK's listeners report. Zero means success, 1 to 7 describe app
 * configuration states, and 21 to 27 describe operation failures.
 */
package com.fennolor.sxfireadyhostsdk.enums;

import androidx.annotation.Keep;

/**
 * <code>SXFIStatusCode</code>
 */
@Keep
public class SXFIStatusCode {

    // SUCCESS
    public static final int SUCCESS = 0;

    // unknown error
    public static final int ERR_APP_CONFIG_UNKNOWN = 1;

    // error code for server status
    public static final int ERR_APP_CONFIG_NOT_ACTIVATED = 2;
    /**
     * Codes 2 to 7 are the server-side app configuration outcomes. Any non-zero status means the
     * configuration cannot be used as is.
     */
    public static final int ERR_APP_CONFIG_REVOKED = 3;
    public static final int ERR_APP_CONFIG_NO_NETWORK = 4;
    public static final int ERR_APP_CONFIG_NOT_FOUND = 5;
    public static final int ERR_APP_CONFIG_INVALID = 6;
    public static final int ERR_APP_CONFIG_APP_ID_UNAUTHORIZED = 7;

    // error code for operation
    public static final int ERR_OP_UNKNOWN = 21;
    /**
     * Operation errors start at 21, so 8 to 20 are unassigned between the two groups.
     */
    public static final int ERR_OP_NOT_INITIALIZED = 22;
    public static final int ERR_OP_UNSUPPORTED_SAMPLING_RATE = 23;
    public static final int ERR_OP_UNSUPPORTED_NUM_OF_CHANNEL = 24;
    public static final int ERR_OP_UNSUPPORTED_BITDEPTH = 25;
    public static final int ERR_OP_CHANGE_BITDEPTH_NOT_ALLOWED = 26;
    public static final int ERR_OP_UNSUPPORTED_DEVICE = 27;
    
}
