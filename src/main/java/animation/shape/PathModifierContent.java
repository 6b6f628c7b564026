/*
 * Listens to a rounded-corner radius animation registered on the layer and asks the drawable to
 * redraw on every update. It also offers an integer floor-modulo helper.
 */
package animation.shape;

import lottie.LottieDrawable;

import java.util.List;

public final class PathModifierContent implements keyframes.ContentListener, Content
{

    public final LottieDrawable drawable;
    public final keyframes.KeyframeAnimation animation;
    public models.ModifierData modifierData;

    public PathModifierContent(LottieDrawable lottieDrawable, layers.BaseLayer baseLayer, models.RoundedShapeData roundedCorner)
    {
        drawable = lottieDrawable;
        animation = roundedCorner.radius.createAnimation();
        baseLayer.addAnimation(animation);
        animation.addUpdateListener(this);
    }

    @Override
    public void addContents(List<Content> contentsBefore, List<Content> contentsAfter)
    {
    }

    @Override
    public void invalidate()
    {
        drawable.invalidateSelf();
    }

    // Remainder of the division rounded toward negative infinity.
    public static int floorMod(int dividend, int divisor) {
        int floorDiv = dividend / divisor;
        // Integer division truncates toward zero, so when the signs differ and there is a
        // remainder the quotient is lowered by one. For -7 and 3 the quotient -2 becomes -3,
        // giving 2. A divisor of zero throws ArithmeticException.
        if (((dividend ^ divisor) < 0) && (floorDiv * divisor != dividend)) {
            --floorDiv;
        }
        return dividend - (floorDiv * divisor);
    }

}
