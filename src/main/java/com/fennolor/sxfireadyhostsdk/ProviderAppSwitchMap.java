package com.fennolor.sxfireadyhostsdk;

/**
 * Ordinal lookup table for switches over AppResolver.ProviderApp.
 */
public abstract class ProviderAppSwitchMap {
    /**
     * Indexed by ProviderApp ordinal: CREATIVE maps to 1, and every other constant reads 0.
     */
    public static final int[] $SwitchMap$com$creative$sxfireadyhostsdk$AppResolver$ProviderApp = new int[AppResolver.ProviderApp.values().length];

    static {
        try {
            $SwitchMap$com$creative$sxfireadyhostsdk$AppResolver$ProviderApp[AppResolver.ProviderApp.CREATIVE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // the constant may be missing from the enum at runtime
        }
    }
}
