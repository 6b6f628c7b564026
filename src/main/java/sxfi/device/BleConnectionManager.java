/*
 * Keeps the app-wide list of discovered BLE devices and drives scanning through a lazily created
 * BleManager, with the singleton registered as that client's callback. setupManager prepares the
 * client, and startDiscovery and stopDiscovery toggle scanning, guarded by discoveryRunning.
 * startGeneralDiscovery wraps a scan with a 20-second timeout task and a one-time personalization
 * start. A shared Handler runs the delayed tasks: stopping with clear schedules
 * RemoveDiscoveredDevicesTask, which prunes devices not seen again in recentlyDiscovered and then
 * calls notifyDiscoveredListeners. Static helpers check bonded pairing against the active audio
 * device and guide the user through the Bluetooth scan or location permission.
 */
package sxfi.device;

import androidx.appcompat.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;

import androidx.fragment.app.FragmentActivity;

import androidx.core.app.ActivityCompat;
import app.ble2.BleManager;
import app.ble2.BluzDeviceBase;
import app.ble2.NameFilter;
import app.pelvibex.ByteUtils;
import androidx.core.content.ContextCompat;
import app.device.PlaybackDevice;
import app.device.ProductConfig;
import app.device.SxfiDevice;
import app.devicesettings.ManageMyDevicesFragment;
import logging.Logger;
import app.ui.TaskRunner;
import app.ui.callbacks.DeferredActionRunnable;
import app.ui.callbacks.DialogActionListener2;
import app.ui.callbacks.PermissionDialogListener;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIProductMapping;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public final class BleConnectionManager {
    /**
     * Single shared instance, created on the first getInstance call; setupManager and
     * startDiscovery register this static reference, not this, as the BleManager callback.
     */
    public static BleConnectionManager instance;
    public final ArrayList<BluzDeviceBase> discoveredDevices = new ArrayList<>();
    /**
     * Devices reported since the last removal pass; the removal task keeps only discoveredDevices
     * whose address appears here, then replaces this list with a new empty one.
     */
    public ArrayList<BluzDeviceBase> recentlyDiscovered = new ArrayList<>();
    public BleManager bleClient;
    public final ArrayList pendingDeviceList = new ArrayList<>();
    /**
     * True between a successful startDiscovery and stopDiscovery; it blocks a second startScan and
     * makes stopDiscovery a no-op when no scan is running.
     */
    public boolean discoveryRunning;
    public final HashSet<app.devicesettings.DeviceListener> deviceListeners = new HashSet<>();
    public final HashSet pairedListeners = new HashSet<>();
    /**
     * Set only by startGeneralDiscovery after it requested a scan and cleared by
     * stopGeneralDiscovery; while set, further startGeneralDiscovery calls just log.
     */
    public boolean generalDiscoveryActive;
    public static final String[] emptyAddresses = {""};
    /**
     * True from scheduleRemoveDiscoveredDevices until the removal task starts running.
     */
    public boolean removalPending;
    /**
     * Handler() binds to the Looper of the thread that constructs the instance; every delayed task
     * below is posted and cancelled through it.
     */
    public final Handler handler = new Handler();
    public final RemoveDiscoveredDevicesTask removeDevicesTask = new RemoveDiscoveredDevicesTask(this, 0);
    /**
     * The kind 0 and kind 1 runnables are the two timeouts cancelled together when general
     * discovery starts or stops; only the kind 1 one is posted here, with a 20-second delay.
     */
    public final DiscoveryRunnable generalDiscoveryTimeoutTask = new DiscoveryRunnable(this, 0);
    public final DiscoveryRunnable discoveryTimeoutTask = new DiscoveryRunnable(this, 1);
    public static int discoveryTimeoutMs = 10000;
    public final DiscoveryRunnable retryTask = new DiscoveryRunnable(this, 2);
    /**
     * Scan listener whose filter entry in bleClient.deviceStates is created by setupManager and
     * replaced by startDiscovery.
     */
    public final DeviceListener scanCallback = new DeviceListener(1, this);

    public static BleConnectionManager getInstance() {
        if (instance == null) {
            instance = new BleConnectionManager();
        }

        return instance;
    }

    /**
     * Pairs a classic Bluetooth playback device with its BLE side: returns the first discovered
     * BLE device whose address MiscUtils considers the same hardware as the product address, or
     * null for null, non-Bluetooth or non-playback input, or when nothing matches.
     */
    public final BluzDeviceBase findMatchingDevice(SxfiDevice audioDevice) {
        if (audioDevice != null && audioDevice.isBt() && audioDevice instanceof PlaybackDevice) {
            String macAddr = audioDevice.productInfo.getAddress();

            for (BluzDeviceBase dev : discoveredDevices) {
                if (MiscUtils.isClassicAndBleSameDevice(macAddr, dev.address)) {
                    return dev;
                }
            }
        }

        return null;
    }

    /**
     * Returns discovered BLE devices that have a product mapping whose class is neither SXFI_READY
     * nor SXFI_HARDWARE_PLUS and whose address is no uniqueId in My Devices; devices without a
     * mapping are dropped too, and order follows discoveredDevices.
     */
    public final ArrayList<BluzDeviceBase> getNonSxfiDevices() {
        ArrayList ctDevices = SXFIDeviceManager.getInstance().myDevices;

        ArrayList<BluzDeviceBase> blzDevices = new ArrayList<>();

        // The label lets a match in the inner My Devices loop jump straight to the next discovered
        // device.
        outer:
        for (BluzDeviceBase deviceInList : discoveredDevices) {
            SXFIProductMapping productMapping = SXFIAccountMgr.getInstance().getProductMapping(
                    deviceInList.name, deviceInList.address, SXFIProductTransport.BLE);
            if (productMapping == null) {
                continue;
            }

            SXFIProductMapping.ProdDeviceClass deviceType = productMapping.getDeviceClass();
            if (deviceType != SXFIProductMapping.ProdDeviceClass.SXFI_READY
                    && deviceType != SXFIProductMapping.ProdDeviceClass.SXFI_HARDWARE_PLUS) {
                // skip devices that are already in My Devices
                for (ProductConfig ctDevice : (ArrayList<ProductConfig>) ctDevices) {
                    if (deviceInList.address.equals(ctDevice.uniqueId)) {
                        continue outer;
                    }
                }

                blzDevices.add(deviceInList);
            }
        }

        return blzDevices;
    }

    // the list is kept ordered by signal strength, strongest first
    public final int findInsertIndex(BluzDeviceBase device) {
        if (discoveredDevices.isEmpty()) {
            return 0;
        }

        // Returns the first index whose device is no stronger than the new one, so ties go in
        // front of equal entries; e.g. RSSIs -40, -60, -80 with a new -60 gives 1, and a new -90
        // gives 3, the end.
        for (int index = 0; index < discoveredDevices.size(); index++) {
            BluzDeviceBase newDevice = discoveredDevices.get(index);
            if (device.rssi >= newDevice.rssi) {
                return index;
            }
        }

        return discoveredDevices.size();
    }

    /**
     * Exact, case-sensitive address match against discoveredDevices; the disconnect listeners use
     * it to tell BLE disconnections from classic ones.
     */
    public final boolean containsDevice(String deviceAddr) {
        for (BluzDeviceBase device : discoveredDevices) {
            if (device.address.equals(deviceAddr)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only kind 0 listeners react: their owner is treated as a ManageMyDevicesFragment and
     * refreshed while attached to an activity; other kinds are skipped.
     */
    public final void notifyDiscoveredListeners() {
        for (app.devicesettings.DeviceListener client : deviceListeners) {
            switch (client.kind) {
                case 0: {
                    Logger.info("ManageMyDevicesFragment", "mBleDiscoveredDevicesListener> onDeviceDiscoveredChanged>");
                    ManageMyDevicesFragment fragment = (ManageMyDevicesFragment) client.owner;
                    if (fragment.getActivity() != null) {
                        // The posted runnable runs later on the fragment's handler, after
                        // refreshDeviceList has already run here.
                        fragment.handler.post(new DeferredActionRunnable(9, client));
                        fragment.refreshDeviceList();
                    }
                    continue;
                }
                default:
                    continue;
            }
        }
    }

    public final void startDiscovery() {
        // Starts only with scan permission, no scan already running, a client created by
        // setupManager and no BLE device held by DeviceManager; otherwise the call does nothing.
        if (MiscUtils.hasBluetoothScanPermission(Common.appContext) && !discoveryRunning && bleClient != null
                && DeviceManager.getInstance().bleDevice == null) {
            Logger.info("BleConnectionManager", "startDiscovery> ");
            BleManager client = bleClient;
            client.addCallback(instance);
            // Replaces the filter setupManager stored for scanCallback with one built from the
            // upper-cased first entry of emptyAddresses before the scan begins.
            client.deviceStates.put(scanCallback, new NameFilter(new String[]{emptyAddresses[0].toUpperCase()}));
            client.handler.post(new TaskRunner(13, scanCallback));
            client.startScan();
            // Set after startScan so later calls return early until stopDiscovery clears it.
            discoveryRunning = true;
        }
    }

    public final void stopDiscovery(boolean clear) {
        if (discoveryRunning && bleClient != null) {
            Logger.info("BleConnectionManager", "stopDiscovery>");
            bleClient.stopScan();
            // With clear, devices are not dropped now; the removal pass runs 4 seconds later and
            // keeps anything rediscovered by then.
            if (clear) {
                this.scheduleRemoveDiscoveredDevices();
            }

            discoveryRunning = false;
        }
    }

    /**
     * Can be called repeatedly: it clears discoveredDevices, removes the instance as callback and
     * adds it back, and stores a NameFilter with a null pattern for scanCallback only when none is
     * present, so a filter set by startDiscovery is kept.
     */
    public final void setupManager() {
        Logger.info("BleConnectionManager", "setupBleConnectionManager>");
        Logger.getRecorder().record("setupBleConnectionManager>");
        if (bleClient == null) {
            bleClient = new BleManager(Common.appContext);
        }

        discoveredDevices.clear();
        bleClient.removeCallback(instance);
        BleManager client = bleClient;
        client.addCallback(instance);
        // Locks deviceStates so the check and the put happen as one step.
        synchronized (client.deviceStates) {
            if (client.deviceStates.get(scanCallback) == null) {
                client.deviceStates.put(scanCallback, new NameFilter(null));
            }
        }
    }

    /**
     * Feeds a known address into the scan pipeline without scanning: the adapter's device for that
     * address goes to handleScanResult with its cached UUIDs, RSSI -1 and callback type 3. A null
     * address, or a missing BLUETOOTH_SCAN grant on API 31+, does nothing beyond the setup.
     */
    public final void addRemoteDevice(String address) {
        Logger.info("BleConnectionManager", "addRemoteDevice> address: " + address);
        if (bleClient == null) {
            this.setupManager();
        }

        if (address != null) {
            BleManager client = bleClient;
            // Below API level 31 no runtime scan permission is checked here; 0 is
            // PackageManager.PERMISSION_GRANTED.
            if (Build.VERSION.SDK_INT < 31
                    || ContextCompat.checkSelfPermission(client.context, "android.permission.BLUETOOTH_SCAN") == 0) {
                BluetoothAdapter bluetoothAdapter = client.bluetoothAdapter;

                if (bluetoothAdapter != null) {
                    BluetoothDevice dummy = bluetoothAdapter.getRemoteDevice(address);
                    if (dummy != null) {
                        ParcelUuid[] parcels = dummy.getUuids();
                        List emptyUuids = new ArrayList<>();
                        // getUuids returns null when no UUIDs are cached, so an empty list is
                        // passed instead.
                        List serviceUuids = parcels != null ? Arrays.asList(parcels) : emptyUuids;
                        String name = dummy.getName();
                        int rssi = -1;
                        int callbackType = 3;
                        client.handleScanResult(dummy, name, rssi, serviceUuids, null, callbackType);
                    }
                }
            }
        }
    }

    /**
     * Cancels both timeout tasks and clears generalDiscoveryActive; with isStopDiscovery it also
     * stops the scan with clear set, which schedules the 4-second removal pass.
     */
    public final void stopGeneralDiscovery(boolean isStopDiscovery) {
        Logger.info("BleConnectionManager", "stopGeneralDiscoveryProcess> isStopDiscovery: " + isStopDiscovery);
        generalDiscoveryActive = false;
        handler.removeCallbacks(discoveryTimeoutTask);
        handler.removeCallbacks(generalDiscoveryTimeoutTask);
        if (isStopDiscovery) {
            this.stopDiscovery(true);
        }
    }

    public final void startGeneralDiscovery() {
        Logger.info("BleConnectionManager", "startGeneralDiscoveryProcess>");
        // avoid starting discovery process if any ctDevice is already connected
        if (SXFIDeviceManager.getInstance().activeDevice != null) {
            Logger.info("BleConnectionManager", "startGeneralDiscoveryProcess> general discovery will not start because there is an active ctdevice at the moment.", true);
        } else if (!getInstance().generalDiscoveryActive) {
            // discovery requires the Bluetooth scan permission
            if (!MiscUtils.hasBluetoothScanPermission(Common.appContext)) {
                Logger.warn("BleConnectionManager", "startGeneralDiscoveryProcess> fail to start discovery, required permission is not yet granted");
            } else {
                BleManager bleClient = this.bleClient;
                if (bleClient != null) {
                    BluetoothAdapter adapter = bleClient.bluetoothAdapter;
                    // The scan needs an adapter that is present and switched on; otherwise only a
                    // warning is logged and the flag stays false.
                    if (adapter != null && adapter.isEnabled()) {
                        this.startDiscovery();
                        SXFIDeviceManager deviceManager = SXFIDeviceManager.getInstance();
                        Logger.info("SXFIDeviceManager", "startMyDevicesInitialPersonalizationProcess>", true);
                        // Personalization starts only if it has not been attempted yet and
                        // DeviceManager has no pending disconnect address.
                        if (!deviceManager.myDevicesPersonalizationAttempted
                                && DeviceManager.getInstance().pendingDisconnectAddress == null) {
                            deviceManager.startMyDevicesPersonalizationProcess(true);
                        }
                        // The flag is set even if startDiscovery returned early, for example
                        // because a scan was already running.
                        generalDiscoveryActive = true;
                        // Cancelling before posting leaves at most one pending timeout, firing 20
                        // seconds after the latest start.
                        handler.removeCallbacks(discoveryTimeoutTask);
                        handler.removeCallbacks(generalDiscoveryTimeoutTask);
                        handler.postDelayed(discoveryTimeoutTask, 20000L);
                    } else {
                        Logger.warn("BleConnectionManager", "startGeneralDiscoveryProcess> bluetooth is not enabled.");
                    }
                } else {
                    Logger.warn("BleConnectionManager", "startGeneralDiscoveryProcess> setup BLEConnectionManager first!");
                }
            }
        } else {
            Logger.warn("BleConnectionManager", "startGeneralDiscoveryProcess> general discovery process is not started again as it has already started.");
        }
    }

    /**
     * Debounces removal: each call cancels any pending pass and posts a new one 4000 ms out, so
     * repeated stops within that window lead to a single pass.
     */
    public final void scheduleRemoveDiscoveredDevices() {
        Logger.info("BleConnectionManager", "removeDiscoveredDevicesTransition>");
        handler.removeCallbacks(removeDevicesTask);
        removalPending = true;
        handler.postDelayed(removeDevicesTask, 4000);
    }

    public final void registerBleDeviceListener(app.devicesettings.DeviceListener client) {
        // Synchronized on the set; a client already present is logged and not added again.
        synchronized (deviceListeners) {
            if (!deviceListeners.contains(client)) {
                deviceListeners.add(client);
            } else {
                Logger.warn("BleConnectionManager", "registerBleDeviceListener> client is already registered before.");
            }
        }
    }

    /**
     * Handles a bonded-type BLE device. If it pairs with the active audio device, its address is
     * recorded under that device's uniqueId. When no BLE SXFI device is active, the device may
     * connect and the user is logged in, it is added to My Devices and non-kind-0 listeners start
     * single personalization for it.
     */
    public static void processBondedDevice(BleConnectionManager manager, BluzDeviceBase bleDevice) {
        boolean isBondedPairingDevice = isBondedPairing(bleDevice);
        boolean isActiveDevice = SXFIDeviceManager.getInstance().isActiveBle();

        String name = bleDevice.name;
        Logger.info("BleConnectionManager", "processBondedTypeDevice> name: " + name);
        Logger.info("BleConnectionManager", "processBondedTypeDevice> isBLECtDeviceActive: " + isActiveDevice);
        Logger.info("BleConnectionManager", "processBondedTypeDevice> isBondedPairing: " + isBondedPairingDevice);

        String address = bleDevice.address;

        if (isBondedPairingDevice) {
            // isBondedPairing returns true only when an active device exists, so activeDevice is
            // set here; this classic-to-BLE mapping is read back when that classic device
            // disconnects.
            String actDevice = DeviceManager.getInstance().activeDevice.uniqueId;
            DeviceManager.getInstance().pendingProducts.put(actDevice, address);
        }

        boolean isBLEConnectAllow = true;
        ProductConfig cachedProductDevice =
            SXFIDeviceManager.getInstance().findCachedDevice(address);

        // Connection is refused only for a cached device that is neither visible nor enabled; an
        // address with no cached entry is allowed.
        if (cachedProductDevice != null) {
            if (cachedProductDevice.visible) {
                isBLEConnectAllow = true;
            } else if (cachedProductDevice.enabled) {
                isBLEConnectAllow = true;
            } else {
                isBLEConnectAllow = false;
            }
        }

        Logger.info("BleConnectionManager",
                "processBondedTypeDevice> isBLEConnectAllow: " + isBLEConnectAllow);
        boolean isLoggedIn = SXFIAccountMgr.getInstance().isLoggedIn();
        Logger.info("BleConnectionManager", "processBondedTypeDevice> isSXFIUserLogin: " + isLoggedIn);
        if (!isActiveDevice && isBondedPairingDevice
                && isBLEConnectAllow && isLoggedIn) {
            Logger.info("BleConnectionManager",
                    "processBondedTypeDevice> going to addSXFIDeviceToMyDeviceList(): " + address,
                    true);

            SXFIDeviceManager.getInstance().addSxfiDeviceToMyDeviceList(
                SXFIProductTransport.BLE, name, address, null);

            // Do "startSinglePersonalizationProcess"
            for (app.devicesettings.DeviceListener listener : manager.deviceListeners) {
                // Kind 0 listeners, whose owner notifyDiscoveredListeners treats as a
                // ManageMyDevicesFragment, are skipped; for any other kind the owner is cast to
                // SXFIDeviceManager.
                switch (listener.kind) {
                    case 0:
                        continue;
                    default:
                        Logger.info("SXFIDeviceManager", "onBondedPairingFound");
                        // The active-BLE check is repeated for each listener instead of reusing
                        // isActiveDevice.
                        if (!SXFIDeviceManager.getInstance().isActiveBle()) {
                            ((SXFIDeviceManager) listener.owner).startSinglePersonalizationProcess(bleDevice.address);
                        }
                        continue;
                }
            }
        }
    }

    /**
     * Decides whether a BLE device belongs to the active classic audio device. It returns false
     * unless that device exists, is not hardware and has a uniqueId. With hasPendingQuery, an
     * exact case-insensitive MAC match is enough; otherwise an advertised service-data entry must
     * equal the tail of that MAC.
     */
    public static boolean isBondedPairing(BluzDeviceBase device) {
        Logger.info("BleConnectionManager", "checkBondedPairing>");
        boolean isBondedPairing = false;
        SxfiDevice audioDevice = DeviceManager.getInstance().activeDevice;
        if (audioDevice != null && !audioDevice.isHardware()) {
            boolean isAllowExactMatch = audioDevice.hasPendingQuery;
            String audioDeviceName = audioDevice.upCaseName;
            String audioDeviceMac = audioDevice.uniqueId;
            Logger.info("BleConnectionManager", "checkBondedPairing> audioDev (name: " + audioDeviceName + ", mac: " + audioDeviceMac
                          + ") bleDev(mac: " + device.address + "), isAllowExactMatch: " + isAllowExactMatch);
            if (audioDeviceMac != null) {
                if (isAllowExactMatch && audioDeviceMac.equalsIgnoreCase(device.address)) {
                    isBondedPairing = true;
                } else {
                    byte[][] serviceBytes = device.serviceBytes;
                    if (serviceBytes != null) {
                        // the advertised service data carries the last six hex digits of the audio device's MAC
                        String audioDeMacRight = audioDeviceMac.replace(":", "").substring(6);
                        for (byte[] serviceByte : serviceBytes) {
                            // A colon-separated MAC of 17 characters becomes 12 hex digits, and
                            // substring(6) keeps the last 6; a three-byte service entry turned
                            // into hex with spaces removed also gives 6 digits, and equals is
                            // case-sensitive, so the letter case must agree.
                            String serviceBytePrefix = ByteUtils.toHexString(serviceByte).replace(" ", "");
                            if (audioDeMacRight.equals(serviceBytePrefix)) {
                                isBondedPairing = true;
                                return isBondedPairing;
                            }
                        }

                        // No entry matched, so a device without an exact match is not bonded; a
                        // null service list also leaves the result false.
                        isBondedPairing = false;
                    }
                }
            }
        }
        return isBondedPairing;
    }

    /**
     * Explains why Bluetooth access is needed, using one title and message pair, or another when
     * the required permissions include BLUETOOTH_SCAN. The dialog is not cancelable; the positive
     * button goes to SettingsDialogListener when goToSettings is set, otherwise to
     * PermissionDialogListener with the permission list.
     */
    public static void showPermissionDialog(FragmentActivity activity, boolean goToSettings) {
        ArrayList<String> perms = MiscUtils.getBluetoothPermissions();
        String title = activity.getString(2131886739);
        String message = activity.getString(2131886738);
        if (perms.contains("android.permission.BLUETOOTH_SCAN")) {
            title = activity.getString(2131886741);
            message = activity.getString(2131886740);
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setNegativeButton(activity.getString(2131886744),
                new DialogActionListener2(5));
        if (goToSettings) {
            alert.setPositiveButton(activity.getString(2131886748),
                    new SettingsDialogListener(activity, 0));
        } else {
            alert.setPositiveButton(activity.getString(2131886747),
                    new PermissionDialogListener(activity, 1, perms));
        }

        alert.show();
    }

    /**
     * Acts on getBlePermissionState: 0 (granted) returns at once and 1 shows the rationale dialog
     * with a request button. State 2 shows the settings variant when the stored don't-ask-again
     * preference is true, otherwise asks the system directly with request code 1002, whose result
     * arrives in the activity's onRequestPermissionsResult.
     */
    public static void requestBlePermission(FragmentActivity activity) {
        Logger.info("BleConnectionManager", "checkBLEDiscoveryPerm>");
        int permState = getBlePermissionState(activity);
        if (permState != 1) {
            if (permState != 2) {
                return;
            }

            if (((Common) Common.appContext).preferences.getBoolean("PenguinPreference_CachedLocationPermDeniedDontAskAgain", false)) {
                showPermissionDialog(activity, true);
            } else {
                ArrayList<String> perms = MiscUtils.getBluetoothPermissions();
                activity.requestPermissions(perms.toArray(new String[0]), 1002);
            }
        } else {
            showPermissionDialog(activity, false);
        }
    }

    /**
     * Returns 0 when the needed permission (BLUETOOTH_SCAN on API 31+, ACCESS_FINE_LOCATION below)
     * is granted, and 1 when Android says a rationale should be shown. It returns 2 otherwise,
     * which also covers a null activity and a permission never requested.
     */
    public static int getBlePermissionState(FragmentActivity activity) {
        if (activity != null) {
            String requirePerms;
            if (Build.VERSION.SDK_INT >= 31) {
                requirePerms = "android.permission.BLUETOOTH_SCAN";
            } else {
                requirePerms = "android.permission.ACCESS_FINE_LOCATION";
            }

            int permCheck = ContextCompat.checkSelfPermission(activity, requirePerms);
            if (permCheck == 0) {
                return 0;
            }

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, requirePerms)) {
                return 1;
            }

        }
        return 2;
    }

}
