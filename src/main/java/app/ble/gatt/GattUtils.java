/*
 * Keeps a table from GATT UUIDs to readable names, filled once at class load. A helper builds a
 * full UUID from a 16-bit number and a format template. Most entries use the Bluetooth base UUID
 * template; three use a second template with a different fixed part.
 */
package app.ble.gatt;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public abstract class GattUtils {
    /**
     * Raw map from UUID to name; later puts with an equal UUID would replace the earlier name.
     */
    public static final HashMap uuidNames = new HashMap();

    static {
        // For example, 6144 is 0x1800, so the template gives
        // "00001800-0000-1000-8000-00805f9b34fb".
        UUID uuid = fromShortUuid(6144, "0000%4x-0000-1000-8000-00805f9b34fb");
        UUID uuid2 = fromShortUuid(6145, "0000%4x-0000-1000-8000-00805f9b34fb");
        UUID uuid3 = fromShortUuid(6146, "0000%4x-0000-1000-8000-00805f9b34fb");
        UUID uuid4 = fromShortUuid(6154, "0000%4x-0000-1000-8000-00805f9b34fb");
        UUID uuid5 = fromShortUuid(6159, "0000%4x-0000-1000-8000-00805f9b34fb");
        UUID uuid6 = fromShortUuid(10752, "0000%4x-0000-1000-8000-00805f9b34fb");
        UUID uuid7 = fromShortUuid(10753, "0000%4x-0000-1000-8000-00805f9b34fb");
        UUID uuid8 = fromShortUuid(10754, "0000%4x-0000-1000-8000-00805f9b34fb");
        UUID uuid9 = fromShortUuid(10755, "0000%4x-0000-1000-8000-00805f9b34fb");
        UUID uuid10 = fromShortUuid(10756, "0000%4x-0000-1000-8000-00805f9b34fb");
        UUID uuid11 = fromShortUuid(10757, "0000%4x-0000-1000-8000-00805f9b34fb");
        UUID uuid12 = fromShortUuid(10777, "0000%4x-0000-1000-8000-00805f9b34fb");
        UUID uuid13 = fromShortUuid(10793, "0000%4x-0000-1000-8000-00805f9b34fb");
        UUID uuid14 = fromShortUuid(10809, "0000%4x-0000-1000-8000-00805f9b34fb");
        UUID uuid15 = fromShortUuid(10807, "0000%4x-0000-1000-8000-00805f9b34fb");
        UUID uuid16 = fromShortUuid(4096, "b6d9%4x-819f-4305-94ec-ee7c14bce93a");
        UUID uuid17 = fromShortUuid(4097, "b6d9%4x-819f-4305-94ec-ee7c14bce93a");
        UUID uuid18 = fromShortUuid(4098, "b6d9%4x-819f-4305-94ec-ee7c14bce93a");
        uuidNames.put(uuid, "Generic Access");
        uuidNames.put(uuid2, "Generic Attribute");
        uuidNames.put(uuid3, "Immediate Alert");
        uuidNames.put(uuid4, "Device Information Service");
        uuidNames.put(fromShortUuid(6157, "0000%4x-0000-1000-8000-00805f9b34fb"), "Heart Rate Service");
        uuidNames.put(uuid5, "Battery Service");
        uuidNames.put(uuid6, "Device Name");
        uuidNames.put(uuid7, "Appearance");
        uuidNames.put(uuid8, "Peripheral Privacy Flag");
        uuidNames.put(uuid9, "Reconnection Address");
        uuidNames.put(uuid10, "Peripheral Preferred Connection Parameters");
        uuidNames.put(uuid11, "Service Changed");
        uuidNames.put(fromShortUuid(10758, "0000%4x-0000-1000-8000-00805f9b34fb"), "Alert Level");
        uuidNames.put(uuid12, "Battery Level");
        uuidNames.put(uuid13, "Manufacturer Name String");
        uuidNames.put(uuid14, "Heart Rate Control Point");
        uuidNames.put(uuid15, "Heart Rate Measurement");
        uuidNames.put(uuid16, "CT Generic Transfer Service");
        uuidNames.put(uuid17, "CT Write Transfer");
        uuidNames.put(uuid18, "CT MTU Size");
    }

    // Expands a 16-bit short id into a full UUID using the given hex format template.
    public static UUID fromShortUuid(int shortUuid, String format) {
        // Locale.ENGLISH keeps the hex digits ASCII. Only values from 0x1000 to 0xFFFF fill the
        // four-character field with digits; %4x pads smaller values with spaces.
        return UUID.fromString(String.format(Locale.ENGLISH, format, Integer.valueOf(shortUuid)));
    }

    public static void logUuid(UUID uuid) {
        uuid.toString();
        String str = (String) uuidNames.get(uuid);
        // UUIDs without an entry in uuidNames end the method here.
        if (str == null) {
            return;
        }
        uuid.toString();
    }
}
