/*
 * Handles connection events and incoming bytes for one BaseCtDevice, and all the state it touches
 * lives on that shared device object. On connect it starts a fresh SerialCommandThread, clears the
 * values and flags negotiated in any earlier session, and begins the initial setup command
 * sequence. On loss of connection or disconnect it shuts the thread down, posts a notification for
 * the device's listeners to its main handler, and detaches the connection listener if a result is
 * pending. Received frames go on to PacketDispatcher only while the ActionClickListener instance
 * reports a run in progress.
 */
package app.dallevo;

import android.os.Handler;

import app.pelvibex.DeviceRecord;
import a2.ActionClickListener;
import app.pelvibex.PacketDispatcher;
import logging.Logger;
import app.enums.EnumMappings;
import app.state.AppState;

import java.util.ArrayList;

public final class ConnectionListener {

    public final BaseCtDevice device;

    public ConnectionListener(BaseCtDevice device) {
        this.device = device;
    }

    public final void onConnectStatus(boolean devicePresent) {
        BaseCtDevice device = this.device;
        Logger.log("BaseCtDevice", EnumMappings.appendBoolean(
                "onConnectStatus> connected: ", devicePresent));

        // The false branch does the same teardown as onDisconnectStatus, but it posts a
        // ConnectionTarget rather than a CommandResultTask.
        if (devicePresent) {
            device.deviceId = device.transportLayer.getId();

            // A new command thread is created on every connect. Any earlier one is nulled only by
            // the teardown paths.
            device.commandThread = new SerialCommandThread(device);
            SerialCommandThread hpHandler = device.commandThread;
            // The Handler is built on the looper of the started thread, so start() must run before
            // getLooper(). The thread is also its own callback. Both steps run while holding the
            // thread's lock.
            synchronized (hpHandler) {
                Logger.log("CtDevice.SerialCmdThrd", "begin>");
                hpHandler.start();
                hpHandler.handler = new Handler(hpHandler.getLooper(), hpHandler);
            }

            // Negotiated values and state flags are reset so that setup does not reuse anything
            // from a previous session.
            device.protocolVersion = null;
            device.maxPayloadSize = null;
            device.pendingList = null;
            device.cachedResponses = null;
            device.setupInProgress = false;
            device.isPaused = false;
            device.isConnected = false;
            device.isTransferring = false;
            device.isSetupComplete = false;
            device.isCancelled = false;
            device.isSecureLink = false;
            device.isPolling = false;
            device.isClosed = false;

            new ArrayList<>();

            // setupInProgress is raised before the first setup query. The query is started with a
            // null and 0 argument pair.
            device.setupInProgress = true;
            device.queryNextInitialSetupCmd(null, 0);
        } else {
            SerialCommandThread hpHandler = device.commandThread;
            if (hpHandler != null) {
                hpHandler.shutdown();
                device.commandThread = null;
            }

            AppState sessionInfo = AppState.getInstance();
            Handler h = device.mainHandler;
            sessionInfo.getClass();
            // The notification is posted only if a main handler exists. The pending-result cleanup
            // below still runs either way.
            if (h != null) {
                h.post(new ConnectionTarget(device.listeners, false, 1));
            }
            // The hasPendingResult check ensures the listener is removed once, and the flag is
            // then cleared.
            if (device.hasPendingResult) {
                device.transportLayer.removeListener(device.connectionListener);
                device.hasPendingResult = false;
            }
        }

    }

    public final void onDisconnectStatus() {
        Logger.log("BaseCtDevice", "onDisconnectStatus> disconnected: true");

        BaseCtDevice device = this.device;
        SerialCommandThread hpHandler = device.commandThread;
        if (hpHandler != null) {
            hpHandler.shutdown();
            device.commandThread = null;
        }

        AppState sessionInfo = AppState.getInstance();
        Handler handler = device.mainHandler;
        sessionInfo.getClass();
        if (handler != null) {
            handler.post(new CommandResultTask(device.listeners, 5));
        }
        // The same guarded removal as in onConnectStatus runs here, and it clears
        // hasPendingResult.
        if (device.hasPendingResult) {
            device.transportLayer.removeListener(device.connectionListener);
            device.hasPendingResult = false;
        }
    }

    public final void onReadData(byte[] data) {
        Logger.log("sxfidata", "onReadData> ".concat(HexUtils.toHex(data)));
        ArrayList versions = BaseCtDevice.supportedVersions;

        BaseCtDevice device = this.device;
        device.getClass();
        ActionClickListener manager4 = ActionClickListener.getInstance4();
        DeviceRecord protocol = device.session;

        // Empty frames, and frames that arrive while no run is in progress, are dropped before any
        // shared state changes.
        if (!manager4.inProgress || data.length == 0) {
            return;
        }

        // sharedConfig is set to this device's session record before the raw frame and its length
        // are handed on.
        ActionClickListener.sharedConfig = protocol;
        int size = data.length;
        PacketDispatcher.handleRawFrame(size, data);

    }
}
