/*
 * Manages the Bluz Bluetooth transport: it keeps a list of BluzBTDev objects and tells registered
 * IDevManagerListeners when devices are added or removed. init() finds the adapter and registers a
 * receiver for adapter state and ACL connect and disconnect broadcasts.
 * UpdateDeviceConnectionStatus and enumConnectedDevices, fed by the A2DP and headset profile
 * proxies, fill that list. Only audio/video class devices are kept, and every notification is
 * posted to a main-looper handler. The Bluz connector and manager are built in the order
 * initBluzConnector, createBluzManager, setupBluzManager, and torn down by releaseBluzManager and
 * releaseBluzConnector. The static iBluzDevice and mBluzManager are shared with BluzBTDev for
 * connecting and writing.
 */
package com.fennolor.libs.devicemanager.bluzBluetooth;

import core.device.manager.impl.bluz.BluetoothStateNotifier;
import core.device.manager.impl.bluz.BluetoothStateReceiver;
import core.device.manager.impl.bluz.BluzEventListener;
import core.device.manager.impl.bluz.BluzManagerStatusCallback;
import core.device.manager.impl.bluz.CustomCommandHandler;
import core.device.manager.impl.bluz.DeviceAddedNotifier;
import core.device.manager.impl.bluz.DeviceRemovedNotifier;
import core.device.manager.impl.bluz.DiscoveryCallback;
import core.device.manager.impl.bluz.EnumDevicesTask;
import core.device.manager.impl.bluz.EnumStartedNotifier;
import core.device.manager.impl.bluz.ConnectionCallback;
import core.device.manager.impl.bluz.ProfileServiceListener;

import core.util.log.debug.DebugLog;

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
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Keep;
import android.util.Log;

import com.fennolor.libs.devicemanager.base.IDevManager;
import com.fennolor.libs.devicemanager.base.IDevManagerListener;
import com.fennolor.libs.devicemanager.base.IDevice;
import com.fennolor.libs.devicemanager.base.LibraryConfig;
import com.fennolor.libs.devicemanager.base.impl.ManagerImpl;

import connector.BluzConnectorImpl;

import bluz.sdk.core.connector.BluzConnector;
import bluz.sdk.core.connector.BluzConnectorFactory;

import bluz.sdk.core.manager.BluzManager;
import bluz.sdk.core.manager.CustomCommandListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Keep
public class BluzBTDevManager extends ManagerImpl implements IDevManager {
    public static final String TAG = "BluzBTDevManager";
    public static final boolean DBG = LibraryConfig.BLUETOOTH_MANAGER;

    public final Context mAppContext;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothHeadset mBluetoothHeadsetProxy;
    public BluetoothA2dp mBluetoothA2dpProxy;
    public final Handler mHandler;
    
    /**
     * Known devices, keyed in practice by address; several methods lock on this list, and
     * enumConnectedDevices calls notifyAll on it once both profiles are enumerated.
     */
    public final ArrayList<BluzBTDev> mlistPairedDevices = new ArrayList<BluzBTDev>();

    /**
     * Holds no data and ignores devTypes, so mCallbackList works only as a set of listeners.
     */
    private static class CallbackEntry {

        public CallbackEntry(String[] devTypes) {
        }
    }

    public final ConcurrentHashMap<IDevManagerListener, CallbackEntry> mCallbackList = new ConcurrentHashMap<IDevManagerListener, CallbackEntry>();
    
    /**
     * Both flags start true; enumConnectedDevices clears the one for the profile it finished, and
     * RemoveAllDevices sets both back to true.
     */
    public boolean mEnumA2dpProfileStarting = true;
    public boolean mEnumHeadsetProfileStarting = true;
    
    /**
     * Written into BluzConnectorFactory.uuid just before the connector is created.
     */
    public final UUID UUID_CREATIVE = UUID.fromString("42CD4E59-FBE0-4bc9-84F3-39F9C64253E7");

    @Keep
    public final BroadcastReceiver mBTReceiver = new BluetoothStateReceiver(this);

