package sxfi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Job 3: an LE-audio headset the system routes audio to becomes the app's playback device, and leaves again. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackDevicesTest {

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
