package app.dallevo;

import app.connection.ConnectionState;
import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.events.DeviceEventListener;
import logging.Logger;

import java.util.Set;

/**
 * Kind 1: the CT link is up and its initial setup is done (connected true), or the link is down
 * or the device unsupported (false). Any other kind: a command without a reply timed out, which
 * ends the wrapper's event.
 */
public final class ConnectionTarget implements Runnable {
    public final Set<CtDeviceWrapper> listeners;
    public final boolean connected;
    public final boolean timedOut;
    public final int kind;

    public ConnectionTarget(Set listeners, boolean connected, int kind) {
        this.listeners = listeners;
        this.connected = connected;
        this.timedOut = false;
        this.kind = kind;
    }

    public ConnectionTarget(Set listeners, boolean success, boolean timedOut) {
        this.listeners = listeners;
        this.connected = success;
        this.timedOut = timedOut;
        this.kind = 0;
    }

    @Override
    public final void run() {
        for (CtDeviceWrapper wrapper : this.listeners) {
            CtDeviceWrapper2 device = wrapper.device;
            if (this.kind != 1) {
                device.checkAndHandleEndEvent(true);
                continue;
            }
            Logger.log("CtDeviceWrapper", "CtDeviceListener> onConnectStatus> connected: " + this.connected, true);
            device.ctConnected = this.connected;
            device.connected = this.connected;
            device.linkReady = this.connected;
            if (this.connected) {
                device.initialized = true;
                // the 0x6f subcommands the setup's GET_SXFI_SUPPORTED reply listed
                device.supportedCommands = device.ctDevice.pendingList;
                device.synchronousMode = device.ctDevice.synchronousMode;
                device.eventReady = true;
                device.setConnectionState(ConnectionState.CONNECTED);
                for (DeviceEventListener l : device.listeners) {
                    l.onConnected();
                }
                device.proceedAfterCertCheck();
            } else {
                device.eventReady = false;
                device.setConnectionState(ConnectionState.DISCONNECTED);
                for (DeviceEventListener l : device.listeners) {
                    l.onDisconnected();
                }
                device.checkAndHandleEndEvent(true);
            }
        }
    }
}