    public final BluetoothProfile.ServiceListener mBtProfileSvcListener = new ProfileServiceListener(this);

    /**
     * Static so that BluzBTDev.ConnectThread can cast it and call connect, and so
     * startDeviceBluzDiscovery can use it; both fail with a NullPointerException while it is null.
     */
    public static BluzConnector iBluzDevice;
    public BluzConnector mBluzConnector;
    /**
     * Static so BluzBTDev.writeData can reach it through getBluzManager; it is null before
     * createBluzManager succeeds and after releaseBluzManager.
     */
    public static BluzManager mBluzManager = null;
    public BluzBTDev targetDevice;
    public BluzConnector.DiscoveryListener mOnDiscoveryListener = new DiscoveryCallback(this);
    public BluzConnector.ConnectionListener mOnConnectionListener = new ConnectionCallback(this);
    
    public CustomCommandListener onCustomCommandListener = new CustomCommandHandler(this);


    /**
     * Creates the connector lazily, once; Looper.prepare throws if the calling thread already has
     * a looper, so creation must happen on a thread that lacks one.
     */
    private BluzConnector getBluzConnector(){
    	Log.v(TAG,"[getBluzConnector]");
    	if ( mBluzConnector == null ) {
            BluzConnectorFactory.uuid = UUID_CREATIVE;
            Looper.prepare();
            mBluzConnector = BluzConnectorFactory.create(
                mAppContext,
                "SPP_ONLY");
        }
    	return mBluzConnector;
     }
    /**
     * Detaches both listeners before closing, then drops the reference so the next
     * initBluzConnector builds and wires a new connector.
     */
    public final void releaseBluzConnector(){
        if (mBluzConnector != null) {
            ((BluzConnectorImpl)(mBluzConnector)).connectionListener = null;
            ((BluzConnectorImpl)(mBluzConnector)).discoveryListener = null;
            ((BluzConnectorImpl)(mBluzConnector)).close();
            mBluzConnector = null;
        }
     }
    /**
     * Resets the four slot fields to -1 before release, and nulls the static field so
     * getBluzManager returns null afterwards.
     */
    public final void releaseBluzManager() {
        if (mBluzManager != null) {
            mBluzManager.deviceSlot = -1;
            mBluzManager.profileSlot = -1;
            mBluzManager.headsetSlot = -1;
            mBluzManager.a2dpSlot = -1;
            mBluzManager.release();
            mBluzManager = null;
        }
    }
    /**
     * Does nothing but log unless createBluzManager has already built a manager; otherwise it
     * starts it, marks it ready, sets a timeout of 100 and attaches the event and custom-command
     * listeners.
     */
    public final synchronized void setupBluzManager(){
        if(mBluzManager == null){
            Log.d("BluzBTDevManager", "mBluzManager is null");
        } else {
            mBluzManager.start();
            mBluzManager.ready = true;
            mBluzManager.setTimeout(100);
            mBluzManager.eventListener = new BluzEventListener(this);
            if (mBluzManager != null) {
                mBluzManager.addCustomCommandListener(onCustomCommandListener);
            }
        }
    }
    /**
     * Only the call that creates the connector wires the connection and discovery listeners; later
     * calls return the existing connector unchanged.
     */
    public BluzConnector initBluzConnector() {
    	Log.e(TAG, "[initBluzConnector]");
    	
        if(mBluzConnector == null){
            mBluzConnector = getBluzConnector();
            if (mBluzConnector != null) {
                Log.d("BluzBTDevManager", "mBluzConnector not null");
                ((BluzConnectorImpl)(mBluzConnector)).connectionListener = mOnConnectionListener;
                ((BluzConnectorImpl)(mBluzConnector)).discoveryListener = mOnDiscoveryListener;
            }
        }
        return mBluzConnector;
    }
    /**
     * The handler is bound to the main looper, so every notifier posted by this class runs on the
     * main thread.
     */
    public BluzBTDevManager(final Context appContext) {
        mHandler = new Handler(appContext.getMainLooper());
        mAppContext = appContext;
    }

