/*
 * Keeps the manager's connectedDevices list in step with LE Audio headsets (TYPE_BLE_HEADSET) as
 * the platform reports them added or removed, matching entries by device address. Each change is
 * passed to the manager's listeners. Each listener is a DeferredAction whose kind picks the
 * handler: 0 forwards to DeviceManager and 1 to SXFIDeviceManager. Other device types are ignored.
 * After every batch, added or removed, updateActiveHeadphone is called on the manager, even when
 * the batch held no BLE headset.
 */
package sxfi.device;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import app.device.ProductConfig;
import app.device.SxfiDevice;

import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class LeAudioDeviceCallback extends AudioDeviceCallback {

    /**
     * Holds the shared connectedDevices list and listeners set that both callbacks read and
     * change.
     */
    public final LeAudioConnectionManager manager;

    public LeAudioDeviceCallback(LeAudioConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        Logger.log("LeAudioConnectionManager", "onAudioDevicesAdded>");
        for (AudioDeviceInfo audioDeviceInfo : addedDevices) {
            // A null entry maps to -1, which never equals TYPE_BLE_HEADSET, so it is skipped
            // without dereferencing null.
            int deviceType = audioDeviceInfo != null ? audioDeviceInfo.getType() :-1;
            if (deviceType == AudioDeviceInfo.TYPE_BLE_HEADSET) {
                Logger.log("LeAudioConnectionManager", "onAudioDevicesAdded>  audioDeviceInfo: " + audioDeviceInfo.getProductName() + ", " + audioDeviceInfo.getAddress(), true);

                final String deviceAddress = audioDeviceInfo.getAddress();
                // getProductName() returns a CharSequence, which is turned into the String name
                // stored on the new SxfiDevice.
                final String deviceName = audioDeviceInfo.getProductName().toString();
                // The address is compared with each entry's uniqueId; a headset reported again is
                // neither added twice nor announced to listeners a second time.
                boolean deviceIsNew = true;
                for (SxfiDevice dev : (ArrayList<SxfiDevice>) manager.connectedDevices) {
                    if (dev.uniqueId.equals(deviceAddress)) {
                        deviceIsNew = false;
                        break;
                    }
                }
                if (deviceIsNew) {
                    SxfiDevice newDevice = new SxfiDevice(deviceName, deviceAddress, SXFIProductTransport.BT);
                    newDevice.hasPendingQuery = true;
                    ((ArrayList<SxfiDevice>) manager.connectedDevices).add(newDevice);
                    Logger.log("LeAudioConnectionManager", "onAudioDevicesAdded> new device: " + newDevice, true);
                    // Every listener is notified once per new device; HashSet iteration order is
                    // unspecified, so the DeviceManager and SXFIDeviceManager handlers run in no
                    // fixed order.
                    for (DeferredAction listener : (HashSet<DeferredAction>) manager.listeners) {
                        switch (listener.kind) {
                            case 0:/*DeviceManager*/
                                Logger.log("DeviceManager","LeAudioConnectionListener> onDeviceConnected> device: " + newDevice.toString());
                                // The product mapping query is made before onDeviceConnected is
                                // delivered to the owning DeviceManager.
                                newDevice.queryProductMapping(true, true, false, false);
                                DeviceManager.onDeviceConnected((DeviceManager) listener.owner, newDevice);
                                break;
                            case 1:/*SXFIDeviceManager*/
                                Logger.log("SXFIDeviceManager", "mLEAudioConnectionListener> onDeviceConnected>");
                                // The playback update goes through the SXFIDeviceManager
                                // singleton, while single-device personalization is started on the
                                // listener's own owner.
                                SXFIDeviceManager.getInstance().handlePlaybackDeviceUpdate(
                                        newDevice.upCaseName,
                                        newDevice.uniqueId,
                                        SXFIProductTransport.BT
                                );
                                ((SXFIDeviceManager) listener.owner).startSinglePersonalizationProcess(newDevice.uniqueId);
                                break;
                        }
                    }
                }
            }
        }
        // Runs once per batch, after all entries, including batches with no BLE headset.
        LeAudioConnectionManager.updateActiveHeadphone(manager);
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        Logger.log("LeAudioConnectionManager", "onAudioDevicesRemoved>");
        for (AudioDeviceInfo audioDeviceInfo : removedDevices) {
            int deviceType = audioDeviceInfo != null ? audioDeviceInfo.getType() :-1;
            if (deviceType == AudioDeviceInfo.TYPE_BLE_HEADSET) {
                Logger.log("LeAudioConnectionManager", "onAudioDevicesRemoved>  audioDeviceInfo: " + audioDeviceInfo.getProductName() + ", " + audioDeviceInfo.getAddress(), true);
                final String deviceAddress = audioDeviceInfo.getAddress();
                // find device in connectedDevices
                Iterator<SxfiDevice> it = ((ArrayList<SxfiDevice>) manager.connectedDevices).iterator();
                while (it.hasNext()) {
                    SxfiDevice device = it.next();
                    if (device.uniqueId.equals(deviceAddress)) {
                        Logger.log("LeAudioConnectionManager", "onAudioDevicesRemoved> remove device: " + device);
                        // The entry leaves the list before any listener is told, so handlers
                        // already see the list without it.
                        it.remove();
                        for (DeferredAction listener : (HashSet<DeferredAction>) manager.listeners) {
                            switch (listener.kind) {
                                case 0:/*DeviceManager*/
                                    Logger.log("DeviceManager","LeAudioConnectionListener> onDeviceDisconnected> device: " + device.toString());
                                    DeviceManager.onDeviceDisconnected((DeviceManager) listener.owner, device);
                                    break;
                                case 1:/*SXFIDeviceManager*/
                                    Logger.log("SXFIDeviceManager", "mLEAudioConnectionListener> onDeviceDisconnected>");
                                    SXFIDeviceManager sxfiDeviceManager = (SXFIDeviceManager) listener.owner;
                                    String deviceUniqueId = device.uniqueId;
                                    // The cached config is looked up first, but it is used only if
                                    // both product checks below pass.
                                    ProductConfig playbackDevice = sxfiDeviceManager.findCachedDevice(deviceUniqueId);
                                    DeviceManager deviceManager = DeviceManager.getInstance();
                                    SXFIProductTransport transport = SXFIProductTransport.BT;
                                    // Over the BT transport, only a device that is SXFI-ready and
                                    // not hardware-plus is dropped from My Devices; hardware-plus
                                    // or non-ready devices stay listed.
                                    if (deviceManager.isSxfiReadyProduct(device.upCaseName, deviceUniqueId, transport)
                                            && !DeviceManager.getInstance().isSxfiHardwarePlus(device.upCaseName, deviceUniqueId, transport)) {
                                        sxfiDeviceManager.removeDeviceFromMyDeviceList(playbackDevice, true, true);
                                    }
                                    break;
                            }
                        }
                        // Only the first entry with this address is removed; the add path keeps
                        // addresses unique in the list.
                        break;
                    }
                }
            }
        }
        // As on the add path, the active headphone is refreshed once per batch, whatever it
        // contained.
        LeAudioConnectionManager.updateActiveHeadphone(manager);
    }


}
