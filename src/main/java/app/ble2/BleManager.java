/*
 * Scans for Bluetooth LE devices, keeps one BluzDeviceBase entry per device address in devices,
 * and tells registered DeviceListener objects about each hit. register looks up the adapter and
 * listens for adapter and link broadcasts. startScan starts a scan and then replays the adapter's
 * bonded devices through handleScanResult. handleScanResult creates or updates the entry and posts
 * notifications to the main-thread handler. In this class the devices list is read and changed
 * only under deviceLock, and the listener-to-NameFilter map is walked while synchronized on
 * itself; release stops scanning once the last client is gone.
 */
package app.ble2;

import androidx.core.content.ContextCompat;
import app.barcode.DeviceManager;
import app.login.TaskRunner;
import app.receiver.MultiplexedReceiver;
import app.ble2.BleDevice;
import app.ble.gatt.BleGattClient;
import app.pelvibex.ByteUtils;
import sxfi.device.DeviceListener;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps one BluzDeviceBase per scanned device in devices and reports each scan hit to listeners
 * whose NameFilter accepts the device's identifier.
 */
public final class BleManager extends DeviceManager {

    /**
     * Service UUIDs looked for in scan hits, tried in the order first to fifth. UUID.toString() is
     * lowercase, so the second and fourth constants compare equal as strings.
     */
    public static final UUID firstServiceUuid = UUID.fromString("00006677-D793-4B29-9939-206AE4161B61");
    public static final UUID secondServiceUuid = UUID.fromString("B7860001-11B8-B681-6343-5A6C2286633F");
    public static final UUID thirdServiceUuid = UUID.fromString("9e9daaea-3a10-4fe8-b69f-7397aff77886");
    public static final UUID fourthServiceUuid = UUID.fromString("b7860001-11b8-b681-6343-5a6c2286633f");
    public static final UUID fifthServiceUuid = UUID.fromString("9e0976dc-9dc0-4340-b836-5b4c3d1bfe19");

    /**
     * Stays null when the system has no BluetoothManager; startScan and stopScan then do nothing.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Replaced by each legacy-mode startScan and shut down with shutdownNow by stopScan.
     */
    public ExecutorService scanExecutor;
    public Context context = null;
    /**
     * Bound to the main looper, so notifications posted in handleScanResult run on the main
     * thread; it is also handed to each new device entry.
     */
    public Handler handler = null;
    /**
     * One entry per address (see findDevice). Entries are added in handleScanResult and bonded
     * ones removed in startScan, both under deviceLock, because iterating a synchronized list
     * still needs outside locking.
     */
    public final List devices = Collections.synchronizedList(new ArrayList());
    /**
     * Chooses between the legacy startLeScan branch (1) and the filtered BluetoothLeScanner branch
     * (2) in both startScan and stopScan.
     */
    public final int scanMode = 1;

    /**
     * Maps each DeviceListener to the NameFilter that decides which hits it hears; a listener
     * whose filter is null gets no notifications at all.
     */
    public final ConcurrentHashMap deviceStates = new ConcurrentHashMap();
    public final ReentrantLock deviceLock = new ReentrantLock();
    public final ScanResultHandler scanCallback = new ScanResultHandler(this);
    public final LeScanHandler legacyScanCallback = new LeScanHandler(this);
    public final MultiplexedReceiver stateReceiver = new MultiplexedReceiver(7, this);
    /** The connection managers using this scanner (BleConnectionManager registers itself). */
    public final Set callbacks = new java.util.concurrent.CopyOnWriteArraySet();

    /**
     * Adds to callbacks and passes the same object to DeviceManager.registerClient; removeCallback
     * below only removes it from the set and does not call release.
     */
    public final void addCallback(Object callback) {
        this.callbacks.add(callback);
        registerClient(callback);
    }

