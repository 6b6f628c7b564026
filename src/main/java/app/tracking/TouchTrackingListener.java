/*
 * Touch listener that keeps the touch listener the view already had as its delegate. It logs a
 * codeless event when a touch with action value 1 arrives and both weakly held views are still
 * alive, then returns whatever the delegate returns.
 */
package app.tracking;

import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

import com.facebook.appevents.codeless.CodelessLoggingEventListener;
import com.facebook.appevents.codeless.internal.EventBinding;
import com.facebook.appevents.codeless.internal.ViewHierarchy;

public final class TouchTrackingListener implements View.OnTouchListener {
    public final View.OnTouchListener delegate;
    public final boolean enabled;
    public final WeakReference hostRef;
    public final EventBinding tracker;
    public final WeakReference viewRef;

    public TouchTrackingListener(EventBinding impressionTracker, View hostView, View view) {
        this.tracker = impressionTracker;
        this.viewRef = new WeakReference(view);
        this.hostRef = new WeakReference(hostView);
        // The existing listener is read once, at construction, so a listener set on the view later
        // is not seen.
        this.delegate = ViewHierarchy.getExistingOnTouchListener(view);
        this.enabled = true;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        View view2 = (View) this.hostRef.get();
        View view3 = (View) this.viewRef.get();
        // Logging happens before the delegate runs. The touch is passed on whether or not it was
        // logged.
        if (view2 != null && view3 != null && motionEvent.getAction() == 1) {
            CodelessLoggingEventListener.logEvent$facebook_core_release(this.tracker, view2, view3);
        }
        View.OnTouchListener onTouchListener = this.delegate;
        // With no delegate, the touch is reported as not consumed (false), so the view's own
        // handling still runs.
        return onTouchListener != null && onTouchListener.onTouch(view, motionEvent);
    }
}
