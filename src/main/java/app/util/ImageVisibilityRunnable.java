package app.util;

import android.view.View;
import android.widget.ImageView;

import com.fennolor.apps.earrecognizer.EarMappingActivity;

/**
 * Shows (VISIBLE) or hides (GONE) the capture screen's images on the UI thread.
 */
public final class ImageVisibilityRunnable implements Runnable {
    public final EarMappingActivity activity;
    public final ImageView[] imageViews;
    public final boolean visible;

    public ImageVisibilityRunnable(EarMappingActivity activity, ImageView[] imageViews, boolean visible) {
        this.activity = activity;
        this.imageViews = imageViews;
        this.visible = visible;
    }

    @Override
    public final void run() {
        for (ImageView imageView : imageViews) {
            if (imageView != null) {
                imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