    /**
     * Builds the BluzBTDev before checking its class; a device whose getName() returns null makes
     * toUpperCase throw, and a device outside the kept class is not listed and null is returned.
     */
    public final BluzBTDev AddDevice(BluetoothDevice device)
    {
    	BluzBTDev _device = new BluzBTDev(
    	        device.getAddress(),
    	        device.getName().toUpperCase(),
    	        device.getName(),
    	        mHandler,
    	        device, mBluetoothAdapter,
    	        mAppContext);
    	int majorClass = device.getBluetoothClass().getMajorDeviceClass();
    	Log.e(TAG, DebugLog.message("Adding BT Device = ")
    			.append(device.getName()).append(" : ")
    			.append(device.getAddress()).append(" : ")
    			.append(majorClass).toString());
    	// Only devices whose major class is 0x0400 (audio/video) are listed; any other device is built,
    	// then dropped, and null is returned.
    	if(majorClass == 0x0400)
    	{
    		mlistPairedDevices.add(_device);
    		return _device;
    	
    	}
    	return null;	
    	
    }
    /**
     * Linear search comparing address strings; it takes no lock itself, so callers hold the list
     * lock where needed.
     */
    private BluzBTDev FindDevice(BluetoothDevice device)
    {
        for(BluzBTDev _device: mlistPairedDevices) 
        {
        	if(_device.getAddress().equals(device.getAddress()))
        	{
        		return _device;
        	}
        }
        return null;
    }
    /**
     * Clearing both flags back to true means enumConnectedDevices must again finish both profiles
     * before notifyAll fires.
     */
    public final void RemoveAllDevices()
    {
        synchronized(mlistPairedDevices) {
        	mlistPairedDevices.clear();
        	mEnumA2dpProfileStarting = true;
        	mEnumHeadsetProfileStarting = true;
        }
    }
    /**
     * Returns the removed entry so the caller can announce it, or null if the address was not
     * listed.
     */
    private BluzBTDev RemoveDevice(BluetoothDevice device)
    {
        BluzBTDev _removedDevice = FindDevice(device);
    	
        if(_removedDevice != null)
    		mlistPairedDevices.remove(_removedDevice);
        
        return _removedDevice;
    }
        
    /**
     * A connect event adds the device if it is new, then announces it; a disconnect event
     * announces it only if it was actually listed and removed. The list lock is held throughout,
     * and the mCallbackList lock is nested inside it.
     */
    public final void UpdateDeviceConnectionStatus(boolean CONNECTED, BluetoothDevice device)
    {
    	Log.e(TAG, DebugLog.message("Device Connection Status changed : ")
    			.append(device.getName()).append(" : ")
    			.append(device.getAddress()).toString());
    	
        synchronized(mlistPairedDevices) {
        	// the connected device is reported as added
        	if(CONNECTED)
        	{
                BluzBTDev _addedDevice = FindDevice(device);
                if (_addedDevice == null) {
                    // May still be null for a device outside the kept class, and in that case no
                    // listener is notified.
                    _addedDevice = AddDevice(device);
                }
                if (_addedDevice != null) {
                    // Locks the same object as registerListener and unRegisterListener, so no
                    // listener is added or removed while this loop posts.
                    synchronized(mCallbackList) {
                        for (IDevManagerListener listener : mCallbackList.keySet()) {
                            notifyDeviceAdded(listener, _addedDevice);
                        }
                    }
                }
        		
        		
        	}
        	else{
        		BluzBTDev _removedDevice = RemoveDevice(device);
        		
        		if(_removedDevice != null)
        		{
                            synchronized(mCallbackList) {
                                for (IDevManagerListener listener : mCallbackList.keySet()) {
                                    notifyDeviceRemoved(listener, _removedDevice);
                                }
                        }
        		}
        		
        	}
        	
        }
    }

