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

/**
 * Account jobs through SXFIAccountMgr against the gateway stand-in: register (email and social) and
 * delete, social login, password change and reset (mail, passcode), phone and email verification,
 * the registered-user query.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
    private CloudGateway gateway;

    @Before
    public void setUp() throws Exception {
        gateway = CloudHost.start();
    }

    @After
    public void tearDown() {
        CloudHost.stop(gateway);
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

    @Test
    public void socialRegisterThenSocialLogin() throws Exception {
        AtomicInteger registered = new AtomicInteger(-100);
        // As ActionClickListener calls it for a Facebook sign-up: id, provider user id, open id, token, -, provider.
        SXFIAccountMgr.getInstance().registerSocialAccount("fb@example.com", "fb-user-1", null, "fb-token", null,
                "facebook", true, (code, info, error) -> registered.set(code));
        assertEquals(100, CloudHost.await(registered));
        CloudHost.awaitSync();
        AtomicInteger loggedOut = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().logout((code, error) -> loggedOut.set(code));
        assertEquals(100, CloudHost.await(loggedOut));

        AtomicInteger loggedIn = new AtomicInteger(-100);
        // As LoginResultHandler calls it with the token Facebook's sign-in gave.
        SXFIAccountMgr.getInstance().loginSocialAccount(null, "fb-user-1", null, "fb-token-2", "facebook",
                (code, info, error) -> loggedIn.set(code));
        assertEquals(100, CloudHost.await(loggedIn));
        assertTrue(gateway.requests.contains("POST /v1/users/tokenlogin"));
        assertTrue(SXFIAccountMgr.getInstance().isLoggedIn());
    }

    @Test
    public void changePassword() throws Exception {
        gateway.addUser("listener@example.com", "old-secret");
        CloudHost.loginAndSync("listener@example.com", "old-secret");
        AtomicInteger changed = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().changePassword("old-secret", "new-secret", (code, error) -> changed.set(code));
        assertEquals(100, CloudHost.await(changed));
        assertEquals("new-secret", gateway.users.get("listener@example.com").password);
    }

    @Test
    public void passwordResetByMail() throws Exception {
        gateway.addUser("listener@example.com", "old-secret");
        AtomicInteger status = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().requestResetPasswordMailer("email", "listener@example.com", (code, error) -> status.set(code));
        assertEquals(100, CloudHost.await(status));
        assertTrue(gateway.mails.contains("listener@example.com"));
    }

    @Test
    public void phoneAndEmailVerification() throws Exception {
        AtomicInteger otp = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().requestSendVerificationCode("+6512345678", (code, error) -> otp.set(code));
        assertEquals(100, CloudHost.await(otp));
        assertNotNull(gateway.passcodeFor("+6512345678"));

        gateway.addUser("listener@example.com", "secret1").verified = false;
        CloudHost.loginAndSync("listener@example.com", "secret1");
        AtomicInteger mail = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().requestAccountVerificationEmail((code, error) -> mail.set(code));
        assertEquals(100, CloudHost.await(mail));
        assertTrue(gateway.mails.contains("listener@example.com"));

        AtomicInteger requested = new AtomicInteger(-100);
        AtomicInteger verified = new AtomicInteger(-100);
        OnAccountVerificationListener listener = new OnAccountVerificationListener() {
            @Override public void onPasscodeRequest(int code, int userType, SXFIServerErrorInfo error) { requested.set(code); }
            @Override public void onVerifyResetPasswordPasscode(int code, String token, int userType, SXFIServerErrorInfo error) { }
            @Override public void onVerifyEmailWithPasscode(int code, SXFIServerErrorInfo error) { verified.set(code); }
            @Override public void onPasscodeRequest3rdParty(int code, int userType, RegionType region, SXFIServerErrorInfo error) { }
        };
        SXFIAccountMgr.getInstance().requestVerifyEmailPasscode(listener);
        assertEquals(100, CloudHost.await(requested));
        SXFIAccountMgr.getInstance().verifyEmailUsingPasscode(gateway.passcodeFor("listener@example.com"), listener);
        assertEquals(100, CloudHost.await(verified));
        assertTrue(gateway.users.get("listener@example.com").verified);
    }

    @Test
    public void queryUserIdAlreadyRegistered() throws Exception {
        gateway.addUser("listener@example.com", "secret1");
        AtomicInteger status = new AtomicInteger(-100);
        AtomicReference<Boolean> exists = new AtomicReference<>();
        SXFIAccountMgr.getInstance().queryUserIdAlreadyRegistered("email", "listener@example.com", (code, type, isExist, error) -> {
            exists.set(isExist);
            status.set(code);
        });
        assertEquals(100, CloudHost.await(status));
        assertTrue(exists.get());
    }
}
