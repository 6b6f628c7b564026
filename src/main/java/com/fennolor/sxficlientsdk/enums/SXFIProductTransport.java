/*
 * Four transport kinds; reordering them changes each constant's ordinal().
 */
package com.fennolor.sxficlientsdk.enums;

import androidx.annotation.Keep;

@Keep
public enum SXFIProductTransport {
    LINE_IN,
    USB,
    BLE,
    BT;
}
