/*
 * Represents one Bluetooth device known to BleManager and drives its connection through the state
 * held in mState. connect() picks a transport by runtime type: a ClassicBtDevice gets a
 * BtConnector link wired to its listeners, any other device takes the BleGattDevice path, and
 * either connect call runs on a background ConnectThread. Calls to connected() and setState() then
 * move the state forward, where setState() arms or cancels a 10-second timeout, opens a BtSession,
 * registers a bond receiver and posts listener notifications on mHandler. writeData() sends only
 * in the connected or bonded states, through the session channel or the GATT write characteristic.
 */
package com.fennolor.libs.devicemanager.ble;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.Keep;

import b.BaseDevice;

import com.fennolor.libs.devicemanager.base.IDeviceListener;
import com.fennolor.libs.devicemanager.base.LibraryConfig;

import c.ClassicBtDevice;

import d.BleGattDevice;
import d.GattUuids;

import io.netty.util.internal.ConcurrentSet;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import l.ByteTransform;

import m0.PermissionChecker;

import n.NettyServer;

import s5.BtFactory;

import v1.BtConnector;

import x1.BtSession;

@Keep
public class BleDevice extends BaseDevice {
    /**
     * Connection stages; only STATE_CONNECTED and STATE_BONDED accept writes, and only
     * STATE_CONNECTED counts for isConnected().
     */
    @Keep
    public enum ConnectState {
        STATE_DISCONNECTED,
        STATE_CONNECTING,
        STATE_ACL_CONNECTED,
        STATE_CONNECTED,
        STATE_CONNECTED_AWAITING_BOND, /* for BLE, connected but bonding has yet to take place */
        STATE_BONDED /* for BLE only */
    }

    public final static String TAG = "BLEDevice";
    public static final boolean DBG = LibraryConfig.BLE_MANAGER;
    /**
     * Checked before adding, so up to 21 listeners fit: with 20 held a new one is added, with 21
     * held any call throws, even for a listener already present.
     */
    public static final int MAX_LISTENER = 20; // Sanity check.
    public static final int PACKET_BURST_INTERVAL_DELAY_NATIVE = 0;
    /**
     * Returned by get32PacketBurstIntervalDelay: 16 for a ClassicBtDevice, 0 for any other device.
     */
    public static final int PACKET_BURST_INTERVAL_DELAY_BLUZ = 16;

    /**
     * Passed to Timer.schedule, so it is 10 000 ms: if STATE_ACL_CONNECTED has not been reached
     * that long after entering STATE_CONNECTING, listeners get onConnectStatus(false).
     */
    public static final int ACL_NOT_CONNECTED_TIMER = 10000;

    /**
     * Pending connect timeout, or null when none is pending; cleared when it fires or on entering
     * STATE_ACL_CONNECTED.
     */
    public Timer mOnACLConnectedTimer;
    public final String mAddress;
    public final String mName;
    public int mRssi;
    public final BleManager mManager;
    public final BluetoothDevice mDevice;
    public final Handler mHandler;
    /**
     * Byte groups compared against the tail of an address in isClassicPairing; may be null, in
     * which case no address matches.
     */
    public final byte[][] mClassicBTMacSubsetArray;
    /**
     * Only references are kept; connect, disconnect and connected clear them without stopping the
     * threads.
     */
    public ConnectThread mConnectThread;
    public ConnectedThread mConnectedThread;
    public boolean mIsHTSupported;

    public BleManager getManager() { return mManager; }

    @Override
    public void SuspendReadThread(boolean suspend){}

    public BluetoothDevice getDevice() { return mDevice; }
    public Timer getACLConnectedTimer() { return mOnACLConnectedTimer; }
    public Handler getHandler() { return mHandler; }
    public byte[][] getClassicBTMacSubsetArray() {return mClassicBTMacSubsetArray;}

    /**
     * Read and changed through the synchronized getState and setState, so the device's own monitor
     * guards it.
     */
    public ConnectState mState = ConnectState.STATE_DISCONNECTED;
    /**
     * Concurrent set, so notification loops can iterate while other threads add or remove
     * listeners.
     */
    public final ConcurrentSet<IDeviceListener> mListeners = new ConcurrentSet<>();

