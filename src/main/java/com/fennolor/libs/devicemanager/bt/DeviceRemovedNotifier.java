/*
 * Runnable posted on the manager's Handler that delivers one onDeviceRemoved callback for a single
 * listener and device.
 */
package com.fennolor.libs.devicemanager.bt;

import com.fennolor.libs.devicemanager.base.IDevManagerListener;

public class DeviceRemovedNotifier implements Runnable {
    public final IDevManagerListener listener;
    public final BtDevice device;

    public DeviceRemovedNotifier(IDevManagerListener listener, BtDevice device) {
        this.listener = listener;
        this.device = device;
    }

    @Override
    public void run() {
        listener.onDeviceRemoved(device);
    }
}
