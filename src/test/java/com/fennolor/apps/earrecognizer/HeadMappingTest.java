package com.fennolor.apps.earrecognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import cloud.CloudGateway;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.WalkthroughActivity;
import com.fennolor.sxfireadyhostsdk.*;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import start.Start;

/**
 * Head mapping as the app starts it: a logged-in user, SXFIAccountMgr.startHeadMappingProcess firing
 * ACTION_HEADMAPPING, EarMappingActivity built from that intent. The test begins behind the licence
 * gate: it sets the state a passed licence check leaves (as the SDK tests do), then logs in for real
 * against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadMappingTest {
    private CloudGateway gateway;

    @Before
    public void logIn() throws Exception {
        gateway = new CloudGateway().start();
        ApiUrls.apiBaseUrl = gateway.baseUrl();
        Context context = RuntimeEnvironment.getApplication();
        BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
        // What a decrypted licence for this package leaves behind, and the client set-up after it.
        accountMgr.licenseBytes = ("{\"AppID\":\"test-app-id\",\"PackageName\":\"" + context.getPackageName() + "\"}").getBytes();
        SdkUtils.pendingCacheWrite = true;
        SdkUtils.cachedToken = "test-app-id";
        accountMgr.appContext = context;
        accountMgr.jsonConverter = new com.google.gson.Gson();
        accountMgr.userInfo = null;
        SdkUtils.configureLibraryCountry(context);
        RetrofitMgr retrofitMgr = RetrofitMgr.getInstance();
        retrofitMgr.defaultRetrofit = null;
        retrofitMgr.factory = retrofit2.converter.gson.GsonConverterFactory.create(new com.google.gson.Gson());
        retrofitMgr.client = new okhttp3.OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        URLGatewayManager.getInstance().context = context;
        CloudApiManager.getInstance().context = context;
        CloudApiManager.getInstance().addUserClient(accountMgr.statusHelper);
        HeadProfileManager.getInstance().context = context;
        UserStateMgr.getInstance().context = context;
        UserStateMgr.getInstance().jsonConverter = new com.google.gson.Gson();
        EffectsManager.getInstance().context = context;
        CloudDebugManager.getInstance().context = context;
        SXFIDeviceManager.getInstance().context = context;
        CloudCustomDataMgr.getInstance().context = context;
        AnalyticsManager.getInstance().context = context;
        HeadProfileDownloadCallback.getInstance().accountMgr = context;

        gateway.addUser("mapper@example.com", "secret1");
        AtomicInteger status = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().loginAccount("email", "mapper@example.com", "secret1", (code, info, error) -> status.set(code));
        for (int i = 0; i < 200 && status.get() == -100; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(100, status.get());
        // The user is handed out once its data has synced; under the stand-in the sync stops at the
        // head-map app data, so the test leaves the state a finished sync leaves.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BaseAccountMgr.getInstance().userInfo.setReadyToUse(100);
    }

    @After
    public void stop() {
        gateway.stop();
    }

    /** The intent startHeadMappingProcess fires, as a caller activity sees it. */
    private Intent headMappingIntent() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(100, SXFIAccountMgr.getInstance().startHeadMappingProcess(caller, 7));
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
        assertTrue(Start.texts(activity).toString(), Start.texts(activity).contains("Fit your face inside the frame"));
        Start.screenshot(activity);
    }

    /** The server's answer to setting the new head profile as active: 100 goes on to the wizard's complete page,
     *  102 and 109 toast their errors and let the user submit again, 111 asks to sign in again. */
    @Test
    public void activeProfileReplyStatuses() {
        EarMappingActivity activity = startMapping();
        activity.profileSetStartListener.onComplete(100, null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("WizardFragment_AppIntroComplete", next.getStringExtra("WalkthroughActivity.FRAGMENT_TYPE"));

        activity.headMappingFinished = true;
        activity.profileSetStartListener.onComplete(102, null);
        assertEquals(activity.getString(2131886202), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.headMappingFinished);
        activity.profileSetStartListener.onComplete(109, null);
        assertEquals(activity.getString(com.fennolor.apps.superxfiplayer.R.string.error_generic_text), ShadowToast.getTextOfLatestToast());
        activity.profileSetStartListener.onComplete(111, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The three captures are packed (PredictorBlob) and posted to <urlResource>/headmaps/predict; the server's
     *  new head profile is taken from its reply and sent to be the user's active one. */
    @Test
    public void capturesArePostedAndTheNewProfileIsSetActive() throws Exception {
        EarMappingActivity activity = startMapping();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888);
        float[] box = {160, 120, 480, 360};
        for (java.util.List<app.mapping.MappingData> list : java.util.Arrays.asList(activity.rightEarResults, activity.faceResults, activity.leftEarResults)) {
            app.mapping.MappingData data = new app.mapping.MappingData("capture", box.clone(), box.clone(), new float[]{200, 200, 300, 300});
            data.cropBitmap(frame, false);
            list.add(data);
        }
        activity.performHMappingPrediction();
        for (int i = 0; i < 200 && !gateway.requests.contains("PUT /v1/users/me/headprofilecluster"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, gateway.headMaps.size());
        assertTrue(gateway.headProfileData.get(gateway.headMaps.get(0)).length > 0);
        assertEquals(gateway.headMaps.get(0), activity.headProfileInfo.getID());
        assertTrue(gateway.requests.toString(), gateway.requests.contains("PUT /v1/users/me/headprofilecluster"));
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
