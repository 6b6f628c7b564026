/*
 * Describes one animated segment: a start value, an end value, optional interpolators (one shared,
 * or separate X and Y ones), a start frame and an optional end frame. getStartProgress and
 * getEndProgress turn those frames into fractions of the composition's frame range. They cache the
 * results in startProgress and endProgress, so later calls skip the division. Keyframes built
 * without a composition always span 0 to 1.
 */
package app.animation;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class Keyframe {

    public final LottieComposition composition;

    public final Interpolator interpolator;
    public final Interpolator interpolatorX;
    public final Interpolator interpolatorY;
    public final float startFrame;
    @Nullable
    public Float endFrame;

    public final Object startValue;
    public Object endValue;


    public float cachedStartFloat = -3987645.8f;
    public float cachedEndFloat = -3987645.8f;
    public int cachedStartInt = 784923401;
    public int cachedEndInt = 784923401;

    /**
     * Float.MIN_VALUE is the smallest positive float, and it serves as a "not yet computed"
     * marker. When a composition is present, the getters overwrite it on their first call.
     */
    public float startProgress = Float.MIN_VALUE;
    public float endProgress = Float.MIN_VALUE;

    public PointF startPoint = null;
    public PointF endPoint = null;

    /**
     * Uses one value for both ends, with no composition or interpolators, so progress reads as 0
     * to 1 and the value never changes.
     */
    public Keyframe(Object value) {
        super();
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.interpolatorX = null;
        this.interpolatorY = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * Same as the one-value form but with distinct ends. There is still no composition, so
     * progress is fixed at 0 to 1.
     */
    public Keyframe(Object startValue, Object endValue) {
        super();
        this.composition = null;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.interpolatorX = null;
        this.interpolatorY = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public Keyframe(LottieComposition composition, Object startValue, Object endValue, @Nullable Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
        super();
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.interpolatorX = null;
        this.interpolatorY = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Takes separate X and Y interpolators and no end frame, so getEndProgress returns 1 and the
     * keyframe stretches to the composition's end.
     */
    public Keyframe(LottieComposition composition, Object startValue, Object endValue,  @Nullable Interpolator interpolatorX, @Nullable Interpolator interpolatorY, float startFrame) {
        super();
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.interpolatorX = interpolatorX;
        this.interpolatorY = interpolatorY;
        this.startFrame = startFrame;
        this.endFrame = null;
    }

    public Keyframe(LottieComposition composition, Object startValue, Object endValue, @Nullable Interpolator interpolator, @Nullable Interpolator interpolatorX, @Nullable Interpolator interpolatorY, float startFrame, @Nullable Float endFrame) {
        super();
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.interpolatorX = interpolatorX;
        this.interpolatorY = interpolatorY;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Divides the offset of startFrame from the composition's first frame by the composition's
     * frame range. Example: composition frames 0 to 100 and startFrame 25 give 0.25. The division
     * relies on the composition's end frame differing from its start frame.
     */
    public final float getStartProgress() {
        if(composition == null) {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE) {
            startProgress = (startFrame - composition.getStartFrame()) / (composition.getEndFrame() - composition.getStartFrame());
        }
        return startProgress;
    }

    /**
     * Adds the keyframe's frame length, as a fraction of the composition's range, to the start
     * progress. Example: composition 0 to 100, startFrame 25, endFrame 75 gives 0.25 + 50/100 =
     * 0.75. A null endFrame gives 1.
     */
    public final float getEndProgress() {
        if(composition == null) {
            return 1f;
        }
        if (endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                float startProgress = getStartProgress();
                float frameDelta = endFrame - startFrame;
                float progressDelta = frameDelta / (composition.getEndFrame() - composition.getStartFrame());
                endProgress = startProgress + progressDelta;
            }
        }
        return endProgress;
    }

    /**
     * True only when none of the three interpolators is set, as with the two constructors that
     * take no composition.
     */
    public final boolean hasNoInterpolators() {
        return interpolator == null && interpolatorX == null && interpolatorY == null;
    }

    @Override
    public final String toString() {
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
