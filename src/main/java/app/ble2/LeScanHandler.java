/*
 * Receives legacy BluetoothAdapter LE scan callbacks and queues each one as a ScanTask on the
 * owner's scanExecutor, so the work runs off the callback thread. Results are dropped while the
 * executor is null or shut down.
 */
package app.ble2;

import app.scan.ScanTask;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.concurrent.ExecutorService;

public final class LeScanHandler implements BluetoothAdapter.LeScanCallback {
    public final BleManager owner;

    public LeScanHandler(BleManager owner) {
        super();
        this.owner = owner;
    }

    @Override  // android.bluetooth.BluetoothAdapter$LeScanCallback
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        ScanTask task = new ScanTask(this, scanRecord, device, rssi);
        ExecutorService executor = this.owner.scanExecutor;
        if(executor != null) {
            if(executor.isShutdown()) {
                return;
            }
            this.owner.scanExecutor.execute(task);
        }
    }
}
