// Stands in for zxing-android-embedded's private camera preview callback; DeferredActionRunnable case 27 (no project code builds that kind).
package app.image;

public final class CameraPreviewCallback {
    public boolean enabled;

    public void release() {
    }
}
