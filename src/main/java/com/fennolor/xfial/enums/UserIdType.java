/*
 * String tags for the kind of user identifier, compared by string value.
 */
package com.fennolor.xfial.enums;

import androidx.annotation.Keep;

@Keep
public class UserIdType {
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
}
