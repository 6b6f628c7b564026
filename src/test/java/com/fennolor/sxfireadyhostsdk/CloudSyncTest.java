/*
 * Logs in through CloudHost.loginAndSync, which waits until the user's data is ready, then checks
 * what the sync requested from the gateway and what it left in the SDK. Each test seeds the
 * gateway account, forced statuses or products before logging in, because the sync reads them at
 * that point. Status callbacks write into AtomicIntegers preset to -100, and CloudHost.await waits
 * on them.
 */
package com.fennolor.sxfireadyhostsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cloud.CloudGateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** startSync after an email login (urls/me/base, users/me, personal head profiles, app data, the product list), and the GEQ app data. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private CloudGateway gateway;
    private CloudGateway.User account;

    @Before
    public void setUp() throws Exception {
        gateway = CloudHost.start();
        account = gateway.addUser("listener@example.com", "secret1");
    }

    @After
    public void tearDown() {
        CloudHost.stop(gateway);
    }

    @Test
    public void loginSyncsUserFromGateway() throws Exception {
        // firstName is seeded before login but not asserted.
        account.firstName = "Ada";
        SXFIUserInfo user = CloudHost.loginAndSync("listener@example.com", "secret1");
        // The URL resource the sync stores is the gateway's own base URL, the same one
        // CloudHost.start put in ApiUrls.apiBaseUrl.
        assertEquals(gateway.baseUrl(), user.getURLResource());
        assertTrue(gateway.requests.toString(), gateway.requests.contains("GET /v1/urls/me/base"));
        assertTrue(SXFIAccountMgr.getInstance().isLoggedIn());
        // The account has no personal head profiles, so the measured list may be null or empty,
        // and both pass.
        assertTrue(user.getMeasuredProfileList() == null || user.getMeasuredProfileList().isEmpty());
    }

    @Test
    public void syncGoesOnPastAStepTheGatewayFails() throws Exception {
        // the product list status answers a server error: the later steps still run and the data gets ready
        gateway.forcedStatus.put("GET productjsons/status", 500);
        // loginAndSync returns the user whether or not the data got ready within its 600 waits, so
        // the next assert is the real check.
        SXFIUserInfo user = CloudHost.loginAndSync("listener@example.com", "secret1");
        assertTrue(user.isUserDataReadyToUse());
        // The personal head profile request still reached the gateway despite the 500 on the
        // product list status.
        assertTrue(gateway.requests.toString(), gateway.requests.contains("GET /v1/users/me/personalheadprofilecluster?mrrVer=1"));
    }

    @Test
    public void geqAppDataRoundTrip() throws Exception {
        assertNotNull(CloudHost.loginAndSync("listener@example.com", "secret1"));
        // Ten gains mixing zeros, negatives and positives, compared below with a delta of 0, so
        // they must survive the trip through the gateway exactly.
        float[] bands = {1f, 2f, 0f, -1f, -2f, 0f, 3f, 1f, 0f, 2f};
        AtomicInteger cached = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().cacheAppDataGEQ("Mine", bands, 1f, -1f, (code, error) -> cached.set(code));
        assertEquals(100, CloudHost.await(cached));
        // The cache call stored its data under the geq_config key of the account's app data.
        assertTrue(account.appData.containsKey("geq_config"));

        AtomicInteger got = new AtomicInteger(-100);
        AtomicReference<float[]> gains = new AtomicReference<>();
        // Reads the stored entry back; eq is the gains array compared against bands.
        SXFIAccountMgr.getInstance().getAppDataGEQ((code, data, applied, eq, min, max, time, error) -> {
            gains.set(eq);
            got.set(code);
        });
        assertEquals(100, CloudHost.await(got));
        assertArrayEquals(bands, gains.get(), 0f);
    }

    /** A null among a headphone's compensation entries in the product list the sync loads: the list loads without it. */
    @Test
    public void productListWithANullCompensationEntry() throws Exception {
        // hcp3 holds a JSON null first and "unified" second, so the null sits among valid entries
        // of the same product.
        JsonArray hcp3 = new JsonArray();
        hcp3.add(JsonNull.INSTANCE);
        hcp3.add("unified");
        JsonObject compensation = new JsonObject();
        compensation.add("hcp3", hcp3);
        JsonObject product = new JsonObject();
        product.addProperty("hpId", "hp-9");
        product.addProperty("name", "Studio One");
        product.add("compensation", compensation);
        gateway.products.add(product);
        // The device manager is a singleton that may hold products from an earlier test, so its
        // list is emptied before the sync loads this one.
        SXFIDeviceManager.getInstance().productInfoList.clear();
        assertNotNull(CloudHost.loginAndSync("listener@example.com", "secret1"));
        AtomicInteger status = new AtomicInteger(-100);
        AtomicReference<ArrayList> products = new AtomicReference<>();
        // As HpeqEffectManager refreshes the supported headphones.
        SXFIAccountMgr.getInstance().getSupportedProducts((code, list, error) -> {
            products.set(list);
            status.set(code);
        });
        assertEquals(100, CloudHost.await(status));
        // One product despite the null entry: the null is dropped, not the whole product, and
        // "unified" is still supported.
        assertEquals(1, products.get().size());
        assertTrue(((SXFIProductInfo) products.get().get(0)).isHCP3Supported("unified"));
        // Emptied again so the seeded product does not reach later tests in this JVM.
        SXFIDeviceManager.getInstance().productInfoList.clear();
    }
}
