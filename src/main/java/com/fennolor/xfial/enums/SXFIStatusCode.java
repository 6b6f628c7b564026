package com.fennolor.xfial.enums;

import androidx.annotation.Keep;

@Keep
public class SXFIStatusCode {
    /**
     * Zero means success here, while OpStatusCode uses 100, so the two code sets must not be
     * mixed.
     */
    public static final int SUCCESS = 0;

    // License status
    public static final int ERR_LIC_MAX_ACTIVATION_REACHED = 1; // Maximum number of activations reached.
    public static final int ERR_LIC_INVALID_ACTIVATION = 2; // Invalid activation.
    public static final int ERR_LIC_WRONG_PRODUCT_ID = 3; // Wrong product id.
    /**
     * Values are not in declaration order: 4 is unknown and 5 is expired, and 6 to 9 are unused.
     */
    public static final int ERR_LIC_EXPIRED = 5; // License expired
    public static final int ERR_LIC_UNKNOWN = 4; // Other unknown errors
    public static final int ERR_LIC_NOT_ACTIVATED = 11; // not activated
    public static final int ERR_LIC_NO_NETWORK = 10; // no network
    public static final int ERR_LIC_NOT_FOUND = 12; // Not found, different from ERR_LIC_NOT_ACTIVATED

    /**
     * Operation errors start at 21, kept apart from the license errors below.
     */
    public static final int ERR_OP_UNKNOWN = 21; // Unknown error
    public static final int ERR_OP_NOT_INITIALIZED = 22; // Please call required initialize function first.
    public static final int ERR_OP_UNSUPPORTED_SAMPLING_RATE = 23; // Not supported sample rate.
    public static final int ERR_OP_UNSUPPORTED_NUM_OF_CHANNEL = 24; // Not supported number of input channels
    public static final int ERR_OP_UNSUPPORTED_BITDEPTH = 25; // Not supported bit depth
    public static final int ERR_OP_CHANGE_BITDEPTH_NOT_ALLOWED = 26; // change bit depth is not allowed.
}
