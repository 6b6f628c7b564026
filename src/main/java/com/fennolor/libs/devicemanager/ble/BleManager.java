/*
 * Discovers nearby Bluetooth LE devices, keeps one BleDevice per address and name, and reports
 * them to registered listeners on the main thread. init obtains the adapter and registers
 * mBTReceiver, which starts or stops discovery as the adapter turns on or off; destroy undoes
 * both, so it must follow init. enumDevices stores a listener's name filter and starts a scan
 * through either the filtered BluetoothLeScanner API or the older startLeScan API, as mScanAPI
 * selects. Scan results go through processScanResult, which classifies the device by its
 * advertised service UUID, stores it through addDevice if it is new, and posts onDeviceAdded to
 * each listener whose filter matches. The device list is guarded by mDiscoveredDevicesLock, and
 * the listener map by synchronizing on mCallbackList.
 */
package com.fennolor.libs.devicemanager.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;

import androidx.annotation.Keep;

import com.fennolor.libs.devicemanager.base.IDevManager;
import com.fennolor.libs.devicemanager.base.IDevManagerListener;
import com.fennolor.libs.devicemanager.base.IDevice;
import com.fennolor.libs.devicemanager.base.LibraryConfig;
import com.fennolor.libs.devicemanager.base.impl.ManagerImpl;

import classic.ClassicBtDevice;
import gatt.BleGattDevice;
import util.ByteTransform;
import m0.a;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

@Keep
public class BleManager extends ManagerImpl implements IDevManager
{
    public static final boolean DBG = LibraryConfig.BLE_MANAGER;
    public static final String TAG = "BleManager";
    /**
     * Devices stored by addDevice. findDevice treats address plus name as the identity, so a
     * device that reappears with the same address and name reuses its entry. Access goes through
     * mDiscoveredDevicesLock as well as the list's own synchronization, so an add or clear cannot
     * interrupt iteration in findDevice, getDevice and getDevices.
     */
    public final List<BleDevice> mDiscoveredUniqueDevices = Collections.synchronizedList(new ArrayList<BleDevice>());
    /**
     * Set by init from the system BluetoothManager and cleared by destroy. It is also null when
     * that service is absent; isBluetoothEnabled then reports false and startDiscovery does
     * nothing.
     */
    public BluetoothAdapter mBluetoothAdapter;
    public final Context mAppContext;
    /**
     * Read both when a scan starts and when it stops, so change it only while no scan runs.
     * Otherwise stopDiscovery stops the other API's callback and the running scan continues.
     */
    public ScanAPI mScanAPI = ScanAPI.START_SCAN;

    public void setScanAPI(ScanAPI scanAPI)
    {
        mScanAPI = scanAPI;
    }

    /**
     * Single-thread executor used only by the START_LE_SCAN path. startDiscovery replaces it on
     * each start and stopDiscovery shuts it down, after which mLeScanCallback drops results.
     */
    public ExecutorService mExecutorService;

    /**
     * Discover API and Receivers
     */
    @Keep
    public enum ScanAPI
    {
        START_SCAN, // the multi filter BLE leScan
        START_LE_SCAN // the deprecated leScan...
    }

    /**
     * Service UUIDs that both the START_SCAN filters and processDiscoveredDeviceUUID look for. The
     * wireless and BES constants hold the same value in different letter case; UUID.fromString
     * ignores case, so the two are equal and their toString forms match.
     */
    public final UUID MEGATRON_BLUETOOTH_SERVICE_UUID = UUID.fromString("00006677-D793-4B29-9939-206AE4161B61");
    public final UUID MEGATRON_WIRELESS_SERVICE_UUID = UUID.fromString("B7860001-11B8-B681-6343-5A6C2286633F");
    public final UUID SKYBOX_SERVICE_UUID = UUID.fromString("9e9daaea-3a10-4fe8-b69f-7397aff77886");
    public final UUID BES_SERVICE_UUID = UUID.fromString("b7860001-11b8-b681-6343-5a6c2286633f");

    /**
     * Per-listener name filter. A null or empty watchedNames lets every device through; otherwise
     * isWatchedDevice requires the device's upper-case name to contain one of the entries.
     */
    public static class WatchFilter
    {
        public final String[] watchedNames;

