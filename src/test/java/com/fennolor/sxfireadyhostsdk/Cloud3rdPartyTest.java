/*
 * Runs SXFIAccountMgr's 3rdParty account calls against a CloudGateway started by CloudHost. All
 * four ApiUrls gateway fields point at its baseUrl, so whichever one a call picks reaches it. Each
 * callback stores its status code in an atomic seeded with -100, CloudHost.await reads it back,
 * and the tests expect 100. The tests then read the gateway's users, tokens, requests, mails and
 * passcodes to confirm the call took effect. tearDown restores the saved URLs and stops the
 * gateway.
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
 * The *3rdParty forms (the app signing a user in for another app, on a gateway it picks by region)
 * against the gateway stand-in: register and log in (email and social), and the password reset by mail
 * and by passcode.
 */
@RunWith(RobolectricTestRunner.class)
public class Cloud3rdPartyTest {
    /**
     * Replaced by a new gateway before each test.
     */
    private CloudGateway gateway;
    /**
     * Field initialisers run before setUp, so the original URLs are saved before setUp overwrites
     * them. tearDown restores them by the same index order.
     */
    private final String[] gateways = {ApiUrls.globalGatewayUrl, ApiUrls.globalStagingGatewayUrl, ApiUrls.productionApiUrl, ApiUrls.stagingApiUrl};

    @Before
    public void setUp() throws Exception {
        gateway = CloudHost.start();
        // The gateways these forms pick (by region, or production/staging) point at the stand-in.
        ApiUrls.globalGatewayUrl = ApiUrls.globalStagingGatewayUrl = gateway.baseUrl();
        // Must happen before any account call, since the calls read these static fields to find
        // their gateway.
        ApiUrls.productionApiUrl = ApiUrls.stagingApiUrl = gateway.baseUrl();
    }

    @After
    public void tearDown() {
        ApiUrls.globalGatewayUrl = gateways[0];
        ApiUrls.globalStagingGatewayUrl = gateways[1];
        ApiUrls.productionApiUrl = gateways[2];
        ApiUrls.stagingApiUrl = gateways[3];
        CloudHost.stop(gateway);
    }

    @Test
    public void registerThenLogin3rdParty() throws Exception {
        // -100 differs from the expected 100, so a callback that never runs cannot pass the
        // assertion.
        AtomicInteger registered = new AtomicInteger(-100);
        // As ActionClickListener's sign-up for another app calls it.
        SXFIAccountMgr.getInstance().registerAccount3rdParty("email", "other@example.com", "secret3", null, null, true, false,
                (code, info, error) -> registered.set(code));
        assertEquals(100, CloudHost.await(registered));
        // Registration must leave the account in the gateway's user table.
        assertTrue(gateway.users.containsKey("other@example.com"));

        AtomicInteger loggedIn = new AtomicInteger(-100);
        AtomicReference<SXFIUserInfo> user = new AtomicReference<>();
        // As LoginCompleteListener2 calls it.
        SXFIAccountMgr.getInstance().loginAccount3rdParty("email", "other@example.com", "secret3", false, (code, info, error) -> {
            user.set(info);
            loggedIn.set(code);
        });
        assertEquals(100, CloudHost.await(loggedIn));
        // The token the login callback returned must be one the gateway issued.
        assertTrue(gateway.tokens.containsKey(user.get().getUserToken()));
    }

    @Test
    public void passwordResetByPasscode3rdParty() throws Exception {
        // Seeds the account the reset works on, with a password the test later checks was
        // replaced.
        gateway.addUser("other@example.com", "old-secret");
        AtomicInteger requested = new AtomicInteger(-100);
        AtomicInteger verified = new AtomicInteger(-100);
        AtomicReference<String> resetToken = new AtomicReference<>();
        // Only the 3rdParty passcode request and the reset-passcode verification record anything.
        // The other callbacks are left empty.
        OnAccountVerificationListener listener = new OnAccountVerificationListener() {
            @Override public void onPasscodeRequest(int code, int userType, SXFIServerErrorInfo error) { }
            @Override public void onVerifyResetPasswordPasscode(int code, String token, int userType, SXFIServerErrorInfo error) {
                resetToken.set(token);
                verified.set(code);
            }
            @Override public void onVerifyEmailWithPasscode(int code, SXFIServerErrorInfo error) { }
            @Override public void onPasscodeRequest3rdParty(int code, int userType, RegionType region, SXFIServerErrorInfo error) { requested.set(code); }
        };
        SXFIAccountMgr.getInstance().requestPasswordResetPasscode3rdParty("other@example.com", null, false, listener);
        assertEquals(100, CloudHost.await(requested));
        // Verifies with the passcode the gateway issued for the address, read straight from the
        // gateway.
        SXFIAccountMgr.getInstance().verifyResetPasswordPasscode3rdParty("other@example.com", null,
                gateway.passcodeFor("other@example.com"), false, RegionType.GLOBAL, listener);
        assertEquals(100, CloudHost.await(verified));
        // The token from verification is what resetUserPassword3rdParty below requires.
        assertNotNull(resetToken.get());

        AtomicInteger reset = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().resetUserPassword3rdParty(resetToken.get(), "new-secret", false, RegionType.GLOBAL,
                (code, error) -> reset.set(code));
        assertEquals(100, CloudHost.await(reset));
        // The gateway's stored password must now be the new one.
        assertEquals("new-secret", gateway.users.get("other@example.com").password);
    }

    @Test
    public void socialRegisterThenSocialLogin3rdParty() throws Exception {
        AtomicInteger registered = new AtomicInteger(-100);
        // Social sign-up with the user id g-user-1, which the login below reuses with a different
        // token.
        SXFIAccountMgr.getInstance().registerSocialAccount3rdParty("g@example.com", "g-user-1", null, "g-token", null, "google",
                true, false, (code, info, error) -> registered.set(code));
        assertEquals(100, CloudHost.await(registered));

        AtomicInteger loggedIn = new AtomicInteger(-100);
        // As LoginFragment calls it with the token Google's sign-in gave.
        SXFIAccountMgr.getInstance().loginSocialAccount3rdParty("g@example.com", "g-user-1", null, "g-token-2", "google", false,
                (code, info, error) -> loggedIn.set(code));
        assertEquals(100, CloudHost.await(loggedIn));
        // The social login must reach the gateway's token-login endpoint.
        assertTrue(gateway.requests.contains("POST /v1/users/tokenlogin"));
    }

    @Test
    public void passwordResetByMail3rdParty() throws Exception {
        // The mailer needs an existing account, and the gateway records mail sent to it.
        gateway.addUser("other@example.com", "old-secret");
        AtomicInteger status = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().requestResetPasswordMailer3rdParty("email", "other@example.com", false, (code, error) -> status.set(code));
        assertEquals(100, CloudHost.await(status));
        // The gateway's mail log must show the reset mail.
        assertTrue(gateway.mails.contains("other@example.com"));
    }
}
