/*
 * Lists the outcomes of a data transfer, from UNDETERMINED and PENDING through success or a named
 * failure.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$DataTransferResult {
    UNDETERMINED,
    PENDING,
    SUCCESS,
    FAIL,
    HP_CHANNEL_FORMAT_NOT_SUPPORTED,
    CHECKSUM_FAIL,
    TIMEOUT
}
