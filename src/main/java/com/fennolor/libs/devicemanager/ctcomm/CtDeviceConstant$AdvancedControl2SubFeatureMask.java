package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Sub-Feature mask of Advanced Control 2 Features
 */
@Keep
public class CtDeviceConstant$AdvancedControl2SubFeatureMask {

    /**
     * firmware file transfer mask
     */
    public static final int ADVANCED_CONTROL_2_FILE_TRANSFER_FOR_FIRMWARE = 0x01;
}
