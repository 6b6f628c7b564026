package app.dallevo;

import android.content.Context;

import a2.ActionClickListener;
import app.device2.MultiCallback;
import logging.Logger;
import app.pelvibex.CommandCode;
import app.pelvibex.DeviceRecord;
import app.pelvibex.PacketDispatcher;
import app.transport.BaseDevice;

import java.util.ArrayList;

/**
 * The CT device over one transport: runs the initial setup in the order of supportedCommands,
 * takes the protocol version and payload size replies, and sends the session's commands.
 */
public final class SxfiDevice extends BaseCtDevice {
    /** The initial setup steps, in the order queryNextInitialSetupCmd walks them. */
    public static final ArrayList supportedCommands = new ArrayList();

    static {
        supportedCommands.add(CommandCode.GET_SXFI_COMMAND_PASSTHROUGH_SUPPORT);
        supportedCommands.add(CommandCode.GET_USE_PASSTHROUGH_FOR_SPECIFIC_COMMANDS);
        supportedCommands.add(CommandCode.GET_PROTOCOL_VER);
        supportedCommands.add(CommandCode.GET_MAX_PAYLOAD_SIZE);
        supportedCommands.add(CommandCode.GET_MULTI_PACKET_CMD_CONTROL_SUPPORT);
        supportedCommands.add(CommandCode.GET_MULTI_PACKET_CMD_ENABLE_STATE);
        supportedCommands.add(CommandCode.SET_MULTI_PACKET_CMD_ENABLE_STATE);
        supportedCommands.add(CommandCode.GET_SXFI_CAPABILITIES);
        supportedCommands.add(CommandCode.GET_SXFI_SUPPORTED);
        supportedCommands.add(CommandCode.GET_SYNCHRONOUS_MODE);
        supportedCommands.add(CommandCode.SET_SYNCHRONOUS_MODE);
    }

    /**
     * The channel layouts a mode ("MV  ", four characters) takes when the supported mode channels
     * are asked for: "MV  0002.0" is 2.0, and so on (the layouts DeviceEventRunnable names).
     */
    public static final ArrayList MODE_CHANNEL_SUFFIXES = new ArrayList();

    static {
        MODE_CHANNEL_SUFFIXES.add("0002.0");
        MODE_CHANNEL_SUFFIXES.add("05.1.2");
        MODE_CHANNEL_SUFFIXES.add("0007.1");
        MODE_CHANNEL_SUFFIXES.add("07.1.2");
    }

    public final ResponseDispatcher responseDispatcher;
    public boolean sxfiSupportReceived;
    public boolean isReady;
    public boolean asyncModeActive;
    public boolean asyncModeAvailable;
    public boolean asyncPromptReady;
    /** The synchronous mode the device reported during setup (GET_SYNCHRONOUS_MODE). */
    public boolean synchronousMode;

    public SxfiDevice(BaseDevice transportLayer, Context ctx) {
        super(transportLayer, ctx);
        this.session = new DeviceRecord();
        this.responseDispatcher = new ResponseDispatcher(this);
        PacketDispatcher.register(this.responseDispatcher);
    }

    /**
     * Builds the frames for code with args and queues them. Returns false when there is no
     * command thread or the request cannot be built.
     */
    public final boolean sendCommand(CommandCode code, Object... args) {
        if (this.commandThread == null || code == null) {
            Logger.warn("BaseCtDevice", "sendCommand> not connected: " + code);
            return false;
        }
        MultiCallback command = ActionClickListener.getInstance4()
                .buildRequest(code, this.deviceId, getMaxPayloadSize(), this.session, args);
        if (command == null || command.target == null) {
            return false;
        }
        this.commandThread.enqueue(new CommandRequest2(code, (byte[][]) command.target));
        return true;
    }

    @Override
    public final boolean handleInitialSetupDone() {
        // The capabilities query is the step; its reply continues the setup.
        if (!sendCommand(CommandCode.GET_SXFI_CAPABILITIES)) {
            queryNextInitialSetupCmd(null, 0);
            return false;
        }
        return true;
    }

    @Override
    public final boolean handleDeviceSetting(boolean show) {
        if (!sendCommand(CommandCode.SET_SYNCHRONOUS_MODE, Boolean.valueOf(show))) {
            queryNextInitialSetupCmd(null, 0);
            return false;
        }
        return true;
    }

    public final boolean getRelayConnectedDevices() {
        return sendCommand(CommandCode.GET_RELAY_CONNECTED_DEVICES);
    }

    public final void requestSync() {
        sendCommand(CommandCode.GET_SYNCHRONOUS_MODE);
    }

    public final void onProtocolVersion(int version, DeviceRecord session) {
        if (isCommandResponseMatched(CommandCode.GET_PROTOCOL_VER)) {
            this.session = session;
            this.protocolVersion = version;
            if (this.setupInProgress) {
                queryNextInitialSetupCmd(null, 0);
            }
        }
    }

    public final void onMaxPayloadSize(int size, DeviceRecord session) {
        if (isCommandResponseMatched(CommandCode.GET_MAX_PAYLOAD_SIZE)) {
            this.session = session;
            this.maxPayloadSize = size;
            if (this.setupInProgress) {
                queryNextInitialSetupCmd(null, 0);
            }
        }
    }
}
