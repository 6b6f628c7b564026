package com.fennolor.sxfireadyhostsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cloud.CloudGateway;

import com.fennolor.sxfireadyhostsdk.interfaces.OnAccountVerificationListener;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account jobs through SXFIAccountMgr against the gateway stand-in: register and delete, password reset by passcode. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
    private CloudGateway gateway;

    @Before
    public void setUp() throws Exception {
        gateway = CloudHost.start();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void registerThenDeleteAccount() throws Exception {
        AtomicInteger status = new AtomicInteger(-100);
        // As the app's sign-up screen calls it (ActionClickListener).
        SXFIAccountMgr.getInstance().registerAccount("email", "new@example.com", "secret2", null, null, true,
                (code, info, error) -> status.set(code));
        assertEquals(100, CloudHost.await(status));
        assertTrue(gateway.users.containsKey("new@example.com"));

        CloudHost.awaitSync();
        AtomicInteger deleted = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().deleteAccount((code, error) -> deleted.set(code));
        assertEquals(100, CloudHost.await(deleted));
        assertFalse(gateway.users.containsKey("new@example.com"));
    }

    @Test
    public void passwordResetByPasscode() throws Exception {
        gateway.addUser("listener@example.com", "old-secret");
        AtomicInteger requested = new AtomicInteger(-100);
        AtomicInteger verified = new AtomicInteger(-100);
        AtomicReference<String> resetToken = new AtomicReference<>();
        OnAccountVerificationListener listener = new OnAccountVerificationListener() {
            @Override public void onPasscodeRequest(int code, int userType, SXFIServerErrorInfo error) { requested.set(code); }
            @Override public void onVerifyResetPasswordPasscode(int code, String token, int userType, SXFIServerErrorInfo error) {
                resetToken.set(token);
                verified.set(code);
            }
            @Override public void onVerifyEmailWithPasscode(int code, SXFIServerErrorInfo error) { }
            @Override public void onPasscodeRequest3rdParty(int code, int userType, RegionType region, SXFIServerErrorInfo error) { }
        };
        SXFIAccountMgr.getInstance().requestPasswordResetPasscode("listener@example.com", null, listener);
        assertEquals(100, CloudHost.await(requested));
        String passcode = gateway.passcodeFor("listener@example.com");
        assertNotNull(passcode);

        SXFIAccountMgr.getInstance().verifyResetPasswordPasscode("listener@example.com", null, passcode, listener);
        assertEquals(100, CloudHost.await(verified));
        assertNotNull(resetToken.get());

        AtomicInteger reset = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().resetUserPassword(resetToken.get(), "new-secret", (code, error) -> reset.set(code));
        assertEquals(100, CloudHost.await(reset));
        assertEquals(100, CloudHost.login("listener@example.com", "new-secret"));
    }
}
