package app.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Reports state changes with the new state value, and readiness through a separate call.
 */
public interface DeviceEventListener {
    void onDeviceStateChanged(BluetoothDevice device, int state);
    void onDeviceReady(BluetoothDevice device);
}
