package firmware;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;

import com.fennolor.sxfireadyhostsdk.SXFIFirmwareInfo;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import logging.Logger;
import sxfi.device.SXFIDeviceManager;

/**
 * Holds the firmware version dialog of the device settings screens: the device it is about, the
 * chosen firmware, and the dialog itself. OK starts the update to the chosen version; cancel
 * closes the dialog.
 */
public final class FwUpdateDialogHelper {
    public static FwUpdateDialogHelper instance;

    public final int kind;
    public ProductConfig device;
    public FragmentActivity activity;
    public SXFIFirmwareInfo info;
    public Dialog dialog;

    public final View.OnClickListener positiveClick = view -> {
        dismiss();
        startUpdate();
    };
    public final View.OnClickListener negativeClick = view -> dismiss();

    public FwUpdateDialogHelper(int kind) {
        this.kind = kind;
    }

    public final void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** BLE devices go through the device manager; the USB device is updated directly. */
    public final void startUpdate() {
        if (device == null || info == null) {
            return;
        }
        Logger.debug("FWUpdateDialogHelper", "startUpdate> " + info.getReadableVerCode());
        SXFIDeviceManager manager = SXFIDeviceManager.getInstance();
        if (device.transport == SXFIProductTransport.BLE) {
            manager.firmwareUpdateDevice(device);
            return;
        }
        CtDeviceWrapper2 usbDevice = manager.usbCtDevice;
        if (usbDevice != null) {
            usbDevice.firmwareInfo = info;
            manager.setActiveCtDevice(usbDevice);
            usbDevice.startFirmwareUpdate();
        }
    }
}
