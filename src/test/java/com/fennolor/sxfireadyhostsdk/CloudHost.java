package com.fennolor.sxfireadyhostsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cloud.CloudGateway;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

/**
 * Set-up shared by the cloud SDK tests. Common.onCreate (the Application) has run and set the SDK up
 * (SXFIAccountMgr.initialize); the SDK's licence file is decrypted natively, which the host refuses, so
 * BaseAccountMgr.initialize never gets past it.
 * A test begins behind that gate: start() sets the state a passed licence check leaves (the decrypted
 * licence, its AppID, the package match) and the client set-up initialize does after the check, with
 * the gateway stand-in's URL as the SDK's base-URL setting.
 */
public final class CloudHost {
    private CloudHost() {
    }

    /** Nothing signed in, syncing or loading from an earlier test in this JVM. */
    public static void freshSession(BaseAccountMgr accountMgr) {
        accountMgr.userInfo = null;
        accountMgr.readyToUse = false;
        accountMgr.userDataSyncing = false;
        accountMgr.headMapSyncInProgress = false;
        CloudCustomDataMgr.getInstance().isUpdating = false;
        CloudCustomDataMgr.getInstance().isLoaded = false;
        CloudCustomDataMgr.getInstance().isEnabled = false;
        CloudApiManager.getInstance().connected = false;
        CloudApiManager.getInstance().fetchingUserData = false;
        SXFIDeviceManager.getInstance().productListLoading = false;
        SXFIDeviceManager.getInstance().sharedDataLoading = false;
    }

    public static CloudGateway start() throws Exception {
        CloudGateway gateway = new CloudGateway().start();
        ApiUrls.apiBaseUrl = gateway.baseUrl();
        Context context = RuntimeEnvironment.getApplication();
        BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
        // What a decrypted licence for this package leaves behind.
        accountMgr.licenseBytes = ("{\"AppID\":\"test-app-id\",\"PackageName\":\"" + context.getPackageName() + "\"}").getBytes();
        SdkUtils.pendingCacheWrite = true;
        SdkUtils.cachedToken = "test-app-id";
        // The client set-up of BaseAccountMgr.initialize after the licence check.
        accountMgr.appContext = context;
        accountMgr.jsonConverter = new com.google.gson.Gson();
        // A fresh session: nothing signed in or in flight from an earlier test in this JVM.
        freshSession(accountMgr);
        HeadProfileManager.getInstance().pendingIds.clear();
        // Listeners earlier tests left waiting for answers that never came (their activities are gone).
        dropWaitingListeners(accountMgr);
        dropWaitingListeners(HostSdkState.getInstance());
        SdkUtils.configureLibraryCountry(context);
        RetrofitMgr retrofitMgr = RetrofitMgr.getInstance();
        retrofitMgr.defaultRetrofit = null;
        retrofitMgr.factory = retrofit2.converter.gson.GsonConverterFactory.create(new com.google.gson.Gson());
        retrofitMgr.client = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        EffectsManager.getInstance().context = context;
        URLGatewayManager.getInstance().context = context;
        CloudApiManager.getInstance().context = context;
        CloudApiManager.getInstance().addUserClient(accountMgr.statusHelper);
        CloudDebugManager.getInstance().context = context;
        HeadProfileManager.getInstance().context = context;
        SXFIDeviceManager.getInstance().context = context;
        SXFIDeviceManager.getInstance().useBundledSuppDevices = true;
        SXFIDeviceManager.getInstance().initProductMappings();
        UserStateMgr.getInstance().context = context;
        UserStateMgr.getInstance().jsonConverter = new com.google.gson.Gson();
        CloudCustomDataMgr.getInstance().context = context;
        if (!CloudCustomDataMgr.getInstance().observers.contains(accountMgr.headMapConfigCallback)) {
            CloudCustomDataMgr.getInstance().observers.add(accountMgr.headMapConfigCallback);
        }
        CloudApiManager.getInstance().addUserClient(CloudDebugManager.getInstance().serverResponseHandler);
        AnalyticsManager.getInstance().context = context;
        AnalyticsManager2.getInstance().context = context;
        SXFIFirmwareMgr.getInstance().context = context;
        BaseDeviceDataMgr.getInstance().listener = context;
        if (SXFICacheMgrLib.initCache(context.getExternalFilesDir("data") + "/sxfi.bin") == 0) {
            HeadProfileType.MASTER_HEAD_PROFILE.rank = SXFICacheMgrLib.getMasterHeadProfileCount();
            HeadProfileType.HEAD_PROFILE.rank = SXFICacheMgrLib.getHeadProfileCount();
            HeadProfileType.HEADPHONE.rank = SXFICacheMgrLib.getHeadphoneCount();
        }
        return gateway;
    }

    private static void dropWaitingListeners(Object manager) throws IllegalAccessException {
        for (java.lang.reflect.Field field : manager.getClass().getFields()) {
            if (java.util.Set.class.isAssignableFrom(field.getType())) ((java.util.Set<?>) field.get(manager)).clear();
        }
    }

    /** Signs out what a test left signed in (the SDK's own reset) and stops the gateway. */
    static void stop(CloudGateway gateway) {
        if (BaseAccountMgr.getInstance().isUserLoggedIn()) {
            BaseAccountMgr.getInstance().handleUserLoggedOutOrExpired();
        }
        gateway.stop();
    }

    /** Lets the main looper's clock run until the status leaves -100 (answers come on OkHttp's threads;
     *  retries are posted, delayed, on the main looper). */
    static int await(AtomicInteger status) throws InterruptedException {
        for (int i = 0; i < 400 && status.get() == -100; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
        return status.get();
    }

    /** Idles the main looper until the gateway has had a request starting with the given text. */
    static boolean awaitRequest(CloudGateway gateway, String request) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (gateway.requests.stream().anyMatch(r -> r.startsWith(request))) return true;
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    /** Logs in by email through SXFIAccountMgr, the app's call, and returns the status. */
    public static int login(String email, String password) throws InterruptedException {
        AtomicInteger status = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().loginAccount("email", email, password, (code, info, error) -> status.set(code));
        return await(status);
    }

    /** Logs in and waits until startSync has made the user's data ready. */
    public static SXFIUserInfo loginAndSync(String email, String password) throws InterruptedException {
        return login(email, password) == 100 ? awaitSync() : null;
    }

    /** Waits until startSync has made the signed-in user's data ready. */
    static SXFIUserInfo awaitSync() throws InterruptedException {
        SXFIUserInfo user = BaseAccountMgr.getInstance().userInfo;
        for (int i = 0; i < 600 && !user.isUserDataReadyToUse(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return user;
    }
}
