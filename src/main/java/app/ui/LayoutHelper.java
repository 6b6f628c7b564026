/*
 * Smooth scroller with two overrides chosen by mode. Mode 0 scrolls a target so that it is
 * centered in the box, and mode 1 scrolls more slowly. Other modes keep LinearSmoothScroller's
 * behavior for that calculation.
 */
package app.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public final class LayoutHelper extends LinearSmoothScroller {
    public final int mode;

    public LayoutHelper(Context context, int alignmentMode) {
        super(context);
        this.mode = alignmentMode;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        switch (mode) {
            // Example: a box from 0 to 1000 and a view from 100 to 300 give 500 minus 200, so 300,
            // which moves the view's center to 500. Integer division drops odd halves.
            case 0:
                // Center the view inside the box.
                return (boxEnd - boxStart) / 2 + boxStart - ((viewEnd - viewStart) / 2 + viewStart);
            default:
                return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
        }
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        switch (mode) {
            case 1:
                // Milliseconds per pixel fall as density rises. At 400 dpi this is 0.25 ms per
                // pixel, four times the library's default of 25 over densityDpi.
                return 100.0f / displayMetrics.densityDpi;
            default:
                return super.calculateSpeedPerPixel(displayMetrics);
        }
    }
}
