/*
 * Maps SXFIProductTransport ordinals to switch case numbers, USB to 1 and BLE to 2, with any other
 * transport left at 0.
 */
package app.ui.callbacks;

import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

public abstract class TransportSwitchMap {
    public static final int[] $SwitchMap$com$creative$sxfireadyhostsdk$enums$SXFIProductTransport;

    static {
        int[] iArr = new int[SXFIProductTransport.values().length];
        $SwitchMap$com$creative$sxfireadyhostsdk$enums$SXFIProductTransport = iArr;
        // Each entry sits in its own NoSuchFieldError catch, so a constant missing at runtime
        // leaves its slot at 0 instead of failing class initialisation.
        try {
            iArr[SXFIProductTransport.USB.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SXFIProductTransport bluetoothBLE = SXFIProductTransport.BLE;
            $SwitchMap$com$creative$sxfireadyhostsdk$enums$SXFIProductTransport[bluetoothBLE.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
    }
}
