/*
 * Handles clicks on a BaseActivity's device list rows, reading the row index from the view's tag.
 * Action 0 starts a firmware update for that device, and any other action only hides the row.
 */
package app.ui.callbacks;

import android.view.View;

import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import java.util.ArrayList;

import firmware.DeviceEntry;
import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;
import sxfi.device.SXFIDeviceManager;

public final class ViewClickListener implements View.OnClickListener {
    public final BaseActivity host; public final int actionType;

    public ViewClickListener(BaseActivity host, int actionType) {
        this.actionType = actionType; this.host = host;
    }
    @Override
    public final void onClick(View v) {
        switch (actionType) {
            case 0: {
                BaseActivity host = this.host;
                // The tag must hold an Integer index into the manager's deviceInfoList; a null
                // list ends the click before anything is hidden.
                int idx = (int) v.getTag();
                ArrayList<DeviceEntry> list = SXFIDeviceManager.getInstance().deviceInfoList;
                if (list == null) return;
                DeviceEntry entry = list.get(idx);
                // While the manager is busy or personalizing, the click does nothing and the row
                // stays visible.
                if (SXFIDeviceManager.getInstance().busy || SXFIDeviceManager.getInstance().personalizing) return;
                host.hideDeviceItem(idx);
                SXFIProductTransport t = entry.transport;
                // Only BLE entries, or USB entries while a USB device is connected, go on to the
                // loading dialog; other entries end here with the row hidden and no update
                // started.
                if (!(t == SXFIProductTransport.USB && SXFIDeviceManager.getInstance().usbCtDevice != null
                        || t == SXFIProductTransport.BLE)) return;
                host.showLoadingDialog(true, true);
                switch (entry.transport) {
                    case BLE: {
                        ProductConfig pc = SXFIDeviceManager.getInstance().findMyDeviceByAddress(entry.address);
                        SXFIDeviceManager.getInstance().firmwareUpdateDevice(pc);
                        break;
                    }
                    case USB: {
                        CtDeviceWrapper2 cw = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (cw != null) {
                            SXFIDeviceManager.getInstance().getClass();
                            // For USB, the entry is marked notified and the connected device
                            // becomes the active one before its own firmware check runs.
                            entry.notified = true;
                            SXFIDeviceManager.getInstance().setActiveCtDevice(cw);
                            cw.checkFirmwareUpdate();
                        }
                        break;
                    }
                    default: break;
                }
                break;
            }
            default: {
                BaseActivity host = this.host;
                int idx = (int) v.getTag();
                host.hideDeviceItem(idx);
            }
        }
    }
}
