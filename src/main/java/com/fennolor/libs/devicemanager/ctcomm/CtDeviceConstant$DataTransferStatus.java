/*
 * Lists the states of a transfer while it runs or ends; most of them name why it stopped.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public enum CtDeviceConstant$DataTransferStatus {
    TRANSMITTING,
    COMPLETED,
    FAILED,
    HP_CHANNEL_FORMAT_NOT_SUPPORTED,
    ALREADY_EXIST,
    TIMEOUT,
    ABORTED
}
