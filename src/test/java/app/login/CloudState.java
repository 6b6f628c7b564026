package app.login;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.fennolor.sxfireadyhostsdk.AnalyticsManager;
import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import com.fennolor.sxfireadyhostsdk.BaseDeviceDataMgr;
import com.fennolor.sxfireadyhostsdk.CloudApiManager;
import com.fennolor.sxfireadyhostsdk.CloudCustomDataMgr;
import com.fennolor.sxfireadyhostsdk.CloudDebugManager;
import com.fennolor.sxfireadyhostsdk.EffectsManager;
import com.fennolor.sxfireadyhostsdk.HeadProfileManager;
import com.fennolor.sxfireadyhostsdk.RetrofitMgr;
import com.fennolor.sxfireadyhostsdk.SXFIDeviceManager;
import com.fennolor.sxfireadyhostsdk.SdkUtils;
import com.fennolor.sxfireadyhostsdk.URLGatewayManager;
import com.fennolor.sxfireadyhostsdk.UserStateMgr;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test set-up shared by the account screen tests. */
final class CloudState {
    private CloudState() {}

    /** The host's part a device does from the manifest: the Facebook SDK's init provider. */
    static void installProviders() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.fennolor.apps.superxfiplayer.FacebookInitProvider");
    }

    /** The state a passed licence check leaves (the licence's AppID) and the client set-up that
     *  BaseAccountMgr.initialize does after it; the licence itself is decrypted natively and stays refused. */
    static void licencePassed() {
        Context context = RuntimeEnvironment.getApplication();
        BaseAccountMgr.getInstance().licenseBytes =
                ("{\"AppID\":\"test-app-id\",\"PackageName\":\"" + context.getPackageName() + "\"}").getBytes();
        SdkUtils.pendingCacheWrite = true;
        SdkUtils.cachedToken = "test-app-id";
        BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
        accountMgr.appContext = context;
        // A fresh session: nothing signed in or syncing from an earlier test in this JVM.
        com.fennolor.sxfireadyhostsdk.CloudHost.freshSession(accountMgr);
        CloudApiManager.getInstance().loggingIn = false;
        CloudApiManager.getInstance().registering = false;
        if (!CloudCustomDataMgr.getInstance().observers.contains(accountMgr.headMapConfigCallback)) {
            CloudCustomDataMgr.getInstance().observers.add(accountMgr.headMapConfigCallback);
        }
        SdkUtils.configureLibraryCountry(context);
        RetrofitMgr retrofitMgr = RetrofitMgr.getInstance();
        if (retrofitMgr.client == null || ((okhttp3.OkHttpClient) retrofitMgr.client).dispatcher().executorService() != ON_MAIN_THREAD) {
            clientBefore = retrofitMgr.client;
        }
        retrofitMgr.defaultRetrofit = null;
        retrofitMgr.factory = retrofit2.converter.gson.GsonConverterFactory.create(new com.google.gson.Gson());
        retrofitMgr.client = new okhttp3.OkHttpClient.Builder().dispatcher(new okhttp3.Dispatcher(ON_MAIN_THREAD))
                .connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        BaseAccountMgr.getInstance().jsonConverter = new com.google.gson.Gson();
        EffectsManager.getInstance().context = context;
        URLGatewayManager.getInstance().context = context;
        CloudApiManager.getInstance().context = context;
        CloudApiManager.getInstance().addUserClient(BaseAccountMgr.getInstance().statusHelper);
        CloudDebugManager.getInstance().context = context;
        CloudApiManager.getInstance().addUserClient(CloudDebugManager.getInstance().serverResponseHandler);
        HeadProfileManager.getInstance().context = context;
        SXFIDeviceManager.getInstance().context = context;
        UserStateMgr.getInstance().context = context;
        UserStateMgr.getInstance().jsonConverter = new com.google.gson.Gson();
        CloudCustomDataMgr.getInstance().context = context;
        AnalyticsManager.getInstance().context = context;
        com.fennolor.sxfireadyhostsdk.AnalyticsManager2.getInstance().context = context;
        BaseDeviceDataMgr.getInstance().listener = context;
    }

    private static Object clientBefore;

    /** Signs out what a test left signed in (the SDK's own reset), then clears the licence state and stops the gateway. */
    static void signOut() throws InterruptedException {
        signedOut();
        start.SignedIn.clear();
    }

    /** Signs out what a test left signed in (the SDK's own reset); the gateway stays up, as the cloud does for a new start. */
    static void signedOut() throws InterruptedException {
        // The calls still in flight finish first (they run on the main looper here), so no flag of theirs stays set.
        okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) RetrofitMgr.getInstance().client;
        if (client != null) await(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
        if (client != null && client.dispatcher().executorService() == ON_MAIN_THREAD) {
            RetrofitMgr.getInstance().client = clientBefore;
            RetrofitMgr.getInstance().defaultRetrofit = null;
            RetrofitMgr.getInstance().namedRetrofit = null;
        }
        if (BaseAccountMgr.getInstance().isUserLoggedIn()) BaseAccountMgr.getInstance().handleUserLoggedOutOrExpired();
    }

    /** On the phone Retrofit hands its answers to the main thread (it checks java.vm.name for "Dalvik", which
     *  this JVM is not); the client's calls run there too, when the main looper idles, so the screens'
     *  callbacks touch their views on the thread that made them, as on the phone. */
    private static final ExecutorService ON_MAIN_THREAD = new AbstractExecutorService() {
        @Override public void execute(Runnable call) { new Handler(Looper.getMainLooper()).post(call); }
        @Override public void shutdown() {}
        @Override public List<Runnable> shutdownNow() { return Collections.emptyList(); }
        @Override public boolean isShutdown() { return false; }
        @Override public boolean isTerminated() { return false; }
        @Override public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
    };

    /** Idles the main looper (where the calls and their answers run) until the condition holds, at most 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
