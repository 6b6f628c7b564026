/*
 * Holds two static tables that map enum ordinals to small case numbers. The transport table maps
 * the ordinals of USB, BLE and BT to 1, 2 and 3. The connection-state table uses literal indices:
 * index 2 maps to 8, indices 3 through 8 map to 2 through 7, and index 1 maps to 1. For example,
 * ordinal 3 gives 2. Each write catches only NoSuchFieldError, and a missing constant leaves its
 * entry at 0. ConnectionState must have at least nine constants, or index 8 throws during static
 * initialization.
 */
package app.devices.ui;

import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import app.connection.ConnectionState;

public abstract class TransportSwitchMap {
    public static final int[] $SwitchMap$com$creative$sxfireadyhostsdk$enums$SXFIProductTransport = new int[SXFIProductTransport.values().length];
    public static final int[] $SwitchMap$connection$ConnectionState;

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
        $SwitchMap$connection$ConnectionState = new int[ConnectionState.values().length];
        try {
            $SwitchMap$connection$ConnectionState[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$connection$ConnectionState[3] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$connection$ConnectionState[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$connection$ConnectionState[5] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$connection$ConnectionState[6] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$connection$ConnectionState[7] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$connection$ConnectionState[8] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$connection$ConnectionState[2] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
