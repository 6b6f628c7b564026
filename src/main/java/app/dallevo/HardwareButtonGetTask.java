/*
 * Applies a hardware-button state report, a bit mask, to every wrapper's device. For each device
 * not stopped by checkAndHandleEndEvent(flag), it tests the bits at the SuperXFI, play/pause,
 * next-track and previous-track indices recorded earlier from the button-support response. It
 * forwards the SuperXFI state to the wrapper and press events to the device's listeners. Only
 * afterwards does it check that the device is awaiting GET_HW_BTN_STATE, and during setup (event
 * 2) it moves on to an audio output query.
 */
package app.dallevo;

import app.pelvibex.ButtonFunction;
import app.pelvibex.HeadProfileCommand;
import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.events.DeviceEventListener;
import logging.Logger;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class HardwareButtonGetTask implements Runnable {
    public final Set<CtDeviceWrapper> listeners;
    public final int buttonId;
    public final boolean flag;
    public final long mask;

    public HardwareButtonGetTask(int buttonId, Set<CtDeviceWrapper> listeners, long mask, boolean flag) {
        this.buttonId = buttonId;
        this.listeners = listeners;
        this.mask = mask;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Used only in the log line below.
        ButtonFunction buttonFunction = ButtonFunction.fromValue(this.buttonId);
        for (CtDeviceWrapper wrapper : this.listeners) {
            Logger.getInstance().log("CtDeviceListener> onHardwareButtonGetV2: " + String.valueOf(buttonFunction) + " Mask: " + this.mask);
            CtDeviceWrapper2 device = wrapper.device;
            if (device.checkAndHandleEndEvent(this.flag)) {
                continue;
            }
            ConcurrentHashMap.KeySetView<DeviceEventListener, ?> deviceListeners = device.listeners;
            // Each button's state is the bit at its index in the mask
            if (device.superXfiIndex > -1) {
                // An index of -1 means the button was not reported, and it is skipped. Example:
                // index 4 gives bit 16; a mask of 19 (binary 10011) has that bit set, so enabled
                // is true.
                long bit = (1L << device.superXfiIndex);
                boolean enabled = (this.mask & bit) == bit;
                wrapper.notifySXFIEffectStateChanged(enabled);
                // In event 7 the SuperXFI state also goes to the device listeners, after which the
                // device is refreshed and a change of active event to 0 is announced.
                if (device.activeEvent == 7) {
                    for (DeviceEventListener listener : deviceListeners) {
                        listener.onSxfiButtonStateChanged(true, enabled);
                    }
                    device.notifyListenersRefresh();
                    device.notifyActiveEventChanged(0);
                }
            }
            if (device.playPauseIndex > -1) {
                long bit = (1L << device.playPauseIndex);
                // A press callback fires only when its bit is set; a clear bit sends nothing.
                if ((this.mask & bit) == bit) {
                    for (DeviceEventListener listener : deviceListeners) {
                        listener.onPlayPausePressed();
                    }
                }
            }
            if (device.nextTrackIndex > -1) {
                long bit = (1L << device.nextTrackIndex);
                if ((this.mask & bit) == bit) {
                    for (DeviceEventListener listener : deviceListeners) {
                        listener.onNextTrackPressed();
                    }
                }
            }
            if (device.prevTrackIndex > -1) {
                long bit = (1L << device.prevTrackIndex);
                if ((this.mask & bit) == bit) {
                    for (DeviceEventListener listener : deviceListeners) {
                        listener.onPreviousTrackPressed();
                    }
                }
            }
            // The button callbacks above run even when the device is not awaiting this command;
            // this check gates only progress reporting and the setup step.
            DeviceCommand command = DeviceCommand.GET_HW_BTN_STATE;
            if (!CtDeviceWrapper2.isExpectedCommandResponse(device, command, "onHardwareButtonGetV2")) {
                continue;
            }
            CtDeviceWrapper2.notifyTransferProgress(device, command);
            if (device.activeEvent == 2) {
                ArrayList supportedCommands = device.supportedCommands;
                // The active audio output config is queried if the device lists that command;
                // otherwise, including when supportedCommands is null, the speaker output target
                // is queried.
                if (supportedCommands != null && supportedCommands.contains(HeadProfileCommand.GET_ACTIVE_AUDIO_OUTPUT_CONFIG)) {
                    device.sendGetActiveAudioConfigOutput();
                    continue;
                }
                device.sendQuerySpeakerOutputTarget();
            }
        }
    }
}
