package app.detection;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Landmark lookup is given a box, so it runs separately from box detection.
 */
public interface BoxAndLandmarkDetector {

    // Detect bounding boxes in a bitmap
    List detectBoundingBoxOnly(Bitmap bitmap);

    // Detect landmark points in a bitmap
    float[][] getLandmarkPointsOnly(Bitmap bitmap, float[] bbox);
}
