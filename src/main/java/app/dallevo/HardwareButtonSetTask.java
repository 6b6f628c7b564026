/*
 * Handles the result of setting a hardware button state. It maps the raw ids to a ButtonFunction
 * and a PressState, then, for every wrapper whose device is awaiting SET_HW_BTN_STATE and is not
 * stopped by checkAndHandleEndEvent(flag), it applies the result to the wrapper and the device.
 */
package app.dallevo;

import app.pelvibex.ButtonFunction;
import app.pelvibex.PressState;
import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import logging.Logger;

import java.util.Set;

public final class HardwareButtonSetTask implements Runnable {
    public final boolean success;
    public final int stateId;
    public final boolean flag;
    public final int buttonId;
    public final Set<CtDeviceWrapper> listeners;

    public HardwareButtonSetTask(int buttonId, int stateId, Set<CtDeviceWrapper> listeners, boolean success, boolean flag) {
        this.buttonId = buttonId;
        this.stateId = stateId;
        this.listeners = listeners;
        this.success = success;
        this.flag = flag;
    }

    @Override
    public final void run() {
        ButtonFunction buttonFunction = ButtonFunction.fromValue(this.buttonId);
        PressState pressState = null;
        // Linear search by code; an unmatched stateId leaves pressState null, which counts as not
        // pressed below.
        for (PressState candidate : PressState.values()) {
            if (candidate.code == this.stateId) {
                pressState = candidate;
                break;
            }
        }
        for (CtDeviceWrapper wrapper : this.listeners) {
            Logger.getInstance().log("CtDeviceListener> onHardwareButtonSetV2> isSuccess: " + this.success + ", button id:" + buttonFunction + ", state: " + pressState);
            DeviceCommand command = DeviceCommand.SET_HW_BTN_STATE;
            CtDeviceWrapper2 device = wrapper.device;
            if (!CtDeviceWrapper2.isExpectedCommandResponse(device, command, "onHardwareButtonSetV2") || device.checkAndHandleEndEvent(this.flag)) {
                continue;
            }
            boolean pressed = pressState == PressState.ON_OR_PRESSED;
            // Only a SUPERXFI result updates the wrapper's effect state, passing both the success
            // flag and the pressed state.
            if (buttonFunction == ButtonFunction.SUPERXFI) {
                wrapper.applyEffectState(this.success, pressed);
            }
            // handleCommandFailure runs whenever activeEvent is 6, whatever the value of success.
            if (device.activeEvent == 6) {
                device.handleCommandFailure();
            }
        }
    }
}
