package app.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import app.receiver.MultiplexedReceiver;
import sxfi.device.BluetoothManager2;
import sxfi.device.DeviceListener;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the A2DP and headset profile proxies of the Bluetooth adapter and the classic devices
 * connected through them (bondedDevices, by address). Listeners registered in filters hear of
 * each device their filter accepts.
 */
public final class BluetoothProfileHolder implements BluetoothProfile.ServiceListener {
    public final Context context;
    public final BluetoothAdapter adapter;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** DeviceListener to its ServiceUuidFilter. */
    public final ConcurrentHashMap filters = new ConcurrentHashMap();
    /** Address to BtDevice; notified whenever a proxy has been bound. */
    public final ConcurrentHashMap bondedDevices = new ConcurrentHashMap();
    public BluetoothA2dp a2dp;
    public BluetoothHeadset headset;
    public boolean proxyBound;
    public boolean scanning;
    public boolean connecting;
    public boolean busy;
    public boolean waiting;
    public final Object lock = new Object();
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                busy = false;
                waiting = false;
                lock.notifyAll();
            }
        }
    };
    public BluetoothManager2 owner;
    public BluetoothManager2 callbackTarget;
    /** Adapter on/off, ACL links and A2DP/headset audio of classic devices (MultiplexedReceiver mode 10). */
    public final MultiplexedReceiver stateReceiver = new MultiplexedReceiver(10, this);

    /**
     * The receiver is registered for the holder's whole life (it is made once, with the app), so
     * the adapter turning on is heard even when it was off at the start and the proxies unbound.
     */
    public BluetoothProfileHolder(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService("bluetooth");
        this.adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED");
        filter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
        context.registerReceiver(this.stateReceiver, filter);
    }

    public final void setOwner(BluetoothManager2 owner) {
        this.owner = owner;
    }

    public final void setCallbackTarget(BluetoothManager2 target) {
        this.callbackTarget = target;
    }

    /** Binds the A2DP and headset proxies unless they are bound already. */
    public final void refreshState() {
        if (this.proxyBound || this.adapter == null) {
            return;
        }
        this.scanning = true;
        this.adapter.getProfileProxy(this.context, this, BluetoothProfile.A2DP);
        this.adapter.getProfileProxy(this.context, this, BluetoothProfile.HEADSET);
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.A2DP) {
            this.a2dp = (BluetoothA2dp) proxy;
        } else if (profile == BluetoothProfile.HEADSET) {
            this.headset = (BluetoothHeadset) proxy;
        }
        for (BluetoothDevice device : proxy.getConnectedDevices()) {
            String address = device.getAddress();
            if (this.bondedDevices.containsKey(address)) {
                continue;
            }
            BtDevice btDevice = new BtDevice(device, address, device.getName());
            this.bondedDevices.put(address, btDevice);
            for (Iterator it = this.filters.keySet().iterator(); it.hasNext(); ) {
                DeviceListener listener = (DeviceListener) it.next();
                ServiceUuidFilter filter = (ServiceUuidFilter) this.filters.get(listener);
                if (filter != null && filter.accepts(btDevice)) {
                    this.handler.post(new BtDeviceEventTask(listener, btDevice, 0));
                }
            }
        }
        this.proxyBound = true;
        this.scanning = false;
        synchronized (this.bondedDevices) {
            this.bondedDevices.notifyAll();
        }
    }

    /** The tracked classic device with the address of the given one, or null. */
    public final BtDevice findDevice(BluetoothDevice device) {
        return (BtDevice) this.bondedDevices.get(device.getAddress());
    }

    /**
     * An ACL link of a classic device came up or went down: the device is added to or removed
     * from the tracked devices, and the listeners whose filter accepts it are told.
     */
    public static void handleAclChange(BluetoothProfileHolder holder, Intent intent, boolean connected) {
        BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            return;
        }
        String address = device.getAddress();
        BtDevice btDevice;
        if (connected) {
            if (holder.bondedDevices.containsKey(address)) {
                return;
            }
            btDevice = new BtDevice(device, address, device.getName());
            holder.bondedDevices.put(address, btDevice);
        } else {
            btDevice = (BtDevice) holder.bondedDevices.remove(address);
            if (btDevice == null) {
                return;
            }
        }
        for (Iterator it = holder.filters.keySet().iterator(); it.hasNext(); ) {
            DeviceListener listener = (DeviceListener) it.next();
            ServiceUuidFilter filter = (ServiceUuidFilter) holder.filters.get(listener);
            if (filter != null && filter.accepts(btDevice)) {
                holder.handler.post(new BtDeviceEventTask(listener, btDevice, connected ? 0 : 1));
            }
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.A2DP) {
            this.a2dp = null;
        } else if (profile == BluetoothProfile.HEADSET) {
            this.headset = null;
        }
        this.proxyBound = this.a2dp != null || this.headset != null;
    }
}
