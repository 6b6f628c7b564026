/*
 * String tags that say whether a user id is an email or a phone number.
 */
package com.fennolor.sxfireadyhostsdk.enums;

import androidx.annotation.Keep;

/**
 * <code>UserIdType</code>
 */
@Keep
public class UserIdType {

    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
}
