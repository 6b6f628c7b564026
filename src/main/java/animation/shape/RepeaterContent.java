/*
 * Draws the contents that precede it in a shape list several times, placing each copy with a
 * repeater transform and fading it between a start and an end opacity. setContents must run first:
 * it removes the earlier contents from the shared list and wraps them in a ShapeGroup held in
 * content, which every other method then delegates to or repeats. The copies, offset and transform
 * animations are registered on the layer with this as listener, so any change triggers a redraw.
 * draw and getPath both read the current copy count and offset, and place copy i with the
 * transform's matrix for i plus offset.
 */
package animation.shape;

import lottie.LottieDrawable;
import lottie.LottieProperty;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.fennolor.sxfireadyhostsdk.AnalyticsManager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import utils.MiscUtils;

public final class RepeaterContent implements DrawingContent, PathContent, NamedContent, keyframes.ContentListener, KeyPathElement
{
    /**
     * The layer, which is also passed on as the animation host of the wrapped group.
     */
    public final layers.BaseLayer animations;
    public final keyframes.FloatAnimation copiesAnimation;
    /**
     * Null until setContents runs; addContents, getBounds, draw, getPath and resolveKeyPath all
     * dereference it.
     */
    public ShapeGroup content;
    public final LottieDrawable drawable;
    public final boolean hidden;
    public final keyframes.FloatAnimation offsetAnimation;
    public final Path path = new Path();
    public final String name;
    /**
     * Scratch matrix shared by draw and getPath and overwritten for each copy.
     */
    public final Matrix matrix = new Matrix();
    public final keyframes.TransformAnimation transformAnimation;

    public RepeaterContent(LottieDrawable lottieDrawable, layers.BaseLayer baseLayer, models.RepeaterData repeater)
    {
        this.drawable = lottieDrawable;
        this.animations = baseLayer;
        this.name = repeater.name;
        this.hidden = repeater.hidden;
        keyframes.KeyframeAnimation animation = repeater.copies.createAnimation();
        this.copiesAnimation = (keyframes.FloatAnimation) animation;
        baseLayer.addAnimation(animation);
        animation.addUpdateListener(this);
        animation = ((animatable.AnimatableShapeFactory) repeater.offset).createAnimation();
        this.offsetAnimation = (keyframes.FloatAnimation) animation;
        animations.addAnimation(animation);
        animation.addUpdateListener(this);
        animatable.AnimatableTextProperties transform = (animatable.AnimatableTextProperties) repeater.transform;
        this.transformAnimation = new keyframes.TransformAnimation(transform);
        transformAnimation.addAnimationsToLayer(animations);
        transformAnimation.addListener(this);
    }

    @Override
    public void addContents(List<Content> contentsBefore, List<Content> contentsAfter)
    {
        this.content.addContents(contentsBefore, contentsAfter);
    }

    @Override
    public final void getBounds(RectF bounds, Matrix currentMatrix, boolean removePaddingOnly)
    {
        this.content.getBounds(bounds, currentMatrix, removePaddingOnly);
    }

    @Override
    public void invalidate()
    {
        this.drawable.invalidateSelf();
    }

    @Override
    public void setContents(ListIterator<Content> contents)
    {
        // The wrapping happens once; later calls leave the group unchanged.
        if (this.content != null)
            return;
        // Walk back to this repeater; everything before it gets repeated.
        Object previousIterator;
        do
        {
            if (!contents.hasPrevious())
                break;
            previousIterator = contents.previous();
        } while (previousIterator != this);
        // If this repeater was not found, the walk above has reached the start of the list and the
        // group is built empty.
        List<Content> previousContents = new ArrayList<>();
        while (contents.hasPrevious())
        {
            previousContents.add(contents.previous());
            // Removing the wrapped contents from the outer list means they are drawn only through
            // the repeater.
            contents.remove();
        }
        // Entries were gathered nearest-first while walking backwards; reversing restores their
        // original order.
        Collections.reverse(previousContents);
        this.content = new ShapeGroup(this.drawable, this.animations, "Repeater", this.hidden, previousContents, null);
    }

    @Override
    public final void resolveKeyPath(keypaths.KeyPath fullSearchKey, int searchKeyLevel, ArrayList<keypaths.KeyPath> accumulator, keypaths.KeyPath partialSearchKey)
    {
        int i;
        Content content;
        // The repeater itself is matched first, then each child that can be addressed by key path
        // is matched at the same level.
        MiscUtils.resolveKeyPath(fullSearchKey, searchKeyLevel, accumulator, partialSearchKey, this);
        for (i = 0; i < this.content.contents.size(); i++)
        {
            content = (Content) this.content.contents.get(i);
            if (content instanceof KeyPathElement)
                MiscUtils.resolveKeyPath(fullSearchKey, searchKeyLevel, accumulator, partialSearchKey, (KeyPathElement) content);
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, int alpha)
    {
        float copies = (Float) this.copiesAnimation.getValue();
        keyframes.FloatAnimation floatAnimation = this.offsetAnimation;
        float offset = (Float) floatAnimation.getValue();
        keyframes.TransformAnimation transformAnimation = this.transformAnimation;
        float startOpacity = (Float) transformAnimation.startOpacity.getValue() / 100.0F;
        float endOpacity = (Float) transformAnimation.endOpacity.getValue() / 100.0F;
        // The copy count is truncated: 3.0 gives i = 2, 1, 0, while 2.7 gives only i = 1, 0. Zero
        // or less draws nothing.
        int i = (int) copies - 1;
        while (i >= 0)
        {
            Matrix matrix1 = this.matrix;
            matrix1.set(matrix);
            float f = i;
            // preConcat applies the copy's transform inside the parent matrix, so copies move in
            // the layer's local space.
            matrix1.preConcat(transformAnimation.getRepeaterMatrix(f + offset));
            // Copy i is faded by i over copies. With 3 copies the fractions are 2/3, 1/3 and 0, so
            // copy 0 gets the start opacity. Drawing runs from the last index down, which leaves
            // copy 0 on top.
            this.content.draw(canvas, matrix1, (int) (alpha * MiscUtils.lerp(startOpacity, endOpacity, f / copies)));
            i--;
        }
    }

    @Override
    public final Path getPath()
    {
        // The group's path is fetched once and then added once per copy.
        Path contentPath = this.content.getPath();
        Path result = this.path;
        result.reset();
        float copies = (Float) this.copiesAnimation.getValue();
        float offset = (Float) this.offsetAnimation.getValue();
        int i = (int) copies - 1;
        while (i >= 0)
        {
            Matrix m = this.matrix;
            // Unlike draw, this applies no parent matrix; copies are placed with the repeater
            // matrix alone.
            m.set(this.transformAnimation.getRepeaterMatrix(i + offset));
            result.addPath(contentPath, m);
            i--;
        }
        return result;
    }

    @Override
    public final String getName()
    {
        return this.name;
    }

    @Override
    public final void addValueCallback(ColorFilter color, AnalyticsManager2 callback)
    {
        // Transform properties are tried first. Copies and offset are checked only if the
        // transform does not accept the property.
        if (this.transformAnimation.applyValueCallback(color, callback))
        {
        } else if (color == LottieProperty.REPEATER_COPIES)
            this.copiesAnimation.setValueCallback(callback);
        else
        {
            if (color == LottieProperty.REPEATER_OFFSET)
            {
                this.offsetAnimation.setValueCallback(callback);
            }
        }
    }
}
