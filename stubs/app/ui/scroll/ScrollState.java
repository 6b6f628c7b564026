// Stands in for AndroidX core's private AutoScrollHelper scroll runnable state; DeferredActionRunnable case 24 (no project code builds that kind).
package app.ui.scroll;

import android.view.View;
import android.widget.ListView;

public final class ScrollState {
    public boolean active;
    public boolean started;
    public boolean cancelTouch;
    public View view;
    public ListView list;
    public final ScrollAnimator animator = new ScrollAnimator();

    public boolean isDone() {
        return false;
    }
}
