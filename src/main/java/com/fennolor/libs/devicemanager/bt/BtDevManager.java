/*
 * Tracks connected classic Bluetooth devices and reports their changes to registered listeners. A
 * broadcast receiver registered in init turns adapter on/off, ACL connect/disconnect and
 * A2DP/headset audio broadcasts into updates of mConnectedDevices, which is keyed by device
 * address. Profile proxies obtained through getProfileProxy supply the devices that were already
 * connected when the proxies arrive. Each listener has a WatchFilter of name prefixes, and every
 * callback is posted as a small Runnable on a Handler bound to the main looper. init must run
 * before enumDevices, getDevice or destroy, because they use the adapter and receiver it sets up,
 * and mConnectedDevices also serves as the lock and wait/notify monitor for the profile
 * enumeration handshake.
 */
package com.fennolor.libs.devicemanager.bt;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.Process;

import androidx.annotation.Keep;

import com.fennolor.libs.devicemanager.base.IDevManager;
import com.fennolor.libs.devicemanager.base.IDevManagerListener;
import com.fennolor.libs.devicemanager.base.IDevice;
import com.fennolor.libs.devicemanager.base.impl.ManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import m0.a;
import com.fennolor.libs.devicemanager.bt.MegatronDevice;
import com.fennolor.libs.devicemanager.bt.StandardDevice;

/**
 * To support bluetooth device management
 */
@Keep
public class BtDevManager extends ManagerImpl implements IDevManager {
    // params.
    public static final String TAG = "BtDevManager";
    /**
     * Delay in milliseconds passed to postDelayed for mStopWaitingRunnable; if a profile proxy has
     * not reported its devices within 3000 ms, the waiting enumeration is released anyway.
     */
    public static final int TIME_OUT_WAITING_BT_PROFILE = 3000;

    // attributes
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothHeadset mBluetoothHeadsetProxy;
    public BluetoothA2dp mBluetoothA2dpProxy;
    /**
     * Both flags matter only when mWillExistingDevicesBeNotified is false: each stays true until
     * its profile has been enumerated or the timeout fires, and the enumDevices waiter thread
     * blocks while either one is true.
     */
    public boolean mEnumA2dpProfileStarting = true;
    public boolean mEnumHeadsetProfileStarting = true;
    /**
     * Keyed by BluetoothDevice.getAddress(), so a device appears at most once; the map object
     * itself is also the monitor that guards the two enum flags.
     */
    public final ConcurrentHashMap<String, BtDevice> mConnectedDevices = new ConcurrentHashMap<>();
    public final Handler mHandler;
    public final Context mAppContext;
    /**
     * Maps each registered listener to its name filter; a listener receives callbacks only while
     * it has an entry here, and enumDevices replaces any earlier filter for the same listener.
     */
    public final ConcurrentHashMap<IDevManagerListener, WatchFilter> mCallbackList = new ConcurrentHashMap<>();
    /**
     * Advertised service UUID that makes a device be built as MegatronDevice instead of
     * StandardDevice.
     */
    public final UUID MEGATRON_BLUETOOTH_UUID = UUID.fromString("42cd4e59-fbe0-4bc9-84f3-39f9c64253e7");
    /**
     * When true, existing devices are announced as added and the started notice is posted at once;
     * when false, the started notice waits until both profiles are enumerated or the timeout
     * passes, and devices found by that enumeration are not announced as added.
     */
    public final boolean mWillExistingDevicesBeNotified;

    /**
     * Per-listener filter; watchedNames holds upper-cased name prefixes, and null or an empty
     * array means every device matches.
     */
    public static class WatchFilter {
        public final String[] watchedNames;

        public WatchFilter(String[] watchedNames) {
            this.watchedNames = watchedNames;
        }
    }

