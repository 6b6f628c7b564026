/*
 * Lists three sensor kinds, and the trailing comments give each ordinal's byte value.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$SensorType {
    ACC,                       // 0x00
    GYRO,                      // 0x01
    MAG                        // 0x02
}
