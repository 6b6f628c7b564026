/*
 * Runs one device-callback result on a handler thread, with kind choosing what it does. Kinds 0 to
 * 3 walk a set of CtDeviceWrapper listeners. Each one logs the result and, for most kinds, hands
 * the answer to that listener's device wrapper, which checks it is the reply it expects, runs
 * end-of-event handling, and may send the next query. Any other kind treats the target as a
 * BaseActivity and shows or dismisses a snackbar on the personalization outcome.
 */
package app.dallevo;

import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;
import app.pelvibex.HeadProfileCommand;
import app.ui.callbacks.BaseActivity;
import logging.Logger;
import com.google.android.material.snackbar.Snackbar;
import sxfi.device.SXFIDeviceManager;
import app.enums.EnumMappings;

import java.util.ArrayList;
import java.util.Set;

public final class ConnectionTask implements Runnable {
    /**
     * 0 means Malcolm params ack, 1 means exit connection mode, 2 means set active multi-mode head
     * profile and 3 means get SXFI enabled state; any other value shows the snackbar.
     */
    public final int kind;

    /**
     * The target must suit kind: a Set of CtDeviceWrapper for kinds 0 to 3, a BaseActivity for any
     * other value, or run throws ClassCastException.
     */
    public ConnectionTask(int kind, Object target, boolean success, boolean timedOut) {
        this.kind = kind;
        this.target = target;
        this.success = success;
        this.timedOut = timedOut;
    }

    /**
     * Always makes a kind 3 task, so run goes to onGetSXFIEnabledState; the second flag is not
     * stored.
     */
    public ConnectionTask(Set listeners, boolean flag2, boolean success, boolean timedOut) {
        this.kind = 3;
        this.target = listeners;
        this.success = success;
        this.timedOut = timedOut;
    }

    public final Object target;
    /**
     * For kind 3 this holds the reported enabled state rather than a success flag.
     */
    public final boolean success;
    /**
     * Passed to each device's checkAndHandleEndEvent; for the snackbar it picks the timeout
     * message.
     */
    public final boolean timedOut;

    /**
     * Only logs and gives the timeout flag to end-event handling; no expected-response check is
     * made for this reply.
     */
    private void onSetMalcolmParamsAck() {
        for (CtDeviceWrapper listener : (Set<CtDeviceWrapper>) this.target) {
            Logger logger = Logger.getInstance();
            EnumMappings.appendAndLog(new StringBuilder("CtDeviceListener> onSetMalcolmParamsAck: "), this.success, logger);
            listener.device.checkAndHandleEndEvent(this.timedOut);
        }
    }

    private void onExitConnectionMode() {
        for (CtDeviceWrapper listener : (Set<CtDeviceWrapper>) this.target) {
            Logger logger = Logger.getInstance();
            StringBuilder stringBuilder = new StringBuilder("mCheckConnectingModeListener> OnExitConnectionMode: ")
                    .append(this.success).append(" isTimeout: ");
            boolean n = this.timedOut;
            EnumMappings.appendAndLog(stringBuilder, n, logger);
            DeviceCommand deviceCommand = DeviceCommand.SET_CONNECTION_MODE;
            CtDeviceWrapper2 ctDeviceWrapper2 = listener.device;
            // Devices not waiting on SET_CONNECTION_MODE are skipped, and so are those whose
            // end-event handling consumed the reply, before any personalization state is touched.
            if (!CtDeviceWrapper2.isExpectedCommandResponse(ctDeviceWrapper2, deviceCommand, "OnExitConnectionMode")) continue;
            if (ctDeviceWrapper2.checkAndHandleEndEvent(n)) continue;
            if (!ctDeviceWrapper2.isPersonalizing) continue;
            int n2 = ctDeviceWrapper2.activeEvent;
            // While personalizing during event 1, leaving connection mode is reported as a failed
            // firmware install.
            if (n2 == 1) {
                ctDeviceWrapper2.handleFirmwareInstallResult(false);
            }
            // Cleared on every reply that gets this far, whether or not event 1 was active.
            ctDeviceWrapper2.isPersonalizing = false;
        }
    }

    private void onSetActiveMultiModeHeadProfile() {
        for (CtDeviceWrapper listener : (Set<CtDeviceWrapper>) this.target) {
            Logger logger = Logger.getInstance();
            StringBuilder stringBuilder = new StringBuilder("onSetActiveMultiModeHeadProfile> success: ");
            EnumMappings.appendAndLog(stringBuilder, this.success, logger);
            DeviceCommand deviceCommand = DeviceCommand.SET_ACTIVE_MULTI_RR_MODE;
            CtDeviceWrapper2 ctDeviceWrapper2 = listener.device;
            if (!CtDeviceWrapper2.isExpectedCommandResponse(ctDeviceWrapper2, deviceCommand, "onSetActiveMultiModeHeadProfile")) continue;
            boolean n = this.timedOut;
            if (ctDeviceWrapper2.checkAndHandleEndEvent(n)) continue;
            // A failed set is followed by a query of the active multi-mode profile, so the app
            // reads back what the device now holds.
            if (this.success) continue;
            ctDeviceWrapper2.sendQueryActiveMultiModeProfile();
        }
    }

