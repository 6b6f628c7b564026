package app.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sxfi.device.UsbHeadsetTest.idleUntil;

import android.app.Activity;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;

import android.content.Context;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;

import cloud.CloudGateway;
import start.SignedIn;
import start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The EQ sync (EqEffectManager): leaving the equalizer sends the effect to the cloud, and the
 * newer-wins rule on the SDK's answers handed to the manager's own listeners, with the app (Common)
 * started by the host.
 */
@RunWith(RobolectricTestRunner.class)
public class EqSyncTest {

    private EqPreset local(Context context, long lastUpdated) {
        EqPreset preset = new EqPreset();
        preset.name = EqPresets.getNameAt(context, 0);
        preset.gains = EqPresets.getGains(context, 0).clone();
        preset.lastUpdated = lastUpdated;
        EQUtils.setLastUsedEffect(context, preset);
        return preset;
    }

    @Test
    public void newerServerCopyReplacesTheLocalOneAndOlderDoesNot() {
        Context context = Common.appContext;
        EqEffectManager manager = EqEffectManager.getInstance();
        int treble = EqPresets.indexOfName(context, "TREBLE");
        float[] serverGains = EqPresets.getGains(context, treble).clone();

        local(context, 50_000L);
        manager.getListener.onComplete(100, "Treble", false, serverGains, 3f, 1f, 40_000L, null);
        assertEquals(EqPresets.getNameAt(context, 0), EQUtils.getLastUsedEffect(context).name);

        manager.getListener.onComplete(100, "Treble", false, serverGains, 3f, 1f, 60_000L, null);
        EqPreset stored = EQUtils.getLastUsedEffect(context);
        assertEquals("Treble", stored.name);
        assertArrayEquals(serverGains, stored.gains, 0f);
        assertEquals(60_000L, stored.lastUpdated);
        assertEquals(3f, stored.bassGain, 0f);
        assertTrue(manager.appDataAvailable);
    }

    @Test
    public void leavingTheEqualizerSendsTheEffectToTheCloud() throws Exception {
        SXFIUserInfo user = new SXFIUserInfo("listener@example.com", "token-1");
        user.setReadyToUse(100);
        SignedIn.as(user);
        try {
            Activity activity = Start.launch("NowPlayingActivity", null, "NowPlayingActivity.FRAGMENT_TYPE=EqualizerFragment");
            EqualizerFragment eq = (EqualizerFragment) ((FragmentActivity) activity)
                    .getSupportFragmentManager().findFragmentByTag("EqualizerFragment");
            // the session a login leaves: the user's token known to the cloud stand-in, its resource URL there
            CloudGateway.User account = Start.gateway.addUser("listener@example.com", "secret1");
            Start.gateway.tokens.put("token-1", account);
            user.updateURLResource(Start.gateway.baseUrl());
            SignedIn.online(activity.getApplicationContext());
            int treble = EqPresets.indexOfName(activity, "TREBLE");
            int other = EqPresets.getNameAt(activity, treble).equalsIgnoreCase(eq.currentEffect.name) ? 0 : treble;
            eq.presetSpinner.getOnItemSelectedListener().onItemSelected(eq.presetSpinner, null, other, other);

            Start.controller.pause();
            for (int i = 0; i < 200 && account.appData.get("geq_config") == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String sent = account.appData.get("geq_config").get("dataStr").getAsString();
            assertTrue(sent, sent.contains(EqPresets.getNameAt(activity, other)));
        } finally {
            SignedIn.clear();
        }
    }

    /** The EQ saved at the cloud from another phone (its time in milliseconds, as the app's) is newer than the
     *  one set here an hour ago: after the login the main screen downloads it into the equalizer. */
    @Test
    public void newerEqAtTheCloudIsDownloadedAfterTheLogin() throws Exception {
        Context context = Common.appContext;
        local(context, System.currentTimeMillis() - 3600_000L);
        float[] treble = EqPresets.getGains(context, EqPresets.indexOfName(context, "TREBLE"));
        EqEffectManager.instance = null; // nothing fetched yet in this process
        SignedIn.as(null);
        try {
            MainActivity main = (MainActivity) Start.launch("MainActivity", null, "");
            // the login: the user's session at the cloud stand-in
            CloudGateway.User account = Start.gateway.addUser("listener@example.com", "secret1");
            Start.gateway.tokens.put("token-1", account);
            SignedIn.as(new SXFIUserInfo("listener@example.com", "token-1", Start.gateway.baseUrl()));
            SignedIn.online(context);
            java.util.concurrent.atomic.AtomicInteger saved = new java.util.concurrent.atomic.AtomicInteger();
            SXFIAccountMgr.getInstance().cacheAppDataGEQ("Treble", treble, 3f, 1f, (code, error) -> saved.set(code));
            idleUntil(() -> saved.get() != 0, 5000);

            // the login screen's answer to the main screen
            main.onActivityResult(1, 100, new android.content.Intent());
            idleUntil(() -> "Treble".equals(EQUtils.getLastUsedEffect(context).name), 5000);
            assertEquals("Treble", EQUtils.getLastUsedEffect(context).name);
            assertArrayEquals(treble, EQUtils.getLastUsedEffect(context).gains, 0f);
        } finally {
            SignedIn.clear();
        }
    }
}
