/*
 * Record of a paired classic device, holding the platform device, its address, a set of connection
 * listeners and a connected flag. connect and disconnect only flip that flag, which isConnected
 * reports. write always returns false, getMaxPacketSize returns -1, isAsync returns false,
 * getIdleTime returns 0 and getInfo returns null. The four setters do nothing.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import app.dallevo.ConnectionListener;
import app.transport.BaseDevice;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A Bluetooth classic device (A2DP/headset) the phone is paired with, keyed by its address.
 * The app tracks it for playback; it carries no command link of its own.
 */
public class BtDevice extends BaseDevice {
    public final BluetoothDevice bluetoothDevice;
    /**
     * Holds the same reference as bluetoothDevice; both are set from the one constructor argument.
     */
    public final BluetoothDevice device;
    public final String address;
    /**
     * Backed by a ConcurrentHashMap, so listeners can be added or removed from any thread. A
     * listener added twice is kept once, and a null listener throws.
     */
    public final Set listeners = Collections.newSetFromMap(new ConcurrentHashMap());
    public boolean connected;

    public BtDevice(BluetoothDevice bluetoothDevice, String address, String name) {
        super(address, name, name);
        this.bluetoothDevice = bluetoothDevice;
        this.device = bluetoothDevice;
        this.address = address;
    }

    public final String getFriendlyName() {
        // The revised name wins whenever it is not null; otherwise the plain name is returned.
        return this.revisedName != null ? this.revisedName : this.name;
    }

    public final String getUpCaseName() {
        return this.upCaseName;
    }

    @Override
    public void connect() {
        this.connected = true;
    }

    @Override
    public void disconnect() {
        this.connected = false;
    }

    @Override
    public long getIdleTime() {
        return 0L;
    }

    @Override
    public String getInfo() {
        return null;
    }

    @Override
    public boolean write(byte[] data) {
        // Always false: nothing is sent, because the device has no command link.
        return false;
    }

    @Override
    public void addListener(ConnectionListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(ConnectionListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void setReady(boolean enabled) {
    }

    @Override
    public void setZeroLengthPacket(boolean enabled) {
    }

    @Override
    public void setBusy(boolean enabled) {
    }

    @Override
    public void setNoop(boolean enabled) {
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public int getMaxPacketSize() {
        return -1;
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public String toString() {
        // For upper-case name X and address A, this gives "upCaseName: X @ A".
        return "upCaseName: " + this.upCaseName + " @ " + this.address;
    }
}
