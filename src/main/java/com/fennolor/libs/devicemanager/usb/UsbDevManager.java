/*
 * Discovers attached USB devices through the platform UsbManager, wraps each usable one in a
 * UsbDev, and reports additions and removals to registered listeners on the main thread. init must
 * run first: it builds the permission PendingIntent and registers three receivers, for cross-app
 * unregister requests, permission results, and attach/detach events. destroy unregisters these
 * receivers and releases each tracked device. SearchForDevices is the central scan; it is reached
 * from enumDevices on a background thread, from attach broadcasts, from permission grants for
 * untracked devices, and from its own retry path. mConnectedDevices and mCallbackList are shared
 * across these threads and receivers.
 */
package com.fennolor.libs.devicemanager.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Keep;

import com.fennolor.libs.devicemanager.base.IDevManager;
import com.fennolor.libs.devicemanager.base.IDevManagerListener;
import com.fennolor.libs.devicemanager.base.IDevice;
import com.fennolor.libs.devicemanager.base.LibraryConfig;
import com.fennolor.libs.devicemanager.base.impl.ManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@Keep
public class UsbDevManager extends ManagerImpl implements IDevManager {
    public static final String TAG ="USBDevManager";
    public static final boolean DBG = LibraryConfig.USB_MANAGER;
    public final Context mAppContext;
    public PendingIntent mPermissionIntent;
    /**
     * Custom action used both by the PendingIntent handed to each UsbDev and by the filter of
     * mUsbReceiver, so the two always match.
     */
    public final static String ACTION_USB_PERMISSION = "com.fennolor.libs.devicemanager.USB_PERMISSION";
    /**
     * Sent by registerUSBDeviceReceiver and heard by mUnregisterUSBReceiverBroadcastReceiver,
     * including instances in other apps. The sender's package travels in
     * INTENT_EXTRA_BROADCAST_PACKAGE_NAME.
     */
    public static final String BROADCAST_INTENT_UNREGISTER_USB_RECEIVER = "LOCAL_BROADCAST_INTENT_UNREGISTER_USB_RECEIVER";
    public static final String INTENT_EXTRA_BROADCAST_PACKAGE_NAME = "PACKAGE_NAME";

    /**
     * Per-listener filter of device-name prefixes. Null or empty prefixes mean every device
     * matches, as isWatchedDevice shows.
     */
    public static class ListenerFilter {
        public final String[] watchedPrefixes;
        public ListenerFilter(String[] watchedPrefixes) {
            this.watchedPrefixes = watchedPrefixes;
        }
    }

    /**
     * Cap on chained rescans when a usable device reports no product name. The counter below is
     * static, so all instances share it, and it goes back to 0 once the cap is reached.
     */
    public static final int RETRY_SEARCH_FOR_DEVICES_COUNT = 5;
    public static int mRetrySearchDevicesCount = 0;
    /**
     * Bound to the main looper, so every listener notification posted through it runs on the main
     * thread, even when the event came from the enumeration thread.
     */
    public final Handler mHandler;
    /**
     * Devices found by SearchForDevices. Each UsbDev's unique id is the platform device id written
     * in decimal. Entries are removed on detach.
     */
    public final ArrayList<UsbDev> mConnectedDevices = new ArrayList<>();
    /**
     * Maps each listener to its filter. ConcurrentHashMap rejects null keys, so passing a null
     * listener to registerListener or unRegisterListener throws NullPointerException.
     */
    public final ConcurrentHashMap<IDevManagerListener, ListenerFilter> mCallbackList = new ConcurrentHashMap<>();
    /**
     * Records whether mUsbReceiver is registered, so register and unregister each act only when
     * the state actually changes.
     */
    public boolean isUSBReceiverRegistered = false;

    public UsbDevManager(Context appContext)
    {
        mHandler = new Handler(appContext.getMainLooper());
        mAppContext = appContext;
    }

