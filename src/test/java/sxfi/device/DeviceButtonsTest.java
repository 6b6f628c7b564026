package sxfi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.device.CtDeviceWrapper2;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.StandInHeadset;
import standin.StandInUsb;

/** Job 7: the SXFI button mapping (0x26), the multi-mode head profile and SXFI on/off on the headset. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInUsb.Connection.class, StandInUsb.Request.class})
public class DeviceButtonsTest {
    private final StandInHeadset headset = new StandInHeadset();

    @After
    public void unplug() {
        UsbHeadsetTest.unplug(headset);
    }

    @Test
    public void buttonModeAndSxfiStateReachTheHeadset() throws Exception {
        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1, 20000);

        // the enabled-modes list maps the SXFI button on (SET_HW_BTN: SUPERXFI, pressed)
        wrapper.sendSetButtonState(true);
        UsbHeadsetTest.idleUntil(() -> headset.buttons.containsKey(30), 3000);
        assertEquals(1, (int) headset.buttons.get(30));

        // the button state query event: the supported buttons (0x26/5), then their state mask (0x26/8)
        wrapper.setActiveCtDeviceEvent(7);
        wrapper.checkConnectingState();
        // the state reply ends the event (HardwareButtonGetTask: event 7 back to 0)
        UsbHeadsetTest.idleUntil(() -> wrapper.superXfiIndex >= 0 && wrapper.activeEvent == 0, 3000);
        assertEquals(0, wrapper.superXfiIndex);
        assertEquals(2, wrapper.nextTrackIndex);
        assertTrue(wrapper.effectEnabled);

        wrapper.sendSetActiveMultiMode("MOVI");
        UsbHeadsetTest.idleUntil(() -> headset.activeMode != null, 3000);
        assertEquals("MOVI", headset.activeMode);

        wrapper.setSxfiEnabled(true);
        wrapper.sendSetSXFIEnableState();
        UsbHeadsetTest.idleUntil(() -> headset.sxfiEnabled, 3000);
        assertTrue(headset.sxfiEnabled);
    }
}
