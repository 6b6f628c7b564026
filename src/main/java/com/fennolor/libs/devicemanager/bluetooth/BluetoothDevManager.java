/*
 * Tracks Bluetooth devices connected over the headset and A2DP profiles, keyed by address, and
 * tells registered listeners when a watched device appears or disappears. init() fetches the
 * adapter and registers a broadcast receiver for adapter state and ACL connect or disconnect
 * actions. updateDeviceConnectionStatus then adds or removes map entries and posts per-listener
 * notifications to a main-looper handler. enumDevices uppercases the watched name prefixes,
 * requests both profile proxies and starts a background task. enumConnectedDevices records each
 * delivered proxy's devices and, once both profiles are done, calls notifyAll on the device map,
 * which also guards the two "starting" flags. destroy() releases everything, so init() must run
 * again before reuse.
 */
package com.fennolor.libs.devicemanager.bluetooth;

import support.bluetooth.manager.core.callbacks.BluetoothEventReceiver;
import support.bluetooth.manager.core.callbacks.BluetoothStateNotifier;
import support.bluetooth.manager.core.callbacks.DeviceAddedNotifier;
import support.bluetooth.manager.core.callbacks.DeviceRemovedNotifier;
import support.bluetooth.manager.core.callbacks.EnumDevicesTask;
import support.bluetooth.manager.core.callbacks.EnumStartedNotifier;
import support.bluetooth.manager.core.callbacks.ProfileServiceListener;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import androidx.annotation.Keep;

import com.fennolor.libs.devicemanager.base.IDevManager;
import com.fennolor.libs.devicemanager.base.IDevManagerListener;
import com.fennolor.libs.devicemanager.base.IDevice;
import com.fennolor.libs.devicemanager.base.LibraryConfig;
import com.fennolor.libs.devicemanager.base.impl.ManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

@Keep
public class BluetoothDevManager extends ManagerImpl implements IDevManager {
	/**
	 * Per-listener filter: uppercase name prefixes, where null or empty means every device is
	 * watched (see isWatchedDevice).
	 */
	public static class ListenerInfo {
		public final String[] watchedNames;
		public ListenerInfo(String[] watchedNames) { this.watchedNames = watchedNames; }
	}

	public static final String TAG = "BluetoothDevManager";
	public static final boolean DBG = LibraryConfig.BLUETOOTH_MANAGER;
	public final Context mAppContext;
	public BluetoothAdapter mBluetoothAdapter;
	/**
	 * Bound to the main looper, so every notifier runnable posted here runs on the main thread,
	 * never on the caller's thread.
	 */
	public final Handler mHandler;

	/** Profile proxies - lazily initialized when necessary **/
	public BluetoothHeadset mBluetoothHeadsetProxy;
	/**
	 * Both proxies stay null until requested, and the destroy methods null them again after
	 * closing.
	 */
	public BluetoothA2dp mBluetoothA2dpProxy;

	/** Mapping of device address to device instance */
	public final ConcurrentHashMap<String, BluetoothDev> mConnectedDevices;
	/**
	 * Listener to filter map; iteration and registration both synchronize on this map so
	 * notifications never interleave with changes.
	 */
	public final ConcurrentHashMap<IDevManagerListener, ListenerInfo> mCallbackList;

	/**
	 * True until enumConnectedDevices has processed that profile; only when both are false are
	 * waiters on mConnectedDevices woken, and removeAllDevices sets both back to true.
	 */
	public boolean mEnumA2dpProfileStarting = true;
	public boolean mEnumHeadsetProfileStarting = true;

	/** Receive Bluetooth state change events */
	@Keep
	public final BroadcastReceiver mBTReceiver = new BluetoothEventReceiver(this);

	/**
	 * One listener instance serves both the headset and the A2DP proxy requests.
	 */
	public final BluetoothProfile.ServiceListener mBtProfileSvcListener = new ProfileServiceListener(this);

