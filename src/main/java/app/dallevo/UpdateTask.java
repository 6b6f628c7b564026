/*
 * Handles one earbud connection info response for every CtDeviceWrapper in the listener set. After
 * the expected-response and end-event checks, it logs the three connection flags, derives whether
 * the earbuds are ready and stores the result on the device. A successful reply with ready earbuds
 * moves on to the step chosen by activeEvent. Otherwise the device's listeners are told the
 * connection info changed, and the earbud task is posted again after two seconds.
 */
package app.dallevo;

import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.enums.EnumMappings;
import app.events.DeviceEventListener;
import logging.Logger;
import app.sdk.StringUtils;
import sxfi.device.SXFIDeviceManager;

import java.util.Iterator;
import java.util.Set;

public final class UpdateTask implements Runnable {
    public final Set listeners;
    public final boolean success;
    public final boolean leftEarConnected;
    public final boolean rightEarConnected;
    public final boolean singleEarPersonalization;
    public final boolean timeout;

    public UpdateTask(Set set, boolean z, boolean z2, boolean z3, boolean z4, boolean z5) {
        this.listeners = set;
        this.success = z;
        this.leftEarConnected = z2;
        this.rightEarConnected = z3;
        this.singleEarPersonalization = z4;
        this.timeout = z5;
    }

    @Override
    public final void run() {
        boolean z = this.leftEarConnected;
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            CtDeviceWrapper ctDeviceWrapper = (CtDeviceWrapper) it.next();
            ctDeviceWrapper.getClass();
            StringBuilder builder = new StringBuilder("CtDeviceListener> onGetEarbudConnectionInfo, success: ");
            builder.append(this.success);
            builder.append(", timeout: ");
            Logger logger = Logger.getInstance();
            boolean z2 = this.timeout;
            EnumMappings.appendAndLog(builder, z2, logger);
            DeviceCommand deviceCommand = DeviceCommand.GET_EARBUD_CONNECTION_INFO;
            CtDeviceWrapper2 ctDeviceWrapper2 = ctDeviceWrapper.device;
            if (CtDeviceWrapper2.isExpectedCommandResponse(ctDeviceWrapper2, deviceCommand, "onGetEarbudConnectionInfo") && !ctDeviceWrapper2.checkAndHandleEndEvent(z2)) {
                CtDeviceWrapper2.notifyTransferProgress(ctDeviceWrapper2, deviceCommand);
                StringBuilder builder2 = StringUtils.logAndBuild("CtDeviceWrapper", "onGetEarbudConnectionInfo isLeftEarConnected: " + z, new boolean[]{true}, "onGetEarbudConnectionInfo isRightEarConnected: ");
                StringBuilder builder3 = StringUtils.logAndBuild("CtDeviceWrapper", builder2.append(this.rightEarConnected).toString(), new boolean[]{true}, "onGetEarbudConnectionInfo isSupportSingleEarPersonalization: ");
                Logger.logTagged("CtDeviceWrapper", builder3.append(this.singleEarPersonalization).toString(), true);
                // One earbud suffices when single-ear personalization is supported, otherwise both are needed
                boolean z3 = this.singleEarPersonalization ? z || this.rightEarConnected : z && this.rightEarConnected;
                // For example, left connected and right not gives true with single-ear
                // personalization and false without it. earbudReady is stored even when the reply
                // reports failure.
                ctDeviceWrapper2.earbudReady = z3;
                if (this.success && z3) {
                    // activeEvent 0 starts single personalization for the device address, 6 sends
                    // the SXFI enable state, and any other value moves on to the relay control
                    // support query.
                    int i = ctDeviceWrapper2.activeEvent;
                    if (i != 0) {
                        if (i == 6) {
                            ctDeviceWrapper2.sendSetSXFIEnableState();
                        } else {
                            ctDeviceWrapper2.sendQueryRelayDeviceControlSupport();
                        }
                    } else {
                        SXFIDeviceManager.getInstance().startSinglePersonalizationProcess(ctDeviceWrapper2.address);
                    }
                } else {
                    Set set = ctDeviceWrapper2.listeners;
                    Iterator it2 = set.iterator();
                    while (it2.hasNext()) {
                        ((DeviceEventListener) it2.next()).onConnectionInfoChanged();
                    }
                    // earbudInfoPending is cleared and, unless activeEvent is 0, the personalizing
                    // snackbar is disallowed before the end step.
                    ctDeviceWrapper2.earbudInfoPending = false;
                    if (ctDeviceWrapper2.activeEvent != 0) {
                        SXFIDeviceManager.getInstance().setShowPersonalizingSnackBarAllowed(false);
                    }
                    // With activeEvent 6, the SXFI enable state is still sent despite the failure;
                    // every other value forces the end event.
                    if (ctDeviceWrapper2.activeEvent == 6) {
                        ctDeviceWrapper2.sendSetSXFIEnableState();
                    } else {
                        ctDeviceWrapper2.checkAndHandleEndEvent(true);
                    }
                    // earbudConnectionInfoTask is posted again after 2000 ms on every failed or
                    // not-ready reply; no counter in this code limits these reposts.
                    ctDeviceWrapper2.handler.postDelayed(ctDeviceWrapper2.earbudConnectionInfoTask, 2000);
                }
            }
        }
    }
}
