/*
 * Exercises SXFIAccountMgr's account calls against a CloudGateway that CloudHost starts fresh for
 * each test and stops afterward. Each call reports through a callback that stores its status code
 * in an atomic seeded with -100, and CloudHost.await returns it for comparison with 100. The tests
 * then read the gateway's users, requests, mails and passcodes to confirm the call's effect. Some
 * steps need a signed-in user, so loginAndSync or a social registration comes first.
 */
package com.fennolor.sxfireadyhostsdk;

import static org.junit.Assert.assertEquals;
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
        // Each test gets its own gateway, so users, mails and passcodes do not carry over between
        // tests.
        gateway = CloudHost.start();
    }

    @After
    public void tearDown() {
        CloudHost.stop(gateway);
    }

    @Test
    public void socialRegisterThenSocialLogin() throws Exception {
        AtomicInteger registered = new AtomicInteger(-100);
        // As ActionClickListener calls it for a Facebook sign-up: id, provider user id, open id, token, -, provider.
        SXFIAccountMgr.getInstance().registerSocialAccount("fb@example.com", "fb-user-1", null, "fb-token", null,
                "facebook", true, (code, info, error) -> registered.set(code));
        // After the sign-up succeeds, awaitSync waits for its follow-up work before logging out.
        // The logout makes the login that follows start from a signed-out state.
        assertEquals(100, CloudHost.await(registered));
        CloudHost.awaitSync();
        AtomicInteger loggedOut = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().logout((code, error) -> loggedOut.set(code));
        assertEquals(100, CloudHost.await(loggedOut));

        AtomicInteger loggedIn = new AtomicInteger(-100);
        // As LoginResultHandler calls it with the token Facebook's sign-in gave.
        SXFIAccountMgr.getInstance().loginSocialAccount(null, "fb-user-1", null, "fb-token-2", "facebook",
                (code, info, error) -> loggedIn.set(code));
        // The second token differs from the one used at sign-up; the login must still succeed by
        // provider and user id.
        assertEquals(100, CloudHost.await(loggedIn));
        assertTrue(gateway.requests.contains("POST /v1/users/tokenlogin"));
        // The manager must report the session as active after the social login.
        assertTrue(SXFIAccountMgr.getInstance().isLoggedIn());
    }

    @Test
    public void passwordResetByMail() throws Exception {
        // Seeds the account whose reset mail is requested.
        gateway.addUser("listener@example.com", "old-secret");
        AtomicInteger status = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().requestResetPasswordMailer("email", "listener@example.com", (code, error) -> status.set(code));
        assertEquals(100, CloudHost.await(status));
        assertTrue(gateway.mails.contains("listener@example.com"));
    }

    @Test
    public void phoneAndEmailVerification() throws Exception {
        AtomicInteger otp = new AtomicInteger(-100);
        // Requests a code for a phone number; the gateway must then hold a passcode for it.
        SXFIAccountMgr.getInstance().requestSendVerificationCode("+6512345678", (code, error) -> otp.set(code));
        assertEquals(100, CloudHost.await(otp));
        assertNotNull(gateway.passcodeFor("+6512345678"));

        // addUser returns the stored user record, and it is marked unverified so the email
        // verification below changes it.
        gateway.addUser("listener@example.com", "secret1").verified = false;
        // Signs in first, since the verification email and passcode calls below pass no user id.
        CloudHost.loginAndSync("listener@example.com", "secret1");
        AtomicInteger mail = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().requestAccountVerificationEmail((code, error) -> mail.set(code));
        assertEquals(100, CloudHost.await(mail));
        assertTrue(gateway.mails.contains("listener@example.com"));

        AtomicInteger requested = new AtomicInteger(-100);
        AtomicInteger verified = new AtomicInteger(-100);
        // Records only the passcode request and the email verification. The reset-password and
        // 3rdParty callbacks stay empty.
        OnAccountVerificationListener listener = new OnAccountVerificationListener() {
            @Override public void onPasscodeRequest(int code, int userType, SXFIServerErrorInfo error) { requested.set(code); }
            @Override public void onVerifyResetPasswordPasscode(int code, String token, int userType, SXFIServerErrorInfo error) { }
            @Override public void onVerifyEmailWithPasscode(int code, SXFIServerErrorInfo error) { verified.set(code); }
            @Override public void onPasscodeRequest3rdParty(int code, int userType, RegionType region, SXFIServerErrorInfo error) { }
        };
        SXFIAccountMgr.getInstance().requestVerifyEmailPasscode(listener);
        assertEquals(100, CloudHost.await(requested));
        // Verifies with the passcode the gateway issued, which must flip the stored user to
        // verified.
        SXFIAccountMgr.getInstance().verifyEmailUsingPasscode(gateway.passcodeFor("listener@example.com"), listener);
        assertEquals(100, CloudHost.await(verified));
        assertTrue(gateway.users.get("listener@example.com").verified);
    }

    @Test
    public void queryUserIdAlreadyRegistered() throws Exception {
        // The queried id must already exist for isExist to be true.
        gateway.addUser("listener@example.com", "secret1");
        AtomicInteger status = new AtomicInteger(-100);
        AtomicReference<Boolean> exists = new AtomicReference<>();
        // The callback sets exists before status, so once await sees the code, exists is set.
        SXFIAccountMgr.getInstance().queryUserIdAlreadyRegistered("email", "listener@example.com", (code, type, isExist, error) -> {
            exists.set(isExist);
            status.set(code);
        });
        assertEquals(100, CloudHost.await(status));
        assertTrue(exists.get());
    }
}