    /**
     * Requires initBluzConnector to have produced a connector; without one, the static manager is
     * set to null rather than left as it was.
     */
    public final synchronized void createBluzManager(){
        
        if(mBluzConnector == null){
            Log.d("BluzBTDevManager", "mBluzConnector is null");
            mBluzManager = null;
        } else {
            Log.d("BluzBTDevManager", "create Bluz Manager ********");
            mBluzManager = new BluzManager(
                mAppContext,
                mBluzConnector,
                new BluzManagerStatusCallback(this));
        }
    }
    
    /**
     * Uses mBluetoothAdapter, so it must run before destroy() nulls the adapter.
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
     * Accepts only A2DP or headset proxies and throws for any other profile. A device seen in both
     * profiles gets both flags. notifyAll runs only once both profiles are done: if A2DP finishes
     * first, the flags are false and true and nothing is woken, and when headset then finishes,
     * both are false and waiters on the list wake.
     */
    public final void enumConnectedDevices(BluetoothProfile profile) {
        synchronized(mlistPairedDevices) {
            boolean isA2dpProfile = false;

            if (profile instanceof BluetoothA2dp) {
                isA2dpProfile = true;
            } else if (profile instanceof BluetoothHeadset) {
            } else {
                throw new IllegalStateException("enumerating unknown profile");
            }

            List<BluetoothDevice> lstDevices = profile.getConnectedDevices();
            if (DBG) {
                new StringBuilder().append("enumConnectedDevices> no. of connected devices: ").append(lstDevices.size()).toString();
            }

            for (BluetoothDevice device: lstDevices) {
                if (DBG) {
                    new StringBuilder().append("enumConnectedDevices> device name: ").append(device.getName()).append(" @ ").append(device.getAddress()).toString();
                }

                BluzBTDev _device = FindDevice(device);
                if (_device == null) {
                    _device = AddDevice(device);
                }
                if (_device != null) {
                    if (isA2dpProfile) {
                        _device.setSupportA2dpProfile();
                    } else {
                        _device.setSupportHeadsetProfile();
                    }
                }
            }

            if (isA2dpProfile) {
                mEnumA2dpProfileStarting = false;
            } else {
                mEnumHeadsetProfileStarting = false;
            }

            if (!mEnumA2dpProfileStarting && !mEnumHeadsetProfileStarting) {
                mlistPairedDevices.notifyAll();
            }
        }
    }
    public static BluzManager getBluzManager(){
    	return mBluzManager;
     }
    /**
     * The proxy arrives asynchronously through mBtProfileSvcListener; the request is skipped if a
     * proxy is already held.
     */
    private void initBluetoothA2dpProxy() {
        if (mBluetoothA2dpProxy != null) {
            return;
        }

        mBluetoothAdapter.getProfileProxy(
            mAppContext,
            mBtProfileSvcListener,
            BluetoothProfile.A2DP);
    }

    private void initBluetoothHeadsetProxy() {
        if (mBluetoothHeadsetProxy != null) {
            return;
        }

        mBluetoothAdapter.getProfileProxy(
            mAppContext,
            mBtProfileSvcListener,
            BluetoothProfile.HEADSET);
    }

    private boolean isBluetoothEnabled() {
        return mBluetoothAdapter.isEnabled();
    }

    private void notifyBluetoothStateChange(boolean bEnabled) {
        mHandler.post(new BluetoothStateNotifier(this, bEnabled));
    }

    public final void notifyDeviceAdded(IDevManagerListener listener, BluzBTDev _device) {
    	Log.e(TAG, "device added");
        mHandler.post(new DeviceAddedNotifier(this, listener, _device));
    }

    private void notifyDeviceRemoved(IDevManagerListener listener, BluzBTDev _device) {
        mHandler.post(new DeviceRemovedNotifier(this, listener, _device));
    }

    private void notifyEnumDeviceStarted(IDevManagerListener listener, boolean bForceInvokeDeviceAdded) {
        mHandler.post(new EnumStartedNotifier(this, listener, bForceInvokeDeviceAdded));
    }

