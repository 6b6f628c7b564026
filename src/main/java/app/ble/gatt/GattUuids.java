package app.ble.gatt;

import collection.CommandList;

public abstract class GattUuids {
    public static final CommandList serialUuids;

    static {
        CommandList commandList = new CommandList();
        // This is the same text as the KEY_WRITE_CHARACTERISTIC of service 00001100 in
        // BleGattClient.characteristics.
        commandList.add("00001101-d102-11e1-9b23-00025b00a5a5");
        serialUuids = commandList;
    }
}
