// Stands in for the Actions "ibluz" SDK's reconnect helper (vendor library, not served): retries a dropped link
// to the last device on its handler until stopped.
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

public class Reconnector {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable retryRunnable;
    public final BleConnection connection;
    public BluetoothDevice device;
    public boolean running;

    public Reconnector(BleConnection connection) {
        this.connection = connection;
        this.retryRunnable = () -> {
            if (running && device != null) {
                this.connection.connect(device);
            }
        };
    }

    public void stop() {
        running = false;
        device = null;
    }
}
