/*
 * Runnable posted on the manager's Handler that delivers one onDeviceAdded callback for a single
 * listener and device.
 */
package com.fennolor.libs.devicemanager.bt;

import com.fennolor.libs.devicemanager.base.IDevManagerListener;

public class DeviceAddedNotifier implements Runnable {
    public final IDevManagerListener listener;
    public final BtDevice device;

    public DeviceAddedNotifier(IDevManagerListener listener, BtDevice device) {
        this.listener = listener;
        this.device = device;
    }

    @Override
    public void run() {
        listener.onDeviceAdded(device);
    }
}
