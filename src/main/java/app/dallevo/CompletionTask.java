/*
 * Runs one of three string-result handlers, picked by type, over every CtDeviceWrapper in the
 * listener set. Type 0 handles the active headphone info, 1 the active multi-mode head profile
 * channel, and any other value the Bluetooth MAC address. Each handler checks the wrapper's device
 * against its DeviceCommand, stores the returned string on the device and starts the next query in
 * the chain. Type 1 also retries its query once through the device's Handler before giving up; it
 * shares the retryCounter field with the retry branches in PairingTask.
 */
package app.dallevo;

import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.device.DeviceActionTask;
import app.enums.EnumMappings;
import app.hpeq.HpeqEffectManager;
import app.events.DeviceEventListener;
import logging.Logger;

import android.os.Handler;

import java.util.Iterator;
import java.util.Set;

public final class CompletionTask implements Runnable {
    public final int type;
    public final Set listeners;
    public final boolean success;
    public final String value;
    public final boolean timeout;

    /**
     * The parameter order differs from the field order: the string comes first and the type last,
     * and the type selects the branch in run.
     */
    public CompletionTask(String str, Set set, boolean z, boolean z2, int i) {
        this.type = i;
        this.listeners = set;
        this.success = z;
        this.value = str;
        this.timeout = z2;
    }

