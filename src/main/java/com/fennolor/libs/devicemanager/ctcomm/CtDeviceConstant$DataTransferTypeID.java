/*
 * Holds the transfer type IDs as plain ints, matching DataTransferTypeIDEnum except HP_COMP_ID, so
 * that enum's find(0x15) returns UNKNOWN.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public class CtDeviceConstant$DataTransferTypeID {
    public static final int FIRMWARE = 0x01;
    public static final int RR_PROFILE = 0x11;
    public static final int RR_PROFILE_STORE_ONLY = 0x12;
    public static final int RR_METADATA = 0x13;
    public static final int HP_COMP = 0x14;
    public static final int HP_COMP_ID = 0x15;
    public static final int USER_PROFILE = 0x16;
}
