/*
 * Carries a listener and a device so that the device-added callback can be posted to a Handler and
 * run on that handler's thread.
 */
package com.fennolor.libs.devicemanager.usb;

import com.fennolor.libs.devicemanager.base.IDevManagerListener;

public class DeviceAddedRunnable implements Runnable {

    public final IDevManagerListener listener;
    public final UsbDev dev;

    public DeviceAddedRunnable(IDevManagerListener listener, UsbDev dev) {
        this.listener = listener;
        this.dev = dev;
    }

    @Override
    public void run() {
        listener.onDeviceAdded(dev);
    }
}
