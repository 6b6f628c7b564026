/*
 * Lists three connection states, and the trailing comments pair each ordinal with a byte value.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$ConnectionModeEnum {
    NOT_IN_CONNECTION_MODE,  //0x00
    IN_CONNECTION_MODE,      //0x01
    AUTHORIZING_MODE         //0x02
}
