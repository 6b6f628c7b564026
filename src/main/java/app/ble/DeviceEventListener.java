package app.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Reports state changes with the new state value, readiness and each device discovery finds.
 */
public interface DeviceEventListener {
    void onDeviceStateChanged(BluetoothDevice device, int state);
    void onDeviceReady(BluetoothDevice device);
    void onDeviceFound(BluetoothDevice device);
}
