package app.bluetooth;

import sxfi.device.DeviceListener;

/**
 * Tells a listener of the profile holder that a classic device was added (kind 0) or removed.
 */
public final class BtDeviceEventTask implements Runnable {
    public final DeviceListener listener;
    public final BtDevice device;
    public final int kind;

    public BtDeviceEventTask(DeviceListener listener, BtDevice device, int kind) {
        this.listener = listener;
        this.device = device;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            this.listener.onDeviceAdded(this.device);
        } else {
            this.listener.onDeviceRemoved(this.device);
        }
    }
}
