/*
 * Manages one remote device's Bluetooth connection along two paths chosen by subclass: a
 * MegatronDevice goes through an SPP transport made by DeviceFactory, and a StandardDevice opens
 * and reads its own RFCOMM socket. connect() starts a ConnectThread and marks the state
 * CONNECTING. On the standard path that thread calls connected() after the socket connects, and
 * connected() starts a ConnectedThread that reads the socket and marks the state CONNECTED.
 * Incoming data and connection events reach the registered listeners through runnables posted to
 * mHandler, so callbacks run on that handler's thread and not on the reading thread. writeData
 * picks the transport by the same subclass test, and mState, shared by all these threads, is
 * changed through the synchronized setState.
 */
package com.fennolor.libs.devicemanager.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.Process;

import androidx.annotation.Keep;

import device.BaseDevice;

import com.fennolor.libs.devicemanager.base.IDeviceListener;

import io.netty.util.internal.ConcurrentSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Objects;

import factory.DeviceFactory;
import permission.PermissionChecker;
import protocol.ProtocolHandler;
import com.fennolor.libs.devicemanager.bt.StandardDevice;
import com.fennolor.libs.devicemanager.bt.MegatronDevice;
import transport.SppTransport;

@Keep
public class BtDevice extends BaseDevice {
    public static final String TAG = "BtDevice";
    /**
     * registerListener checks the size before adding, so the limit trips one past this value: with
     * 20 listeners the check is false and a 21st is added, and with 21 the next call throws.
     */
    public static final int MAX_LISTENER = 20;
    /**
     * get32PacketBurstIntervalDelay returns one of these two values: 16 for a MegatronDevice and 0
     * for any other device.
     */
    public static final int PACKET_BURST_INTERVAL_DELAY_NATIVE = 0;
    public static final int PACKET_BURST_INTERVAL_DELAY_BLUZ = 16;

    public final BluetoothDevice mDevice;
    public final BtDevManager mBtDevManager;

    /**
     * Only setState writes this field; isConnected and writeData read it.
     */
    public ConnectionState mState = ConnectionState.STATE_DISCONNECTED;
    public ConnectThread mConnectThread;
    public ConnectedThread mConnectedThread;

    /**
     * A concurrent set lets the posted notify runnables iterate on the handler thread while other
     * threads register or unregister listeners.
     */
    public final ConcurrentSet<IDeviceListener> mListeners = new ConcurrentSet<>();
    /**
     * Every listener callback is posted to this handler rather than called directly.
     */
    public final Handler mHandler;

    public BtDevice(BtDevManager btDevManager, Handler handler,
                    BluetoothDevice device, String deviceName, String uniqueID) {
        super(deviceName, uniqueID, uniqueID);
        mHandler = handler;
        mDevice = device;
        mBtDevManager = btDevManager;
    }

    @Override
    public void connect() {
        // Drop the reference to any thread attempting to make a connection
        if (mConnectThread != null) {
            mConnectThread = null;
        }

        // Drop the reference to any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread = null;
        }

        // The Megatron connector is built only when it is still null, so it is made on the first
        // connect and reused after that. DeviceFactory.sContext is assigned before
        // createConnection, and the read and state callbacks are wired onto the SppTransport
        // before any ConnectThread uses it.
        if (this instanceof MegatronDevice) {
            MegatronDevice megatron = (MegatronDevice)this;

            if (megatron.connector == null) {
                DeviceFactory.sContext = megatron.context;
                megatron.connector = DeviceFactory.createConnection(megatron.address, "SPP");
                if (megatron.connector != null) {
                    SppTransport sppTransport = (SppTransport)megatron.connector;
                    sppTransport.readCallback = megatron.readCallback;
                    sppTransport.stateCallback = megatron.stateCallback;
                }
            }
        }

        // The thread is started here; the CONNECTING state is set only after it has started.
        mConnectThread = new ConnectThread(this);
        mConnectThread.start();

