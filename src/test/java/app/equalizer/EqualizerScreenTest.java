package app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import app.device.CtDeviceWrapper2;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInHeadset;
import standin.StandInUsb;
import start.Start;
import sxfi.device.SXFIDeviceManager;
import sxfi.device.UsbHeadsetTest;

/** The equalizer as Now Playing opens it: choosing a preset saves it and sends it to a connected headset, revert (offered only after a change) goes back to the effect shown on opening. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EqualizerScreenTest {

    /** The SDK's login manager as a passed licence check leaves it (other tests may have left it set or cleared). */
    @Before
    public void licensedHost() {
        com.fennolor.sxfireadyhostsdk.LoginManager.getInstance().loginMgr = org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** The launcher, closed after the test so that it leaves no listeners registered. */
    private org.robolectric.android.controller.ActivityController<?> main;

    @After
    public void stopGateway() {
        Start.gateway.stop();
        if (main != null) {
            main.pause().stop().destroy();
        }
        com.fennolor.sxfireadyhostsdk.LoginManager.getInstance().loginMgr = null;
    }

    /** What the user's pick in the preset spinner hands to the screen's listener. */
    private static void pick(EqualizerFragment eq, int position) {
        eq.presetSpinner.getOnItemSelectedListener().onItemSelected(eq.presetSpinner, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void presetIsSavedAndRevertRestoresTheEffect() throws Exception {
        // The launcher runs first, as in the program: it loads the effects (EqEffectManager).
        Start.launch("MainActivity", null, "");
        main = Start.controller;
        Activity activity = Start.launch("NowPlayingActivity", null, "NowPlayingActivity.FRAGMENT_TYPE=EqualizerFragment");
        EqualizerFragment eq = (EqualizerFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("EqualizerFragment");
        assertNotNull(eq);
        Start.screenshot(activity).renameTo(new java.io.File("target/screens/Equalizer.png"));
        // nothing changed yet: no revert offered
        assertEquals(android.view.View.INVISIBLE, eq.revertButton.getVisibility());
        String before = eq.currentEffect.name;
        int treble = EqPresets.indexOfName(activity, "TREBLE");
        int other = EqPresets.getNameAt(activity, treble).equalsIgnoreCase(before) ? 0 : treble;

        pick(eq, other);
        assertEquals(EqPresets.getNameAt(activity, other), eq.currentEffect.name);
        // a preset is saved as the last-used effect at once; revert stays offered
        assertEquals(eq.currentEffect.name, EQUtils.getLastUsedEffect(activity).name);
        assertEquals(android.view.View.VISIBLE, eq.revertButton.getVisibility());

        Start.tap(eq.revertButton);
        assertEquals(before, eq.currentEffect.name);
        assertEquals(before, EQUtils.getLastUsedEffect(activity).name);
    }

    @Test
    @Config(shadows = {StandInUsb.Connection.class, StandInUsb.Request.class})
    public void presetGoesToTheConnectedHeadset() throws Exception {
        StandInHeadset headset = new StandInHeadset();
        try {
            CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
            UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1, 20000);
            Activity activity = Start.launch("NowPlayingActivity", null, "NowPlayingActivity.FRAGMENT_TYPE=EqualizerFragment");
            main = Start.controller;
            EqualizerFragment eq = (EqualizerFragment) ((FragmentActivity) activity)
                    .getSupportFragmentManager().findFragmentByTag("EqualizerFragment");
            headset.eqGains.clear();
            int treble = EqPresets.indexOfName(activity, "TREBLE");
            pick(eq, EqPresets.getNameAt(activity, treble).equalsIgnoreCase(eq.currentEffect.name) ? 0 : treble);
            // PlaybackManager.setGEQGains hands the preset to the headset: the enable flag, then the ten bands
            UsbHeadsetTest.idleUntil(() -> headset.eqGains.size() == 11, 5000);
            List<Float> bands = new ArrayList<>(headset.eqGains.values()).subList(1, 11);
            for (int i = 0; i < 10; i++) {
                assertEquals(eq.currentEffect.gains[i], bands.get(i), 0f);
            }
        } finally {
            UsbHeadsetTest.unplug(headset);
            SXFIDeviceManager.getInstance().myDevices.clear();
        }
    }
}
