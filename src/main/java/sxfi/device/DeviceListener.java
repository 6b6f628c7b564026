/*
 * Routes transport events from three connection managers into their bookkeeping, choosing
 * behaviour by the type given at construction. Type 0 casts the target to BluetoothManager2, type
 * 1 to BleConnectionManager, and any other value to LeAudioConnectionManager for USB devices.
 * Added devices are stored in the owning manager's collection and then passed to its listeners,
 * which wrap them as SxfiDevice or PlaybackDevice objects for DeviceManager or SXFIDeviceManager.
 * Removed devices are dropped from that collection and reported as disconnections. Transport
 * on/off events clear or rebuild manager state, and for type 0 turning on restarts enumeration
 * through reEnumerateDevices.
 */
package sxfi.device;

import app.login.TaskRunner;

import android.bluetooth.BluetoothAdapter;

import app.device.PlaybackDevice;
import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;
import app.device.SxfiDevice;
import app.devicesettings.DeviceHolder;
import app.devicesettings.ManageDevicesRunnable;
import app.devicesettings.ManageMyDevicesFragment;
import app.enums.EnumMappings;
import app.image.MessageFormatter;
import app.sdk.StringUtils;
import app.usb.UsbDeviceManager;
import app.usb.UsbDeviceTransport;
import app.ble2.BluzDeviceBase;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import app.transport.BaseDevice;
import logging.Logger;
import app.bluetooth.BtDevice;
import app.util.ActionResolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * type selects the branch in each non-empty callback, and target must be the matching manager, or
 * the casts throw ClassCastException.
 */
public final class DeviceListener {
    public final int type;
    public final Object target;