    @Override
    public void init() {
        int flags = 0;
        // From API 31 a PendingIntent must declare its mutability. FLAG_MUTABLE lets the system
        // add the device and permission-granted extras that mUsbReceiver reads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE;
        }
        Intent permissionIntent = new Intent(ACTION_USB_PERMISSION);
        // Setting an explicit package limits delivery of the permission broadcast to this app.
        permissionIntent.setPackage(this.mAppContext.getPackageName());
        mPermissionIntent = PendingIntent.getBroadcast(this.mAppContext, 0, permissionIntent,
                flags);

        // From API 33 a dynamically registered receiver must say whether it is exported. This one
        // is exported so that instances in other apps can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mAppContext.registerReceiver(mUnregisterUSBReceiverBroadcastReceiver,
                    new IntentFilter(BROADCAST_INTENT_UNREGISTER_USB_RECEIVER), Context.RECEIVER_EXPORTED);
        } else {
            mAppContext.registerReceiver(mUnregisterUSBReceiverBroadcastReceiver,
                    new IntentFilter(BROADCAST_INTENT_UNREGISTER_USB_RECEIVER));
        }

        // Broadcasts the unregister request to other apps, then registers mUsbReceiver.
        registerUSBDeviceReceiver();

        // Registers the same receiver twice, once per action; its onReceive dispatches on the
        // action.
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        mAppContext.registerReceiver(mUsbDeviceReceiver, filter);

        filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mAppContext.registerReceiver(mUsbDeviceReceiver, filter);
    }

    @Override
    public void destroy() {
        // Clearing the listeners first stops any scan or detach that runs during teardown from
        // posting new notifications.
        synchronized (mCallbackList) {
            mCallbackList.clear();
        }

        unregisterUSBDeviceReceiver();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so destroy requires a prior init.
        mAppContext.unregisterReceiver(mUsbDeviceReceiver);
        mAppContext.unregisterReceiver(mUnregisterUSBReceiverBroadcastReceiver);
        if(!mConnectedDevices.isEmpty()){
            for (UsbDev dev: mConnectedDevices)
            {
                dev.ReleaseUsb();
            }
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isTransportEnabled(Object client) {
        // After the client is validated, this always returns true.
        validateClient(client);
        return true;
    }

    @Override
    public void enumDevices(Object client, String[] deviceTypePrefixes, final IDevManagerListener listener) {
        validateClient(client);

        // deviceTypePrefixes is not used to limit the search

        new Thread(
                new Runnable() {
                    @Override
                    public void run()
                    {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        notifyEnumDeviceStarted(listener, true);
                        SearchForDevices();
                    }
                }
        ).start();
    }

    @Override
    public IDevice getDevice(Object client, String uniqueID) {
        // Matches on the decimal device id string, for example "1003", and returns null when that
        // device is not tracked.
        validateClient(client);

        for (UsbDev iter : mConnectedDevices) {
            if (iter.getUniqueID().equals(uniqueID)) {
                return iter;
            }
        }
        return null;
    }

    @Override
    public List<IDevice> getDevices() {
        // Returns a new list, so callers can change it without touching mConnectedDevices; the
        // UsbDev objects inside are the same ones.
        ArrayList<IDevice> list = new ArrayList<>();
        for (UsbDev iter: mConnectedDevices) {
            list.add(iter);
        }
        return list;
    }

    @Override
    public void registerListener(Object client, IDevManagerListener listener) {
        validateClient(client);

        // A duplicate registration keeps the existing entry. The filter is always built with null
        // prefixes, so this listener hears about every device.
        synchronized (mCallbackList) {
            if (mCallbackList.get(listener) == null) {
                mCallbackList.put(listener, new ListenerFilter(null));
            }
        }
    }

    @Override
    public void unRegisterListener(Object client, IDevManagerListener listener) {
        validateClient(client);
        synchronized (mCallbackList) {
            // Throws IllegalStateException for a listener that was never registered or has already
            // been removed.
            if (mCallbackList.get(listener) == null) {
                throw new IllegalStateException("call registerListener first!");
            }
            mCallbackList.remove(listener);
        }
    }

    /**
     * For each attached device, picks either a CDC-data interface that has both a bulk IN and a
     * bulk OUT endpoint, or a HID interface with interrupt IN endpoints. A usable device with a
     * product name is added to mConnectedDevices, or the existing entry is updated, and all
     * registered listeners are notified. A usable device without a name triggers a retry. Returns
     * true once a named usable device has been processed.
     */
    private boolean SearchForDevices() {
        boolean bRetry = false;
        // If the system service is null, nothing is scanned and the method returns false.
        UsbManager ManagerUsb = (UsbManager) this.mAppContext.getSystemService(Context.USB_SERVICE);

        if (ManagerUsb != null) {
            Iterator<UsbDevice> iterator = ManagerUsb.getDeviceList().values().iterator();
            UsbEndpoint outep = null;
            UsbEndpoint inep = null;
            UsbDevice intrDevice = null;
            UsbDevice bulkDevice = null;
            ArrayList<UsbEndpoint> listInt = new ArrayList<UsbEndpoint>();

            while (iterator.hasNext()) {
                UsbDevice device = iterator.next();

                if (device == null) continue;

                // Per-device state is reset so that endpoints from one device never mix with those
                // of the next.
                outep = null;
                inep = null;
                intrDevice = null;
                bulkDevice = null;
                listInt.clear();

                for (int interfaceIndex = 0; interfaceIndex < device.getInterfaceCount(); interfaceIndex++) {
                    UsbInterface mUsbInterface = device.getInterface(interfaceIndex);
                    int Class = mUsbInterface.getInterfaceClass();
                    int mEpCount = mUsbInterface.getEndpointCount();

                    for (int index = 0; index < mEpCount; index++) {
                        UsbEndpoint endPoint = mUsbInterface.getEndpoint(index);
                        endPoint.getEndpointNumber();
                        // Bulk endpoints count only on CDC-data interfaces. A later endpoint with
                        // the same direction replaces an earlier one.
                        if (Class == UsbConstants.USB_CLASS_CDC_DATA && endPoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if (endPoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                outep = endPoint;
                            } else if (endPoint.getDirection() == UsbConstants.USB_DIR_IN) {
                                inep = endPoint;
                            }

                            // Once both directions are found, setting interfaceIndex to the
                            // interface count and breaking ends both loops for this device.
                            if (outep != null && inep != null) {
                                bulkDevice = device;
                                interfaceIndex = device.getInterfaceCount();
                                break;
                            }
                        } else if (Class == UsbConstants.USB_CLASS_HID && endPoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                            if (endPoint.getDirection() == UsbConstants.USB_DIR_IN) {
                                if(!listInt.contains(endPoint))
                                    listInt.add(endPoint);
                                intrDevice = device;
                            }
                        }
                    }
                }

                // a bulk in/out pair takes precedence over interrupt endpoints
                int nSelectClass;
                // Example: a device with a CDC-data bulk pair and also a HID interrupt IN endpoint
                // is selected as CDC_DATA, whichever interface comes first. A device with only the
                // HID endpoint is selected as HID. A device with neither gets -1 and is skipped.
                if (outep != null && inep != null) {
                    device = bulkDevice;
                    nSelectClass = UsbConstants.USB_CLASS_CDC_DATA;
                } else if (listInt.size() > 0) {
                    device = intrDevice;
                    nSelectClass = UsbConstants.USB_CLASS_HID;
                } else {
                    nSelectClass = -1;
                    device = null;
                }

                if (nSelectClass > -1 && device != null) {
                    // The id is parsed back with Integer.parseInt by isConnectedDeviceExist and by
                    // the detach handler. vidAndpid pads to four hex digits: vendor 4660 and
                    // product 1 give "0x1234:0x0001".
                    String uniqueID = Integer.toString(device.getDeviceId());
                    String vidAndpid = String.format("0x%04x:0x%04x", device.getVendorId(), device.getProductId());
                    // The product name may be null or empty. Such a device is not tracked, and
                    // retrySearchForDevices rescans instead.
                    String deviceName = device.getProductName();
                    if (deviceName != null && !deviceName.isEmpty()) {
                        // A new UsbDev is built on every pass and dropped if the device is already
                        // tracked; in that case the existing entry only takes the newly selected
                        // interface class.
                        UsbDev usbDev = new UsbDev(this.mAppContext, uniqueID, vidAndpid, deviceName, mHandler, mPermissionIntent, nSelectClass);
                        synchronized (mConnectedDevices) {
                            UsbDev setUsb = isConnectedDeviceExist(device);
                            if(setUsb == null)
                                mConnectedDevices.add(usbDev);
                            else {
                                setUsb.setTargetUSBInterfaceClass(nSelectClass);
                                usbDev = setUsb;
                            }
                        }
                        // New and already-tracked devices are both announced, so a listener can
                        // receive onDeviceAdded more than once for the same device across scans.
                        synchronized (mCallbackList) {
                            for (IDevManagerListener callback : mCallbackList.keySet()) {
                                ListenerFilter filter = mCallbackList.get(callback);
                                if (filter == null) {
                                    continue;
                                }
                                if (isWatchedDevice(deviceName, filter.watchedPrefixes)) {
                                    notifyDeviceAdded(callback, usbDev);
                                }
                            }
                            bRetry = true;
                        }
                    } else {
                        // Rescans recursively, bounded by the static retry counter.
                        retrySearchForDevices();
                    }
                }
            }
        }

        return bRetry;
    }

    // Ask other apps using this library to unregister their permission receiver, then register ours
    public void registerUSBDeviceReceiver() {
        Intent intent = new Intent(BROADCAST_INTENT_UNREGISTER_USB_RECEIVER);
        // The sender attaches its own package, so its own unregister receiver ignores this
        // broadcast.
        intent.putExtra(INTENT_EXTRA_BROADCAST_PACKAGE_NAME, mAppContext.getPackageName());
        mAppContext.sendBroadcast(intent);

        // Repeated calls register mUsbReceiver only once, until unregisterUSBDeviceReceiver clears
        // the flag.
        if (!isUSBReceiverRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Not exported from API 33, so broadcasts from other apps do not reach this
                // receiver.
                mAppContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mAppContext.registerReceiver(mUsbReceiver, filter);
            }
            this.isUSBReceiverRegistered = true;
        }
    }

    /**
     * Handles unregister requests from instances in other apps. When the request names a different
     * package, this instance drops its permission receiver, leaving the requesting app to handle
     * permission results. Intents that lack an action, extras or a package name are ignored.
     */
    public final BroadcastReceiver mUnregisterUSBReceiverBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String intentAction = intent.getAction();
            if (intentAction == null) {
                return;
            }

            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }

            if (intentAction.equals(BROADCAST_INTENT_UNREGISTER_USB_RECEIVER)) {
                String pkgName = bundle.getString(INTENT_EXTRA_BROADCAST_PACKAGE_NAME);
                if (pkgName == null) return;

                if (!pkgName.equals(mAppContext.getPackageName())) {
                    unregisterUSBDeviceReceiver();
                }
            }
        }
    };

    public void unregisterUSBDeviceReceiver() {
        // Does nothing when the receiver is not registered, so both the cross-app request and
        // destroy can call it without checking first.
        if (isUSBReceiverRegistered) {
            mAppContext.unregisterReceiver(mUsbReceiver);
            isUSBReceiverRegistered = false;
        }
    }

    /**
     * Handles the system's permission result for the PendingIntent built in init. On a grant, a
     * tracked device is connected and an untracked one triggers a full scan. Denials and intents
     * without a device are ignored.
     */
    public final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            UsbDev usb = isConnectedDeviceExist(device);
                            if(usb != null) {
                                usb.connect();
                            }else {
                                SearchForDevices();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * On attach, runs a full rescan on the receiving thread. On detach, finds the tracked device
     * by comparing each parsed unique id with the device id, then disconnects it, removes it and
     * notifies matching listeners.
     */
    public final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                SearchForDevices();
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    synchronized (mConnectedDevices) {
                    for (UsbDev dev : mConnectedDevices) {
                        if (Integer.parseInt(dev.getUniqueID()) == device.getDeviceId()) {
                            dev.disconnect();
                            // The list is changed inside the for-each loop, and the break that
                            // follows keeps the iterator from advancing afterwards.
                            mConnectedDevices.remove(dev);
                            synchronized (mCallbackList) {
                                for (IDevManagerListener callback : mCallbackList.keySet()) {
                                    ListenerFilter filter = mCallbackList.get(callback);
                                    if (filter == null) {
                                        continue;
                                    }
                                    // This filters on the platform device name, while the add path
                                    // filters on the product name. With null prefixes, every
                                    // listener matches either way.
                                    if (isWatchedDevice(device.getDeviceName(), filter.watchedPrefixes)) {
                                        notifyDeviceRemoved(callback, dev);
                                    }
                                }
                            }
                            break;
                        }
                    }
                    }
                }
            }
        }
    };

    /**
     * Returns the tracked UsbDev whose parsed id equals the device id, or null if there is none.
     */
    private UsbDev isConnectedDeviceExist(UsbDevice usbDevice){
        UsbDev usbDev = null;
        for (UsbDev item : mConnectedDevices){
            if (Integer.parseInt(item.getUniqueID()) == usbDevice.getDeviceId()){
                usbDev = item;
                break;
            }
        }
        return usbDev;
    }

    /**
     * Null or empty prefix arrays match everything. Otherwise a name matches if it starts with any
     * prefix, so "Head" matches "Headset A". A null deviceName with non-empty prefixes throws
     * NullPointerException.
     */
    private boolean isWatchedDevice(String deviceName, String[] watchedPrefixes) {
        if (watchedPrefixes == null || watchedPrefixes.length == 0) {
            return true;
        }
        Arrays.toString(watchedPrefixes);
        for (String item : watchedPrefixes) {
            if (deviceName.startsWith(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The three notify helpers all post to the main-thread handler, so listeners never run on the
     * scanning thread and callbacks arrive in the order they were posted.
     */
    private void notifyDeviceAdded(IDevManagerListener listener, UsbDev device) {
        mHandler.post(new DeviceAddedRunnable(listener, device));
    }

    private void notifyDeviceRemoved(IDevManagerListener listener, UsbDev device) {
        mHandler.post(new DeviceRemovedRunnable(listener, device));
    }

    private void notifyEnumDeviceStarted(IDevManagerListener listener, boolean bStarted) {
        mHandler.post(new EnumStartedRunnable(listener, bStarted));
    }

    private void retrySearchForDevices()
    {
        // Each call below the cap increments the counter and rescans synchronously, allowing up to
        // five nested rescans. The call that finds the counter at 5 resets it to 0 and stops, so a
        // later nameless device gets a fresh set of retries.
        if(mRetrySearchDevicesCount >= RETRY_SEARCH_FOR_DEVICES_COUNT) {
            mRetrySearchDevicesCount = 0;
        }
        else
        {
            mRetrySearchDevicesCount++;
            SearchForDevices();
        }

    }
    public void suspendUSBConnection() {
        for (UsbDev iter : mConnectedDevices ) {
            // Suspends only HID-class devices that are not already suspended; CDC-data devices are
            // left running.
            if (iter.getTargetUSBInterfaceClass() == UsbConstants.USB_CLASS_HID && iter.getSuspendState() != UsbDev.SuspendState.SUSPENDED) {
                iter.suspendUSBConnection();
            }
        }
    }

    public void releaseSuspendUSBConnection() {
        for (UsbDev iter : mConnectedDevices) {
            // Resumes only HID-class devices that are currently SUSPENDED, mirroring
            // suspendUSBConnection.
            if (iter.getTargetUSBInterfaceClass() == UsbConstants.USB_CLASS_HID && iter.getSuspendState() == UsbDev.SuspendState.SUSPENDED) {
                iter.releaseSuspendUSBConnection();
            }
        }
    }
}
