/*
 * Holds the start, end and offset animations of a trim, registers all three on the layer and
 * listens to them. Any update from one of them is passed on to every listener added through
 * addListener, such as a MergePathsContent that collected this trim.
 */
package animation.shape;

import java.util.ArrayList;
import java.util.List;

public final class TrimPathContent implements Content, keyframes.ContentListener {
    public final boolean hidden;
    public final keyframes.FloatAnimation endAnimation;
    public final keyframes.FloatAnimation offsetAnimation;
    /**
     * Listeners are called in the order they were added; adding one twice makes it run twice per
     * update.
     */
    public final ArrayList pathChangeListeners = new ArrayList();
    public final keyframes.FloatAnimation startAnimation;
    /**
     * Read by MergePathsContent, which collects only trims whose type is 1.
     */
    public final int type;

    public TrimPathContent(layers.BaseLayer baseLayer, models.TrimPathData trimPath)
    {
        hidden = trimPath.hidden;
        type = trimPath.type;
        keyframes.KeyframeAnimation animation = trimPath.start.createAnimation();
        startAnimation = (keyframes.FloatAnimation) animation;
        animation = trimPath.end.createAnimation();
        endAnimation = (keyframes.FloatAnimation) animation;
        animation = trimPath.offset.createAnimation();
        offsetAnimation = (keyframes.FloatAnimation) animation;
        baseLayer.addAnimation(startAnimation);
        baseLayer.addAnimation(endAnimation);
        baseLayer.addAnimation(offsetAnimation);
        startAnimation.addUpdateListener(this);
        endAnimation.addUpdateListener(this);
        offsetAnimation.addUpdateListener(this);
    }

    @Override
    public void addContents(List<Content> contentsBefore, List<Content> contentsAfter)
    {
    }

    @Override
    public void invalidate()
    {
        for (int i = 0; i < pathChangeListeners.size(); i++)
        {
            ((keyframes.ContentListener) pathChangeListeners.get(i)).invalidate();
        }
    }

    public final void addListener(keyframes.ContentListener listener)
    {
        pathChangeListeners.add(listener);
    }
}
