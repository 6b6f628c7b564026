package app.confidence;

import android.graphics.Bitmap;

/**
 * One candidate frame of an ear capture as ranked by the confidence estimator: its frame index,
 * confidence and bitmap, and the detection box and crop window it was found in.
 */
public final class ConfidenceLevelResult {
    public final int index;
    public double confidence;
    public final int bitmapCount;
    public Bitmap bitmap;
    /** The detection box: left, top, right, bottom. */
    public float[] boundingBox;
    /** The crop window the detection ran in: left, top, right, bottom. */
    public float[] landmarks;
    public int rotationDegrees;

    public ConfidenceLevelResult(int index, double confidence, int bitmapCount) {
        this.index = index;
        this.confidence = confidence;
        this.bitmapCount = bitmapCount;
    }
}