    /**
     * Native discovery means requesting both profile proxies, whose callbacks lead to
     * enumConnectedDevices.
     */
    public final void startDeviceAndroidNativeDiscovery() {
        initBluetoothHeadsetProxy();
        initBluetoothA2dpProxy();
    }
    public final void startDeviceBluzDiscovery() {
            iBluzDevice.startDiscovery();
    }

    public final void stopDeviceAndroidNativeDiscovery() {
        destroyBluetoothHeadsetProxy();
        destroyBluetoothA2dpProxy();
    }

    /**
     * Closes the proxies while the adapter is still set, then unregisters the receiver, which
     * throws if init() never registered it. Finally it clears listeners and devices and drops the
     * adapter.
     */
    @Override
    public void destroy() {
        stopDeviceAndroidNativeDiscovery();
        mAppContext.unregisterReceiver(mBTReceiver);

        synchronized(mCallbackList) {
            mCallbackList.clear();
        }

        RemoveAllDevices();
        mBluetoothAdapter = null;
    }

    /**
     * devTypes is ignored, and each call starts a new thread running EnumDevicesTask for the given
     * listener.
     */
    @Override
    public void enumDevices(Object tag, String[] devTypes, IDevManagerListener listener) {
        validateClient(tag);

        new Thread(new EnumDevicesTask(this, listener)).start();
    }

    /**
     * Requires init() to have set the adapter. A match by address is also stored in targetDevice,
     * and the list is scanned without taking its lock.
     */
    @Override
    public IDevice getDevice(Object tag, String uri) {
        validateClient(tag);

        if (null == mBluetoothAdapter) {
            throw new RuntimeException("BluetoothAdapter is null!");
        }

        for(BluzBTDev _device: mlistPairedDevices) 
        {
        	if(_device.getAddress().equals(uri))
        	{
        		targetDevice = _device;
        		return targetDevice;
        	}
        }
          
        return null;
    }

    /**
     * Returns a new list, so later changes to mlistPairedDevices do not show in it, but the copy
     * is made without taking the list lock.
     */
    @Override
    public List<IDevice> getDevices() {
        List<IDevice> lstDevices = new ArrayList<IDevice>();
        
            for(BluzBTDev _device: mlistPairedDevices) 
            {
            	
            		lstDevices.add(_device);
            	
            }

        return lstDevices;
    }

    @Override
    public String getTag() {
        return "BluzBTDevManager";
    }

    /**
     * Throws unless the platform reports the Bluetooth feature; it then takes the adapter from
     * BluetoothManager and registers mBTReceiver for adapter state and ACL connect and disconnect
     * broadcasts.
     */
    @Override
    public void init() {
        if (!mAppContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            throw new RuntimeException("Device does not support Bluetooth LE");
        }

        BluetoothManager btManager = (BluetoothManager) mAppContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = btManager.getAdapter();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mAppContext.registerReceiver(mBTReceiver, intentFilter);

        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothHeadsetProxy = null;
            mBluetoothA2dpProxy = null;
        }
    }

    @Override
    public boolean isTransportEnabled(Object tag) {
        validateClient(tag);

        return isBluetoothEnabled();
    }

    /**
     * Registering the same listener twice keeps a single entry.
     */
    @Override
    public void registerListener(Object tag, IDevManagerListener listener) {
        validateClient(tag);

        synchronized(mCallbackList) {
            if (mCallbackList.get(listener) == null) {
                mCallbackList.put(listener, new CallbackEntry(null));
            }
        }
    }

    /**
     * Throws if the listener is not registered, so a double unregister fails on the second call.
     */
    @Override
    public void unRegisterListener(Object tag, IDevManagerListener listener) {
        validateClient(tag);

        synchronized(mCallbackList) {
            if (mCallbackList.get(listener) == null) {
                throw new IllegalStateException("call registerListener first!");
            }

            mCallbackList.remove(listener);
        }
    }
}
