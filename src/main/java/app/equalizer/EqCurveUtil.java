/*
 * Turns a pair of bass and treble boost settings into ten graphic-EQ band gains, and computes
 * Bezier control points for drawing a smooth curve through knot points. computeEqGains places each
 * band frequency between two entries of the frequencies table and asks interpolateGain for a bass
 * share and a treble share from the low and high tables. getEqGainFromBassTreble runs
 * computeEqGains twice and subtracts the results. computeBezierControls builds one tridiagonal
 * system per axis and hands it to solveSpline.
 */
package app.equalizer;

import android.graphics.PointF;

import logging.Logger;

import java.util.Arrays;

public abstract class EqCurveUtil {

    public static final float[] frequencies = { 31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000 };

    /**
     * Each table entry lines up with the same index in frequencies. interpolateGain returns the
     * low-table value at a boost magnitude of 50 and the high-table value at 100, so the bass
     * weights fade out toward the high bands.
     */
    public static final float[] bassLowTable = { 0.5222222f, 0.4555556f, 0.22222224f, 0.044444446f, 0, 0, 0, 0, 0, 0 };
    public static final float[] bassHighTable = { 1.1111112f, 1.0f, 0.66666675f, 0.31111112f, 0.12222223f, 0.033333335f, 0, 0, 0, 0 };

    public static final float[] trebleLowTable = { 0, 0, 0, 0, 0.015151515f, 0.06060606f, 0.16666666f, 0.37878788f, 0.530303f, 0.6212121f };
    public static final float[] trebleHighTable = { 0, 0, 0, 0.015151515f, 0.06060606f, 0.12121212f, 0.28787878f, 0.6363636f, 1.0f, 1.2121212f };

    public static final float[] bandFrequencies = { 31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000 };

    public static void computeEqGains(int lowFreqBoost, int highFreqBoost, float[] eqFreqs, float[] outGains) {
        // compute bass boost and treble boost gains for each of the 10 bands
        for (int j = 0; j < 10; j++) {
            int i = 0;
            // The scan leaves i at the first table frequency not below the band frequency, or at
            // the table length when every entry is lower. For 90 it stops at i = 2 (125), giving
            // i1 = 1 (62), i2 = 2 and t = (90 - 62) / (125 - 62) ≈ 0.44. For 31 or 20000, both
            // indexes clamp to the same entry and t is 0.
            for(;i< frequencies.length && frequencies[i] < eqFreqs[j]; i++);
            int i1 = i-1 < 0 ? 0 : i-1; // left low index
            int i2 = i >= frequencies.length ? frequencies.length-1 : i; // right high index

            float t = i1 == i2 ? 0 : ((eqFreqs[j] - frequencies[i1])/(frequencies[i2] - frequencies[i1]));

            float bassGain = interpolateGain(bassLowTable, bassHighTable, lowFreqBoost, i1, i2, t);
            float trebleGain = interpolateGain(trebleLowTable, trebleHighTable, highFreqBoost, i1, i2, t);
            // The summed weights are scaled by 9: a bass boost of 100 at a band of 31 gives 9 ×
            // 1.1111112 = 10. Both eqFreqs and outGains must hold at least ten entries.
            outGains[j] = 9f*(bassGain + trebleGain);
        }
    }

    /**
     * Fills gains with the curve for the second bass/treble pair minus the curve for the first, so
     * equal pairs give all zeros. When computeOutGains is false, gains is left as passed in but is
     * still logged. Returns 1 on every path.
     */
    public static int getEqGainFromBassTreble(int lowFreqBoost,int highFreqBoost,int lowFreqBoost2,int highFreqBoost2,float[] eqFreqs,float[] gains,boolean computeOutGains) {
        float[] outGains1 = new float[10];
        float[] outGains2 = new float[10];
        computeEqGains(lowFreqBoost, highFreqBoost, eqFreqs, outGains1);
        computeEqGains(lowFreqBoost2, highFreqBoost2, eqFreqs, outGains2);

        for (int i=0; i<10;i++) {
            if (computeOutGains) {
                gains[i] = outGains2[i] - outGains1[i];
            }
        }

        Logger.debug("a","GetEqGainFromBassTreble2> gains: " + Arrays.toString(gains));
        return 1;
    }

