package app.detection;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Size;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import logging.Logger;

/**
 * Base of the camera preview view (after OpenCV's CameraBridgeViewBase): a SurfaceView the camera
 * draws on. Frames reach the listener as screenshots of the surface (PixelCopy), one per request:
 * resetPreview asks for the next one while screenshots and post-rendering are on.
 */
public abstract class CameraViewBase extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraBridgeViewBase";

    public final Object lock = new Object();
    public int maxWidth = -1;
    public int maxHeight = -1;
    public Size previewSize = new Size(0, 0);
    public Size frameSize = new Size(0, 0);
    public float scale = 0.0f;
    public CameraViewListener listener;
    public boolean permissionGranted = false;
    public boolean cameraOpened = false;
    public boolean surfaceReady = false;
    public boolean canSwapCamera = false;
    public boolean isScreenshotSurfaceView = false;
    public boolean allowPostRender = false;

    public CameraViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public final void setCvCameraViewListener(CameraViewListener listener) {
        this.listener = listener;
    }

    public final void setIsScreenshotSurfaceView(boolean isScreenshotSurfaceView) {
        this.isScreenshotSurfaceView = isScreenshotSurfaceView;
    }

    public final void setAllowPostRender(boolean allowPostRender) {
        this.allowPostRender = allowPostRender;
    }

    /** Opens the camera and starts its preview at about the given view size. */
    protected abstract boolean connectCamera(int width, int height);

    public abstract void closeCamera();

    /** Starts the preview once the permission is granted and the surface exists. */
    public final void startPreview() {
        synchronized (lock) {
            if (!permissionGranted || !surfaceReady || cameraOpened) {
                return;
            }
            if (!connectCamera(getWidth(), getHeight())) {
                Logger.error(TAG, "startPreview> camera could not be connected");
                return;
            }
            cameraOpened = true;
        }
        if (listener != null) {
            listener.onCameraViewStarted(frameSize.getWidth(), frameSize.getHeight());
        }
    }

    public final void stopPreview() {
        synchronized (lock) {
            if (!cameraOpened) {
                return;
            }
            closeCamera();
            cameraOpened = false;
        }
        if (listener != null) {
            listener.onCameraViewStopped();
        }
    }

    /** Asks for the next frame while screenshots and post-rendering are on. */
    public final void resetPreview() {
        if (isScreenshotSurfaceView && allowPostRender) {
            requestScreenshot();
        }
    }

    /** Copies the surface into a bitmap; ScreenshotCopyListener hands it to onScreenshotReady. */
    public final void requestScreenshot() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || !surfaceReady) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            PixelCopy.request(this, bitmap, new ScreenshotCopyListener(this, bitmap, width, height), new Handler(Looper.getMainLooper()));
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "requestScreenshot> " + e);
        }
    }

    /** A frame is ready: it goes to the listener while post-rendering is on. */
    public final void onScreenshotReady(Bitmap bitmap) {
        if (allowPostRender && listener != null) {
            listener.onCameraFrame(bitmap);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
        surfaceReady = false;
    }
}
