/*
 * Runs one of three BLE discovery steps, chosen by mode. Mode 0 starts discovery when the app is
 * in the foreground and the device state calls for it, then posts a discovered-device removal
 * task. Mode 1 stops discovery and reschedules the general timeout task. Any other mode releases
 * the oldest held-back address from pendingDeviceList.
 */
package sxfi.device;

import android.os.Handler;

import app.device.SxfiDevice;
import logging.Logger;

import com.fennolor.apps.superxfiplayer.utils.Common;

import java.util.ArrayList;

public final class DiscoveryRunnable implements Runnable {
    public final int mode;
    public final BleConnectionManager manager;

    public DiscoveryRunnable(BleConnectionManager bleConnectionManager, int i) {
        this.mode = i;
        this.manager = bleConnectionManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        BleConnectionManager bleConnectionManager = this.manager;
        switch (i) {
            case 0:
                Logger.info("BleConnectionManager", "mEnterActiveDiscoveryRunnable>");
                SxfiDevice sxfiDevice = DeviceManager.getInstance().activeDevice;
                boolean z = sxfiDevice != null && sxfiDevice.isHardwarePlus();
                if (!((Common) Common.appContext).inBackground) {
                    Logger.info("BleConnectionManager", "mEnterActiveDiscoveryRunnable> app is in foreground");
                    // Discovery starts when the active device is hardware-plus but no BLE device
                    // is active, or when it is not hardware-plus and myDevices is non-empty. The
                    // removal task below is posted in every case, even in the background.
                    if ((z && !SXFIDeviceManager.getInstance().isActiveBle()) || (!z && !SXFIDeviceManager.getInstance().myDevices.isEmpty())) {
                        Logger.info("BleConnectionManager", "mEnterActiveDiscoveryRunnable> start discovery");
                        BleConnectionManager.getInstance().startDiscovery();
                    }
                }
                bleConnectionManager.handler.post(new RemoveDiscoveredDevicesTask(bleConnectionManager, 1));
                return;
            case 1:
                Logger.info("BleConnectionManager", "mEnterBreakDiscoveryRunnable> stopDiscovery");
                bleConnectionManager.stopDiscovery(true);
                Handler handler = bleConnectionManager.handler;
                DiscoveryRunnable discoveryRunnable = bleConnectionManager.generalDiscoveryTimeoutTask;
                // Removing before posting leaves at most one pending copy of the timeout task, so
                // each call restarts the discoveryTimeoutMs delay.
                handler.removeCallbacks(discoveryRunnable);
                handler.postDelayed(discoveryRunnable, BleConnectionManager.discoveryTimeoutMs);
                return;
            default:
                ArrayList arrayList = bleConnectionManager.pendingDeviceList;
                if (arrayList.isEmpty()) {
                    return;
                }
                // Only the head entry is removed, so each run releases one address; onDeviceAdded
                // keeps skipping any address still in this list.
                arrayList.remove(0);
                return;
        }
    }
}
