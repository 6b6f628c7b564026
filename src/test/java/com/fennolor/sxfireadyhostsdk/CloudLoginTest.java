/*
 * Checks that an email login with a wrong password fails and leaves no session token on the
 * gateway; setUp starts a fresh gateway with one account and tearDown stops it.
 */
package com.fennolor.sxfireadyhostsdk;

import static org.junit.Assert.assertTrue;


import cloud.CloudGateway;

import java.util.concurrent.atomic.AtomicInteger;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Email login and logout, and QR login, through SXFIAccountMgr against the gateway stand-in, behind
 * the licence gate (see CloudHost).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {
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
    public void wrongPasswordIsRefused() throws Exception {
        AtomicInteger status = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().loginAccount("email", "listener@example.com", "wrong",
                (code, info, error) -> status.set(code));
        CloudHost.await(status);
        // Any code other than success (100) or the unanswered -100 passes, so the exact failure
        // code is left open.
        assertTrue(status.get() != 100 && status.get() != -100);
        // The gateway holds no token after the refused login.
        assertTrue(gateway.tokens.isEmpty());
    }

}
