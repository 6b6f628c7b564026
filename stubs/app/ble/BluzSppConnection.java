// Stands in for the Actions "ibluz" SDK's SPP device connection (BluzDeviceSpp; vendor library, not served): only the members BackgroundTask kind 1 (its connect task) uses.
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class BluzSppConnection {
    public boolean connecting;
    public boolean busy;
    public BluetoothSocket socket;
    public DataInputStream inputStream;
    public DataOutputStream outputStream;
    public BluetoothDevice device;
    public BluetoothDevice connectedDevice;
    /** Link up/down events. */
    public DeviceCallback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable timeoutRunnable = () -> { };

    /** No SPP link is opened by the stand-in: the connect fails. */
    public static void connect(BluzSppConnection connection, BluetoothDevice device) throws java.io.IOException {
        throw new java.io.IOException("SPP is not available");
    }

    public void startListening() {
    }

    public void sendCode(int code) {
    }

    public void closeConnection() {
        socket = null;
        inputStream = null;
        outputStream = null;
    }
}
