package app.views;

import android.view.View;
import android.widget.ImageView;

/**
 * View updates run on the UI thread: kind 2 sets the visibility of the views, kind 3 the image
 * resource of an ImageView.
 */
public final class ViewRunnable implements Runnable {
    public final Object target;
    public final int value;
    public final int kind;

    public ViewRunnable(Object target, int value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                for (View view : (View[]) target) {
                    if (view != null) {
                        view.setVisibility(value);
                    }
                }
                break;
            case 3:
                if (target != null) {
                    ((ImageView) target).setImageResource(value);
                }
                break;
            default:
                break;
        }
    }
}
