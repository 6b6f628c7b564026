/*
 * Waits for the view's first pre-draw pass, when its measured size is known, and then detaches
 * itself. It decodes the file with MiscUtils sampled to that size and shows the bitmap.
 */
package com.fennolor.apps.superxfiplayer.utils;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import app.util2.MiscUtils;

/**
 * Loads the image once the view has been measured, sampled to the view's size.
 */
public final class ImagePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ImageView imageView;
    public final String imagePath;

    public ImagePreDrawListener(ImageView imageView, String fullPath) {
        this.imageView = imageView;
        this.imagePath = fullPath;
    }

    @Override
    public boolean onPreDraw() {
        ImageView view = this.imageView;
        // The listener is removed before decoding, so later frames do not decode the file again.
        view.getViewTreeObserver().removeOnPreDrawListener(this);

        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();

        String fullPath = this.imagePath;
        // A null path or a failed decode leaves the view's current image in place.
        if (fullPath != null) {
            Bitmap bitmap = MiscUtils.decodeSampledBitmapFromFile(fullPath, width, height);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
        // Returning true lets the current frame draw.
        return true;
    }
}