    /**
     * Handles the five actions registered in init; on API 31+ it returns at once unless a.a for
     * BLUETOOTH_CONNECT equals PERMISSION_GRANTED.
     */
    @Keep
    public final BroadcastReceiver mBTReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT >= 31 && a.a(mAppContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    int extra_state = extras.getInt(BluetoothAdapter.EXTRA_STATE);
                    switch (extra_state) {
                        // Adapter on: request the profile proxies so already-connected devices get
                        // enumerated, then tell every listener.
                        case BluetoothAdapter.STATE_ON:
                            startDiscovery();
                            notifyBluetoothStateChange(true);
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            // Adapter off: close the proxies and forget every device;
                            // removeAllDevices sends no per-device removed callbacks, only the
                            // state change below.
                            stopDiscovery();
                            removeAllDevices();
                            notifyBluetoothStateChange(false);
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        default:
                            break;
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equalsIgnoreCase(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                    // Only devices with a non-empty name and a classic, dual or unknown type are
                    // tracked, so LE-only devices are ignored.
                    if (device != null && device.getName() != null && !device.getName().isEmpty()) {
                        int bondState = device.getType();
                        if (bondState == BluetoothDevice.DEVICE_TYPE_CLASSIC ||
                                bondState == BluetoothDevice.DEVICE_TYPE_DUAL ||
                                bondState == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
                            bondState = device.getType();
                            updateDeviceConnectionStatus(true, device);
                        }
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equalsIgnoreCase(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                    // The same name and type filter as on connect, so a device that was never
                    // added is not looked up for removal here.
                    if (device != null && device.getName() != null && !device.getName().isEmpty()) {
                        int bondState = device.getType();
                        if (bondState == BluetoothDevice.DEVICE_TYPE_CLASSIC ||
                                bondState == BluetoothDevice.DEVICE_TYPE_DUAL ||
                                bondState == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
                            bondState = device.getType();
                            updateDeviceConnectionStatus(false, device);
                        }
                    }
                }
            } else if (BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equalsIgnoreCase(action)) {
                Bundle extras = intent.getExtras();
                BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                int prevState = extras.getInt(BluetoothA2dp.EXTRA_PREVIOUS_STATE);
                int currentState = extras.getInt(BluetoothA2dp.EXTRA_STATE);
                // A callback fires only when the state actually changed; STATE_PLAYING is reported
                // as playing and any other current state as not playing.
                if (device != null && prevState != currentState) {
                    handleDevicePlaybackStateChanged(device, currentState == BluetoothA2dp.STATE_PLAYING);
                }
            } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equalsIgnoreCase(action)) {
                Bundle extras = intent.getExtras();
                BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                int prevState = extras.getInt(BluetoothHeadset.EXTRA_PREVIOUS_STATE);
                int currentState = extras.getInt(BluetoothHeadset.EXTRA_STATE);
                // STATE_AUDIO_CONNECTED counts as playing; any other headset audio state counts as
                // not playing.
                if (device != null && prevState != currentState) {
                    handleDevicePlaybackStateChanged(device, currentState == BluetoothHeadset.STATE_AUDIO_CONNECTED);
                }
            }
        }
    };

