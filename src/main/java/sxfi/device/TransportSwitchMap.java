/*
 * Maps each SXFIProductTransport ordinal to a fixed case number: USB to 1, BLE to 2, BT to 3. Each
 * assignment has its own try, so a constant missing at run time leaves its slot at 0 instead of
 * failing class initialization.
 */
package sxfi.device;

import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

public abstract class TransportSwitchMap {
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
