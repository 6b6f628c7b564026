/*
 * Once the camera's capture session is configured, stores it on the camera view and starts a
 * repeating preview request with continuous-picture autofocus, run on the camera's background
 * handler. A failed configuration or a camera access error is only logged, so the preview simply
 * does not start.
 */
package app.detection;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import logging.Logger;

/**
 * Starts the repeating preview request once the capture session is configured.
 */
public final class PreviewSessionCallback extends CameraCaptureSession.StateCallback {
    public final PortraitCamera2View camera;

    public PreviewSessionCallback(PortraitCamera2View camera) {
        this.camera = camera;
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        PortraitCamera2View camera = this.camera;
        // The camera may have been closed while the session was being configured.
        if (camera.cameraDevice == null) {
            return;
        }
        // Stored before the request is sent, so the view keeps the session even when
        // setRepeatingRequest throws below.
        camera.captureSession = session;
        try {
            // The autofocus mode stays on the shared builder, so any later request built from it
            // keeps it.
            camera.captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            session.setRepeatingRequest(camera.captureRequestBuilder.build(), null, camera.backgroundHandler);
            Logger.debug("JavaPortraitCamera2View", "CameraPreviewSession> started");
        } catch (CameraAccessException e) {
            Logger.error("JavaPortraitCamera2View", "createCaptureSession> " + e);
        }
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        Logger.error("JavaPortraitCamera2View", "createCameraPreviewSession> failed");
    }
}
