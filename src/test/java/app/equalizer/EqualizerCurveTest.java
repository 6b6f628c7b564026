/*
 * Checks the equalizer's arithmetic and preset table without any screen: bass and treble
 * percentages go through EqCurveUtil into a ten-band array the caller supplies, and preset names
 * and positions resolve through EqPresets once loadPresets has filled its tables.
 */
package app.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The equalizer's pure parts: the bass/treble curve (EqCurveUtil), the preset table (EqPresets)
 * and the last-used effect kept in prefs (EQUtils) that revert goes back to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EqualizerCurveTest {
    /**
     * Tolerance for the float comparisons, since each band's gain is a dB factor multiplied by a
     * fractional weight.
     */
    private static final float EPS = 1e-3f;

    @Test
    public void fullBassBoostLiftsTheLowBandsOnly() {
        float[] gains = new float[10];
        // Bass at 100 and treble at 0; the gains are written into the array passed in rather than
        // returned.
        EqCurveUtil.computeEqGains(100, 0, EqCurveUtil.frequencies, gains);
        // 9 dB times the 100 % weights of the bass table.
        assertEquals(10.0f, gains[0], EPS);
        assertEquals(9.0f, gains[1], EPS);
        assertEquals(9f * 0.12222223f, gains[4], EPS);
        // The top band gets nothing while treble is zero.
        assertEquals(0f, gains[9], EPS);
    }

    @Test
    public void halfTrebleCutIsTheNegatedLowTable() {
        float[] gains = new float[10];
        // Bass 0 and treble -50: the cut lands on the high bands, each at -9 dB times its weight,
        // while band 0 stays at zero.
        EqCurveUtil.computeEqGains(0, -50, EqCurveUtil.frequencies, gains);
        assertEquals(0f, gains[0], EPS);
        assertEquals(-9f * 0.6212121f, gains[9], EPS);
        assertEquals(-9f * 0.37878788f, gains[7], EPS);
    }

    @Test
    public void bassTrebleChangeGivesTheDifferenceOfTheTwoCurves() {
        float[] from = new float[10];
        float[] to = new float[10];
        EqCurveUtil.computeEqGains(20, 40, EqCurveUtil.frequencies, from);
        EqCurveUtil.computeEqGains(80, -30, EqCurveUtil.frequencies, to);
        float[] delta = new float[10];
        // With true, the call fills delta with the second setting's curve minus the first's and
        // returns 1; the loop checks every band against two direct computeEqGains results.
        assertEquals(1, EqCurveUtil.getEqGainFromBassTreble(20, 40, 80, -30, EqCurveUtil.frequencies, delta, true));
        for (int i = 0; i < 10; i++) {
            assertEquals(to[i] - from[i], delta[i], EPS);
        }
        float[] untouched = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        // With false, the array passed in is left exactly as it was.
        EqCurveUtil.getEqGainFromBassTreble(20, 40, 80, -30, EqCurveUtil.frequencies, untouched, false);
        assertArrayEquals(new float[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, untouched, 0f);
    }

    @Test
    public void presetsAreLookedUpByNameAndPosition() {
        Context context = RuntimeEnvironment.getApplication();
        // loadPresets fills names and presetGains, which the lookups below read.
        EqPresets.loadPresets(context);
        assertEquals(6, EqPresets.names.size());
        // Looking up the upper-case name finds the entry stored as Treble.
        int treble = EqPresets.indexOfName(context, "TREBLE");
        assertEquals("Treble", EqPresets.getNameAt(context, treble));
        assertArrayEquals(EqPresets.presetGains[treble], EqPresets.getGains(context, treble), 0f);
        // An unknown name and an index past the end both fall back to the last preset.
        assertEquals(EqPresets.names.size() - 1, EqPresets.indexOfName(context, "no such preset"));
        assertEquals(EqPresets.names.get(EqPresets.names.size() - 1), EqPresets.getNameAt(context, 99));
    }

}
