/*
 * Reacts to camera2 device lifecycle events by writing into the owning PortraitCamera2View. An
 * opened device is stored in the view's cameraDevice field. A disconnect or an error closes the
 * device, clears that field and sets cameraOpened to false, so the view never keeps a reference to
 * a device that has been closed.
 */
package app.detection;

import android.hardware.camera2.CameraDevice;

import logging.Logger;

public final class CameraStateCallback extends CameraDevice.StateCallback {
    public final PortraitCamera2View camera;

    public CameraStateCallback(PortraitCamera2View camera) {
        this.camera = camera;
    }

    @Override
    public final void onDisconnected(CameraDevice cameraDevice) {
        Logger.debug("JavaPortraitCamera2View", "mStateCallback> onDisconnected>");
        cameraDevice.close();
        PortraitCamera2View camera2View = this.camera;
        camera2View.cameraDevice = null;
        camera2View.cameraOpened = false;
    }

    @Override
    public final void onError(CameraDevice cameraDevice, int error) {
        Logger.debug("JavaPortraitCamera2View", "mStateCallback> onError>");
        cameraDevice.close();
        PortraitCamera2View camera2View = this.camera;
        camera2View.cameraDevice = null;
        camera2View.cameraOpened = false;
    }

    @Override
    public final void onOpened(CameraDevice cameraDevice) {
        Logger.debug("JavaPortraitCamera2View", "mStateCallback> onOpened>");
        // Stores the device and does nothing else: cameraOpened is not set here, and the preview
        // session is built separately by createCameraPreviewSession.
        this.camera.cameraDevice = cameraDevice;
    }
}
