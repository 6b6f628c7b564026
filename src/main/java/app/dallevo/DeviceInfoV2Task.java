/*
 * Handles two device-info replies, picked by mode: mode 0 carries the serial number, any other
 * mode the authentication ID. Each reply is applied only to wrappers whose device passes
 * isExpectedCommandResponse for that command, after progress is reported. The serial number
 * becomes the device's cacheKey and is passed to listeners; the sequence then either continues or
 * pauses on an async-mode prompt. The authentication ID is stored and followed by the
 * relay-control-support query, with one delayed retry on an empty or null reply.
 */
package app.dallevo;

import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.image.MessageFormatter;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import app.events.DeviceEventListener;
import logging.Logger;
import sxfi.device.DeviceManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceInfoV2Task implements Runnable {
    public final String value;
    public final Set<CtDeviceWrapper> callbacks;
    public final int mode;

    public DeviceInfoV2Task(Set<CtDeviceWrapper> callbacks, String value, boolean isSuccess, int mode) {
        this.mode = mode;
        this.callbacks = callbacks;
        this.value = value;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                for (CtDeviceWrapper wrapper : callbacks) {
                    CtDeviceWrapper2 ctDeviceWrapper = wrapper.device;
                    if (CtDeviceWrapper2.isExpectedCommandResponse(ctDeviceWrapper, DeviceCommand.GET_SERIAL_NUM, "onDeviceInfoV2SerialNumberQuery")) {
                        CtDeviceWrapper2.notifyTransferProgress(ctDeviceWrapper, DeviceCommand.GET_SERIAL_NUM);
                        if (value != null) {
                            Logger logger = Logger.getInstance();
                            String str = "CtDeviceListener> onDeviceInfoV2SerialNumberQuery: " + value;
                            logger.log(str);
                            // A null reply keeps the earlier cacheKey, which the async-mode
                            // preference key below is built from.
                            ctDeviceWrapper.cacheKey = value;
                        } else {
                            String str2 = "CtDeviceListener> onDeviceInfoV2SerialNumberQuery is null!";
                            Logger logger2 = Logger.getInstance();
                            logger2.log(str2);
                        }
                        for (DeviceEventListener listener : (ConcurrentHashMap.KeySetView<DeviceEventListener, ?>) ctDeviceWrapper.listeners) {
                            // Listeners are told even when value is null.
                            listener.onSerialNumber(value);
                        }
                        // Over BLE the product is registered with DeviceManager before the
                        // sequence moves on.
                        if (ctDeviceWrapper.transport == SXFIProductTransport.BLE) {
                            DeviceManager.getInstance().registerProductIfNecessary(ctDeviceWrapper.device);
                        }
                        // With activeEvent 0 a HardwarePlus device skips the async-mode prompt and
                        // continues straight away.
                        if (ctDeviceWrapper.activeEvent == 0 && ctDeviceWrapper.device.isHardwarePlus()) {
                            ctDeviceWrapper.continueAfterSerialNumber();
                            continue;
                        }
                        if (ctDeviceWrapper.device.isHardwarePlus()) {
                            Common common = (Common) Common.appContext;
                            SxfiDevice ctDevice = ctDeviceWrapper.ctDevice;
                            // The prompt needs async mode to be off, available and prompt-ready,
                            // and the per-device preference to be missing or true; when listeners
                            // are prompted, the sequence does not continue here.
                            if (!ctDevice.asyncModeActive && ctDevice.asyncModeAvailable && ctDevice.asyncPromptReady) {
                                // Let listeners prompt for async mode unless the cached preference for this device turned it off
                                if (common.preferences.getBoolean("PenguinPreference_CachedChangeAsyncModeShowPrompt" + ctDeviceWrapper.cacheKey, true)) {
                                    for (DeviceEventListener listener2 : (ConcurrentHashMap.KeySetView<DeviceEventListener, ?>) ctDeviceWrapper.listeners) {
                                        listener2.onAsyncModePrompt(value);
                                    }
                                    continue;
                                }
                            }
                        }
                        // Reached when the device is not HardwarePlus or any prompt condition
                        // fails.
                        ctDeviceWrapper.continueAfterSerialNumber();
                    }
                }
                break;
            default:
                for (CtDeviceWrapper wrapper : callbacks) {
                    CtDeviceWrapper2 ctDeviceWrapper = wrapper.device;
                    if (CtDeviceWrapper2.isExpectedCommandResponse(ctDeviceWrapper, DeviceCommand.GET_AUTH_ID, "onDeviceInfoV2AuthenticationIDQuery")) {
                        CtDeviceWrapper2.notifyTransferProgress(ctDeviceWrapper, DeviceCommand.GET_AUTH_ID);
                        // An empty string counts as a failed reply, same as null.
                        if (value != null && !value.isEmpty()) {
                            String str = MessageFormatter.builderOf("CtDeviceListener> onDeviceInfoV2AuthenticationIDQuery: ", value, " length: ").append(value.length()).toString();
                            Logger logger = Logger.getInstance();
                            logger.log(str);
                            // A good reply resets retryCount, the same field the head-profile and
                            // SXFI-feature retries test.
                            ctDeviceWrapper.retryCount = 0;
                            ctDeviceWrapper.authId = value;
                            ctDeviceWrapper.sendQueryRelayDeviceControlSupport();
                        } else if (ctDeviceWrapper.retryCount < 1) {
                            // Retry the query once before giving up
                            ctDeviceWrapper.retryCount++;
                            String str2 = "CtDeviceListener> retry querying device authentication!";
                            Logger logger2 = Logger.getInstance();
                            logger2.log(str2);
                            // Removing before posting keeps at most one pending retry; example:
                            // the first empty reply sets retryCount to 1 and reposts after 500 ms,
                            // the second lands in the failure branch.
                            ctDeviceWrapper.handler.removeCallbacks(ctDeviceWrapper.authIdRetryTask);
                            ctDeviceWrapper.handler.postDelayed(ctDeviceWrapper.authIdRetryTask, 500L);
                        } else {
                            String str3 = "CtDeviceListener> retry counter limit reached, failed to query authentication ID";
                            Logger logger3 = Logger.getInstance();
                            logger3.log(str3);
                            ctDeviceWrapper.handler.removeCallbacks(ctDeviceWrapper.authIdRetryTask);
                            // Giving up marks the query failed and not pending, warns about
                            // firmware, and forces the end-event handling with a timeout of true.
                            ctDeviceWrapper.queryFailed = true;
                            ctDeviceWrapper.queryPending = false;
                            ctDeviceWrapper.showFirmwareUpdateWarning();
                            ctDeviceWrapper.checkAndHandleEndEvent(true);
                        }
                    }
                }
                break;
        }
    }
}
