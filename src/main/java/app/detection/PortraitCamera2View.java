/*
 * Provides a camera2-backed preview view for one camera facing. openCamera picks the camera id
 * whose legacy facing value equals cameraFacing and records whether it has a flash.
 * calcPreviewSize then reads that camera's output sizes and FPS ranges and chooses previewSize.
 * After CameraStateCallback has stored an opened device, createCameraPreviewSession builds a
 * preview request and session on the view's surface. The torch is driven by resending that request
 * with a new flash mode. closeCamera releases the session, the device and the background thread.
 * The two callback objects write directly into this view's public fields, so those fields are
 * shared between the view and them.
 */
package app.detection;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Range;
import android.util.Size;
import android.widget.RelativeLayout;

import app.image.MessageFormatter;
import logging.Logger;

import java.util.Arrays;
import java.util.List;

public abstract class PortraitCamera2View extends CameraViewBase {
    private static final String TAG = "JavaPortraitCamera2View";

    public CameraManager cameraManager;
    public final TorchStateCallback torchCallback;
    public final CameraStateCallback stateCallback;
    /**
     * Set by openCamera. It stays null when no camera with the wanted facing exists, and
     * calcPreviewSize then refuses to run.
     */
    public String cameraId = null;
    public boolean flashSupported = false;
    public boolean torchOn = false;
    /**
     * Compared with Camera.CameraInfo.facing, where 1 means the front camera.
     */
    public int cameraFacing = 1;
    public Handler backgroundHandler;
    public HandlerThread backgroundThread;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    /**
     * Filled by calcPreviewSize and read by createCameraPreviewSession, so calcPreviewSize must
     * run first.
     */
    public Range[] fpsRanges;
    /**
     * Kept after the session starts so setCameraTorch can change the flash mode and resend the
     * request.
     */
    public CaptureRequest.Builder captureRequestBuilder;

