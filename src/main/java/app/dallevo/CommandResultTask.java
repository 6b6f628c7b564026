/*
 * Hands one command result to each of the device's wrappers on whatever thread runs it. Each
 * constructor fixes the kind, and with it the success and timeout flags, so the overload used
 * decides how run treats the result. For each wrapper, run does one of two things. A link-down
 * result (kind 5) resets the connection flags and notifies the listeners. Any other result must
 * first pass the expected-response check and the end-event check; only then is progress reported
 * and the kind's state applied.
 */
package app.dallevo;

import app.connection.ConnectionState;
import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.events.DeviceEventListener;
import logging.Logger;

import java.util.ArrayList;
import java.util.Set;

/**
 * Delivers a reply (or the timeout of a command) to every wrapper of the device. The kind says
 * which: 0 SXFI supported, 1 multi-mode head profile enable, 2 delete head profile, 5 the link
 * went down, 9 to 15 the 0xD0 commands, 8 passthrough support, 16 production operations, 18
 * personal MAC address, 20 file transfer types, 21 synchronous mode set, 22 transport gain set,
 * 23 head profile metadata, 24 licence version, 25 licence verification.
 */
public final class CommandResultTask implements Runnable {
    /**
     * Shared by every run of this task; each wrapper's device is reached through it.
     */
    public final Set<CtDeviceWrapper> listeners;
    public final int kind;
    public final Object payload;
    public final boolean success;
    public final boolean timedOut;
    public boolean leftConnected;
    public boolean rightConnected;
    public String activeId;
    public ArrayList metaInfo;

    /**
     * Overwritten for each wrapper in run, so after a run it holds the last wrapper's device.
     */
    public CtDeviceWrapper2 device;

    /**
     * File-type replies: success is the inverse of timedOut, so a timed-out reply never counts as
     * a success.
     */
    public CommandResultTask(Object payload, Set listeners, boolean timedOut) {
        this(payload, listeners, !timedOut, timedOut, 20);
    }

    public CommandResultTask(Set listeners, int kind) {
        // Payload-less kinds: every kind except 5 is flagged as timed out, and success is always
        // false; kind 5 (link down) has neither flag set.
        this(null, listeners, false, kind != 5, kind);
    }

    public CommandResultTask(Set listeners, boolean success, boolean timedOut) {
        this(null, listeners, success, timedOut, 21);
    }

    public CommandResultTask(Set listeners, boolean success, float value, boolean timedOut) {
        this(Float.valueOf(value), listeners, success, timedOut, 22);
    }

    public CommandResultTask(Set listeners, boolean success, boolean leftConnected, boolean rightConnected, String activeId, ArrayList metaInfo, boolean timedOut) {
        this(null, listeners, success, timedOut, 23);
        this.leftConnected = leftConnected;
        this.rightConnected = rightConnected;
        this.activeId = activeId;
        this.metaInfo = metaInfo;
    }

    public CommandResultTask(Object payload, Set listeners, boolean success, boolean timedOut) {
        this(payload, listeners, success, timedOut, 24);
    }

    public CommandResultTask(int value, Set listeners, boolean valid, boolean success, boolean timedOut) {
        // Licence verification: a valid result that failed, or a successful one that was not
        // valid, both leave success false.
        this(Integer.valueOf(value), listeners, success && valid, timedOut, 25);
    }

    public CommandResultTask(Object payload, Set listeners, boolean success, boolean timedOut, int kind) {
        this.payload = payload;
        this.listeners = listeners;
        this.success = success;
        this.timedOut = timedOut;
        this.kind = kind;
    }

    /** The command each kind answers; null for those without a pending command. */
    public final DeviceCommand command() {
        switch (this.kind) {
            case 0:
            case 8:
                return DeviceCommand.GET_SXFI_PASSTHROUGH_COMMAND_SUPPORT;
            case 1:
                return DeviceCommand.GET_MULTI_RR_MODE_ENABLE;
            case 16:
                return DeviceCommand.GET_SXFI_PRODUCTION_SUPPORTED_OPERATIONS;
            case 18:
                return DeviceCommand.GET_PERSONAL_MAC_ADDRESS;
            case 20:
                return DeviceCommand.QUERY_FILE_TYPE_SUPPORT;
            case 21:
                return DeviceCommand.SET_SYNCHRONOUS_MODE;
            case 22:
                return DeviceCommand.SET_TRANSPORT_GAIN;
            case 23:
                return DeviceCommand.GET_HEAD_PROFILE_METADATA_INFO;
            case 24:
                return DeviceCommand.QUERY_LICENSE_VERSION;
            case 25:
                return DeviceCommand.VERIFY_LICENSE;
            default:
                return null;
        }
    }

    @Override
    public final void run() {
        for (CtDeviceWrapper wrapper : this.listeners) {
            CtDeviceWrapper2 device = this.device = wrapper.device;
            if (this.kind == 5) {
                Logger.log("CtDeviceWrapper", "CtDeviceListener> onDisconnectStatus", true);
                device.ctConnected = false;
                device.connected = false;
                device.eventReady = false;
                device.setConnectionState(ConnectionState.DISCONNECTED);
                for (DeviceEventListener l : device.listeners) {
                    l.onDisconnected();
                }
                continue;
            }
            DeviceCommand command = command();
            // Kinds whose command is null (for example 2 or 9 to 15) skip this check; otherwise a
            // wrapper not waiting for this command ignores the result.
            if (command != null && !CtDeviceWrapper2.isExpectedCommandResponse(device, command, "onCommandResult" + this.kind)) {
                continue;
            }
            // When the end-event handling takes the result, the wrapper gets no progress report
            // and no kind-specific update.
            if (device.checkAndHandleEndEvent(this.timedOut)) {
                continue;
            }
            if (command != null) {
                CtDeviceWrapper2.notifyTransferProgress(device, command);
            }
            Logger.log("CtDeviceWrapper", "CtDeviceListener> onCommandResult> kind: " + this.kind + " success: " + this.success, true);
            switch (this.kind) {
                case 18:
                    if (this.success && this.payload != null) {
                        // For kind 18 the payload is expected to be the address as a String; a
                        // failed or empty reply keeps the previous address.
                        device.activeMac = (String) this.payload;
                    }
                    break;
                case 21:
                    for (DeviceEventListener l : device.listeners) {
                        l.onRefresh();
                    }
                    break;
                case 23:
                    if (this.success) {
                        device.activeModeChannel = this.activeId;
                        device.headProfileList = this.metaInfo;
                        // The earbuds count as ready when either side is connected: left true and
                        // right false still gives true.
                        device.earbudReady = this.leftConnected || this.rightConnected;
                        device.ctDeviceListener.setEffectList(this.metaInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