    /** The last client left: scanning stops and the adapter state receiver is given up. */
    @Override
    public final void release() {
        boolean wasRegistered = this.registered;
        super.release();
        // True only when this very call turned registered from true to false, so scanning is
        // stopped and the receiver unregistered once, not on every release.
        if (wasRegistered && !this.registered) {
            stopScan();
            try {
                this.context.unregisterReceiver(this.stateReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public final void removeCallback(Object callback) {
        this.callbacks.remove(callback);
    }

    /**
     * Only stores the context and a main-looper handler; register must run before startScan so
     * that the adapter is set.
     */
    public BleManager(Context context) {
        this.handler = new Handler(context.getMainLooper());
        this.context = context;
    }

    @Override
    public final String getName() {
        return "BleManager";
    }

    @Override
    public final void register() {
        Context ctx = this.context;
        // Without the Bluetooth feature, registration fails with a RuntimeException before any
        // receiver is registered.
        if (!ctx.getPackageManager().hasSystemFeature("android.hardware.bluetooth")) {
            throw new RuntimeException("Device does not support Bluetooth LE");
        }

        Object managerService = ctx.getSystemService("bluetooth");
        BluetoothManager btManager = (BluetoothManager) managerService;
        if (btManager != null) {
            this.bluetoothAdapter = btManager.getAdapter();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        // Adapter on/off and link connect/disconnect broadcasts go to stateReceiver until release
        // unregisters it.
        ctx.registerReceiver(this.stateReceiver, filter);

        BluetoothAdapter adapter = this.bluetoothAdapter;
        if (adapter != null) {
            adapter.isEnabled();
        }
    }

    /**
     * Turns one scan hit into a stored entry and listener notifications: deviceCount becomes the
     * entry's rssi and stateCode its discoveryType. On API 31+ without BLUETOOTH_CONNECT nothing
     * happens. A new entry is built only when findDevice finds none; otherwise only rssi,
     * discoveryType and, when present, serviceBytes change, so an entry's name, UUID and class
     * stay as first seen.
     */
    public final void handleScanResult(BluetoothDevice device, String scanRecordName, int deviceCount, List serviceUuids, byte[] advertisementData, int stateCode) {
        String originalValue;
        UUID matchedUuid;
        BluzDeviceBase existingDevice;

        boolean permissionCheckPassed = true;

        if (Build.VERSION.SDK_INT >= 31) {
            String bluetoothConnectPermission = "android.permission.BLUETOOTH_CONNECT";
            permissionCheckPassed = ContextCompat.checkSelfPermission(this.context, bluetoothConnectPermission) == 0;
        }

        if (permissionCheckPassed) {
            // The device's own name wins; the scan record name is used only when the system
            // reports none.
            originalValue = device.getName();
            if (originalValue == null) {
                originalValue = scanRecordName;
            }

            char[] digits = ByteUtils.HEX_DIGITS;
            // keep only the ASCII characters 1..127 of the name
            if (originalValue != null) {
                StringBuilder filtered = new StringBuilder();
                for (char character : originalValue.toCharArray()) {
                    // For example, a name with an accented letter loses that letter; NUL
                    // characters are dropped as well.
                    if (character > 0 && character <= 127) {
                        filtered.append(character);
                    }
                }
                originalValue = filtered.toString();
            }

            device.getAddress();
            existingDevice = this.findDevice(device);
            matchedUuid = null;
            // Picks the first advertised UUID that equals any known constant, checking constants
            // first to fifth for each one; with no match, or a null list, matchedUuid stays null.
            if (serviceUuids != null) {
                Iterator iterator = serviceUuids.iterator();
                for (;iterator.hasNext();) {
                    ParcelUuid serviceUuid = (ParcelUuid) iterator.next();
                    String uuidString = serviceUuid.toString();
                    String knownUuid = BleManager.firstServiceUuid.toString();
                    if (uuidString.equals(knownUuid)) {
                        matchedUuid = BleManager.firstServiceUuid;
                        break;
                    }

                    knownUuid = BleManager.secondServiceUuid.toString();
                    if (uuidString.equals(knownUuid)) {
                        matchedUuid = BleManager.secondServiceUuid;
                        break;
                    }

                    knownUuid = BleManager.thirdServiceUuid.toString();
                    if (uuidString.equals(knownUuid)) {
                        matchedUuid = BleManager.thirdServiceUuid;
                        break;
                    }

                    knownUuid = BleManager.fourthServiceUuid.toString();
                    if (uuidString.equals(knownUuid)) {
                        matchedUuid = BleManager.fourthServiceUuid;
                        break;
                    }

                    knownUuid = BleManager.fifthServiceUuid.toString();
                    if (uuidString.equals(knownUuid)) {
                        matchedUuid = BleManager.fifthServiceUuid;
                        break;
                    }
                }
                Objects.toString(matchedUuid);
                if (matchedUuid != null) {
                    matchedUuid.toString().equals(BleManager.fourthServiceUuid.toString());
                }
            }

            byte[][] nestedBytes = null;
            // Only the first six bytes are used: bytes 0-2 and 3-5 go into two three-byte arrays,
            // each passed through ByteUtils.reverse. An 8-byte array ignores bytes 6 and 7; an
            // array of 0 to 5 bytes, or null data, gives null.
            if (advertisementData != null) {
                Objects.requireNonNull(advertisementData);
                byte[] firstArray = new byte[3];
                byte[] secondArray = new byte[3];

                int length = advertisementData.length;
                if (length >= 6) {
                    System.arraycopy(advertisementData, 0, firstArray, 0, 3);
                    System.arraycopy(advertisementData, 3, secondArray, 0, 3);

                    ByteUtils.reverse(firstArray);
                    ByteUtils.reverse(secondArray);

                    byte[][] resultArray = new byte[2][3];
                    resultArray[0] = firstArray;
                    resultArray[1] = secondArray;
                    nestedBytes = resultArray;
                } else {
                    nestedBytes = null;
                }
            }

            String parcelUuidString = null;
            boolean matchesFirstService = false;
            // Only a match on firstServiceUuid selects BleDevice below; any other match, or none,
            // selects BleGattClient.
            if (matchedUuid != null) {
                parcelUuidString = matchedUuid.toString();
                String firstUuidString = BleManager.firstServiceUuid.toString();
                matchesFirstService = parcelUuidString.equals(firstUuidString);
            }

            if (existingDevice == null) {
                boolean shouldAddDevice = true;
                // Re-checked with the same permission as at the top; if it is refused here, no
                // entry is created and no listener is told.
                if (Build.VERSION.SDK_INT >= 31) {
                    String bluetoothConnectCheck = "android.permission.BLUETOOTH_CONNECT";
                    Context stream = this.context;
                    shouldAddDevice = ContextCompat.checkSelfPermission(stream, bluetoothConnectCheck) == 0;
                }

                if (shouldAddDevice) {
                    String deviceAddress = device.getAddress();
                    BluzDeviceBase newDevice;
                    if (matchesFirstService) {
                        Context primaryContext = this.context;
                        Handler primaryHandler = this.handler;
                        newDevice = new BleDevice(primaryContext, this, device, primaryHandler, deviceAddress, originalValue, deviceCount, parcelUuidString);
                    } else {
                        Context secondaryContext = this.context;
                        Handler secondaryHandler = this.handler;
                        newDevice = new BleGattClient(secondaryContext, this, device, secondaryHandler, deviceAddress, originalValue, deviceCount, nestedBytes, parcelUuidString);
                    }

                    // Example: a hit advertising only the fifth UUID gives a BleGattClient with
                    // autoConnect true; one advertising the first gives a BleDevice with
                    // autoConnect false; one with no known UUID gives a BleGattClient with
                    // autoConnect false.
                    if (parcelUuidString == null || !parcelUuidString.equals(BleManager.fifthServiceUuid.toString())) {
                        shouldAddDevice = false;
                        parcelUuidString = null;
                    }
                    newDevice.autoConnect = shouldAddDevice;

                    existingDevice = newDevice;
                    ReentrantLock lock = this.deviceLock;
                    lock.lock();
                    try {
                        this.devices.add(newDevice);
                    } finally {
                        this.deviceLock.unlock();
                    }
                }
            } else {
                // A later hit overwrites rssi, but it keeps the old serviceBytes when the
                // new advertisement carries none.
                existingDevice.rssi = deviceCount;
                if (nestedBytes != null) {
                    existingDevice.serviceBytes = nestedBytes;
                }
            }

            ConcurrentHashMap stateMap = this.deviceStates;
            // Listeners are walked while synchronized on the map; a hit whose entry could not be
            // created leaves existingDevice null and notifies nobody.
            synchronized(stateMap) {
                if (existingDevice != null) {
                    existingDevice.discoveryType = stateCode;

                    for (Object listenerObj : stateMap.keySet()) {
                        DeviceListener listener = (DeviceListener) listenerObj;
                        Object stateResult = stateMap.get(listener);
                        NameFilter filter = (NameFilter) stateResult;

                        if (filter != null) {
                            String deviceIdentifier = existingDevice.name;
                            String[] allowedNames = filter.names;
                            boolean shouldNotify = true;

                            // a non-empty name list only lets matching devices through
                            if (allowedNames != null && allowedNames.length != 0) {
                                Arrays.toString(allowedNames);
                                shouldNotify = false;

                                for (String allowedName : allowedNames) {
                                    // A case-sensitive substring test on the stored name: the
                                    // filter {"Pad"} passes "MyPad-2" but not "mypad", and a null
                                    // name never passes a non-empty list.
                                    boolean matchFound = deviceIdentifier != null && deviceIdentifier.contains(allowedName);
                                    if (matchFound) {
                                        shouldNotify = true;
                                        break;
                                    }
                                }
                            }

                            if (shouldNotify) {
                                Handler discoveryHandler = this.handler;
                                // Posted to the main-looper handler, so the listener runs later on
                                // the main thread, not inside this call.
                                TaskRunner runner = new TaskRunner(7, listener, existingDevice, false);
                                discoveryHandler.post(runner);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the stored device whose address equals the target's, ignoring case; one stored before
     * its name was known does not match a target that now has a name. A target with a null address
     * never matches, and neither does a null target or a failed permission check.
     */
    public final BluzDeviceBase findDevice(BluetoothDevice targetDevice) {
        ReentrantLock lock = this.deviceLock;
        Object result = null;
        Context context = this.context;

        boolean permissionCheckPassed = true;

        if (Build.VERSION.SDK_INT >= 31) {
            String bluetoothConnectPermission = "android.permission.BLUETOOTH_CONNECT";
            permissionCheckPassed = ContextCompat.checkSelfPermission(context, bluetoothConnectPermission) == 0;
        }

        if (permissionCheckPassed) {
            if (targetDevice == null) {
                return null;
            }
            // Holds deviceLock for the whole walk so that handleScanResult and startScan cannot
            // change the list mid-iteration.
            lock.lock();
            try {
                Iterator deviceIterator = this.devices.iterator();
                while (deviceIterator.hasNext()) {
                    Object deviceObj = deviceIterator.next();
                    BluzDeviceBase knownDevice = (BluzDeviceBase) deviceObj;
                    String targetAddress = targetDevice.getAddress();
                    String targetName = targetDevice.getName();

                    if (targetAddress != null) {
                        String knownAddress = knownDevice.address;
                        boolean addressMatch = targetAddress.equalsIgnoreCase(knownAddress);
                        // Example: an entry stored with a null name and a target now named "Tag"
                        // do not match, so handleScanResult adds a second entry for that address;
                        // a nameless target matches any entry with its address.
                        if (addressMatch && (knownDevice.name != null || targetName == null)) {
                            result = knownDevice;
                            break;
                        }
                    }
                }
            } finally {
                this.deviceLock.unlock();
            }
        }
        return (BluzDeviceBase) result;
    }

    /**
     * Starts only when the adapter is enabled and the scan permission (fine location below API 31,
     * BLUETOOTH_SCAN from 31) is granted, 0 being PERMISSION_GRANTED; otherwise it returns without
     * effect. After starting the scan it replaces the bonded entries with fresh ones built from
     * the adapter's bonded list.
     */
    public final void startScan() {
        boolean bluetoothEnabled;

        ReentrantLock lock = this.deviceLock;

        bluetoothEnabled = false;
        BluetoothAdapter primaryAdapter = this.bluetoothAdapter;
        if (primaryAdapter != null) {
            bluetoothEnabled = primaryAdapter.isEnabled();
        }
        if (bluetoothEnabled) {
            String scanPermission = "android.permission.ACCESS_FINE_LOCATION";
            if (Build.VERSION.SDK_INT >= 31) {
                scanPermission = "android.permission.BLUETOOTH_SCAN";
            }
            Context context = this.context;
            int permissionResult = ContextCompat.checkSelfPermission(context, scanPermission);
            if (permissionResult == 0) {
                Object bluetoothLeScanner = this.bluetoothAdapter.getBluetoothLeScanner();
                switch (this.scanMode) {
                    case 1:
                        // A new single-thread executor is made on every start in this branch;
                        // stopScan shuts it down.
                        this.scanExecutor = Executors.newSingleThreadExecutor();
                        BluetoothAdapter adapter = this.bluetoothAdapter;
                        LeScanHandler callback = this.legacyScanCallback;
                        adapter.startLeScan(callback);
                        break;
                    case 2:
                        Object objectBluetoothLeScanner = bluetoothLeScanner;
                        ArrayList<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
                        UUID primaryServiceUuid = firstServiceUuid;
                        ParcelUuid parsedUuid = ParcelUuid.fromString(primaryServiceUuid.toString());
                        ScanFilter scanFilter = new ScanFilter.Builder()
                            .setServiceUuid(parsedUuid)
                            .build();

                        UUID secondaryServiceUuid = secondServiceUuid;
                        ParcelUuid parsedSecondaryUuid = ParcelUuid.fromString(secondaryServiceUuid.toString());
                        ScanFilter secondaryFilter = new ScanFilter.Builder()
                            .setServiceUuid(parsedSecondaryUuid)
                            .build();

                        UUID tertiaryServiceUuid = thirdServiceUuid;
                        ParcelUuid parsedTertiaryUuid = ParcelUuid.fromString(tertiaryServiceUuid.toString());
                        ScanFilter tertiaryFilter = new ScanFilter.Builder()
                            .setServiceUuid(parsedTertiaryUuid)
                            .build();

                        UUID quaternaryServiceUuid = fourthServiceUuid;
                        ParcelUuid parsedQuaternaryUuid = ParcelUuid.fromString(quaternaryServiceUuid.toString());
                        ScanFilter quaternaryFilter = new ScanFilter.Builder()
                            .setServiceUuid(parsedQuaternaryUuid)
                            .build();

                        UUID quinaryServiceUuid = fifthServiceUuid;
                        ParcelUuid parsedQuinaryUuid = ParcelUuid.fromString(quinaryServiceUuid.toString());
                        ScanFilter quinaryFilter = new ScanFilter.Builder()
                            .setServiceUuid(parsedQuinaryUuid)
                            .build();

                        // The scanner reports results that match any one of these five filters.
                        scanFilters.add(scanFilter);
                        scanFilters.add(secondaryFilter);
                        scanFilters.add(tertiaryFilter);
                        scanFilters.add(quaternaryFilter);
                        scanFilters.add(quinaryFilter);

                        // Mode 0 is ScanSettings.SCAN_MODE_LOW_POWER.
                        ScanSettings scanSettings = new ScanSettings.Builder()
                            .setScanMode(0)
                            .build();

                        // getBluetoothLeScanner returns null while Bluetooth is off, and then this
                        // branch starts nothing.
                        if (objectBluetoothLeScanner != null) {
                            ScanResultHandler scanResultHandler = this.scanCallback;
                            ((BluetoothLeScanner) objectBluetoothLeScanner).startScan(scanFilters, scanSettings, scanResultHandler);
                        }
                        break;
                    default:
                        break;
                }

                String bondedScanPermission = "android.permission.ACCESS_FINE_LOCATION";
                if (Build.VERSION.SDK_INT >= 31) {
                    bondedScanPermission = "android.permission.BLUETOOTH_SCAN";
                }
                Context primaryContext = this.context;
                int permissionCheck = ContextCompat.checkSelfPermission(primaryContext, bondedScanPermission);
                if (permissionCheck == 0) {
                    // drop bonded devices; they are added again from the bonded list below
                    this.deviceLock.lock();
                    try {
                        Iterator deviceIterator = this.devices.iterator();
                        for (; deviceIterator.hasNext();) {
                            BluzDeviceBase device = (BluzDeviceBase) deviceIterator.next();
                            BluetoothDevice btDevice = device.device;
                            if (btDevice != null) {
                                int bondState = btDevice.getBondState();
                                // 12 is BluetoothDevice.BOND_BONDED; entries that are not bonded,
                                // or that have no BluetoothDevice, stay in the list.
                                if (bondState == 12) {
                                    deviceIterator.remove();
                                }
                            }
                        }
                    } finally {
                        this.deviceLock.unlock();
                    }

                    Set bondedDevices = this.bluetoothAdapter.getBondedDevices();
                    Iterator bondedIterator = bondedDevices.iterator();
                    for (; bondedIterator.hasNext();) {
                        Object obj = bondedIterator.next();
                        BluetoothDevice bondedDevice = (BluetoothDevice) obj;
                        // getUuids can return null; the empty list then leaves matchedUuid null,
                        // so the entry becomes a BleGattClient with autoConnect false.
                        ParcelUuid[] uuids = bondedDevice.getUuids();
                        List serviceUuidList = new ArrayList();
                        if (uuids != null) {
                            serviceUuidList = Arrays.asList(uuids);
                        }
                        String deviceName = bondedDevice.getName();
                        // There is no advertisement data here, so serviceBytes stays null for
                        // these entries; -1 and 2 are passed as rssi and discoveryType.
                        handleScanResult(bondedDevice, deviceName, -1, serviceUuidList, null, 2);
                    }
                }
            }
        }
    }

    /**
     * Below API 31 no permission is checked; from 31 it needs BLUETOOTH_SCAN and otherwise stops
     * nothing. A null adapter also makes it a no-op.
     */
    public final void stopScan() {
        boolean isPermissionedDevice = true;
        if (Build.VERSION.SDK_INT >= 31) {
            String bluetoothScanPermission = "android.permission.BLUETOOTH_SCAN";
            Context context = this.context;
            int permissionCheck = ContextCompat.checkSelfPermission(context, bluetoothScanPermission);
            isPermissionedDevice = permissionCheck == 0;
        }
        if (isPermissionedDevice) {
            BluetoothAdapter adapter = this.bluetoothAdapter;
            if (adapter != null) {
                Object bluetoothLeScanner = adapter.getBluetoothLeScanner();
                switch (this.scanMode) {
                    case 1:
                        BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
                        LeScanHandler legacyHandler = this.legacyScanCallback;
                        // Stops the legacy scan with the same callback object startScan used, then
                        // shuts the executor down; the next startScan makes a new one.
                        bluetoothAdapter.stopLeScan(legacyHandler);
                        ExecutorService executorService = this.scanExecutor;
                        if (executorService != null) {
                            executorService.shutdownNow();
                        }
                        break;
                    case 2:
                        Object objectBluetoothLeScanner = bluetoothLeScanner;
                        // The filtered scan is stopped with the same scanCallback instance it was
                        // started with.
                        if (bluetoothLeScanner != null) {
                            ScanResultHandler scanHandler = this.scanCallback;
                            ((BluetoothLeScanner)objectBluetoothLeScanner).stopScan(scanHandler);
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
