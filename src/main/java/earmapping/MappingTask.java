package earmapping;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.earrecognizer.EarMappingActivity;
import com.fennolor.apps.earrecognizer.dlib.VisionDetRet;

import logging.Logger;

/**
 * Runnable of a kind: 23 processes one camera frame of the head mapping on the worker thread,
 * 25 puts a bitmap on an ImageView; the two-argument form sets a TextView's text. (Other kinds are
 * posted by SXFIDeviceManager (2), PresetAdapter (3) and SnackbarRunnable2 (10).)
 */
public final class MappingTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object arg;

    public MappingTask(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    public MappingTask(TextView textView, String text) {
        this(textView, -1, text);
    }

    @Override
    public final void run() {
        switch (kind) {
            case -1:
                ((TextView) target).setText((String) arg);
                return;
            case 23:
                processFrame((EarMappingActivity) target, (Bitmap) arg);
                return;
            case 25:
                ((ImageView) target).setImageBitmap((Bitmap) arg);
                return;
            default:
                return;
        }
    }

    /**
     * One frame of the capture loop. A null frame means the last full frame (a capture button
     * restarts the loop with it). The front camera detects on the device and landmarks locally;
     * the back camera runs its two-phase box detection. Then the next frame is asked for, unless
     * the mapping is finished or a server request holds the frame.
     */
    private static void processFrame(EarMappingActivity activity, Bitmap frame) {
        if (frame == null) {
            frame = activity.fullFrameBitmap;
        }
        if (frame == null || activity.recognizerManager == null || activity.cameraView == null) {
            return;
        }
        activity.frameProcessing = true;
        try {
            if (activity.cameraView.getCameraFacingType() == 1) {
                activity.fullFrameBitmap = frame;
                VisionDetRet detection = activity.detectVisionObject(activity.recognizerManager.type, frame);
                if (detection != null) {
                    activity.emptyDetectionPending = false;
                    activity.performLandmarking(detection, frame);
                }
            } else {
                activity.processBackCameraFrame(frame);
            }
        } catch (RuntimeException e) {
            Logger.error("EarMappingActivity", "processImageBuffer> " + e);
        } finally {
            activity.frameProcessing = false;
        }
        if (!activity.headMappingFinished && activity.cameraView.allowPostRender) {
            activity.runOnUiThread(activity.cameraView::resetPreview);
        }
    }
}