    private void onGetSXFIEnabledState() {
        for (CtDeviceWrapper ctDeviceWrapper : (Set<CtDeviceWrapper>) this.target) {
            Logger logger = Logger.getInstance();
            StringBuilder stringBuilder = new StringBuilder("CtDeviceListener> onGetSXFIEnabledState> isEnabled: ");
            EnumMappings.appendAndLog(stringBuilder, this.success, logger);
            CtDeviceWrapper2 device = ctDeviceWrapper.device;
            // Short-circuit order: end-event handling runs first, and when it returns true the
            // expected-response check is skipped.
            if (device.checkAndHandleEndEvent(this.timedOut)
                    || !CtDeviceWrapper2.isExpectedCommandResponse(device, DeviceCommand.GET_SXFI_ENABLED_STATE, "onGetSXFIEnabledState")) continue;
            ctDeviceWrapper.notifySXFIEffectStateChanged(this.success);
            // In event 2 the next step depends on the device: if it lists
            // GET_ACTIVE_AUDIO_OUTPUT_CONFIG it asks for that, otherwise it falls back to the
            // speaker output target query; a null command list also takes the fallback.
            if (device.activeEvent == 2) {
                ArrayList supportedCommands = device.supportedCommands;
                if (supportedCommands != null && supportedCommands.contains(HeadProfileCommand.GET_ACTIVE_AUDIO_OUTPUT_CONFIG)) {
                    device.sendGetActiveAudioOutputConfig();
                    continue;
                }
                device.sendQuerySpeakerOutputTarget();
            }
        }
    }

    private void showPersonalizingCompleteSnackBar() {
        CtDeviceWrapper2 currentDevice = SXFIDeviceManager.getInstance().activeDevice;
        int personalizationState = SXFIDeviceManager.getInstance().personalizing ? 1 : 0;
        int duration = 0;
        boolean personalizing = personalizationState != 0;
        BaseActivity activity = (BaseActivity) this.target;
        // With no active device and no personalization running there is nothing to report, so any
        // snackbar is dismissed.
        if (currentDevice == null && !personalizing) {
            activity.dismissSnackbar("BaseActivity> showPersonalizingCompleteSnackBar>", false);
        } else {
            String deviceName;
            // The name comes from the active device, else the pending product's display name, else
            // null.
            if (currentDevice != null) {
                deviceName = currentDevice.getDeviceName();
            } else {
                ProductConfig lastProduct = SXFIDeviceManager.getInstance().pendingDevice;
                deviceName = lastProduct != null ? lastProduct.getDisplayName() : null;
            }
            String message = activity.getString(2131886339, deviceName);
            // Outcomes traced: success gives the name message with duration -1
            // (Snackbar.LENGTH_SHORT); failure without timeout gives the second message, also -1;
            // failure with timeout gives the third message with duration 0 (LENGTH_LONG).
            if (!this.success) {
                message = activity.getString(2131886340);
                if (this.timedOut) {
                    message = activity.getString(2131886338);
                } else {
                    duration = -1;
                }
            } else {
                duration = -1;
            }
            Snackbar notice = activity.snackbar;
            // A snackbar already on screen is reused by swapping its text and duration; otherwise
            // a new one is built on the content view and given a background colour.
            if (notice != null && notice.isShown()) {
                activity.snackbar.setText(message);
                activity.snackbar.setDuration(duration);
            } else {
                Snackbar created = activity.snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, duration);
                int color = activity.getColor(2131100694);
                created.getView().setBackgroundColor(color);
            }
            // show is called in both branches so a reused snackbar restarts its timer with the new
            // duration.
            activity.snackbar.show();
        }
    }

    @Override
    public final void run() {
        // Cases 0 to 3 must match the Set-based constructors; any other kind reaches the default
        // branch.
        switch (this.kind) {
            default: {
                this.showPersonalizingCompleteSnackBar();
                break;
            }
            case 3: {
                this.onGetSXFIEnabledState();
                break;
            }
            case 2: {
                this.onSetActiveMultiModeHeadProfile();
                break;
            }
            case 1: {
                this.onExitConnectionMode();
                break;
            }
            case 0: {
                this.onSetMalcolmParamsAck();
                break;
            }
        }
    }
}
