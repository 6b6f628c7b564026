/*
 * Robolectric tests of the forgot-password chain and the change-password checks, run against the
 * fake gateway in Start.gateway. The forgot-password test goes from the account-id screen to the
 * pin screen, takes that screen's result back to the first activity, and builds the new-password
 * screen from the result intent; each step waits on an asynchronous server answer. typePin fills
 * the six pin fields one digit each and advances the clock past the send delay. The
 * change-password test checks the local rules only, length then matching confirmation, through
 * toasts.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.FullScreenActivity;
import com.fennolor.apps.superxfiplayer.widgets.LockEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Start;

/** Forgot password (EnterAccountIdFragment, VerificationPinCodeFragment, NewPasswordFragment) and change password (CredentialsFragment). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordScreensTest {

    /**
     * Signs out after each test so a login made at the end of one test does not carry into the
     * next.
     */
    @After
    public void signOut() throws Exception {
        CloudState.signOut();
    }

    @Test
    public void forgotPasswordGoesFromTheEmailThroughThePinToANewPassword() throws Exception {
        CloudState.installProviders();
        // The fragment type extra picks which screen FullScreenActivity shows.
        Activity first = Start.launch("FullScreenActivity", null, "FullScreenActivity.FRAGMENT_TYPE=ForgetPasswordEnterUserIDFragment");
        CloudState.licencePassed();
        Start.gateway.addUser("listener@example.com", "old-password");
        EnterAccountIdFragment enter = (EnterAccountIdFragment) ((FragmentActivity) first).getSupportFragmentManager()
                .findFragmentByTag("ForgetPasswordEnterUserIDFragment");

        // Not an email address: the code's own error, no request.
        enter.accountIdField.setText("listener");
        first.findViewById(R.id.login_button).performClick();
        // The same message string the login screen shows for an invalid email is expected for an
        // address without "@".
        assertEquals(enter.getString(2131886534), ShadowToast.getTextOfLatestToast());
        // No passcode was issued, so the invalid address never reached the gateway.
        assertTrue(Start.gateway.passcodes.isEmpty());

        // An address with no account: the code's unknown-user text, no passcode.
        enter.accountIdField.setText("nobody@example.com");
        Start.tap(first.findViewById(R.id.login_button));
        // The earlier toast is still the latest one, so this waits for the exact unknown-user text
        // rather than for any toast.
        CloudState.await(() -> enter.getString(2131886558).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(enter.getString(2131886558), ShadowToast.getTextOfLatestToast());
        assertTrue(Start.gateway.passcodes.isEmpty());

        // The server's passcode reply opens the pin screen (request 10).
        enter.accountIdField.setText("listener@example.com");
        Start.tap(first.findViewById(R.id.login_button));
        // Peeking leaves the intent in the queue, so getNextStartedActivity below can still take
        // it.
        CloudState.await(() -> shadowOf(first).peekNextStartedActivity() != null);
        Start.screenshot(first);
        Intent pinIntent = shadowOf(first).getNextStartedActivity();
        assertEquals("VerificationPinCodeFragment", pinIntent.getStringExtra("FullScreenActivity.FRAGMENT_TYPE"));
        FullScreenActivity pinScreen = Robolectric.buildActivity(FullScreenActivity.class, pinIntent).setup().get();
        VerificationPinCodeFragment pin = (VerificationPinCodeFragment) pinScreen.getSupportFragmentManager()
                .findFragmentByTag("VerificationPinCodeFragment");
        assertFalse(pin.resendButton.isEnabled()); // the 60-second resend countdown runs

        // A wrong pin shows the invalid-pin state (122); the right one returns the passcode token.
        typePin(pin, "000000");
        CloudState.await(() -> pin.pinInvalid);
        assertTrue(pin.pinInvalid);
        // The gateway hands back the code it issued for this address, so the right pin is typed.
        typePin(pin, Start.gateway.passcodeFor("listener@example.com"));
        CloudState.await(pinScreen::isFinishing);
        assertEquals(100, shadowOf(pinScreen).getResultCode());
        Intent newPasswordIntent = shadowOf(pinScreen).getResultIntent();

        // The first screen hands the result on to the new-password screen (request 11).
        shadowOf(first).receiveResult(pinIntent, 100, newPasswordIntent);
        assertEquals("NewPasswordFragment", shadowOf(first).getNextStartedActivity().getStringExtra("FullScreenActivity.FRAGMENT_TYPE"));
        // The new-password screen is built from the pin screen's result intent, which carries the
        // passcode token.
        FullScreenActivity last = Robolectric.buildActivity(FullScreenActivity.class, newPasswordIntent).setup().get();
        // The new-password fragment is looked up under the pin screen's tag.
        NewPasswordFragment create = (NewPasswordFragment) last.getSupportFragmentManager().findFragmentByTag("VerificationPinCodeFragment");
        create.passcodeInput.setText("new-password");
        create.confirmInput.setText("new-password");
        last.findViewById(R.id.sign_in_button).performClick();
        // The password change is asynchronous, so this waits until the gateway stores the new
        // password.
        CloudState.await(() -> "new-password".equals(Start.gateway.users.get("listener@example.com").password));
        assertEquals("new-password", Start.gateway.users.get("listener@example.com").password);
        Start.screenshot(last);

        // Confirming the dialog logs in with the new password.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A token appears only once the login with the new password succeeds.
        CloudState.await(() -> !Start.gateway.tokens.isEmpty());
        assertFalse(Start.gateway.tokens.isEmpty());
    }

    /**
     * Clears the fields before typing, so a second call replaces the earlier pin; the code needs
     * at least six characters, or substring throws.
     */
    private static void typePin(VerificationPinCodeFragment pin, String code) {
        pin.clearPinFields(Boolean.TRUE);
        LockEditText[] fields = {pin.pinDigit1, pin.pinDigit2, pin.pinDigit3, pin.pinDigit4, pin.pinDigit5, pin.pinDigit6};
        // One character per field, in order, as a user types them.
        for (int i = 0; i < 6; i++) fields[i].setText(code.substring(i, i + 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the pin is sent 3 s after the last digit
    }

    @Test
    public void changePasswordNeedsEightCharactersAndAMatchingConfirmation() throws Exception {
        CloudState.installProviders();
        Activity activity = Start.launch("FullScreenActivity", null, "FullScreenActivity.FRAGMENT_TYPE=ChangePasswordFragment");
        CredentialsFragment credentials = (CredentialsFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("ChangePasswordFragment");
        credentials.firstPasswordField.setText("old-password");
        // Seven characters, one below the minimum of 8 passed to the message, so the length toast
        // is shown.
        credentials.secondPasswordField.setText("1234567");
        credentials.thirdPasswordField.setText("1234567");
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals(credentials.getString(2131886539, 8), ShadowToast.getTextOfLatestToast());

        credentials.secondPasswordField.setText("12345678");
        // The two passwords are long enough but differ in their last digit, so the mismatch
        // message is expected.
        credentials.thirdPasswordField.setText("12345679");
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals(credentials.getString(2131886521), ShadowToast.getTextOfLatestToast());
        Start.screenshot(activity);
    }
}
