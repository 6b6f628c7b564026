/*
 * Runs one of two boolean-result handlers over every CtDeviceWrapper in the listener set, picked
 * by type. Type 0 handles the result of setting the SXFI enabled state; any other value handles
 * the default head profile existence query. In both branches checkAndHandleEndEvent receives the
 * timeout flag, and a true result stops further work for that wrapper.
 */
package app.dallevo;

import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.enums.EnumMappings;
import logging.Logger;

import java.util.Iterator;
import java.util.Set;

public final class NotifyTask implements Runnable {
    public final int type;
    public final Set listeners;
    public final boolean success;
    public final boolean enabled;
    public final boolean timeout;

    public NotifyTask(int i, Set set, boolean z, boolean z2, boolean z3) {
        this.type = i;
        this.listeners = set;
        this.success = z;
        this.enabled = z2;
        this.timeout = z3;
    }

    @Override
    public final void run() {
        boolean z = this.timeout;
        boolean z2 = this.enabled;
        boolean z3 = this.success;
        Set set = this.listeners;
        switch (type) {
            case 0:
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    CtDeviceWrapper ctDeviceWrapper = (CtDeviceWrapper) it.next();
                    ctDeviceWrapper.getClass();
                    StringBuilder builder = new StringBuilder("CtDeviceListener> onSetSXFIEnabledState> isEnabled: ");
                    Logger logger = Logger.getInstance();
                    EnumMappings.appendAndLog(builder, z2, logger);
                    CtDeviceWrapper2 ctDeviceWrapper2 = ctDeviceWrapper.device;
                    // This branch does no expected-response check. After the end-event check,
                    // isSxfiCertNotRequiredOrValid must pass before the effect state is applied;
                    // otherwise the branch only logs.
                    if (!ctDeviceWrapper2.checkAndHandleEndEvent(z)) {
                        if (!ctDeviceWrapper2.isSxfiCertNotRequiredOrValid()) {
                            Logger.getInstance().log("CtDeviceWrapper> CtDeviceListener> onSetSXFIEnabledState> Failed SXFI cert check");
                        } else {
                            // applyEffectState receives success first and enabled second. When
                            // activeEvent is 6, handleCommandFailure then runs on the device.
                            ctDeviceWrapper.applyEffectState(z3, z2);
                            if (ctDeviceWrapper2.activeEvent == 6) {
                                ctDeviceWrapper2.handleCommandFailure();
                            }
                        }
                    }
                }
                return;
            default:
                Iterator it2 = set.iterator();
                while (it2.hasNext()) {
                    CtDeviceWrapper ctDeviceWrapper3 = (CtDeviceWrapper) it2.next();
                    ctDeviceWrapper3.getClass();
                    Logger.logTagged("CtDeviceWrapper", "onGetDefaultHeadProfileExist> isSuccess: " + z3 + ", isExist: " + z2 + ", isTimeOut: " + z, true);
                    DeviceCommand deviceCommand = DeviceCommand.GET_DEFAULT_HEAD_PROFILE_EXIST;
                    CtDeviceWrapper2 ctDeviceWrapper4 = ctDeviceWrapper3.device;
                    // On timeout, the end-event check handles the wrapper and the existence
                    // flag is neither recorded nor used to send the profile.
                    if (!ctDeviceWrapper4.checkAndHandleEndEvent(z) && CtDeviceWrapper2.isExpectedCommandResponse(ctDeviceWrapper4, deviceCommand, "onGetDefaultHeadProfileExist")) {
                        // The end-event check runs first, so isExpectedCommandResponse is called
                        // only when it returns false. This reverses the order used in the other
                        // handlers.
                        ctDeviceWrapper4.defaultHeadProfileExist = z2;
                        // The same existence flag is both stored on the device and passed, with
                        // the fixed value 2, to sendHeadProfileToDevice.
                        ctDeviceWrapper4.sendHeadProfileToDevice(2, z2);
                    }
                }
                return;
        }
    }
}
