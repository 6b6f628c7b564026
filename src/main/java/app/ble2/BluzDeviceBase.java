/*
 * Shared connection logic for two device kinds, BleDevice and BleGattClient, chosen by instanceof
 * at each step. connect starts a DeviceWorker thread that opens the link. startWorker then creates
 * the TransferSetResultTask writer and moves the state to 4, or to 5 when resumed. write forwards
 * data through that writer's owner, either as a BluzManager command or as a GATT characteristic
 * write. setState reacts to each transition by arming or cancelling a 10-second timeout, creating
 * the BluzManager, or posting notifications to the handler, and disconnect releases whichever
 * stack the device uses.
 */
package app.ble2;

import app.ble.BleConnection;
import app.ble.BluzDeviceFactory;
import app.ble.BluzManager;
import app.ble.Reconnector;
import app.ble2.BleDevice;
import bluz.MainHandler;
import androidx.core.content.ContextCompat;
import app.dallevo.AdditionalInfoTimeoutTask;
import app.dallevo.ConnectionListener;
import app.transport.BaseDevice;
import app.device2.MultiCallback;
import app.devices.ui.DeviceTaskRunnable;
import app.events.Callback;
import app.ble.gatt.BleGattClient;
import app.ble.gatt.GattUuids;
import app.util.ActionResolver;
import app.ui.callbacks.FlagDispatch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BluzDeviceBase extends BaseDevice {
    public final String name;
    public final Handler handler;
    public final BluetoothDevice device;
    public final String address;
    public byte[][] serviceBytes;
    public DeviceWorker connectThread;
    public TransferSetResultTask writeThread;
    /**
     * Raw connection state, read and written through the synchronized getState and setState; it
     * starts at 1, and 4 is the only value isReady accepts.
     */
    public int state;
    /**
     * Backed by a ConcurrentHashMap so ConnectionListener instances can be added, removed and
     * iterated from different threads.
     */
    public final Set listeners;
    /**
     * Set by setBusy; nothing else in this class writes it after construction.
     */
    public boolean connected;
    public String uuid;
    public boolean autoConnect;
    /**
     * Armed by setState on the transition handled as case 1 and cancelled on case 2; null while no
     * timeout is pending.
     */
    public Timer timeoutTimer;
    public int rssi;
    public int discoveryType;
    /** Set while the device takes a firmware update; such a device is not connected for other work. */
    public boolean updating;
    public final BleManager scanner;

    public BluzDeviceBase(BleManager scanner, BluetoothDevice device, Handler handler, String address, String name, int rssi, byte[][] serviceBytes, String uuid) {
        super(address, name, name);
        this.state = 1;
        this.listeners = Collections.newSetFromMap(new ConcurrentHashMap());
        this.connected = false;
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.scanner = scanner;
        this.device = device;
        this.handler = handler;
        this.serviceBytes = serviceBytes;
        this.uuid = uuid;
    }

    @Override  // BaseDevice
    public final long getIdleTime() {
        // BleDevice instances report 16 (0x10); every other subclass reports 0.
        if(!(this instanceof BleDevice)) {
            return 0L;
        }
        return 0x10L;
    }

    @Override  // BaseDevice
    public final void connect() {
        if(this.getState() == 2) {
            DeviceWorker worker = this.connectThread;
            if(worker != null) {
                this.connectThread = null;
            }
        }

        TransferSetResultTask writer = this.writeThread;
        if(writer != null) {
            this.writeThread = null;
        }

        // On API levels above 33 a BleDevice stops here: the old references are cleared, but no
        // connection or worker is created.
        if(Build.VERSION.SDK_INT > 33 && this instanceof BleDevice) {
            return;
        }

        if(this instanceof BleDevice) {
            BleDevice bleDevice = (BleDevice)this;
            // The BleConnection is made on the first connect and reused afterwards. The factory
            // config must be set before getDevice, and the callbacks are wired only if the factory
            // returned a connection.
            if(bleDevice.connection == null) {
                BluzDeviceFactory.config = BleDevice.CONFIG;
                BleConnection connection = BluzDeviceFactory.getDevice(bleDevice.context, "BLE");
                bleDevice.connection = connection;
                if(connection != null) {
                    connection.callback = bleDevice.connectionCallback;
                    connection.dataCallback = bleDevice.dataCallback;
                }
            }
        }

        // The worker runs DeviceWorker kind 0, which connects either through the BleConnection or
        // through connectGatt.
        this.connectThread = new DeviceWorker(this.device, this);
        this.connectThread.start();
    }

    @Override  // BaseDevice
    public final void disconnect() {
        if(this.connectThread != null) {
            this.connectThread = null;
        }

        TransferSetResultTask writer = this.writeThread;
        if(writer != null) {
            this.writeThread = null;
        }

        if(this instanceof BleDevice) {
            BleDevice bleDevice = (BleDevice)this;
            BleConnection connection = bleDevice.connection;
            if(connection != null) {
                connection.disconnect(this.device);
            }

            BluzManager manager = bleDevice.manager;
            if(manager != null) {
                // The manager is shut down in this order: its message handler is cleared, and a
                // MultiCallback replaces the command callback before the last command is sent.
                // Then the connected flag, the pending primary task and the worker thread are
                // stopped, and the reference is dropped so write finds no manager.
                manager.mMsgHandler = null;
                MainHandler commandHandler = manager.mClientHelper;
                commandHandler.mCallback = new MultiCallback(0x1A, manager);
                commandHandler.sendCommand(0x5301, 0, null, 0x80000000);
                manager.bConnected = false;
                manager.mWorker.removeCallbacks(manager.mPrimaryTask);
                manager.mWorkerThread.interrupt();
                bleDevice.manager = null;
            }

            // The connection is read again after the manager teardown. Its callbacks are cleared
            // so no more events reach this device, its broadcast receiver is unregistered, any
            // open session is closed, and a pending reconnect retry is removed before the
            // reconnector stops.
            connection = bleDevice.connection;
            if(connection != null) {
                connection.callback = null;
                connection.dataCallback = null;
                Log.i("BluzDeviceBase", "release");
                connection.context.unregisterReceiver(connection.receiver);
                connection.reset();
                if(connection.session != null) {
                    connection.closeSession();
                }

                Reconnector reconnector = connection.reconnector;
                if(reconnector != null) {
                    reconnector.handler.removeCallbacks(reconnector.retryRunnable);
                    reconnector.stop();
                }

                bleDevice.connection = null;
            }
        }
        else {
            ((BleGattClient)this).disconnectGatt();
            return;
        }
    }

    @Override  // BaseDevice
    public final String getInfo() {
        return this.uuid;
    }

    @Override  // BaseDevice
    public final int getMaxPacketSize() {
        // GATT clients report the negotiated MTU minus 4, so an MTU of 23 gives 19; BleDevice
        // reports -1.
        if(!(this instanceof BleDevice)) {
            return ((BleGattClient)this).mtu - 4;
        }

        return -1;
    }

    @Override  // BaseDevice
    public final String getAddress() {
        return this.address;
    }

    @Override  // BaseDevice
    public final boolean isReady() {
        if(this.getState() == 4) {
            return true;
        }

        return false;
    }

    @Override  // BaseDevice
    public final boolean isAsync() {
        return false;
    }

    @Override  // BaseDevice
    public final void addListener(ConnectionListener listener) {
        // The check runs before the add, so with 20 listeners one more is accepted and the next
        // new listener throws. A listener already present is left as is.
        if(this.listeners.size() > 20) {
            throw new IllegalStateException("too many listeners! are you freeing unused listeners?");
        }

        if(!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            Objects.toString(listener);
            return;
        }

        Objects.toString(listener);
    }

    @Override  // BaseDevice
    public final void removeListener(ConnectionListener listener) {
        // Removing a listener that was never added, or removing one twice, throws instead of being
        // ignored.
        if(!this.listeners.contains(listener)) {
            throw new IllegalStateException("call registerListener first!");
        }

        this.listeners.remove(listener);
        Objects.toString(listener);
    }

    @Override  // BaseDevice
    public final boolean write(byte[] data) {
        int length = data.length;
        // Writes are accepted only in states 4 and 6 and only when a writer exists; otherwise the
        // method returns false. Once a writer exists it returns true even when no bytes go out,
        // for example when the manager is already gone or the permission, gatt or characteristic
        // is missing.
        if(this.getState() == 4 || this.getState() == 6) {
            TransferSetResultTask writer = this.writeThread;
            if(writer != null) {
                BluzDeviceBase target = writer.owner;
                if(target instanceof BleDevice) {
                    BleDevice bleDevice = (BleDevice)target;
                    BluzManager manager = bleDevice.manager;
                    if(manager == null) {
                        return true;
                    }

                    MainHandler commandHandler = manager.mClientHelper;
                    // A BleDevice sends the data as a command numbered by its writeCommand field.
                    commandHandler.sendCommand(bleDevice.writeCommand, 0, data, 0);
                    return true;
                }

                BleGattClient client = (BleGattClient)target;
                BluetoothGatt gatt = client.gatt;
                BluetoothGattCharacteristic characteristic = client.writeCharacteristic;
                // From API 31 the BLUETOOTH_CONNECT permission must be granted, and setValue must
                // succeed before any write type is chosen.
                if((Build.VERSION.SDK_INT < 0x1F || ContextCompat.checkSelfPermission(client.context, "android.permission.BLUETOOTH_CONNECT") == 0)
                        && gatt != null && characteristic != null && characteristic.setValue(data)) {
                    String characteristicUuid = characteristic.getUuid().toString();
                    // Characteristics listed in GattUuids.serialUuids are written with a response;
                    // all others are written without one.
                    if(GattUuids.serialUuids.contains(characteristicUuid)) {
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    }
                    else {
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }

                    // retry until the write is accepted or the device leaves the ready state
                    while(!gatt.writeCharacteristic(characteristic) && client.getState() == 4) {
                        // Only for this one device UUID does the loop pause 50 ms between
                        // attempts; for other devices it retries at once. An interrupt is restored
                        // on the thread and the loop goes on.
                        String deviceUuid = client.uuid;
                        if(deviceUuid != null && deviceUuid.equalsIgnoreCase("9e0976dc-9dc0-4340-b836-5b4c3d1bfe19")) {
                            try {
                                Thread.sleep(50L);
                            }
                            catch(InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Clears the connect worker reference and replaces any writer with a fresh
     * TransferSetResultTask before changing state. Being synchronized with getState and setState,
     * write sees the new writer as soon as the state allows writing.
     */
    public final synchronized void startWorker(boolean resumed) {
        if(this.connectThread != null) {
            this.connectThread = null;
        }

        TransferSetResultTask writer = this.writeThread;
        if(writer != null) {
            this.writeThread = null;
        }

        this.writeThread = new TransferSetResultTask(this, 0);
        this.writeThread.start();
        if(resumed) {
            this.setState(5);
        }
        else {
            this.setState(4);
        }
    }

    @Override  // BaseDevice
    public final void setReady(boolean enabled) {
    }

    @Override  // BaseDevice
    public final void setZeroLengthPacket(boolean enabled) {
    }

    @Override  // BaseDevice
    public final void setBusy(boolean connected) {
        this.connected = connected;
    }

    @Override  // BaseDevice
    public final void setNoop(boolean paused) {
    }

    public final synchronized int getState() {
        return this.state;
    }

    /**
     * Posts a FlagDispatch with code 3 and the flag, so the dispatch runs on the handler's thread
     * and not the caller's.
     */
    public final void notifyState(boolean success) {
        FlagDispatch dispatch = new FlagDispatch(this, success, 3);
        this.handler.post(dispatch);
    }

    public final synchronized void setState(int newState) {
        int previous = this.state;
        this.state = newState;
        // Repeating the current state is ignored, except when leaving the initial state 1. For
        // example, setState(1) right after construction still runs the switch, while a second
        // setState(4) in state 4 returns at once.
        if(previous != 1) {
            if(newState == previous) {
                return;
            }
        }

        // Cases follow ActionResolver.ordinal(newState), not the raw state value.
        switch(ActionResolver.ordinal(newState)) {
            case 0: {
                // Leaving state 4 posts a DeviceTaskRunnable; any other previous state reports
                // failure through notifyState(false).
                if(previous == 4) {
                    this.handler.post(new DeviceTaskRunnable(this, 1));
                    return;
                }

                this.notifyState(false);
                return;
            }
            case 1: {
                // Starts a 10 000 ms timeout that runs AdditionalInfoTimeoutTask unless the case 2
                // transition cancels it first.
                this.timeoutTimer = new Timer();
                this.timeoutTimer.schedule(new AdditionalInfoTimeoutTask(2, this), 10000L);
                return;
            }
            case 4: {
                if(this instanceof BleGattClient) {
                    ((BleGattClient)this).onResumed();
                }

                return;
            }
            case 2: {
                // The timeout is cancelled and purged. When no timer is pending the method returns
                // before creating a BluzManager, so the manager is made only if the case 1
                // transition came first.
                Timer timer = this.timeoutTimer;
                if(timer == null) {
                    return;
                }

                timer.cancel();
                this.timeoutTimer.purge();
                this.timeoutTimer = null;
                if(this instanceof BleDevice) {
                    BleDevice bleDevice = (BleDevice)this;
                    // The BluzManager is built under the BleDevice lock on the current connection,
                    // with Callback(2, bleDevice) as its callback.
                    synchronized(bleDevice) {
                        BleConnection connection = bleDevice.connection;
                        bleDevice.manager = new BluzManager(connection, new Callback(2, bleDevice));
                        return;
                    }
                }

                return;
            }
            case 3: {
                break;
            }
            case 5: {
                // Reports success only when the previous raw state was 5; otherwise it returns
                // without any notification.
                if(previous != 5) {
                    return;
                }

                break;
            }
            default: {
                return;
            }
        }

        // Reached from case 3 and from case 5 as described above.
        this.notifyState(true);
    }
}
