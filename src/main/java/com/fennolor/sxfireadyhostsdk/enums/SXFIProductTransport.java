/*
 * Lists the four transports a product can connect over.
 */
package com.fennolor.sxfireadyhostsdk.enums;

import androidx.annotation.Keep;

/**
 * <code>SXFIProductTransport</code>
 */
@Keep
public enum SXFIProductTransport {
    LINE_IN,
    USB,
    BLE,
    BT
}