        public WatchFilter(String[] watchedNames)
        {
            this.watchedNames = watchedNames;
        }
    }

    /**
     * Maps each listener to its WatchFilter. registerListener adds a null filter and enumDevices
     * replaces it with the requested names; iteration for notification runs while synchronized on
     * the map.
     */
    public final ConcurrentHashMap<IDevManagerListener, WatchFilter> mCallbackList = new ConcurrentHashMap<>();

    /**
     * Builds the main-looper Handler through which every listener callback is posted. init must
     * still run before scanning, because the adapter and the receiver are set up there.
     */
    public BleManager(Context context)
    {
        mHandler = new Handler(context.getMainLooper());
        mAppContext = context;
    }

    public final Handler mHandler;

    /**
     * Returns the stored device whose unique ID and name both match, ignoring case. A device
     * reporting a null address never matches; a null name matches a stored null name. Returns null when a.a gives a nonzero
     * result for BLUETOOTH_CONNECT on Android 12 and later.
     */
    public BleDevice findDevice(BluetoothDevice device)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if(a.a(mAppContext, Manifest.permission.BLUETOOTH_CONNECT) != 0)
            {
                return null;
            }
        }

        BleDevice discoveredDevice = null;

        if(device != null)
        {
            try
            {
                // Held across the whole loop so that addDevice or removeAllDevices cannot change
                // the list mid-iteration; the finally block releases it whether or not a match
                // breaks out early.
                mDiscoveredDevicesLock.lock();

                for(BleDevice dev : mDiscoveredUniqueDevices)
                {
                    String devAddress = device.getAddress();
                    String deviceName = device.getName();

                    if(devAddress != null && devAddress.equalsIgnoreCase(dev.getUniqueID())
                            && (deviceName == null ? dev.getName() == null : deviceName.equalsIgnoreCase(dev.getName())))
                    {
                        discoveredDevice = dev;
                        break;
                    }
                }
            }
            finally
            {
                mDiscoveredDevicesLock.unlock();
            }
        }

        return discoveredDevice;
    }

    /**
     * @see IDevManager
     */
    @Override
    public void destroy()
    {
        stopDiscovery();

        // Only init registers mBTReceiver, and unregistering a receiver that was never registered
        // makes the platform throw IllegalArgumentException.
        mAppContext.unregisterReceiver(mBTReceiver);

        synchronized(mCallbackList)
        {
            mCallbackList.clear();
        }

        removeAllDevices();

        // From here on, isBluetoothEnabled is false and startDiscovery returns at once until init
        // runs again.
        mBluetoothAdapter = null;
    }

    /**
     * @see IDevManager
     */
    @Override
    public void enumDevices(Object sender, String[] devicesToLook4, IDevManagerListener listener)
    {
        validateClient(sender);

        // The filter is stored before the scan starts, so results arriving right after
        // startDiscovery are already matched against it.
        updateDiscoveryWatchedDevices(devicesToLook4, listener);
        // onEnumDeviceStarted is posted with true even when startDiscovery then returns early
        // because Bluetooth is off or the permission check fails.
        notifyEnumDeviceStarted(listener, true);
        startDiscovery();
    }

    /**
     * @see IDevManager
     */
    @Override
    public IDevice getDevice(Object sender, String UniversalIdentifier)
    {
        validateClient(sender);
        // Throws when init has not obtained an adapter or destroy has cleared it.
        if(mBluetoothAdapter == null)
        {
            throw new RuntimeException("BluetoothAdapter is null!");
        }

        try
        {
            mDiscoveredDevicesLock.lock();

            // Returns the first stored device whose unique ID equals the given identifier,
            // ignoring case, or null after the loop. The finally block releases the lock on both
            // paths.
            for(BleDevice dev : mDiscoveredUniqueDevices)
            {
                if(dev.getUniqueID().equalsIgnoreCase(UniversalIdentifier))
                {
                    return dev;
                }
            }
        }
        finally
        {
            mDiscoveredDevicesLock.unlock();
        }

        return null;
    }

    @Override
    public List<IDevice> getDevices()
    {
        // Copies the list under the lock, so callers get a snapshot they can iterate while
        // scanning keeps adding devices.
        List<IDevice> devs = new ArrayList<>();

        try
        {
            mDiscoveredDevicesLock.lock();

            devs.addAll(mDiscoveredUniqueDevices);
        }
        finally
        {
            mDiscoveredDevicesLock.unlock();
        }

        return devs;
    }

    /**
     * @see IDevManager
     */
    @Override
    public String getTag()
    {
        return TAG;
    }

    /**
     * @see IDevManager
     */
    @Override
    public void init()
    {
        final PackageManager pm = mAppContext.getPackageManager();

        // Throws before touching any system service when the platform reports no Bluetooth
        // feature.
        if(!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH))
        {
            throw new RuntimeException("Device does not support Bluetooth LE");
        }

        // The adapter stays null if the service is unavailable, and later calls then treat
        // Bluetooth as disabled.
        final BluetoothManager bluetoothManager = (BluetoothManager)mAppContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if(bluetoothManager != null)
        {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }

        // Register for adapter state and ACL changes
        IntentFilter filter = new IntentFilter();

        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        // This registration pairs with the unregisterReceiver call in destroy.
        mAppContext.registerReceiver(mBTReceiver, filter);

        isBluetoothEnabled();
    }

    public boolean isBluetoothEnabled()
    {
        // False both when there is no adapter and when the adapter is off, so callers need no
        // separate null check.
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * @see IDevManager
     */
    @Override
    public boolean isTransportEnabled(Object sender)
    {
        validateClient(sender);

        return isBluetoothEnabled();
    }

    /**
     * @see IDevManager
     */
    @Override
    public void registerListener(Object sender, IDevManagerListener listener)
    {
        validateClient(sender);
        synchronized(mCallbackList)
        {
            WatchFilter watchFilter = mCallbackList.get(listener);

            // Adds an entry only when none exists, so a filter set earlier by enumDevices is kept.
            // A fresh entry with null names receives every discovered device as well as transport
            // state changes.
            if(watchFilter == null)
            {
                mCallbackList.put(listener, new WatchFilter(null));
            }
        }
    }

    /**
     * Callback for the START_SCAN path. Results without a scan record are dropped; the
     * manufacturer data stored under key 0x76 is passed on, or null when the record has none for
     * that key.
     */
    public final ScanCallback mScanCallback = new ScanCallback()
    {
        // The newer API for discovery
        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {

            final ScanRecord scanRecord = result.getScanRecord();
            if(scanRecord != null)
            {
                int creativeManufacturerId = 0x76;
                final byte[] manufacturerSpecificData = scanRecord.getManufacturerSpecificData(creativeManufacturerId);

                processScanResult(result.getDevice(), result.getRssi(), scanRecord.getServiceUuids(), manufacturerSpecificData);
            }
        }
    };

    public final int mCreativeSIGIDLSB = 0x76;
    /**
     * Posted to mHandler so that onEnumDeviceStarted runs on the main looper rather than on the
     * caller's thread.
     */
    public static class EnumStartedNotifier implements Runnable
    {
        public final IDevManagerListener listener;
        public final boolean enabled;

        public EnumStartedNotifier(IDevManagerListener mListener, boolean isEnabled)
        {
            listener = mListener;
            enabled = isEnabled;
        }

        @Override
        public void run()
        {
            listener.onEnumDeviceStarted(enabled);
        }
    }


    /**
     * Called from mScanCallback with the record's manufacturer data, or from the START_LE_SCAN
     * executor task with null. Both paths end here, so classification, storing and notification
     * are the same for either scan API.
     */
    private void processScanResult(BluetoothDevice bluetoothDevice, int rssi, List<ParcelUuid> serviceUuids, byte[] manufacturerData)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if(a.a(mAppContext, Manifest.permission.BLUETOOTH_CONNECT) != 0)
            {
                return;
            }
        }

        final String actualDeviceName = bluetoothDevice.getName();

        // Get the device from the list
        BleDevice dev = findDevice(bluetoothDevice);

        byte[][] scrambledManufacturerData = null;
        UUID uuidFound = null;
        boolean isWireless = false;

        if(serviceUuids != null)
        {
            // Only the first advertised UUID that matches one of the four constants counts; other
            // UUIDs are ignored.
            uuidFound = processDiscoveredDeviceUUID(serviceUuids);

            //verify if it is a Wireless Megatron device
            if(uuidFound != null && uuidFound.toString().equals(BES_SERVICE_UUID.toString()))
            {
                isWireless = true;
            }
        }

        if(manufacturerData != null)
        {
            char[] hex = ByteTransform.HEX_CHARS;
            // scramble receives the whole array before the split, and descramble is then applied
            // to each 3-byte half separately.
            ByteTransform.scramble(manufacturerData, manufacturerData.length);
            byte[] firstConsumer = new byte[3];
            byte[] secondConsumer = new byte[3];

            // With fewer than six bytes, scrambledManufacturerData stays null. With more, only the
            // first six are used: eight bytes give halves from bytes 0-2 and 3-5, and bytes 6-7
            // are dropped.
            if(manufacturerData.length >= 6)
            {
                System.arraycopy(manufacturerData, 0, firstConsumer, 0, 3);
                System.arraycopy(manufacturerData, 3, secondConsumer, 0, 3);

                ByteTransform.descramble(firstConsumer);
                ByteTransform.descramble(secondConsumer);

                scrambledManufacturerData = new byte[2][3];
                scrambledManufacturerData[0] = firstConsumer;
                scrambledManufacturerData[1] = secondConsumer;
            }
        }

        // megatron classic
        boolean isMegatron = uuidFound == MEGATRON_BLUETOOTH_SERVICE_UUID;

        // A reference comparison is enough for isMegatron because processDiscoveredDeviceUUID
        // returns the constant instance itself. It is true only for
        // MEGATRON_BLUETOOTH_SERVICE_UUID, which makes addDevice create a ClassicBtDevice.
        if(dev == null)
        {
            // its new discovered one
            dev = addDevice(bluetoothDevice, rssi, isMegatron, actualDeviceName,
                    scrambledManufacturerData, isWireless);
        }
        else
        {
            // A known device only has its RSSI refreshed; its other fields are kept.
            dev.setRssi(rssi);
        }

        // Notification happens for new and already known devices alike, so a matching listener
        // receives onDeviceAdded again for every later advertisement of the same device. dev is
        // null when addDevice declined to store it, and then no listener is told.
        synchronized(mCallbackList)
        {
            if(dev != null)
            {
                // now notify the consumer
                for(IDevManagerListener consumer : mCallbackList.keySet())
                {
                    WatchFilter watchFilter = mCallbackList.get(consumer);

                    if(watchFilter != null)
                    {
                        // getUpCaseName is matched against the names that
                        // getWatchDeviceUpCaseNames upper-cased.
                        if(isWatchedDevice(dev.getUpCaseName(), watchFilter.watchedNames))
                        {
                            notifyDeviceAdded(consumer, dev);
                        }
                    }
                }
            }
        }
    }

    /**
     * Start Discovering devices
     */
    public void startDiscovery()
    {
        // Returns silently when Bluetooth is off. mBTReceiver calls this again on STATE_ON, so a
        // scan requested while the adapter is off starts once it is enabled.
        if(!isBluetoothEnabled())
        {
            return;
        }

        String permissionLocation = Manifest.permission.ACCESS_FINE_LOCATION;

        // On Android 12 and later, scanning is gated on BLUETOOTH_SCAN instead of fine location.
        // When a.a gives a nonzero result, the method returns without scanning or reporting.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            permissionLocation = Manifest.permission.BLUETOOTH_SCAN;
        }

        if(a.a(mAppContext, permissionLocation) == 0)
        {
            final BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            switch(mScanAPI)
            {
                case START_SCAN:
                {
                    // A scan filter list matches when any one filter matches, so devices
                    // advertising any of these service UUIDs are delivered to mScanCallback.
                    final List<ScanFilter> megatronScanFilters = new ArrayList<>();
                    ScanFilter megatronFilter = new ScanFilter.Builder().
                            setServiceUuid(ParcelUuid.fromString(MEGATRON_BLUETOOTH_SERVICE_UUID.toString())).
                            build();
                    ScanFilter wirelessMegatronFilter = new ScanFilter.Builder().
                            setServiceUuid(ParcelUuid.fromString(MEGATRON_WIRELESS_SERVICE_UUID.toString())).
                            build();
                    ScanFilter skyboxFilter = new ScanFilter.Builder().
                            setServiceUuid(ParcelUuid.fromString(SKYBOX_SERVICE_UUID.toString())).
                            build();
                    ScanFilter bes = new ScanFilter.Builder().
                            setServiceUuid(ParcelUuid.fromString(BES_SERVICE_UUID.toString())).
                            build();
                    megatronScanFilters.add(megatronFilter);
                    megatronScanFilters.add(wirelessMegatronFilter);
                    megatronScanFilters.add(skyboxFilter);
                    megatronScanFilters.add(bes);

                    ScanSettings scanSettings = new ScanSettings.Builder().
                            setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).
                            build();
                    // getBluetoothLeScanner returns null while the adapter is off, and then no
                    // scan starts.
                    if(bluetoothLeScanner != null)
                    {
                        bluetoothLeScanner.startScan(megatronScanFilters, scanSettings, mScanCallback);
                    }
                }
                break;

                case START_LE_SCAN:
                {
                    // Any previous executor is shut down and replaced, so a restart begins with an
                    // empty queue. mLeScanCallback submits to whichever executor is current.
                    if(mExecutorService != null)
                    {
                        mExecutorService.shutdownNow();
                    }
                    mExecutorService = Executors.newSingleThreadExecutor();
                    //noinspection deprecation
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                }
                break;
            }
        }
    }


    /**
     * Stop discovering devices.
     */
    public void stopDiscovery()
    {
        // Without BLUETOOTH_SCAN on Android 12 and later, this returns before stopping anything,
        // leaving a running scan in place.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if(a.a(mAppContext, Manifest.permission.BLUETOOTH_SCAN) != 0)
            {
                return;
            }
        }
        if(mBluetoothAdapter != null)
        {
            final BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

            switch(mScanAPI)
            {
                case START_SCAN:
                    if(bluetoothLeScanner != null)
                    {
                        bluetoothLeScanner.stopScan(mScanCallback);
                    }
                    break;

                case START_LE_SCAN:
                    //noinspection deprecation
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    // Shutting the executor down also makes mLeScanCallback discard results that
                    // arrive after stopLeScan, because it checks isShutdown before submitting.
                    if(mExecutorService != null)
                    {
                        mExecutorService.shutdownNow();
                    }
                    break;
            }
        }
    }


    /**
     * @see IDevManager
     */
    @Override
    public void unRegisterListener(Object sender, IDevManagerListener listener)
    {
        validateClient(sender);

        synchronized(mCallbackList)
        {
            WatchFilter filter = mCallbackList.get(listener);

            // Throws IllegalStateException for a listener that was never registered or has already
            // been removed.
            if(filter != null)
            {
                mCallbackList.remove(listener);
            }
            else
            {
                throw new IllegalStateException("call registerListener first!");
            }
        }
    }

    /**
     * Replaces any earlier filter for this listener. devicesToWatch must not be null, because
     * getWatchDeviceUpCaseNames reads its length; an empty array matches every device.
     */
    public void updateDiscoveryWatchedDevices(String[] devicesToWatch, IDevManagerListener listener)
    {
        mCallbackList.put(listener, new WatchFilter(getWatchDeviceUpCaseNames(devicesToWatch)));
    }

    /**
     * Called by destroy and by mBTReceiver on STATE_OFF, so after either one devices are
     * rediscovered from scratch.
     */
    private void removeAllDevices()
    {
        try
        {
            mDiscoveredDevicesLock.lock();

            mDiscoveredUniqueDevices.clear();
        }
        finally
        {
            mDiscoveredDevicesLock.unlock();
        }
    }

    /**
     * Keeps scanning in step with the adapter. Off stops the scan, clears stored devices and
     * reports false to every listener; on restarts the scan with the current mScanAPI and reports
     * true. Transitional states do nothing.
     */
    @Keep
    public final BroadcastReceiver mBTReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if(BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(action))
            {
                Bundle bundle = intent.getExtras();

                if(bundle != null)
                {
                    final int btState = bundle.getInt(BluetoothAdapter.EXTRA_STATE);

                    switch(btState)
                    {
                        case BluetoothAdapter.STATE_OFF:
                            stopDiscovery();
                            removeAllDevices();
                            notifyBluetoothStateChange(false);
                            break;

                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;

                        case BluetoothAdapter.STATE_ON:
                            startDiscovery();
                            notifyBluetoothStateChange(true);
                            break;

                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;

                        default:
                            bundle.getInt(BluetoothAdapter.EXTRA_STATE);
                            break;
                    }
                }
            }
            else if(BluetoothDevice.ACTION_ACL_CONNECTED.equalsIgnoreCase(action))
            {
            }
            else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equalsIgnoreCase(action))
            {
            }
        }
    };

    /**
     * Carries one listener and one device to the main looper, where onDeviceAdded is called.
     */
    public static class DeviceAddedNotifier implements Runnable
    {
        public final IDevManagerListener listener;
        public final BleDevice device;

        public DeviceAddedNotifier(IDevManagerListener listener, BleDevice device)
        {
            this.listener = listener;
            this.device = device;
        }

        @Override
        public void run()
        {
            listener.onDeviceAdded(device);
        }
    }

    /**
     * Runs on the main looper and holds the mCallbackList lock while calling every listener,
     * whatever its name filter.
     */
    private void notifyBluetoothStateChange(final boolean isEnabled)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized(mCallbackList)
                {
                    for(IDevManagerListener listener : mCallbackList.keySet())
                    {
                        listener.onTransportStateChanged(isEnabled);
                    }
                }
            }
        });
    }

    private void notifyEnumDeviceStarted(IDevManagerListener listener, boolean isEnabled)
    {
        mHandler.post(new EnumStartedNotifier(listener, isEnabled));
    }

    private void notifyDeviceAdded(IDevManagerListener listener, BleDevice dev)
    {
        mHandler.post(new DeviceAddedNotifier(listener, dev));
    }

    /**
     * Determine if watched device
     */
    private boolean isWatchedDevice(String deviceName, String[] deviceNames)
    {
        // No names means no restriction; otherwise a case-sensitive substring test decides. With
        // watched names {"SPK"}, a device named "MY SPK 2" matches and "HEADSET" does not.
        if(deviceNames == null || deviceNames.length == 0)
        {
            return true;
        }

        Arrays.toString(deviceNames);

        for(String nameToLookFor : deviceNames)
        {
            if(deviceName.contains(nameToLookFor))
            {
                return true;
            }
        }

        return false;
    }

    // For Android Framework BluetoothAdapter.startLeScan API ONLY. (Deprecated!)
    public final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        // Moves the work off the callback thread onto mExecutorService. The task re-checks
        // BLUETOOTH_SCAN on Android 12 and later before parsing the raw record, then passes null
        // manufacturer data.
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecord)
        {
            Runnable task = new Runnable()
            {

                @Override
                public void run()
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    {
                        if(a.a(mAppContext, Manifest.permission.BLUETOOTH_SCAN) != 0)
                        {
                            return;
                        }
                    }

                    // parseUuids runs on the background thread.
                    final List<ParcelUuid> uuids = parseUuids(scanRecord);
                    processScanResult(bluetoothDevice, rssi, uuids, null);
                }
            };

            // Results that arrive while no executor exists, or after stopDiscovery has shut it
            // down, are dropped.
            if(mExecutorService != null && !mExecutorService.isShutdown())
            {
                mExecutorService.execute(task);
            }

        }
    };

    /**
     * Walks the advertisement as length-type-data structures, where the length byte counts the
     * type byte plus the data. For example, bytes 03 03 0D 18 give length 3, type 0x03 and two
     * data bytes read little-endian as 0x180D, producing 0000180d-0000-1000-8000-00805f9b34fb.
     */
    private List<ParcelUuid> parseUuids(byte[] advertisedData)
    {
        List<ParcelUuid> uuids = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);
        // Stops when two or fewer bytes remain, on a zero length, which marks padding after the
        // last structure, or when a length runs past the end of the buffer.
        while(buffer.remaining() > 2)
        {
            int length = buffer.get() & 0xFF;
            if(length == 0)
            {
                break;
            }

            if(length > buffer.remaining())
            {
                break;
            }

            byte type = buffer.get();
            int dataLength = length - 1;
            switch(type)
            {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // Leftover bytes too few for a whole UUID are skipped by the position update
                    // below, which keeps the walk aligned with the next structure.
                    while(dataLength >= 2)
                    {
                        UUID uuid = UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort()));
                        uuids.add(new ParcelUuid(uuid));
                        dataLength -= 2;
                    }
                    buffer.position(buffer.position() + dataLength);
                    break;

                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    while(dataLength >= 16)
                    {
                        // The 128-bit value is stored least significant half first, so lsb is read
                        // before msb; LITTLE_ENDIAN order also reverses the bytes within each
                        // half.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        UUID uuid = new UUID(msb, lsb);
                        uuids.add(new ParcelUuid(uuid));
                        dataLength -= 16;
                    }
                    buffer.position(buffer.position() + dataLength);
                    break;

                default:
                    buffer.position(buffer.position() + dataLength);
                    break;
            }
        }
        return uuids;
    }

    /**
     * Builds a ClassicBtDevice for the classic Megatron UUID and a BleGattDevice otherwise, but
     * stores and returns it only when the reported Bluetooth class is AUDIO_VIDEO or
     * UNCATEGORIZED. In any other case, including a null class, it returns null and the next
     * advertisement builds the device again.
     */
    private BleDevice addDevice(BluetoothDevice bluetoothDevice, int rssi, boolean isMegatron,
                                String actualDeviceName, byte[][] scrambledManufacturerData, boolean isWirelessMegatron)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if(a.a(mAppContext, Manifest.permission.BLUETOOTH_CONNECT) != 0)
            {
                return null;
            }
        }

        BleDevice dev = null;

        if(isMegatron)
        {
            dev = new ClassicBtDevice(mAppContext, this, bluetoothDevice, mHandler,
                    bluetoothDevice.getAddress(), actualDeviceName, rssi);
        }
        else // ble
        {
            dev = new BleGattDevice(mAppContext, this, bluetoothDevice, mHandler,
                    bluetoothDevice.getAddress(), actualDeviceName, rssi, scrambledManufacturerData, isWirelessMegatron);
        }

        BluetoothClass btClass = bluetoothDevice.getBluetoothClass();
        if(btClass != null)
        {
            int majorClass = btClass.getMajorDeviceClass();

            // only Audio/Video major class, or unclassified as the stack reports LE-only devices
            if(majorClass == BluetoothClass.Device.Major.AUDIO_VIDEO
                    || majorClass == BluetoothClass.Device.Major.UNCATEGORIZED)
            {
                try
                {
                    mDiscoveredDevicesLock.lock();
                    mDiscoveredUniqueDevices.add(dev);
                }
                finally
                {
                    mDiscoveredDevicesLock.unlock();
                }

                return dev;
            }
        }

        return null;
    }

    /**
     * Returns the first advertised UUID equal to one of the four constants, as the constant
     * instance itself so that callers can compare with ==, or null when none matches.
     * ParcelUuid.toString and UUID.toString both produce lower case, so the differently cased
     * constants still compare equal.
     */
    private UUID processDiscoveredDeviceUUID(List<ParcelUuid> uuids)
    {
        for(ParcelUuid uuid : uuids)
        {
            String uuidStr = uuid.toString();

            if(uuidStr.equals(MEGATRON_BLUETOOTH_SERVICE_UUID.toString()))
            {
                return MEGATRON_BLUETOOTH_SERVICE_UUID;
            }
            else if(uuidStr.equals(MEGATRON_WIRELESS_SERVICE_UUID.toString()))
            {
                return MEGATRON_WIRELESS_SERVICE_UUID;
            }
            else if(uuidStr.equals(SKYBOX_SERVICE_UUID.toString()))
            {
                return SKYBOX_SERVICE_UUID;
            }
            else if(uuidStr.equals(BES_SERVICE_UUID.toString()))

            {
                return BES_SERVICE_UUID;
            }
        }

        return null;
    }

    /**
     * Upper-cases each watched name so that isWatchedDevice can compare against upper-case device
     * names. A null array throws; an empty one yields an empty array, which matches all devices.
     */
    private String[] getWatchDeviceUpCaseNames(String[] deviceNames)
    {
        String[] devNames = new String[deviceNames.length];

        for(int i = 0; i < deviceNames.length; i++)
        {
            devNames[i] = deviceNames[i].toUpperCase();
        }

        return devNames;
    }

    /**
     * Guards mDiscoveredUniqueDevices in findDevice, getDevice, getDevices, addDevice and
     * removeAllDevices. Because it is reentrant, the thread holding it may take it again.
     */
    public final ReentrantLock mDiscoveredDevicesLock = new ReentrantLock();
}
