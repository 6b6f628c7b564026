/*
 * Relays device events to the listener set held by the wrapped CtDeviceWrapper2 and records effect
 * state on it. Firmware state goes to listeners with the product id in hex. An effect result
 * reports either the new state or a failure with output details. Effect-state updates reach
 * listeners only when the active playback device matches this device, and effect lists are stored
 * on the matching active playback device.
 */
package app.device;

import app.pelvibex.OutputDevice;
import app.pelvibex.OutputMask;

import app.ble2.BluzDeviceBase;

import app.enums.EnumMappings;

import app.events.DeviceEventListener;

import logging.Logger;

import app.sdk.StringUtils;

import app.util2.MiscUtils;

import sxfi.device.BleConnectionManager;
import sxfi.device.DeviceManager;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class CtDeviceWrapper {
    public final CtDeviceWrapper2 device;

    public CtDeviceWrapper(CtDeviceWrapper2 ctDeviceWrapper) {
        this.device = ctDeviceWrapper;
    }

    public final void notifyFirmwareState(String mRunningFwStatus, String mRunningFwVersion) {
        String productIdHex;
        CtDeviceWrapper2 ctDeviceWrapper2 = this.device;
        int productId = ctDeviceWrapper2.productId;
        // A product id of 0 is passed as null rather than "0"; any other id becomes upper-case
        // hex, e.g. 4660 becomes "1234" and 43 becomes "2B".
        if (productId != 0) {
            productIdHex = Integer.toHexString(productId).toUpperCase();
        } else {
            productIdHex = null;
        }
        for (DeviceEventListener listener : (ConcurrentHashMap.KeySetView<DeviceEventListener, ?>) ctDeviceWrapper2.listeners) {
            listener.onFirmwareState(mRunningFwStatus, mRunningFwVersion, productIdHex);
        }
    }

    public final void applyEffectState(boolean isEffectChange, boolean enabled) {
        CtDeviceWrapper2 ctDeviceWrapper2 = this.device;
        // The flag is stored before any listener runs, so listeners reading it see the new value,
        // even on the failure path.
        ctDeviceWrapper2.effectEnabled = enabled;
        ConcurrentHashMap.KeySetView listeners = ctDeviceWrapper2.listeners;
        if (isEffectChange) {
            for (DeviceEventListener listener : (ConcurrentHashMap.KeySetView<DeviceEventListener, ?>) listeners) {
                listener.onSxfiEffectStateChange(enabled);
            }
        } else {
            for (DeviceEventListener listener : (ConcurrentHashMap.KeySetView<DeviceEventListener, ?>) listeners) {
                // Power-amp output is reported as true when the output target is SPEAKER or the
                // output masks contain POWER_AMPLIFIER_OUT; a null target or a null mask list
                // cannot make it true. Listeners get the negated enabled flag.
                boolean isPowerAmpOutput = true;
                boolean effectDisabled = !enabled;
                OutputDevice outputTarget = ctDeviceWrapper2.outputTarget;
                if (outputTarget == null || outputTarget != OutputDevice.SPEAKER) {
                    ArrayList outputMasks = ctDeviceWrapper2.outputMasks;
                    if (outputMasks == null || !outputMasks.contains(OutputMask.POWER_AMPLIFIER_OUT)) {
                        isPowerAmpOutput = false;
                    }
                }
                listener.onSetSxfiEffectFailed(effectDisabled, isPowerAmpOutput);
            }
        }
        // Whichever branch ran, an active event of 6 also triggers handleCommandFailure after all
        // listeners have been told.
        if (ctDeviceWrapper2.activeEvent == 6) {
            ctDeviceWrapper2.handleCommandFailure();
        }
    }

    public final void notifySXFIEffectStateChanged(boolean isEnabled) {
        CtDeviceWrapper2 ctDeviceWrapper2 = this.device;
        ctDeviceWrapper2.effectEnabled = isEnabled;
        DeviceManager deviceManager = DeviceManager.getInstance();
        SxfiDevice ctDevice = deviceManager.activeDevice;
        if (ctDevice != null) {
            StringBuilder builder = StringUtils.logAndBuild("CtDeviceWrapper",
                    "notifySXFIEffectStateChanged> there is an activePlaybackDevice", new boolean[]{true},
                    "notifySXFIEffectStateChanged> uniqueID: ");
            String str = ctDevice.uniqueId;
            StringBuilder builder1 = StringUtils.logAndBuild("CtDeviceWrapper", builder.append(str).toString(),
                    new boolean[]{true}, "notifySXFIEffectStateChanged> mCtDeviceUniqueID: ");
            String address = ctDeviceWrapper2.address;
            Logger.log("CtDeviceWrapper", builder1.append(address).toString(), true);
            // A match needs a non-null unique id on the active device and an address match per
            // isClassicAndBleSameDevice.
            boolean sameDevice = str != null && MiscUtils.isClassicAndBleSameDevice(address, str);
            DeviceManager deviceManager2 = DeviceManager.getInstance();
            SxfiDevice ctDevice2 = deviceManager2.bleDevice;
            // For a hardware-plus active device with a BLE device present, the bonded-pairing
            // result replaces the address comparison. The exception is when the BLE device's id
            // equals the pending disconnect address, ignoring case; a null pending address counts
            // as no match.
            if (ctDevice.isHardwarePlus() && ctDevice2 != null) {
                String pendingDisconnectAddress = deviceManager2.pendingDisconnectAddress;
                if (pendingDisconnectAddress == null || !pendingDisconnectAddress.equalsIgnoreCase(ctDevice2.uniqueId)) {
                    BluzDeviceBase bluzDeviceBase = (BluzDeviceBase) ctDevice2.productInfo;
                    BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
                    bleConnectionManager.getClass();
                    sameDevice = BleConnectionManager.isBondedPairing(bluzDeviceBase);
                }
            }
            Logger.log("CtDeviceWrapper", EnumMappings.appendBoolean("notifySXFIEffectStateChanged> isActivePlaybackSameAsActiveComm: ", sameDevice), true);
            // Listeners are told only when the devices match; with no active device nothing is
            // logged or sent, though effectEnabled was already updated.
            if (sameDevice) {
                for (DeviceEventListener listener : (ConcurrentHashMap.KeySetView<DeviceEventListener, ?>) ctDeviceWrapper2.listeners) {
                    Logger.log("CtDeviceWrapper", "notifySXFIEffectStateChanged> notify onSXFIEffectStateChange", true);
                    listener.onSxfiEffectStateChange(isEnabled);
                }
            }
        }
    }

    public final void setEffectList(ArrayList profileList) {
        SxfiDevice ctDevice = DeviceManager.getInstance().activeDevice;
        // Only a PlaybackDevice active device whose address matches this device gets the list;
        // setting effectReady makes its isEffectReady return true.
        if (ctDevice instanceof PlaybackDevice) {
            PlaybackDevice playbackDevice = (PlaybackDevice) ctDevice;
            if (MiscUtils.isClassicAndBleSameDevice(playbackDevice.productInfo.getAddress(), this.device.address)) {
                playbackDevice.effectReady = Boolean.TRUE;
                playbackDevice.effectList = profileList;
            }
        }
    }
}
