/*
 * Manages one BLE GATT link for a device. It holds the connection, its write, notify and
 * encrypted-read characteristics, and two timers that GattTimerTask uses for reconnect attempts
 * and MTU stepping. Static tables list the MTU sizes to try and, for each supported service UUID,
 * its characteristic UUIDs by role. Every GATT call first checks that BLUETOOTH_CONNECT is granted
 * on API 31 and later, and silently does nothing without it. Closing clears all per-connection
 * fields together, so a later connection starts from null characteristics and ready false.
 */
package app.ble.gatt;

import androidx.core.content.ContextCompat;

import app.ble.BleGattCallback;
import app.ble2.BleManager;
import app.ble2.BluzDeviceBase;
import app.receiver.MultiplexedReceiver;

import java.util.ArrayList;
import java.util.HashMap;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import java.util.AbstractMap;
import java.util.Timer;
import java.util.UUID;

public final class BleGattClient extends BluzDeviceBase {
    /**
     * Largest first: GattTimerTask reads the entry at mtuIndex + 1 on each run, so requests fall
     * from 234 toward 23.
     */
    public static final ArrayList mtuSizes;
    /**
     * Four services are listed, each with write, notify and notify-descriptor roles; only the last
     * also has KEY_ENCRYPTED_READ_CHARACTERISTIC.
     */
    public static final HashMap characteristics;
    /**
     * Raised by each reconnect run of GattTimerTask and capped at 5. It returns to 0 in
     * resetReconnectTimer when a timer existed, and in disconnectGatt when the state is 4.
     */
    public int connectAttempts = 0;
    public BluetoothGattCharacteristic notifyCharacteristic;
    public Timer reconnectTimer;
    public BluetoothGattCharacteristic readCharacteristic;
    public BluetoothGatt gatt;
    /**
     * Position in mtuSizes of the size last requested; GattTimerTask sets it back to 0 once the
     * list is used up.
     */
    public int mtuIndex = 0;
    public Timer mtuTimer;
    /**
     * Cleared together with the characteristics when disconnectGatt closes the link.
     */
    public boolean ready;
    /**
     * Passed to connectGatt by the reconnect run of GattTimerTask, so GATT events for this link
     * arrive there.
     */
    public final BleGattCallback gattCallback = new BleGattCallback(1, this);
    public int connected2;
    /**
     * Registered by readValue to receive bond-state broadcasts.
     */
    public final MultiplexedReceiver bondReceiver = new MultiplexedReceiver(8, this);
    public final Context context;
    public BluetoothGattCharacteristic writeCharacteristic;
    /** The MTU the device agreed to; 23 is the ATT default. */
    public int mtu = 23;
    /** Set when the service has an encrypted read characteristic (readCharacteristic). */
    public boolean encrypted;
    public boolean isCustomService;

