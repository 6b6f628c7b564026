package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Independent bits that can both be set, e.g. 0x03 is low battery while charging.
 */
@Keep
public class CtDeviceConstant$BatteryStatusSupport {

    /**
     * Bit 0 of Battery_status, indicate low battery
     */
    public static final int BATTERY_STATUS_MASK_LOW_BATTERY = 0x01;

    /**
     * Bit 1 of Battery_status, indicate battery is charging or not
     */
    public static final int BATTERY_STATUS_MASK_CHARGING = 0x02;
}
