/*
 * Strings marking a user identifier as email or phone.
 */
package com.fennolor.sxficlientsdk.enums;

import androidx.annotation.Keep;

@Keep
public class UserIdType {
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
}
