// Stands in for zxing-android-embedded's private camera preview holder; DeferredActionRunnable case 27 (no project code builds that kind).
package app.image;

public final class CameraWrapper {
    public final CameraPreviewCallback callback = new CameraPreviewCallback();
}
