package app.bonded;

import android.bluetooth.BluetoothDevice;

import app.ble.BleConnection;
import app.ble.BluzManager;
import app.bluetooth.BtDevice;
import app.handler.MsgHandler;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A paired classic iBluz headset: its data link is an iBluz connection (DeviceWorker kind 1
 * connects it) and its manager is built once that link is up.
 */
public final class BondedDevice extends BtDevice {
    public BleConnection connection;
    public BluzManager manager;
    public MsgHandler listener;
    /** Told of the device's custom replies (see tasks.CustomDataTask). */
    public final Set customDataListeners = new CopyOnWriteArraySet();

    public BondedDevice(BluetoothDevice bluetoothDevice, String address, String name, BleConnection connection) {
        super(bluetoothDevice, address, name);
        this.connection = connection;
    }
}