    /**
     * Shorthand for a device with no MAC subset array and HT support off.
     */
    public BleDevice(BleManager manager, BluetoothDevice device, Handler handler, String address, String name, int rssi) {
        this(manager, device, handler, address, name, rssi, null, false);
    }

    public BleDevice(BleManager manager, BluetoothDevice device, Handler handler, String address, String name, int rssi, byte[][] classicBTMacSubsetArray, boolean isHTSupported) {
        super(address, name, name);
        mName = name;
        mAddress = address;
        mRssi = rssi;
        mManager = manager;
        mDevice = device;
        mHandler = handler;
        mClassicBTMacSubsetArray = classicBTMacSubsetArray;
        mIsHTSupported = isHTSupported;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String getUniqueID() {
        return mAddress;
    }

    /**
     * A ClassicBtDevice reports -1; any other instance is cast to BleGattDevice and reports its
     * MTU minus 4, so an MTU of 23 gives 20 - 1 = 19 bytes.
     */
    @Override
    public int getTransportSize() {
        int size = -1;
        if(!(this instanceof ClassicBtDevice)) {
            size = ((BleGattDevice)this).mMtu - 4;
        }
        return size;
    }

    @Deprecated
    @Override
    public int getMtuSize() {
        // Always reports no limit; getTransportSize gives the MTU-based size.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isConnected() {
        // STATE_BONDED reports false here even though writeData accepts it.
        return getState() == ConnectState.STATE_CONNECTED;
    }

    @Override
    public boolean isReliableTransport() {
        return false;
    }

    @Override
    public boolean isSingleConnection() {return true;}

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }

    /**
     * Setting these flags has no effect on this device class.
     */
    @Override
    public void setLastPacketInGroupSend(boolean lastUpDSPPacket) {}

    @Override
    public void setIsTransferringFile(boolean isTransferingFile) {}