        setState(ConnectionState.STATE_CONNECTING);
    }

    @Override
    public boolean isConnected() {
        return mState == ConnectionState.STATE_CONNECTED;
    }

    @Override
    public void disconnect() {
        // Drop the reference to any thread attempting to make a connection
        if (mConnectThread != null) {
            mConnectThread = null;
        }

        // Drop the reference to any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread = null;
        }

        // Both thread fields are cleared before this check, so even an already disconnected device
        // loses them. When the state is already DISCONNECTED, no transport or socket is touched.
        if (mState == ConnectionState.STATE_DISCONNECTED) {
            return;
        }

        // The Megatron path disconnects the transport and sets DISCONNECTED itself, which notifies
        // listeners only if the old state was CONNECTED. The standard path only closes the socket:
        // the reading thread's blocked read then fails, and that thread calls connectionLost.
        if (this instanceof MegatronDevice) {
            MegatronDevice megatron = (MegatronDevice)this;

            if (megatron.connector != null) {
                if (megatron.mDevice != null) {
                    ((SppTransport) megatron.connector).disconnect(megatron.mDevice);
                    megatron.setState(ConnectionState.STATE_DISCONNECTED);
                }
            }
        } else {
            StandardDevice standard = (StandardDevice) this;

            try {
                if (standard.socket != null) {
                    standard.socket.close();
                }
            } catch (IOException e) {
                // A failure to close is printed and not rethrown, so disconnect never throws from
                // here.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void registerListener(IDeviceListener deviceListener) {
        if (mListeners.size() > MAX_LISTENER) {
            throw new IllegalStateException("too many listeners! are you freeing unused listeners?");
        }
        // Registering a listener that is already present is a no-op, so each listener receives
        // each event once.
        if (!mListeners.contains(deviceListener)) {
            mListeners.add(deviceListener);
        }
        Objects.toString(deviceListener);
    }

    @Override
    public void unRegisterListener(IDeviceListener deviceListener) {
        // Unregistering a listener that was never added, or was already removed, throws instead of
        // being ignored.
        if (!mListeners.contains(deviceListener)) {
            throw new IllegalStateException("call registerListener first!");
        }
        mListeners.remove(deviceListener);
        Objects.toString(deviceListener);
    }

    public BtDevManager getManager() {
        return mBtDevManager;
    }

    @Override
    public String getUniqueID() {
        return mUniqueID;
    }

    @Override
    public boolean writeData(byte[] data, int offset, int length) {
        // Writes are refused with false unless the state is CONNECTED and a ConnectedThread
        // exists.
        if (mState != ConnectionState.STATE_CONNECTED) {
            return false;
        }

        ConnectedThread r;
        // Reading the field into a local keeps the same thread object for the rest of the method,
        // even if connect() or connected() reassigns mConnectedThread meanwhile.
        r = mConnectedThread;
        if (r != null) {
            boolean result = true;
            if (r.device instanceof MegatronDevice) {
                MegatronDevice megatron = (MegatronDevice) r.device;
                ProtocolHandler handler = megatron.protocolHandler;
                if (handler != null) {
                    // The slice is copied before sending. With offset 2 and length 3,
                    // copyOfRange(data, 2, 5) sends bytes 2 to 4. A true result here only means a
                    // protocol handler was present.
                    handler.sender.sendPacket(megatron.channel, 0, 0, Arrays.copyOfRange(data, offset, offset + length));
                } else {
                    result = false;
                }
            } else {
                StandardDevice standard = (StandardDevice) r.device;
                try {
                    // The output stream is set by ConnectedThread.run after it gets the socket's
                    // streams, so a write before that point returns false.
                    OutputStream out = standard.outputStream;
                    if (out != null) {
                        out.write(data, offset, length);
                    } else {
                        result = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
            return result;
        }
        return false;
    }

    @Override
    public boolean writeData(byte[] data) {
        // A null array throws NullPointerException at data.length.
        return writeData(data, 0, data.length);
    }

    @Override
    public boolean isSingleConnection() {
        return true;
    }

    @Override
    public boolean isReliableTransport() {
        return false;
    }

    /**
     * The transport and MTU sizes both return Integer.MAX_VALUE, so this class puts no size limit
     * on callers.
     */
    @Override
    public int getTransportSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getMtuSize() {
        return Integer.MAX_VALUE;
    }

    /**
     * This class ignores the send, retry, transfer and read-suspend hooks.
     */
    @Override
    public void setLastPacketInGroupSend(boolean lastPacket) {

    }

    @Override
    public void setRetryingSendCommand(boolean retry) {

    }

    @Override
    public void setIsTransferringFile(boolean transferring) {

    }

    @Override
    public long get32PacketBurstIntervalDelay() {
        return this instanceof MegatronDevice ? PACKET_BURST_INTERVAL_DELAY_BLUZ : PACKET_BURST_INTERVAL_DELAY_NATIVE;
    }

    @Override
    public void SuspendReadThread(boolean enable) {

    }

    /**
     * Only two transitions notify listeners. CONNECTED always reports a successful connect, even
     * when the old state was also CONNECTED. DISCONNECTED reports a disconnect only when coming
     * from CONNECTED, so a failed CONNECTING attempt gives no disconnect callback. CONNECTING
     * notifies no one.
     */
    public synchronized void setState(ConnectionState state) {
        Objects.toString(mState);
        Objects.toString(state);
        final ConnectionState oldState = mState;
        mState = state;
        switch (state) {
            case STATE_DISCONNECTED:
                if (oldState == ConnectionState.STATE_CONNECTED) {
                    notifyDisconnectStatus(true);
                }
                break;
            case STATE_CONNECTED:
                notifyConnectStatus(true);
                break;
        }
    }

    /**
     * ConnectThread calls this after socket.connect() succeeds; it runs under the same lock as
     * setState.
     */
    public synchronized void connected() {
        // Drop the reference to the thread that completed the connection
        if (mConnectThread != null) {
            mConnectThread = null;
        }

        // Drop the reference to any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread = null;
        }

        // Start the thread that manages the connection and reads incoming data
        mConnectedThread = new ConnectedThread(this);
        // The reader is started before the state becomes CONNECTED, so its streams may still be
        // null when the first write is attempted.
        mConnectedThread.start();

        setState(ConnectionState.STATE_CONNECTED);
    }

    /**
     * This only reports a failed connect; the ConnectThread callers set DISCONNECTED themselves
     * beforehand when socket creation fails.
     */
    public void connectionFailed() {
        notifyConnectStatus(false);
    }

    /**
     * When the old state was CONNECTED, listeners get both a disconnect callback and a
     * failed-connect callback, in that order.
     */
    public void connectionLost() {
        setState(ConnectionState.STATE_DISCONNECTED);
        notifyConnectStatus(false);
    }

    /**
     * The class is static, so it reaches its device only through the device field. Only a
     * StandardDevice gets a read loop; for any other device run returns at once.
     */
    public static class ConnectedThread extends Thread {
        public final BtDevice device;

        public ConnectedThread(BtDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            if (device instanceof StandardDevice) {
                StandardDevice standard = (StandardDevice)device;

                if (standard.socket == null) {
                    return;
                }

                InputStream tmpIn = null;
                OutputStream tmpOut = null;

                // If either stream cannot be obtained, the failure is printed and the field is
                // left null.
                try {
                    tmpIn = standard.socket.getInputStream();
                    tmpOut = standard.socket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                standard.inputStream = tmpIn;
                standard.outputStream = tmpOut;

                // A new 1024-byte buffer is used for every read and passed to listeners by
                // reference.
                int bytes;
                // Keep listening to the InputStream while connected
                while (true) {
                    byte[] buffer = new byte[1024];
                    try {
                        // Read from the InputStream
                        bytes = standard.inputStream.read(buffer);
                        // The read count goes to listeners along with the buffer, so they must use
                        // length and not buffer.length. Posting to the handler lets this thread go
                        // straight back to its blocking read.
                        standard.notifyReadData(buffer, bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Any read failure, including one caused by disconnect() closing the
                        // socket, ends the loop and reports the connection as lost.
                        standard.connectionLost();
                        break;
                    }
                }
            }
        }
    }

    /**
     * This is an inner class, so createSocket and run use the outer device's mDevice.
     */
    public class ConnectThread extends Thread {
        public final BtDevice device;

        public ConnectThread(BtDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            if (device instanceof MegatronDevice) {
                MegatronDevice megatron = (MegatronDevice)device;
                // The Megatron path only asks the transport to connect; this thread calls neither
                // connected() nor setState, and does nothing if no connector was made.
                if (megatron.connector != null) {
                    ((SppTransport) megatron.connector).connect(mDevice);
                }
            } else {
                StandardDevice standard = (StandardDevice) device;
                BluetoothDevice btDevice = mDevice;

                // Below Android 12 there is no runtime BLUETOOTH_CONNECT permission. From Android
                // 12 on, without it the state returns to DISCONNECTED and listeners are told the
                // connect failed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    try {
                        standard.socket = createSocket(btDevice);
                    } catch (IOException e) {
                        e.printStackTrace();
                        standard.setState(ConnectionState.STATE_DISCONNECTED);
                        standard.connectionFailed();
                        return;
                    }
                } else {
                    if (PermissionChecker.checkSelfPermission(standard.context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                        try {
                            standard.socket = createSocket(btDevice);
                        } catch (IOException e) {
                            e.printStackTrace();
                            standard.setState(ConnectionState.STATE_DISCONNECTED);
                            standard.connectionFailed();
                            return;
                        }
                    } else {
                        // BLUETOOTH_CONNECT permission not granted
                        standard.setState(ConnectionState.STATE_DISCONNECTED);
                        standard.connectionFailed();
                        return;
                    }
                }

                try {
                    // connect() blocks this background thread until the link is up or the attempt
                    // fails.
                    standard.socket.connect();
                } catch (IOException connectException) {
                    connectException.toString();
                    connectException.printStackTrace();
                    // Unable to connect; close the socket and return.
                    try {
                        standard.socket.close();
                    } catch (IOException e2) {
                        // If close also fails, the original connect exception is printed again and
                        // the close exception is dropped.
                        connectException.printStackTrace();
                    }
                    standard.connectionFailed();
                    return;
                }
                standard.connected();
            }
        }

        /**
         * Only the first UUID the device reports is used. A null or empty UUID array becomes an
         * IOException, so the caller treats it like any other socket-creation failure. The
         * insecure variant does not require an authenticated link.
         */
        private BluetoothSocket createSocket(BluetoothDevice btDevice) throws IOException {
            ParcelUuid[] uuids = btDevice.getUuids();
            if (uuids == null || uuids.length == 0) {
                throw new IOException("no service UUID");
            }
            return btDevice.createInsecureRfcommSocketToServiceRecord(uuids[0].getUuid());
        }
    }
    /**
     * Listeners receive the read buffer itself, not a copy.
     */
    public void notifyReadData(final byte[] data, final int length) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDeviceListener listener : mListeners) {
                    listener.onReadData(data, length);
                }
            }
        });
    }


    /**
     * Both notify methods post a runnable to mHandler, and that runnable calls every listener in
     * the set.
     */
    private void notifyConnectStatus(boolean success) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDeviceListener listener : mListeners) {
                    listener.onConnectStatus(success);
                }
            }
        });
    }

    private void notifyDisconnectStatus(boolean success) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDeviceListener listener : mListeners) {
                    listener.onDisconnectStatus(success);
                }
            }
        });
    }

    public enum ConnectionState {
        // order is important here
        STATE_DISCONNECTED,
        STATE_CONNECTING,
        STATE_CONNECTED
    }
}
