/*
 * Wraps a Bluetooth socket for one device: onSocketConnected marks it connected, posts a true flag
 * dispatch to the handler and starts a reader thread that passes each chunk of input to every
 * listener; when the input ends or fails the device is marked disconnected and a false dispatch is
 * posted. write() sends bytes through the same socket while connected.
 */
package app.rfcomm;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import app.bluetooth.BtDevice;
import app.dallevo.ConnectionListener;
import app.ui.callbacks.FlagDispatch;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A classic headset reached over an RFCOMM socket (DeviceWorker kind 1 opens it). Once connected
 * its listeners hear so on the handler's thread, the socket's input is read and handed to them,
 * and write() goes to the socket's output.
 */
public final class RfcommDevice extends BtDevice {
    public final Context context;
    public final Handler handler;
    /**
     * Must be set before onSocketConnected is called; both methods read it into a local first.
     */
    public BluetoothSocket socket;

    public RfcommDevice(Context context, Handler handler, BluetoothDevice bluetoothDevice, String address, String name) {
        super(bluetoothDevice, address, name);
        this.context = context;
        this.handler = handler;
    }

    public final void onSocketConnected() {
        this.connected = true;
        this.handler.post(new FlagDispatch(this, true, 7));
        // The reader keeps this socket even if the field is later replaced.
        final BluetoothSocket current = this.socket;
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                InputStream in = current.getInputStream();
                int count;
                while ((count = in.read(buffer)) > 0) {
                    // Copied because the buffer is reused by the next read; listeners get an array
                    // of exactly count bytes.
                    byte[] data = Arrays.copyOf(buffer, count);
                    for (Object listener : listeners) {
                        ((ConnectionListener) listener).onReadData(data);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.connected = false;
            this.handler.post(new FlagDispatch(this, false, 7));
        });
        reader.start();
    }

    @Override
    public boolean write(byte[] data) {
        BluetoothSocket current = this.socket;
        // With no socket, or before connecting, write returns false without touching any stream.
        if (current == null || !this.connected) {
            return false;
        }
        try {
            current.getOutputStream().write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
