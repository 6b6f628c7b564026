/*
 * Item-click listener that first forwards every click to the listener it wraps, then logs a
 * codeless event for the tracked view and its adapter view. No constructor here sets the public
 * fields, so viewRef and parentRef must be assigned before the first click.
 */
package app.tracking;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;

import com.facebook.appevents.codeless.CodelessLoggingEventListener;
import com.facebook.appevents.codeless.internal.EventBinding;
import com.facebook.appevents.codeless.internal.ViewHierarchy;

public final class ClickTrackingListener implements AdapterView.OnItemClickListener {
    public boolean enabled;
    public WeakReference parentRef;
    public EventBinding tracker;
    public WeakReference viewRef;
    public AdapterView.OnItemClickListener wrappedListener;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        AdapterView.OnItemClickListener onItemClickListener = this.wrappedListener;
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(parent, view, position, id);
        }
        // Both views are held weakly. If either has been collected, logging is skipped, but the
        // wrapped listener has already run.
        View view2 = (View) this.viewRef.get();
        AdapterView adapterView = (AdapterView) this.parentRef.get();
        if (view2 == null || adapterView == null) {
            return;
        }
        CodelessLoggingEventListener.logEvent$facebook_core_release(this.tracker, view2, adapterView);
    }
}
