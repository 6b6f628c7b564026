/*
 * Runs a guided camera session that captures a face and both ears and submits them for head-map
 * prediction. Preview frames from onCameraFrame go to a single worker thread.
 * processBackCameraFrame cuts a frame to the crop window, needs six in-bounds detections in a row,
 * and then hands the hit to performLandmarking. That method either posts the crop for server
 * landmarking or, on the front camera, scores local landmarks through ConfidenceEstimator and
 * keeps the best crop. Results gather in three lists with done flags, and recognizerManager.type
 * picks the part being scanned. advanceCaptureStep moves between parts, and
 * performHMappingPrediction packs and posts all three once none of the lists is empty.
 */
package com.fennolor.apps.earrecognizer;

import com.fennolor.apps.superxfiplayer.R;
import earmapping.MappingTask;

import app.login.AnimationCallback;

import app.image.MessageFormatter;

import a2.ActionClickListener;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennolor.apps.earrecognizer.confidencelevellib.ConfidenceEstimator;
import com.fennolor.apps.earrecognizer.dlib.EarDet;
import com.fennolor.apps.earrecognizer.dlib.FaceDet;
import com.fennolor.apps.earrecognizer.dlib.VisionDetRet;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;

import app.ui.callbacks.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import app.sdk.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.tracking.LightSensorListener;

import app.detection.RecognizerManager;
import app.detection.DrawingConfig;
import app.detection.LandmarkPointResolver;
import app.detection.CameraViewListener;
import app.detection.ProgressRunnable;
import app.detection.TextRunnable;
import app.detection.ButtonClickListener;
import app.detection.EarMappingClickListener;
import app.detection.ActivityHolder;
import app.detection.ProfileSetCompleteListener;
import app.detection.EarMappingRunnable;
import app.detection.MarkerAnimatorListener;
import app.detection.DialogClickListener;
import app.detection.PortraitCamera2View;
import app.detection.ScanState;
import app.detection.ActivityActionRunnable;
import app.detection.CameraDialogClickListener;
import app.detection.ViewStateRunnable;
import app.detection.VisibilityRunnable;
import app.detection.HideSystemUiListener;
import app.detection.CameraViewBase;
import app.detection.Camera2View;

import app.bitmap.BitmapUtils;

import logging.Logger;
import app.util.ImageVisibilityRunnable;
import app.views.ViewRunnable;


import app.util.ActionResolver;


import sxfi.device.SXFIDeviceManager;

import app.mapping.MappingData;
import app.mapping.MappingCloudTask;
import app.mapping.HMappingCloudAPIManager;
import app.mapping.LibStatusState;

import app.confidence.ConfidenceLevelResult;

import app.receiver.MultiplexedReceiver;

import app.dispatch.DispatchAdapter;

/**
 * Implements CameraViewListener to receive preview frames and SensorEventListener to receive
 * accelerometer readings. Most UI setters below wrap their work in runOnUiThread, so the worker
 * thread can call them directly.
 */
public class EarMappingActivity extends BaseActivity implements CameraViewListener, SensorEventListener {
    public static final int DEFAULT_MODE = 0;
    private static final String TAG = "EarMappingActivity";
    public ImageView topLeftCorner;
    public ImageView bottomLeftCorner;
    public RelativeLayout cornerLayout;
    public SensorManager sensorManager;
    // orientation detection
    public ActionClickListener orientationDetector;
    /**
     * Null on a device without a light sensor, and registerSensors then registers only the two
     * motion sensors.
     */
    public Sensor lightSensor;
    public Vibrator vibrator;
    /**
     * Taken from the application object in onCreate rather than created here; onPause and
     * onDestroy only call stop on it.
     */
    public TextToSpeech textToSpeech;
    public SXFIHeadProfileInfo headProfileInfo;
    /**
     * Holds the text for voicePromptRetryRunnable, set when a speak call in
     * updateVoicePromptAndText does not return success.
     */
    public String pendingVoiceRetryText;
    public ImageView overlayBracketImage;
    public ProgressBar leftEarProgressBar;
    public Animation blinkAnimation;
    public float markerScale;
    public ProgressBar rightEarProgressBar;
    public SoundPool soundPool;
    public View cameraHintView;
    public ProgressBar faceProgressBar;
    public int soundIdSuccess;
    public RelativeLayout markerContainer;
    public ImageView guideImage;
    public int soundIdPrompt;
    public ImageView markerImage;
    public ImageView iconLeftView;
    public ProgressBar markerProgressLeft;
    public ImageView iconRightView;
    public ProgressBar markerProgressRight;
    public RelativeLayout leftEarLayout;
    public float markerOffsetX;
    public RelativeLayout rightEarLayout;
    /**
     * The worker thread and its handler. Every frame task is posted here, so frames are processed
     * one at a time, in the order they arrive.
     */
    public HandlerThread processImageBufferThread;
    public RelativeLayout faceLayout;
    public Handler processImageHandler;
    public ViewPropertyAnimator markerAnimator;
    public TextView instructionText;
    public LinearLayout containerLayout;
    public ImageView leftHintImage;
    public Camera2View cameraView;
    /**
     * Left edge that centres the marker image horizontally on the display. onCreate computes it
     * once from the display width and the drawable's intrinsic width.
     */
    public float markerStartX;
    public ImageView faceHintImage;
    public SurfaceView screenshotSurfaceView;
    /**
     * markerProgressValue and markerIsLeft hold the latest values written by updateMarkerProgress
     * just before it posts markerProgressRunnable.
     */
    public float markerProgressValue;
    public ImageView topHintImage;
    public ImageView orientationImage;
    public boolean markerIsLeft;
    public ImageView bottomHintImage;
    public androidx.appcompat.app.AlertDialog alertDialog;
    public ImageView flashIcon;
    /**
     * Shared singleton, set in onCreate. Its type field decides which part the scan, overlay and
     * hint methods work on: performLandmarking maps 0 to "rightEar", 1 or 2 to "face" and 3 to
     * "leftEar".
     */
    public RecognizerManager recognizerManager;
    public CircularImageView leftEarPreview;
    public CircularImageView rightEarPreview;
    public CircularImageView facePreview;
    public ImageView faceImage;
    /**
     * The four crop fields are the window edges in full-frame pixels. All four are -1 after
     * resetState, and getRecognizerWindowBitmap fills them on the next frame.
     */
    public int cropTop;
    public ImageView leftEarImage;
    public int cropBottom;
    public ImageView rightEarImage;
    public int cropLeft;
    public TextView faceLabel;
    public int cropRight;
    public TextView leftEarLabel;
    /**
     * Latest preview frame, written by onCameraFrame. processBackCameraFrame replaces it with its
     * own copy on a detection, and performLandmarking draws that copy and copies it again.
     */
    public Bitmap fullFrameBitmap;
    public TextView rightEarLabel;
    /**
     * The three preview bitmaps also act as progress markers. advanceCaptureStep and
     * updateWaitingText test them for null, resetUiViews sets them to null, and onDestroy recycles
     * them.
     */
    public Bitmap faceBitmap;
    public LinearLayout bottomLayout;
    public Bitmap leftEarBitmap;
    public TextView leftButton;
    public Bitmap rightEarBitmap;
    public TextView rightButton;
    /**
     * Object type 3 detections use leftEarEstimator and the others use rightEarEstimator. These
     * fields and headPoseEstimator are created at the end of onCreate and set to null in
     * onDestroy, so every use of them must happen in between.
     */
    public ConfidenceEstimator leftEarEstimator;
    public TextView secondGuideText;
    public ConfidenceEstimator rightEarEstimator;
    public TextView firstGuideText;
    public ConfidenceEstimator headPoseEstimator;
    public Button actionButton;
    public ImageView closeImage;
    public RelativeLayout bottomBarLayout;
    public RelativeLayout resultLayout;
    public TextView statusText;
    public ImageButton closeButton;
    public ImageView torchImage;
    public ImageView overlayImage;
    public TextView hintText;
    public ImageView bottomRightCorner;
    public ImageView topRightCorner;
    // time summary
    public long startTimeMillis = 0L;
    public long endTimeMillis = 0L;
    public long elapsedTimeMillis = 0L;
    /**
     * -1 until assigned, and otherwise only logged with the prediction timing.
     */
    public int fpsEstimate = -1;
    public String lastSpokenText = null;
    public int pauseCount = 0;
    /**
     * Cleared by resetState and set only when speakPrompt succeeds. updateVoicePromptAndText does
     * nothing while it is false, so the first prompt must go through speakPrompt.
     */
    public boolean initialPromptPlayed = false;
    /**
     * Time of the last speak attempt, successful or not. updateVoicePromptAndText measures its
     * minimum interval from it.
     */
    public long lastPromptTimeMillis = 0L;
    public boolean cameraOpened = false;
    /**
     * While true, onCameraFrame drops every frame without storing it.
     */
    public boolean frameProcessing = false;
    /** Set when the capture runs without a detection; cleared by the next detection. */
    public boolean emptyDetectionPending = false;
    /**
     * uiState is 0 after advanceCaptureStep and exitWithResult, and 2 after a local landmark
     * result. previousUiState keeps the value it replaced. updateOverlayBracket picks the
     * back-camera bracket from it (2, 3 and 6, 7 or 8 per part).
     */
    public int uiState = 0;
    public int previousUiState = 0;
    public int consecutiveFrames = 0;
    /**
     * Counts stable detections of object type 3, and rightEarCaptureCount counts type 0. Both
     * start at -1, so the first stable frame makes a count 0. Progress is shown only from a count
     * of 20 onwards.
     */
    public int faceCaptureCount = -1;
    public int rightEarCaptureCount = -1;
    public int stepCounter = 0;
    public int stepRetryCounter = 0;
    /**
     * Set to 1 by resetState, and to 3 or 0 when a stable left or right detection arrives.
     */
    public int currentSide = 1;
    /**
     * Start of the timing window that shouldSkipFrame compares against its captureTimeInterval.
     */
    public long screenStartTimeMillis = System.currentTimeMillis();
    public long lastVoiceTimeMillis = 0L;
    /**
     * Each result list holds the crops sent for prediction. The local path keeps one entry per
     * list, because every store clears the list before adding. The front-camera prediction step
     * can refill the ear lists with several entries.
     */
    public ArrayList<MappingData> rightEarResults = new ArrayList<>();
    public ArrayList<MappingData> faceResults = new ArrayList<>();
    public ArrayList<MappingData> leftEarResults = new ArrayList<>();
    /**
     * Snapshots of an estimator's confidence results, copied when that side reports capturing
     * done. performHMappingPrediction chooses the best entries from these snapshots.
     */
    public final ArrayList<ConfidenceLevelResult> rightEarConfidenceList = new ArrayList<>();
    public final ArrayList<ConfidenceLevelResult> leftEarConfidenceList = new ArrayList<>();
    /**
     * Set when a part's result is stored. setEarState stops changing the front-camera bracket once
     * all three are true, and updateHeadPoseEstimate caps the marker at 80 until the matching ear
     * is done.
     */
    public boolean faceDone = false;
    public boolean rightEarDone = false;
    public boolean leftEarDone = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs it, which for an
     * activity is the main thread, so every runnable posted here runs there.
     */
    public final Handler mainHandler = new Handler();
    public String pendingSpeechText = null;
    public long lastSpeechTimeMillis = 0L;
    /**
     * Taken from the launching intent when present, otherwise from the account manager in
     * onCreate. It is passed to every cloud request.
     */
    public String userToken = null;
    /**
     * hasExternalUrlResource and urlResourceToUse are set only when the launching intent names a
     * package other than this one.
     */
    public boolean hasExternalUrlResource = false;
    public String urlResourceToUse = null;
    /**
     * Set once prediction starts. From then on onCameraFrame drops every frame, even if packing
     * fails.
     */
    public boolean headMappingFinished = false;
    public float lastHeadPoseValue = -1.0F;
    /**
     * When false, updateMarkerProgress ignores every update.
     */
    public final AtomicBoolean uiUpdateAllowed = new AtomicBoolean(true);
    /**
     * -100 marks that no pose has been seen yet. Real values are clamped to the range 0 to 1, so
     * they can never equal it.
     */
    public double lastHeadPoseAngle = -100.0;
    public long lastHeadPoseChangeMillis = 0L;
    /**
     * A single reusable instance, which lets updateMarkerProgress remove a pending post before
     * posting again, so at most one marker update waits in the queue.
     */
    public final EarMappingRunnable markerProgressRunnable = new EarMappingRunnable(this, 0);
    public final MarkerAnimatorListener markerAnimatorListener = new MarkerAnimatorListener(this);
    /**
     * Final, so it is assigned only in the constructor.
     */
    public final ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * onCreate posts it with a 300000 ms (five minute) delay, and onDestroy removes it with every
     * other message on the main handler.
     */
    public final ActivityActionRunnable timeoutRunnable = new ActivityActionRunnable(this, 1);
    public final ActivityActionRunnable stopRunnable = new ActivityActionRunnable(this, 5);
    public final LightSensorListener lightListener = new LightSensorListener(this);
    /**
     * Posted 1000 ms after a failed speak in updateVoicePromptAndText, and removed first so
     * repeated failures keep only one retry pending.
     */
    public final EarMappingRunnable voicePromptRetryRunnable = new EarMappingRunnable(this, 2);
    public final EarMappingClickListener leftEarClickListener = new EarMappingClickListener(this, 7);
    public final EarMappingClickListener rightEarClickListener = new EarMappingClickListener(this, 8);
    public final EarMappingClickListener faceClickListener = new EarMappingClickListener(this, 0);
    public final EarMappingClickListener closeClickListener = new EarMappingClickListener(this, 1);
    public final EarMappingClickListener actionClickListener = new EarMappingClickListener(this, 2);
    public final EarMappingClickListener helpClickListener = new EarMappingClickListener(this, 3);
    public final ButtonClickListener cameraClickListener = new ButtonClickListener(this, 0);
    public final EarMappingClickListener backClickListener = new EarMappingClickListener(this, 4);
    public final EarMappingClickListener leftButtonClickListener = new EarMappingClickListener(this, 5);
    public final EarMappingClickListener rightButtonClickListener = new EarMappingClickListener(this, 6);
    public final ButtonClickListener containerClickListener = new ButtonClickListener(this, 1);
    public final ActivityHolder activityHolder = new ActivityHolder(this);
    public final ProfileSetCompleteListener profileSetStartListener = new ProfileSetCompleteListener(this, 0);
    public final ProfileSetCompleteListener profileSetEndListener = new ProfileSetCompleteListener(this, 1);
    public final AnimationCallback blinkAnimationCallback = new AnimationCallback(2, this);
    /**
     * Registered for the app-id-expired local broadcast in onResume and unregistered in onPause,
     * so it only receives while the activity is in the foreground.
     */
    public final MultiplexedReceiver appIdExpiredReceiver = new MultiplexedReceiver(14, this);

