package app.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Called once for each device found and once for each device lost.
 */
public interface DeviceCallback {
    void onDeviceFound(BluetoothDevice device);
    void onDeviceLost(BluetoothDevice device);
}