	public BluetoothDevManager(Context applicationContext) {
		mConnectedDevices = new ConcurrentHashMap<String, BluetoothDev>();
		mCallbackList = new ConcurrentHashMap<IDevManagerListener, BluetoothDevManager.ListenerInfo>();
		mHandler = new Handler(applicationContext.getMainLooper());
		mAppContext = applicationContext;
	}

	/**
	 * A null device name becomes an empty uppercase name; put replaces any entry with the same
	 * address, so callers look the address up first.
	 */
	private BluetoothDev addDevice(BluetoothDevice device) {
		String upperName = "";
		if (device.getName()!=null)
			upperName = device.getName().toUpperCase(Locale.ENGLISH);
		BluetoothDev dev = new BluetoothDev(device.getAddress(), upperName, device.getName(), mHandler, device, mBluetoothAdapter);
		mConnectedDevices.put(device.getAddress(), dev);
		return dev;
	}

	/**
	 * closeProfileProxy needs mBluetoothAdapter, so this must run before destroy() nulls the
	 * adapter.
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

	/** Get the list of connected devices and add them to our collection **/
	public final void enumConnectedDevices(BluetoothProfile profileProxy) {
		// Holding the map's monitor is required both for notifyAll and to keep flag updates
		// consistent with removeAllDevices.
		synchronized (mConnectedDevices) {
			boolean handlingA2dp = false;
			// Only A2DP and headset proxies are accepted; any other profile type throws.
			if (profileProxy instanceof BluetoothA2dp) {
				handlingA2dp = true;
			} else if (profileProxy instanceof BluetoothHeadset) {
				handlingA2dp = false;
			} else {
				throw new IllegalStateException("enumerating unknown profile");
			}

			List<BluetoothDevice> a2dpConnectedDevices = profileProxy.getConnectedDevices();
			for (BluetoothDevice device : a2dpConnectedDevices) {
				// Reusing an existing entry lets one device carry both flags, e.g. a headset found
				// first by the headset proxy gains the A2DP flag when the A2DP proxy lists the
				// same address.
				BluetoothDev dev = mConnectedDevices.get(device.getAddress());
				if (dev == null)
					dev = addDevice(device);

				if (handlingA2dp)
					dev.setSupportA2dpProfile();
				else
					dev.setSupportHeadsetProfile();
			}

			if (handlingA2dp)
				mEnumA2dpProfileStarting = false;
			else
				mEnumHeadsetProfileStarting = false;
			// The second profile to finish triggers the wake-up, whichever order the proxies
			// arrive in.
			if ((!mEnumA2dpProfileStarting) && (!mEnumHeadsetProfileStarting)) {
				// both profiles enumerated: wake up threads waiting on the device list
				mConnectedDevices.notifyAll();
			}
		}
	}

	private BluetoothDev findDevice(BluetoothDevice device) {
		return mConnectedDevices.get(device.getAddress());
	}

	private void initBluetoothA2dpProxy() {
		if (mBluetoothA2dpProxy != null) {
			// should never reach here
			return;
		}

		// the proxy is delivered asynchronously to mBtProfileSvcListener
		mBluetoothAdapter.getProfileProxy(mAppContext, mBtProfileSvcListener, BluetoothProfile.A2DP);
	}

	private void initBluetoothHeadsetProxy() {
		if (mBluetoothHeadsetProxy != null) {
			// should never reach here
			return;
		}

		// the proxy is delivered asynchronously to mBtProfileSvcListener
		mBluetoothAdapter.getProfileProxy(mAppContext, mBtProfileSvcListener, BluetoothProfile.HEADSET);
	}

	private boolean isBluetoothEnabled() {
		return mBluetoothAdapter.isEnabled();
	}

