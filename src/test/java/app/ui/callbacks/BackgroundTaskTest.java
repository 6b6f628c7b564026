/*
 * Checks what the SPP connect task of kind 1 reports once its connect has run. The connection's
 * device, socket and listener are set by hand, and onPostExecute is called directly with TRUE. The
 * socket is never connected, so no remote device is needed.
 */
package app.ui.callbacks;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import app.ble.BluzSppConnection;
import app.ble.DeviceCallback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SPP connect task (kind 1): what its connection's listener is told once the connect has run. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    @Test
    public void sppConnectThatSucceedsIsReportedAsConnected() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluzSppConnection connection = new BluzSppConnection();
        connection.device = device;
        // The well-known Serial Port Profile UUID; the socket is only created here, never opened.
        connection.socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Each callback is recorded as text, so the final equality also proves onDisconnected
        // never ran and onConnected ran exactly once.
        List<String> told = new ArrayList<>();
        connection.callback = new DeviceCallback() {
            @Override
            public void onConnected(BluetoothDevice d) {
                told.add("connected " + d.getAddress());
            }

            @Override
            public void onDisconnected(BluetoothDevice d) {
                told.add("disconnected " + d.getAddress());
            }
        };
        // the connect returned and its socket's streams open
        new BackgroundTask(1, connection).onPostExecute(Boolean.TRUE);
        assertEquals(Arrays.asList("connected 00:11:22:33:44:55"), told);
    }
}
