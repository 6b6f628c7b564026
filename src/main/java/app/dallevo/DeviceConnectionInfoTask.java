/*
 * Handles a device-connection-info reply for each registered wrapper. It works out whether auto
 * connect applies from the connection mode and the map of slave devices (address to name), and
 * pushes the opposite setting into the personal-profile flag, refreshing head-profile screens. It
 * then either resolves an unknown single device name through a product-mapping lookup or applies
 * the active headphone at once. The result is stored as autoConnectEnabled, and the query sequence
 * continues only when activeEvent is 2 and no query is pending.
 */
package app.dallevo;

import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.device.model.TypedWrapper;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import headprofile.ui.HeadProfileFragment;
import logging.Logger;
import sxfi.device.ConnectionStateManager;
import sxfi.device.DeferredAction;
import sxfi.device.LeAudioConnectionManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DeviceConnectionInfoTask implements Runnable {
    public final Set<CtDeviceWrapper> callbacks;
    public final HashMap slaveDevices;
    public final int connectionMode;
    public final boolean isSuccess;
    public final boolean isTimeOut;

    public DeviceConnectionInfoTask(Set<CtDeviceWrapper> callbacks, int connectionMode, HashMap slaveDevices, boolean isSuccess, boolean isTimeOut) {
        this.callbacks = callbacks;
        this.connectionMode = connectionMode;
        this.slaveDevices = slaveDevices;
        this.isSuccess = isSuccess;
        this.isTimeOut = isTimeOut;
    }

    @Override
    public void run() {
        for (CtDeviceWrapper wrapper : callbacks) {
            wrapper.getClass();
            Logger.getInstance().log("onGetDeviceConnectionInfo> isSuccess: " + isSuccess + ", isTimeOut: " + isTimeOut);
            Logger.logWithTag("CtDeviceWrapper", "onGetDeviceConnectionInfo> isSuccess: " + isSuccess + ", isTimeOut: " + isTimeOut, true);
            CtDeviceWrapper2 ctDeviceWrapper = wrapper.device;
            // A disconnected device only gets a log line; nothing is stored.
            if (!ctDeviceWrapper.isConnected) {
                String str = "CtDeviceWrapper";
                Logger.logWithTag(str, "CtDevice not connected", true);
            } else if (ctDeviceWrapper.checkAndHandleEndEvent(isTimeOut)) {
                // The end event has already been handled
            } else {
                CtDeviceWrapper2.notifyTransferProgress(ctDeviceWrapper, DeviceCommand.GET_WIRELESS_AUDIO_DEVICE_TYPE);
                boolean oneConnectedSlaveDev = slaveDevices != null && slaveDevices.size() == 1;
                boolean multiConnectedSlaveDev = slaveDevices != null && slaveDevices.size() > 1;
                // Example: two slave devices make auto connect true whatever the mode; one or none
                // leaves it true only for connectionMode 3.
                boolean isAutoConnectEnabled = connectionMode == 3 || multiConnectedSlaveDev;
                // With several entries the HashMap's iteration order picks the address, so which
                // one is logged is not fixed.
                String connectedSlaveDevMac = slaveDevices != null && slaveDevices.keySet().iterator().hasNext() ? (String) slaveDevices.keySet().iterator().next() : null;
                Logger logger = Logger.getInstance();
                logger.log("onGetDeviceConnectionInfo> connectedSlaveDevMac: " + connectedSlaveDevMac);
                // A name is looked up only for exactly one slave device; with none or several it
                // stays null.
                String connectedSlaveDevName = oneConnectedSlaveDev ? (String) slaveDevices.get(connectedSlaveDevMac) : null;
                Logger logger2 = Logger.getInstance();
                logger2.log("onGetDeviceConnectionInfo> connectedSlaveDevName: " + connectedSlaveDevName + ", oneConnectedSlaveDev: " + oneConnectedSlaveDev);
                if (ctDeviceWrapper.activeEvent == 0 && ctDeviceWrapper.device.isHardwarePlus()) {
                    ConnectionStateManager.getInstance().updateState(0);
                }
                LeAudioConnectionManager slaveInstance = LeAudioConnectionManager.getSlaveInstance();
                slaveInstance.getClass();
                // The personal-profile flag is set to the inverse of auto connect before the
                // listeners below read it back.
                SXFIAccountMgr.getInstance().setUserPersonalProfileEnable(!isAutoConnectEnabled);
                for (DeferredAction action : (HashSet<DeferredAction>) slaveInstance.listeners) {
                    // Kinds 0 and 1 are skipped; any other kind is cast to a HeadProfileFragment
                    // owner, whose switch is synced to the flag just set.
                    switch (action.kind) {
                        case 0:
                        case 1:
                            continue;
                        default:
                            boolean isUserPersonalProfileEnable = SXFIAccountMgr.getInstance().isUserPersonalProfileEnable();
                            HeadProfileFragment fragment = (HeadProfileFragment) action.owner;
                            fragment.personalProfileSwitch.setChecked(isUserPersonalProfileEnable);
                            fragment.refreshProfileState();
                            continue;
                    }
                }
                // Reached with a null name only when the single entry maps to null; zero or
                // several devices go to the else branch with a null name.
                if (oneConnectedSlaveDev && connectedSlaveDevName == null) {
                    // Name unknown: look up the product mapping by MAC address
                    Logger logger3 = Logger.getInstance();
                    logger3.log("onGetDeviceConnectionInfo> connectedSlaveDevMac: " + connectedSlaveDevMac);
                    SXFIAccountMgr.getInstance().getSXFIProductMapping(null, connectedSlaveDevMac, null, new TypedWrapper(3, wrapper));
                } else {
                    LeAudioConnectionManager slaveInstance2 = LeAudioConnectionManager.getSlaveInstance();
                    String connectedDevName = ctDeviceWrapper.deviceName;
                    slaveInstance2.getClass();
                    LeAudioConnectionManager.applyActiveHeadphone(connectedDevName, connectedSlaveDevName, isAutoConnectEnabled);
                }
                ctDeviceWrapper.autoConnectEnabled = isAutoConnectEnabled;
                if (ctDeviceWrapper.activeEvent == 2 && !ctDeviceWrapper.queryPending) {
                    ctDeviceWrapper.continueAfterDeviceType();
                }
            }
        }
    }
}
