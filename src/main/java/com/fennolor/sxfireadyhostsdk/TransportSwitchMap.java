/*
 * Holds a table indexed by SXFIProductTransport ordinal that gives USB 1, BLE 2 and BT 3, so
 * switch statements can branch on small case numbers. Each assignment skips a constant missing at
 * run time.
 */
package com.fennolor.sxfireadyhostsdk;

import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

// Maps transport constants to switch case indexes.
public abstract class TransportSwitchMap {
    /**
     * Sized to the enum's constant count at class load; any constant without an assignment keeps
     * 0.
     */
    public static final int[] $SwitchMap$com$creative$sxfireadyhostsdk$enums$SXFIProductTransport = new int[SXFIProductTransport.values().length];

    static {
        try {
            $SwitchMap$com$creative$sxfireadyhostsdk$enums$SXFIProductTransport[SXFIProductTransport.USB.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$creative$sxfireadyhostsdk$enums$SXFIProductTransport[SXFIProductTransport.BLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$creative$sxfireadyhostsdk$enums$SXFIProductTransport[SXFIProductTransport.BT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
