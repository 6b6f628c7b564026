/*
 * Models one Bluetooth device that is reached through the Bluz connector and command manager held
 * statically by BluzBTDevManager. connect() starts a background ConnectThread that hands the
 * device to that shared connector and marks the state STATE_CONNECTING. connected() moves the
 * state to STATE_CONNECTED, which posts a ConnectStatusNotifier to the handler. writeData() sends
 * only while connected, and it fetches the static BluzManager on each call. The state is read and
 * written under this object's lock. Listeners sit in a concurrent set that has a size cap, and
 * read data is passed on by posting a ReadDataNotifier to the same handler.
 */
package com.fennolor.libs.devicemanager.bluzBluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Process;
import androidx.annotation.Keep;
import android.util.Log;

import com.fennolor.libs.devicemanager.base.IDeviceListener;
import com.fennolor.libs.devicemanager.base.LibraryConfig;

import core.util.log.debug.DebugLog;
import core.device.manager.impl.device.base.AbstractDevice;
import core.device.manager.impl.bluz.ConnectStatusNotifier;
import core.device.manager.impl.bluz.ReadDataNotifier;

import connector.BluzConnectorImpl;

import bluz.sdk.core.manager.BluzManager;

import io.netty.util.internal.ConcurrentSet;

import java.util.Arrays;

/**
 * Represents a bluetooth transport device
 */
@Keep
public class BluzBTDev extends AbstractDevice {
    public static final String TAG = "BluetoothDev";
    /**
     * Gates the debug logging in this class; it is fixed at class load from LibraryConfig.
     */
    public static final boolean DBG = LibraryConfig.BLUETOOTH_MANAGER;

    public final BluetoothDevice mDevice;
    public final BluetoothAdapter mAdapter;
    public final Handler mHandler;
    public final Context mAppContext;

    /**
     * Command key sent with every outgoing data write, computed once per instance by
     * BluzManager.keyFor.
     */
    public final int KEY_SEND = BluzManager.keyFor(4, 136);

    /**
     * Reassigned from BluzBTDevManager.getBluzManager() on each writeData call, not set at
     * construction.
     */
    public BluzManager mBluzManager;

    public ConnectedThread mConnectedThread;
    public ConnectThread mConnectThread;

    public static final int MAX_LISTENER = 20;

    public boolean mSupportA2dpProfile = false;

    public boolean mSupportHeadsetProfile = false;

    /**
     * The methods here use it only through the synchronized getState and setState, so reads and
     * writes lock on this device object.
     */
    public ConnectionState mState = ConnectionState.STATE_DISCONNECTED;

    /**
     * Thread-safe set; registerListener refuses duplicates and unRegisterListener rejects unknown
     * entries.
     */
    public final ConcurrentSet<IDeviceListener> mListeners = new ConcurrentSet<IDeviceListener>();

    /**
     * Set under the object lock by SuspendReadThread.
     */
    public boolean mbSuspendRead = false;

    public BluzBTDev(String address, String upperName, String name, Handler handler,
              BluetoothDevice device, BluetoothAdapter adapter, Context appContext) {
        super(address, upperName, name);

        mDevice = device;
        mAdapter = adapter;

        mHandler = handler;
        mAppContext = appContext;
    }

    private synchronized ConnectionState getState() {
        return mState;
    }

    private void notifyConnectStatus(boolean isConnect) {
        mHandler.post(new ConnectStatusNotifier(this, isConnect));
    }

    /**
     * Only a move into STATE_CONNECTED posts a connect-status notification, and it does so on
     * every such call, even if the state was already connected; moves to CONNECTING or
     * DISCONNECTED post nothing.
     */
    private synchronized void setState(ConnectionState state) {
        if (DBG) {
            DebugLog.message("setState> ").append(mState).append(" -> ").append(state).toString();
        }
        mState = state;

        // report the connected state
        if (ConnectionState.STATE_CONNECTED == mState) {
            notifyConnectStatus(true);
        }
    }

    @Override
    public synchronized void SuspendReadThread(boolean bSuspend) {
        mbSuspendRead = bSuspend;
    }

    public enum ConnectionState {
        STATE_DISCONNECTED,
        STATE_CONNECTING,
        STATE_CONNECTED,
    }

    /**
     * Runs the connect call on a background-priority thread so connect() returns at once; it casts
     * the static BluzBTDevManager.iBluzDevice to BluzConnectorImpl, so that field must hold such
     * an object before the thread starts.
     */
    private class ConnectThread extends Thread {

        public final BluetoothDevice device;

