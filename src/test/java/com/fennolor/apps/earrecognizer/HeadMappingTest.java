package com.fennolor.apps.earrecognizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Looper;
import cloud.CloudGateway;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.WalkthroughActivity;
import com.fennolor.sxfireadyhostsdk.*;
import app.detection.RecognizerManager;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import start.Start;

/**
 * Head mapping as the app starts it: a logged-in user taps the wizard's head-mapping button, whose
 * SXFIAccountMgr.startHeadMappingProcess fires ACTION_HEADMAPPING; EarMappingActivity is built from that intent. The test begins behind the licence
 * gate: it sets the state a passed licence check leaves (as the SDK tests do), then logs in for real
 * against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadMappingTest {
    private CloudGateway gateway;

    @Before
    public void logIn() throws Exception {
        // What a decrypted licence for this package leaves behind, and the client set-up after it.
        gateway = CloudHost.start();
        Context context = RuntimeEnvironment.getApplication();
        HeadProfileDownloadCallback.getInstance().accountMgr = context;
        HostSdkState.getInstance().context = context;
        // The ranks initialize reads from the profile cache it opens after the licence (the stand-in's is empty).
        for (HeadProfileType type : HeadProfileType.values()) type.rank = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        gateway.addUser("mapper@example.com", "secret1");
        assertTrue(CloudHost.loginAndSync("mapper@example.com", "secret1").isUserDataReadyToUse());
    }

    @After
    public void stop() {
        gateway.stop();
        for (HeadProfileType type : HeadProfileType.values()) type.rank = -1;
        RecognizerManager.getInstance().cameraFacing = 0;
        EffectsManager.getInstance().headProfiles = null;
        HostSdkState.getInstance().context = null;
        CloudApiManager.getInstance().loggingIn = false;
        BaseAccountMgr.getInstance().userInfo = null;
        BaseAccountMgr.getInstance().licenseBytes = null;
        SdkUtils.pendingCacheWrite = false;
        SdkUtils.cachedToken = null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A still frame, brighter on one side: the side of the head turned to the camera. */
    private static Bitmap frame(int width, int height, boolean brightLeft) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint skin = new Paint();
        skin.setColor(0xFFD0A080);
        new Canvas(frame).drawRect(brightLeft ? 0 : width / 2f, 0, brightLeft ? width / 2f : width, height, skin);
        return frame;
    }

    /** A face: a skin-coloured oval dx px right of the middle of a dark frame, half its width and height. */
    private static Bitmap face(int width, int height, int dx) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint skin = new Paint();
        skin.setColor(0xFFD0A080);
        new Canvas(frame).drawOval(width / 4f + dx, height / 4f, width * 3 / 4f + dx, height * 3 / 4f, skin);
        return frame;
    }

    /** A phone-size frame (720x1280, the camera view's size) with the part drawn where the bracket is, in the
     *  middle, or else in the top-left corner. */
    private static Bitmap phone(Bitmap part, boolean inBracket) {
        Bitmap frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF202020);
        new Canvas(frame).drawBitmap(part, inBracket ? (720 - part.getWidth()) / 2f : 0, inBracket ? (1280 - part.getHeight()) / 2f : 0, null);
        return frame;
    }

    /** One preview frame through the camera view's screenshot callback, a phone-size one (720 wide) as the app
     *  receives it: through the view's screen copy (PixelCopy's listener); then the worker thread. */
    private static void feed(EarMappingActivity activity, Bitmap frame) {
        if (frame.getWidth() == 720) new app.detection.ScreenshotCopyListener(activity.cameraView, frame, 720, 1280).onPixelCopyFinished(android.view.PixelCopy.SUCCESS);
        else activity.cameraView.onScreenshotReady(frame);
        shadowOf(activity.processImageBufferThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long headmapPosts() {
        return gateway.requests.stream().filter("POST /v1/headmaps"::equals).count();
    }

    /** The intent the wizard's head-mapping button fires (startHeadMappingProcess through the page's launcher). */
    private Intent headMappingIntent() {
        Intent wizard = new Intent(RuntimeEnvironment.getApplication(), WalkthroughActivity.class)
                .putExtra("WalkthroughActivity.FRAGMENT_TYPE", "WizardFragment_AppIntroInfoOnly");
        WalkthroughActivity caller = Robolectric.buildActivity(WalkthroughActivity.class, wizard).setup().get();
        caller.viewPager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        Start.tap(((androidx.fragment.app.Fragment) caller.pagerAdapter.instantiateItem(caller.viewPager, 3)).getView()
                .findViewById(com.fennolor.apps.superxfiplayer.R.id.wizard_fragment_page_primary_button));
        return shadowOf(caller).getNextStartedActivity();
    }

    private EarMappingActivity startMapping() {
        Intent intent = headMappingIntent().setClass(RuntimeEnvironment.getApplication(), EarMappingActivity.class);
        EarMappingActivity activity = Robolectric.buildActivity(EarMappingActivity.class, intent).setup(new Bundle()).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startHeadMappingOpensTheCaptureScreen() throws Exception {
        Intent intent = headMappingIntent();
        assertEquals("com.fennolor.apps.superxfiplayer.ACTION_HEADMAPPING", intent.getAction());
        assertEquals(SXFIAccountMgr.getInstance().getSXFIUser(null).getUserToken(),
                intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN"));
        EarMappingActivity activity = startMapping();
        assertFalse(activity.isFinishing());
        assertTrue(Start.texts(activity).toString(), Start.texts(activity).containsAll(java.util.List.of("Fit your face inside the frame", "Continue")));
        Start.screenshot(activity);
    }

    /** A failed reply toasts its error and lets the user submit again (429: the rate limiter's 109, saying when from
     *  its retry-after); the next submit sends the kept face box as the first did and ends as a single one. */
    @Test
    public void failedRepliesLetTheUserSubmitAgain() throws Exception {
        EarMappingActivity activity = startMapping();
        gateway.forcedStatus.put("POST headmaps/predict", 429);
        gateway.forcedTimes.put("POST headmaps/predict", 1);
        capture(activity);
        Start.tap(activity.closeButton);
        waitFor(() -> !activity.headMappingFinished);
        assertEquals("Too many requests. Please try again in 30 seconds.", ShadowToast.getTextOfLatestToast());
        float[] refused = new float[4], sent = new float[4];
        groupSizes(app.mapping.HMappingCloudAPIManager.getInstance().predictionBlob, refused);
        // the face (90 px right of centre) mirrored once in the 480 px frame, as a single submit sends it
        assertArrayEquals(new float[] {30, 160, 270, 478}, refused, 0f);
        Start.tap(activity.closeButton);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String id = gateway.headMaps.get(0);
        groupSizes(gateway.headProfileData.get(id + "-48000-MV00020"), sent);
        assertArrayEquals(refused, sent, 0f);
        assertEquals(id, BaseAccountMgr.getInstance().userInfo.getActiveSXFIHeadProfile().getID());
        assertEquals("WizardFragment_AppIntroComplete", shadowOf(activity).getNextStartedActivity().getStringExtra("WalkthroughActivity.FRAGMENT_TYPE"));
    }

    /** A refused sign-in (401: 111) asks to sign in again. */
    @Test
    public void anExpiredSignInAsksToSignInAgain() throws Exception {
        EarMappingActivity activity = startMapping();
        gateway.forcedStatus.put("POST headmaps/predict", 401);
        capture(activity);
        Start.tap(activity.closeButton);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(gateway.headMaps.isEmpty());
    }

    /** Front camera (the default): the face first, then each ear's stable frames through its side's
     *  ConfidenceEstimator until the side is done and its marker bar full; the submit button packs the face
     *  and the five best frames of each ear (PredictorBlob) and posts them to <urlResource>/headmaps/predict;
     *  the server's new head profile is taken from its reply and set active; the SDK fetches the channel
     *  variants its rr file lists, then the app goes on to the wizard's complete page, and back from it the
     *  mapping returns OK. */
    @Test
    public void capturesArePostedAndTheNewProfileIsSetActive() throws Exception {
        EarMappingActivity activity = startMapping();
        capture(activity);
        assertEquals(100, activity.markerProgressRight.getProgress());
        assertEquals(100, activity.markerProgressLeft.getProgress());
        Start.tap(activity.closeButton);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String id = gateway.headMaps.get(0);
        assertEquals(1, gateway.headMaps.size());
        assertEquals(0, headmapPosts());
        // Left ear, face, right ear, as packed.
        assertArrayEquals(new int[] {5, 1, 5}, groupSizes(gateway.headProfileData.get(id + "-48000-MV00020"), null));
        assertEquals(id, activity.headProfileInfo.getID());
        assertEquals(id, BaseAccountMgr.getInstance().userInfo.getActiveSXFIHeadProfile().getID());
        assertEquals(6, gateway.requests.stream().filter(r -> r.startsWith("GET /v1/headprofileclusters/rr/" + id + "-")).count());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("WizardFragment_AppIntroComplete", next.getStringExtra("WalkthroughActivity.FRAGMENT_TYPE"));
        // The complete page returns OK with REQUEST_CODE_KEY 2, and the mapping ends with OK.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("com.fennolor.apps.superxfiplayer.REQUEST_CODE_KEY", 2));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** A front-camera capture as the user makes it: the face, the submit button going on to the ears, then
     *  the right ear turned to the camera until that side is done, then the left ear until it is. */
    private static void capture(EarMappingActivity activity) {
        feed(activity, face(480, 640, 90));
        Start.tap(activity.closeButton);
        for (int i = 0; i < 20 && !activity.rightEarDone; i++) feed(activity, frame(480, 640, false));
        for (int i = 0; i < 20 && !activity.leftEarDone; i++) feed(activity, frame(480, 640, true));
        assertTrue(activity.rightEarDone && activity.leftEarDone);
    }

    /** The JPEG count of each group in a blob packed from several captures per part; faceBox, when given, takes
     *  the face's (group 1) first bounding box. */
    private static int[] groupSizes(byte[] blob, float[] faceBox) throws java.io.IOException {
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(blob));
        in.readInt(); // version
        int[] sizes = new int[3];
        for (int g = 0; g < 3; g++) {
            for (int part = 0; part < 4; part++) { // JPEGs, landmarks, search boxes, bounding boxes
                int n = in.readInt();
                if (part == 0) sizes[g] = n;
                for (int i = 0; i < n; i++) {
                    int length = in.readInt();
                    if (faceBox != null && g == 1 && part == 3 && i == 0) for (int k = 0; k < 4; k++) faceBox[k] = in.readFloat();
                    else in.skipBytes(Math.max(length, 0) * (part == 0 ? 1 : 4));
                }
            }
            in.skipBytes(in.readInt() * 8); // zoom
            in.skipBytes(in.readInt() * 4); // rotation
        }
        return sizes;
    }

    /** A caller that names no product (neither code nor name) still gets the capture screen, as this app's own. */
    @Test
    public void aCallerNamingNoProductOpensTheCaptureScreen() throws Exception {
        Intent intent = headMappingIntent().setClass(RuntimeEnvironment.getApplication(), EarMappingActivity.class);
        intent.removeExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_CODE");
        intent.removeExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_NAME");
        EarMappingActivity activity = Robolectric.buildActivity(EarMappingActivity.class, intent).setup(new Bundle()).get();
        assertFalse(activity.isFinishing());
        assertFalse(activity.hasExternalUrlResource);
    }

    /** The right-side button picks the face with hair (type 2), a face type: a face frame is captured as the face. */
    @Test
    public void theFaceWithHairIsCapturedAsTheFace() throws Exception {
        EarMappingActivity activity = startMapping();
        Start.tap(activity.rightButton);
        assertEquals(2, activity.recognizerManager.type);
        feed(activity, face(480, 640, 90));
        assertEquals(1, activity.faceResults.size());
        assertTrue(activity.rightEarResults.isEmpty());
    }

    /** A frame with nothing in it holds no face: nothing is captured and the face step stays. */
    @Test
    public void aBlankFrameFindsNoFace() throws Exception {
        EarMappingActivity activity = startMapping();
        Bitmap blank = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFD0A080);
        feed(activity, blank);
        assertTrue(activity.faceResults.isEmpty());
        assertEquals(1, activity.recognizerManager.type);
        assertFalse(activity.resultLayout.getVisibility() == android.view.View.VISIBLE);
    }

    /** Back camera, chosen with the camera button: right ear, face, left ear in phone-size frames, each found
     *  inside the bracket by box detection over six frames (a face outside it is not) and landmarked by the
     *  server (POST headmaps); the submit button goes on to the next part and, after the third, posts the
     *  captures to headmaps/predict; the new profile is set active and the complete page follows. */
    @Test
    public void backCameraCapturesRightEarFaceLeftEarWithServerLandmarks() throws Exception {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        for (int id = 0; id < 2; id++) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
            shadowOf(cameras).addCamera(String.valueOf(id), characteristics);
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        EarMappingActivity activity = startMapping();
        Start.tap(activity.orientationImage);
        Start.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.cameraView.getCameraFacingType());

        String[] parts = {"rightEar", "face", "leftEar"};
        int[] types = {0, 1, 3};
        Bitmap face = face(500, 580, 0);
        Bitmap[] frames = {phone(frame(320, 480, true), true), phone(face, true), phone(frame(320, 480, false), true)};
        for (int p = 0; p < 3; p++) {
            assertEquals(parts[p], types[p], activity.recognizerManager.type);
            // a face outside the bracket (in the frame's top-left corner) is not captured
            for (int i = 0; i < 8 && p == 1; i++) feed(activity, phone(face, false));
            assertEquals(p, headmapPosts());
            for (int i = 0; i < 8 && headmapPosts() == p; i++) feed(activity, frames[p]);
            java.util.List<app.mapping.MappingData> results = p == 0 ? activity.rightEarResults : p == 1 ? activity.faceResults : activity.leftEarResults;
            waitFor(() -> !results.isEmpty());
            assertEquals(parts[p], results.get(0).mappingType);
            if (p == 2) Start.screenshot(activity).renameTo(new java.io.File("target/screens/EarMapping_captured.png"));
            Start.tap(activity.closeButton);
        }
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(3, headmapPosts());
        assertEquals(gateway.headMaps.get(0), BaseAccountMgr.getInstance().userInfo.getActiveSXFIHeadProfile().getID());
        assertEquals("WizardFragment_AppIntroComplete", shadowOf(activity).getNextStartedActivity().getStringExtra("WalkthroughActivity.FRAGMENT_TYPE"));
    }

    /** A calling app (another package's SDK) gets RESULT_OK back with its user's token and the new head
     *  profile's id and date once that profile is set active for it. */
    @Test
    public void callingAppGetsTokenProfileIdAndDate() throws Exception {
        Intent intent = headMappingIntent().setClass(RuntimeEnvironment.getApplication(), EarMappingActivity.class)
                .putExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_CODE", "com.example.caller");
        EarMappingActivity activity = Robolectric.buildActivity(EarMappingActivity.class, intent).setup(new Bundle()).get();
        capture(activity);
        Start.tap(activity.closeButton);
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN"), result.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN"));
        assertEquals(gateway.headMaps.get(0), result.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_HPC_ID"));
        assertEquals(activity.headProfileInfo.getDate(), result.getLongExtra("com.fennolor.apps.superxfiplayer.EXTRA_HPC_DATE", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fiveMinutesWithoutMappingShowsTheTimeoutError() {
        EarMappingActivity activity = startMapping();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoDetailViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EarMappingActivity", false));
        assertEquals(-99, shadowOf(activity).getResultCode());
    }
}
