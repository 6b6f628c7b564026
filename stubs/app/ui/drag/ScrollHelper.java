// Stands in for a library-internal scroller stopped by DeferredActionRunnable's default case (no project code builds that kind).
package app.ui.drag;

public final class ScrollHelper {
    public void stop(int state) {
    }
}