	/**
	 * Prefix match on names already uppercased by the caller, e.g. prefixes {"JBL"} match "JBL
	 * FLIP" but not "MY JBL"; a null name matches only when the list is null or empty, and an
	 * empty-string prefix matches any non-null name.
	 */
	public final boolean isWatchedDevice(String upCasedeviceName, String[] watchedDeviceNames) {
		if ( null==watchedDeviceNames || watchedDeviceNames.length<1) {
			return true;
		} else {
			for (String name: watchedDeviceNames) {
				if ( upCasedeviceName!=null && upCasedeviceName.startsWith(name) ) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Listener callbacks run asynchronously on the main thread, after the caller's locks are
	 * released.
	 */
	private void notifyBluetoothStateChange(boolean enabled) {
		mHandler.post(new BluetoothStateNotifier(this, enabled));
	}

	private void notifyDeviceAdded(IDevManagerListener cb, BluetoothDev dev) {
		mHandler.post(new DeviceAddedNotifier(this, cb, dev));
	}

	private void notifyDeviceRemoved(IDevManagerListener cb, BluetoothDev dev) {
		mHandler.post(new DeviceRemovedNotifier(this, cb, dev));
	}

	private void notifyEnumDeviceStarted(IDevManagerListener cb, boolean isWatchAll) {
		mHandler.post(new EnumStartedNotifier(this, cb, isWatchAll));
	}

	/**
	 * Resetting the flags makes the next enumeration wait for both profiles again.
	 */
	public final void removeAllDevices() {
		synchronized (mConnectedDevices) {
			mConnectedDevices.clear();
			mEnumA2dpProfileStarting = true;
			mEnumHeadsetProfileStarting = true;
		}
	}

	/**
	 * Returns the removed instance, or null when the address was not tracked.
	 */
	private BluetoothDev removeDevice(BluetoothDevice device) {
		BluetoothDev dev = mConnectedDevices.get(device.getAddress());
		if (dev == null) {
			return null;
		}
		mConnectedDevices.remove(device.getAddress());
		return dev;
	}

	/**
	 * Both requests are asynchronous; the proxies arrive later through mBtProfileSvcListener.
	 */
	public final void startDeviceDiscovery() {
		initBluetoothHeadsetProxy();
		initBluetoothA2dpProxy();
	}

	public final void stopDeviceDiscovery() {
		destroyBluetoothHeadsetProxy();
		destroyBluetoothA2dpProxy();
	}

	/**
	 * Locks are always taken in the order mConnectedDevices, then mCallbackList.
	 */
	public final void updateDeviceConnectionStatus(boolean connected, BluetoothDevice device) {
		synchronized(mConnectedDevices) {
			if ( connected ) {
				BluetoothDev dev = mConnectedDevices.get(device.getAddress());
				// Only a newly seen address notifies listeners; a repeated connect for a known
				// address does nothing.
				if (null == dev) {
					dev = addDevice(device);
					synchronized(mCallbackList) {
						for (IDevManagerListener cb: mCallbackList.keySet()) {
							ListenerInfo info = mCallbackList.get(cb);
							if (isWatchedDevice(dev.getUpCaseName(), info.watchedNames)) {
								// Matching listeners are still skipped when getFriendlyName()
								// returns null.
								if (dev.getFriendlyName()!=null) {
									notifyDeviceAdded(cb, dev);
								}
							}
						}
					}
				}
			} else {
				BluetoothDev dev = removeDevice(device);
				// A disconnect for an unknown address returns early with no notification.
				if (dev == null) {
					return;
				}

				synchronized(mCallbackList) {
					for (IDevManagerListener cb: mCallbackList.keySet()) {
						ListenerInfo info = mCallbackList.get(cb);
						if (isWatchedDevice(dev.getUpCaseName(), info.watchedNames))
							notifyDeviceRemoved(cb, dev);
					}
				}
			}
		}
	}

	// ------------- public api -------------------------

	/**
	 * Destroy this library. After calling this, init() must be called again to start using it again.
	 */
	@Override
	public void destroy() {
		// Proxies are closed before the adapter is nulled below, because closing them uses the
		// adapter.
		stopDeviceDiscovery();
		// Android throws IllegalArgumentException here if the receiver is not registered, e.g.
		// when init() was never called.
		mAppContext.unregisterReceiver(mBTReceiver);
		synchronized(mCallbackList) {
			mCallbackList.clear();
		}
		removeAllDevices();
		mBluetoothAdapter = null;
	}

	@Override
	public void enumDevices(Object client, String[] watchingDeviceNames, IDevManagerListener callback) {
		// watchingDeviceNames must be non-null, since its length is read directly; an empty array
		// watches every device.
		validateClient(client);

		String[] upCasedeviceName = new String[watchingDeviceNames.length];
		for (int i=0; i<watchingDeviceNames.length; i++)
			upCasedeviceName[i] = watchingDeviceNames[i].toUpperCase(Locale.ENGLISH);

		startDeviceDiscovery();
		// Enumeration runs off the calling thread so waiting for the proxies does not block it.
		new Thread(new EnumDevicesTask(this, callback, upCasedeviceName)).start();
	}

	@Override
	public IDevice getDevice(Object client, String addr) {
		// Builds a fresh BluetoothDev that is not added to mConnectedDevices; a malformed address
		// makes getRemoteDevice throw IllegalArgumentException, which ends in null.
		validateClient(client);
		
		if (mBluetoothAdapter == null) {
			throw new RuntimeException("BluetoothAdapter is null!");
		}

		try {
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(addr);
			if (device != null) {
				String upperName = "";
				if (device.getName()!=null)
					upperName = device.getName().toUpperCase(Locale.ENGLISH);
				return (IDevice)new BluetoothDev(device.getAddress(), upperName, device.getName(), mHandler, device, mBluetoothAdapter);
			}
		} catch (IllegalArgumentException e) {
			// invalid device address
		}
		return null;
	}

	@Override
	public List<IDevice> getDevices() {
		// Returns a new list, so callers can modify it without touching the tracked map.
		ArrayList<IDevice> devices = new ArrayList<>();
		for ( String addr : mConnectedDevices.keySet() ) {
			devices.add(mConnectedDevices.get(addr));
		}
		return devices;
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public void init() {
		// validate if device supports Bluetooth
		if (!mAppContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
			throw new RuntimeException("Device does not support Bluetooth LE");
		}

		int sdkVersion = Build.VERSION.SDK_INT;

		final BluetoothManager bluetoothManager = (BluetoothManager) mAppContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// start listening for bluetooth state change intents
		// register an intent filter for the bluetooth adapter event
		IntentFilter filter = new IntentFilter();
		// State changes plus ACL connect and disconnect are the only broadcasts the receiver gets.
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		mAppContext.registerReceiver(mBTReceiver, filter);

		if (isBluetoothEnabled()) {
			mBluetoothHeadsetProxy = null;
			mBluetoothA2dpProxy = null;
		}
	}

	@Override
	public boolean isTransportEnabled(Object client) {
		validateClient(client);
		// Requires init() to have set the adapter; after destroy() it is null.
		return mBluetoothAdapter.isEnabled();
	}

	@Override
	public void registerListener(Object client, IDevManagerListener cb) {
		this.validateClient(client);
		synchronized(mCallbackList) {
			// Registering the same listener again keeps its existing filter instead of resetting
			// it.
			if (mCallbackList.get(cb) == null) {
				// null watched device names: every device is watched
				mCallbackList.put(cb, new ListenerInfo(null));
			}
		}
	}

	@Override
	public void unRegisterListener(Object client, IDevManagerListener cb) {
		this.validateClient(client);
		synchronized (mCallbackList) {
			// Removing a listener that was never registered, or was cleared by destroy(), throws.
			if (mCallbackList.get(cb) == null) {
				throw new IllegalStateException("call registerListener first!");
			}

			mCallbackList.remove(cb);
		}
	}
}
