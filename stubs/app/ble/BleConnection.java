// Stands in for the Actions "ibluz" SDK's device base class (vendor library, not served): one data link to an
// iBluz headset, read as a byte stream by the transceiver's poll loop and written packet by packet. Subclasses
// (BluzBleDevice) do the transport work over android.bluetooth.
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.receiver.MultiplexedReceiver;

public abstract class BleConnection {
    public final Context context;
    public Handler handler;
    public final BroadcastReceiver receiver;
    public final Runnable discoveryTimeout;
    public final Reconnector reconnector;
    /** Discovery events (devices found). */
    public DeviceEventListener listener;
    /** Link up/down events. */
    public DeviceCallback callback;
    /** Told of incoming data by the app; kept for the app, the poll loop reads the stream itself. */
    public Object dataCallback;
    public Object pendingRequest;
    public Object session;
    public BluetoothDevice targetDevice;

    public BleConnection(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.discoveryTimeout = new DiscoveryTask(this, 1);
        this.reconnector = new Reconnector(this);
        this.receiver = new MultiplexedReceiver(5, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        filter.addAction("android.bluetooth.device.action.FOUND");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        filter.addAction("com.actions.ibluz.data.disconnect");
        // The disconnect notice comes from other iBluz apps, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this.receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this.receiver, filter);
        }
    }

    public abstract void connect(BluetoothDevice device);

    public abstract void disconnect();

    public void disconnect(BluetoothDevice device) {
        if (device == null || device.equals(this.targetDevice)) {
            disconnect();
        }
    }

    /** One byte of the incoming stream (0..255), blocking until it arrives. */
    public abstract int readByte() throws Exception;

    /** Two bytes of the incoming stream, high byte first. */
    public short readShort() throws Exception {
        int high = readByte();
        int low = readByte();
        return (short) ((high << 8) | low);
    }

    public void readBytes(int count, byte[] buffer) throws Exception {
        for (int i = 0; i < count; i++) {
            buffer[i] = (byte) readByte();
        }
    }

    public abstract void write(byte[] data) throws Exception;

    /** Drops a discovery request still waiting to run. */
    public void reset() {
        clearPendingRequest();
    }

    public void clearPendingRequest() {
        this.pendingRequest = null;
    }

    public void closeSession() {
        this.session = null;
    }

    public void setDevice(BluetoothDevice device) {
        this.targetDevice = device;
    }

    public void onDiscoveryTimeout() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            try {
                adapter.cancelDiscovery();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