    public PortraitCamera2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each view gets its own callback pair, bound to this instance so they can update its
        // fields.
        this.torchCallback = new TorchStateCallback(this);
        this.stateCallback = new CameraStateCallback(this);
    }

    /**
     * Close the current Camera Device
     */
    @Override
    public final void closeCamera() {
        Logger.debug(TAG, "closeCamera", true);
        try {
            if (cameraManager != null) {
                cameraManager.unregisterTorchCallback(torchCallback);
            }
            // The field is cleared before anything is closed, and the session is closed before the
            // device that owns it.
            CameraDevice cameraDevice = this.cameraDevice;
            this.cameraDevice = null;
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
            }
        } finally {
            // The background thread is stopped even if a close call throws.
            stopBackgroundThread();
        }
    }

    /**
     * Picks the largest supported output size that fits within the given bounds,
     * each bound capped by the configured maximum frame size.
     *
     * @param height is the bound for the preview height
     * @param width  is the bound for the preview width
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public final boolean calcPreviewSize(int height, int width) {
        Logger.debug(TAG, MessageFormatter.concatPair("calcPreviewSize: ", height, width, "x"));
        // openCamera must have found a camera first.
        if (cameraId == null) {
            Logger.error(TAG, "Camera isn't initialized!");
            return false;
        }

        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            List<Size> sizes = Arrays.asList(map.getOutputSizes(ImageReader.class));
            int bestWidth = 0, bestHeight = 0;

            // A maxWidth or maxHeight of -1 means no cap. Otherwise the smaller of the bound and
            // the cap applies, so a 1920 bound with a 1280 cap becomes 1280.
            if (maxWidth != -1 && maxWidth < width) {
                width = maxWidth;
            }
            if (maxHeight != -1 && maxHeight < height) {
                height = maxHeight;
            }

            // A size replaces the best only when it fits and is at least as large in both
            // dimensions, so the result depends on list order. With bounds 1920x1080 and sizes
            // 1280x720, 1440x1080 and 1920x720 in that order, 1440x1080 wins, because 1920x720 is
            // shorter than the best found so far.
            for (Size size : sizes) {
                int sizeWidth = size.getWidth(), sizeHeight = size.getHeight();
                if (sizeWidth <= width && sizeHeight <= height && sizeWidth >= bestWidth && sizeHeight >= bestHeight) {
                    bestWidth = sizeWidth;
                    bestHeight = sizeHeight;
                }
            }
            // If no size fits, previewSize becomes 0x0 and the method still returns true.
            previewSize = new Size(bestWidth, bestHeight);

            Logger.debug(TAG, "Selected preview size to " + previewSize.getWidth() + "x" + previewSize.getHeight());
        } catch (CameraAccessException e) {
            Logger.error(TAG, "calcPreviewSize - Camera Access Exception> " + e);
            return false;
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "calcPreviewSize - Illegal Argument Exception> " + e);
            return false;
        } catch (SecurityException e) {
            Logger.error(TAG, "calcPreviewSize - Security Exception> " + e);
            return false;
        }

        return true;
    }

    /**
     * Start the preview of the current camera
     */
    public final void createCameraPreviewSession() {
        final int w = previewSize.getWidth(), h = previewSize.getHeight();
        Logger.debug(TAG, "createCameraPreviewSession(" + w + "x" + h + ")");
        // Only negative sizes stop here; a 0x0 size from calcPreviewSize goes on.
        if (w < 0 || h < 0)
            return;
        try {
            if (null == cameraDevice) {
                Logger.error(TAG, "createCameraPreviewSession: camera isn't opened");
                return;
            }

            // Only one session at a time. closeCamera is where this view sets captureSession back
            // to null.
            if (captureSession != null) {
                Logger.error(TAG, "createCameraPreviewSession: mCaptureSession is already started");
                return;
            }

            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(getHolder().getSurface());
            Range[] fpsRangesForPreview = fpsRanges;
            for(Range range : fpsRangesForPreview)
                Logger.debug("fpsRange", String.valueOf(range), true);
            // Uses the last range the camera reports, so calcPreviewSize must have filled
            // fpsRanges with at least one entry.
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRanges[fpsRanges.length - 1]);
            // Set the fixed size for the camera image
            getHolder().setFixedSize(w, h);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            // Width and height are swapped from frameSize: a 1280x720 frameSize gives a view 720
            // wide and 1280 tall.
            layoutParams.width = frameSize.getHeight();
            layoutParams.height = frameSize.getWidth();
            // -1 is RelativeLayout.TRUE, which centres the view in its parent.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            setLayoutParams(layoutParams);
            Logger.debug(TAG, "mScale: " + scale);
            Logger.debug(TAG, "layout width: " + layoutParams.width + ", layout height: " + layoutParams.height);
            // With a null handler, the session callbacks arrive on the calling thread's looper.
            cameraDevice.createCaptureSession(Arrays.asList(getHolder().getSurface()),
                    new PreviewSessionCallback(this), null);
        } catch (CameraAccessException e) {
            Logger.error(TAG, "createCameraPreviewSession> " + e);
        }
    }

    public int getCameraFacingType() {
        return cameraFacing;
    }

    /**
     * Initialize the Camera Manager object and select the camera with the configured facing
     */
    public final void openCamera() {
        try {
            cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
            String[] cameraList = cameraManager.getCameraIdList();
            if (cameraList.length == 0) { // if we could not find any camera:
                Logger.error(TAG, "Error: camera isn't detected.");
                return;
            }
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (String s : cameraList) {
                // Each camera2 id is parsed as an integer index for the legacy Camera API. The
                // first id whose facing matches wins and ends the search; if none matches,
                // cameraId is left unchanged.
                Camera.getCameraInfo(Integer.parseInt(s), cameraInfo);
                if (cameraInfo.facing == cameraFacing) {
                    cameraId = s;
                    flashSupported = cameraManager.getCameraCharacteristics(s).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    return;
                }
            }
        } catch (CameraAccessException e) {
            Logger.error(TAG, "OpenCamera - Camera Access Exception>" + e);
        }
    }

    /**
     * Stops the background thread and its {@link Handler}.
     */
    public final void stopBackgroundThread() {
        Logger.debug(TAG, "stopBackgroundThread");
        if (backgroundThread != null) {
            // quitSafely lets messages already queued finish, and join waits for the thread to
            // end. The fields are cleared only after join returns, so an interrupt leaves them
            // set.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException ex) {
                Logger.error(TAG, "stopBackgroundThread> " + ex);
            }
        }
    }

    public void setCameraTorch(boolean newState) {
        if (flashSupported) {
            try {
                cameraManager = (CameraManager) this.getContext().getSystemService(Context.CAMERA_SERVICE);
                // The torch is applied through the preview request's FLASH_MODE, so
                // captureRequestBuilder and captureSession must already exist.
                if (newState)
                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                else
                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
                // torchOn changes only after the repeating request is accepted; TorchStateCallback
                // also updates it when the system reports a change.
                torchOn = newState;
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(TAG, "setCameraFlash> Flash is not supported in this camera!");
        }
    }
}