    /**
     * The AndroidX result API needs launchers registered before the activity reaches STARTED, and
     * registering in the constructor meets that rule. Results go to the DispatchAdapter callback.
     */
    public EarMappingActivity() {
        DispatchAdapter callback = new DispatchAdapter(21, this);
        this.activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);
    }

    /**
     * Draws a still frame centred on the surface. The frame is scaled up to fit when it is smaller
     * than the canvas, and is never scaled down. It returns without drawing when the bitmap is
     * null or lockCanvas gives no canvas, and in that case there is nothing to unlock.
     */
    public static void drawBitmapOnSurface(final SurfaceView surfaceView, final Bitmap bitmap) {
        Logger.info("EarMappingActivity", "drawOnCanvas>");
        if (bitmap == null) {
            return;
        }
        final Canvas lockCanvas = surfaceView.getHolder().lockCanvas();
        if (lockCanvas == null) {
            return;
        }
        // Clearing to transparent with CLEAR removes the previous still, so areas outside the new
        // bitmap do not keep old pixels.
        lockCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        final int width = lockCanvas.getWidth();
        final int height = lockCanvas.getHeight();
        Logger.info("EarMappingActivity", "canvas width: " + lockCanvas.getWidth() + ", canvas height: " + lockCanvas.getHeight());
        int width2 = bitmap.getWidth();
        int height2 = bitmap.getHeight();
        StringBuilder dimensionString = new StringBuilder("input bitmap width: ");
        dimensionString.append(width2);
        final String str = ", input bitmap height: ";
        dimensionString.append(str);
        dimensionString.append(height2);
        Logger.info("EarMappingActivity", dimensionString.toString());
        // The smaller ratio keeps the aspect ratio. For a 1080x1920 canvas and a 720x1280 bitmap,
        // both ratios are 1.5, so the bitmap grows to 1080x1920 and fills the canvas.
        final float scale = Math.min(width / (float) width2, height / (float) height2);
        Logger.info("EarMappingActivity", "scale size: " + scale);
        Bitmap scaledBitmap = bitmap;
        // A bitmap larger than the canvas keeps its size. With a 1440x2560 bitmap on that canvas
        // the scale is 0.75, and startX becomes (1080-1440)/2 = -180 and startY -320, so the image
        // is centred and its edges fall outside the canvas.
        if (scale > 1.0f) {
            Logger.info("EarMappingActivity", "rescale bitmap");
            width2 = (int) (width2 * scale);
            height2 = (int) (height2 * scale);
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, width2, height2, true);
        }
        StringBuilder scaledDimensionString = new StringBuilder("final bitmap width: ");
        scaledDimensionString.append(width2);
        scaledDimensionString.append(str);
        scaledDimensionString.append(height2);
        Logger.info("EarMappingActivity", scaledDimensionString.toString());

        // width2 and height2 equal the dimensions of scaledBitmap at this point, so src always
        // covers the whole drawn bitmap.
        final Rect src = new Rect(0, 0, width2, height2);
        final int startX = (width - width2) / 2;
        final int startY = (height - height2) / 2;
        final Rect dst = new Rect(startX, startY, startX + width2, height2 + startY);
        lockCanvas.drawBitmap(scaledBitmap, src, dst, null);
        surfaceView.getHolder().unlockCanvasAndPost(lockCanvas);
    }

    /**
     * Advances to the next capture part while any of the three result lists is empty. Once all
     * three hold data, it logs timing, packs the results and starts the prediction request on the
     * shared cloud manager.
     */
    public final void performHMappingPrediction() {
        if (this.rightEarResults.size() <= 0 || this.faceResults.size() <= 0 || this.leftEarResults.size() <= 0) {
            this.advanceCaptureStep();
        } else {
            this.headMappingFinished = true;
            // Only the first completed call sets the end time, so a later call reports the same
            // duration.
            if (this.endTimeMillis == 0L) {
                this.endTimeMillis = SystemClock.elapsedRealtime();
            }
            // Integer division truncates, so 95800 ms is reported as 95 seconds.
            final int durationSeconds = (int) ((this.endTimeMillis - this.startTimeMillis) / 1000L);
            if (Common.getAnalytics() != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt("duration", durationSeconds);
                Common.getAnalytics().logEvent("headmap_complete", bundle);
            }

            // The same action 4 runnable is run before the landmarking request in
            // performLandmarking.
            runOnUiThread(new ActivityActionRunnable(this, 4));
            Logger.info(TAG, StringUtils.buildLogMessage(TAG,
                "Head Mapping Process time cost: " + (this.endTimeMillis - this.startTimeMillis) + " ms",
                new boolean[]{true},
                "Head Mapping Process FPS Estimate: "
            ).append(this.fpsEstimate).toString(), true);
            // On the front camera the ear lists are rebuilt from the confidence snapshots. On the
            // back camera each list already holds the one cropped result stored by
            // handleLocalLandmarkResult.
            final boolean isFrontCamera = cameraView.getCameraFacingType() == 1;
            if (isFrontCamera) {
                this.rightEarResults.clear();
                if (this.rightEarConfidenceList != null) {
                    // Asks for at least five entries. With 3 positive confidences the limit is 5,
                    // and with 12 it is 12.
                    int limit = Math.max(
                        this.rightEarConfidenceList.stream().filter(confidenceLevelResult -> confidenceLevelResult.confidence > 0.0).collect(Collectors.toList()).size(),
                        5);
                    final ArrayList<ConfidenceLevelResult> topRightEarResults = rightEarEstimator.getTopXIndexes(this.rightEarConfidenceList, limit);
                    if (topRightEarResults != null) {
                        Logger.info("PredictionChecker", "topRightEarResults size: " + topRightEarResults.size(), true);
                        for (ConfidenceLevelResult result : topRightEarResults) {
                            Logger.info("PredictionChecker", "confidence (rightEar): " + result.confidence, true);
                            // Each snapshot bitmap is mirrored before cropping, and the true flag
                            // tells cropBitmap and adjustBoundingBox that the input is mirrored.
                            // The face list is not rebuilt this way.
                            final Bitmap flippedRight = BitmapUtils.flipBitmap(result.bitmap);
                            final MappingData rightMappingData = new MappingData("rightEar", result.boundingBox, result.landmarks, null);
                            rightMappingData.confidence = result.confidence;
                            rightMappingData.rotationDegrees = result.rotationDegrees;
                            rightMappingData.cropBitmap(flippedRight, true);
                            rightMappingData.adjustBoundingBox(true);
                            this.rightEarResults.add(rightMappingData);
                        }
                    }
                }
                this.leftEarResults.clear();
                if (this.leftEarConfidenceList != null) {
                    int limit = Math.max(
                        this.leftEarConfidenceList.stream().filter(confidenceLevelResult -> confidenceLevelResult.confidence > 0.0).collect(Collectors.toList()).size(),
                        5);
                    final ArrayList<ConfidenceLevelResult> topLeftEarResults = leftEarEstimator.getTopXIndexes(this.leftEarConfidenceList, limit);
                    if (topLeftEarResults != null) {
                        Logger.info("PredictionChecker", "topLeftEarResults size: " + topLeftEarResults.size(), true);
                        for (ConfidenceLevelResult result : topLeftEarResults) {
                            Logger.info("PredictionChecker", "confidence (leftEar): " + result.confidence, true);
                            final Bitmap flippedLeft = BitmapUtils.flipBitmap(result.bitmap);
                            final MappingData leftMappingData = new MappingData("leftEar", result.boundingBox, result.landmarks, null);
                            leftMappingData.confidence = result.confidence;
                            leftMappingData.rotationDegrees = result.rotationDegrees;
                            leftMappingData.cropBitmap(flippedLeft, true);
                            leftMappingData.adjustBoundingBox(true);
                            this.leftEarResults.add(leftMappingData);
                        }
                    }
                }
                // Face results keep their stored frame and box (mirrored once, when the face was
                // kept), and the landmarks are dropped.
                for (final MappingData faceData : this.faceResults) {
                    faceData.landmarks = null;
                }
            } else {
                // The lists were checked as non-empty at the top, so get(0) is valid. Only the
                // first entry of each list is sent on this path.
                this.rightEarResults.get(0).landmarks = null;
                this.leftEarResults.get(0).landmarks = null;
                this.faceResults.get(0).landmarks = null;
            }

            // The cloud manager is a singleton shared with performLandmarking. The holder is set
            // before the blob is stored on it, so the request can report back to this activity.
            HMappingCloudAPIManager.getInstance().setActivityHolder(activityHolder);
            final HMappingCloudAPIManager cloudTask = HMappingCloudAPIManager.getInstance();
            final String urlResource = SXFIAccountMgr.getInstance().getUserURLResource();
            // Several entries per part are packed on the front camera. The back camera packs one
            // JPEG, landmark array, search box and bounding box per part, in the order left ear,
            // face, right ear.
            if (isFrontCamera) {
                cloudTask.predictionBlob = PredictorBlob.packHeadMappingMultipleData(
                    this.leftEarResults,
                    this.faceResults,
                    this.rightEarResults
                );
            } else {
                final MappingData leftData = this.leftEarResults.get(0);
                final MappingData rightData = this.rightEarResults.get(0);
                final MappingData faceData = this.faceResults.get(0);
                cloudTask.predictionBlob = PredictorBlob.packHeadMappingData(
                    leftData.compressToJpeg(), leftData.landmarks, leftData.searchBox, leftData.boundingBox,
                    faceData.compressToJpeg(), faceData.landmarks, faceData.searchBox, faceData.boundingBox,
                    rightData.compressToJpeg(), rightData.landmarks, rightData.searchBox, rightData.boundingBox
                );
            }

            // When packing fails, no request is made and headMappingFinished stays true.
            if (cloudTask.predictionBlob != null) {
                String targetUrl = StringUtils.joinUrl(urlResource, "/headmaps/predict");
                if (SXFIAccountMgr.getInstance().isDemoModeEnabled()) {
                    // joinUrl adds the demo query after the predict path when demo mode is on.
                    targetUrl = StringUtils.joinUrl(targetUrl, "?demo=1");
                }

                // The first argument "2" marks this as the prediction request, while
                // performLandmarking sends "1". The other arguments give the URL, the method and
                // the credentials.
                new MappingCloudTask(cloudTask).execute(
                    "2",
                    targetUrl,
                    "POST",
                    "YOUR_API_TOKEN",
                    userToken
                );
            } else {
                Logger.warn("HMappingCloudAPIManager", "performHMappingPrediction> fail to pack headmapping data!");
            }

        }
    }

    /**
     * Runs one detection of the given part type on a bitmap and stamps the detection with the type
     * that matched. It returns null when there is no recognizer or when both attempts find
     * nothing.
     */
    public final VisionDetRet detectVisionObject(final int type, final Bitmap bitmap) {
        if (this.recognizerManager == null) {
            return null;
        }
        VisionDetRet detection = null;
        int minDim = 320;
        Rect rect = null;
        // Types 0 to 3 search inside a target rectangle sized by the recognizer's size limit, with
        // a minimum dimension of 320. Any other type searches the whole bitmap, with no rectangle
        // and the bitmap width as the minimum dimension.
        if (type == 0 || type == 3) {
            final int sizeLimit = RecognizerManager.getSizeLimit(type, RecognizerManager.highResolution, true);
            rect = RecognizerManager.getInstance().getTargetRect(bitmap.getWidth(), bitmap.getHeight(), sizeLimit, sizeLimit);
        } else if (type == 1 || type == 2) {
            final int sizeLimit = RecognizerManager.getSizeLimit(type, RecognizerManager.highResolution, true);
            rect = RecognizerManager.getInstance().getTargetRect(bitmap.getWidth(), bitmap.getHeight(), sizeLimit, sizeLimit);
        } else {
            minDim = bitmap.getWidth();
        }
        final long detectionStartTimeMillis = System.currentTimeMillis();
        int detectedType = type;
        detection = this.recognizerManager.detectObject(bitmap, type, rect, minDim);
        if (detection == null) {
            // retry with the opposite ear
            detectedType = (type == 3) ? 0 : 3;
            detection = this.recognizerManager.detectObject(bitmap, detectedType, rect, minDim);
        }
        if (detection != null) {
            detection.setmObjectType(detectedType);
        }
        final long detectionEndTimeMillis = System.currentTimeMillis();
        return detection;
    }

    /**
     * Returns true once consecutiveFrames reaches minConsecutiveFrames, or once more than
     * captureTimeInterval ms have passed since the timing window started. A count of 0 or 1
     * restarts that window. With a minimum of 5 and an interval of 2000, a count of 1 returns
     * false, and a count of 3 seen 2500 ms later returns true.
     */
    public final boolean shouldSkipFrame(final int consecutiveFrames, final int minConsecutiveFrames, final long captureTimeInterval) {
        if (consecutiveFrames < minConsecutiveFrames) {
            if (consecutiveFrames <= 1) {
                this.screenStartTimeMillis = System.currentTimeMillis();
            }
            final long screenElapsedTime = System.currentTimeMillis() - this.screenStartTimeMillis;
            return screenElapsedTime > captureTimeInterval;
        }
        return true;
    }

    /**
     * Turns a confirmed detection into landmarks. The back camera freezes the screen on the full
     * frame and sends the crop for server landmarking. The front camera uses the detection's own
     * landmarks: a face is stored at once, while ears go through stability and confidence checks
     * before storing.
     */
    public final void performLandmarking(final VisionDetRet detection, final Bitmap bitmap) {
        final boolean isFrontCamera = cameraView.getCameraFacingType() == 1;
        // The manager's type is used on the back camera, but the front camera takes the
        // detection's type, which detectVisionObject may have changed on its retry.
        int currentRecognizerType = this.recognizerManager.type;
        if (isFrontCamera && detection != null) {
            currentRecognizerType = detection.getObjectType();
        }

        if (!isFrontCamera) {
            // Shows the still frame on the screenshot surface and stops post rendering, so the
            // preview stays frozen while the server works. resetState turns both back on.
            this.setViewsVisibilityOnUi(0, screenshotSurfaceView);
            drawBitmapOnSurface(screenshotSurfaceView, this.fullFrameBitmap);
            cameraView.setIsScreenshotSurfaceView(false);
            cameraView.setAllowPostRender(false);
        }

        Bitmap finalBitmap = bitmap;
        if (!isFrontCamera && RecognizerManager.highResolution) {
            final ScanState scanState = recognizerManager.getRecognizerByType(currentRecognizerType);
            // In high resolution the crop is rescaled to the recognizer's own width and height, so
            // the server gets the same size the detector used.
            finalBitmap = Bitmap.createScaledBitmap(bitmap, scanState.gainLevel, scanState.balanceLevel, true);
        }
        Logger.info("BitmapChecker", "performLandmarking> bitmap resize landmark size (width: " + finalBitmap.getWidth() + ", height: " + finalBitmap.getHeight() + ")");

        String mappingType;
        switch (currentRecognizerType) {
            case 1:
            case 2:
                mappingType = "face";
                break;
            case 3:
                mappingType = "leftEar";
                break;
            default:
                mappingType = "rightEar";
        }

        if (!isFrontCamera) {
            Logger.info("EarMappingActivity", "performLandmarking> performing server landmarking");
            HMappingCloudAPIManager.getInstance().setActivityHolder(activityHolder);
            runOnUiThread(new ActivityActionRunnable(this, 4));
            final HMappingCloudAPIManager cloudTask = HMappingCloudAPIManager.getInstance();
            // performLandmarking is only given a non-null detection here, because
            // processBackCameraFrame calls it only with a result.
            final float leftPx = detection.getLeft();
            final float topPx = detection.getTop();
            final float rightPx = detection.getRight();
            final float bottomPx = detection.getBottom();
            final String urlResource = SXFIAccountMgr.getInstance().getUserURLResource();
            // The quality comes from the value tuned in onCreate, and defaults to 65 if it was
            // never stored.
            final int jpegQuality = Common.appContext.getSharedPreferences("PenguinPreferencesFile", 0).getInt("TUNED_IMAGE_QUALITY_LANDMARKING", 65);
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream);
            cloudTask.landmarkingJpeg = outputStream.toByteArray();

            String bodyJson = null;
            // The body is {"topLeft":[left,top],"bottomRight":[right,bottom]} in detection pixels.
            // If building it throws, bodyJson stays null and the request is still sent.
            try {
                final JSONArray topLeftArray = new JSONArray();
                topLeftArray.put(leftPx);
                topLeftArray.put(topPx);
                final JSONArray bottomRightArray = new JSONArray();
                bottomRightArray.put(rightPx);
                bottomRightArray.put(bottomPx);
                final JSONObject jsonBody = new JSONObject();
                jsonBody.put("topLeft", topLeftArray);
                jsonBody.put("bottomRight", bottomRightArray);
                bodyJson = jsonBody.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Returns right after starting the request, so none of the local landmark code below
            // runs for the back camera.
            new MappingCloudTask(cloudTask).execute("1", StringUtils.joinUrl(urlResource, "/headmaps"), "POST", "YOUR_API_TOKEN", userToken, mappingType, bodyJson);
            return;
        }

        Logger.info("EarMappingActivity", "performLandmarking> performing local landmarking");
        final float[] rawLandmarks = BitmapUtils.toFloatArray(detection.getLandmarks());
        if (cameraView.getCameraFacingType() == 0) {
            for (int i = 0; i < rawLandmarks.length; i += 2) {
                if (RecognizerManager.highResolution) {
                    rawLandmarks[i] = (float) (rawLandmarks[i] * 1.5);
                    rawLandmarks[i + 1] = (float) (rawLandmarks[i + 1] * 1.5);
                }
                if (mappingType.equals("leftEar")) {
                    rawLandmarks[i] = this.cropRight - this.cropLeft - rawLandmarks[i];
                }
            }
        }
        // searchBox holds the detection box, and cropBox holds the crop window, which is still all
        // -1 on the front camera after resetState.
        final float[] landmarks = this.recognizerManager.setLandmarkPoints(rawLandmarks);
        final float[] searchBox = new float[]{detection.getLeft(), detection.getTop(), detection.getRight(), detection.getBottom()};
        final float[] cropBox = new float[]{(float) this.cropLeft, (float) this.cropTop, (float) this.cropRight, (float) this.cropBottom};
        final MappingData mappingData = new MappingData(mappingType, searchBox, cropBox, landmarks);
        // A private copy, so later frames written to fullFrameBitmap cannot change the stored face
        // image.
        final Bitmap copyBitmap = this.fullFrameBitmap.copy(this.fullFrameBitmap.getConfig(), true);
        switch (currentRecognizerType) {
            case 1:
            case 2:
                // Face types are stored straight away, without stability checks. Passing type 1
                // fills leftEarProgressBar, while type 2 matches no case in updateProgressBar.
                this.updateProgressBar(currentRecognizerType, 100);
                this.handleLocalLandmarkResult(mappingData, copyBitmap);
                this.setViewsVisibilityOnUi(0, markerImage);
                return;
            case 0:
            case 3:
                break;
            default:
                return;
        }
        // Ear landmarks must pass checkStability before they count. An unstable frame ends the
        // method without changing any counter or progress.
        ConfidenceEstimator estimator = (detection.getObjectType() == 3)
            ? EarMappingActivity.this.leftEarEstimator : EarMappingActivity.this.rightEarEstimator;
        final boolean stableState = estimator.checkStability(landmarks,
            System.currentTimeMillis()
        );
        if (stableState) {
            if (detection.getObjectType() == 3) {
                ++faceCaptureCount;
                EarMappingActivity.this.currentSide = 3;
            } else {
                ++rightEarCaptureCount;
                EarMappingActivity.this.currentSide = 0;
            }
            // The estimator is given the pre-incremented count for its side and the full frame for
            // each stable frame. Its best result later supplies the bitmap to store.
            estimator.processLandmarkPredict(landmarks,
                detection.getObjectType() == 3 ? faceCaptureCount : rightEarCaptureCount,
                fullFrameBitmap, searchBox, cropBox
            );
            // Local variables named faceResults and rightEarResults shadow the fields, so the
            // fields are reached through EarMappingActivity.this below.
            boolean faceCaptureDone = false;
            boolean rightEarCaptureDone = false;
            double bestConfidenceFace = 0.0d;
            double bestConfidenceRightEar = 0.0d;
            ConfidenceLevelResult faceResults = null;
            ConfidenceLevelResult rightEarResults = null;

            // Both estimators are checked on every stable frame, whichever side was fed. Once a
            // side is done, its snapshot is copied again on each later frame, but storing happens
            // only while that side's done flag is false.
            List<ConfidenceLevelResult> faceConfidenceList = leftEarEstimator.getmConfidenceLevelResult();
            if (faceConfidenceList != null && faceConfidenceList.size() > 0) {
                faceResults = leftEarEstimator.getBestIndex(faceConfidenceList);
                bestConfidenceFace = faceResults.confidence;
                faceCaptureDone = leftEarEstimator.isCapturingDone(faceCaptureCount, bestConfidenceFace);
                if (faceCaptureDone) {
                    leftEarConfidenceList.clear();
                    leftEarConfidenceList.addAll(faceConfidenceList);
                    if (EarMappingActivity.this.leftEarResults == null || !EarMappingActivity.this.leftEarDone) {
                        final Bitmap bestFaceBitmap = faceResults.bitmap.copy(faceResults.bitmap.getConfig(), true);
                        mappingData.rotationDegrees = faceResults.rotationDegrees;
                        mappingData.confidence = faceResults.confidence;
                        // The type 3 store keeps this frame's search and crop boxes with the best
                        // result's bitmap, rotation and confidence, and plays the prompt sound.
                        EarMappingActivity.this.storeCapturedResult(mappingData, 3, bestFaceBitmap);
                        EarMappingActivity.this.playSoundEffect(EarMappingActivity.this.soundIdPrompt);
                    }
                }
            }

            final List<ConfidenceLevelResult> rightEarConfidenceList = rightEarEstimator.getmConfidenceLevelResult();
            if (rightEarConfidenceList != null && rightEarConfidenceList.size() > 0) {
                rightEarResults = rightEarEstimator.getBestIndex(rightEarConfidenceList);
                bestConfidenceRightEar = rightEarResults.confidence;
                rightEarCaptureDone = rightEarEstimator.isCapturingDone(rightEarCaptureCount, bestConfidenceRightEar);
                if (rightEarCaptureDone) {
                    EarMappingActivity.this.rightEarConfidenceList.clear();
                    EarMappingActivity.this.rightEarConfidenceList.addAll(rightEarConfidenceList);
                    if (EarMappingActivity.this.rightEarResults == null || !EarMappingActivity.this.rightEarDone) {
                        final Bitmap bestRightEarBitmap = rightEarResults.bitmap.copy(rightEarResults.bitmap.getConfig(), true);
                        mappingData.rotationDegrees = rightEarResults.rotationDegrees;
                        mappingData.confidence = rightEarResults.confidence;
                        EarMappingActivity.this.storeCapturedResult(mappingData, 0, bestRightEarBitmap);
                        EarMappingActivity.this.playSoundEffect(EarMappingActivity.this.soundIdPrompt);
                    }
                }
            }

            // Progress stays 0 until 20 stable frames have been counted for the detected side, and
            // then follows that side's best confidence.
            float progress = 0.0f;
            switch (detection.getObjectType()) {
                case 0:
                    if (rightEarResults != null && rightEarCaptureCount >= 20) {
                        progress = (float) rightEarResults.confidence;
                    }
                    break;
                case 3:
                    if (faceResults != null && faceCaptureCount >= 20) {
                        progress = (float) faceResults.confidence;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Illegal Argument: object type error(100)");
            }

            EarMappingActivity.this.updateHeadPoseEstimate(detection, progress);
            if (faceCaptureDone) {
                // ProgressRunnable is posted after every stable frame once a side is done, with
                // false for the type 3 side and true for type 0.
                EarMappingActivity.this.mainHandler.post(new ProgressRunnable(EarMappingActivity.this, false, 0));
            }
            if (rightEarCaptureDone) {
                EarMappingActivity.this.mainHandler.post(new ProgressRunnable(EarMappingActivity.this, true, 0));
            }
        }
    }

    /**
     * Type 0 means no vibration. Other codes go through ActionResolver.resolveCode: 0 gives a
     * single 100 ms pulse, and 1 gives three 200 ms pulses separated by 100 ms gaps, starting at
     * once and played once because the repeat index is -1.
     */
    public final void vibrateFeedback(final int type) {
        if (type == 0) {
            return;
        }
        if (this.vibrator != null && this.vibrator.hasVibrator()) {
            try {
                final int actionType = ActionResolver.resolveCode(type);
                VibrationEffect vibrationEffect = null;
                switch (actionType) {
                    case 0:
                        vibrationEffect = VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE);
                        break;
                    case 1: // three short pulses
                        final long[] vibrationCode = new long[]{0, 200, 100, 200, 100, 200};
                        vibrationEffect = VibrationEffect.createWaveform(vibrationCode, -1);
                        break;
                    default:
                        break;
                }

                vibrator.vibrate(vibrationEffect);
            } catch (final SecurityException e) {
                e.printStackTrace();
                Logger.warn("EarMappingActivity", e.toString());
            }
        }
    }

    /**
     * Speaks with queue mode 0, which replaces anything already speaking. Success (result 0)
     * records the text and marks the initial prompt as played. A null text, speech not being
     * ready, or a failed speak call all schedule a TextRunnable to try again after 1000 ms.
     */
    public final void speakPrompt(final String speechText) {
        final long internalSpeakTimeMillis = System.currentTimeMillis();
        if (speechText != null && ((Common) Common.appContext).ttsReady) {
            final int result = textToSpeech.speak(speechText, 0, null, null);
            lastPromptTimeMillis = internalSpeakTimeMillis;
            if (result == 0) {
                lastSpokenText = speechText;
                initialPromptPlayed = true;
                return;
            }
        }
        mainHandler.postDelayed(new TextRunnable(this, speechText, 1), 1000);
    }

    public final void playSoundEffect(final int soundId) {
        final long intervalStartTimeMillis = System.currentTimeMillis();
        // Plays at 0.99 volume on both channels, priority 0, no loop, normal rate.
        this.soundPool.play(soundId, 0.99f, 0.99f, 0, 0, 1);
    }

    /**
     * Stores a part's local landmark result. It mirrors the frame for the front camera, crops it,
     * moves the box into full-frame pixels on the back camera, files the crop in the matching list
     * and preview, sets the done flag, then shows the result panel and prepares the next reference
     * drawing.
     */
    public final void handleLocalLandmarkResult(final MappingData mappingData, final Bitmap resultBitmap) {
        if (guideImage != null) {
            runOnUiThread(new ProgressRunnable(this, false, 1));
        }

        final boolean isFrontCamera = cameraView.getCameraFacingType() == 1;
        Bitmap bitmap = resultBitmap;
        if (isFrontCamera) {
            bitmap = BitmapUtils.flipBitmap(resultBitmap);
        }
        mappingData.cropBitmap(bitmap, isFrontCamera);
        if (!isFrontCamera) {
            // map landmarks from the crop window back to full-frame coordinates
            for (int i = 0; i < mappingData.boundingBox.length; i += 2) {
                // Example in high resolution: a point (100, 40) in the crop becomes (150, 60)
                // after the 1.5 scale, and with cropLeft 300 and cropTop 500 it ends at (450,
                // 560).
                if (RecognizerManager.highResolution) {
                    mappingData.boundingBox[i] = (float) (mappingData.boundingBox[i] * 1.5);
                    mappingData.boundingBox[i + 1] = (float) (mappingData.boundingBox[i + 1] * 1.5);
                }
                mappingData.boundingBox[i] = mappingData.boundingBox[i] + cropLeft;
                mappingData.boundingBox[i + 1] = mappingData.boundingBox[i + 1] + cropTop;
            }
        }
        mappingData.adjustBoundingBox(isFrontCamera);
        // Landmarks are dropped once the box has been adjusted, matching what storeCapturedResult
        // does.
        mappingData.landmarks = null;
        String mappingType = mappingData.mappingType;
        // The previews follow advanceCaptureStep's order: faceBitmap holds the right ear,
        // leftEarBitmap the face and rightEarBitmap the left ear.
        switch (mappingType) {
            case "rightEar":
                rightEarResults.clear();
                rightEarResults.add(mappingData);
                faceBitmap = mappingData.bitmap;
                break;
            case "face":
                faceResults.clear();
                faceResults.add(mappingData);
                leftEarBitmap = mappingData.bitmap;
                break;
            case "leftEar":
                leftEarResults.clear();
                leftEarResults.add(mappingData);
                rightEarBitmap = mappingData.bitmap;
                break;
            default:
                break;
        }
        // The done flag follows the manager's current type, not the result's mappingType string.
        if (this.recognizerManager != null) {
            final int type = this.recognizerManager.type;
            switch (type) {
                case 0:
                    rightEarDone = true;
                    break;
                case 1:
                case 2:
                    faceDone = true;
                    break;
                case 3:
                    leftEarDone = true;
                    break;
            }
        }
        // The back camera plays the success sound and the front camera plays the prompt sound.
        int soundId = soundIdSuccess;
        if (cameraView.getCameraFacingType() == 1) {
            soundId = soundIdPrompt;
        }
        playSoundEffect(soundId);
        if (cameraView.getCameraFacingType() == 0) {
            runOnUiThread(new ActivityActionRunnable(this, 3));
        }
        previousUiState = uiState;
        uiState = 2;
        setViewsVisibilityOnUi(View.VISIBLE, resultLayout, bottomBarLayout);
        // While a face result is shown, the left and right buttons are put in the disabled state
        // through ViewStateRunnable.
        if (recognizerManager.isFaceType()) {
            runOnUiThread(new ViewStateRunnable(new View[]{leftButton, rightButton}, false, 0));
        }
        // cropTop is -1 only after resetState and before getRecognizerWindowBitmap has set the
        // window (the front camera never does). In that case only the preview is reset.
        if (cropTop == -1) {
            cameraView.resetPreview();
        } else {
            // The reference is drawn over the same crop window that was scanned, and the resolver
            // cache is cleared so the next drawing starts fresh.
            final Bitmap windowBitmap = getRecognizerWindowBitmap(bitmap);
            recognizerManager.drawReference(windowBitmap);

            if (recognizerManager.isFaceType()) {
                ((LandmarkPointResolver) DrawingConfig.getInstance().faceResolver).clearCache();
            } else {
                ((LandmarkPointResolver) DrawingConfig.getInstance().earResolver).clearCache();
            }

            updateOverlayBracket();
            dismissWaitingDialog();
            final Handler erHandler = this.mainHandler;
            // The follow-up EarMappingRunnable runs 200 ms later, after the bracket update and the
            // dialog dismissal queued just before it.
            erHandler.postDelayed(new EarMappingRunnable(this, 1), 200L);
        }
    }

    /**
     * Stores an estimator's best result for type 0, 1 or 3, mirroring the bitmap first on the
     * front camera. Any other type, including face type 2, still crops the bitmap but stores
     * nothing and sets no flag.
     */
    public final void storeCapturedResult(final MappingData mappingData, final int type, final Bitmap resultBitmap) {
        final boolean isFrontCamera = cameraView.getCameraFacingType() == 1;
        final Bitmap bestBitmap = isFrontCamera ? BitmapUtils.flipBitmap(resultBitmap) : resultBitmap;
        mappingData.cropBitmap(bestBitmap, isFrontCamera);
        mappingData.landmarks = null;
        switch (type) {
            case 0:
                this.rightEarResults.clear();
                this.rightEarResults.add(mappingData);
                this.rightEarDone = true;
                this.faceBitmap = mappingData.bitmap;
                break;
            case 1:
                this.faceResults.clear();
                this.faceResults.add(mappingData);
                this.faceDone = true;
                this.leftEarBitmap = mappingData.bitmap;
                break;
            case 3:
                this.leftEarResults.clear();
                this.leftEarResults.add(mappingData);
                this.leftEarDone = true;
                this.rightEarBitmap = mappingData.bitmap;
                break;
            default:
                break;
        }
    }

    /**
     * Scans one back-camera frame in two phases. A coarse detection on a small copy must stay
     * inside the target bounds on consecutive frames, and then a detection on the full-size crop
     * must also be in bounds before performLandmarking runs.
     */
    public final void processBackCameraFrame(final Bitmap fullSizeBitmap) {
        final Bitmap windowBitmap = getRecognizerWindowBitmap(fullSizeBitmap);
        if (windowBitmap != null) {
            Logger.info("BitmapChecker", "processBackCameraFrame> bitmap cropped size (width: " + windowBitmap.getWidth() + ", height: " + windowBitmap.getHeight() + ")");
        }

        VisionDetRet detectionResult = null;
        final RecognizerManager manager = this.recognizerManager;
        if (manager.isFaceType()) {
            Logger.info("RecognizerManager", "scanFaceBackCamera>");
            Bitmap scanBitmap = windowBitmap;
            // A flipped part is detected on a mirrored copy. A phase-two box is flipped back so
            // its coordinates match the unflipped crop.
            if (RecognizerManager.isFlipped(manager.cameraFacing, manager.type)) {
                Logger.info("RecognizerManager", "scanFaceBackCamera> Face flipped for detection");
                scanBitmap = BitmapUtils.flipBitmap(windowBitmap);
            }
            final ScanState scanState = manager.getRecognizerByType(manager.type);
            boolean ready = true;
            // The reference landmarks are copied once per reset. While the reference is null, this
            // frame is skipped and initialized stays false, so the next frame tries again.
            if (!manager.initialized) {
                final float[] reference = (float[]) scanState.params.points;
                if (reference == null) {
                    Logger.warn("RecognizerManager", "scanFaceBackCamera> reference is null, not ready yet");
                    ready = false;
                } else {
                    manager.landmarkPoints = reference.clone();
                    manager.initialized = true;
                }
            }
            if (ready) {
                // phase 1: coarse detection on a small bitmap
                final Bitmap smallBitmap = Bitmap.createScaledBitmap(scanBitmap, 160, 160, false);
                Logger.info("BitmapChecker", "scanFaceBackCamera> bitmap resized phase 1 size (width: " + smallBitmap.getWidth() + ", height: " + smallBitmap.getHeight() + ")");
                // The ratios convert full-window units into small-image units. For example, if
                // scaleLength(gainLevel) is 480, widthRatio is 3, and scaleLength(250)/3 is the
                // width bound compared with boxes found in the 160-pixel image.
                final float widthRatio = RecognizerManager.scaleLength(scanState.gainLevel) / 160.0F;
                final float heightRatio = RecognizerManager.scaleSize(scanState.balanceLevel) / 160.0F;
                final FaceDet faceDet = (FaceDet) scanState.params.faceDetector;
                if (faceDet == null) {
                    Logger.warn("RecognizerManager", "face det is null, not ready yet");
                } else {
                    final List<VisionDetRet> boxes = faceDet.detectBoundingBoxOnly(smallBitmap);
                    if (boxes == null || boxes.size() == 0) {
                        Logger.info("RecognizerManager", "scanFaceBackCamera> No Face detected.");
                    } else {
                        Logger.info("RecognizerManager", "scanFaceBackCamera> Detected at least one bounding box which is detected as a face");
                        final VisionDetRet firstBox = RecognizerManager.findLargestDetection(boxes);
                        Logger.info("BoundingBoxChecker", "scanFaceBackCamera> bounding box phase 1 (top: " + firstBox.getTop() + ", bottom: " + firstBox.getBottom() + ", left: " + firstBox.getLeft() + ", right: " + firstBox.getRight() + ")");
                        // A face box that crosses the small image's border resets the run of
                        // stable frames, so a partly visible face never counts.
                        if (firstBox.getLeft() < 0 || firstBox.getTop() < 0 || firstBox.getRight() > smallBitmap.getWidth() || firstBox.getBottom() > smallBitmap.getHeight()) {
                            Logger.info("RecognizerManager", "scanFaceBackCamera> Edge Face detected.");
                            manager.stableFrames = 0;
                        } else if (!RecognizerManager.isInTargetRect(firstBox,
                            RecognizerManager.scaleLength(250) / widthRatio, RecognizerManager.scaleSize(290) / heightRatio,
                            RecognizerManager.scaleLength(40) / widthRatio, RecognizerManager.scaleSize(40) / heightRatio,
                            RecognizerManager.scaleLength(200) / widthRatio, RecognizerManager.scaleLength(400) / widthRatio)) {
                            Logger.info("RecognizerManager", "scanFaceBackCamera> Face not found within bounds, reset within bounds frame detection counter.");
                            manager.stableFrames = 0;
                        } else if (manager.stableFrames != 5) {
                            manager.stableFrames = manager.stableFrames + 1;
                            Logger.info("RecognizerManager", "scanFaceBackCamera> Num frame detected within bounds count: " + manager.stableFrames);
                        } else {
                            Logger.info("RecognizerManager", "scanFaceBackCamera> Achieved min consecutive frames within bounds detection!");
                            manager.stableFrames = 0;
                            // phase 2: detection on the bigger resolution bitmap
                            if (RecognizerManager.highResolution) {
                                final ScanState faceState = manager.faceRecognizer;
                                scanBitmap = Bitmap.createScaledBitmap(scanBitmap, faceState.gainLevel, faceState.balanceLevel, false);
                            }
                            Logger.info("BitmapChecker", "scanFaceBackCamera> bitmap resized phase 2 size (width: " + scanBitmap.getWidth() + ", height: " + scanBitmap.getHeight() + ")");
                            final List<VisionDetRet> finalBoxes = faceDet.detectBoundingBoxOnly(scanBitmap);
                            if (finalBoxes != null && finalBoxes.size() > 0) {
                                final VisionDetRet finalBox = RecognizerManager.findLargestDetection(finalBoxes);
                                Logger.info("BoundingBoxChecker", "scanFaceBackCamera> bounding box phase 2 (top: " + finalBox.getTop() + ", bottom: " + finalBox.getBottom() + ", left: " + finalBox.getLeft() + ", right: " + finalBox.getRight() + ")");
                                // Phase-two bounds are plain pixel values, with no scaleLength or
                                // scaleSize applied.
                                if (RecognizerManager.isInTargetRect(finalBox, 250.0F, 290.0F, 40.0F, 40.0F, 200.0F, 400.0F)) {
                                    Logger.info("RecognizerManager", "scanFaceBackCamera> Bigger resolution face detection is within bounds");
                                    manager.stableFrames = 0;
                                    if (RecognizerManager.isFlipped(manager.cameraFacing, manager.type)) {
                                        finalBox.flipBoxLeftRight(scanBitmap.getWidth());
                                    }
                                    detectionResult = finalBox;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            Logger.info("RecognizerManager", "scanEarBackCamera>");
            Bitmap scanBitmap = windowBitmap;
            if (RecognizerManager.isFlipped(manager.cameraFacing, manager.type)) {
                Logger.info("RecognizerManager", "scanEarBackCamera> Ear flipped for detection");
                scanBitmap = BitmapUtils.flipBitmap(windowBitmap);
            }
            final ScanState scanState = manager.getRecognizerByType(manager.type);
            boolean ready = true;
            if (!manager.initialized) {
                final float[] reference = (float[]) scanState.params.points;
                if (reference == null) {
                    Logger.warn("RecognizerManager", "scanEarBackCamera> reference is null, not ready yet");
                    ready = false;
                } else {
                    manager.landmarkPoints = reference.clone();
                    manager.initialized = true;
                }
            }
            if (ready) {
                // phase 1: coarse detection on a small bitmap
                final Bitmap smallBitmap = Bitmap.createScaledBitmap(scanBitmap, 80, 120, false);
                Logger.info("BitmapChecker", "scanEarBackCamera> bitmap resized phase 1 size (width: " + smallBitmap.getWidth() + ", height: " + smallBitmap.getHeight() + ")");
                final float widthRatio = RecognizerManager.scaleLength(scanState.gainLevel) / 80.0F;
                final float heightRatio = RecognizerManager.scaleSize(scanState.balanceLevel) / 120.0F;
                final EarDet earDet = (EarDet) scanState.params.earDetector;
                // The ear branch has no border check on the box. Otherwise it follows the face
                // branch with an 80x120 small image and its own bounds, and phase two also runs on
                // the sixth in-bounds frame.
                if (earDet != null) {
                    final List<VisionDetRet> boxes = earDet.detectBoundingBoxOnly(smallBitmap);
                    if (boxes != null && boxes.size() != 0) {
                        Logger.info("RecognizerManager", "scanEarBackCamera> Detected at least one bounding box which is detected as an ear");
                        final VisionDetRet firstBox = RecognizerManager.findLargestDetection(boxes);
                        Logger.info("BoundingBoxChecker", "scanEarBackCamera> bounding box phase 1 (top: " + firstBox.getTop() + ", bottom: " + firstBox.getBottom() + ", left: " + firstBox.getLeft() + ", right: " + firstBox.getRight() + ")");
                        if (RecognizerManager.isInTargetRect(firstBox,
                            RecognizerManager.scaleLength(160) / widthRatio, RecognizerManager.scaleSize(240) / heightRatio,
                            RecognizerManager.scaleLength(40) / widthRatio, RecognizerManager.scaleSize(40) / heightRatio,
                            RecognizerManager.scaleLength(150) / widthRatio, RecognizerManager.scaleLength(250) / widthRatio)) {
                            if (manager.stableFrames < 5) {
                                manager.stableFrames = manager.stableFrames + 1;
                                Logger.info("RecognizerManager", "scanEarBackCamera> Num frame detected within bounds count: " + manager.stableFrames);
                            } else {
                                Logger.info("RecognizerManager", "scanEarBackCamera> Achieved min consecutive frames within bounds detection!");
                                manager.stableFrames = 0;
                                // phase 2: detection on the bigger resolution bitmap
                                if (RecognizerManager.highResolution) {
                                    final ScanState earState = manager.earRecognizer;
                                    scanBitmap = Bitmap.createScaledBitmap(scanBitmap, earState.gainLevel, earState.balanceLevel, false);
                                }
                                Logger.info("BitmapChecker", "scanEarBackCamera> bitmap resized phase 2 size (width: " + scanBitmap.getWidth() + ", height: " + scanBitmap.getHeight() + ")");
                                final List<VisionDetRet> finalBoxes = earDet.detectBoundingBoxOnly(scanBitmap);
                                VisionDetRet finalBox;
                                if (finalBoxes != null && finalBoxes.size() > 0
                                    && RecognizerManager.isInTargetRect(finalBox = RecognizerManager.findLargestDetection(finalBoxes), 160.0F, 240.0F, 40.0F, 40.0F, 150.0F, 250.0F)) {
                                    Logger.info("RecognizerManager", "scanEarBackCamera> Bigger resolution ear detection is within bounds");
                                    manager.stableFrames = 0;
                                    if (RecognizerManager.isFlipped(manager.cameraFacing, manager.type)) {
                                        finalBox.flipBoxLeftRight(scanBitmap.getWidth());
                                    }
                                    Logger.info("BoundingBoxChecker", "scanEarBackCamera> bounding box phase 2 (top: " + finalBox.getTop() + ", bottom: " + finalBox.getBottom() + ", left: " + finalBox.getLeft() + ", right: " + finalBox.getRight() + ")");
                                    detectionResult = finalBox;
                                }
                            }
                        } else {
                            Logger.info("RecognizerManager", "scanEarBackCamera> Ear not found within bounds, reset within bounds frame detection counter.");
                            manager.stableFrames = 0;
                        }
                    } else {
                        Logger.info("RecognizerManager", "scanEarBackCamera> No ear detected.");
                    }
                } else {
                    Logger.warn("RecognizerManager", "ear det is null, not ready yet");
                }
            }
        }

        if (detectionResult != null) {
            Logger.info("EarMappingActivity", "processBackCameraFrame> Anatomy sufficiently detected!");
            // The stored frame becomes a private copy, so the frame landmarked and later drawn
            // cannot change when onCameraFrame stores newer frames.
            this.fullFrameBitmap = fullSizeBitmap.copy(fullSizeBitmap.getConfig(), true);
            this.performLandmarking(detectionResult, windowBitmap);
        } else {
            Logger.info("EarMappingActivity", "processBackCameraFrame> Anatomy not detected.");
        }
    }

    @Override
    public final void onCameraViewStarted(final int width, final int height) {
        Logger.info("EarMappingActivity", "onCameraViewStarted> " + width + "x" + height);
    }

    @Override
    public final void onCameraViewStopped() {
        Logger.info("EarMappingActivity", "onCameraViewStopped>");
    }

    /**
     * A preview frame: it becomes the full frame and goes to the worker, unless the worker is still
     * busy with the previous one.
     */
    @Override
    public final void onCameraFrame(final Bitmap frame) {
        if (this.frameProcessing || this.headMappingFinished) {
            return;
        }
        this.fullFrameBitmap = frame;
        postFrameToWorker(frame);
    }

    public final void postFrameToWorker(final Bitmap bitmap) {
        // A frame that arrives before onCreate creates the handler is dropped.
        if (this.processImageHandler != null) {
            this.processImageHandler.post(new MappingTask(this, 23, bitmap));
        }
    }

    /**
     * Resets the recognizer state, the crop window, the confidence estimators and the prompt counters.
     */
    public final void resetState() {
        Logger.info("EarMappingActivity", "reset>", true);
        if (this.recognizerManager != null) {
            // Clearing initialized makes the next scan reload the reference points, and resetting
            // stableFrames makes it start counting again.
            recognizerManager.initialized = false;
            recognizerManager.stableFrames = 0;
            if (recognizerManager.isFaceType()) {
                ((LandmarkPointResolver) DrawingConfig.getInstance().faceResolver).clearCache();
            } else {
                ((LandmarkPointResolver) DrawingConfig.getInstance().earResolver).clearCache();
            }
        }
        // -1 means there is no crop window yet: getRecognizerWindowBitmap sets it for the next
        // part, and until then handleLocalLandmarkResult only resets the preview.
        cropTop = -1;
        cropBottom = -1;
        cropLeft = -1;
        cropRight = -1;
        setViewsVisibilityOnUi(View.GONE, screenshotSurfaceView);
        setViewsVisibilityOnUi(View.GONE, resultLayout, bottomBarLayout);
        // The orientation icon and first guide text are shown only on the back camera while
        // scanning type 0.
        if (cameraView.getCameraFacingType() == 0 && RecognizerManager.getInstance().type == 0) {
            setViewsVisibilityOnUi(View.VISIBLE, orientationImage, firstGuideText);
        }

        // Turns back on the post rendering and screenshot surface that performLandmarking disabled
        // for the back camera.
        cameraView.setAllowPostRender(true);
        cameraView.setIsScreenshotSurfaceView(true);
        cameraView.resetPreview();
        final PortraitCamera2View previewView = cameraView;
        if (previewView.flashSupported && previewView.getCameraFacingType() == 0) {
            setViewsVisibilityOnUi(View.VISIBLE, flashIcon);
        }

        // The null checks matter because onCreate calls resetState before it creates the
        // estimators.
        if (leftEarEstimator != null) {
            leftEarEstimator.reset();
        }
        if (rightEarEstimator != null) {
            rightEarEstimator.reset();
        }

        lastPromptTimeMillis = 0L;
        currentSide = 1;
        initialPromptPlayed = false;
        stepCounter = 0;
        stepRetryCounter = 0;
        // Setting the counts back to -1 means the first stable frame after a reset counts as 0.
        faceCaptureCount = -1;
        rightEarCaptureCount = -1;
    }

    /**
     * Clears the three preview bitmaps without recycling them and returns the labels, images and
     * preview buttons to their starting state. true hides the labels and images, and false shows
     * them.
     */
    public final void resetUiViews(final boolean resetFaceLabel) {
        faceBitmap = null;
        leftEarBitmap = null;
        rightEarBitmap = null;
        setViewsVisibilityOnUi(resetFaceLabel ? View.INVISIBLE : View.VISIBLE, faceLabel, faceImage, leftEarImage, rightEarImage);
        setImagesVisibleOnUi(true, faceImage);
        setImagesVisibleOnUi(false, leftEarImage, rightEarImage);
        setImageBitmapOnUi(null, leftEarPreview);
        setImageBitmapOnUi(null, rightEarPreview);
        setImageBitmapOnUi(null, facePreview);
        setViewsVisibilityOnUi(View.GONE, leftEarLabel, rightEarLabel);
        setViewsEnabledOnUi(false, leftEarPreview, rightEarPreview, facePreview);
    }

    /**
     * Resizes the bracket by the ratio of the current density to the stable device density. With
     * 480 against 420 the ratio is about 1.143, so a 600-pixel drawable is laid out 525 pixels
     * wide. A ratio of exactly 1 leaves the layout unchanged.
     */
    public final void scaleUiDensity(final boolean useDefaultOverlay) {
        final float densityScale = (float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEVICE_STABLE;
        Logger.info("EarMappingActivity", "scaleUIDensity> displayDensityScaleFactor: " + densityScale);
        if (densityScale != 1.0F) {
            Drawable drawable = ContextCompat.getDrawable(this, 2131231303);
            if (!useDefaultOverlay) {
                drawable = ContextCompat.getDrawable(this, 2131231298);
            }
            if (drawable != null) {
                final float scaledWidth = drawable.getIntrinsicWidth() / densityScale;
                final float scaledHeight = drawable.getIntrinsicHeight() / densityScale;
                if (scaledWidth > 0.0F && scaledHeight > 0.0F) {
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) overlayBracketImage.getLayoutParams();
                    layoutParams.width = (int) scaledWidth;
                    layoutParams.height = (int) scaledHeight;
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    overlayBracketImage.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public final void setImagesVisibleOnUi(boolean visible, final ImageView... imageViews) {
        runOnUiThread(new ImageVisibilityRunnable(this, imageViews, visible));
    }

    /**
     * Switches the scanned part: zoom 1.0 for a face type and 2.0 for an ear, with drawing
     * restarted from index 0. On the front camera the bracket and camera-mode icons change only
     * while some part is still not done.
     */
    public final void setEarState(final int stateType) {
        recognizerManager.type = stateType;
        if (recognizerManager.isFaceType()) {
            cameraView.setZoomRatio(1.0f);
        } else {
            cameraView.setZoomRatio(2.0f);
        }
        recognizerManager.drawIndex = 0;
        recognizerManager.drawFinished = false;
        if (cameraView.getCameraFacingType() == 1) {
            if (!rightEarDone || !leftEarDone || !faceDone) {
                updateOverlayBracket();
                if (stateType == 0) {
                    setCameraModeUi(false, false);
                    setCameraModeUi(true, true);
                } else if (stateType == 3) {
                    setCameraModeUi(true, false);
                    setCameraModeUi(false, true);
                }
            }
        } else {
            updateOverlayBracket();
        }
    }

    public final void setImageBitmapOnUi(final Bitmap bitmap, final ImageView imageView) {
        runOnUiThread(new MappingTask(imageView, 25, bitmap));
    }

    public final void setImageResourceOnUi(final int resourceId, final ImageView imageView) {
        runOnUiThread(new ViewRunnable(imageView, resourceId, 3));
    }

    public final void setViewsEnabledOnUi(final boolean enabled, final View... views) {
        runOnUiThread(new ViewStateRunnable(views, enabled, 1));
    }

    public final void setViewsVisibilityOnUi(final int visibility, final View... views) {
        runOnUiThread(new ViewRunnable(views, visibility, 2));
    }

    /**
     * Chooses the next part. The front camera only moves from face to type 0. The back camera
     * takes the first part whose preview is still null, in the order face, type 0, type 3. When
     * all three exist, the type cycles 0 to 3, 3 to 1, and 1 or 2 to 0.
     */
    public final void advanceCaptureStep() {
        if (cameraView.getCameraFacingType() == 1) {
            final int currentType = recognizerManager.type;
            if (currentType == 1 || currentType == 2) {
                setEarState(0);
            }
        } else {
            if (leftEarBitmap == null) {
                // The face type is 2 when the right button is selected and 1 otherwise. onCreate
                // selects the left button, so the first face pass is type 1 unless the right
                // button is selected.
                if (rightButton.isSelected()) {
                    setEarState(2);
                } else {
                    setEarState(1);
                }
            } else if (faceBitmap == null) {
                setEarState(0);
            } else if (rightEarBitmap == null) {
                setEarState(3);
            } else {
                final int type = recognizerManager.type;
                switch (type) {
                    case 0:
                        recognizerManager.type = 3;
                        break;
                    case 1:
                    case 2:
                        recognizerManager.type = 0;
                        break;
                    case 3:
                        recognizerManager.type = 1;
                        break;
                }
                if (recognizerManager.isFaceType()) {
                    cameraView.setZoomRatio(1.0f);
                } else {
                    cameraView.setZoomRatio(2.0f);
                }
            }
        }
        // Every step disables the previews and then fully resets, so each part starts with no crop
        // window, zero stable frames and the prompt counters reset.
        setViewsEnabledOnUi(false, leftEarPreview, rightEarPreview, facePreview);
        updateHintVisibility();
        resetState();
        uiState = 0;
    }

    /**
     * The dialog cannot be cancelled, so the user must choose a button. onCreate only reaches this
     * with permission state 1 or 2, so it always passes false there. true comes from
     * onRequestPermissionsResult when the camera is still refused.
     */
    public final void showCameraPermissionDialog(final boolean withDeny) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final String title = this.getString(2131886752);
        builder.setTitle(title);
        builder.setMessage(this.getString(2131886751));
        builder.setCancelable(false);
        builder.setNegativeButton(this.getString(2131886745), new DialogClickListener(this, 1));
        if (withDeny) {
            builder.setPositiveButton(this.getString(2131886748), new CameraDialogClickListener(this, 0));
        } else {
            builder.setPositiveButton(this.getString(2131886747), new CameraDialogClickListener(this, 1));
        }
        builder.show();
    }

    public final void showCameraErrorDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle(this.getString(2131886508));
        alertDialog.setMessage(this.getString(2131886507));
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.getString(2131886747),
            new DialogClickListener(this, 0));
        alertDialog.show();
    }

    /**
     * Shows the label and image for the part being scanned and hides the other two. A type outside
     * 0 to 3 changes nothing.
     */
    public final void updateHintVisibility() {
        if (recognizerManager == null) {
            return;
        }
        final int type = recognizerManager.type;
        if (type == 0) {
            setViewsVisibilityOnUi(View.VISIBLE, faceLabel);
            setViewsVisibilityOnUi(View.GONE, leftEarLabel, rightEarLabel);
            setImagesVisibleOnUi(true, faceImage);
            setImagesVisibleOnUi(false, leftEarImage, rightEarImage);
        } else if (type == 1 || type == 2) {
            setViewsVisibilityOnUi(View.VISIBLE, leftEarLabel);
            setViewsVisibilityOnUi(View.GONE, faceLabel, rightEarLabel);
            setImagesVisibleOnUi(true, leftEarImage);
            setImagesVisibleOnUi(false, rightEarImage, faceImage);
        } else if (type == 3) {
            setViewsVisibilityOnUi(View.VISIBLE, rightEarLabel);
            setViewsVisibilityOnUi(View.GONE, faceLabel, leftEarLabel);
            setImagesVisibleOnUi(true, rightEarImage);
            setImagesVisibleOnUi(false, faceImage, leftEarImage);
        }
    }

    /**
     * The visibility codes are 0 for VISIBLE and 8 for GONE. true shows the hint views and hides
     * the corners and guide texts, and false does the reverse, with the guide text chosen by the
     * type.
     */
    public final void updatePhaseUi(final boolean isDisplayed) {
        final int alphaLevel = isDisplayed ? 0 : 8;
        final int accuracyLevel = isDisplayed ? 8 : 0;
        final int recognizerType = recognizerManager.type;
        if (isDisplayed) {
            setViewsVisibilityOnUi(accuracyLevel, firstGuideText);
            setViewsVisibilityOnUi(accuracyLevel, secondGuideText);
        } else {
            if (recognizerType == 1) {
                setViewsVisibilityOnUi(View.GONE, firstGuideText);
                setViewsVisibilityOnUi(View.VISIBLE, secondGuideText);
            } else {
                setViewsVisibilityOnUi(View.VISIBLE, firstGuideText);
                setViewsVisibilityOnUi(View.GONE, secondGuideText);
            }
        }
        if (recognizerType == 0) {
            setCameraModeUi(false, false);
            setCameraModeUi(true, isDisplayed);
        } else if (recognizerType == 3) {
            setCameraModeUi(true, isDisplayed);
            setCameraModeUi(false, false);
        }

        setViewsVisibilityOnUi(alphaLevel, leftHintImage);
        setViewsVisibilityOnUi(alphaLevel, faceHintImage);
        setViewsVisibilityOnUi(alphaLevel, bottomHintImage);
        setViewsVisibilityOnUi(alphaLevel, topHintImage);
        setViewsVisibilityOnUi(alphaLevel, instructionText);
        setViewsVisibilityOnUi(alphaLevel, cameraHintView);
        setViewsVisibilityOnUi(alphaLevel, hintText);
        setViewsVisibilityOnUi(accuracyLevel, bottomRightCorner);
        setViewsVisibilityOnUi(accuracyLevel, topRightCorner);
        setViewsVisibilityOnUi(accuracyLevel, bottomLeftCorner);
        setViewsVisibilityOnUi(accuracyLevel, topLeftCorner);
        setViewsVisibilityOnUi(accuracyLevel, cornerLayout);
    }

    /**
     * Indexes 0, 1 and 3 select the right, left and face bars. A bar only moves forward, so a
     * lower value never reduces it. Its layout becomes visible at 100 and invisible below that.
     */
    public final void updateProgressBar(final int progressBarIndex, final int newProgress) {
        switch (progressBarIndex) {
            case 0: {
                if (newProgress > rightEarProgressBar.getProgress()) {
                    rightEarProgressBar.setProgress(newProgress, true);
                }
                break;
            }
            case 1: {
                if (newProgress > leftEarProgressBar.getProgress()) {
                    leftEarProgressBar.setProgress(newProgress, true);
                }
                break;
            }
            case 3: {
                if (newProgress > faceProgressBar.getProgress()) {
                    faceProgressBar.setProgress(newProgress, true);
                }
                break;
            }
        }
        int visibility = View.INVISIBLE;
        if (newProgress >= 100) {
            visibility = View.VISIBLE;
        }
        switch (progressBarIndex) {
            case 0: {
                setViewsVisibilityOnUi(visibility, rightEarLayout);
                break;
            }
            case 1: {
                setViewsVisibilityOnUi(visibility, leftEarLayout);
                break;
            }
            case 3: {
                setViewsVisibilityOnUi(visibility, faceLayout);
                break;
            }
        }
    }

    /**
     * Turns a detection into a marker position. The pose's sign gives the direction and its size
     * gives the progress. The marker only moves after the clamped pose has held the same value for
     * 300 ms, and a null detection asks the estimator with no landmarks.
     */
    public final void updateHeadPoseEstimate(final VisionDetRet detection, final float progress) {
        double pose;
        boolean sideEarDone;

        if (detection != null) {
            float[] landmarks = BitmapUtils.toFloatArray(detection.getLandmarks());
            switch (detection.getObjectType()) {
                case 0:
                    sideEarDone = this.rightEarDone;
                    pose = this.headPoseEstimator.getEstimatedHeadPoseDiscrete(false, null, true, landmarks, false, progress);
                    break;
                case 1:
                    pose = this.headPoseEstimator.getEstimatedHeadPoseDiscrete(true, landmarks, false, null, false, progress);
                    sideEarDone = true;
                    break;
                case 3:
                    sideEarDone = this.leftEarDone;
                    pose = this.headPoseEstimator.getEstimatedHeadPoseDiscrete(false, null, true, landmarks, true, progress);
                    break;
                default:
                    pose = -1.0;
                    sideEarDone = false;
                    break;
            }
        } else {
            pose = this.headPoseEstimator.getEstimatedHeadPoseDiscrete(false, null, false, null, false, progress);
            sideEarDone = false;
        }
        boolean leftTurn = pose < 0;
        // The clamp is used only for the stability check, so every pose at or above 1 counts as
        // the same value there.
        final double clampedPose = Math.min(Math.abs(pose), 1.0);
        // only move the marker once the pose has been stable for 300 ms
        boolean shouldUpdateMarker = true;
        if (this.lastHeadPoseAngle == -100) {
            // The first reading after the sentinel counts as settled, so the marker can move at
            // once.
            this.lastHeadPoseAngle = clampedPose;
            this.lastHeadPoseChangeMillis = System.currentTimeMillis();
        } else if (clampedPose != this.lastHeadPoseAngle) {
            this.lastHeadPoseAngle = clampedPose;
            this.lastHeadPoseChangeMillis = System.currentTimeMillis();
            shouldUpdateMarker = false;
        } else if (System.currentTimeMillis() - this.lastHeadPoseChangeMillis < 300) {
            shouldUpdateMarker = false;
        }

        float newProgress;
        double absPose = Math.abs(pose);
        // The mapping is 0 to 0, 0.5 to 33, 1 to 66, and values from above 1 up to 2 rise linearly
        // to 100, so 1.5 gives (0.5 × 0.34 + 0.66) × 100 = 83. Values above 2 give 100, and any
        // other value, such as 0.25, gives 0.
        if (absPose == 0) {
            newProgress = 0;
        } else if (absPose == 0.5) {
            newProgress = 33;
        } else if (absPose == 1) {
            newProgress = 66;
        } else if (absPose > 1 && absPose <= 2) {
            newProgress = Math.min((float) ((absPose - 1.0) * 0.33999997f + 0.66f), 1.0f) * 100f;
        } else if (absPose > 2) {
            newProgress = 100;
        } else {
            newProgress = 0;
        }
        if (!sideEarDone) {
            // Until the matching ear is done, progress stops at 80. A face detection counts as
            // done, so it has no cap.
            newProgress = Math.min(newProgress, 80);
        }

        if (shouldUpdateMarker) {
            updateMarkerProgress(newProgress, leftTurn);
        }
    }

    public final void updateMarkerProgress(final float markerProgressValue, final boolean isUpdateM) {
        Logger.info("EarMappingActivity", "updateMarkerProgressBarMarker> isLeft: " + isUpdateM + ", progress: " + markerProgressValue);
        if (!this.uiUpdateAllowed.get() || Float.isNaN(markerProgressValue)) {
            return;
        }
        this.markerIsLeft = isUpdateM;
        this.markerProgressValue = markerProgressValue;
        this.mainHandler.removeCallbacks(this.markerProgressRunnable);
        this.mainHandler.post(this.markerProgressRunnable);
    }

    /**
     * Updates text on the given {@link TextView}, speaks a prompt and vibrates on success.
     *
     * @param textView    target {@link TextView}
     * @param text        text to show
     * @param speechText  text to speak
     * @param minInterval time interval in milliseconds, 5000 when not positive
     * @param force       play even within the time interval
     * @param promptSfx   vibration pattern passed to {@link #vibrateFeedback(int)}
     */
    public final void updateVoicePromptAndText(
        final TextView textView,
        final String text,
        final String speechText,
        long minInterval,
        final boolean force,
        final int promptSfx
    ) {
        if (!initialPromptPlayed) {
            Logger.info("EarMappingActivity", "updateVoicePromptAndUIText> Initial voice prompt haven't play");
            return;
        }
        // A non-positive interval becomes 5000 ms. With the default, a prompt 3000 ms after the
        // last attempt is skipped unless force is true.
        if ((minInterval <= 0)) {
            minInterval = 5000;
        }
        final long now = System.currentTimeMillis();
        final long threshold = now - lastPromptTimeMillis;
        if (!force && (threshold < minInterval)) {
            Logger.info("EarMappingActivity", "updateVoicePromptAndUIText> new sound is within time interval, do not play new sound");
            return;
        }

        String currentText = textView.getText().toString();
        // The text is changed only when it is non-empty and differs from what the view shows. The
        // text update does not depend on speech.
        if (text != null && !text.equals("") && !text.equals(currentText)) {
            Logger.info("EarMappingActivity", "updateVoicePromptAndUIText> UI text prompt updated.");
            runOnUiThread(new MappingTask(textView, text));
        }
        if (speechText != null && textToSpeech != null && ((Common) Common.appContext).ttsReady) {
            int result = textToSpeech.speak(speechText, 0, null, null);
            // The time is recorded even if speaking fails, which starts a new interval. Vibration
            // happens only on success, and a failure schedules the single 1000 ms retry.
            lastPromptTimeMillis = now;
            if (result == 0) {
                lastSpokenText = speechText;
                vibrateFeedback(promptSfx);
            } else {
                pendingVoiceRetryText = speechText;
                mainHandler.removeCallbacks(voicePromptRetryRunnable);
                mainHandler.postDelayed(voicePromptRetryRunnable, 1000);
            }
        }
    }

    /**
     * One message when all three previews exist, and another otherwise. The status text is made
     * visible either way.
     */
    public final void updateWaitingText() {
        final String messageText = faceBitmap != null && leftEarBitmap != null && rightEarBitmap != null
            ? getString(2131886346)
            : getString(2131886347);
        runOnUiThread(new TextRunnable(this, messageText, 2));
        setViewsVisibilityOnUi(View.VISIBLE, statusText);
    }

    /**
     * Chooses the bracket drawable and guide text for the current type. On the front camera only
     * the type and the face done flag matter. On the back camera, uiState 2 or 3, or the part's
     * own state (6, 7 or 8), selects the second drawable. A negative type changes nothing.
     */
    public final void updateOverlayBracket() {
        final int recognizerType = RecognizerManager.getInstance().type;
        if (recognizerType >= 0) {
            Logger.info("EarMappingActivity", "updateOverlayBracket: mstate: " + this.uiState);
            if (cameraView.getCameraFacingType() == 1) {
                final boolean isFaceCaptureDone = faceDone;
                if (recognizerType == 0) {
                    setImageResourceOnUi(2131231304, overlayBracketImage);
                    return;
                }
                if (recognizerType == 1 || recognizerType == 2) {
                    if (isFaceCaptureDone) {
                        setImageResourceOnUi(2131231297, overlayBracketImage);
                        return;
                    }
                    setImageResourceOnUi(2131231303, overlayBracketImage);
                    return;
                }
                if (recognizerType == 3) {
                    setImageResourceOnUi(2131231300, overlayBracketImage);
                }
            } else {
                if (recognizerType == 0) {
                    if (this.uiState != 2 && this.uiState != 3 && this.uiState != 6) {
                        setImageResourceOnUi(2131231305, overlayBracketImage);
                    } else {
                        setImageResourceOnUi(2131231306, overlayBracketImage);
                    }
                    final String faceGuide = this.getString(2131886351);
                    runOnUiThread(new MappingTask(firstGuideText, faceGuide));
                    setViewsVisibilityOnUi(View.VISIBLE, firstGuideText);
                    setViewsVisibilityOnUi(View.GONE, secondGuideText);
                    return;
                }
                if (recognizerType == 1 || recognizerType == 2) {
                    if (this.uiState != 2 && this.uiState != 3 && this.uiState != 7) {
                        setImageResourceOnUi(2131231298, overlayBracketImage);
                    } else {
                        setImageResourceOnUi(2131231299, overlayBracketImage);
                    }
                    final String earGuide = this.getString(2131886352);
                    runOnUiThread(new MappingTask(secondGuideText, earGuide));
                    setViewsVisibilityOnUi(View.GONE, firstGuideText);
                    setViewsVisibilityOnUi(View.VISIBLE, secondGuideText);
                    return;
                }
                if (recognizerType == 3) {
                    if (this.uiState != 2 && this.uiState != 3 && this.uiState != 8) {
                        setImageResourceOnUi(2131231301, overlayBracketImage);
                    } else {
                        setImageResourceOnUi(2131231302, overlayBracketImage);
                    }
                    final String faceGuide = this.getString(2131886351);
                    runOnUiThread(new MappingTask(firstGuideText, faceGuide));
                    setViewsVisibilityOnUi(View.VISIBLE, firstGuideText);
                    setViewsVisibilityOnUi(View.GONE, secondGuideText);
                }
            }
        }
    }

    /**
     * Does nothing without the bracket view. Type 1 depends only on the face done flag. Type 2,
     * and any type other than 0 or 3, returns without change. For ears, the resolved codes 5, 8
     * and 9 each set a drawable and the matching icon visibility.
     */
    public final void updateOverlayForDetection(final int anatomyDetected, final boolean isFaceCaptureDone) {
        if (overlayBracketImage != null) {
            final int recognizerType = RecognizerManager.getInstance().type;
            if (recognizerType == 1) {
                if (isFaceCaptureDone) {
                    setImageResourceOnUi(2131231297, overlayBracketImage);
                    return;
                }
                setImageResourceOnUi(2131231303, overlayBracketImage);
                return;
            }
            if (recognizerType != 0 && recognizerType != 3) {
                return;
            }
            final int anatomyState = ActionResolver.resolveCode(anatomyDetected);
            switch (anatomyState) {
                case 5:
                    setImageResourceOnUi(2131231297, overlayBracketImage);
                    this.runOnUiThread(new VisibilityRunnable(this, false, true, 0));
                    break;
                case 8:
                    setImageResourceOnUi(2131231304, overlayBracketImage);
                    this.runOnUiThread(new VisibilityRunnable(this, true, true, 0));
                    break;
                case 9:
                    setImageResourceOnUi(2131231300, overlayBracketImage);
                    this.runOnUiThread(new VisibilityRunnable(this, true, false, 0));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    @Override
    public final void onBackPressed() {
        // Sets the -99 result and resets the session before super finishes the activity, so the
        // caller receives that result.
        this.exitWithResult();
        super.onBackPressed();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131492893);
        final Intent invokingIntent = this.getIntent();
        if (invokingIntent != null) {
            final String action = invokingIntent.getAction();
            // Only the head-mapping action reads the extras. The product code is preferred and the
            // product name is the fallback. Any name other than this package marks an external
            // caller and starts the library status.
            if (action != null && action.equals("com.fennolor.apps.superxfiplayer.ACTION_HEADMAPPING")) {
                this.userToken = invokingIntent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN");
                String productName = invokingIntent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_CODE");
                if (productName == null || productName.isEmpty()) {
                    productName = invokingIntent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_NAME");
                }

                if (productName != null && !productName.equals(this.getPackageName())) {
                    this.hasExternalUrlResource = true;
                    this.urlResourceToUse = invokingIntent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_URL_RESOURCE_TO_USE");
                    LibStatusState.getInstance().init();
                }
            }
        }
        if (this.userToken == null) {
            this.userToken = SXFIAccountMgr.getInstance().getUserToken();
        }

        final RelativeLayout cameraFrameLayout = this.findViewById(R.id.cameraFrameLayout);
        containerLayout = this.findViewById(R.id.container);
        cameraView = this.findViewById(R.id.camera_view);
        screenshotSurfaceView = this.findViewById(R.id.screenshotSurfaceView);
        overlayImage = this.findViewById(R.id.overlay_snow);
        torchImage = this.findViewById(R.id.lightBulb);
        orientationImage = this.findViewById(R.id.orientationIcon);
        overlayBracketImage = this.findViewById(R.id.overlay_image);
        leftEarProgressBar = this.findViewById(R.id.leftProgressBar);
        rightEarProgressBar = this.findViewById(R.id.rightProgressBar);
        faceProgressBar = this.findViewById(R.id.progressBar_face);
        guideImage = this.findViewById(R.id.iv_tooltip);
        iconLeftView = this.findViewById(R.id.ivLeft);
        iconRightView = this.findViewById(R.id.ivRight);
        instructionText = this.findViewById(R.id.instruction_view);
        leftHintImage = this.findViewById(R.id.left_hint_image);
        faceHintImage = this.findViewById(R.id.face_hint_image);
        bottomHintImage = this.findViewById(R.id.bottom_hint_image);
        topHintImage = this.findViewById(R.id.top_hint_image);
        final RelativeLayout drawLayout = this.findViewById(R.id.drawLayout);
        leftEarLayout = this.findViewById(R.id.leftEarLayout);
        rightEarLayout = this.findViewById(R.id.rightEarLayout);
        faceLayout = this.findViewById(R.id.faceLayout);
        hintText = this.findViewById(R.id.hint_text);
        cornerLayout = this.findViewById(R.id.cornerLayout);
        flashIcon = this.findViewById(R.id.flashIcon);
        leftEarPreview = this.findViewById(R.id.leftEarPreview);
        faceImage = this.findViewById(R.id.image_face);
        faceLabel = this.findViewById(R.id.label_face);
        rightEarPreview = this.findViewById(R.id.rightEarPreview);
        leftEarImage = this.findViewById(R.id.image_left_ear);
        leftEarLabel = this.findViewById(R.id.label_left_ear);
        facePreview = this.findViewById(R.id.facePreview);
        rightEarImage = this.findViewById(R.id.image_right_ear);
        rightEarLabel = this.findViewById(R.id.label_right_ear);
        bottomLayout = this.findViewById(R.id.bottomLayout);
        leftButton = this.findViewById(R.id.leftButton);
        rightButton = this.findViewById(R.id.rightButton);
        secondGuideText = this.findViewById(R.id.secondGuideText);
        firstGuideText = this.findViewById(R.id.firstGuideText);
        actionButton = this.findViewById(R.id.actionButton);
        closeImage = this.findViewById(R.id.closeImage);
        bottomBarLayout = this.findViewById(R.id.bottom_layout);
        resultLayout = this.findViewById(R.id.resultLayout);
        statusText = this.findViewById(R.id.statusText);
        closeButton = this.findViewById(R.id.closeButton);
        bottomRightCorner = this.findViewById(R.id.bottomRightCorner);
        topRightCorner = this.findViewById(R.id.topRightCorner);
        bottomLeftCorner = this.findViewById(R.id.bottomLeftCorner);
        topLeftCorner = this.findViewById(R.id.topLeftCorner);
        final boolean showCamera = true;
        scaleUiDensity(true);
        leftEarPreview.setEnabled(false);
        rightEarPreview.setEnabled(false);
        facePreview.setEnabled(false);
        containerLayout.setOnClickListener(containerClickListener);
        leftEarPreview.setOnClickListener(leftEarClickListener);
        rightEarPreview.setOnClickListener(rightEarClickListener);
        facePreview.setOnClickListener(faceClickListener);
        leftButton.setOnClickListener(leftButtonClickListener);
        rightButton.setOnClickListener(rightButtonClickListener);
        closeButton.setOnClickListener(closeClickListener);
        actionButton.setOnClickListener(actionClickListener);
        closeImage.setOnClickListener(helpClickListener);
        orientationImage.setOnClickListener(cameraClickListener);

        flashIcon.setOnClickListener(backClickListener);
        // Selecting the left button here makes advanceCaptureStep choose face type 1 later, unless
        // the right button is selected.
        leftButton.setSelected(showCamera);
        cameraView.setCvCameraViewListener(this);
        setImagesVisibleOnUi(showCamera, faceImage);
        // Up to 5 streams, stream type 3 (music) and quality 0. The third sound is loaded but its
        // id is not kept.
        final SoundPool soundPool = new SoundPool(5, 3, 0);
        this.soundPool = soundPool;
        soundIdSuccess = soundPool.load(this.getApplicationContext(), 2131820548, 1);
        soundIdPrompt = soundPool.load(this.getApplicationContext(), 2131820545, 1);
        soundPool.load(this.getApplicationContext(), 2131820546, 1);
        blinkAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), 2130771980);
        blinkAnimation.setAnimationListener(blinkAnimationCallback);
        cameraHintView = findViewById(R.id.cameraHintView);
        markerContainer = cameraHintView.findViewById(R.id.markerContainer);
        markerImage = cameraHintView.findViewById(R.id.markerImage);
        markerProgressLeft = cameraHintView.findViewById(R.id.markerProgressLeft);
        markerProgressRight = cameraHintView.findViewById(R.id.markerProgressRight);
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // For a 1080-pixel-wide display and a 120-pixel drawable, the marker starts at 540 - 60 =
        // 480.
        markerStartX = size.x / 2f - markerImage.getDrawable().getIntrinsicWidth() / 2f;
        markerAnimator = markerImage.animate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // A detector with a 10-slot buffer. onPause zeroes these slots and onSensorChanged sets
        // its inProgress flag.
        final ActionClickListener detector = new ActionClickListener(10);
        detector.target = new double[10];
        detector.inProgress = false;
        orientationDetector = detector;
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        updateCameraIndicatorLayout();
        // 0 means the camera permission is granted, 1 that a rationale should be shown, and 2 that
        // it should not.
        int permissionState = 0;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                permissionState = 1;
            } else {
                permissionState = 2;
            }
        }
        if (permissionState != 0) {
            if (permissionState != 1 && permissionState != 2) {
                this.showCameraPermissionDialog(true);
            } else {
                this.showCameraPermissionDialog(false);
            }
        }
        this.recognizerManager = RecognizerManager.getInstance();
        // Starts on face type 1 and then clears the crop window and counters. resetState runs
        // before the estimators exist and relies on its null checks.
        this.setEarState(1);
        this.resetState();

        final Common globalInstance = (Common) Common.appContext;
        final SharedPreferences sharedPrefs = globalInstance.preferences;
        final int savedPredictionSize = sharedPrefs.getInt("PREFS_JPEG_BYTE_OPTIMUM_SIZE_PREDICTION", 0);
        // Tuning runs only when no quality is stored or when the stored target byte size differs
        // from the current one (36307 for prediction). On later launches the stored quality is
        // reused.
        if (!sharedPrefs.contains("TUNED_IMAGE_QUALITY_PREDICTION") || savedPredictionSize != 36307) {
            final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inScaled = false;
            final Bitmap sampleBitmap = BitmapFactory.decodeResource(Common.appContext.getResources(), 2131820554, bitmapOptions);
            final int optimalQuality = BitmapUtils.tuneJpegQuality(36307, sampleBitmap);
            Logger.info("EarMappingActivity", MessageFormatter.formatValue(optimalQuality, "Tuned Prediction Compression Quality: "));
            final SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            prefsEditor.putInt("TUNED_IMAGE_QUALITY_PREDICTION", optimalQuality);
            prefsEditor.putInt("PREFS_JPEG_BYTE_OPTIMUM_SIZE_PREDICTION", 36307);
            prefsEditor.apply();
        }
        final int savedLandmarkingSize = sharedPrefs.getInt("PREFS_JPEG_BYTE_OPTIMUM_SIZE_LANDMARKING", 0);
        // The same caching for the landmarking quality, with a target of 21002 bytes.
        // performLandmarking reads this value when it compresses its upload.
        if (!sharedPrefs.contains("TUNED_IMAGE_QUALITY_LANDMARKING") || savedLandmarkingSize != 21002) {
            final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inScaled = false;
            final Bitmap sampleBitmap = BitmapFactory.decodeResource(Common.appContext.getResources(), 2131820555, bitmapOptions);
            final int optimalQuality = BitmapUtils.tuneJpegQuality(21002, sampleBitmap);
            Logger.info("EarMappingActivity", MessageFormatter.formatValue(optimalQuality, "Tuned Landmarking Compression Quality: "));
            final SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            prefsEditor.putInt("TUNED_IMAGE_QUALITY_LANDMARKING", optimalQuality);
            prefsEditor.putInt("PREFS_JPEG_BYTE_OPTIMUM_SIZE_LANDMARKING", 21002);
            prefsEditor.apply();
        }

        this.startTimeMillis = SystemClock.elapsedRealtime();
        this.endTimeMillis = 0L;
        SXFIDeviceManager.getInstance().headMappingActive = true;
        if (Common.getAnalytics() != null) {
            Common.getAnalytics().logEvent("headmap_start", null);
        }
        this.vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        // The worker starts before any frame can arrive, so postFrameToWorker has a handler by the
        // time preview runs.
        this.processImageBufferThread = new HandlerThread("processImageBufferThread");
        this.processImageBufferThread.start();
        this.processImageHandler = new Handler(this.processImageBufferThread.getLooper());
        textToSpeech = globalInstance.tts;
        this.mainHandler.postDelayed(this.timeoutRunnable, 300000L);
        leftEarEstimator = new ConfidenceEstimator("LeftEarLandMarker");
        rightEarEstimator = new ConfidenceEstimator("RightEarLandMarker");
        headPoseEstimator = new ConfidenceEstimator("HeadPoseEstimator");
    }

    @Override
    public final void onDestroy() {
        // resetState runs first because it still needs cameraView, which is set to null further
        // down.
        this.resetState();
        if (this.leftEarEstimator != null) {
            this.leftEarEstimator = null;
        }
        if (this.rightEarEstimator != null) {
            this.rightEarEstimator = null;
        }
        if (this.headPoseEstimator != null) {
            this.headPoseEstimator = null;
        }
        this.leftEarConfidenceList.clear();
        this.rightEarConfidenceList.clear();

        if (this.fullFrameBitmap != null) {
            this.fullFrameBitmap.recycle();
        }
        if (this.faceBitmap != null) {
            this.faceBitmap.recycle();
        }
        if (this.rightEarBitmap != null) {
            this.rightEarBitmap.recycle();
        }
        if (this.leftEarBitmap != null) {
            this.leftEarBitmap.recycle();
        }
        if (this.cameraView != null) {
            this.cameraView.stopPreview();
            // The part type is reset while the camera view still exists, before the camera is
            // closed and the reference dropped.
            this.setEarState(this.cameraView.getCameraFacingType() == 1 ? 1 : 0);
            this.cameraView.closeCamera();
            final PortraitCamera2View previewView = this.cameraView;
            if (previewView.cameraManager != null) {
                previewView.cameraManager = null;
            }
            this.cameraView = null;
        }
        SXFIDeviceManager.getInstance().headMappingActive = false;
        if (this.vibrator != null) {
            this.vibrator.cancel();
        }
        if (this.soundPool != null) {
            this.soundPool.release();
        }
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        if (this.processImageBufferThread != null) {
            // quitSafely lets messages that are already due finish. Pending tasks are then removed
            // from the handler below.
            this.processImageBufferThread.quitSafely();
        }
        if (this.faceResults != null) {
            this.faceResults.clear();
        }
        if (this.leftEarResults != null) {
            this.leftEarResults.clear();
        }
        if (this.rightEarResults != null) {
            this.rightEarResults.clear();
        }
        if (this.mainHandler != null) {
            // Removing everything from the main handler also drops the five-minute timeout and any
            // pending speech retry.
            this.mainHandler.removeCallbacksAndMessages(null);
        }
        if (this.processImageHandler != null) {
            this.processImageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        if (cameraView != null) {
            cameraView.stopPreview();
        }
        setViewsVisibilityOnUi(View.VISIBLE, overlayImage, torchImage);
        registerSensors(false);
        final ActionClickListener detector = this.orientationDetector;
        // Zeroing the 10 orientation slots and clearing inProgress makes tilt detection start
        // fresh on resume.
        for (int i1 = 0; i1 < 10; i1++) {
            ((double[]) detector.target)[i1] = 0.0;
        }
        detector.inProgress = false;
        this.mainHandler.removeCallbacks(this.stopRunnable);
        this.mainHandler.removeCallbacks(this.voicePromptRetryRunnable);
        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }
        pauseCount = 0;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appIdExpiredReceiver);
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions,
        final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1001 is the camera request. The flag starts from the current permission
        // check, and each entry granted with result 0 starts preview under the camera's lock.
        if (requestCode == 1001) {
            boolean permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == 0;
            if (grantResults.length > 0) {
                for (int i1 = 0; i1 < grantResults.length; ++i1) {
                    if (grantResults[i1] != 0) {
                        continue;
                    }
                    final String permission = permissions[i1];
                    switch (permission) {
                        case Manifest.permission.CAMERA: {
                            final CameraViewBase camera2View = this.cameraView;
                            if (camera2View != null) {
                                synchronized (camera2View.lock) {
                                    camera2View.permissionGranted = true;
                                    camera2View.startPreview();
                                    camera2View.setIsScreenshotSurfaceView(true);
                                }
                            }
                            permissionGranted = true;
                            break;
                        }
                    }
                }
            }

            // If the camera is still refused, the dialog is shown again with the deny variant.
            if (!permissionGranted) {
                this.showCameraPermissionDialog(true);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // finish does not return early, so the rest of this call, including starting preview,
        // still runs.
        if (!SXFIAccountMgr.getInstance().isLoggedIn()) {
            this.finish();
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == 0) {
            final CameraViewBase camera2View = this.cameraView;
            synchronized (camera2View.lock) {
                camera2View.permissionGranted = true;
                camera2View.startPreview();
                camera2View.setIsScreenshotSurfaceView(true);
            }
        }
        // Immersive sticky full screen. HideSystemUiListener is attached to handle visibility
        // changes after the bars are shown.
        final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new HideSystemUiListener(this));
        this.registerSensors(true);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.appIdExpiredReceiver, intentFilter);
    }

    @Override
    public final void onSensorChanged(final SensorEvent sensorEvent) {
        final ActionClickListener detector = this.orientationDetector;
        sensorEvent.sensor.getType();
        // Only accelerometer events are handled here. Linear acceleration events, also registered,
        // are ignored.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            final float absX = Math.abs(sensorEvent.values[0]);
            final float absY = Math.abs(sensorEvent.values[1]);
            final float absZ = Math.abs(sensorEvent.values[2]);
            // Float division by zero gives Infinity rather than throwing, so a zero axis counts as
            // a large ratio. 0/0 gives NaN, which fails every comparison and leaves the state
            // unchanged.
            final float ratioXY = absY / absX;
            final float ratioYZ = absY / absZ;
            // hysteresis: enter upright state above 5x, leave it below 2x
            if (detector.inProgress) {
                if (ratioXY < 2.0F || ratioYZ < 2.0F) {
                    detector.inProgress = false;
                }
                return;
            }
            // Example: readings (0.5, 9.7, 1.0) give ratios 19.4 and 9.7, both at least 5, so the
            // upright state is entered.
            if (ratioXY >= 5.0F && ratioYZ >= 5.0F) {
                detector.inProgress = true;
            }
        }
    }

    public final void setCameraModeUi(final boolean isLeft, final boolean reverseIcons) {
        runOnUiThread(new VisibilityRunnable(this, reverseIcons, isLeft, 1));
    }

    public final void dismissWaitingDialog() {
        Logger.info("EarMappingActivity", "dismissWaitingDialog>");
        this.runOnUiThread(new ActivityActionRunnable(this, 0));
    }

    public final void updateCameraIndicatorLayout() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) orientationImage.getLayoutParams();
        // The front camera drops the top alignment and uses a fixed margin. The back camera aligns
        // the icon to the top of the detection layout. Each uses its own icon.
        if (cameraView.getCameraFacingType() == 1) {
            params.removeRule(RelativeLayout.ALIGN_TOP);
            params.topMargin = (int) getResources().getDimension(2131165465);
            orientationImage.setImageResource(2131231288);
        } else {
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.cameraDetectionLayout);
            params.topMargin = 0;
            orientationImage.setImageResource(2131231287);
        }
        orientationImage.setLayoutParams(params);
    }

    /**
     * true registers this listener for linear acceleration and accelerometer, and the light
     * listener when a light sensor exists. false unregisters both listeners from every sensor.
     */
    public final void registerSensors(boolean registerFlag) {
        final LightSensorListener lightListener = this.lightListener;
        if (registerFlag) {
            sensorManager.registerListener(
                this,
                sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                SensorManager.SENSOR_DELAY_NORMAL
            );
            if (lightSensor != null) {
                sensorManager.registerListener(
                    lightListener,
                    lightSensor,
                    SensorManager.SENSOR_DELAY_NORMAL
                );
            }
            sensorManager.registerListener(
                this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL
            );
        } else {
            sensorManager.unregisterListener(this);
            sensorManager.unregisterListener(lightListener);
        }
    }

    /**
     * Cuts the crop window out of the frame and returns null for a null frame. After resetState
     * (all edges -1) the window is first set for the current part. A width or height of 0 or less
     * falls back to the full bitmap size. If the window does not fit, createBitmap throws and the
     * whole frame is returned instead.
     */
    public final Bitmap getRecognizerWindowBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            Logger.warn("EarMappingActivity", "getRecognizerWindowBitmap> bitmap empty");
            return null;
        }
        Bitmap croppedBitmap = null;
        if ((this.cropTop < 0)) {
            // The recognizer's own size, centred where the bracket is: the middle of the screen
            // (scaleUiDensity), which the screen copy keeps in the middle of the frame.
            final ScanState window = recognizerManager.getRecognizerByType(recognizerManager.type);
            // Example: for a 1080x1920 frame where the window scales to 480x720, the window is
            // left 300, top 600, right 780, bottom 1320.
            this.cropLeft = (bitmap.getWidth() - RecognizerManager.scaleLength(window.gainLevel)) / 2;
            this.cropTop = (bitmap.getHeight() - RecognizerManager.scaleSize(window.balanceLevel)) / 2;
            this.cropRight = this.cropLeft + RecognizerManager.scaleLength(window.gainLevel);
            this.cropBottom = this.cropTop + RecognizerManager.scaleSize(window.balanceLevel);
        }
        final int w = this.cropRight - this.cropLeft;
        final int h = this.cropBottom - this.cropTop;
        try {
            croppedBitmap = Bitmap.createBitmap(bitmap, this.cropLeft, this.cropTop, w > 0 ? w : bitmap.getWidth(), h > 0 ? h : bitmap.getHeight());
        } catch (final IllegalArgumentException e) {
            Logger.warn("EarMappingActivity", "getRecognizerWindowBitmap> illegal argument exception");
            e.printStackTrace();
            return bitmap;
        }
        return croppedBitmap;
    }

    /**
     * Resets the session and the previews, stops preview, moves back to the start type for the
     * camera in use, and reports -99 to the caller.
     */
    public final void exitWithResult() {
        resetState();
        final int facing = cameraView.getCameraFacingType();
        final boolean default_facing = (facing == 1);
        resetUiViews(default_facing);
        if (cameraView != null) {
            cameraView.stopPreview();
            setEarState(default_facing ? 1 : 0);
        }
        uiState = 0;
        setResult(-99);
    }
}
