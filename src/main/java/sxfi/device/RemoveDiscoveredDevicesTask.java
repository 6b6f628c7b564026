/*
 * Runs on the manager's Handler, either as the delayed pruning pass for discovered BLE devices or,
 * for a non-zero type, as a step that re-arms the 20-second discovery timeout. The pruning pass
 * collects addresses in discoveredDevices that are missing from recentlyDiscovered and resets
 * recentlyDiscovered for the next cycle. It then removes those devices unless one is the active
 * SXFI or active audio device, and notifies listeners when anything was left out.
 */
package sxfi.device;

import app.ble2.BluzDeviceBase;
import app.device.SxfiDevice;
import logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public final class RemoveDiscoveredDevicesTask implements Runnable {
    public final int taskType; // 0 = remove devices that were not rediscovered, otherwise restart the discovery timeout
    public final BleConnectionManager manager;

    public RemoveDiscoveredDevicesTask(BleConnectionManager manager, int taskType) {
        this.taskType = taskType;
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (taskType != 0) {
            // Cancelling first keeps only one timeout pending.
            manager.handler.removeCallbacks(manager.discoveryTimeoutTask);
            manager.handler.postDelayed(manager.discoveryTimeoutTask, 20000L);
            return;
        }

        Logger.info("BleConnectionManager", "removeDiscoveredDevicesTransition> remove devices that are not rediscovered");
        manager.removalPending = false;
        ArrayList<String> leftOutDevices = new ArrayList<>();
        for (BluzDeviceBase left : manager.discoveredDevices) {
            String leftAddress = left.address;
            boolean found = false;
            for (BluzDeviceBase recent : manager.recentlyDiscovered) {
                if (leftAddress.equals(recent.address)) {
                    // Any match marks the device as seen; the loop goes on without breaking, which
                    // does not change the result.
                    found = true;
                }
            }

            if (!found) {
                leftOutDevices.add(leftAddress);
            }
        }

        // removing discovered devices that were not rediscovered
        manager.recentlyDiscovered = new ArrayList<>();
        // Listeners are notified whenever an address was left out, even if every such device was
        // kept as active.
        if (leftOutDevices.size() > 0) {
            // Removal goes through the Iterator so entries can be dropped while walking the list
            // without a ConcurrentModificationException.
            Iterator<BluzDeviceBase> iterator = manager.discoveredDevices.iterator();
            String activeUniqueId = SXFIDeviceManager.getInstance().getActiveDeviceUniqueId();
            SxfiDevice activeSxfiDevice = DeviceManager.getInstance().activeDevice;
            String activeDevice;
            if (activeSxfiDevice != null) {
                activeDevice = activeSxfiDevice.uniqueId;
            } else {
                activeDevice = null;
            }

            while (iterator.hasNext()) {
                BluzDeviceBase scanResult = iterator.next();
                if (scanResult == null) {
                    continue;
                }

                String address = scanResult.address;
                if (!leftOutDevices.contains(address)) {
                    continue;
                }

                // Both checks are exact string matches against the device address.
                boolean isActiveSxfi = activeUniqueId != null && activeUniqueId.equals(address);
                boolean isActiveAudio = activeDevice != null && activeDevice.equals(address);
                // devices that are currently in use are kept
                if (!isActiveSxfi && !isActiveAudio) {
                    Logger.info("BleConnectionManager",
                            "removeDiscoveredDevices> name: " + scanResult.name
                                    + " address: " + address, true);
                    iterator.remove();
                }
            }

            manager.notifyDiscoveredListeners();
        }
    }
}
