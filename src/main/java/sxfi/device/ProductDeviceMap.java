/*
 * Builds two static lookup arrays when the class loads. The first is indexed by
 * SXFIProductMapping.ProdDeviceClass ordinal: SXFI_HARDWARE_PLUS maps to 1, SXFI_HARDWARE to 2,
 * and every other class to 0. The second has one slot per value from ActionResolver.values(9);
 * slots 1, 2, 3 and 7 hold case numbers 1 to 4 and the rest hold 0.
 */
package sxfi.device;

import com.fennolor.sxfireadyhostsdk.SXFIProductMapping;

import app.util.ActionResolver;

public abstract class ProductDeviceMap {
    public static final int[] $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProductMapping$ProdDeviceClass = new int[SXFIProductMapping.ProdDeviceClass.values().length];
    public static final int[] productCodes;

    // Lookup tables that map enum ordinals to switch-case indices.
    static {
        try {
            $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProductMapping$ProdDeviceClass[SXFIProductMapping.ProdDeviceClass.SXFI_HARDWARE_PLUS.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProductMapping$ProdDeviceClass[SXFIProductMapping.ProdDeviceClass.SXFI_HARDWARE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        int[] codes = new int[ActionResolver.values(9).length];
        productCodes = codes;
        // Slots up to index 7 are written, so ActionResolver.values(9) must have at least eight
        // entries. A shorter array raises an index exception, which these NoSuchFieldError
        // handlers do not catch, and class loading fails.
        try {
            codes[1] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            productCodes[2] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            productCodes[3] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            productCodes[7] = 4;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
