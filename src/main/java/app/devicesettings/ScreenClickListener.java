/*
 * Handles taps on the manage-my-devices screen by type. Types 0 and 1 post ManageDevicesRunnable
 * tasks with codes 3 and 4 to the fragment's view. Type 2 drops the BLE connection, refreshes the
 * list and restarts discovery. Any other type opens the system Bluetooth settings.
 */
package app.devicesettings;

import sxfi.device.BleConnectionManager;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import app.device.CtDeviceWrapper2;

import app.dallevo.DalleVoManager;



import android.content.Intent;
import android.view.View;

public final class ScreenClickListener implements View.OnClickListener {
    public final int type;
    public final ManageMyDevicesFragment owner;

    public ScreenClickListener(ManageMyDevicesFragment manageMyDevicesFragment, int i) {
        this.type = i;
        this.owner = manageMyDevicesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ManageMyDevicesFragment manageMyDevicesFragment = this.owner;
        switch (this.type) {
            case 0:
                // Posting runs the task later from the view's message queue instead of inside this
                // click. requireView throws if the fragment has no view.
                manageMyDevicesFragment.requireView().post(new ManageDevicesRunnable(manageMyDevicesFragment, 3));
                break;
            case 1:
                manageMyDevicesFragment.requireView().post(new ManageDevicesRunnable(manageMyDevicesFragment, 4));
                break;
            case 2:
                // Before disconnecting, the active device's upper-cased name and its address are
                // cached in the DalleVoManager singleton. With no active device the disconnect
                // still happens.
                CtDeviceWrapper2 ctDeviceWrapper2 = SXFIDeviceManager.getInstance().activeDevice;
                if (ctDeviceWrapper2 != null) {
                    DalleVoManager errorInfo = DalleVoManager.getInstance();
                    errorInfo.cacheDevice(ctDeviceWrapper2.deviceName.toUpperCase(), ctDeviceWrapper2.address);
                }
                DeviceManager.getInstance().disconnectBLEDevice();
                // The list is refreshed before discovery restarts, so it first shows the state
                // right after the disconnect.
                manageMyDevicesFragment.refreshDeviceList();
                BleConnectionManager.getInstance().startDiscovery();
                break;
            default:
                Intent intent = new Intent();
                intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                // The settings intent is started with request code 0.
                manageMyDevicesFragment.startActivityForResult(intent, 0);
                break;
        }
    }
}
