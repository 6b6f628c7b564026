/*
 * Draws a ten-band equalizer curve as an Android view and lets the user reshape it by touch. Gains
 * in dB (-9 to 9) live in the gains array, and bandToX and gainToY map them to pixels. redrawGraph
 * renders the grid, the smoothed curve, the dots and the tooltip into a cached bitmap, and onDraw
 * copies that bitmap to the screen before painting the axis labels on top. Touch events go first
 * to the gesture detector; onTouchEvent then turns a press on the curve into a drag once the
 * finger passes the touch slop. updateGainFromTouch moves one band, or shifts the whole curve
 * through EqCurveUtil when the bass dot (band 1) or treble dot (band 8) is grabbed, measuring from
 * the baseline that saveStartGains records when the drag starts. finishDrag then passes the gains
 * to the listener, which must wrap an EqualizerFragment, and saves the effect.
 */
package com.fennolor.apps.superxfiplayer.widgets;

import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DispatchRunnable;
import sxfi.device.SXFIDeviceManager;
import app.equalizer.EQUtils;
import app.equalizer.EqCurveUtil;
import app.equalizer.EqPresets;
import app.equalizer.EqualizerFragment;
import app.device2.TaskDispatcher;
import app.ui.EqGraphGestureListener;
import app.ui.EqGraphState;
import app.ui.ValueChangedListener;
import logging.Logger;
import app.image.MessageFormatter;
import app.sdk.AppUtils;
import app.device.model.TypedWrapper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.R;

import java.util.Arrays;

/**
 * Fields are public and shared by the drawing, hit-test and touch code. A change to gains, colors
 * or flags reaches the screen only after redrawGraph re-renders the cached bitmap and invalidate
 * schedules onDraw.
 */
public class EQGraphView extends View
{

    // ================================================================
    // 1. Constants  — axis labels
    // ================================================================

    public static final String[] frequencyLabels =
            {"31",   "62",   "125",  "250",  "500",
             "1k",   "2k",   "4k",   "8k",  "16k"};

    /**
     * Entry g names the gain g*3-9, so index 3 is the 0 dB line and indices 0 and 6 are the lower
     * and upper plot edges.
     */
    public static final String[] gainLabels =
            {"-9", "-6", "-3", "0", "3", "6", "9"};

    // ================================================================
    // 2. Member fields
    // ================================================================

    // ----- margins (converted from dp at init) -----
    public float leftMargin         = 24.0f;   // left  margin  (px)
    public float rightMargin     = 24.0f;   // right margin
    public float topMargin          = 10.0f;   // top   margin
    public float bottomMargin    = 20.0f;   // bottom margin
    /**
     * Half-height of the band hit zone in isOnCurve; isNearBand uses half of it. The constructor
     * replaces it with 50 dp converted to pixels.
     */
    public float touchRadius = 50.0f;   // tap hit-test radius (px)

