/*
 * Handles three query replies that carry a list of strings, picked by mode: 0 for the multi-mode
 * head-profile selection, 1 for the SXFI features, any other value for the speaker output targets.
 * Modes 0 and 1 share one pattern. A failed or timed-out reply is retried after 500 ms through a
 * task on the device's handler, and once retryCount has reached 1 the query is marked failed and
 * the event ended. A usable list is stored and, when activeEvent is 2, moves the query sequence
 * on. Speaker output targets are stored and sent to listeners, then the next step depends on
 * activeEvent.
 */
package app.dallevo;

import app.pelvibex.HeadProfileCommand;
import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.enums.EnumMappings;
import app.events.DeviceEventListener;
import logging.Logger;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceQueryResultTask implements Runnable {
    public final Set<CtDeviceWrapper> callbacks;
    public final ArrayList<String> list;
    public final boolean isSuccess;
    public final boolean isTimeOut;
    /**
     * Selects the branch in run; only 0 and 1 are special-cased.
     */
    public final int mode;

    public DeviceQueryResultTask(ArrayList<String> list, Set<CtDeviceWrapper> callbacks, boolean isSuccess, boolean isTimeOut, int mode) {
        this.mode = mode;
        this.callbacks = callbacks;
        this.isSuccess = isSuccess;
        this.list = list;
        this.isTimeOut = isTimeOut;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                for (CtDeviceWrapper wrapper : callbacks) {
                    wrapper.getClass();
                    // Only isSuccess is logged here; isTimeOut is not.
                    EnumMappings.appendAndLog(new StringBuilder("CtDeviceListener> onGetMultiModeHeadProfileSelection> isSuccess: "), isSuccess, Logger.getInstance());
                    CtDeviceWrapper2 ctdevice = wrapper.device;
                    // No isExpectedCommandResponse call gates this branch, unlike mode 1.
                    CtDeviceWrapper2.notifyTransferProgress(ctdevice, DeviceCommand.GET_MULTI_MODE_HEAD_PROFILE_SELECTION);
                    if (!isSuccess || isTimeOut) {
                        // Retry the query once before giving up
                        if (ctdevice.retryCount < 1) {
                            ctdevice.retryCount++;
                            String str = "CtDeviceListener> retry querying get multi mode head profile selection!";
                            Logger.getInstance().log(str);
                            // Removing first means a repeated failure never leaves two retries
                            // queued.
                            ctdevice.handler.removeCallbacks(ctdevice.headProfileRetryTask);
                            ctdevice.handler.postDelayed(ctdevice.headProfileRetryTask, 500L);
                        } else {
                            String str2 = "CtDeviceListener> retry counter limit reached, failed to get multi mode head profile selection";
                            Logger.getInstance().log(str2);
                            ctdevice.handler.removeCallbacks(ctdevice.headProfileRetryTask);
                            // Giving up: the query is marked failed and no longer pending, a
                            // firmware-update warning is shown, and the end event is forced with
                            // timeout true.
                            ctdevice.queryFailed = true;
                            ctdevice.queryPending = false;
                            ctdevice.showFirmwareUpdateWarning();
                            ctdevice.checkAndHandleEndEvent(true);
                        }
                    } else {
                        // A successful reply with a null list is handled like a failure, but
                        // without a retry.
                        if (list != null) {
                            int listSize = list.size();
                            String str3 = "onGetMultiModeHeadProfileSelection> mode size: " + listSize;
                            Logger.getInstance().log(str3);
                            for (String mode : list) {
                                String str5 = "onGetMultiModeHeadProfileSelection> mode: " + mode;
                                Logger.getInstance().log(str5);
                            }
                            ctdevice.multiModeHeadProfiles = list;
                            if (ctdevice.activeEvent == 2) {
                                // The list reaches the wrapper's effect list only during
                                // activeEvent 2; otherwise it is just stored on the device.
                                wrapper.setEffectList(list);
                                ctdevice.continueAfterHeadProfileSelection();
                            }
                        } else {
                            // The failed flags and firmware warning apply only in activeEvent 2,
                            // yet the end event is forced in every case.
                            if (ctdevice.activeEvent == 2) {
                                ctdevice.queryFailed = true;
                                ctdevice.queryPending = false;
                                ctdevice.showFirmwareUpdateWarning();
                            }
                            ctdevice.checkAndHandleEndEvent(true);
                        }
                    }
                }
                break;
            case 1:
                for (CtDeviceWrapper wrapper : callbacks) {
                    wrapper.getClass();
                    EnumMappings.appendAndLog(new StringBuilder("CtDeviceListener> onGetSXFIFeatures> isSuccess: "), isSuccess, Logger.getInstance());
                    CtDeviceWrapper2 ctdevice = wrapper.device;
                    if (CtDeviceWrapper2.isExpectedCommandResponse(ctdevice, DeviceCommand.GET_SXFI_FEATURES, "onGetSXFIFeatures")) {
                        CtDeviceWrapper2.notifyTransferProgress(ctdevice, DeviceCommand.GET_SXFI_FEATURES);
                        if (!isSuccess || isTimeOut) {
                            // Retry the query once before giving up
                            if (ctdevice.retryCount < 1) {
                                ctdevice.retryCount++;
                                String str = "CtDeviceListener> retry querying get sxfi features!";
                                Logger.getInstance().log(str);
                                // Same retry scheme as mode 0, but with sxfiFeaturesRetryTask.
                                ctdevice.handler.removeCallbacks(ctdevice.sxfiFeaturesRetryTask);
                                ctdevice.handler.postDelayed(ctdevice.sxfiFeaturesRetryTask, 500L);
                            } else {
                                String str2 = "CtDeviceListener> retry counter limit reached, failed to get sxfi features";
                                Logger.getInstance().log(str2);
                                ctdevice.handler.removeCallbacks(ctdevice.sxfiFeaturesRetryTask);
                                ctdevice.queryFailed = true;
                                ctdevice.queryPending = false;
                                ctdevice.showFirmwareUpdateWarning();
                                ctdevice.checkAndHandleEndEvent(true);
                            }
                        } else {
                            // Here an empty list is refused as well as null, unlike the
                            // head-profile branch, which accepts an empty one.
                            if (list == null || list.size() <= 0) {
                                if (ctdevice.activeEvent == 2) {
                                    ctdevice.queryFailed = true;
                                    ctdevice.queryPending = false;
                                    ctdevice.showFirmwareUpdateWarning();
                                }
                                ctdevice.checkAndHandleEndEvent(true);
                            } else {
                                // Stored in every event, but the sequence continues only when
                                // activeEvent is 2.
                                ctdevice.sxfiFeatures = list;
                                if (ctdevice.activeEvent == 2) {
                                    ctdevice.continueAfterSxfiFeatures();
                                }
                            }
                        }
                    }
                }
                break;
            default:
                for (CtDeviceWrapper wrapper : callbacks) {
                    wrapper.getClass();
                    EnumMappings.appendAndLog(new StringBuilder("CtDeviceListener> OnGetSpeakerOutputTarget, success: ").append(isSuccess).append(", timeout: "), isTimeOut, Logger.getInstance());
                    CtDeviceWrapper2 ctdevice = wrapper.device;
                    // No expected-command check here; checkAndHandleEndEvent with isTimeOut
                    // decides whether the reply is dropped.
                    if (ctdevice.checkAndHandleEndEvent(isTimeOut)) {
                        continue;
                    }
                    CtDeviceWrapper2.notifyTransferProgress(ctdevice, DeviceCommand.SPEAKER_OUTPUT_TARGET);
                    // The list is stored and sent to listeners as is, even when null or empty.
                    ctdevice.speakerOutputTargets = list;
                    for (DeviceEventListener listener : (ConcurrentHashMap.KeySetView<DeviceEventListener, ?>) ctdevice.listeners) {
                        listener.onSpeakerOutputTargets(list);
                    }
                    // activeEvent 2 continues the query sequence; 6 asks for earbud connection
                    // info only when the device lists that command, else moves on without it; any
                    // other value calls handleSpeakerOutputTarget.
                    if (ctdevice.activeEvent == 2) {
                        ctdevice.continueAfterSpeakerOutputTarget();
                    } else if (ctdevice.activeEvent == 6) {
                        ArrayList<String> commands = ctdevice.supportedCommands;
                        if (commands != null && commands.contains(HeadProfileCommand.GET_EARBUD_CONNECTION_INFO)) {
                            ctdevice.sendGetEarbudConnectionInfo();
                        } else {
                            ctdevice.continueWithoutEarbudInfo();
                        }
                    } else {
                        ctdevice.handleSpeakerOutputTarget();
                    }
                }
                break;
        }
    }
}