    static {
        ArrayList commandList = new ArrayList();
        commandList.add(234);
        commandList.add(204);
        commandList.add(104);
        commandList.add(23);
        mtuSizes = commandList;
        // Service UUID -> characteristic/descriptor UUIDs keyed by role.
        HashMap serviceMap = new HashMap();
        UUID service1 = UUID.fromString("B7860001-11B8-B681-6343-5A6C2286633F");
        AbstractMap keys1 = new HashMap();
        keys1.put("KEY_WRITE_CHARACTERISTIC", UUID.fromString("B7860002-11B8-B681-6343-5A6C2286633F"));
        keys1.put("KEY_NOTIFY_CHARACTERISTIC", UUID.fromString("B7860003-11B8-B681-6343-5A6C2286633F"));
        keys1.put("KEY_NOTIFY_DESCRIPTOR", UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        serviceMap.put(service1, keys1);
        UUID service2 = UUID.fromString("9e9daaea-3a10-4fe8-b69f-7397aff77886");
        AbstractMap keys2 = new HashMap();
        keys2.put("KEY_WRITE_CHARACTERISTIC", UUID.fromString("9e9daaec-3a10-4fe8-b69f-7397aff77886"));
        keys2.put("KEY_NOTIFY_CHARACTERISTIC", UUID.fromString("9e9daaeb-3a10-4fe8-b69f-7397aff77886"));
        keys2.put("KEY_NOTIFY_DESCRIPTOR", UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        serviceMap.put(service2, keys2);
        UUID service3 = UUID.fromString("9e0976dc-9dc0-4340-b836-5b4c3d1bfe19");
        AbstractMap keys3 = new HashMap();
        keys3.put("KEY_WRITE_CHARACTERISTIC", UUID.fromString("9e0976dc-9dc0-4540-b836-5b4c3d1bfe19"));
        keys3.put("KEY_NOTIFY_CHARACTERISTIC", UUID.fromString("9e0976dc-9dc0-4440-b836-5b4c3d1bfe19"));
        keys3.put("KEY_NOTIFY_DESCRIPTOR", UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        serviceMap.put(service3, keys3);
        UUID service4 = UUID.fromString("00001100-d102-11e1-9b23-00025b00a5a5");
        AbstractMap keys4 = new HashMap();
        keys4.put("KEY_WRITE_CHARACTERISTIC", UUID.fromString("00001101-d102-11e1-9b23-00025b00a5a5"));
        keys4.put("KEY_ENCRYPTED_READ_CHARACTERISTIC", UUID.fromString("00001103-d102-11e1-9b23-00025b00a5a5"));
        keys4.put("KEY_NOTIFY_CHARACTERISTIC", UUID.fromString("00001102-d102-11e1-9b23-00025b00a5a5"));
        keys4.put("KEY_NOTIFY_DESCRIPTOR", UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        serviceMap.put(service4, keys4);
        characteristics = serviceMap;
    }

    /**
     * The context is kept for permission checks, for receiver registration and for connectGatt.
     */
    public BleGattClient(Context context, BleManager bleManager, BluetoothDevice bluetoothDevice, Handler handler, String firstString, String secondString, int number, byte[][] data, String thirdString) {
        super(bleManager, bluetoothDevice, handler, firstString, secondString, number, data, thirdString);
        this.context = context;
    }

    /**
     * Does nothing when no reconnect timer exists. Otherwise it cancels and purges the timer,
     * drops it and restarts the attempt count.
     */
    public final void resetReconnectTimer() {
        Timer timer = this.reconnectTimer;
        if (timer != null) {
            timer.cancel();
            this.reconnectTimer.purge();
            this.reconnectTimer = null;
            this.connectAttempts = 0;
        }
    }

    public final void disconnectGatt() {
        // Without the permission or an open gatt, nothing happens at all, not even a state change.
        if ((Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(this.context, "android.permission.BLUETOOTH_CONNECT") == 0) && this.gatt != null) {
            if (getState() == 4) {
                this.connectAttempts = 0;
            }
            // Always sends disconnect. The close and field clearing below run only if the state is
            // already 1, so in state 4 the attempts reset and the method returns with the gatt
            // still open.
            this.gatt.disconnect();
            BluetoothGatt bluetoothGatt = this.gatt;
            if (bluetoothGatt == null) {
                return;
            }
            if (getState() != 1) {
                return;
            }
            bluetoothGatt.close();
            this.writeCharacteristic = null;
            this.notifyCharacteristic = null;
            this.readCharacteristic = null;
            this.ready = false;
            this.gatt = null;
            // State 1 is set again after the clearing, and any pending reconnect timer is stopped
            // so it cannot reopen the link.
            setState(1);
            resetReconnectTimer();
        }
    }

    /**
     * The order of the checks fixes the outcome: the receiver is registered first; a null gatt or
     * a missing permission then returns quietly; only a present gatt with no read characteristic
     * throws IllegalStateException.
     */
    public final void readValue() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        Context context = this.context;
        // Registration happens on every call, before any check, even when the read is then
        // skipped.
        context.registerReceiver(this.bondReceiver, intentFilter);
        BluetoothGatt bluetoothGatt = this.gatt;
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = this.readCharacteristic;
        if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != 0) {
            return;
        }
        if (bluetoothGattCharacteristic == null) {
            throw new IllegalStateException("read characteristic not initialized!");
        }
        bluetoothGatt.readCharacteristic(bluetoothGattCharacteristic);
    }

    /** The link cannot be used: it is closed, and state 1 tells listeners of the failure. */
    public final void failConnection() {
        disconnectGatt();
        // disconnectGatt sets state 1 only on its close path, so this call reports state 1 even
        // when the close was skipped, for example without the permission.
        setState(1);
    }

    /** State 5: reads the encrypted characteristic, whose answer moves the link to state 6. */
    public final void onResumed() {
        readValue();
    }
}
