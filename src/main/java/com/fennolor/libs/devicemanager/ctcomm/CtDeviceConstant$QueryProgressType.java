/*
 * Lists three query progress states; by ordinal order, PENDING comes after DONE.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$QueryProgressType {
    NOT_DONE,
    DONE,
    PENDING
}
