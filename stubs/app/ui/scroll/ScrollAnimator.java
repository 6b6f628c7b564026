// Stands in for AndroidX core's private AutoScrollHelper.ClampedScroller; DeferredActionRunnable case 24 (no project code builds that kind).
package app.ui.scroll;

public final class ScrollAnimator {
    public long startTime;
    public long endTime;
    public long currentTime;
    public long duration;
    public float progress;
    public float distance;

    public float interpolate(long now) {
        return 0.0f;
    }
}
