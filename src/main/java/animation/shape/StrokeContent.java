/*
 * Configures a stroke from stroke data and draws it with an animated colour and an optional colour
 * filter, leaving dash, width, opacity and path drawing to BaseStrokeContent. The constructor maps
 * the data's cap and join types to Paint values and registers the colour animation on the layer.
 * draw sets the paint colour for the current frame before delegating, and addValueCallback lets a
 * colour filter be attached later.
 */
package animation.shape;

import lottie.LottieDrawable;
import lottie.LottieProperty;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.fennolor.sxfireadyhostsdk.AnalyticsManager2;

import app.util.ActionResolver;

public final class StrokeContent extends BaseStrokeContent {

    public final keyframes.ColorAnimation colorAnimation;
    public keyframes.ColorFilterAnimation colorFilterAnimation;
    public final boolean hidden;
    public final String name;
    /**
     * Kept so that a replaced colour filter animation can be removed from the layer and its
     * successor added to it.
     */
    public final layers.BaseLayer layer;

    public StrokeContent(LottieDrawable lottieDrawable, layers.BaseLayer baseLayer, models.StrokeData stroke)
    {
        super(lottieDrawable, baseLayer, capFor(stroke),
        joinFor(stroke),
        stroke.miterLimit, stroke.opacity,
        stroke.width, stroke.dashPattern, stroke.dashOffset);
        layer = baseLayer;
        name = stroke.name;
        hidden = stroke.hidden;
        keyframes.KeyframeAnimation animation = stroke.color.createAnimation();
        colorAnimation = (keyframes.ColorAnimation) animation;
        animation.addUpdateListener(this);
        baseLayer.addAnimation(animation);
    }

    /**
     * ActionResolver.ordinal maps the cap type to an index: 0 gives BUTT, 1 gives ROUND, and any
     * other value gives SQUARE.
     */
    private static Paint.Cap capFor(models.StrokeData data) {
        switch (ActionResolver.ordinal(data.capType)) {
            case 0: return Paint.Cap.BUTT;
            case 1: return Paint.Cap.ROUND;
            default: return Paint.Cap.SQUARE;
        }
    }

    /**
     * Same mapping for joins, except that an index outside 0 to 2 yields null rather than a
     * default join.
     */
    private static Paint.Join joinFor(models.StrokeData data) {
        switch (ActionResolver.ordinal(data.joinType)) {
            case 0: return Paint.Join.MITER;
            case 1: return Paint.Join.ROUND;
            case 2: return Paint.Join.BEVEL;
            default: return null;
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden) {
            return;
        }
        keyframes.ColorAnimation colorAnimation = this.colorAnimation;
        // The colour is computed from the current keyframe and the interpolated progress.
        int color = colorAnimation.getIntValue(colorAnimation.keyframeList.getCurrentKeyframe(), colorAnimation.getInterpolatedProgress());
        Paint paint = this.paint;
        paint.setColor(color);
        keyframes.ColorFilterAnimation colorFilterAnimation = this.colorFilterAnimation;
        // Null until a COLOR_FILTER callback is added; until then the paint keeps whatever filter
        // it already has.
        if (colorFilterAnimation != null) {
            paint.setColorFilter((ColorFilter) colorFilterAnimation.getValue());
        }
        // Colour and filter must be set before delegating because the base draw uses this paint.
        super.draw(canvas, parentMatrix, parentAlpha);
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public void addValueCallback(ColorFilter color, AnalyticsManager2 callback) {
        // Base properties are handled first; the checks below then add colour handling.
        super.addValueCallback(color, callback);
        PointF point = LottieProperty.DEFAULT_POINT;
        Integer strokeColor = 2;
        if ((Object) color == strokeColor) {
            colorAnimation.setValueCallback(callback);
        } else if (color == LottieProperty.COLOR_FILTER) {
            keyframes.ColorFilterAnimation colorFilterAnimation = this.colorFilterAnimation;
            layers.BaseLayer baseLayer = this.layer;
            // The previous filter animation is removed from the layer before a new one replaces
            // it, so only the latest one is updated each frame.
            if (colorFilterAnimation != null) {
                baseLayer.removeAnimation(colorFilterAnimation);
            }
            keyframes.ColorFilterAnimation colorFilterAnimation2 = new keyframes.ColorFilterAnimation(callback, null);
            this.colorFilterAnimation = colorFilterAnimation2;
            colorFilterAnimation2.addUpdateListener(this);
            baseLayer.addAnimation(colorFilterAnimation2);
        }
    }
}
