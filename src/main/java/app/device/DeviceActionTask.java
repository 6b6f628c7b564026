/*
 * Runs one wrapper operation chosen by an action code fixed at construction, so each posted task
 * performs a single step. Codes 0 to 10 map to queries, a sync request or a connect, and any other
 * code falls to the multi-mode head-profile check.
 */
package app.device;

import app.connection.ConnectionState;
import app.pelvibex.CommandCode;

import app.dallevo.BaseCtDevice;
import app.dallevo.DeviceCommand;
import app.dallevo.SxfiDevice;

import logging.Logger;

import app.transport.BaseDevice;

public final class DeviceActionTask implements Runnable {
    public final int action;
    public final CtDeviceWrapper2 wrapper;

    public DeviceActionTask(CtDeviceWrapper2 wrapper, int action) {
        this.action = action;
        this.wrapper = wrapper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                this.wrapper.sendGetMultiModeHeadProfileSelection();
                break;
            case 1:
                CtDeviceWrapper2 ctDeviceWrapper2 = this.wrapper;
                // The wrapper's own modeChannelList is passed back in as the argument.
                ctDeviceWrapper2.sendGetSupportedMultiModeChannel(ctDeviceWrapper2.modeChannelList);
                break;
            case 2:
                this.wrapper.sendQueryProductInfo();
                break;
            case 3:
                this.wrapper.send(DeviceCommand.GET_RELAY_CONNECTED_DEVS, CommandCode.GET_RELAY_CONNECTED_DEVICES);
                break;
            case 4:
                this.wrapper.checkConnectingMode();
                break;
            case 5:
                CtDeviceWrapper2 ctDeviceWrapper22 = this.wrapper;
                // Connecting does nothing when there is no device object; the state becomes
                // CONNECTING before any transport call.
                if (ctDeviceWrapper22.ctDevice != null) {
                    ctDeviceWrapper22.setConnectionState(ConnectionState.CONNECTING);
                    // Only BLE links arm connectTimeoutTask, to run 15000 ms later on the
                    // wrapper's handler.
                    if (ctDeviceWrapper22.device.isBle()) {
                        ctDeviceWrapper22.handler.postDelayed(ctDeviceWrapper22.connectTimeoutTask, 15000L);
                    }
                    BaseCtDevice baseCtDevice = ctDeviceWrapper22.ctDevice;
                    baseCtDevice.getClass();
                    Logger.log("BaseCtDevice", "connect> ");
                    boolean initialized = baseCtDevice.initialized;
                    BaseDevice baseDevice = baseCtDevice.transportLayer;
                    // Register the device listener once before the first connect
                    if (!initialized) {
                        baseDevice.addListener(baseCtDevice.connectionListener);
                        baseCtDevice.initialized = true;
                    }
                    // An already ready transport skips connect and starts initial setup directly:
                    // setupInProgress is set first, then queryNextInitialSetupCmd is called with
                    // null and 0. Otherwise connect is called on the transport.
                    if (baseDevice.isReady()) {
                        Logger.log("BaseCtDevice", "Device is already connected, proceed with initial setup.");
                        baseCtDevice.setupInProgress = true;
                        baseCtDevice.queryNextInitialSetupCmd(null, 0);
                    } else {
                        Logger.log("BaseCtDevice", "Connect device.");
                        baseDevice.connect();
                    }
                }
                break;
            case 6:
                this.wrapper.sendGetEarbudConnectionInfo();
                break;
            case 7:
                this.wrapper.sendQueryDeviceProdAuthId();
                break;
            case 8:
                SxfiDevice sxfiDevice = this.wrapper.ctDevice;
                // Sync is requested only when a device object exists; otherwise the task does
                // nothing.
                if (sxfiDevice != null) {
                    sxfiDevice.requestSync();
                }
                break;
            case 9:
                this.wrapper.sendQuerySuperXFiControlInfo();
                break;
            case 10:
                this.wrapper.sendGetSXFIFeatures();
                break;
            // Any code outside 0 to 10, including negative ones, lands here.
            default:
                this.wrapper.checkMultiModeHeadProfileEnable();
                break;
        }
    }
}