    public DeviceListener(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    /**
     * Bluetooth removal runs only while the default adapter exists, is enabled and passes the
     * state check. Otherwise the event is dropped silently, and the device stays listed until
     * onTransportStateChanged clears the list when Bluetooth turns off.
     */
    public final void onDeviceRemoved(BaseDevice baseDevice) {
        int i = this.type;
        if (i == 0) {
            String address = baseDevice.getAddress();
            Logger.info("BTConnectionManager", "onDeviceRemoved> upCaseName: " + baseDevice.upCaseName + " @ " + address);
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter != null && defaultAdapter.isEnabled() && defaultAdapter.getState() == 12) {
                BluetoothManager2 bluetoothManager2 = (BluetoothManager2) this.target;
                // Devices are keyed by address, the same key onDeviceAdded uses. An unknown
                // address only logs a warning, and no listener hears of it.
                if (bluetoothManager2.devices.containsKey(address)) {
                    Logger.info("BTConnectionManager", "onDeviceRemoved> device removed from our list...");
                    bluetoothManager2.devices.remove(address);
                    Iterator it = bluetoothManager2.listeners.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        if (next instanceof DeviceDisconnectListener) {
                            ((DeviceDisconnectListener) next).onDeviceDisconnected((BtDevice) baseDevice);
                        }
                    }
                    return;
                }
                Logger.warn("BTConnectionManager", "onDeviceRemoved> device not found in our list.");
                return;
            }
            return;
        }
        // BLE removal is only logged; the discovered list is not changed here.
        if (i == 1) {
            Logger.info("BleConnectionManager", "onDeviceRemoved>");
            return;
        }
        Logger.info("UsbConnectionManager", "onDeviceRemoved>");
        Logger.getInstance().log("UsbConnectionManager> onDeviceRemoved> upCaseName: " + baseDevice.upCaseName);
        // Non-USB devices fall through to the not-found warning.
        if (baseDevice instanceof UsbDeviceTransport) {
            LeAudioConnectionManager leAudioConnectionManager = (LeAudioConnectionManager) this.target;
            // ConcurrentHashMap.contains tests values, so this matches the device object itself,
            // while the removal below goes by its key.
            if (((ConcurrentHashMap) leAudioConnectionManager.connectedDevices).contains(baseDevice)) {
                Logger.info("UsbConnectionManager", "onDeviceRemoved> device removed from our list...");
                Logger.getInstance().log("UsbConnectionManager> onDeviceRemoved> device removed from our list...");
                ((ConcurrentHashMap) leAudioConnectionManager.connectedDevices).remove(baseDevice.key);
                Iterator it2 = leAudioConnectionManager.listeners.iterator();
                while (it2.hasNext()) {
                    Object next = it2.next();
                    if (next instanceof ManagerHolder) {
                        UsbDeviceTransport device = (UsbDeviceTransport) baseDevice;
                        ManagerHolder managerHolder = (ManagerHolder) next;
                        managerHolder.getClass();
                        Logger.info("DeviceManager", "onDeviceDisconnected> device: " + device.toString());
                        Logger.getInstance().log("DeviceManager> onDeviceDisconnected> device: " + device);
                        DeviceManager deviceManager = managerHolder.manager;
                        // The manager entry is looked up by the device's name on the USB transport.
                        DeviceManager.onDeviceDisconnected(deviceManager, DeviceManager.findDevice(deviceManager, device.upCaseName, SXFIProductTransport.USB));
                    }
                }
                return;
            }
        }
        Logger.warn("UsbConnectionManager", "onDeviceRemoved> device not found in our list.");
        Logger.getInstance().log("UsbConnectionManager> onDeviceRemoved> ERROR. device not found in our list");
    }

    /**
     * Bluetooth duplicates by address are ignored. A new device is stored before listeners run, so
     * a listener that queries the manager already sees it.
     */
    public final void onDeviceAdded(BaseDevice baseDevice) {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 0:
                String address = baseDevice.getAddress();
                Logger.info("BTConnectionManager", "onDeviceAdded> upCaseName: " + baseDevice.upCaseName + " @ " + address);
                BluetoothManager2 bluetoothManager2 = (BluetoothManager2) obj;
                if (bluetoothManager2.devices.containsKey(address)) {
                    Logger.warn("BTConnectionManager", "onDeviceAdded> device is already in our list.");
                    return;
                }
                Logger.info("BTConnectionManager", "onDeviceAdded> device added to our list...");
                bluetoothManager2.devices.put(address, (BtDevice) baseDevice);
                Iterator it = bluetoothManager2.listeners.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    if (next instanceof DeviceDisconnectListener) {
                        DeviceDisconnectListener deviceDisconnectListener = (DeviceDisconnectListener) next;
                        BtDevice btDevice = (BtDevice) baseDevice;
                        // Listener kind 0 reports to DeviceManager and any other kind to
                        // SXFIDeviceManager. Both skip a device whose key BleConnectionManager
                        // already holds, so a device connected over BLE is not counted twice.
                        int i2 = deviceDisconnectListener.kind;
                        Object obj2 = deviceDisconnectListener.owner;
                        switch (i2) {
                            case 0:
                                Logger.info("DeviceManager", "Bluetooth onDeviceConnected> device: " + btDevice.toString());
                                if (BleConnectionManager.getInstance().containsDevice(btDevice.key)) {
                                    Logger.info("DeviceManager", "DeviceManager> mBTDeviceListener> onDeviceConnected> ignore this device as it is a BLE device connection");
                                    break;
                                } else {
                                    // The Bluetooth playback device starts with its effect fields
                                    // cleared and queries its product mapping before DeviceManager
                                    // is told it connected.
                                    PlaybackDevice sxfiDevice = new PlaybackDevice(btDevice.upCaseName, SXFIProductTransport.BT, btDevice);
                                    sxfiDevice.effectReady = null;
                                    sxfiDevice.effectList = null;
                                    sxfiDevice.queryProductMapping(true, true, false, false);
                                    DeviceManager.onDeviceConnected((DeviceManager) obj2, sxfiDevice);
                                    break;
                                }
                            default:
                                Logger.info("SXFIDeviceManager", "mBTDeviceListener> onDeviceConnected>");
                                BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
                                String str = btDevice.key;
                                if (bleConnectionManager.containsDevice(str)) {
                                    Logger.info("SXFIDeviceManager", "mBTDeviceListener> onDeviceConnected> ignore this device as it is a BLE device connection");
                                    break;
                                } else {
                                    SXFIDeviceManager sXFIDeviceManager = (SXFIDeviceManager) obj2;
                                    sXFIDeviceManager.getClass();
                                    // A cached product with this address is re-enabled, made
                                    // visible and saved back through the application object. After
                                    // that, playback state is updated and personalization starts
                                    // for that address.
                                    ProductConfig findCachedDeviceByAddress = SXFIDeviceManager.findCachedDeviceByAddress(str);
                                    if (findCachedDeviceByAddress != null) {
                                        findCachedDeviceByAddress.enabled = true;
                                        findCachedDeviceByAddress.visible = true;
                                        ((Common) Common.appContext).updateCachedDevice(findCachedDeviceByAddress);
                                    }
                                    SXFIDeviceManager.getInstance().getClass();
                                    SXFIDeviceManager.handlePlaybackDeviceUpdate(btDevice.revisedName, str, SXFIProductTransport.BT);
                                    sXFIDeviceManager.startSinglePersonalizationProcess(str);
                                    break;
                                }
                        }
                    }
                }
                return;
            case 1:
                // Only BluzDeviceBase instances are handled; any other device just logs.
                if (baseDevice instanceof BluzDeviceBase) {
                    BluzDeviceBase bluzDeviceBase = (BluzDeviceBase) baseDevice;
                    BleConnectionManager bleConnectionManager2 = (BleConnectionManager) obj;
                    BluzDeviceBase knownDevice = null;
                    // knownDevice is the entry already in discoveredDevices with exactly the same
                    // address, or null on a first sighting.
                    Iterator it2 = bleConnectionManager2.discoveredDevices.iterator();
                    while (it2.hasNext()) {
                        BluzDeviceBase bluzDeviceBase2 = (BluzDeviceBase) it2.next();
                        if (bluzDeviceBase.address.equals(bluzDeviceBase2.address)) {
                            knownDevice = bluzDeviceBase2;
                            break;
                        }
                    }
                    // An address still in pendingDeviceList was removed recently. It is held back
                    // until DiscoveryRunnable's default mode pops it from the head of that list.
                    if (bleConnectionManager2.pendingDeviceList.contains(bluzDeviceBase.address)) {
                        Logger.info("BleConnectionManager", "onDeviceAdded> the device is in our temporary recently deleted device, do not add yet");
                        return;
                    }
                    // A device with an empty revised name is ignored entirely, including the
                    // rediscovery check at the end.
                    if (bluzDeviceBase.revisedName.isEmpty()) {
                        return;
                    }
                    int i3 = bluzDeviceBase.rssi;
                    ArrayList arrayList = bleConnectionManager2.discoveredDevices;
                    String str2 = baseDevice.upCaseName;
                    // A signal at or below -70 dBm counts as out of range
                    if (i3 <= -70) {
                        // A weak signal removes a listed device unless that device is marked
                        // autoConnect, and a weak device not yet listed is simply not added. For
                        // example, rssi -75 with a listed entry that is not autoConnect removes
                        // that entry. If its address is the active device's unique id, the BLE
                        // connection is dropped first, and listeners are notified after the
                        // removal.
                        if (knownDevice != null && !knownDevice.autoConnect) {
                            boolean z = false;
                            Logger.info("BleConnectionManager", StringUtils.appendLog(StringUtils.startLog("BleConnectionManager", "onDeviceAdded> RSSI " + i3 + ". Too low for the device which has been added previously, removing it. Device: upCaseName: " + str2 + " @" + ((BluzDeviceBase) baseDevice).address, new boolean[0], "removeDiscoveredDevice> address: "), knownDevice.address, " tempBan: false"), true);
                            // The loop stops after the first case-insensitive address match, so at
                            // most one entry is removed.
                            Iterator it3 = arrayList.iterator();
                            while (it3.hasNext()) {
                                BluzDeviceBase bluzDeviceBase3 = (BluzDeviceBase) it3.next();
                                if (bluzDeviceBase3 != null && knownDevice.address.equalsIgnoreCase(bluzDeviceBase3.address)) {
                                    String activeDeviceUniqueId = SXFIDeviceManager.getInstance().getActiveDeviceUniqueId();
                                    if (activeDeviceUniqueId != null && activeDeviceUniqueId.equals(bluzDeviceBase3.address)) {
                                        DeviceManager.getInstance().disconnectBLEDevice();
                                    }
                                    it3.remove();
                                    z = true;
                                }
                                if (z) {
                                    break;
                                }
                            }
                            bleConnectionManager2.notifyDiscoveredListeners();
                            return;
                        }
                        return;
                    }
                    // classify picks the path: 0 is the scan type, 1 goes to processBondedDevice,
                    // and 2 is the remote type. Any other result adds nothing but still reaches
                    // the rediscovery check below.
                    int classify = ActionResolver.classify(bluzDeviceBase.discoveryType);
                    if (classify != 0) {
                        if (classify != 1) {
                            if (classify == 2) {
                                // Like the scan path, this path inserts only when knownDevice is
                                // null.
                                int findInsertIndex = bleConnectionManager2.findInsertIndex(bluzDeviceBase);
                                // The insertion index is computed before the list changes, so
                                // discoveredDevices keeps the order that findInsertIndex defines.
                                SxfiDevice sxfiDevice2 = new SxfiDevice(bluzDeviceBase.upCaseName, SXFIProductTransport.BLE, bluzDeviceBase);
                                Logger.info("BleConnectionManager", "processRemoteTypeDevice> device name:" + bluzDeviceBase.name + ", mac: " + bluzDeviceBase.address + " added to our list at index " + findInsertIndex);
                                if (knownDevice == null) {
                                    arrayList.add(findInsertIndex, bluzDeviceBase);
                                }
                                Logger.info("BleConnectionManager", "processRemoteTypeDevice> uniqueID: " + bluzDeviceBase.address);
                                boolean isActiveBle = SXFIDeviceManager.getInstance().isActiveBle();
                                Logger.info("BleConnectionManager", EnumMappings.appendBoolean("processRemoteTypeDevice> isBLECtDeviceActive: ", isActiveBle));
                                boolean isLoggedIn = SXFIAccountMgr.getInstance().isLoggedIn();
                                Logger.info("BleConnectionManager", EnumMappings.appendBoolean("processRemoteTypeDevice> isSXFIUserLogin: ", isLoggedIn));
                                String str3 = DeviceManager.getInstance().pendingDisconnectAddress;
                                boolean z2 = str3 != null && str3.equalsIgnoreCase(bluzDeviceBase.address);
                                Logger.info("BleConnectionManager", EnumMappings.appendBoolean("processRemoteTypeDevice> isMatchTargetRemoteDevice: ", z2));
                                SXFIDeviceManager.getInstance().getClass();
                                ProductConfig findCachedDevice = SXFIDeviceManager.findCachedDevice(bluzDeviceBase.address);
                                // Connection is allowed when no cached entry exists or the cached
                                // one is visible or enabled; a cached entry that is both hidden
                                // and disabled blocks it.
                                boolean z3 = findCachedDevice == null || findCachedDevice.visible || findCachedDevice.enabled;
                                Logger.info("BleConnectionManager", EnumMappings.appendBoolean("processRemoteTypeDevice> isBLEConnectAllow: ", z3));
                                // The product query with its connection flags runs only when no
                                // BLE device is active, the user is logged in and connection is
                                // allowed. z2 tells it whether this address is the one
                                // DeviceManager holds as pending disconnect.
                                if (!isActiveBle && isLoggedIn && z3) {
                                    sxfiDevice2.queryProductMapping(false, false, true, z2);
                                }
                            }
                        } else {
                            BleConnectionManager.processBondedDevice(bleConnectionManager2, bluzDeviceBase);
                        }
                    } else {
                        // On a first sighting the new device itself becomes knownDevice. On a
                        // repeat the stored entry is used, so logs and listeners see the earlier
                        // name and rssi rather than this event's values.
                        boolean z4 = knownDevice != null;
                        if (!z4) {
                            knownDevice = bluzDeviceBase;
                        }
                        String str4 = knownDevice.name;
                        int i4 = knownDevice.rssi;
                        String str5 = knownDevice.address;
                        Logger.info("BleConnectionManager", "processScanTypeDevice> device name:" + str4 + ", rssi: " + i4 + ", mac: " + str5);
                        if (!z4) {
                            // A new device gets a product mapping query and is inserted at
                            // findInsertIndex; a repeat is not inserted again.
                            int findInsertIndex2 = bleConnectionManager2.findInsertIndex(knownDevice);
                            new SxfiDevice(knownDevice.upCaseName, SXFIProductTransport.BLE, knownDevice).queryProductMapping(false, false, false, false);
                            Logger.info("BleConnectionManager", "processScanTypeDevice> device name:" + knownDevice.name + ", rssi: " + knownDevice.rssi + ", mac: " + str5 + " added to our list at index " + findInsertIndex2);
                            arrayList.add(findInsertIndex2, knownDevice);
                        }
                        HashSet hashSet = (HashSet) bleConnectionManager2.deviceListeners;
                        Iterator it4 = hashSet.iterator();
                        while (it4.hasNext()) {
                            app.devicesettings.DeviceListener deviceDiscoveryListener = (app.devicesettings.DeviceListener) it4.next();
                            int i5 = deviceDiscoveryListener.kind;
                            Object obj3 = deviceDiscoveryListener.owner;
                            // Discovery listeners of kind 0 do nothing here. Any other kind lets
                            // SXFIDeviceManager sync cached names and schedule personalization.
                            switch (i5) {
                                case 0:
                                    break;
                                default:
                                    Logger.info("SXFIDeviceManager", "onDeviceDiscovered");
                                    SXFIDeviceManager sXFIDeviceManager2 = (SXFIDeviceManager) obj3;
                                    Iterator it5 = sXFIDeviceManager2.myDevices.iterator();
                                    while (it5.hasNext()) {
                                        ProductConfig productConfig = (ProductConfig) it5.next();
                                        if (productConfig != null && productConfig.uniqueId.equals(knownDevice.address)) {
                                            String str6 = productConfig.name;
                                            // Names are compared upper-cased, so a change only in
                                            // letter case does not rewrite the cache.
                                            if (str6 != null && knownDevice.name != null && !str6.toUpperCase().equals(knownDevice.name.toUpperCase())) {
                                                Logger.info("SXFIDeviceManager", "Update cache name from " + str6 + " to " + knownDevice.name);
                                                productConfig.name = knownDevice.name;
                                                ((Common) Common.appContext).updateCachedDevice(productConfig);
                                            }
                                        }
                                    }
                                    Logger.info("SXFIDeviceManager", "onDeviceDiscovered> " + knownDevice.upCaseName);
                                    String str7 = knownDevice.address;
                                    if (str7 != null) {
                                        // For an address in myDevices, personalization starts 3000
                                        // ms later on the manager's handler; any other address
                                        // only logs a warning.
                                        if (sXFIDeviceManager2.getPosInMyDevicesList(str7) >= 0) {
                                            sXFIDeviceManager2.handler.postDelayed(new PersonalizeTask(str7, 0), 3000L);
                                            break;
                                        } else {
                                            Logger.warn("SXFIDeviceManager", "startPersonalizationProcess> device is not in my device list. unique id: ".concat(str7));
                                            break;
                                        }
                                    }
                                    break;
                            }
                        }
                        // After the listeners, the scan path also runs the bonded-device handling,
                        // the same call that classify result 1 makes.
                        bleConnectionManager2.notifyDiscoveredListeners();
                        BleConnectionManager.processBondedDevice(bleConnectionManager2, bluzDeviceBase);
                    }
                    // While a removal is pending, each device seen again is recorded once in
                    // recentlyDiscovered, and that membership test uses the device's equals
                    // method.
                    if (bleConnectionManager2.removalPending && !bleConnectionManager2.recentlyDiscovered.contains(bluzDeviceBase)) {
                        Logger.info("BleConnectionManager", MessageFormatter.format("onDeviceAdded> re-discovered device: upCaseName: ", str2, " @ ").append(((BluzDeviceBase) baseDevice).address).toString());
                        bleConnectionManager2.recentlyDiscovered.add(bluzDeviceBase);
                    }
                    return;
                }
                Logger.info("BleConnectionManager", "onDeviceAdded> not a BLE device.");
                return;
            // For USB, only UsbDeviceTransport instances are added. When exactly one device is
            // already held, a new one is accepted only if its revised name equals usbCtDevice's
            // deviceName. For example, with "A" held, "B" is rejected, while a device whose name
            // matches that deviceName is stored.
            default:
                Logger.info("UsbConnectionManager", "onDeviceAdded> ");
                Logger logger = Logger.getInstance();
                String str8 = baseDevice.upCaseName;
                logger.log("UsbConnectionManager> onDeviceAdded> upCaseName: " + str8 + " @ " + baseDevice.getAddress());
                Logger.info("UsbConnectionManager", MessageFormatter.format("UsbConnectionManager> onDeviceAdded> upCaseName: ", str8, " @ ").append(baseDevice.getAddress()).toString(), true);
                if (baseDevice instanceof UsbDeviceTransport) {
                    LeAudioConnectionManager leAudioConnectionManager = (LeAudioConnectionManager) obj;
                    if (((ConcurrentHashMap) leAudioConnectionManager.connectedDevices).contains(baseDevice)) {
                        Logger.warn("UsbConnectionManager", "onDeviceAdded> device is already in our list.");
                        Logger.getInstance().log("UsbConnectionManager> onDeviceAdded> ERROR. device already in our list!");
                        return;
                    }
                    UsbDeviceTransport usbDeviceTransport = (UsbDeviceTransport) baseDevice;
                    CtDeviceWrapper2 ctDeviceWrapper2 = SXFIDeviceManager.getInstance().usbCtDevice;
                    ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) leAudioConnectionManager.connectedDevices;
                    if (concurrentHashMap.size() == 1 && !ctDeviceWrapper2.deviceName.equals(usbDeviceTransport.revisedName)) {
                        Logger.warn("UsbConnectionManager", "onDeviceAdded> there is already one connected USB device.");
                        Logger.getInstance().log("UsbConnectionManager> onDeviceAdded> ERROR. there is already one connected USB device");
                        return;
                    }
                    Logger.info("UsbConnectionManager", "onDeviceAdded> device added to our list...");
                    Logger.getInstance().log("UsbConnectionManager> onDeviceAdded> device added to our list...");
                    concurrentHashMap.put(usbDeviceTransport.key, usbDeviceTransport);
                    Iterator it6 = leAudioConnectionManager.listeners.iterator();
                    while (it6.hasNext()) {
                        Object next = it6.next();
                        if (next instanceof ManagerHolder) {
                            UsbDeviceTransport usbDeviceTransport2 = (UsbDeviceTransport) baseDevice;
                            ManagerHolder managerHolder = (ManagerHolder) next;
                            managerHolder.getClass();
                            Logger.info("DeviceManager", "onDeviceConnected> device: " + usbDeviceTransport2.toString());
                            Logger.getInstance().log("DeviceManager> onDeviceConnected> device: " + usbDeviceTransport2);
                            // Each ManagerHolder listener builds its own SxfiDevice, runs a
                            // product query and reports the device to its DeviceManager.
                            SxfiDevice sxfiDevice3 = new SxfiDevice(usbDeviceTransport2.upCaseName, SXFIProductTransport.USB, usbDeviceTransport2);
                            sxfiDevice3.queryProductMapping(true, true, false, false);
                            DeviceManager.onDeviceConnected(managerHolder.manager, sxfiDevice3);
                        }
                    }
                    return;
                }
                return;
        }
    }

    /**
     * No transport type reacts to updates; the call does nothing.
     */
    public final void onDeviceUpdated(BaseDevice baseDevice, boolean z) {
    }

    /**
     * Only the Bluetooth manager records the start. It sets enumerated whatever the ok flag says,
     * which blocks further reEnumerateDevices calls until Bluetooth turns off.
     */
    public final void onEnumDeviceStarted(boolean z) {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 0:
                Logger.info("BTConnectionManager", EnumMappings.appendBoolean("onEnumDeviceStarted> ok: ", z));
                ((BluetoothManager2) obj).enumerated = true;
                return;
            case 1:
                Logger.info("BleConnectionManager", EnumMappings.appendBoolean("onEnumDeviceStarted> ok: ", z));
                return;
            default:
                Logger.info("UsbConnectionManager", EnumMappings.appendBoolean("onEnumDeviceStarted> ok: ", z));
                return;
        }
    }

    public final void onTransportStateChanged(boolean z) {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 0:
                Logger.info("BTConnectionManager", EnumMappings.appendBoolean("onTransportStateChanged> turnOn: ", z));
                BluetoothManager2 bluetoothManager2 = (BluetoothManager2) obj;
                // When Bluetooth turns off, each stored device is removed and reported as
                // disconnected; ConcurrentHashMap iterators tolerate these removals during the
                // loop. enumerated is then cleared, so turning Bluetooth back on enumerates again
                // through reEnumerateDevices.
                if (!z) {
                    Iterator it = bluetoothManager2.devices.values().iterator();
                    while (it.hasNext()) {
                        BtDevice btDevice = (BtDevice) it.next();
                        String str = btDevice.upCaseName;
                        String str2 = btDevice.key;
                        Logger.info("BTConnectionManager", "onTransportStateChanged> BT off removing upCaseName: " + str + " @ " + str2);
                        bluetoothManager2.devices.remove(str2);
                        Iterator it2 = bluetoothManager2.listeners.iterator();
                        while (it2.hasNext()) {
                            Object next = it2.next();
                            if (next instanceof DeviceDisconnectListener) {
                                ((DeviceDisconnectListener) next).onDeviceDisconnected(btDevice);
                            }
                        }
                        it.remove();
                    }
                    bluetoothManager2.enumerated = false;
                    return;
                }
                bluetoothManager2.reEnumerateDevices();
                return;
            case 1:
                Logger.info("BleConnectionManager", EnumMappings.appendBoolean("onTransportStateChanged> turnOn: ", z));
                BleConnectionManager bleConnectionManager = (BleConnectionManager) obj;
                // Each paired-device screen refreshes its list on any state change. On turn-off it
                // also drops an active BLE connection, stops adding discovered devices, cancels
                // the pending personalization start and posts a follow-up to the fragment. These
                // steps repeat once per registered holder.
                Iterator it3 = bleConnectionManager.pairedListeners.iterator();
                while (it3.hasNext()) {
                    DeviceHolder deviceHolder = (DeviceHolder) it3.next();
                    ManageMyDevicesFragment manageMyDevicesFragment = deviceHolder.owner;
                    manageMyDevicesFragment.refreshDeviceList();
                    if (!z) {
                        CtDeviceWrapper2 ctDeviceWrapper2 = SXFIDeviceManager.getInstance().activeDevice;
                        if (ctDeviceWrapper2 != null && ctDeviceWrapper2.transport == SXFIProductTransport.BLE) {
                            DeviceManager.getInstance().disconnectBLEDevice();
                        }
                        SXFIDeviceManager.getInstance().stopDiscoveredDeviceAddition();
                        SXFIDeviceManager sXFIDeviceManager = SXFIDeviceManager.getInstance();
                        sXFIDeviceManager.handler.removeCallbacks(sXFIDeviceManager.personalizationStartTask);
                        manageMyDevicesFragment.handler.post(new ManageDevicesRunnable(manageMyDevicesFragment, 1));
                    }
                }
                // Turning off clears the discovered list; turning on restarts discovery only when
                // myDevices is non-empty.
                if (!z) {
                    bleConnectionManager.discoveredDevices.clear();
                    return;
                } else if (!SXFIDeviceManager.getInstance().myDevices.isEmpty()) {
                    BleConnectionManager.getInstance().startDiscovery();
                    return;
                } else {
                    return;
                }
            default:
                Logger.info("UsbConnectionManager", EnumMappings.appendBoolean("onTransportStateChanged> turnOn: ", z));
                // Only turn-on matters for USB. The USB device manager is pointed at the shared
                // LeAudioConnectionManager, and a new thread runs a TaskRunner with its event
                // callback; turn-off does nothing.
                if (z) {
                    LeAudioConnectionManager leAudioConnectionManager = (LeAudioConnectionManager) obj;
                    UsbDeviceManager usbDeviceManager = (UsbDeviceManager) leAudioConnectionManager.usbOwner;
                    usbDeviceManager.setOwner(LeAudioConnectionManager.instance);
                    new Thread(new TaskRunner(usbDeviceManager, 14, (DeviceListener) leAudioConnectionManager.eventCallback)).start();
                    return;
                }
                return;
        }
    }
}
