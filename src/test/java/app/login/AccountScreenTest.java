/*
 * Each test logs in through the real login screen against Start.gateway, a test server whose
 * users, tokens and QR records the tests read back, then opens the account screen and presses one
 * of its buttons. Server calls run on the main looper (CloudState swaps in such an HTTP client),
 * so every wait goes through CloudState.await, which idles that looper until a condition holds.
 * The buttons are reached by field name: addAccountButton logs out, prefillButton changes the
 * password, activateButton scans a QR code and logoutButton deletes the account. The @After reset
 * ends the session so that the next login starts from nothing.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.FullScreenActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.SourceData;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Start;

/** The account screen (AccountFragment, "ManageAccountFragment") after a login: user id, activation, trial expiry, log out, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreenTest {
    private static final String EMAIL = "listener@example.com";
    /**
     * An epoch-millisecond expiry that the gateway stores for the user and that the trial test
     * formats back to compare with the displayed text.
     */
    private static final long TRIAL_EXPIRY = 2_000_000_000_000L;

    /**
     * Runs after every test: it waits for in-flight calls, restores the earlier HTTP client, logs
     * out if still logged in and clears SignedIn.
     */
    @After
    public void signOut() throws Exception {
        CloudState.signOut();
    }

    /** Logs in on the login screen, then opens the account screen from the menu's intent. */
    private static AccountFragment accountScreen() throws Exception {
        // Installed before the login screen launches, as a device's manifest would do at process
        // start.
        CloudState.installProviders();
        Activity loginScreen = Start.launch("FullScreenActivity", "com.fennolor.apps.superxfiplayer.ACTION_LOGIN",
                "com.fennolor.apps.superxfiplayer.EXTRA_START_WITH_LOGIN:bool=true");
        // This must run before the login click, because it installs the HTTP client whose calls
        // run on the main looper; otherwise await's idling would not drive them.
        CloudState.licencePassed();
        // The user and its trial activation must exist on the gateway before the login request
        // reaches it.
        Start.gateway.addUser(EMAIL, "correct-horse");
        Start.gateway.setActivation(EMAIL, "trial", TRIAL_EXPIRY);
        LoginFragment login = (LoginFragment) ((FragmentActivity) loginScreen).getSupportFragmentManager()
                .findFragmentByTag("LoginZiiServerFragment");
        login.emailField.setText(EMAIL);
        login.passwordField.setText("correct-horse");
        // The click sends the login; its answer is only processed while the main looper is idled,
        // which await does.
        loginScreen.findViewById(2131296778).performClick();
        // await returns quietly when its 10 s run out, so the assertion below is what fails on a
        // timeout.
        CloudState.await(() -> BaseAccountMgr.getInstance().userInfo != null && BaseAccountMgr.getInstance().userInfo.isUserDataReadyToUse());
        assertTrue(BaseAccountMgr.getInstance().userInfo.isUserDataReadyToUse());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoDetailViewActivity.class);
        intent.putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "ManageAccountFragment");
        // The intent carries the fragment type the menu would send; the fragment is then found
        // under that same tag.
        NoDetailViewActivity activity = Robolectric.buildActivity(NoDetailViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (AccountFragment) activity.getSupportFragmentManager().findFragmentByTag("ManageAccountFragment");
    }

    /**
     * Presses the positive button of the newest dialog, which is the confirmation that the log-out
     * and delete buttons raise.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theScreenShowsTheServersTrialAndLogsOut() throws Exception {
        AccountFragment account = accountScreen();
        assertEquals(EMAIL, account.userIdText.getText().toString());
        assertEquals(account.getString(R.string.activation_trial), account.activationStatusText.getText().toString());
        // Formatted with the same pattern and the default locale as the expected text, so the
        // comparison holds in any locale the JVM runs in.
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(TRIAL_EXPIRY);
        assertEquals(account.getString(R.string.trial_expiry, date), account.trialExpiryText.getText().toString());
        assertEquals(View.VISIBLE, account.trialExpiryText.getVisibility());
        Start.screenshot(account.requireActivity());

        // The second button logs out: the token is deleted at the server and the login screen opens.
        account.addAccountButton.performClick();
        // A logged-out session must hold no token at the gateway, and the waiting ends once the
        // token set is empty.
        confirm();
        CloudState.await(() -> Start.gateway.tokens.isEmpty());
        assertTrue(Start.gateway.tokens.isEmpty());
        assertFalse(BaseAccountMgr.getInstance().isUserLoggedIn());
        // The login screen is started from the application context, so its intent is read from the
        // application's shadow, prefilled with the user's email.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EMAIL, next.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_PREFILL_EMAIL"));
    }

    @Test
    public void theFirstButtonChangesThePassword() throws Exception {
        AccountFragment account = accountScreen();
        account.prefillButton.performClick();
        Intent change = shadowOf(account.requireActivity()).getNextStartedActivity();
        FullScreenActivity screen = Robolectric.buildActivity(FullScreenActivity.class, change).setup().get();
        // The three fields are the current password, the new password and its repeat.
        CredentialsFragment credentials = (CredentialsFragment) screen.getSupportFragmentManager().findFragmentByTag("ChangePasswordFragment");
        // A wrong current password: the code's own text for it, the password stays.
        credentials.firstPasswordField.setText("wrong-horse");
        credentials.secondPasswordField.setText("battery-staple");
        credentials.thirdPasswordField.setText("battery-staple");
        Start.tap(screen.findViewById(R.id.nextButton));
        // Waits for the toast rather than a server change, because a refused current password
        // leaves the gateway untouched, as the next line checks.
        CloudState.await(() -> credentials.getString(2131886522).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(credentials.getString(2131886522), ShadowToast.getTextOfLatestToast());
        assertEquals("correct-horse", Start.gateway.users.get(EMAIL).password);

        credentials.firstPasswordField.setText("correct-horse");
        Start.tap(screen.findViewById(R.id.nextButton));
        // The same form is sent again with the right current password, and the wait ends when the
        // gateway stores the new one.
        CloudState.await(() -> "battery-staple".equals(Start.gateway.users.get(EMAIL).password));
        assertEquals("battery-staple", Start.gateway.users.get(EMAIL).password);
        // The confirmation closes the screen.
        CloudState.await(() -> credentials.popupHelper == null);
        // After popupHelper clears, the confirmation dialog is dismissed and the looper run, and
        // only then is the screen expected to be finishing.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theThirdButtonScansAQrCodeToSignInElsewhere() throws Exception {
        AccountFragment account = accountScreen();
        // Granted before the scan screen opens, so it can use the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        account.activateButton.performClick();
        FullScreenActivity scanScreen = Robolectric.buildActivity(FullScreenActivity.class,
                shadowOf(account.requireActivity()).getNextStartedActivity()).setup().get();
        ScanQRCodeFragment scan = (ScanQRCodeFragment) scanScreen.getSupportFragmentManager().findFragmentByTag("ScanQRCodeFragment");

        // What the camera's decoder hands the scanner's callback: the QR text, its four corner points and
        // the frame's picture (no camera here: a blank frame).
        SourceData frame = new SourceData(new byte[640 * 480 * 3 / 2], 640, 480, ImageFormat.NV21, 0);
        // An NV21 frame holds a full-size luma plane plus chroma at half that size, so 640 × 480
        // needs 640 × 480 × 3 / 2 = 460800 bytes; the crop rectangle covers the whole frame.
        frame.setCropRect(new Rect(0, 0, 640, 480));
        ResultPoint[] corners = {new ResultPoint(100, 300), new ResultPoint(100, 100), new ResultPoint(300, 100), new ResultPoint(280, 280)};
        // The callback is called directly with the result the decoder would produce. getBitmap is
        // overridden to return a blank 320 × 240 bitmap, so the picture the callback reads does
        // not depend on converting the blank frame.
        scan.scanCallback.barcodeResult(new BarcodeResult(new Result("LGN desktop-session", null, corners, BarcodeFormat.QR_CODE), frame) {
            @Override public Bitmap getBitmap() {
                return Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            }
        });
        // peek waits without taking the intent; the next line then takes it.
        CloudState.await(() -> shadowOf(scanScreen).peekNextStartedActivity() != null);
        Intent acknowledge = shadowOf(scanScreen).getNextStartedActivity();
        assertEquals("ScanQRCodeLoginFragment", acknowledge.getStringExtra("FullScreenActivity.FRAGMENT_TYPE"));

        // The acknowledgment screen: agree, continue, and the server takes the login for the other device.
        FullScreenActivity ackScreen = Robolectric.buildActivity(FullScreenActivity.class, acknowledge).setup().get();
        ScanQRLoginAcknowledgmentFragment ack = (ScanQRLoginAcknowledgmentFragment) ackScreen.getSupportFragmentManager()
                .findFragmentByTag("ScanQRCodeLoginFragment");
        // The agreement must be checked before continue is pressed.
        ack.agreeCheckBox.setChecked(true);
        ack.continueButton.performClick();
        CloudState.await(() -> !Start.gateway.qrLogins.isEmpty());
        assertEquals(1, Start.gateway.qrLogins.size());
        assertTrue(Start.gateway.qrTokens.isEmpty()); // the scanned code's token was used
        Start.screenshot(ackScreen);
    }

    @Test
    public void theLastButtonDeletesTheAccount() throws Exception {
        AccountFragment account = accountScreen();
        // Deleting also needs the confirmation dialog; success means the gateway has no users left
        // and the SDK reports no login.
        account.logoutButton.performClick();
        confirm();
        CloudState.await(() -> Start.gateway.users.isEmpty());
        assertTrue(Start.gateway.users.isEmpty());
        assertFalse(BaseAccountMgr.getInstance().isUserLoggedIn());
    }
}
