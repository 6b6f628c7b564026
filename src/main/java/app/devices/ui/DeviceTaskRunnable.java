/*
 * Runs one of two actions on a BluzDeviceBase, chosen by mode. DeviceListAdapter uses mode 0 on a
 * new thread. That mode stops any running event of the active device, then posts a
 * DeviceAdditionTask to SXFIDeviceManager's handler, so the addition itself runs on that handler's
 * thread. Every other mode calls onDisconnectStatus on each ConnectionListener in the device's
 * listeners.
 */
package app.devices.ui;

import app.ble2.BluzDeviceBase;
import app.dallevo.ConnectionListener;

import sxfi.device.SXFIDeviceManager;

import android.os.Handler;

import logging.Logger;

import sxfi.device.DeviceAdditionTask;

import java.util.Set;

public final class DeviceTaskRunnable implements Runnable {
    public final int mode;
    public final BluzDeviceBase device;

    public DeviceTaskRunnable(BluzDeviceBase device, int i) {
        this.mode = i;
        this.device = device;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SXFIDeviceManager instance = SXFIDeviceManager.getInstance();
                String str2 = "dev: " + this.device.address;
                String str3 = "SXFIDeviceManager";
                Logger.log(str3, "startSelectedDiscoveredDeviceAddition> " + str2);
                // The current event is stopped only if an active-device event is running, or the
                // manager is personalizing or busy. Otherwise the addition is posted straight
                // away.
                if (instance.isActiveDeviceEventRunning() || instance.personalizing || instance.busy) {
                    instance.stopCurrentActiveCtDeviceEvent();
                }
                Handler handler2 = instance.handler;
                // The false flag and mode 20 go to DeviceAdditionTask as they are. Posting hands
                // the work to the manager's handler instead of running it on this thread.
                handler2.post(new DeviceAdditionTask(20, instance, this.device, false));
                return;
            default:
                Set set = this.device.listeners;
                for (Object entry : set) {
                    ConnectionListener connectionListener = (ConnectionListener) entry;
                    connectionListener.onDisconnectStatus();
                }
                return;
        }
    }
}
