/*
 * Tracks how many activities are created and how many are started, and uses those counts to move
 * device connections between foreground and background. When the started count rises from 0, it
 * clears the shared background flag, re-registers the USB permission receiver, reclaims USB
 * interfaces and resumes USB device setup, restarts BLE discovery and asks AppResolver for the
 * connected device ID. When the started count falls to 0, it sets the flag, releases USB
 * interfaces, stops discovery and may disconnect the BLE device. When the created count falls
 * below 1, it exits the process or tears down the BLE client registration.
 */
package com.fennolor.apps.superxfiplayer.utils;

import sxfi.device.BleConnectionManager;
import sxfi.device.DeviceListener;
import sxfi.device.DeviceManager;
import sxfi.device.LeAudioConnectionManager;
import sxfi.device.SXFIDeviceManager;

import app.device.CtDeviceWrapper2;
import app.device.SxfiDevice;
import app.ble2.BleManager;
import app.ble2.BluzDeviceBase;
import app.usb.UsbDeviceManager;
import app.usb.UsbDeviceTransport;


import tasks.ScheduledTask;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fennolor.sxfireadyhostsdk.AppResolver;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Raised in onActivityCreated and lowered in onActivityDestroyed; a value below 1 triggers the
     * final teardown.
     */
    public int createdActivityCount;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; only its moves between 0 and 1
     * trigger work.
     */
    public int startedActivityCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdActivityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The check comes before the increment, so only the first started activity runs this
        // block. For example, the count is 0, the block runs, and the count becomes 1; a second
        // activity then sees 1 and skips it.
        if (startedActivityCount == 0) {
            // get back to foreground
            Common common = (Common) Common.appContext;
            common.inBackground = false;

            LeAudioConnectionManager connectionManager = LeAudioConnectionManager.getInstance();
            // usbOwner is null when no USB manager is set; the receiver is registered on every
            // return to foreground, whether or not a device is connected.
            UsbDeviceManager usbDeviceManager = (UsbDeviceManager) connectionManager.usbOwner;
            if (usbDeviceManager != null) {
                usbDeviceManager.registerPermissionReceiver();
            }
            DeviceManager mgr = DeviceManager.getInstance();
            if (mgr.hasConnectedDevice()) {
                connectionManager = LeAudioConnectionManager.getInstance();
                usbDeviceManager = (UsbDeviceManager) connectionManager.usbOwner;
                if (usbDeviceManager != null) {
                    // claim the interface again for transports left in state 2
                    for (UsbDeviceTransport transport : (ArrayList<UsbDeviceTransport>) usbDeviceManager.devices) {
                        // Only type-3 transports in lastState 2 with an open connection are
                        // reclaimed. Each is moved to state 3, so a later pass skips it.
                        if (transport.deviceType == 3 && transport.lastState == 2 && transport.connection != null) {
                            // Any pending request is cancelled before the interface is claimed
                            // again, and the transport is then marked state 3.
                            transport.cancelRequest();
                            transport.connection.claimInterface(transport.controlInterface, true);
                            transport.lastState = 3;
                        }
                    }
                }
                SXFIDeviceManager manager = SXFIDeviceManager.getInstance();
                CtDeviceWrapper2 ctDev = manager.usbCtDevice;
                if (ctDev != null) {
                    // An uninitialized USB device gets its initial personalization run; an
                    // initialized one only has its button state requested again.
                    if (!ctDev.initialized) {
                        SXFIDeviceManager.getInstance().proceedInitialPersonalizationUSB();
                    } else {
                        ctDev.sendGetButtonState();
                    }
                }
            }
            BleConnectionManager bleCfg = BleConnectionManager.getInstance();
            // Discovery starts on each return to foreground and is stopped again in
            // onActivityStopped.
            bleCfg.startGeneralDiscovery();
            AppResolver resolver = AppResolver.getInstance();
            resolver.queryConnectedDeviceUniqueID(
                    AppResolver.ProviderApp.CREATIVE,
                    common.getContentResolver());
        }
        // Incremented after the foreground block, so that block saw the old value 0.
        startedActivityCount++;
        Logger.log("a", "onActivityStarted> totalActivities now: " + startedActivityCount);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The activity is no longer visible
        startedActivityCount--;
        Logger.log("a", "onActivityStopped> totalActivities now: " + startedActivityCount);
        // The decrement comes first, so the last visible activity brings the count to 0 and runs
        // the background handling once.
        if (startedActivityCount == 0) {
            // enter background
            Common common = (Common) Common.appContext;
            common.inBackground = true;
            DeviceManager manager = DeviceManager.getInstance();
            if (manager.hasConnectedDevice()) {
                LeAudioConnectionManager connectionManager = LeAudioConnectionManager.getInstance();
                // The interfaces are released only when a device is connected, which mirrors the
                // reclaim in onActivityStarted.
                connectionManager.releaseUsbInterfaces();
            }
            BleConnectionManager manager1 = BleConnectionManager.getInstance();
            manager1.stopGeneralDiscovery(true);
            // The busy flag is read once and drives both the HW+ check and the final disconnect
            // decision.
            boolean isSendingSomethingProcess = SXFIDeviceManager.getInstance().busy;
            boolean disconnectPheriperals = false;
            Logger.log("a", "isSendingSomethingProcess: " + isSendingSomethingProcess, true);
            SxfiDevice activeDevice = manager.activeDevice;
            SxfiDevice bleDevice = manager.bleDevice;
            boolean disconnectForgetPairing = false;
            if (bleDevice != null && activeDevice != null && activeDevice.isHardwarePlus()) {
                BluzDeviceBase hw2 = (BluzDeviceBase) bleDevice.productInfo;
                if (hw2 != null) {
                    manager1 = BleConnectionManager.getInstance();
                    if (manager1.isBondedPairing(hw2) && !isSendingSomethingProcess) {
                        disconnectForgetPairing = true;
                        Logger.log("a", "disconnect the SXFI HW+ device", true);
                    }
                }
            }
            // disconnectForgetPairing can only become true when not busy, so the result equals
            // !isSendingSomethingProcess. Busy gives false and the device stays connected; not
            // busy gives true. The HW+ branch therefore only adds a log line.
            disconnectPheriperals = isSendingSomethingProcess ? disconnectForgetPairing : true;
            if (!isSendingSomethingProcess) {
                Logger.log("a", "disconnect the SXFI HW device", true);
            }
            if (disconnectPheriperals) {
                DeviceManager.getInstance().disconnectBLEDevice();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdActivityCount--;
        Logger.log("a", "onActivityDestroyed> totalActivities now: " + createdActivityCount);
        // Less than 1 rather than equal to 0, so a count driven below zero also triggers the
        // teardown.
        if (createdActivityCount < 1) {
            DeviceManager.getInstance().pendingDisconnectAddress = null;
            Common common = (Common) Common.appContext;
            // When a launch page is recorded, it is cleared and the process exits with status 0,
            // so none of the BLE cleanup below runs.
            if (common.launchPage != null) {
                Logger.log("Common", "Kill the app as we transit back to caller app.");
                common.launchPage = null;
                System.exit(0);
            }
            DeviceManager mgr = DeviceManager.getInstance();
            mgr.disconnectBLEDevice();
            BleConnectionManager bleClient = BleConnectionManager.getInstance();
            Logger.log("BleConnectionManager", "cleanupBleConnectionManager>");
            Logger.getInstance().append("cleanupBleConnectionManager>");
            // The discovery flag is cleared before stopGeneralDiscovery is called.
            BleConnectionManager.getInstance().generalDiscoveryActive = false;
            bleClient.stopGeneralDiscovery(true);
            BleManager bleManager = bleClient.bleClient;
            // A null client means an earlier teardown already unregistered it, so only the pending
            // list is cleared.
            if (bleManager != null) {
                BleConnectionManager callback = BleConnectionManager.instance;
                DeviceListener listener = bleClient.scanCallback;
                // The listener and client removals throw IllegalStateException if they were never
                // registered. The exception escapes onActivityDestroyed.
                bleManager.removeCallback(callback);
                // The lookup and the removal happen under one lock on deviceStates, so code that
                // synchronizes on it sees the entry either present or gone, never half-removed.
                synchronized (bleManager.deviceStates) {
                    if (bleManager.deviceStates.get(listener) == null) {
                        throw new IllegalStateException("call registerListener first!");
                    }
                    bleManager.deviceStates.remove(listener);
                }
                // The same bleManager object, as the client registry of its DeviceManager base.
                BleManager registry = bleClient.bleClient;
                BleConnectionManager client = BleConnectionManager.instance;
                synchronized ((HashSet) registry.clients) {
                    if (!((HashSet) registry.clients).contains(client)) {
                        throw new IllegalStateException("BleManager: call registerClient first!");
                    }
                    ((HashSet) registry.clients).remove(client);
                    // After the last client leaves, a Timer runs ScheduledTask(1, registry) after
                    // 1000 ms. The timer is kept in registry.releaseTimer.
                    if (((HashSet) registry.clients).isEmpty()) {
                        // release the registry shortly after the last client left
                        Timer timer = new Timer();
                        registry.releaseTimer = timer;
                        timer.schedule(new ScheduledTask(1, registry), 1000);
                    }
                }
                // Clearing the field makes a later teardown skip the unregistration block.
                bleClient.bleClient = null;
            }
            // The pending device list is cleared even when there was no BLE client.
            bleClient.pendingDeviceList.clear();
        }
    }
}
