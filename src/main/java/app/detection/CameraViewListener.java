package app.detection;

import android.graphics.Bitmap;

/**
 * Callbacks of the camera view (CameraViewBase) to its client, the capture screen.
 */
public interface CameraViewListener {
    /** The preview started with frames of the given size. */
    void onCameraViewStarted(int width, int height);

    /** The preview stopped; no frames follow until it starts again. */
    void onCameraViewStopped();

    /** A frame of the preview, copied from the camera surface. */
    void onCameraFrame(Bitmap frame);
}
