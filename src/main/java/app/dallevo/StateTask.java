package app.dallevo;

import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import logging.Logger;

import java.util.Set;

/**
 * One value the device reported. Kind 0: its connection mode (not 0 means it still is in
 * pairing mode, which is left before the session goes on; in the connecting-mode check, event 1,
 * the user is asked to add the device instead). Kind 1: its device class.
 */
public final class StateTask implements Runnable {
    public final Set<CtDeviceWrapper> listeners;
    public final int value;
    public final boolean timedOut;
    public final int kind;

    public StateTask(Set listeners, int value, boolean timedOut, int kind) {
        this.listeners = listeners;
        this.value = value;
        this.timedOut = timedOut;
        this.kind = kind;
    }

    @Override
    public final void run() {
        for (CtDeviceWrapper wrapper : this.listeners) {
            CtDeviceWrapper2 device = wrapper.device;
            DeviceCommand command = this.kind == 0 ? DeviceCommand.GET_CONNECTION_MODE : DeviceCommand.GET_DEV_CLASS;
            if (!CtDeviceWrapper2.isExpectedCommandResponse(device, command, "onState" + this.kind)
                    || device.checkAndHandleEndEvent(this.timedOut)) {
                continue;
            }
            CtDeviceWrapper2.notifyTransferProgress(device, command);
            Logger.log("CtDeviceWrapper", "CtDeviceListener> " + command + ": " + this.value, true);
            if (this.kind == 0) {
                if (this.value != 0 && device.activeEvent == 1) {
                    // a picked device in its connecting mode: the user confirms adding it
                    app.devicesettings.ManageMyDevicesFragment.getInstance().showConnectDialog();
                } else if (this.value != 0) {
                    device.sendExitConnectionMode();
                } else {
                    device.proceedAfterCertCheck();
                }
            } else {
                device.productCode = Integer.toString(this.value);
            }
        }
    }
}