    public static float interpolateGain(float[] lowTable, float[] highTable, int maxGain, int i1, int i2, float t) {
        // The sign is split off so negative boosts mirror positive ones. Up to 50, the low table
        // is scaled linearly from zero; above 50, the weight moves from the low table toward the
        // high one. A boost of -25 on index 0 with t = 0 gives -(0.5 × 0.5222222) ≈ -0.26.
        // Magnitudes past 100 give t2 above 1 and extrapolate beyond the high table.
        int absGain = maxGain < 0 ? -maxGain : maxGain;
        float gain = 0;
        if (absGain <= 50) {
            float t2 = (float)absGain / 50;
            gain = (1-t) * (t2 * lowTable[i1]) + t * (t2 * lowTable[i2]);
        } else {
            float t2 = (float)(absGain-50) / 50;

            gain = (1-t) * (t2 * highTable[i1] + (1-t2) * lowTable[i1])
                    + t * (t2 * highTable[i2] + (1-t2) * lowTable[i2]);
        }
        return maxGain < 0 ? -gain : gain;
    }

    /**
     * knots holds n + 1 points for n segments, and both output arrays must already hold at least n
     * PointF objects, which are written in place. Fewer than two knots throw.
     */
    public static void computeBezierControls(PointF[] knots, PointF[] outControl0Pts, PointF[] outControl1Pts)
    {
        if (knots == null) {
            throw new RuntimeException("knots");
        }
        int n = knots.length - 1;
        if (n < 1) {
            throw new RuntimeException("At least two knot points required for knots");
        }

        if (n == 1) { // Special case: Bezier curve should be a straight line.
            // 3P1 = 2P0 + P3
            outControl0Pts[0].x = (2 * knots[0].x + knots[1].x) / 3;
            outControl0Pts[0].y = (2 * knots[0].y + knots[1].y) / 3;

            // P2 = 2P1 - P0
            outControl1Pts[0].x = 2 * outControl0Pts[0].x - knots[0].x;
            outControl1Pts[0].y = 2 * outControl0Pts[0].y - knots[0].y;
            return;
        }

        /*
         * Calculate first Bezier control points
         * Right hand side vector
         */
        float[] rhs = new float[n];

        // Set right hand side x values
        for (int i = 1; i < n - 1; ++i) {
            rhs[i] = 4 * knots[i].x + 2 * (knots[i + 1].x);
        }
        // The first row pairs P0 + 2P1 with a diagonal of 2, and the middle rows use 4Pi + 2Pi+1.
        // The last row's 8Pn-1 + Pn is halved to match the 3.5 diagonal in solveSpline.
        rhs[0] = knots[0].x + 2 * knots[1].x;
        rhs[n - 1] = (8 * knots[n - 1].x + knots[n].x) / 2.0f;
        // Get first control points X-values
        float[] x = solveSpline(rhs);

        // Set right hand side y values
        for (int i = 1; i < n - 1; ++i) {
            rhs[i] = 4 * knots[i].y + 2 * knots[i + 1].y;
        }
        rhs[0] = knots[0].y + 2 * knots[1].y;
        rhs[n - 1] = (8 * knots[n - 1].y + knots[n].y) / 2.0f;
        // Get first control points Y-values
        float[] y = solveSpline(rhs);

        // Fill output arrays.
        for (int i = 0; i < n; ++i) {
            // First control point
            outControl0Pts[i].x = x[i];
            outControl0Pts[i].y = y[i];

            // Second control point
            if (i < n - 1) {
                // Mirroring the next segment's first control point through the shared knot keeps
                // the tangent continuous there. The last segment's second point is the midpoint of
                // the end knot and that segment's first point.
                outControl1Pts[i].x = 2 * knots[i + 1].x - x[i + 1];
                outControl1Pts[i].y = 2 * knots[i + 1].y - y[i + 1];
            } else {
                outControl1Pts[i].x = (knots[n].x + x[n - 1]) / 2.0f;
                outControl1Pts[i].y = (knots[n].y + y[n - 1]) / 2.0f;
            }
        }
    }

    public static float[] solveSpline(float[] rhs)
    {
        // Thomas algorithm for a tridiagonal matrix with ones off the diagonal and a diagonal of
        // 2, then 4, then 3.5 in the last row; tmp keeps each reciprocal pivot for back
        // substitution. With two rows: x0 = r0/2, the pivot becomes 3.5 - 0.5 = 3, x1 = (r1 -
        // x0)/3, then x0 -= 0.5 × x1.
        int n = rhs.length;
        float[] x = new float[n]; // Solution vector.
        float[] tmp = new float[n]; // Temp workspace.

        float b = 2.0f;
        x[0] = rhs[0] / b;
        for (int i = 1; i < n; i++) // Decomposition and forward substitution.
        {
            tmp[i] = 1 / b;
            b = (i < n - 1 ? 4.0f : 3.5f) - tmp[i];
            x[i] = (rhs[i] - x[i - 1]) / b;
        }
        for (int i = 1; i < n; i++) {
            x[n - i - 1] -= tmp[n - i] * x[n - i]; // Backsubstitution.
        }
        return x;
    }
}
