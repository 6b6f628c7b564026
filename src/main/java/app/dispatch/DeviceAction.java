package app.dispatch;

import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

/**
 * Device steps posted on SXFIDeviceManager's handler. Kind 6 ends a failed BLE firmware update:
 * the device is disconnected, then the manager is released for other work.
 */
public final class DeviceAction implements Runnable {
    public final int kind;

    public DeviceAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 6:
                DeviceManager.getInstance().disconnectBLEDevice();
                SXFIDeviceManager.getInstance().busy = false;
                return;
            default:
                return;
        }
    }
}
