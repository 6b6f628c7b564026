/*
 * Maps each SXFIChannelFormat ordinal to a small case number for switch statements over that enum:
 * stereo 1, 5.1.2 2, 5.1 3 and 7.1 4.
 */
package com.fennolor.sxfireadyhostsdk;

// Switch index table for SXFIProcess.SXFIChannelFormat.
public abstract class ChannelFormatMap {
    public static final int[] $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFIChannelFormat = new int[SXFIProcess.SXFIChannelFormat.values().length];

    static {
        // Each slot is filled in its own try, so a constant missing at runtime leaves its slot 0
        // instead of failing class initialisation; unlisted formats also stay 0.
        try {
            $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFIChannelFormat[SXFIProcess.SXFIChannelFormat.CHANNEL_FORMAT_STEREO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFIChannelFormat[SXFIProcess.SXFIChannelFormat.CHANNEL_FORMAT_5_1_2.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFIChannelFormat[SXFIProcess.SXFIChannelFormat.CHANNEL_FORMAT_5_1.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$creative$sxfireadyhostsdk$SXFIProcess$SXFIChannelFormat[SXFIProcess.SXFIChannelFormat.CHANNEL_FORMAT_7_1.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
