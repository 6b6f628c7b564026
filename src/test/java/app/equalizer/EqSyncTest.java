package app.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fennolor.apps.superxfiplayer.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The EQ sync's newer-wins rule (EqEffectManager): the SDK's answers handed to the manager's own
 * listeners, with the app (Common) started by the host.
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
    public void lastUpdateWithinFiveSecondsLeavesTheLocalCopy() {
        Context context = Common.appContext;
        EqEffectManager manager = EqEffectManager.getInstance();
        EqPreset before = local(context, 50_000L);
        manager.queryListener.onComplete(100, 54_000L, null);
        EqPreset after = EQUtils.getLastUsedEffect(context);
        assertEquals(before.name, after.name);
        assertEquals(50_000L, after.lastUpdated);
    }
}
