package com.fennolor.sxfireadyhostsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cloud.CloudGateway;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The licence gate, the gateway's HTTP statuses as SDK codes, and an expired session token. */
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
        gateway.stop();
    }

    @Test
    public void licenceGateRefusesWithoutDecryptedLicence() throws Exception {
        // What Common.onCreate leaves: the native licence decryption refused, no licence bytes.
        BaseAccountMgr.getInstance().licenseBytes = null;
        AtomicInteger status = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().loginAccount("email", "listener@example.com", "secret1", (code, info, error) -> status.set(code));
        assertEquals(404, status.get());
        assertTrue(gateway.requests.isEmpty());
    }

    @Test
    public void activationStaysNoAfterLogin() throws Exception {
        SXFIUserInfo user = CloudHost.loginAndSync("listener@example.com", "secret1");
        assertEquals("no", user.getUserActivationStatus());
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
    public void expiredTokenLogsUserOut() throws Exception {
        assertNotNull(CloudHost.loginAndSync("listener@example.com", "secret1"));
        gateway.tokens.clear();
        AtomicInteger status = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().changePassword("secret1", "secret2", (code, error) -> status.set(code));
        assertEquals(111, CloudHost.await(status));
        assertFalse(SXFIAccountMgr.getInstance().isLoggedIn());
    }
}
