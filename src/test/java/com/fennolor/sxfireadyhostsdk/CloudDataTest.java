/*
 * Drives SXFIAccountMgr's product, app-data and app-store calls for a user who is already signed
 * in and synced, and checks both what the callbacks report and what the CloudGateway recorded.
 * Each test seeds the gateway account or its global app data. It then makes an asynchronous call
 * whose callback writes its status into an AtomicInteger preset to -100, and waits with
 * CloudHost.await, which idles the main looper until that value changes. setUp and tearDown give
 * each test its own gateway, so nothing seeded carries into the next test.
 */
package com.fennolor.sxfireadyhostsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cloud.CloudGateway;

import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Products, firmware, app data (features, GEQ last update, app store version) and debug-log upload
 * through SXFIAccountMgr against the gateway stand-in, for a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDataTest {
    private CloudGateway gateway;
    private CloudGateway.User account;

    @Before
    public void setUp() throws Exception {
        // start points ApiUrls.apiBaseUrl at this new gateway and clears the session state an
        // earlier test in the same JVM left behind.
        gateway = CloudHost.start();
        account = gateway.addUser("listener@example.com", "secret1");
        // Comes after addUser so the account already exists on the gateway when the login is sent;
        // the synced session it leaves is what every call below needs.
        CloudHost.loginAndSync("listener@example.com", "secret1");
    }

    @After
    public void tearDown() {
        // stop logs out any session still signed in before shutting the gateway, so the next setUp
        // starts signed out.
        CloudHost.stop(gateway);
    }

    @Test
    public void registerProductAndAskItsMapping() throws Exception {
        // -100 is the value CloudHost.await waits on; any code the callback sets ends the wait.
        AtomicInteger registered = new AtomicInteger(-100);
        // As DeviceManager registers a connected device to the user.
        SXFIAccountMgr.getInstance().registerSXFIProduct("SXFI AIR", "SN0001", "prod-1", (code, error) -> registered.set(code));
        // await gives up after 400 rounds of 25 ms (about 10 s) and then returns -100, so a
        // callback that never comes fails here instead of hanging.
        assertEquals(100, CloudHost.await(registered));
        // The registration must have reached the gateway: the account's first product carries the
        // serial number as its code.
        assertEquals("SN0001", account.products.get(0).getAsJsonObject().get("code").getAsString());

        // A device known only by its MAC: the gateway's product JSON comes encrypted for a licence key
        // this host does not hold, so no mapping is found.
        AtomicInteger found = new AtomicInteger(-100);
        AtomicReference<SXFIProductMapping> mapping = new AtomicReference<>();
        SXFIAccountMgr.getInstance().getSXFIProductMapping(null, "00:11:22:33:44:55", null, (map, count, error) -> {
            mapping.set(map);
            found.set(count);
        });
        // Only checks that the callback ran; the count it gives is not pinned.
        assertTrue(CloudHost.await(found) != -100);
        // Passing the request log as the message shows every request that was made if the
        // MAC-range lookup never arrives.
        assertTrue(gateway.requests.toString(), CloudHost.awaitRequest(gateway, "GET /v1/productjsons/macrange"));
        assertNull(mapping.get());
    }

    @Test
    public void appDataFeaturesAndLastUpdateTimes() throws Exception {
        JsonObject features = new JsonObject();
        // dataStr holds the feature flags as a JSON string nested inside the JSON object, and
        // updatedAt is the time the query below must hand back unchanged.
        features.addProperty("dataStr", "{\"previousFirmware\":true,\"previousFirmwareCount\":\"1\",\"debug\":false}");
        features.addProperty("updatedAt", 1700000000L);
        account.appData.put("features", features);
        AtomicInteger got = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().getAppDataFeature((code, preset, bit, image, min, latest, error) -> got.set(code));
        assertEquals(100, CloudHost.await(got));

        AtomicLong featureTime = new AtomicLong();
        AtomicInteger featureQueried = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().queryAppDataFeatureLastUpdateTime((code, time, error) -> {
            featureTime.set(time);
            featureQueried.set(code);
        });
        assertEquals(100, CloudHost.await(featureQueried));
        assertEquals(1700000000L, featureTime.get());

        JsonObject geq = new JsonObject();
        geq.addProperty("dataStr", "{}");
        geq.addProperty("updatedAt", 1700000100L);
        // A second key, geq_config, with an updatedAt 100 higher than the features entry, so the
        // GEQ query is shown to read its own entry and not the features one.
        account.appData.put("geq_config", geq);
        AtomicLong geqTime = new AtomicLong();
        AtomicInteger geqQueried = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().queryAppDataGEQLastUpdateTime((code, time, error) -> {
            geqTime.set(time);
            geqQueried.set(code);
        });
        assertEquals(100, CloudHost.await(geqQueried));
        assertEquals(1700000100L, geqTime.get());
    }

    @Test
    public void appStoreVersion() throws Exception {
        // The versions are keyed by this package's name, so the entry matches whatever package
        // Robolectric gives the application.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Global app data rather than the user's: the value maps the package to one version per
        // store.
        gateway.globalAppData.put("APPSTORE_VERSION", "{\"" + pkg + "\":{\"googlePlayStore\":\"9.1.0\",\"tencentStore\":\"9.0.0\"}}");
        AtomicInteger status = new AtomicInteger(-100);
        AtomicReference<String> version = new AtomicReference<>();
        // As the terms screen and BaseActivity ask it.
        SXFIAccountMgr.getInstance().queryAppStoreVersion((code, google, tencent, error) -> {
            version.set(google);
            status.set(code);
        });
        assertEquals(100, CloudHost.await(status));
        // Only the googlePlayStore value is asserted; the tencentStore value goes unchecked.
        assertEquals("9.1.0", version.get());
    }

}
