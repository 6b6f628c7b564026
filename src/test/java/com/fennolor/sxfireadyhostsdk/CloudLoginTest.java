package com.fennolor.sxfireadyhostsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cloud.CloudGateway;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Email login through SXFIAccountMgr against the gateway stand-in. The licence file is decrypted
 * natively, which the host cannot do, so the test begins behind that gate: it sets the state a
 * passed licence check leaves (the licence's AppID, the package match) and the client set-up that
 * BaseAccountMgr.initialize does after it, then logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {
    private CloudGateway gateway;

    @Before
    public void setUp() throws Exception {
        gateway = new CloudGateway().start();
        gateway.addUser("listener@example.com", "secret1");
        ApiUrls.apiBaseUrl = gateway.baseUrl();

        Context context = RuntimeEnvironment.getApplication();
        // What a decrypted licence for this package leaves behind.
        SdkUtils.pendingCacheWrite = true;
        SdkUtils.cachedToken = "test-app-id";
        // The client set-up of BaseAccountMgr.initialize after the licence check.
        BaseAccountMgr.getInstance().appContext = context;
        SdkUtils.configureLibraryCountry(context);
        RetrofitMgr retrofitMgr = RetrofitMgr.getInstance();
        retrofitMgr.defaultRetrofit = null;
        retrofitMgr.factory = retrofit2.converter.gson.GsonConverterFactory.create(new com.google.gson.Gson());
        retrofitMgr.client = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        BaseAccountMgr.getInstance().jsonConverter = new com.google.gson.Gson();
        EffectsManager.getInstance().context = context;
        URLGatewayManager.getInstance().context = context;
        CloudApiManager.getInstance().context = context;
        CloudApiManager.getInstance().addUserClient(BaseAccountMgr.getInstance().statusHelper);
        CloudDebugManager.getInstance().context = context;
        HeadProfileManager.getInstance().context = context;
        SXFIDeviceManager.getInstance().context = context;
        UserStateMgr.getInstance().context = context;
        UserStateMgr.getInstance().jsonConverter = new com.google.gson.Gson();
        CloudCustomDataMgr.getInstance().context = context;
        AnalyticsManager.getInstance().context = context;
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void loginWithEmailGetsTokenFromGateway() throws Exception {
        AtomicInteger status = new AtomicInteger(-100);
        AtomicReference<SXFIUserInfo> user = new AtomicReference<>();
        SXFIAccountMgr.getInstance().loginAccount(null, "listener@example.com", "secret1",
                (code, info, error) -> {
                    status.set(code);
                    user.set(info);
                });
        // The response arrives on OkHttp's thread and is delivered on the main looper.
        for (int i = 0; i < 100 && status.get() == -100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(100, status.get());
        assertNotNull(user.get());
        assertTrue(gateway.tokens.containsKey(user.get().getUserToken()));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        AtomicInteger status = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().loginAccount(null, "listener@example.com", "wrong",
                (code, info, error) -> status.set(code));
        for (int i = 0; i < 100 && status.get() == -100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(status.get() != 100 && status.get() != -100);
        assertTrue(gateway.tokens.isEmpty());
    }
}