    @Override
    public final void run() {
        String str = this.value;
        boolean z = this.timeout;
        boolean z2 = this.success;
        Set set = this.listeners;
        switch (type) {
            case 0:
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    CtDeviceWrapper ctDeviceWrapper = (CtDeviceWrapper) it.next();
                    DeviceCommand deviceCommand = DeviceCommand.GET_ACTIVE_HP_INFO;
                    CtDeviceWrapper2 ctDeviceWrapper2 = ctDeviceWrapper.device;
                    // On a successful, non-timed-out reply, a null ID clears the active device in
                    // HpeqEffectManager and leaves headphoneId unchanged. querySubFeatureSupport
                    // runs whenever this guard passes, even after a failed reply.
                    if (CtDeviceWrapper2.isExpectedCommandResponse(ctDeviceWrapper2, deviceCommand, "OnGetActiveHeadphoneInfo") && !ctDeviceWrapper2.checkAndHandleEndEvent(z)) {
                        if (z2 && !z) {
                            if (str == null) {
                                Logger.getInstance().log("OnGetActiveHeadphoneInfo> HPID empty!");
                                HpeqEffectManager.getInstance().setActiveDevice(null, false);
                            } else {
                                Logger.getInstance().log("OnGetActiveHeadphoneInfo> HPID: ".concat(str));
                                ctDeviceWrapper2.headphoneId = str;
                            }
                        }
                        ctDeviceWrapper2.querySubFeatureSupport();
                    }
                }
                return;
            case 1:
                Iterator it2 = set.iterator();
                while (it2.hasNext()) {
                    CtDeviceWrapper ctDeviceWrapper3 = (CtDeviceWrapper) it2.next();
                    ctDeviceWrapper3.getClass();
                    StringBuilder builder = new StringBuilder("onGetActiveMultiModeHeadProfileChannel> isSuccess: ");
                    builder.append(z2);
                    builder.append(", modeChannelFormat: ");
                    builder.append(str);
                    Logger.getInstance().log(builder.toString());
                    CtDeviceWrapper2 ctDeviceWrapper4 = ctDeviceWrapper3.device;
                    // Unlike the other branches, this one does not pass the timeout to
                    // checkAndHandleEndEvent. A timeout sends control to the retry branch below,
                    // just as a failure does.
                    if (z2 && !z) {
                        ctDeviceWrapper4.getClass();
                        // Only the first four characters are kept, so a non-null value shorter
                        // than four characters throws StringIndexOutOfBoundsException; listeners
                        // still receive the full string.
                        ctDeviceWrapper4.activeModeChannel = str != null ? str.substring(0, 4) : null;
                        Set set2 = ctDeviceWrapper4.listeners;
                        Iterator it3 = set2.iterator();
                        while (it3.hasNext()) {
                            ((DeviceEventListener) it3.next()).onModeChannelReceived(str);
                        }
                        DeviceCommand deviceCommand2 = DeviceCommand.GET_ACTIVE_MULTI_RR_MODE_CHANNEL;
                        // The expected-response check comes after storing and notifying. A reply
                        // that fails it has still updated activeModeChannel and the listeners.
                        if (!CtDeviceWrapper2.isExpectedCommandResponse(ctDeviceWrapper4, deviceCommand2, "onGetActiveMultiModeHeadProfileChannel")) {
                        } else {
                            CtDeviceWrapper2.notifyTransferProgress(ctDeviceWrapper4, deviceCommand2);
                            int i = ctDeviceWrapper4.activeEvent;
                            if (i == 7) {
                                ctDeviceWrapper4.sendQueryGetHWButton();
                            } else if (i == 2 && !ctDeviceWrapper4.queryCompleted) {
                                // queryCompleted is set before startDeviceSecondarySetup, so a
                                // later reply with activeEvent 2 does not start the setup a second
                                // time.
                                ctDeviceWrapper4.queryCompleted = true;
                                ctDeviceWrapper4.startDeviceSecondarySetup();
                            }
                        }
                    } else if (!ctDeviceWrapper4.queryCompleted) {
                        int i2 = ctDeviceWrapper4.retryCounter;
                        Handler handler = ctDeviceWrapper4.handler;
                        DeviceActionTask deviceActionTask = ctDeviceWrapper4.activeModeChannelTask;
                        // This runs only while queryCompleted is false. With retryCounter at 0,
                        // the counter becomes 1 and the task is reposted after 500 ms. The next
                        // failure finds 1 and gives up: it marks the query failed, shows the
                        // warning and forces the end event. removeCallbacks runs first so the
                        // handler keeps at most one pending copy of the task.
                        if (i2 < 1) {
                            ctDeviceWrapper4.retryCounter = i2 + 1;
                            Logger.getInstance().log("onGetActiveMultiModeHeadProfileChannel> retry querying get active mode channel!");
                            handler.removeCallbacks(deviceActionTask);
                            handler.postDelayed(deviceActionTask, 500);
                        } else {
                            Logger.getInstance().log("onGetActiveMultiModeHeadProfileChannel> retry counter limit reached, failed to get active mode channel");
                            handler.removeCallbacks(deviceActionTask);
                            ctDeviceWrapper4.queryFailed = true;
                            ctDeviceWrapper4.queryCompleted = false;
                            ctDeviceWrapper4.showFirmwareUpdateWarning();
                            ctDeviceWrapper4.checkAndHandleEndEvent(true);
                        }
                    }
                }
                return;
            default:
                Iterator it4 = set.iterator();
                while (it4.hasNext()) {
                    CtDeviceWrapper ctDeviceWrapper5 = (CtDeviceWrapper) it4.next();
                    ctDeviceWrapper5.getClass();
                    StringBuilder builder2 = new StringBuilder("CtDeviceListener> onGetBTMacAddr, success: ");
                    builder2.append(z2);
                    builder2.append(", timeout: ");
                    Logger logger = Logger.getInstance();
                    EnumMappings.appendAndLog(builder2, z, logger);
                    DeviceCommand deviceCommand3 = DeviceCommand.GET_BT_MAC_ADDR;
                    CtDeviceWrapper2 ctDeviceWrapper6 = ctDeviceWrapper5.device;
                    if (CtDeviceWrapper2.isExpectedCommandResponse(ctDeviceWrapper6, deviceCommand3, "onGetBTMacAddr") && !ctDeviceWrapper6.checkAndHandleEndEvent(z)) {
                        CtDeviceWrapper2.notifyTransferProgress(ctDeviceWrapper6, deviceCommand3);
                        Logger.logTagged("CtDeviceWrapper", "CtDeviceListener> onGetBTMacAddr, mac: " + str, true);
                        // A successful reply stores the MAC and moves on to the SXFI certificate
                        // query; a failed one forces checkAndHandleEndEvent with true.
                        if (z2) {
                            ctDeviceWrapper6.activeMac = str;
                            ctDeviceWrapper6.sendSXFICertificateQuery();
                        } else {
                            ctDeviceWrapper6.checkAndHandleEndEvent(true);
                        }
                    }
                }
                return;
        }
    }

    /**
     * This constructor always builds a type 0 task, so run takes the active headphone info branch.
     */
    public CompletionTask(Set set, boolean z, String str, String str2, boolean z2) {
        this.type = 0;
        this.listeners = set;
        this.success = z;
        this.value = str;
        this.timeout = z2;
    }
}
