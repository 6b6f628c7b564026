package app.detection;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;

import logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The capture screen's camera view: a PortraitCamera2View that opens the selected camera on a
 * background thread, swaps between the front and back camera and zooms.
 */
public class Camera2View extends PortraitCamera2View {
    private static final String TAG = "JavaPortraitCamera2View";

    public float zoomRatio = 1.0f;

    public Camera2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void startBackgroundThread() {
        stopBackgroundThread();
        backgroundThread = new HandlerThread("OpenCVCameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    @Override
    protected boolean connectCamera(int width, int height) {
        Logger.debug(TAG, "connectCamera(" + width + "x" + height + ")");
        startBackgroundThread();
        openCamera();
        if (cameraId == null) {
            return false;
        }
        try {
            canSwapCamera = cameraManager.getCameraIdList().length > 1;
            // Portrait: the sensor's long side runs along the view's height. A view not laid out
            // yet bounds the preview by Full HD.
            int bound = Math.max(width, height) > 0 ? Math.max(width, height) : 1920;
            if (!calcPreviewSize(bound, bound)) {
                return false;
            }
            frameSize = previewSize;
            scale = width > 0 && frameSize.getHeight() > 0 ? (float) width / frameSize.getHeight() : 0.0f;
            cameraManager.registerTorchCallback(torchCallback, backgroundHandler);
            cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
            // The state callback runs on the same handler, so the device is stored by then.
            backgroundHandler.post(() -> {
                if (cameraDevice != null) {
                    createCameraPreviewSession();
                }
            });
            return true;
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            Logger.error(TAG, "connectCamera> " + e);
            return false;
        }
    }

    /**
     * Switches to the other camera (when swap is set) and restarts the preview within width x
     * height. False when no camera has the wanted facing.
     */
    public final boolean setupCamera(int width, int height, boolean swap) {
        stopPreview();
        if (swap) {
            cameraFacing = cameraFacing == 1 ? 0 : 1;
        }
        maxWidth = width;
        maxHeight = height;
        cameraId = null;
        openCamera();
        if (cameraId == null) {
            return false;
        }
        startPreview();
        return true;
    }

    /** The output sizes of the selected camera for a preview surface. */
    public final List<Size> getSupportedPreviewSizes() {
        try {
            if (cameraManager == null || cameraId == null) {
                openCamera();
            }
            if (cameraId == null) {
                return new ArrayList<>();
            }
            StreamConfigurationMap map = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            return map == null ? new ArrayList<>() : Arrays.asList(map.getOutputSizes(SurfaceHolder.class));
        } catch (CameraAccessException e) {
            Logger.error(TAG, "getSupportedPreviewSizes> " + e);
            return new ArrayList<>();
        }
    }

    /** Zooms the preview (Android 11 and later); kept for the next session otherwise. */
    public final void setZoomRatio(float ratio) {
        zoomRatio = ratio;
        if (Build.VERSION.SDK_INT < 30 || captureRequestBuilder == null || captureSession == null) {
            return;
        }
        try {
            captureRequestBuilder.set(CaptureRequest.CONTROL_ZOOM_RATIO, ratio);
            captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Logger.error(TAG, "setZoomRatio> " + e);
        }
    }
}
