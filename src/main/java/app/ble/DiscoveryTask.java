/*
 * A Runnable whose kind picks the action on the connection. Kind 0 clears the device through
 * setDevice(null), and any other kind logs and reports a discovery timeout.
 */
package app.ble;

import android.util.Log;

public final class DiscoveryTask implements Runnable {
    public final int kind;
    public final BleConnection manager;

    public DiscoveryTask(BleConnection manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BleConnection manager = this.manager;
                manager.setDevice(null);
                break;
            }
            default:
                Log.v("BluzDeviceBase", "Bluetooth discovery timeout");
                this.manager.onDiscoveryTimeout();
        }
    }
}
