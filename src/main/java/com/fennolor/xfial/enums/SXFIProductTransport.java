/*
 * The three transports a product can use: USB, BLE, classic Bluetooth.
 */
package com.fennolor.xfial.enums;

import androidx.annotation.Keep;

@Keep
public enum SXFIProductTransport {
    USB,
    BLE,
    BT,
}
