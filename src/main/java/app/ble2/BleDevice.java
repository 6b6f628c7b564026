package app.ble2;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import app.ble.BleConnection;
import app.ble.BluzManager;
import app.ble.DeviceCallback;
import app.handler.MsgHandler;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * An iBluz headset found by its first service UUID. The link is the iBluz BLE connection
 * (BluzDeviceBase.connect builds it); the manager talks to the device over it, and app data goes
 * out as the manager's writeCommand. Link up moves the device to state 3 (the manager is created
 * there), link down to state 1.
 */
public final class BleDevice extends BluzDeviceBase {
    /** The iBluz connection config the factory applies when the link is built. */
    public static final Object CONFIG = "BLE";
    /** iBluz command key that carries the app's packets to the device. */
    public static final int CUSTOM_COMMAND = 0x5400;

    public final Context context;
    public BleConnection connection;
    public BluzManager manager;
    public MsgHandler listener;
    public Object dataCallback;
    /** Told of the device's custom replies (see MessageDispatchHandler kind 4). */
    public final Set customDataListeners = new CopyOnWriteArraySet();
    public final int writeCommand = CUSTOM_COMMAND;
    public final DeviceCallback connectionCallback = new DeviceCallback() {
        @Override
        public void onConnected(BluetoothDevice device) {
            setState(3);
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            setState(1);
        }
    };

    public BleDevice(Context context, BleManager scanner, BluetoothDevice device, Handler handler, String address, String name, int rssi, String uuid) {
        super(scanner, device, handler, address, name, rssi, null, uuid);
        this.context = context;
    }

    /** The manager is ready: the device becomes usable (state 4, or 5 when resumed). */
    public final void startConnect(boolean resumed) {
        startWorker(resumed);
    }

    public final void updateState(int newState) {
        setState(newState);
    }
}