    /**
     * Receives the proxies requested by startDiscovery; each arrival stores the proxy and
     * enumerates that profile's connected devices, which also advances the enum handshake.
     */
    public final BluetoothProfile.ServiceListener mBtProfileSvcListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (Build.VERSION.SDK_INT >= 31 && a.a(mAppContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadsetProxy = (BluetoothHeadset) proxy;
                enumConnectedDevices(mBluetoothHeadsetProxy);
            } else if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dpProxy = (BluetoothA2dp) proxy;
                enumConnectedDevices(mBluetoothA2dpProxy);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Only the reference is dropped here; closeProfileProxy is called from stopDiscovery.
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadsetProxy = null;
            } else if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dpProxy = null;
            }
        }
    };

    /**
     * Timeout path of the enum handshake: it clears both flags and wakes the waiter thread, so a
     * profile that never connects cannot hold enumDevices' started notice back indefinitely.
     */
    public final Runnable mStopWaitingRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mConnectedDevices) {
                // Drops any other posting of this Runnable that is still queued.
                mHandler.removeCallbacks(mStopWaitingRunnable);
                mEnumA2dpProfileStarting = false;
                mEnumHeadsetProfileStarting = false;
                mConnectedDevices.notifyAll();
            }
        }
    };

    public BtDevManager(Context ctx) {
        this(ctx, true);
    }

    /**
     * The Handler uses the context's main looper, so every listener callback posted through it
     * runs on the main thread.
     */
    public BtDevManager(Context ctx, boolean willExistingDevicesBeNotified) {
        this.mHandler = new Handler(ctx.getMainLooper());
        this.mAppContext = ctx;
        mWillExistingDevicesBeNotified = willExistingDevicesBeNotified;
    }

    /**
     * Builds a MegatronDevice when the UUID matched and a StandardDevice otherwise, then stores it
     * under its address, replacing any entry with the same address. Returns null without adding
     * anything when the API 31+ a.a check fails; callers then skip their notifications because
     * btDev is null.
     */
    private BtDevice addDevice(BluetoothDevice device, boolean isFastPairDev) {
        if (Build.VERSION.SDK_INT >= 31 && a.a(mAppContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // create device
        BtDevice btDev;
        if (isFastPairDev) {
            btDev = new MegatronDevice(mAppContext, this, mHandler, device, device.getAddress(), device.getName());
        } else {
            btDev = new StandardDevice(mAppContext, this, mHandler, device, device.getAddress(), device.getName());
        }
        // add to array map
        mConnectedDevices.put(device.getAddress(), btDev);
        return btDev;
    }

    /**
     * closeProfileProxy goes through mBluetoothAdapter, so this has to run before destroy sets the
     * adapter to null.
     */
    private void destroyBluetoothA2dpProxy() {
        if (mBluetoothA2dpProxy != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dpProxy);
            mBluetoothA2dpProxy = null;
        }
    }

    private void destroyBluetoothHeadsetProxy() {
        if (mBluetoothHeadsetProxy != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadsetProxy);
            mBluetoothHeadsetProxy = null;
        }
    }

    /**
     * Adds every device that the proxy reports and that is not yet tracked. Throws
     * IllegalStateException for a proxy that is neither A2DP nor headset.
     */
    private void enumConnectedDevices(BluetoothProfile proxy) {
        if (Build.VERSION.SDK_INT >= 31 && a.a(mAppContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        synchronized (mConnectedDevices) {
            boolean isA2dp, isHeadset;
            if (proxy instanceof BluetoothA2dp) {
                isA2dp = true;
                isHeadset = false;
            } else if (proxy instanceof BluetoothHeadset) {
                isHeadset = true;
                isA2dp = false;
            } else
                throw new IllegalStateException("enumerating unknown BT profile");
            List<BluetoothDevice> devices = proxy.getConnectedDevices();

            for (BluetoothDevice device : devices) {
                if (findDevice(device) == null) {
                    UUID UUID = processDiscoveredDeviceUUID(device.getUuids());
                    // The == comparison works because processDiscoveredDeviceUUID returns the
                    // MEGATRON_BLUETOOTH_UUID field itself on a match and null otherwise.
                    boolean isFastPairDev = UUID != null && UUID == MEGATRON_BLUETOOTH_UUID;
                    BtDevice btDev = addDevice(device, isFastPairDev);
                    // In notify-existing mode each new device is announced at once to every
                    // listener whose filter matches, provided the device has a non-null friendly
                    // name.
                    if (mWillExistingDevicesBeNotified) {
                        synchronized (mCallbackList) {
                            for (IDevManagerListener listener : mCallbackList.keySet()) {
                                WatchFilter filter = mCallbackList.get(listener);
                                if (filter != null && btDev != null && isWatchedDevice(btDev.getUpCaseName(), filter.watchedNames) && btDev.getFriendlyName() != null) {
                                    notifyDeviceAdded(listener, btDev);
                                }
                            }
                        }
                    }
                }
            }

            // Otherwise this call is one step of the handshake: mark this profile as enumerated.
            if (!mWillExistingDevicesBeNotified) {

                if (isA2dp)
                    mEnumA2dpProfileStarting = false;
                else if (isHeadset)
                    mEnumHeadsetProfileStarting = false;

                // Both done: cancel the timeout and wake the waiter. One still pending: restart
                // the 3000 ms timeout from now, so if A2DP finishes at t=1000 the deadline for the
                // headset moves to t=4000.
                if (!mEnumA2dpProfileStarting && !mEnumHeadsetProfileStarting) {
                    mHandler.removeCallbacks(mStopWaitingRunnable);
                    mConnectedDevices.notifyAll();
                } else {
                    mHandler.removeCallbacks(mStopWaitingRunnable);
                    mHandler.postDelayed(mStopWaitingRunnable, TIME_OUT_WAITING_BT_PROFILE);
                }
            }
        }
    }

    /**
     * Upper-cases each prefix with the default locale; names must be non-null, and an empty array
     * gives an empty filter that isWatchedDevice treats as watch-all.
     */
    private String[] getWatchDeviceUpCaseNames(String[] names) {
        String[] outArr = new String[names.length];

        for (int i = 0; i < names.length; i++) {
            outArr[i] = names[i].toUpperCase();
        }
        return outArr;
    }

    /**
     * Devices not in mConnectedDevices are ignored, so audio events for an untracked device
     * produce no callback.
     */
    private void handleDevicePlaybackStateChanged(BluetoothDevice device, boolean isPlaying) {
        BtDevice btDevice;
        if ((btDevice = findDevice(device)) != null) {
            // find all listener that interests in the device
            synchronized (mCallbackList) {
                for (IDevManagerListener listener : mCallbackList.keySet()) {
                    WatchFilter filter = mCallbackList.get(listener);
                    if (filter != null && isWatchedDevice(btDevice.getUpCaseName(), filter.watchedNames)) {
                        notifyDevicePlaybackChanged(listener, btDevice, isPlaying);
                    }
                }
            }
        }
    }

    private void initBluetoothA2dpProxy() {
        if (mBluetoothA2dpProxy != null) {
            return;
        }
        mBluetoothAdapter.getProfileProxy(mAppContext, mBtProfileSvcListener, BluetoothProfile.A2DP);
    }

    private void initBluetoothHeadsetProxy() {
        if (mBluetoothHeadsetProxy != null) {
            return;
        }
        mBluetoothAdapter.getProfileProxy(mAppContext, mBtProfileSvcListener, BluetoothProfile.HEADSET);
    }

    private boolean isBluetoothEnabled() {
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Prefix match that is case-sensitive on the strings as given: a watched "HEAD" matches
     * "HEADSET 2" but not "MYHEADSET". A null or empty list matches every device.
     */
    private boolean isWatchedDevice(String deviceUpCaseName, String[] watchedDeviceUpCaseName) {
        if (watchedDeviceUpCaseName == null || watchedDeviceUpCaseName.length == 0) {
            // watch all devices
            return true;
        }

        for (String aWatchedDeviceUpCaseName : watchedDeviceUpCaseName) {
            if (deviceUpCaseName.startsWith(aWatchedDeviceUpCaseName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The listener set is read when the Runnable runs on the main thread, not when it is posted.
     */
    private void notifyBluetoothStateChange(final boolean isEnabled) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mCallbackList) {
                    for (IDevManagerListener listener : mCallbackList.keySet()) {
                        listener.onTransportStateChanged(isEnabled);
                    }
                }
            }
        });
    }

    /**
     * The notify helpers each post one Runnable on the same Handler, so the notices a listener
     * receives arrive in the order they were posted.
     */
    private void notifyDeviceAdded(IDevManagerListener listener, BtDevice deviceAdded) {
        mHandler.post(new DeviceAddedNotifier(listener, deviceAdded));
    }

    private void notifyDevicePlaybackChanged(IDevManagerListener listener, BtDevice deviceAdded, boolean isPlaying) {
        mHandler.post(new PlaybackChangedNotifier(listener, deviceAdded, isPlaying));
    }

    private void notifyDeviceRemoved(IDevManagerListener listener, BtDevice deviceRemoved) {
        mHandler.post(new DeviceRemovedNotifier(listener, deviceRemoved));
    }

    private void notifyEnumDeviceStarted(IDevManagerListener listener, boolean isRegisterContinue) {
        mHandler.post(new EnumStartedNotifier(listener, isRegisterContinue));
    }

    /**
     * Compares the string form of each ParcelUuid with the Megatron UUID; returns that same field
     * object on the first match, and null for no match or a null array.
     */
    private UUID processDiscoveredDeviceUUID(ParcelUuid[] uuidParcels) {
        UUID UUID;
        // UUID parsing
        if (uuidParcels != null) {
            UUID = null;
            for (ParcelUuid uuid : uuidParcels) {
                if (uuid.toString().equals(MEGATRON_BLUETOOTH_UUID.toString())) {
                    UUID = MEGATRON_BLUETOOTH_UUID;
                    break;
                }
            }
        } else {
            UUID = null;
        }

        return UUID;
    }


    private void removeAllDevices() {
        synchronized (mConnectedDevices) {
            mConnectedDevices.clear();
        }
    }

    /**
     * Returns the tracked entry before removing it, or null when the device is untracked or the
     * a.a check fails; a null result makes the caller send no removed notice.
     */
    private BtDevice removeDevice(BluetoothDevice device) {
        if (Build.VERSION.SDK_INT >= 31 && a.a(mAppContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        BtDevice deviceRemoved = findDevice(device);
        if (deviceRemoved == null) {
            return null;
        }

        mConnectedDevices.remove(device.getAddress());
        return deviceRemoved;
    }

    /**
     * Only requests the proxies; devices show up later in mBtProfileSvcListener, and each init
     * call is skipped while its proxy is already held.
     */
    private void startDiscovery() {
        if (Build.VERSION.SDK_INT >= 31 && a.a(mAppContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        initBluetoothHeadsetProxy();
        initBluetoothA2dpProxy();
    }

    private void stopDiscovery() {
        destroyBluetoothHeadsetProxy();
        destroyBluetoothA2dpProxy();
    }

    /**
     * Connect adds and announces only devices that are not already tracked, so a repeated ACL
     * event for the same address is not announced twice. Disconnect removes the device and
     * announces it to matching listeners, without the friendly-name check that the add path uses.
     */
    private void updateDeviceConnectionStatus(boolean isConenct, BluetoothDevice device) {
        if (Build.VERSION.SDK_INT >= 31 && a.a(mAppContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        synchronized (mConnectedDevices) {
            BtDevice btDevice;
            if (isConenct) {
                if (findDevice(device) == null) {
                    UUID UUID = processDiscoveredDeviceUUID(device.getUuids());
                    boolean isFastPairDev = UUID != null && UUID == MEGATRON_BLUETOOTH_UUID;
                    btDevice = addDevice(device, isFastPairDev);
                    // find all listener that interests in the device
                    // notify add listener
                    synchronized (mCallbackList) {
                        for (IDevManagerListener listener : mCallbackList.keySet()) {
                            WatchFilter filter = mCallbackList.get(listener);
                            if (filter != null && btDevice != null && isWatchedDevice(btDevice.getUpCaseName(), filter.watchedNames) && btDevice.getFriendlyName() != null) {
                                notifyDeviceAdded(listener, btDevice);
                            }
                        }
                    }
                }
            } else {
                // disconnected
                btDevice = removeDevice(device);
                // find all listener that interests in the device
                // notify removed listener
                synchronized (mCallbackList) {
                    for (IDevManagerListener listener : mCallbackList.keySet()) {
                        WatchFilter filter = mCallbackList.get(listener);
                        if (filter != null && btDevice != null && isWatchedDevice(btDevice.getUpCaseName(), filter.watchedNames)) {
                            notifyDeviceRemoved(listener, btDevice);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier filter for the listener and registers it if it is new; watchDevices
     * must be non-null.
     */
    private void updateDiscoveryWatchedDevices(String[] watchDevices, IDevManagerListener listener) {
        mCallbackList.put(listener, new WatchFilter(getWatchDeviceUpCaseNames(watchDevices)));
    }

    /**
     * Must follow init, because unregisterReceiver throws IllegalArgumentException for a receiver
     * that was never registered. Clearing the adapter makes later getDevice calls throw.
     */
    @Override
    public void destroy() {
        this.stopDiscovery();
        mAppContext.unregisterReceiver(mBTReceiver);
        synchronized (mCallbackList) {
            mCallbackList.clear();
        }
        removeAllDevices();
        mBluetoothAdapter = null;
    }

    /**
     * Stores the listener's filter, then reports whether enumeration started; with Bluetooth off a
     * false notice is posted and nothing else happens.
     */
    @Override
    public void enumDevices(Object caller, String[] watchDevices, final IDevManagerListener listener) {
        validateClient(caller);
        updateDiscoveryWatchedDevices(watchDevices, listener);

        if (!isBluetoothEnabled()) {
            notifyEnumDeviceStarted(listener, false);
        } else {
            // The handshake is armed before startDiscovery, so proxy callbacks that arrive
            // afterwards clear flags that are already set; both flags start true and the 3000 ms
            // timeout bounds the wait.
            if (!mWillExistingDevicesBeNotified) {
                synchronized (mConnectedDevices) {
                    mEnumA2dpProfileStarting = true;
                    mEnumHeadsetProfileStarting = true;
                    mHandler.removeCallbacks(mStopWaitingRunnable);
                    mHandler.postDelayed(mStopWaitingRunnable, TIME_OUT_WAITING_BT_PROFILE);
                }
            }
            startDiscovery();
            // The started notice is posted before the added notices, and the shared Handler keeps
            // that order.
            if (mWillExistingDevicesBeNotified) {
                notifyEnumDeviceStarted(listener, true);
                // Every tracked device that passes its watch filter goes to this listener only.
                for (String key : mConnectedDevices.keySet()) {
                    BtDevice device = mConnectedDevices.get(key);
                    WatchFilter filter = mCallbackList.get(listener);
                    if (device != null && filter != null && isWatchedDevice(device.getUpCaseName(), filter.watchedNames) && device.getFriendlyName() != null) {
                        notifyDeviceAdded(listener, device);
                    }
                }
            } else {
                // Proxies that are already held will not call onServiceConnected again, so they
                // are enumerated here directly to clear their flags.
                if (mBluetoothA2dpProxy != null) {
                    enumConnectedDevices(mBluetoothA2dpProxy);
                }
                if (mBluetoothHeadsetProxy != null) {
                    enumConnectedDevices(mBluetoothHeadsetProxy);
                }
                // Waiting on a background thread keeps the caller from blocking; wait() releases
                // the lock so that enumeration and the timeout can take it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        // Flags are checked under the lock; a started notice is posted once both
                        // profiles are done or the timeout fires.
                        synchronized (mConnectedDevices) {
                            while (mEnumA2dpProfileStarting || mEnumHeadsetProfileStarting) {
                                try {
                                    mConnectedDevices.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    notifyEnumDeviceStarted(listener, false);
                                }
                            }
                            notifyEnumDeviceStarted(listener, true);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Looks the device up by address; returns null when it is not tracked.
     */
    public BtDevice findDevice(BluetoothDevice device) {
        return mConnectedDevices.get(device.getAddress());
    }

    /**
     * Returns null for an empty map and otherwise the map's live values view, which reflects later
     * adds and removals.
     */
    public Collection<BtDevice> getConnectedDevices() {
        synchronized (mConnectedDevices) {
            return mConnectedDevices.isEmpty() ? null : mConnectedDevices.values();
        }
    }

    /**
     * deviceName is compared, ignoring case, with the map keys, which addDevice sets to device
     * addresses. Throws when the adapter is null, that is before init found one or after destroy.
     */
    @Override
    public IDevice getDevice(Object caller, String deviceName) {
        validateClient(caller);
        if (mBluetoothAdapter == null) {
            throw new RuntimeException("BluetoothAdapter is null!");
        }

        BtDevice device;

        for (String key : mConnectedDevices.keySet()) {
            if (key.equalsIgnoreCase(deviceName)) {
                device = mConnectedDevices.get(key);
                return device;
            }
        }
        return null;
    }

    /**
     * Copies the current entries into a new list; the list is empty when nothing is tracked.
     */
    @Override
    public List<IDevice> getDevices() {
        List<IDevice> returnList = new ArrayList<>();

        for (String key : mConnectedDevices.keySet()) {
            returnList.add(mConnectedDevices.get(key));
        }
        return returnList;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Throws when the system lacks the Bluetooth feature. The receiver is registered only when
     * BluetoothManager is available, and proxies are requested later, by enumDevices or an adapter
     * STATE_ON broadcast, not here.
     */
    @Override
    public void init() {
        if (!mAppContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            throw new RuntimeException("Device does not support Bluetooth");
        }

        BluetoothManager btManager = (BluetoothManager) mAppContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (btManager != null) {
            mBluetoothAdapter = btManager.getAdapter();
            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
            intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
            mAppContext.registerReceiver(mBTReceiver, intentFilter);

            if (!isBluetoothEnabled()) {
                return;
            }
            mBluetoothHeadsetProxy = null;
            mBluetoothA2dpProxy = null;
        }
    }

    /**
     * A2DP takes precedence: while its proxy is held, its answer is final and the headset proxy is
     * not asked.
     */
    public boolean isDevicePlaybackStatePlaying(BtDevice device) {
        if (Build.VERSION.SDK_INT >= 31 && a.a(mAppContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        if (mBluetoothA2dpProxy != null) {
            return mBluetoothA2dpProxy.isA2dpPlaying(device.mDevice);
        }

        if (mBluetoothHeadsetProxy != null) {
            return mBluetoothHeadsetProxy.isAudioConnected(device.mDevice);
        }

        return false;
    }

    @Override
    public boolean isTransportEnabled(Object client) {
        validateClient(client);
        return isBluetoothEnabled();
    }

    /**
     * Adds the listener with a watch-all filter; a listener that is already registered keeps its
     * existing filter.
     */
    @Override
    public void registerListener(Object caller, IDevManagerListener listener) {
        validateClient(caller);
        synchronized (mCallbackList) {
            if (mCallbackList.get(listener) == null) {
                mCallbackList.put(listener, new WatchFilter(null));
            }
        }
    }

    /**
     * Throws IllegalStateException for a listener that is not registered.
     */
    @Override
    public void unRegisterListener(Object caller, IDevManagerListener listener) {
        validateClient(caller);
        synchronized (mCallbackList) {
            WatchFilter old = mCallbackList.get(listener);
            if (old == null) {
                throw new IllegalStateException("call registerListener first!");
            } else {
                mCallbackList.remove(listener);
            }
        }
    }
}
