/*
 * Lists three operation modes, whose ordinal() values follow declaration order.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$OperationMode {
    NORMAL_MODE,            // 0x00
    DEBUG_MODE,             // 0x01
    DEMO_MODE;
}
