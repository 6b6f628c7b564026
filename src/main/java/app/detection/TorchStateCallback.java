/*
 * Keeps the view's torchOn flag in step with torch-mode changes reported by CameraManager, for any
 * camera id, including changes made outside this view.
 */
package app.detection;

import android.hardware.camera2.CameraManager;

public final class TorchStateCallback extends CameraManager.TorchCallback {
    public final PortraitCamera2View camera;

    public TorchStateCallback(PortraitCamera2View camera) {
        this.camera = camera;
    }

    @Override
    public final void onTorchModeChanged(String cameraId, boolean enabled) {
        super.onTorchModeChanged(cameraId, enabled);
        this.camera.torchOn = enabled;
    }
}
