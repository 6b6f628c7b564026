package com.fennolor.sxfireadyhostsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cloud.CloudGateway;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** initialize and the licence gate, the gateway's HTTP statuses as SDK codes, retries, and an expired session token. */
@RunWith(RobolectricTestRunner.class)
public class CloudGateTest {
    private CloudGateway gateway;

    @Before
    public void setUp() throws Exception {
        gateway = CloudHost.start();
        gateway.addUser("listener@example.com", "secret1");
    }

    @After
    public void tearDown() {
        CloudHost.stop(gateway);
    }

    @Test
    public void initializeRefusesLicenceAndGatesCalls() throws Exception {
        // The SDK as the app process finds it: nothing set up, nothing decrypted.
        BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
        accountMgr.appContext = null;
        accountMgr.licenseBytes = null;
        BaseAccountMgr.isInitializing = false;
        SdkUtils.pendingCacheWrite = false;
        SdkUtils.cachedToken = null;
        // As Common.onCreate calls it.
        SXFIAccountMgr.getInstance().initialize(RuntimeEnvironment.getApplication(), new byte[0]);
        // The native decryption refuses the licence: every call is refused before any request.
        assertNull(accountMgr.licenseBytes);
        AtomicInteger status = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().loginAccount("email", "listener@example.com", "secret1", (code, info, error) -> status.set(code));
        assertEquals(404, status.get());
        assertTrue(gateway.requests.isEmpty());
    }

    @Test
    public void httpStatusesMapToSdkCodes() throws Exception {
        // A 404 carrying an error body is passed to mapErrorCode as "has cached data": a plain failure, 101.
        int[][] cases = {{401, 111}, {403, 112}, {404, 101}, {429, 109}};
        for (int[] c : cases) {
            gateway.forcedStatus.put("POST users/login", c[0]);
            assertEquals("HTTP " + c[0], c[1], CloudHost.login("listener@example.com", "secret1"));
        }
    }

    @Test
    public void gatewayBusyIsRetried() throws Exception {
        // 503 twice, then the login goes through on the second retry.
        gateway.forcedStatus.put("POST users/login", 503);
        gateway.forcedTimes.put("POST users/login", 2);
        assertEquals(100, CloudHost.login("listener@example.com", "secret1"));
        assertEquals(3, gateway.requests.stream().filter(r -> r.equals("POST /v1/users/login")).count());

        // Busy on every try: three retries, then a plain failure.
        CloudHost.stop(gateway);
        gateway = CloudHost.start();
        gateway.addUser("listener@example.com", "secret1");
        gateway.forcedStatus.put("POST users/login", 503);
        assertEquals(101, CloudHost.login("listener@example.com", "secret1"));
        assertEquals(4, gateway.requests.stream().filter(r -> r.equals("POST /v1/users/login")).count());
    }

    @Test
    public void expiredTokenLogsUserOut() throws Exception {
        assertNotNull(CloudHost.loginAndSync("listener@example.com", "secret1"));
        gateway.tokens.clear();
        AtomicInteger status = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().changePassword("secret1", "secret2", (code, error) -> status.set(code));
        assertEquals(111, CloudHost.await(status));
        assertFalse(SXFIAccountMgr.getInstance().isLoggedIn());
    }

    @Test
    public void expiredTokenOnHeadphoneDataLogsUserOut() throws Exception {
        // No cloud debug listener is registered, as in the app.
        assertNotNull(CloudHost.loginAndSync("listener@example.com", "secret1"));
        SdkUtils.cachedAppId = "app-auth-1"; // the licence's product auth id
        try {
            gateway.forcedStatus.put("GET products/app-auth-1/hcp", 401);
            AtomicInteger status = new AtomicInteger(-100);
            // The SDK's generic headphone, which needs no product list.
            SXFIAccountMgr.getInstance().setActiveProduct(new SXFIProductInfo("01ef396308aa6504d6147ef6b5ce2477",
                    "Unknown Headphone", "<Unknown>", "HPType_OverEar", "none", false, true, null), (code, error) -> status.set(code));
            assertEquals(111, CloudHost.await(status));
            assertTrue(gateway.requests.toString(), gateway.requests.stream().anyMatch(r -> r.startsWith("GET /v1/products/app-auth-1/hcp")));
            assertFalse(SXFIAccountMgr.getInstance().isLoggedIn());
        } finally {
            SdkUtils.cachedAppId = null;
        }
    }
}