        public ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            ((BluzConnectorImpl) BluzBTDevManager.iBluzDevice).connect(device);
        }
    }

    /**
     * Its run body is empty, so the thread ends right after connected() starts it.
     */
    private class ConnectedThread extends Thread {

        public ConnectedThread() {
        }

        @Override
        public void run() {
        	// do nothing.
        	
        }
    }

    /**
     * Older threads are only dereferenced, not interrupted or joined; a fresh ConnectThread is
     * started before the state changes to STATE_CONNECTING.
     */
    @Override
    public synchronized void connect() {
        // Drop any thread attempting to make a connection
        if ((getState() == ConnectionState.STATE_CONNECTING) &&
                (mConnectThread != null)) {
            mConnectThread = null;
        }

        // Drop any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread = null;
        }

        mConnectThread = new ConnectThread(mDevice);
        mConnectThread.start();
        setState(ConnectionState.STATE_CONNECTING);
    }

    /**
     * Clears both thread references, starts an empty ConnectedThread, then sets STATE_CONNECTED,
     * which through setState posts the connect-status notification.
     */
    public synchronized void connected() {
        Log.e(TAG, "connected>");
        // Drop the thread that completed the connection
        if (mConnectThread != null) {
            mConnectThread = null;
        }

        // Drop any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread = null;
        }

        // Start the connected thread
        mConnectedThread = new ConnectedThread();
        mConnectedThread.start();
        setState(ConnectionState.STATE_CONNECTED);
    }

    /**
     * Drops both thread references and sets STATE_DISCONNECTED; setState posts no status
     * notification for this state.
     */
    @Override
    public synchronized void disconnect() {
    	if (mConnectThread != null) {
            mConnectThread = null;
        }
    	if (mConnectedThread != null) {
            mConnectedThread = null;
        }
        setState(ConnectionState.STATE_DISCONNECTED);
    }

    @Override
    public long get32PacketBurstIntervalDelay() {
        return 20;
    }

    @Override
    public String getAddress() {
        return mAddress;
    }

    /**
     * Reports no practical size limit, so callers that split data by this size send it as one
     * piece.
     */
    @Override
    public int getMtuSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getTransportSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isConnected() {
        return (getState() == ConnectionState.STATE_CONNECTED);
    }

    @Override
    public boolean isReliableTransport() {
        return false;
    }

    @Override
    public boolean isSingleConnection() {
        return true;
    }

    public boolean isSupportA2dpProfile() {
        return mSupportA2dpProfile;
    }

    public boolean isSupportHeadsetProfile() {
        return mSupportHeadsetProfile;
    }

    /**
     * Posts to the handler, so listeners get the data on the handler's thread; the array is passed
     * along as given.
     */
    public void notifyReadData(byte[] data, int len) {
        mHandler.post(new ReadDataNotifier(this, data, len));
    }

    @Override
    public void registerListener(IDeviceListener listener) {
        // The check runs before adding, so a set holding 20 still accepts one more; once 21 are
        // held, the next call throws.
        if (mListeners.size() > MAX_LISTENER) {
            throw new IllegalStateException("too many listeners! are you freeing unused listeners?");
        }
        // A listener that is already present is only logged, not added twice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
            if (DBG) {
                DebugLog.log("registerListener> ", listener);
            }
        } else {
            if (DBG) {
                DebugLog.message("registerListener> ").append(listener).append(" already registered!").toString();
            }
        }
    }

    @Override
    public void setIsTransferringFile(boolean isInserted) {
        // do nothing
    }

    @Override
    public void setLastPacketInGroupSend(boolean last) {
    	// do nothing
    }

    @Override
    public void setRetryingSendCommand(boolean val) {
        // not used
    }

    public void setSupportA2dpProfile() {
        mSupportA2dpProfile = true;
    }

    public void setSupportHeadsetProfile() {
        mSupportHeadsetProfile = true;
    }

    @Override
    public void unRegisterListener(IDeviceListener listener) {
        // Removing a listener that was never registered, or was already removed, throws instead of
        // being ignored.
        if (!mListeners.contains(listener)) {
            throw new IllegalStateException("call registerListener first!");
        } else {
            mListeners.remove(listener);
            if (DBG) {
                DebugLog.log("unRegisterListener> ", listener);
            }
        }
    }

    @Override
    public boolean writeData(byte[] data) {
        // Sends the whole array; a null array throws on data.length.
        return writeData(data, 0, data.length);
    }

    @Override
    public boolean writeData(byte[] data, int offset, int length) {
        // Returns false without sending anything unless the state is STATE_CONNECTED.
        if(getState() != ConnectionState.STATE_CONNECTED) {
            return false;
        }
        mBluzManager = BluzBTDevManager.getBluzManager();
        // copyOfRange copies data[offset, offset+length), e.g. length 10, offset 4, length 3
        // copies bytes 4 to 6; an end past the array pads with zeros, and an offset beyond the
        // array throws. True is returned whatever sendCommand does.
        mBluzManager.commandSender.sendCommand(KEY_SEND, 0, 0, Arrays.copyOfRange(data, offset, offset + length));

        return true;
    }

}
