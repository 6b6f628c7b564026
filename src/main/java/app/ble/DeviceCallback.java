package app.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Called once when the link to a device comes up and once when it goes down.
 */
public interface DeviceCallback {
    void onConnected(BluetoothDevice device);
    void onDisconnected(BluetoothDevice device);
}