    @Override
    public void registerListener(IDeviceListener listener) {
        if (mListeners.size() > MAX_LISTENER) {
            throw new IllegalStateException("too many listeners! are you freeing unused listeners?");
        }

        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unRegisterListener(IDeviceListener listener) {
        // Removing a listener that was never added, or removing it twice, throws.
        if (!mListeners.contains(listener)) {
            throw new IllegalStateException("call registerListener first!");
        }

        mListeners.remove(listener);
    }

    @Override
    public void connect() {
        // Forgets any earlier connect or connected thread before starting over; the references are
        // cleared, the threads themselves keep running.
        if (getState() == ConnectState.STATE_CONNECTING) {
            if (mConnectThread != null) {
                mConnectThread = null;
            }
        }
        if (mConnectedThread != null) {
            mConnectedThread = null;
        }
        // A classic device builds its link only when none exists: BtFactory.mTransportType is set
        // from ClassicBtDevice.sTransport before getLink, and a new BtConnector gets the device's
        // connect and data listeners. An existing link is reused as is.
        if(this instanceof ClassicBtDevice) {
            ClassicBtDevice classicbtdevice = (ClassicBtDevice)this;
            if (classicbtdevice.mBtLink == null) {
                BtFactory.mTransportType = ClassicBtDevice.sTransport;
                classicbtdevice.mBtLink = BtFactory.getLink(classicbtdevice.mDeviceRef, "BLE");
                if (classicbtdevice.mBtLink != null) {
                    ((BtConnector) classicbtdevice.mBtLink).mConnectListener = classicbtdevice.mConnectListener;
                    ((BtConnector) classicbtdevice.mBtLink).mDataListener = classicbtdevice.mDataListener;
                }
            }
        }
        //start connection thread
        mConnectThread = new ConnectThread(mDevice, this);
        // The blocking connect call runs on this thread, not the caller's.
        mConnectThread.start();
    }

    @Override
    public void disconnect() {
        // Thread references are cleared first; link teardown happens only when the state is not
        // already disconnected. A classic device disconnects its link, detaches and closes the
        // session, then clears the link's listeners and closes it, leaving mBtLink and mSession
        // null so the next connect() builds a fresh link; other devices call disconnectGatt().
        // mState itself is not changed here.
        if (mConnectThread != null) {
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread = null;
        }
        if (mState != ConnectState.STATE_DISCONNECTED) {
            if (this instanceof ClassicBtDevice) {
                ClassicBtDevice classicbtdevice = (ClassicBtDevice) this;
                if (classicbtdevice.mBtLink != null) {
                    ((BtConnector) classicbtdevice.mBtLink).disconnect(mDevice);
                }
                if (classicbtdevice.mSession != null) {
                    classicbtdevice.mSession.setCallback(null);
                    classicbtdevice.mSession.close();
                    classicbtdevice.mSession = null;
                }
                if (classicbtdevice.mBtLink != null) {
                    BtConnector connector = (BtConnector) classicbtdevice.mBtLink;
                    connector.mConnectListener = null;
                    connector.mDataListener = null;
                    connector.close();
                    classicbtdevice.mBtLink = null;
                }
            } else {
                ((BleGattDevice) this).disconnectGatt();
            }
        }
    }

    /**
     * Runs one connect call at background priority; the path depends only on the runtime type of
     * mBleDevice.
     */
    public static class ConnectThread extends Thread {
        public final BluetoothDevice mDevice;
        public final BleDevice mBleDevice;

        public ConnectThread(BluetoothDevice device, BleDevice bleDevice) {
            mDevice = device;
            mBleDevice = bleDevice;
        }

        @Override
        public void run() {
            // THREAD_PRIORITY_DEFAULT (0) plus THREAD_PRIORITY_BACKGROUND (10) gives priority 10.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT + android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // A classic device needs mBtLink set by connect() before this thread starts.
            if(mBleDevice instanceof ClassicBtDevice) {
                ClassicBtDevice classicbtdevice = (ClassicBtDevice)mBleDevice;
                ((BtConnector) classicbtdevice.mBtLink).connect(mDevice);
            } else {
                ((BleGattDevice)mBleDevice).connectGatt(mDevice);
            }
        }
    }

    // Holds the connected device for writeData; does no work of its own
    public static class ConnectedThread extends Thread {
        public final BleDevice mBleDevice;

        public ConnectedThread(BleDevice device) {
            mBleDevice = device;
        }
    }

    /**
     * Replaces any earlier timeout with a new one; when it fires it clears itself and posts
     * onConnectStatus(false), leaving mState unchanged.
     */
    private void runACLNotConnectedTimer() {
        if (mOnACLConnectedTimer != null) {
            mOnACLConnectedTimer.cancel();
        }
        mOnACLConnectedTimer = new Timer();
        mOnACLConnectedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mOnACLConnectedTimer != null) {
                    mOnACLConnectedTimer.cancel();
                    mOnACLConnectedTimer.purge();
                    mOnACLConnectedTimer = null;
                }
                notifyConnectStatus(false);
            }
        }, ACL_NOT_CONNECTED_TIMER);
    }

    /**
     * Discards old thread references and starts a fresh ConnectedThread, then enters
     * STATE_CONNECTED_AWAITING_BOND when bonding is required, else STATE_CONNECTED. The holder is
     * created before the state change, so a writer that sees the new state also finds a non-null
     * holder.
     */
    public synchronized void connected(boolean bBondingRequired) {
        if (mConnectThread != null) {
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread = null;
        }

        mConnectedThread = new ConnectedThread(this);
        mConnectedThread.start();
        setState(bBondingRequired ? ConnectState.STATE_CONNECTED_AWAITING_BOND : ConnectState.STATE_CONNECTED);
    }

    @Override
    public boolean writeData(byte[] buffer) {
        // Sends the whole buffer; a null buffer throws NullPointerException.
        return writeData(buffer, 0, buffer.length);
    }

    @Override
    public boolean writeData(byte[] buf, int offset, int count) {
        // STATE_CONNECTED_AWAITING_BOND and every earlier state return false without sending.
        if (getState() != ConnectState.STATE_CONNECTED && getState() != ConnectState.STATE_BONDED) {
            return false;
        }

        // Read once into a local so a concurrent disconnect() clearing the field cannot make it
        // null part-way through.
        ConnectedThread connectedThread = mConnectedThread;
        if (connectedThread == null) {
            return false;
        }
        // Copies only for a sub-range: offset 2 and count 3 on a 10-byte buffer send a new array
        // of buf[2], buf[3] and buf[4], while offset 0 with the full length sends buf itself.
        byte[] data = (offset == 0 && count == buf.length) ? buf : Arrays.copyOfRange(buf, offset, offset + count);
        boolean written = true;

        // The classic path reports true once send() has been called on the session transport.
        if(connectedThread.mBleDevice instanceof ClassicBtDevice) {
            ClassicBtDevice classicbtdevice = (ClassicBtDevice)connectedThread.mBleDevice;
            classicbtdevice.mSession.transport.send(classicbtdevice.mChannel, 0, 0, data);
        } else {
            BleGattDevice bledevice = (BleGattDevice)connectedThread.mBleDevice;
            BluetoothGatt btGatt = bledevice.mGatt;
            BluetoothGattCharacteristic writeCharacteristic = bledevice.mWriteCharacteristic;
            // The GATT path starts false and becomes true only once setValue accepts the bytes; a
            // missing BLUETOOTH_CONNECT grant on Android 12 (API 31) or later, a null GATT or a
            // null write characteristic all return false.
            written = false;
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S) || 
                (PermissionChecker.check(bledevice.mContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
                if(btGatt != null && writeCharacteristic != null) {
                    if (writeCharacteristic.setValue(data)) {
                        written = true;
                        final String uuid = writeCharacteristic.getUuid().toString();
                        // UUIDs in ACKNOWLEDGED_WRITE_UUIDS get a write that waits for a response;
                        // every other characteristic is written without response.
                        if(GattUuids.ACKNOWLEDGED_WRITE_UUIDS.contains(uuid)) {
                            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        } else {
                            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        }
                        // The write is retried until the stack accepts it or the device leaves
                        // STATE_CONNECTED, so in STATE_BONDED only one attempt is made; either way
                        // the result does not change the return value.
                        while (!btGatt.writeCharacteristic(writeCharacteristic) && bledevice.getState() == ConnectState.STATE_CONNECTED) {
                            continue;
                        }
                    }
                }
            }
        }
        return written;
    }

    public synchronized ConnectState getState() {
        return mState;
    }

    /**
     * Repeats of the current state return early, so each entry action below runs once per
     * transition.
     */
    public synchronized void setState(ConnectState state) {
        if (mState == state) {
            return;
        }

        ConnectState lastKnownState = mState;
        mState = state;
        switch (state) {
            case STATE_DISCONNECTED: {
                // Only a drop from STATE_CONNECTED is reported, as onDisconnectStatus(true);
                // leaving any other state is silent.
                if (lastKnownState == ConnectState.STATE_CONNECTED) {
                    notifyDisconnectStatus(true);
                }

                break;
            }

            case STATE_CONNECTING: {
                // Arms the 10-second timeout that STATE_ACL_CONNECTED cancels.
                runACLNotConnectedTimer();
                break;
            }

            case STATE_ACL_CONNECTED: {
                // The session is opened only while that timeout is still pending, so an ACL
                // connection after it fired, or without a prior STATE_CONNECTING, creates no
                // BtSession.
                if (mOnACLConnectedTimer != null) {
                    mOnACLConnectedTimer.cancel();
                    mOnACLConnectedTimer.purge();
                    mOnACLConnectedTimer = null;
                    if(this instanceof ClassicBtDevice) {
                        ClassicBtDevice classicbtdevice = (ClassicBtDevice) this;
                        synchronized (classicbtdevice) {
                            // classicbtdevice is this object, whose monitor setState already
                            // holds, so this nested lock is re-entered.
                            classicbtdevice.mSession = new BtSession(classicbtdevice.mBtLink, new NettyServer(classicbtdevice, 1));
                        }
                    }
                }
                break;
            }

            case STATE_CONNECTED: {
                // Posted to mHandler, so listeners hear of it later on that handler's thread.
                notifyConnectStatus(true);
                break;
            }

            // For a GATT device, registers mBondReceiver for bond-state broadcasts and starts a
            // read of the read characteristic; with a GATT present and permission granted, a null
            // read characteristic throws IllegalStateException out of setState.
            case STATE_CONNECTED_AWAITING_BOND: {
                if(this instanceof BleGattDevice) {
                    BleGattDevice device = (BleGattDevice) this;
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    device.mContext.registerReceiver(device.mBondReceiver, filter);

                    BluetoothGatt btGatt = device.mGatt;
                    if (btGatt != null) {
                        BluetoothGattCharacteristic readCharacteristic = device.mReadCharacteristic;
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ||
                            (PermissionChecker.check(device.mContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
                            if (readCharacteristic != null) {
                                btGatt.readCharacteristic(readCharacteristic);
                            } else {
                                throw new IllegalStateException("read characteristic not initialized!");
                            }
                        }
                    }
                }
                break;
            }

            case STATE_BONDED: {
                // Reports connected only when bonding completes after
                // STATE_CONNECTED_AWAITING_BOND; entering STATE_BONDED from any other state
                // notifies nobody.
                if (lastKnownState == ConnectState.STATE_CONNECTED_AWAITING_BOND) {
                    notifyConnectStatus(true);
                }
                break;
            }
            default:
                break;
        }
    }

    public boolean getRetryingSendCommand() {
        return mbIsRetryingSendCommand;
    }

    @Override
    public long get32PacketBurstIntervalDelay() {
        return this instanceof ClassicBtDevice ?
            PACKET_BURST_INTERVAL_DELAY_BLUZ :
            PACKET_BURST_INTERVAL_DELAY_NATIVE;
    }

    @Override
    public void setRetryingSendCommand(boolean retryingSendCommand) {
        mbIsRetryingSendCommand = retryingSendCommand;
    }

    /**
     * Listeners are read when the posted Runnable runs, not when it is posted, so one added in
     * between is notified too.
     */
    public void notifyConnectStatus(final boolean bConnected) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // loop through all listeners
                for (IDeviceListener listener : mListeners) {
                    listener.onConnectStatus(bConnected);
                }
            }
        });
    }

    public void notifyDisconnectStatus(final boolean bExceptionOccurred) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // loop through all listeners
                for (IDeviceListener listener : mListeners) {
                    listener.onDisconnectStatus(bExceptionOccurred);
                }
            }
        });
    }

    public void notifyDebugData(final String debugStringBuilder) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // loop through all listeners
                for (IDeviceListener listener : mListeners) {
                    listener.onDebugData(debugStringBuilder);
                }
            }
        });
    }

    /**
     * Unlike the other notifications this runs at once on the calling thread, and every listener
     * receives the same array.
     */
    public void notifyReadData(byte[] data, int dataLength) {
        for (IDeviceListener listener : mListeners) {
            listener.onReadData(data, dataLength);
        }
    }

    /**
     * Only stored and returned; setRetryingSendCommand sets it and getRetryingSendCommand reads
     * it.
     */
    public boolean mbIsRetryingSendCommand = false;

    /**
     * Removes colons from the address, drops its first 6 characters and compares the rest,
     * case-sensitively, with each entry rendered by ByteTransform.toHex with spaces removed.
     * Example: "AA:BB:CC:DD:EE:FF" becomes "DDEEFF", matching only an entry whose text is exactly
     * that. A null array or address gives false, and an address with fewer than 6 characters left
     * after removing colons throws StringIndexOutOfBoundsException.
     */
    public boolean isClassicPairing(String address) {
        boolean SubString_Equal = false;
        if (mClassicBTMacSubsetArray != null) {
            if (address != null) {
                String Mac_String = address.replace(":", "");
                Mac_String = Mac_String.substring(6);
                for(byte[] device : mClassicBTMacSubsetArray) {
                    String Classic_Mac_String = ByteTransform.toHex(device).replace(" ","");
                    if(Mac_String.equals(Classic_Mac_String)) {
                        SubString_Equal = true;
                        break;
                    }
                }
            }
        }
        return SubString_Equal;
    }

    public boolean isHTSupported() { return mIsHTSupported; }
}
