/*
 * Named int codes for the outcome of an operation: one success value and many failure reasons
 * prefixed OP_FAIL_. They are compile-time constants, so Java copies each value into any class
 * that reads it, and changing a number here means rebuilding those classes too. The values sit in
 * separate blocks (100–128, 301–309, 400–403) with gaps, so code should compare against the named
 * constants rather than test ranges or index arrays with them. @Keep stops code shrinking from
 * removing or renaming the class.
 */
package com.fennolor.sxficlientsdk.enums;

import androidx.annotation.Keep;

@Keep
public class OpStatusCode {
    /**
     * Success is 100, not 0, so a check like opStatus == 0 never matches it. SXFIStatusCode uses 0
     * for its own success, and the two sets share no numbers, so mixing them up never matches by
     * accident.
     */
    public static final int OP_SUCCESS                                  = 100;
    public static final int OP_FAIL_UNKNOWN_ERR                         = 101;
    public static final int OP_FAIL_NO_NETWORK                          = 102;
    public static final int OP_FAIL_USER_ALREADY_LOGGED_IN              = 103;
    public static final int OP_FAIL_USER_LOGIN_REQUIRED                 = 104;
    public static final int OP_FAIL_APP_NOT_FOUND                       = 105;
    public static final int OP_FAIL_HEADPHONE_NOT_SUPPORTED             = 106;
    public static final int OP_FAIL_NOT_INITIALIZED                     = 107;
    public static final int OP_FAIL_WRONG_PASSWORD                      = 108;
    public static final int OP_FAIL_TOO_MANY_REQUESTS                   = 109;
    public static final int OP_FAIL_NETWORK_TOO_SLOW                    = 110;
    public static final int OP_FAIL_USER_LOGIN_EXPIRED                  = 111;
    public static final int OP_FAIL_WRONG_CLOUD_APP_ID                  = 112;
    public static final int OP_FAIL_NO_HEAD_PROFILE                     = 113;
    public static final int OP_FAIL_DUPLICATED_USER                     = 114;
    public static final int OP_FAIL_INVALID_TOKEN                       = 115;
    public static final int OP_FAIL_INVALID_ACCESS_METHOD               = 116;
    public static final int OP_FAIL_USER_NOT_FOUND                      = 117;
    public static final int OP_FAIL_NO_USER_RESOURCE                    = 118;
    public static final int OP_FAIL_INVALID_PHONE_NUMBER                = 119;
    public static final int OP_FAIL_UNSUPPORTED_COUNTRY                 = 120;
    public static final int OP_FAIL_OTP_LIMIT_REACHED                   = 121;
    public static final int OP_FAIL_INVALID_PASSCODE                    = 122;
    public static final int OP_FAIL_EXPIRED_PASSCODE                    = 123;
    public static final int OP_FAIL_DATA_DOES_NOT_EXIST                 = 124;
    public static final int OP_FAIL_SERVER_NOT_FOUND                    = 125;
    public static final int OP_FAIL_EXPIRED_PASSCODE_TOKEN              = 126;
    public static final int OP_FAIL_INVALID_PASSCODE_TOKEN_OR_PASSWORD  = 127;
    public static final int OP_FAIL_INVALID_PARAM                       = 128;
    /**
     * The second block starts here. OP_FAIL_HEAD_PROFILE_NULL, OP_FAIL_HEAD_PROFILE_NOT_FOUND and
     * OP_FAIL_NO_HEAD_PROFILE (113) are three different values, so code that handles a missing
     * head profile must check each one it cares about.
     */
    public static final int OP_FAIL_HEAD_PROFILE_NULL                   = 301;
    public static final int OP_FAIL_HEAD_PROFILE_NOT_FOUND              = 302;
    public static final int OP_FAIL_NOT_ALLOWED                         = 303;
    public static final int OP_FAIL_TIME_OUT                            = 304;
    public static final int OP_FAIL_INVALID_QR_CODE                     = 305;
    public static final int OP_FAIL_SCAN_OR_GENERATION_QR_ONGOING       = 306;
    public static final int OP_FAIL_NO_QR_LOGIN_URL                     = 307;
    /**
     * 308 is a different value from OP_FAIL_INVALID_PARAM (128), so a comparison against one does
     * not catch the other.
     */
    public static final int OP_FAIL_INVALID_PARAMETER                   = 308;
    public static final int OP_FAIL_INVALID_CLIENT_ID                   = 309;
    public static final int OP_FAIL_AUTH_LOGIN_FAILED_TO_START          = 400;
    public static final int OP_FAIL_AUTH_LOGIN_INVALID_RESPONSE         = 402;
    public static final int OP_FAIL_SERVER_DOES_NOT_SUPPORT_OR_LIMIT_REACHED = 403;

}
