/*
 * Pairs a view with a string key and holds the view through a WeakReference so the pair does not
 * keep it alive. getView returns null once the view has been collected.
 */
package app.tracking;

import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewReference {
    public final String mapKey;
    public final WeakReference viewRef;

    public ViewReference(View view, String viewMapKey) {
        this.viewRef = new WeakReference(view);
        this.mapKey = viewMapKey;
    }

    public final View getView() {
        WeakReference weakReference = this.viewRef;
        if (weakReference != null) {
            return (View) weakReference.get();
        }
        return null;
    }
}
