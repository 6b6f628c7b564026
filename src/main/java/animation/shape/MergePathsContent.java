/*
 * Produces a single merged path from a keyframed path animation and caches it between frames. The
 * constructor registers the animation on the layer and listens to it, and each animation update
 * calls invalidate, which clears the dirty flag and asks the drawable to redraw. addContents puts
 * type 1 trim paths into mergePaths and every other PathModifierContent that precedes this content
 * into the animation's modifier list. getPath rebuilds the path when the flag is clear or a value
 * callback is set, then gives it even-odd fill and applies mergePaths.
 */
package animation.shape;

import lottie.LottieDrawable;
import lottie.LottieProperty;

import android.graphics.ColorFilter;
import android.graphics.Path;

import com.fennolor.sxfireadyhostsdk.AnalyticsManager2;

import java.util.ArrayList;
import java.util.List;

import utils.MiscUtils;

public final class MergePathsContent implements PathContent, keyframes.ContentListener, KeyPathElement
{

    public final LottieDrawable drawable;
    /**
     * True once path holds the result for the current frame. getPath sets it and invalidate clears
     * it.
     */
    public boolean dirty;
    public final boolean hidden;
    public final Path path = new Path();
    public final keyframes.PathKeyframeAnimation pathAnimation;
    public final MergePathsCollector mergePaths = new MergePathsCollector(0);
    public final String name;

    public MergePathsContent(LottieDrawable lottieDrawable, layers.BaseLayer baseLayer, models.MergePathsData mergePaths)
    {
        name = mergePaths.name;
        hidden = mergePaths.hidden;
        drawable = lottieDrawable;
        pathAnimation = new keyframes.PathKeyframeAnimation((List) mergePaths.shapePath.keyframes);
        baseLayer.addAnimation(pathAnimation);
        pathAnimation.addUpdateListener(this);
    }

    @Override
    public void invalidate()
    {
        dirty = false;
        drawable.invalidateSelf();
    }

    @Override
    public void addContents(List<Content> contentsBefore, List<Content> contentsAfter)
    {
        List modifiers = null;
        for (int i = 0; i < contentsBefore.size(); i++)
        {
            Content content = contentsBefore.get(i);
            if (content instanceof TrimPathContent)
            {
                TrimPathContent trim = (TrimPathContent) content;
                // Only type 1 trims are merged here, and this content subscribes so that trim
                // changes also clear the cache. Other trim types fall through and are checked as
                // modifiers.
                if (trim.type == 1)
                {
                    mergePaths.trimPaths.add(trim);
                    trim.addListener(this);
                    continue;
                }
            }
            if (!(content instanceof PathModifierContent))
                continue;
            if (modifiers == null)
                modifiers = new ArrayList();
            modifiers.add((PathModifierContent) content);
        }
        // Stays null if no modifier precedes this content.
        pathAnimation.modifiers = modifiers;
    }

    @Override
    public final void resolveKeyPath(keypaths.KeyPath fullSearchKey, int searchKeyLevel, ArrayList<keypaths.KeyPath> accumulator, keypaths.KeyPath partialSearchKey)
    {
        MiscUtils.resolveKeyPath(fullSearchKey, searchKeyLevel, accumulator, partialSearchKey, this);
    }

    @Override
    public final Path getPath()
    {
        boolean animationDirty = dirty;
        Path path = this.path;
        keyframes.KeyframeAnimation keyframeAnimation = pathAnimation;
        // A value callback can change the path without an animation update, so the cache is
        // bypassed whenever one is set.
        if (animationDirty && keyframeAnimation.valueCallback == null)
        {
            return path;
        }
        path.reset();
        // Hidden content yields an empty path, which is still marked as current.
        if (hidden)
        {
            dirty = true;
            return path;
        }
        keyframes.KeyframeAnimation baseKeyframeAnimation = keyframeAnimation;
        Path keyframePath = (Path) baseKeyframeAnimation.getValue();
        // With no keyframe value the path stays reset and dirty stays false, so the next call
        // tries again.
        if (keyframePath == null)
        {
            return path;
        }
        path.set(keyframePath);
        path.setFillType(Path.FillType.EVEN_ODD);
        mergePaths.apply(path);
        dirty = true;
        return path;
    }

    @Override
    public final String getName()
    {
        return name;
    }

    @Override
    public final void addValueCallback(ColorFilter color, AnalyticsManager2 callback)
    {
        // Only LottieProperty.PATH is honoured here; other properties are ignored.
        if (color == LottieProperty.PATH)
        {
            pathAnimation.setValueCallback(callback);
        }
    }
}
