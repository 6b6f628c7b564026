package sxfi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import app.device.SxfiDevice;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 3: the playback devices the app tracks: a classic A2DP headphone found by re-enumeration, and an
 * LE-audio headset the system routes audio to, which becomes the playback device and leaves again.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackDevicesTest {

    @Test
    public void connectedA2dpHeadphoneIsEnumeratedAsPlaybackDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // the phone's A2DP profile has a classic headphone connected
        BluetoothDevice headphone = adapter.getRemoteDevice("00:AA:BB:CC:DD:02");
        shadowOf(headphone).setName("Classic Headphone");
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(headphone, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);

        // the main screen re-enumerates the classic devices (BluetoothManager2.reEnumerateDevices)
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SxfiDevice active = DeviceManager.getInstance().activeDevice;
        assertEquals("00:AA:BB:CC:DD:02", active.uniqueId);
        assertTrue(active.isBt());
    }

    @Test
    public void leAudioHeadsetIsTrackedAsPlaybackDevice() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLE_HEADSET).build();
        // the system's port for the headset: its product name and Bluetooth address
        Object port = ReflectionHelpers.getField(headset, "mPort");
        ReflectionHelpers.setField(port, "mName", "SXFI LE BUDS");
        ReflectionHelpers.setField(port, "mAddress", "AA:BB:CC:DD:EE:01");

        shadowOf(audio).addOutputDevice(headset, true);
        shadowOf(Looper.getMainLooper()).idle();
        SxfiDevice active = DeviceManager.getInstance().activeDevice;
        assertEquals("AA:BB:CC:DD:EE:01", active.uniqueId);
        assertTrue(active.isBt());

        shadowOf(audio).removeOutputDevice(headset, true);
        shadowOf(Looper.getMainLooper()).idle();
        active = DeviceManager.getInstance().activeDevice;
        assertTrue(active == null || !"AA:BB:CC:DD:EE:01".equals(active.uniqueId));
    }
}