    // ----- EQ data arrays -----
    public float[] bands      = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};   // band indices
    /**
     * Live gains, kept within -9..9 by the drag and bass/treble paths. The same array is passed to
     * the listener and returned by getEQGains, so the holders see every later edit.
     */
    public float[] gains       = {2, 1, 2, 2, 1, 0, 0, 1, 3, 5};   // gains [-9..9]
    /**
     * Only the saved-state methods in this class write or read it.
     */
    public float[] defaultGains    = {2, 1, 2, 2, 1, 0, 0, 1, 3, 5};   // kept in the saved state
    /**
     * Percentages where 9 dB is 100, set by saveStartGains as the baseline for computeGainDeltas.
     * Example: gains[1] = 4.5 gives 50.
     */
    public float bassStartValue = 0;   // bass value in percent at drag start
    public float trebleStartValue    = 0;   // treble value in percent at drag start
    /**
     * Separate copy taken by saveStartGains. applyGainDeltas rebuilds every band from it, so
     * bass/treble changes within one drag never compound.
     */
    public float[] startGains      =
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};                         // gains at drag start
    public float bassValue          = 0;   // bass value in percent
    public float trebleValue      = 0;   // treble value in percent
    /**
     * Band centre frequencies in Hz, drawn only in the tooltip text; the index matches bands and
     * gains.
     */
    public float[] frequencies = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    /**
     * Per-band offsets for the bass/treble adjustment; computeGainDeltas resizes the array
     * whenever its length differs from gains.
     */
    public float[] gainDeltas       =
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};                         // deltas from the bass/treble curve

    // ----- state flags -----
    public int selectedBand       = -1;     // band shown in the value bubble
    /**
     * Affects only the labels painted in onDraw, never the cached bitmap.
     */
    public float overlayAlpha       = 0.0f;   // alpha of the faded axis labels (0..1)
    public boolean touchDown       = false;  // finger is down on graph
    public boolean dragging            = false;  // drag is active
    public boolean bassSelected  = false;  // bass point grabbed
    public boolean trebleSelected = false; // treble point grabbed
    public boolean bassLabelShown    = false;
    public boolean trebleLabelShown = false;
    /**
     * Bass and treble gains shown in the tooltip. Unlike gains[1] and gains[8], they can exceed ±9
     * when set through setBassGain or setTrebleGain, so the tooltip clamps them before printing.
     */
    public float bassSyncGain            = 0.0f;
    public float trebleSyncGain         = 0.0f;

    // ----- layout bounds -----
    public int viewWidth          = 320;     // full view width  (px)
    /**
     * Updated only in onDraw when the bitmap is rebuilt; until then bandToX and gainToY work with
     * these 320 px defaults.
     */
    public int viewHeight         = 320;     // full view height (px)

    // ----- touch tracking -----
    public float touchStartX = -1.0f;
    /**
     * -1 means no press recorded. ACTION_DOWN sets the start point, and ACTION_MOVE measures the
     * slop from it.
     */
    public float touchStartY = -1.0f;

    // ----- interpolated curve (for display) -----
    public PointF[] curvePoints = null;
    /**
     * Sized to bands.length + 2 in the constructor and mutated in place on every redraw, so no
     * points are allocated while dragging.
     */
    public PointF[] firstControlPoints  = null;
    public PointF[] secondControlPoints = null;

    // ----- drawing objects -----
    public Bitmap graphBitmap = null;
    /**
     * Together with graphBitmap this is the render cache; onSizeChanged drops the bitmap and
     * onDraw rebuilds both. While either is null, redrawGraph only refreshes bassValue and
     * trebleValue.
     */
    public Canvas graphCanvas = null;
    public Paint bitmapPaint  = null;
    public Paint linePaint = null;
    public TextPaint textPaint = null;
    public Bitmap bubbleBitmap = null;
    public Path curvePath        = null;

    // ----- text / stroke sizes (converted from sp / dp at init) -----
    public float curveStrokeWidth = 5.0f;   // curve stroke width (px)
    public float labelTextSize   = 10.0f;  // label text size (px)
    public float outlineStrokeWidth = 5.0f;   // stroke width set after the points are drawn (px)

    /**
     * The -1 here is replaced in the constructor and later by setGraphPathColor.
     */
    public int pathColor      = -1;
    /**
     * ACTION_DOWN runs or posts it to start the press. It is removed on every DOWN, UP and CANCEL,
     * so a delayed press cannot fire after its gesture ends.
     */
    public final DispatchRunnable pressRunnable;  // deferred-press Runnable

    // ----- touch slop & dragging -----
    public final int touchSlop;  // pixels
    /**
     * onTouchEvent reads its target field as a GestureDetector. The constructor pairs it with an
     * EqGraphGestureListener bound to this view.
     */
    public final TaskDispatcher gestureDetector;
    /**
     * -1 means no focused band; otherwise it indexes bands and gains and gets its own dot.
     * focusedBandSelected locks the drag onto it.
     */
    public int focusedBand  = -1;
    public boolean focusedBandSelected  = false;

    // ----- callback -----
    public ValueChangedListener listener = null;

    // =====================================================================
    // H E L P E R S  (coordinate transforms)
    // =====================================================================

    /** Map band index (0…9) to absolute pixel X */
    public final float bandToX(float idx) {
        // Linear across the plot between the margins. With width 320 and both margins 24, the span
        // is 272, so index 0 maps to 24, 9 to 296 and 4.5 to 160. Index -1, used for the curve's
        // end point, lands at about -6.2, left of the view.
        return (viewWidth - leftMargin - rightMargin)
                * idx / 9.0f + leftMargin;
    }

    /** Map gain (−9…+9) to absolute pixel Y  (0 dB = mid-height) */
    public final float gainToY(float gain) {
        // mid is half the plot height, so gain 9 reaches topMargin and -9 reaches viewHeight -
        // bottomMargin. With height 320, top 10 and bottom 20, mid is 145 and gains 9, 0 and -9
        // map to y = 10, 155 and 300.
        float mid = 0.5f * ((float)viewHeight - bottomMargin - topMargin);
        return topMargin + mid - mid * gain / 9.0f;
    }

    // =====================================================================
    // C U R V E   G E N E R A T I O N  — redrawGraph helpers
    // =====================================================================

    /** Computes the gain deltas from the bass/treble values at drag start and now */
    public final void computeGainDeltas(boolean useZeroCurve) {
        // Keeps the lengths equal even after onRestoreInstanceState assigns arrays from saved
        // state.
        if (gainDeltas.length != gains.length) {
            gainDeltas = new float[gains.length];
        }

        // The percentages are truncated to int, so a bass value of 55.6 is passed as 55.
        int bassStart = (int)bassStartValue;
        int trebleStart = (int)trebleStartValue;
        int bassCur = (int)bassValue;
        int trebleCur = (int)trebleValue;
        float[] tempFreqs = gainDeltas;
        // Locked on EqCurveUtil.class around the shared static EqCurveUtil.frequencies;
        // applyGainDeltas takes the same lock.
        synchronized (EqCurveUtil.class) {
            // gainDeltas is handed over as the target array, and applyGainDeltas reads it next.
            // setBassGain and setTrebleGain forward their preview flag as useZeroCurve.
            EqCurveUtil.getEqGainFromBassTreble(bassStart, trebleStart, bassCur, trebleCur, EqCurveUtil.frequencies, tempFreqs, useZeroCurve);
        }
    }

    /** Gains = start gains + deltas, clamped to [-9, 9] */
    public final void applyGainDeltas() {
        // The loop runs over startGains.length, so gains and gainDeltas must be at least that
        // long. Example: 8 plus 3 gives 11, stored as 9; -7 plus -4 gives -11, stored as -9;
        // in-range sums hit the continue and stay as they are.
        synchronized (EqCurveUtil.class) {
            for (int i = 0; i < startGains.length; ++i) {
                gains[i] = startGains[i] + gainDeltas[i];
                if (gains[i] > 9.0f) {
                    gains[i] = 9.0f;
                }
                else {
                    if (gains[i] >= -9.0f) {
                        continue;
                    }
                    gains[i] = -9.0f;
                }
            }
        }
    }

    // =====================================================================
    // H I T  -T E S T
    // =====================================================================

    /**
     * Hit-test whether (tx, ty) touches the curve near any band.
     */
    public final boolean isOnCurve(float tx, float ty) {
        // Each band owns a vertical strip from the midpoint with its left neighbour to the
        // midpoint with its right one, right edge excluded. Strips never overlap, so at most one
        // band matches a given tx. With width 320 and margins 24, band 1 at about 54.2 owns x from
        // 39.1 up to 69.3.
        for (int band = 0; band < bands.length; band++) {
            // Clamping makes the first and last band their own neighbour, which the widening below
            // corrects.
            int prev = Math.max(band - 1, 0);
            int next = Math.min(band + 1, bands.length - 1);

            float x1 = bandToX(bands[prev]);
            float y1 = gainToY(gains[prev]);
            float x2 = bandToX(bands[band]);
            float y2 = gainToY(gains[band]);
            float x3 = bandToX(bands[next]);
            float y3 = gainToY(gains[next]);

            // widen the first/last band into the margins
            if (0 == band) {
                // Moving x1 two margins left of band 0 puts that strip's left edge at exactly x =
                // 0. The same step on the right ends the last strip at viewWidth, so the strips
                // cover the whole width.
                x1 -= leftMargin * 2.0f;
            }
            if (bands.length - 1 == band) {
                x3 += rightMargin * 2.0f;
            }

            if (tx < (x1 + x2) / 2.0f || tx >= (x3 + x2) / 2.0f) {
                continue;
            }
            // Inside the strip, a touch within touchRadius above or below the band's point counts;
            // the lower bound is inclusive and the upper exclusive.
            if (ty >= y2 - touchRadius && ty < y2 + touchRadius) {
                return true;
            }
            // Otherwise the touch may follow the slope: in the right half of the strip it counts
            // when ty lies between the band's y and the midpoint toward the next band's y, in
            // either direction, so a steep section stays grabbable.
            if (tx >= x2 && tx <= (x3 + x2) / 2.0f
                    && ((ty >= y2 && ty <= (y2 + y3) / 2.0f) || (ty >= (y3 + y2) / 2.0f && ty <= y2))) {
                return true;
            }
            // Same slope test for the left half of the strip, toward the previous band.
            if (tx >= (x1 + x2) / 2.0f && tx <= x2
                    && ((ty >= (y1 + y2) / 2.0f && ty <= y2) || (ty >= y2 && ty <= (y1 + y2) / 2.0f))) {
                return true;
            }
        }
        return false;
    }

    /** Same as above but for a single band, with half the radius */
    public final boolean isNearBand(float tx, float ty, int lo) {
        // Only the level test uses half of touchRadius; the two slope regions keep their full
        // size. Unlike isOnCurve, it returns false at once when tx lies outside this band's strip.
        float half = touchRadius / 2.0f;
        int prev2 = Math.max(lo - 1, 0);
        int next2 = Math.min(lo + 1, bands.length - 1);

        float x1 = bandToX(bands[prev2]);
        float y1 = gainToY(gains[prev2]);
        float x2 = bandToX(bands[lo]);
        float y2 = gainToY(gains[lo]);
        float x3 = bandToX(bands[next2]);
        float y3 = gainToY(gains[next2]);

        if (0 == lo) {
            x1 -= leftMargin * 2.0f;
        }
        if (bands.length - 1 == lo) {
            x3 += rightMargin * 2.0f;
        }

        if (tx < (x1 + x2) / 2.0f || tx >= (x3 + x2) / 2.0f) {
            return false;
        }
        if (ty >= y2 - half && ty < half + y2) {
            return true;
        }
        if (tx >= x2 && tx <= (x3 + x2) / 2.0f
                && ((ty >= y2 && ty <= (y2 + y3) / 2.0f) || (ty >= (y3 + y2) / 2.0f && ty <= y2))) {
            return true;
        }
        if (tx >= (x1 + x2) / 2.0f && tx <= x2
                && ((ty >= (y1 + y2) / 2.0f && ty <= y2) || (ty >= y2 && ty <= (y1 + y2) / 2.0f))) {
            return true;
        }
        return false;
    }

    // =====================================================================
    // F I N G E R   D R A G
    // =====================================================================

    /** Ends a drag and reports the new gains to the listener */
    public final void finishDrag() {
        // The flags are cleared before the listener check, so a drag ends even when no listener is
        // attached.
        dragging = false;
        selectedBand = -1;

        if (null == listener) {
            return;
        }

        // The live array is passed, not a copy.
        float[] gainValues = gains;
        ((TypedWrapper)listener).applyEqGains(gainValues);
        // The casts require the listener to be a TypedWrapper whose delegate is an
        // EqualizerFragment; any other listener throws ClassCastException here.
        EqualizerFragment fragment = (EqualizerFragment)((TypedWrapper)listener).delegate;
        String presetName = fragment.currentEffect.name;
        // A changed preset is shown as the custom preset
        if (presetName != null && !presetName.equalsIgnoreCase(EqPresets.getNameByResId(fragment.getActivity(), R.string.eq_preset_custom))) {
            // Reached only when the effect's name differs from the custom preset's name, compared
            // ignoring case. The gains stored for the preset of that name are then compared with
            // the effect's gains.
            float[] presetGains = EqPresets.getGains(fragment.getActivity(), EqPresets.indexOfName(fragment.getActivity(), fragment.currentEffect.name));
            if (presetGains != null && !Arrays.equals(presetGains, fragment.currentEffect.gains)) {
                // An effect whose gains no longer match its preset takes the custom preset's name.
                // The spinner's adapter is set again before the custom entry is selected by index.
                fragment.currentEffect.name = EqPresets.getNameByResId(fragment.getActivity(), R.string.eq_preset_custom);
                Spinner spinner = fragment.presetSpinner;
                if (spinner != null) {
                    spinner.setAdapter(fragment.presetAdapter);
                    fragment.presetSpinner.setSelection(EqPresets.indexOfName(fragment.getActivity(), fragment.currentEffect.name));
                }
            }
        }
        // Logging and saving run after every drag that ends with a listener, renamed or not.
        AppUtils.logEqualizerChange("Graph", fragment.currentEffect.name);
        EqualizerFragment.saveEffect(fragment);
    }

    /**
     * Both getters have a side effect. Each refreshes bassSyncGain and trebleSyncGain from bands 1
     * and 8, replacing any out-of-range value stored by setBassGain or setTrebleGain, then returns
     * one of them.
     */
    public float getBassSyncGain() {
        bassSyncGain = gains[1];
        trebleSyncGain = gains[8];
        return bassSyncGain;
    }

    public float getTrebleSyncGain() {
        bassSyncGain = gains[1];
        trebleSyncGain = gains[8];
        return trebleSyncGain;
    }

    /**
     * Both getters return the live arrays. Writes into them show on the graph only after
     * redrawGraph.
     */
    public float[] getEQBands() {
        return bands;
    }

    public float[] getEQGains() {
        return gains;
    }

    /** Re-render the cached bitmap */
    public final void redrawGraph() {
        // Runs before the canvas check, so bassValue and trebleValue follow gains even before any
        // bitmap exists. Example: gains[1] = -4.5 gives -50.
        bassValue = gains[1] / 9.0f * 100.0f;
        trebleValue = gains[8] / 9.0f * 100.0f;

        if (null == graphCanvas || null == graphBitmap) {
            return;
        }

        // 1. Background — transparent always; tint when finger is down
        graphCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // CLEAR empties the reused bitmap, since nothing else erases the previous frame; the tint
        // is added only while touchDown is true.
        if (touchDown) {
            graphCanvas.drawColor(getResources().getColor(R.color.eq_graph_bg_tint));
        }

        // 2. Horizontal grid lines (-6, -3, 0, 3, 6 dB)
        linePaint.setAntiAlias(false);
        // linePaint is shared by every section, so each section sets its own antialias, style,
        // join, cap, width and color; moving a section without its settings would draw it with the
        // previous section's settings.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStrokeWidth(0.0f);

        // g from 1 to 5 gives gains -6, -3, 0, 3 and 6; the ±9 edges get no line. gainLabels[g]
        // names the same gain, so g = 3 picks the centre-line color.
        for (int g = 1; g < 6; g++) {
            float y = gainToY(g * 3 - 9);
            if (gainLabels[g].equalsIgnoreCase("0")) {
                linePaint.setColor(getResources().getColor(R.color.eq_graph_center_line));
            } else {
                linePaint.setColor(getResources().getColor(R.color.eq_graph_grid_line));
            }
            graphCanvas.drawLine(0.0f, y, (float)viewWidth, y, linePaint);
        }

        // 3. Vertical band lines
        linePaint.setColor(getResources().getColor(R.color.eq_graph_center_line));
        // Each band line spans from viewHeight - bottomMargin to topMargin, the same range as
        // gains -9 to 9.
        for (int b = 0; b < bands.length; b++) {
            float x = bandToX(bands[b]);
            graphCanvas.drawLine(x, (float)viewHeight - bottomMargin, x, topMargin, linePaint);
        }

        // 4. Bezier curve path
        curvePath.reset();

        // With ten bands this fills twelve points. Index 0 is an extra point at x = -1 repeating
        // gains[0], indices 1 to 10 are bands 0 to 9, and the last is at x = bands.length
        // repeating gains[9], so the drawn curve continues flat past the edge bands.
        curvePoints[0].x = -1.0f; curvePoints[0].y = gains[0];
        for (int i = 1; i < curvePoints.length - 1; i++) {
            curvePoints[i].x = bands[i - 1];
            curvePoints[i].y = gains[i - 1];
        }
        curvePoints[curvePoints.length - 1].x = bands.length;
        curvePoints[curvePoints.length - 1].y = gains[gains.length - 1];

        // The control arrays read below are computed from curvePoints here. Segment b runs from
        // point b-1 to point b with controls at index b-1, giving 11 cubic segments for 12 points.
        EqCurveUtil.computeBezierControls(curvePoints, firstControlPoints, secondControlPoints);

        // Path coordinates are in band and gain units and go through bandToX and gainToY, so the
        // curve uses the same mapping as the grid and the dots.
        curvePath.moveTo(bandToX(curvePoints[0].x), gainToY(curvePoints[0].y));
        for (int b = 1; b < curvePoints.length; b++) {
            int prev = b - 1;
            curvePath.cubicTo(bandToX(firstControlPoints[prev].x), gainToY(firstControlPoints[prev].y),
                      bandToX(secondControlPoints[prev].x), gainToY(secondControlPoints[prev].y),
                      bandToX(curvePoints[b].x), gainToY(curvePoints[b].y));
        }

        linePaint.setAntiAlias(true);
        linePaint.setColor(pathColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(curveStrokeWidth);
        graphCanvas.drawPath(curvePath, linePaint);

        // 5. Bass, treble and focused band dots
        EQUtils.dipToPx(1.0f);
        // dotOuter is filled first and dotInner on top in the inner color, forming a ring. When
        // the point is grabbed, a 50 dp glow is filled over both.
        float dotOuter = EQUtils.dipToPx(7.0f);
        float dotInner  = EQUtils.dipToPx(4.0f);

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);

        float cx;
        float cy;

        // Bass dot (band 1)
        cx = bandToX(bands[1]);
        // Bass and treble dots sit at bands 1 and 8, the same indices updateGainFromTouch locks to
        // when bassSelected or trebleSelected is set.
        cy = gainToY(gains[1]);
        linePaint.setColor(getResources().getColor(R.color.eq_bass_outer));
        graphCanvas.drawCircle(cx, cy, dotOuter, linePaint);
        linePaint.setColor(getResources().getColor(R.color.eq_inner_dot));
        graphCanvas.drawCircle(cx, cy, dotInner, linePaint);
        if (bassSelected) {
            linePaint.setColor(getResources().getColor(R.color.eq_selected_glow));
            graphCanvas.drawCircle(cx, cy, EQUtils.dipToPx(50.0f), linePaint);
        }

        // Treble dot (band 8)
        cx = bandToX(bands[8]);
        cy = gainToY(gains[8]);
        linePaint.setColor(getResources().getColor(R.color.eq_treble_outer));
        graphCanvas.drawCircle(cx, cy, dotOuter, linePaint);
        linePaint.setColor(getResources().getColor(R.color.eq_inner_dot));
        graphCanvas.drawCircle(cx, cy, dotInner, linePaint);
        if (trebleSelected) {
            linePaint.setColor(getResources().getColor(R.color.eq_treble_selected_glow));
            graphCanvas.drawCircle(cx, cy, EQUtils.dipToPx(50.0f), linePaint);
        }

        // Focused band dot
        if (focusedBand != -1) {
            // -1 skips this dot; any other value must be a valid band index.
            cx = bandToX(bands[focusedBand]);
            cy = gainToY(gains[focusedBand]);
            linePaint.setColor(getResources().getColor(R.color.eq_drag_outer));
            graphCanvas.drawCircle(cx, cy, dotOuter, linePaint);
            linePaint.setColor(getResources().getColor(R.color.eq_inner_dot));
            graphCanvas.drawCircle(cx, cy, dotInner, linePaint);
            if (focusedBandSelected) {
                linePaint.setColor(getResources().getColor(R.color.eq_drag_selected_glow));
                graphCanvas.drawCircle(cx, cy, EQUtils.dipToPx(50.0f), linePaint);
            }
        }

        // 6. Tooltip bubbles
        linePaint.setAntiAlias(true);
        // This outline stroke stays on linePaint; the bubble and its text below are drawn with the
        // bitmap and labelPaint.
        linePaint.setColor(getResources().getColor(R.color.eq_graph_stroke));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStrokeWidth(outlineStrokeWidth);

        // The local dragging hides the field and holds touchDown, so the tooltip shows for the
        // whole press, not only during an active drag. It needs selectedBand >= 0, which
        // updateGainFromTouch sets.
        boolean dragging = touchDown;
        Bitmap bubble = bubbleBitmap;
        TextPaint labelPaint = textPaint;

        if (dragging) {
            int band = selectedBand;
            // Bands 0 to 4 get a bubble right of the point and bands 5 to 9 one to its left, so
            // the bubble always sits on the side toward the graph's middle.
            boolean above = (band < bands.length / 2);
            // Tooltip: shows Hz + dB value, or the bass/treble value
            if (null != bubble && band >= 0) {
                // Failures while drawing the bubble are caught below, printed and swallowed, so
                // redrawGraph still returns normally.
                try {
                    int px = (int)bandToX(bands[band]);
                    int py = (int)gainToY(gains[band]);
                    int w = bubble.getWidth();
                    int h = bubble.getHeight();
                    // gap is a twelfth of the view width but at least 10 dp, and the bubble is
                    // offset by its height plus gap in x and y. Example: view 320, bubble 100x60,
                    // gap 26, so tl = 86; a point at (84, 155) gets a bubble from (170, 69) to
                    // (270, 129).
                    int gap = Math.max(getWidth() / 12, (int)EQUtils.dipToPx(10.0f));
                    int tl = h + gap;

                    int left = 0;
                    int top = 0;
                    left = px + tl;
                    top = py - tl;
                    int right = 0;
                    int bottom = 0;
                    // top is clamped at 0 so a bubble for a high point stays inside the view;
                    // bottom follows as top + h.
                    if (top < 0) {
                        top = 0;
                    }
                    right = left + w;
                    bottom = top + h;
                    // For bands 5 to 9 the bubble is mirrored: its right edge is tl left of the
                    // point, left = right - w, and top keeps the clamped value.
                    if (!above) {
                        right = px - tl;
                        bottom = top + h;
                        if (bottom < h) {
                            bottom = h;
                        }
                        left = right - w;
                        top = bottom - h;
                    }

                    Rect bubbleRect = new Rect(left, top, right, bottom);
                    graphCanvas.drawBitmap(bubble, null, bubbleRect, null);

                    // Plain band drags print the frequency near the bubble's bottom and the gain
                    // above its centre. The return only skips the bass/treble branch, since
                    // nothing else follows in redrawGraph.
                    if (!bassSelected && !trebleSelected) {
                        labelPaint.setTextAlign(Paint.Align.CENTER);
                        labelPaint.setColor(getResources().getColor(R.color.eq_label_text));
                        labelPaint.setTextSize((int)EQUtils.spToPx(14.0f));
                        // %d takes the frequency truncated to int, so 1000.0 prints as 1000 Hz.
                        // The dB text has one decimal and uses the default locale's decimal
                        // separator.
                        String hzText = String.format("%d Hz", (int)frequencies[band]);
                        graphCanvas.drawText(hzText, w / 2 + left, bottom - EQUtils.dipToPx(10.0f), labelPaint);
                        float gain = gains[band];
                        String dbText = String.format("%.1f dB", gain);
                        graphCanvas.drawText(dbText, left + w / 2, top + h / 2 - EQUtils.dipToPx(4.0f), labelPaint);
                        return;
                    }

                    // Bass/treble drags print the name 9 dp below the bubble and the sync gain
                    // inside it; treble wins when both flags are set.
                    labelPaint.setTextAlign(Paint.Align.CENTER);
                    labelPaint.setColor(getResources().getColor(R.color.graph_dot_text_secondary));
                    labelPaint.setTextSize((int)EQUtils.spToPx(10.0f));
                    String syncLabel = trebleSelected
                            ? getResources().getString(R.string.audiorack_trebel)
                            : getResources().getString(R.string.audiorack_bass);
                    graphCanvas.drawText(syncLabel, w / 2 + left, bottom + EQUtils.dipToPx(9.0f), labelPaint);

                    labelPaint.setColor(getResources().getColor(R.color.eq_label_text));
                    labelPaint.setTextSize((int)EQUtils.spToPx(16.0f));
                    // Clamped again for display because the setters store sync gains unclamped; a
                    // stored 12 prints as 9.0 dB.
                    float syncGain = trebleSelected ? trebleSyncGain : bassSyncGain;
                    if (syncGain > 9.0f) {
                        syncGain = 9.0f;
                    }
                    if (syncGain < -9.0f) {
                        syncGain = -9.0f;
                    }
                    String syncText = String.format("%.1f dB", syncGain);
                    graphCanvas.drawText(syncText, left + w / 2, top + h / 2 + EQUtils.dipToPx(6.0f), labelPaint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (bassLabelShown || trebleLabelShown) {

            // Runs when no finger is down but a bass or treble label flag is set; like the drag
            // tooltip, it needs selectedBand >= 0 and a decoded bubble.
            int band2 = selectedBand;
            int mid = bands.length / 2;
            int bmp2 = 0;
            int left2 = 0;
            // bmp2 = 1 for bands 0 to 4 places the bubble to the right; 0 mirrors it to the left.
            if (band2 < mid) {
                bmp2 = 1;
            }

            if (null != bubble && band2 >= 0) {
                try {
                    int px2 = (int)bandToX(bands[band2]);
                    int py2 = (int)gainToY(gains[band2]);
                    int w2 = bubble.getWidth();
                    int h2 = bubble.getHeight();
                    int gap2 = Math.max(getWidth() / 12, (int)EQUtils.dipToPx(10.0f));
                    int tl2 = h2 + gap2;
                    int top2 = 0;
                    int right2 = 0;
                    int bottom2 = 0;

                    // This bubble sits only tl/2 from the point horizontally but a full tl above
                    // it. Example with tl = 86, a 100x60 bubble and a point at (84, 155): left
                    // 127, top 69, right 227, bottom 129.
                    left2 = tl2 / 2 + px2;
                    top2 = py2 - tl2;
                    if (top2 < 0) {
                        top2 = 0;
                    }
                    right2 = left2 + w2;
                    bottom2 = top2 + h2;
                    if (0 == bmp2) {
                        right2 = px2 - tl2 / 2;
                        bottom2 = top2 + h2;
                        if (bottom2 < h2) {
                            bottom2 = h2;
                        }
                        left2 = right2 - w2;
                        top2 = bottom2 - h2;
                    }
                    Rect bubbleRect2 = new Rect(left2, top2, right2, bottom2);
                    graphCanvas.drawBitmap(bubble, null, bubbleRect2, null);

                    // Tooltip label
                    labelPaint.setTextAlign(Paint.Align.CENTER);
                    labelPaint.setColor(getResources().getColor(R.color.graph_dot_text_secondary));
                    labelPaint.setTextSize((int)EQUtils.spToPx(10.0f));
                    // trebleLabelShown takes priority when both flags are set, for the name and
                    // the value alike.
                    String lbl = trebleLabelShown
                            ? getResources().getString(R.string.audiorack_trebel)
                            : getResources().getString(R.string.audiorack_bass);
                    graphCanvas.drawText(lbl, w2 / 2 + left2, bottom2 + EQUtils.dipToPx(9.0f), labelPaint);

                    labelPaint.setColor(getResources().getColor(R.color.eq_label_text));
                    labelPaint.setTextSize((int)EQUtils.spToPx(16.0f));
                    float valGain = trebleLabelShown ? trebleSyncGain : bassSyncGain;
                    if (valGain > 9.0f) {
                        valGain = 9.0f;
                    }
                    if (valGain < -9.0f) {
                        valGain = -9.0f;
                    }
                    String valText = String.format("%.1f dB", valGain);
                    graphCanvas.drawText(valText, left2 + w2 / 2, top2 + h2 / 2 + EQUtils.dipToPx(6.0f), labelPaint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // =====================================================================
    // C O N S T R U C T O R
    // =====================================================================

    public EQGraphView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs, 0);

        pressRunnable = new DispatchRunnable(17, this);

        // The static metrics are set only by the first view that finds them null.
        // textPaint.density below reads them, so this has to come first.
        if (null == EQUtils.displayMetrics) {
            EQUtils.displayMetrics = getResources().getDisplayMetrics();
        }

        // Convert dp/sp → px
        leftMargin = EQUtils.dipToPx(24.0f);
        // Replaces the field defaults, which hold dp values until this point.
        rightMargin = EQUtils.dipToPx(24.0f);
        topMargin = EQUtils.dipToPx(10.0f);
        bottomMargin = EQUtils.dipToPx(20.0f);
        touchRadius = EQUtils.dipToPx(50.0f);

        // These pixel sizes are the fallbacks for the attributes read next. outlineStrokeWidth has
        // no attribute and keeps its 5 dp.
        curveStrokeWidth = EQUtils.dipToPx(5.0f);
        labelTextSize   = EQUtils.spToPx(10.0f);
        outlineStrokeWidth = EQUtils.dipToPx(5.0f);

        pathColor = getResources().getColor(R.color.eq_curve_default);

        // Read styleable overrides
        EQGraphView self = this;
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.EQGraphView);
        // Styleable index 1 holds the curve stroke width and index 0 the label text size; both
        // fall back to the values above truncated to int, and recycle must come after the reads.
        self.curveStrokeWidth = ta.getDimensionPixelSize(1, (int)self.curveStrokeWidth);
        self.labelTextSize   = ta.getDimensionPixelSize(0, (int)self.labelTextSize);
        ta.recycle();

        new Path();
        this.curvePath = new Path();

        self.bitmapPaint = new Paint(4);  // DITHER_FLAG

        self.linePaint = new Paint();
        self.linePaint.setAntiAlias(true);
        self.linePaint.setDither(true);
        self.linePaint.setColor(getResources().getColor(R.color.eq_graph_stroke));
        self.linePaint.setStyle(Paint.Style.STROKE);
        self.linePaint.setStrokeJoin(Paint.Join.ROUND);
        self.linePaint.setStrokeCap(Paint.Cap.ROUND);
        self.linePaint.setStrokeWidth(self.curveStrokeWidth);

        self.textPaint = new TextPaint();
        self.textPaint.density = EQUtils.displayMetrics.density;
        self.textPaint.setTextSize(self.labelTextSize);
        self.textPaint.setColor(getResources().getColor(R.color.eq_label_text));
        self.textPaint.setTypeface(Typeface.create("sans-serif-light", 0));
        self.textPaint.setAntiAlias(true);

        // In pixels; ACTION_MOVE starts a drag only after the finger travels farther than this
        // along x or y.
        touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();

        // Field initializers have already run, so bands.length is 10 and each array gets 12
        // entries, all filled in place later.
        self.curvePoints = new PointF[bands.length + 2];
        self.firstControlPoints  = new PointF[bands.length + 2];
        self.secondControlPoints = new PointF[bands.length + 2];
        for (int i = 0; i < self.curvePoints.length; i++) {
            self.curvePoints[i] = new PointF(0, 0);
            self.firstControlPoints[i]  = new PointF(0, 0);
            self.secondControlPoints[i] = new PointF(0, 0);
        }

        // The bubble is optional: after an OutOfMemoryError or any other exception bubbleBitmap
        // stays null and every tooltip is skipped.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inDither = false;
        try {
            self.bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eq_bubble_icon, opts);
        } catch (OutOfMemoryError e) {
            Logger.error("EQGraphView", "[decodeResource] OutOfMemoryError.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        gestureDetector = new TaskDispatcher(ctx, new EqGraphGestureListener(this));
    }

    public void setGraphPathColor(int color) {
        // The color is baked into the cached bitmap, so redrawGraph must run before invalidate;
        // invalidate alone would keep the old color.
        pathColor = color;
        redrawGraph();
        invalidate();
    }

    /**
     * Sets the alpha of the faded axis labels.
     */
    public void setOverlayAlpha(float alpha) {
        // No redraw is needed because these labels are painted in onDraw over the bitmap. 0 hides
        // the even-indexed labels and 1 draws them opaque.
        overlayAlpha = alpha;
        invalidate();
    }

    /** Wire the parent callback */
    public void setValueChangedListener(ValueChangedListener listener) {
        // The listener must also be a TypedWrapper, since finishDrag, onTouchEvent and
        // updateGainFromTouch cast it.
        this.listener = listener;
    }

    // ================================================================
    // L I F E C Y C L E
    // ================================================================

    /**
     * Restore state.
     */
    @Override
    public final void onRestoreInstanceState(Parcelable saved) {
        // The cast requires an EqGraphState. Field pairings must mirror onSaveInstanceState: bands
        // with frequencies, defaultGains with bandwidths, bassValue with zoom, trebleValue with
        // offset, frequencies with peaks and gainDeltas with limits.
        EqGraphState state = (EqGraphState)saved;
        super.onRestoreInstanceState(state.getSuperState());

        // The arrays are assigned, not copied, and nothing here redraws; they show after the next
        // redrawGraph.
        bands      = state.frequencies;
        gains       = state.gains;
        defaultGains    = state.bandwidths;
        bassValue = state.zoom;
        trebleValue    = state.offset;
        frequencies = state.peaks;
        gainDeltas       = state.limits;
    }

    /**
     * Save state.  All seven fields captured.
     */
    @Override
    public final Parcelable onSaveInstanceState() {
        // Any change to which state field holds which value needs the same change in
        // onRestoreInstanceState. startGains, the sync gains and the touch flags are not saved.
        Parcelable superState = super.onSaveInstanceState();
        EqGraphState state = new EqGraphState(superState);

        state.frequencies = bands;
        state.gains = gains;
        state.bandwidths = defaultGains;
        state.zoom = bassValue;
        state.offset = trebleValue;
        state.peaks = frequencies;
        state.limits = gainDeltas;

        return state;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        // The log call reports the new width and height only.
        super.onSizeChanged(w, h, oldW, oldH);
        Logger.debug("EQGraphView", MessageFormatter.format("[onSizeChanged] w = ", w, h, ", h = "));
        // Invalidate the bitmap so onDraw() recreates it for the new dimensions
        graphBitmap = null;
        // Until onDraw rebuilds the bitmap, redrawGraph returns early, and viewWidth, viewHeight
        // and graphCanvas still describe the old size.
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Lazily create the cached bitmap at the current view size
        if (null == graphBitmap) {
            // The only place these change, so the coordinate helpers use the size from when the
            // bitmap was last built.
            viewWidth = getWidth();
            viewHeight = getHeight();
            // A zero-sized view leaves graphBitmap null, so the next onDraw tries again.
            if (viewWidth <= 0 || viewHeight <= 0) {
                return;
            }
            graphBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            if (null != graphBitmap) {
                graphCanvas = new Canvas(graphBitmap);
            }
            // The new bitmap starts empty and is rendered before it is copied to the screen.
            redrawGraph();
        }

        if (null == graphBitmap) {
            return;
        }

        canvas.save();

        // Draw cached grid+curve bitmap
        canvas.drawBitmap(graphBitmap, 0.0f, 0.0f, bitmapPaint);

        // 0..1 becomes 0..255, truncated: 0.5 gives 127; out-of-range values are not clamped.
        int alphaInt = (int)(overlayAlpha * 255.0f);

        // ---- Horizontal X-axis Hz labels (below graph) ----
        TextPaint tp = textPaint;
        float sp12 = labelTextSize;   // label text size from init / styleable
        tp.setTextSize(sp12);
        tp.setColor(getResources().getColor(R.color.eq_label_text));
        tp.setTextAlign(Paint.Align.CENTER);

        // The Hz label baseline sits this many pixels above the view's bottom edge.
        int dp3px = getResources().getDimensionPixelSize(R.dimen.eq_hz_label_offset);

        // The fixed bound of 10 indexes both bands and frequencyLabels, so both need at least ten
        // entries.
        for (int idx = 0; idx < 10; idx++) {
            float cx = bandToX(bands[idx]);
            if (idx % 2 == 0) {
                // Even: fade uses overlayAlpha
                tp.setAlpha(alphaInt);
                // Even indices (31, 125, 500, 2k, 8k) fade with overlayAlpha and are skipped at 0;
                // odd ones (62, 250, 1k, 4k, 16k) stay opaque.
                if (alphaInt > 0) {
                    canvas.drawText(frequencyLabels[idx],
                            cx,
                            (float)viewHeight - dp3px,
                            tp);
                }
            } else {
                // Odd: always full alpha
                tp.setAlpha(255);
                canvas.drawText(frequencyLabels[idx],
                        cx,
                        (float)viewHeight - dp3px,
                        tp);
            }
        }

        // ---- Vertical Y-axis dB labels (left side) ----
        tp.setTextSize(sp12);

        // setColor also sets alpha, so each label calls setAlpha after it to choose faded or full.
        tp.setColor(getResources().getColor(R.color.eq_label_text));
        tp.setTextAlign(Paint.Align.RIGHT);

        // dB labels are right-aligned, ending this margin left of the plot's left edge.
        int dp4px = getResources().getDimensionPixelSize(R.dimen.eq_db_label_margin);

        // g from 0 to 6 maps to -9..9 in steps of 3; even g (-9, -3, 3, 9) fade and odd g (-6, 0,
        // 6) stay opaque. The 3 dp added to y moves each baseline slightly below its line.
        for (int g = 0; g < 7; g++) {
            float cy = gainToY(g * 3 - 9);
            if (g % 2 == 0) {
                tp.setAlpha(alphaInt);
                if (alphaInt > 0) {
                    canvas.drawText(gainLabels[g],
                            leftMargin - dp4px,
                            EQUtils.dipToPx(3.0f) + cy,
                            tp);
                }
            } else {
                tp.setAlpha(255);
                canvas.drawText(gainLabels[g],
                        leftMargin - dp4px,
                        EQUtils.dipToPx(3.0f) + cy,
                        tp);
            }
        }

        canvas.restore();
    }

    // ================================================================
    // T O U C H   H A N D L I N G
    // ================================================================

    /**
     * Gives the gesture detector the first chance at the event; otherwise
     * handles press and drag on the curve.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Events the detector consumes skip the switch below, so drag cleanup runs only for events
        // it passes on.
        if (((GestureDetector)gestureDetector.target).onTouchEvent(ev)) {
            return true;
        }

        float tx = ev.getX();
        float ty = ev.getY();

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                // A pending press from an earlier gesture is cancelled. A leftover touchDown is
                // cleared with a redraw, which removes the tint and the tooltip.
                removeCallbacks(pressRunnable);
                if (touchDown) {
                    touchStartX = -1.0f;
                    touchStartY = -1.0f;
                    touchDown = false;
                    redrawGraph();
                    invalidate();
                    if (null != listener) {
                        ((TypedWrapper)listener).scheduleHide();
                    }
                }

                // Touches off the curve are still consumed but start nothing, and touchStartX
                // stays -1.
                if (!isOnCurve(tx, ty)) {
                    return true;
                }
                // Delay the press state inside scrolling containers
                for (ViewParent p = getParent(); null != p && p instanceof ViewGroup; p = p.getParent()) {
                    // If any ancestor ViewGroup delays pressed state, the press is posted 60 ms
                    // later; otherwise it runs at once. Either way the start point is recorded for
                    // the slop check.
                    if (((ViewGroup)p).shouldDelayChildPressedState()) {
                        touchStartX = ev.getX();
                        touchStartY = ev.getY();
                        postDelayed(pressRunnable, 60);
                        return true;
                    }
                }
                // No delay needed — fire immediately
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                pressRunnable.run();
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                // During a drag, a focused band that is not grabbed is dropped once the finger
                // leaves its half-radius zone.
                if (dragging) {
                    if (!focusedBandSelected) {
                        int focused = focusedBand;
                        if (focused != -1 && !isNearBand(tx, ty, focused)) {
                            focusedBand = -1;
                        }
                    }
                    updateGainFromTouch(ev);
                    return true;
                }

                // ACTION_DOWN only records the start and runs or posts pressRunnable; movement is
                // ignored until touchDown is true.
                if (!touchDown) {
                    return true;
                }

                float dx = Math.abs(tx - touchStartX);
                float dy = Math.abs(ty - touchStartY);
                // Slop is checked per axis. Example with touchSlop 16: a 20 px sideways move
                // starts a plain band drag, while grabbing bass, treble or the focused band needs
                // more than 16 px vertically.
                if (dx > touchSlop || dy > touchSlop) {
                    // Off the curve at this moment, no drag starts, but a later move back onto the
                    // curve can still start one.
                    if (isOnCurve(tx, ty)) {
                        setPressed(true);
                        dragging = true;
                        selectedBand = -1;
                        // The baseline must be saved before updateGainFromTouch, because bass and
                        // treble drags rebuild every band from startGains.
                        saveStartGains();
                        // After a purely horizontal start the grab flags keep their values, which
                        // UP and CANCEL reset to false.
                        if (Math.abs(ty - touchStartY) > touchSlop) {
                            bassSelected = isNearBand(tx, ty, 1);
                            trebleSelected = isNearBand(tx, ty, 8);
                            int active = focusedBand;
                            if (active != -1) {
                                focusedBandSelected = isNearBand(tx, ty, active);
                                if (!focusedBandSelected) {
                                    focusedBand = -1;
                                }
                            }
                        }
                        updateGainFromTouch(ev);
                        // Stops ancestors from intercepting, so a scrolling container cannot take
                        // the gesture mid-drag.
                        ViewParent parent = getParent();
                        if (null != parent) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // UP applies the release point once more before finishDrag reports the gains, then
                // clears the grab flags.
                focusedBandSelected = false;
                if (dragging) {
                    updateGainFromTouch(ev);
                    finishDrag();
                    bassSelected = false;
                    trebleSelected = false;
                    setPressed(false);
                }
                removeCallbacks(pressRunnable);
                if (touchDown) {
                    touchStartX = -1.0f;
                    touchStartY = -1.0f;
                    touchDown = false;
                    redrawGraph();
                    invalidate();
                    if (null != listener) {
                        ((TypedWrapper)listener).scheduleHide();
                    }
                    // Revert the change while the device manager reports personalizing or busy
                    SXFIDeviceManager mgr = SXFIDeviceManager.getInstance();
                    // With devices listed and the manager personalizing or busy, the fragment gets
                    // revertToSaved(false) after finishDrag has already saved, and a BaseActivity
                    // blinks its snackbar. This needs a listener and touchDown true.
                    if (!mgr.myDevices.isEmpty()) {
                        if (mgr.personalizing || mgr.busy) {
                            if (null != listener) {
                                EqualizerFragment fragment = (EqualizerFragment)((TypedWrapper)listener).delegate;
                                FragmentActivity activity = fragment.getActivity();
                                if (SXFIDeviceManager.getInstance().personalizing
                                        || SXFIDeviceManager.getInstance().busy) {
                                    fragment.revertToSaved(false);
                                    if (activity instanceof BaseActivity) {
                                        ((BaseActivity)activity).blinkSnackbar();
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            }

            // CANCEL ends a drag like UP but does not apply the event's position and skips the
            // device check.
            case MotionEvent.ACTION_CANCEL: {
                focusedBandSelected = false;
                if (dragging) {
                    finishDrag();
                    bassSelected = false;
                    trebleSelected = false;
                    setPressed(false);
                }
                removeCallbacks(pressRunnable);
                if (touchDown) {
                    touchStartX = -1.0f;
                    touchStartY = -1.0f;
                    touchDown = false;
                    redrawGraph();
                    invalidate();
                    if (null != listener) {
                        ((TypedWrapper)listener).scheduleHide();
                    }
                }
                return true;
            }
        }

        // Other actions are consumed too, so the view keeps the whole event stream after DOWN.
        return true;
    }

    // ================================================================
    // D R A G   G E S T U R E   S U P P O R T
    // ================================================================

    /** Remember bass/treble values and gains at drag start */
    public final void saveStartGains() {
        // Same percent scale as redrawGraph. clone gives startGains its own array, so later edits
        // to gains leave the baseline intact.
        bassStartValue = gains[1] / 9.0f * 100.0f;
        trebleStartValue = gains[8] / 9.0f * 100.0f;
        startGains = gains.clone();
    }

    /** Set bass gain and optionally redraw */
    public final void setBassGain(float gain, boolean redraw, boolean preview) {
        // Measures from bassStartValue, set by the last saveStartGains, and rebuilds gains from
        // startGains, so repeated calls replace the earlier result; trebleValue is left unchanged.
        focusedBand = -1;
        bassSyncGain = gain;
        // Example: gain 12 gives 133.3, which computeGainDeltas truncates to 133; gains[1] becomes
        // 9 below, while bassSyncGain keeps 12.
        bassValue = gain * 100.0f / 9.0f;
        computeGainDeltas(preview);
        applyGainDeltas();
        float g = bassSyncGain > 9.0f ? 9.0f : bassSyncGain;
        if (g < -9.0f) {
            g = -9.0f;
        }
        // Band 1 is written last, so it holds the clamped requested gain whatever the delta step
        // produced.
        gains[1] = g;
        if (!redraw) {
            return;
        }
        // With redraw false the gains change, but the bitmap shows the old curve until the next
        // redrawGraph.
        redrawGraph();
        invalidate();
    }

    /** Set treble gain and optionally redraw */
    public final void setTrebleGain(float gain, boolean redraw, boolean preview) {
        // Same as setBassGain for band 8 and trebleValue, with the same baseline and clamping.
        focusedBand = -1;
        trebleSyncGain = gain;
        trebleValue = gain * 100.0f / 9.0f;
        computeGainDeltas(preview);
        applyGainDeltas();
        float g = trebleSyncGain > 9.0f ? 9.0f : trebleSyncGain;
        if (g < -9.0f) {
            g = -9.0f;
        }
        gains[8] = g;
        if (!redraw) {
            return;
        }
        redrawGraph();
        invalidate();
    }

    /**
     * Core drag-update: map Y-position to gain; bass/treble points move the whole curve.
     */
    public final void updateGainFromTouch(MotionEvent ev) {
        float tx = ev.getX();
        float ty = ev.getY();

        // Find closest band to touch X
        int nearest = -1;
        // Uses the same strips as isOnCurve: band 0 starts at x = 0 and band 9 ends at viewWidth,
        // so nearest stays -1 only outside the view.
        int idx = 0;
        while (idx < bands.length) {
            int prevCheck = Math.max(idx - 1, 0);
            int nextCheck = Math.min(idx + 1, bands.length - 1);

            float prevX = bandToX(bands[prevCheck]);
            float curX = bandToX(bands[idx]);
            float nextX = bandToX(bands[nextCheck]);

            if (0 == idx) {
                prevX -= leftMargin * 2.0f;
            }
            if (bands.length - 1 == idx) {
                nextX += rightMargin * 2.0f;
            }
            if (tx >= (prevX + curX) / 2.0f && tx < (curX + nextX) / 2.0f) {
                nearest = idx;
                break;
            }
            idx++;
        }

        int selected = nearest;

        // Override with dragged band if locked
        boolean bassLocked = bassSelected;
        // A grabbed point overrides the band under the finger, bass before treble before focused,
        // so sideways drift never switches bands.
        if (bassLocked) {
            selected = 1;
        } else if (trebleSelected) {
            selected = 8;
        } else if (focusedBandSelected) {
            selected = focusedBand;
        }

        // With no band under the finger and none grabbed, the event is ignored without a redraw.
        if (selected < 0 || selected >= bands.length) {
            return;
        }

        // Convert Y to gain (−9…+9)
        float mid = 0.5f * ((float)viewHeight - bottomMargin - topMargin);
        // Inverse of gainToY. Example with mid 145 and topMargin 10: ty = 82.5 gives (155 - 82.5)
        // * 9 / 145 = 4.5; ty above topMargin exceeds 9 and is clamped.
        gains[selected] = (topMargin + mid - ty) * 9.0f / mid;
        if (gains[selected] > 9.0f) {
            gains[selected] = 9.0f;
        }
        if (gains[selected] < -9.0f) {
            gains[selected] = -9.0f;
        }

        // Both percentages and sync gains are refreshed from bands 1 and 8. Every band is then
        // rebuilt from startGains plus the deltas, overwriting the value just set, so bands 1 and
        // 8 are restored from the sync gains afterward.
        if (bassLocked || trebleSelected) {
            bassValue = gains[1] / 9.0f * 100.0f;
            trebleValue = gains[8] / 9.0f * 100.0f;
            bassSyncGain = gains[1];
            trebleSyncGain = gains[8];

            // Passes false as useZeroCurve; the setters pass their preview flag instead.
            computeGainDeltas(false);
            applyGainDeltas();

            float bg = bassSyncGain > 9.0f ? 9.0f : bassSyncGain;
            if (bg < -9.0f) {
                bg = -9.0f;
            }
            gains[1] = bg;

            float tg = trebleSyncGain > 9.0f ? 9.0f : trebleSyncGain;
            if (tg < -9.0f) {
                tg = -9.0f;
            }
            gains[8] = tg;
        }

        // Tells the tooltip which point to label.
        selectedBand = selected;
        redrawGraph();
        invalidate();

        // Bass and treble drags report the live gains on every move; plain band drags report only
        // through finishDrag.
        if ((bassSelected || trebleSelected) && null != listener) {
            ((TypedWrapper)listener).applyEqGains(gains);
        }
    }
}
