/*
 * Drives MainActivity's device tracking through Robolectric shadows of the Bluetooth adapter, the
 * A2DP profile proxy and the AudioManager's output devices, then reads DeviceManager's
 * activeDevice. Each test first sets the system state or sends a system broadcast, then drains the
 * main looper, so the app's receivers and callbacks run before the assertions. StreamingA2dp
 * replaces the A2DP shadow in one test so that a chosen device reports as playing.
 */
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
import android.content.Intent;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.util.ReflectionHelpers;
import java.util.Set;

/**
 * Job 3: the playback devices the app tracks: a classic A2DP headphone found by re-enumeration, classic
 * headphones followed through the system's Bluetooth broadcasts, and an LE-audio headset the system routes
 * audio to, which becomes the playback device and leaves again.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackDevicesTest {

    @Test
    public void connectedA2dpHeadphoneIsEnumeratedAsPlaybackDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // BLUETOOTH_CONNECT is the runtime permission the platform requires for reading connected
        // Bluetooth devices and their names on Android 12 and later.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // the phone's A2DP profile has a classic headphone connected
        BluetoothDevice headphone = adapter.getRemoteDevice("00:AA:BB:CC:DD:02");
        shadowOf(headphone).setName("Classic Headphone");
        // Shadow.newInstanceOf builds the proxy without calling its constructor; its shadow keeps
        // the connection state of each device.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(headphone, BluetoothProfile.STATE_CONNECTED);
        // The adapter hands this proxy to any profile-proxy listener the app registers for A2DP.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);

        // the main screen re-enumerates the classic devices (BluetoothManager2.reEnumerateDevices)
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted to the main looper, such as the proxy's service-connected callback,
        // before activeDevice is read.
        shadowOf(Looper.getMainLooper()).idle();
        SxfiDevice active = DeviceManager.getInstance().activeDevice;
        // A classic device is identified by its Bluetooth address.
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

        // Passing true notifies the registered AudioDeviceCallbacks, which is how the app learns
        // of the new route.
        shadowOf(audio).addOutputDevice(headset, true);
        shadowOf(Looper.getMainLooper()).idle();
        SxfiDevice active = DeviceManager.getInstance().activeDevice;
        assertEquals("AA:BB:CC:DD:EE:01", active.uniqueId);
        assertTrue(active.isBt());

        shadowOf(audio).removeOutputDevice(headset, true);
        shadowOf(Looper.getMainLooper()).idle();
        active = DeviceManager.getInstance().activeDevice;
        // After removal the headset must be gone; the test allows either no active device or some
        // other one.
        assertTrue(active == null || !"AA:BB:CC:DD:EE:01".equals(active.uniqueId));
    }

    /** The phone's A2DP profile also says which device it streams to (Robolectric's own shadow does not). */
    @Implements(BluetoothA2dp.class)
    public static class StreamingA2dp extends ShadowBluetoothA2dp {
        /**
         * Null until a test sets it; device.equals(null) is false, so until then no device reports
         * as playing.
         */
        BluetoothDevice streaming;

        @Implementation
        protected boolean isA2dpPlaying(BluetoothDevice device) {
            return device.equals(streaming);
        }
    }

    /**
     * The shadow is added for this test only, so the other tests keep Robolectric's own A2DP
     * shadow.
     */
    @Test
    @Config(shadows = StreamingA2dp.class)
    public void classicHeadphonesFollowTheSystemsBluetoothBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice first = adapter.getRemoteDevice("00:AA:BB:CC:DD:03");
        BluetoothDevice second = adapter.getRemoteDevice("00:AA:BB:CC:DD:04");
        shadowOf(first).setName("Classic Headphone A");
        shadowOf(second).setName("Classic Headphone B");
        // Both headphones are bonded, so the app can recognise them when their links come up.
        shadowOf(adapter).setBondedDevices(Set.of(first, second));
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        Robolectric.buildActivity(MainActivity.class).setup();

        // both links come up: the newer headphone is the playback device until the first one streams
        send(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED), first);
        send(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED), second);
        // With neither streaming, the device whose link came up last is the playback device.
        assertEquals("00:AA:BB:CC:DD:04", DeviceManager.getInstance().activeDevice.uniqueId);
        ((StreamingA2dp) Shadow.extract(a2dp)).streaming = first;
        send(app, new Intent(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothA2dp.STATE_NOT_PLAYING)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothA2dp.STATE_PLAYING), first);
        assertEquals("00:AA:BB:CC:DD:03", DeviceManager.getInstance().activeDevice.uniqueId);
        send(app, new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED), first);
        // When the streaming device drops, the app falls back to the other device that is still
        // connected.
        assertEquals("00:AA:BB:CC:DD:04", DeviceManager.getInstance().activeDevice.uniqueId);

        // Bluetooth off drops every classic device; on again, the A2DP proxy is bound anew and its device is back
        shadowOf(adapter).setEnabled(false);
        send(app, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF), null);
        // Turning Bluetooth off clears every classic device, leaving no playback device at all.
        assertEquals(null, DeviceManager.getInstance().activeDevice);
        shadowOf(adapter).setEnabled(true);
        // The second headphone must be connected on the proxy before STATE_ON, because the new
        // bind asks the proxy which devices are connected.
        shadowOf(a2dp).addDevice(second, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        send(app, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON), null);
        assertEquals("00:AA:BB:CC:DD:04", DeviceManager.getInstance().activeDevice.uniqueId);
    }

    /**
     * Every intent carries EXTRA_DEVICE (null for adapter-state broadcasts); idling afterwards
     * lets the receivers finish before the caller asserts.
     */
    private static void send(Context context, Intent intent, BluetoothDevice device) {
        context.sendBroadcast(intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
