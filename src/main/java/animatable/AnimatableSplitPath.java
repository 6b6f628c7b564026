/*
 * Combines two shape factories, one per axis, into one keyframe source whose animation is a
 * SplitDimensionAnimation built from two fresh float animations.
 */
package animatable;

import keyframe.BaseAnimation;
import keyframe.FloatAnimation;
import keyframe.SplitDimensionAnimation;

import java.util.List;

public final class AnimatableSplitPath implements KeyframeSource {

    public final AnimatableShapeFactory xValue;

    public final AnimatableShapeFactory yValue;

    public AnimatableSplitPath(AnimatableShapeFactory xValue, AnimatableShapeFactory yValue) {
        super();
        this.xValue = xValue;
        this.yValue = yValue;
    }

    @Override
    public final BaseAnimation createValue() {

        BaseAnimation xAnimation = xValue.createValue();
        BaseAnimation yAnimation = yValue.createValue();
        // The casts hold because AnimatableShapeFactory.createValue always returns a
        // FloatAnimation.
        return (BaseAnimation) (new SplitDimensionAnimation((FloatAnimation) xAnimation, (FloatAnimation) yAnimation));
    }

    @Override
    public final List getKeyframes() {

        // There is no single keyframe list here, because the keyframes live separately in xValue
        // and yValue.
        throw new UnsupportedOperationException(
            "Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }

    @Override
    public final boolean isStatic() {
        // Static only when both axes are static; one animated axis makes the whole path animated.
        return xValue.isStatic() && yValue.isStatic();
    }
}
