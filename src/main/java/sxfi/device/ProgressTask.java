package sxfi.device;

import app.device.CtDeviceWrapper2;
import app.events.DeviceEventListener;

/**
 * Ends the personalization of a BLE device once it completed: the flow's listener leaves the
 * active device, which then leaves connection mode (USB does the same 2000 ms later).
 */
public final class ProgressTask implements Runnable {
    public final SXFIDeviceManager manager;
    public final DeviceEventListener listener;

    public ProgressTask(SXFIDeviceManager manager, DeviceEventListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void run() {
        CtDeviceWrapper2 device = this.manager.activeDevice;
        if (device == null) {
            return;
        }
        device.unregisterCtDeviceInfoListener(this.listener);
        device.isPersonalizing = false;
        device.sendExitConnectionMode();
    }
}
