// Stands in for the Actions "ibluz" SDK's device factory (vendor library, not served): builds the connection
// of the kind asked for; "BLE" gives a BluzBleDevice over android.bluetooth GATT.
package app.ble;

import android.content.Context;

public final class BluzDeviceFactory {
    /** The connection config the next getDevice call applies (set by the caller just before). */
    public static Object config;

    private BluzDeviceFactory() {
    }

    public static BleConnection getDevice(Context context, String kind) {
        if (context == null || !"BLE".equals(kind)) {
            return null;
        }
        return new BluzBleDevice(context);
    }
}
