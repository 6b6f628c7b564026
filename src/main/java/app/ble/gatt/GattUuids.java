/*
 * Holds one UUID string in a list: the write characteristic of the fourth service in
 * BleGattClient's table.
 */
package app.ble.gatt;

import java.util.ArrayList;

public abstract class GattUuids {
    public static final ArrayList serialUuids;

    static {
        ArrayList commandList = new ArrayList();
        commandList.add("00001101-d102-11e1-9b23-00025b00a5a5");
        serialUuids = commandList;
    }
}
