package sxfi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.device.CtDeviceWrapper2;
import app.equalizer.EQUtils;
import app.equalizer.EqPreset;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInHeadset;
import standin.StandInUsb;

/** Job 4: the user's EQ gains go to the connected headset (SET_MALCOLM_PARAM 0x12). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInUsb.Connection.class, StandInUsb.Request.class})
public class GeqGainsTest {
    private final StandInHeadset headset = new StandInHeadset();

    @After
    public void unplug() {
        UsbHeadsetTest.unplug(headset);
    }

    @Test
    public void savedGainsGoToTheHeadset() throws Exception {
        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        // Session state 1 is the ready state the other device tests also wait for before sending
        // anything; the plug-in handshake gets up to 20 s.
        UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1, 20000);
        EqPreset preset = EQUtils.getLastUsedEffect(RuntimeEnvironment.getApplication());
        // Only the first and last bands are non-zero, so both distinct values can be found among
        // the eleven stored entries.
        preset.gains = new float[] {3f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, -2.5f};
        preset.lastUpdated = System.currentTimeMillis();
        EQUtils.setLastUsedEffect(RuntimeEnvironment.getApplication(), preset);

        SXFIDeviceManager.getInstance().startSendGEQGainsData(wrapper);
        // Waits for all eleven entries rather than for any entry, since the two packets arrive
        // separately.
        UsbHeadsetTest.idleUntil(() -> headset.eqGains.size() == 11, 5000);
        assertTrue(wrapper.malcolmSupported);
        // the enable flag and ten bands, more than one packet of the headset's 64 bytes takes
        assertEquals(11, headset.eqGains.size());
        assertEquals(2, headset.requests.stream().filter(r -> r[0] == 0x12).count());
        assertTrue(headset.eqGains.containsValue(3f) && headset.eqGains.containsValue(-2.5f));
    }
}
