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

import com.fennolor.sxfireadyhostsdk.interfaces.OnQRCodeScannerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    public void loginWithEmailGetsTokenFromGateway() throws Exception {
        AtomicInteger status = new AtomicInteger(-100);
        AtomicReference<SXFIUserInfo> user = new AtomicReference<>();
        SXFIAccountMgr.getInstance().loginAccount("email", "listener@example.com", "secret1",
                (code, info, error) -> {
                    status.set(code);
                    user.set(info);
                });
        assertEquals(100, CloudHost.await(status));
        assertNotNull(user.get());
        assertTrue(gateway.tokens.containsKey(user.get().getUserToken()));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        AtomicInteger status = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().loginAccount("email", "listener@example.com", "wrong",
                (code, info, error) -> status.set(code));
        CloudHost.await(status);
        assertTrue(status.get() != 100 && status.get() != -100);
        assertTrue(gateway.tokens.isEmpty());
    }

    @Test
    public void logoutDeletesTokenAtGateway() throws Exception {
        assertNotNull(CloudHost.loginAndSync("listener@example.com", "secret1"));
        AtomicInteger status = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().logout((code, error) -> status.set(code));
        assertEquals(100, CloudHost.await(status));
        assertTrue(gateway.tokens.isEmpty());
        assertTrue(gateway.requests.contains("DELETE /v1/users/me/token"));
        assertTrue(!SXFIAccountMgr.getInstance().isLoggedIn());
    }

    @Test
    public void qrLoginFromScannedCode() throws Exception {
        assertNotNull(CloudHost.loginAndSync("listener@example.com", "secret1"));
        AtomicInteger tokenStatus = new AtomicInteger(-100);
        AtomicReference<SXFIQRCodeOperation> operation = new AtomicReference<>();
        AtomicInteger loginStatus = new AtomicInteger(-100);
        OnQRCodeScannerListener listener = new OnQRCodeScannerListener() {
            @Override public void onRequestQRTokenComplete(SXFIQRCodeOperation op, int code, SXFIServerErrorInfo info) {
                operation.set(op);
                tokenStatus.set(code);
            }
            @Override public void onComplete(String qrToken, int code, SXFIServerErrorInfo info) { loginStatus.set(code); }
        };
        // As ScanQRCodeFragment's scan result reaches it (TaskDispatcher), then the acknowledgment screen.
        SXFIAccountMgr.getInstance().requestQRCodeToken("LGN desktop-session-1", listener);
        assertEquals(100, CloudHost.await(tokenStatus));
        assertNotNull(operation.get().getQrCodeToken());
        SXFIAccountMgr.getInstance().processQRCodeOperation(operation.get(), listener);
        assertEquals(100, CloudHost.await(loginStatus));
        assertEquals(1, gateway.qrLogins.size());
    }
}
