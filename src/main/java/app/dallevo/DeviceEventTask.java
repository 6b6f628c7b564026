/*
 * Delivers one of two device responses to every wrapper in a shared set: a list of supported
 * hardware buttons when kind is 0, or a firmware version otherwise. For each wrapper it skips the
 * device unless it is awaiting the matching DeviceCommand and checkAndHandleEndEvent(flag) returns
 * false, then reports transfer progress and updates that device's state. The button branch records
 * the positions of the SuperXFI and MP3 buttons, which HardwareButtonGetTask later uses to read
 * its state mask. The firmware branch stores the version, notifies device listeners and then
 * starts an update check or continues setup, depending on connectivity and activeEvent.
 */
package app.dallevo;

import app.pelvibex.ButtonFunction;
import com.fennolor.apps.superxfiplayer.utils.Common;
import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.firmware.FirmwareVersion;
import app.events.DeviceEventListener;
import logging.Logger;
import app.device.model.TypedWrapper;
import app.util2.MiscUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceEventTask implements Runnable {
    public final Set<CtDeviceWrapper> listeners;
    public final boolean flag;
    /**
     * Holds a TypedWrapper[] for kind 0 and a FirmwareVersion for kind 1; run casts it by kind, so
     * it only works if the constructor matches the data.
     */
    public final Object payload;
    public final int index;
    /**
     * Set only by the constructors, to 0 or 1; run treats any value other than 0 as the firmware
     * case.
     */
    public final int kind;

    public DeviceEventTask(Set<CtDeviceWrapper> listeners, int index, TypedWrapper[] payload, boolean flag) {
        this.kind = 0;
        this.listeners = listeners;
        this.index = index;
        this.payload = payload;
        this.flag = flag;
    }

    /**
     * The padding argument is neither stored nor read.
     */
    public DeviceEventTask(Set<CtDeviceWrapper> listeners, int index, FirmwareVersion payload, int padding, boolean flag) {
        this.kind = 1;
        this.listeners = listeners;
        this.index = index;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                for (CtDeviceWrapper wrapper : this.listeners) {
                    DeviceCommand command = DeviceCommand.GET_HW_BTN_SUPPORT;
                    CtDeviceWrapper2 device = wrapper.device;
                    // The third argument names this callback; a device that is not waiting for
                    // GET_HW_BTN_SUPPORT, or for which the end-event check returns true, is left
                    // untouched.
                    if (!CtDeviceWrapper2.isExpectedCommandResponse(device, command, "onHardwareButtonSupportV2") || device.checkAndHandleEndEvent(this.flag)) {
                        continue;
                    }
                    CtDeviceWrapper2.notifyTransferProgress(device, command);
                    StringBuilder stringBuilder = new StringBuilder();
                    // The same array is read for every wrapper in the set.
                    TypedWrapper[] buttons = (TypedWrapper[]) this.payload;
                    for (TypedWrapper button : buttons) {
                        stringBuilder.append((ButtonFunction) button.delegate);
                        stringBuilder.append(" ");
                    }
                    int startIndex = this.index;
                    Logger.getInstance().log("CtDeviceListener> onHardwareButtonSupportV2 startIndex: " + startIndex + " Supp Buttons: " + stringBuilder);
                    // Button positions are offset by the start index reported by the device
                    for (int i = 0; i < buttons.length; i++) {
                        // Other button functions leave the stored indices unchanged, and an index
                        // set by an earlier response is not cleared when its button is missing
                        // from this one.
                        ButtonFunction function = (ButtonFunction) buttons[i].delegate;
                        if (function == ButtonFunction.SUPERXFI) {
                            // Example: with startIndex 3 and SUPERXFI at array position 1,
                            // superXfiIndex becomes 4, so HardwareButtonGetTask reads SuperXFI
                            // from bit 4 of its mask.
                            device.superXfiIndex = i + startIndex;
                        } else if (function == ButtonFunction.MP3_PLAY_PAUSE) {
                            device.playPauseIndex = i + startIndex;
                        } else if (function == ButtonFunction.MP3_NEXT_TRACK) {
                            device.nextTrackIndex = i + startIndex;
                        } else if (function == ButtonFunction.MP3_PREV_TRACK) {
                            device.prevTrackIndex = i + startIndex;
                        }
                    }
                    int activeEvent = device.activeEvent;
                    // In events 2 and 7 the next step is a button-state query; in event 6 the
                    // SuperXFI enable state is sent; any other event sends nothing further.
                    if (activeEvent == 2 || activeEvent == 7) {
                        device.sendGetButtonState();
                        continue;
                    }
                    if (activeEvent == 6) {
                        device.sendSetSXFIEnableState();
                    }
                }
                return;
            default:
                for (CtDeviceWrapper wrapper : this.listeners) {
                    FirmwareVersion firmwareVersion = (FirmwareVersion) this.payload;
                    // The null check only guards this log line; a null version is still stored and
                    // announced below.
                    if (firmwareVersion != null) {
                        Logger.getInstance().log("CtDeviceListener> onDeviceInfoV2FirmwareVersionQuery, index: " + this.index + " major: " + firmwareVersion.getMajor() + " minor: " + firmwareVersion.getMinor() + " build: " + firmwareVersion.getBuild());
                    }
                    DeviceCommand command = DeviceCommand.GET_FW_VERSION;
                    CtDeviceWrapper2 device = wrapper.device;
                    if (!CtDeviceWrapper2.isExpectedCommandResponse(device, command, "onDeviceInfoV2FirmwareVersionQuery") || device.checkAndHandleEndEvent(this.flag)) {
                        continue;
                    }
                    CtDeviceWrapper2.notifyTransferProgress(device, command);
                    // Stored before the listener callbacks run, so listeners can read the new
                    // version from the device.
                    device.firmwareVersion = firmwareVersion;
                    for (DeviceEventListener listener : (ConcurrentHashMap.KeySetView<DeviceEventListener, ?>) device.listeners) {
                        listener.onFirmwareVersionReceived();
                    }
                    if (device.firmwareVersion != null) {
                        String version = device.firmwareVersion.getMajor() + "." + device.firmwareVersion.getMinor() + "." + device.firmwareVersion.getBuild();
                        String currentVersion = device.fwVersionString;
                        // An existing non-empty version string is kept; the built string, for
                        // example "2.1.30" from major 2, minor 1 and build 30, is used only when
                        // none is set.
                        if (currentVersion == null || currentVersion.isEmpty()) {
                            device.fwVersionString = version;
                        }
                        wrapper.notifyFirmwareState(device.fwVersionString, device.cacheKey);
                    }
                    // With a network connection the update check starts and the offline handling
                    // below is skipped for this device.
                    if (MiscUtils.isNetworkConnected(Common.appContext)) {
                        device.checkFirmwareUpdate();
                        continue;
                    }
                    int activeEvent = device.activeEvent;
                    if (activeEvent == 2) {
                        // During setup (event 2) offline, setup continues only if the firmware
                        // check has not already been marked done.
                        if (!device.fwCheckDone) {
                            device.continueSetupAfterFWUpdateCheck();
                        }
                        continue;
                    }
                    // Event 5 with a stored check result only writes a log entry here.
                    if (activeEvent == 5 && device.updateCheckResult != null) {
                        Logger.logWithTag("BaseActivity", "onFWUpdateCheckFail>");
                    }
                }
                return;
        }
    }
}
