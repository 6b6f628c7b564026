package sxfi.device;

import app.ble2.BluzDeviceBase;
import logging.Logger;

/**
 * Work posted on SXFIDeviceManager's handler for a device the user picked from the discovered
 * list. Kind 20 adds it: the add-device connecting mode starts (addDeviceScheduled, which the
 * list shows), the BLE device is connected for the connecting-mode check event (its reply in
 * connecting mode asks the user to add it; the check runs on that device alone), and
 * personalizationStartTask ends the mode if the device was not added within CONNECTING_MODE_MS.
 */
public final class DeviceAdditionTask implements Runnable {
    public static final long CONNECTING_MODE_MS = 30000L;

    public final int kind;
    public final SXFIDeviceManager manager;
    public final BluzDeviceBase device;
    public final boolean resumed;

    public DeviceAdditionTask(int kind, SXFIDeviceManager manager, BluzDeviceBase device, boolean resumed) {
        this.kind = kind;
        this.manager = manager;
        this.device = device;
        this.resumed = resumed;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 20: {
                SXFIDeviceManager manager = this.manager;
                Logger.log("SXFIDeviceManager", "startSelectedDiscoveredDeviceAddition> connect " + this.device.address);
                manager.addDeviceScheduled = true;
                manager.connectBleDevice("startSelectedDiscoveredDeviceAddition", this.device);
                // only on the picked device's session: a device kept active instead (connectBleDevice
                // connects none then) goes on as it was
                if (manager.activeDevice != null && manager.activeDevice.device.productInfo == this.device) {
                    manager.activeDevice.setActiveCtDeviceEvent(1);
                    manager.activeDevice.checkConnectingState();
                }
                manager.handler.removeCallbacks(manager.personalizationStartTask);
                manager.handler.postDelayed(manager.personalizationStartTask, CONNECTING_MODE_MS);
                return;
            }
            default:
                return;
        }
    }
}
