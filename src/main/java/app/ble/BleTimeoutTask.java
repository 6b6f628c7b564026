/*
 * Runs timeouts for a BluzBleDevice: kind 0 passes on a scan timeout, and any other kind treats a
 * still-missing connect callback as a failed connection and tears the attempt down.
 */
package app.ble;

import android.util.Log;

public final class BleTimeoutTask implements Runnable {
    public final int kind;
    public final BluzBleDevice device;

    /**
     * Constructs a new BleTimeoutTask instance.
     */
    public BleTimeoutTask(BluzBleDevice device, int kind) {
        this.kind = kind;
        this.device = device;
    }

    /**
     * Kind 0 handles the scan timeout; otherwise, if the connect callback is still
     * missing, the connection attempt is reported as failed.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                synchronized (this) {
                    Log.i("BluzDeviceBle", "mScanCallback timeout");
                    this.device.onScanTimeout();
                }
                return;
            default:
                synchronized (this) {
                    if (this.device.connectCallback == null) {
                        Log.i("BluzDeviceBle", "mConnectCallback null");
                        BluzBleDevice device = this.device;
                        Log.i("BluzDeviceBle", "BLE connect fail");
                        // The pending connectTimeout is removed so it cannot fire as well. State
                        // 14 is reported, then the device disconnects, and clearing
                        // bluetoothDevice and connecting allows a new attempt.
                        device.handler.removeCallbacks(device.connectTimeout);
                        device.notifyState(14);
                        device.disconnect();
                        device.bluetoothDevice = null;
                        device.connecting = false;
                    }
                }
                return;
        }
    }
}
