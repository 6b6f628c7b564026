/*
 * Robolectric test of phone sign-up from the number screen through the terms screen to OTP entry,
 * against the fake gateway in Start.gateway. A ResendCodeTimer placed in the application's
 * pendingDevice before launch carries the login type and password that the phone screens read.
 * Each screen's next step is taken from the started-activity queue and built by hand, and the
 * clock is advanced to release the resend button. The @After method signs out and clears
 * pendingDevice, because it lives on the application object that outlives each test.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.registration.OtpFragment;
import app.registration.PhoneNumberFragment;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.FullScreenActivity;
import com.fennolor.apps.superxfiplayer.activities.InfoActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.utils.ResendCodeTimer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Start;

/** Phone sign-up: number check (PhoneNumberFragment), terms, the code sent, OTP entry with the 60-second resend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSignUpTest {

    @After
    public void signOut() throws Exception {
        // pendingDevice is a field of the application, so it is cleared here so it does not reach
        // the next test.
        CloudState.signOut();
        ((Common) Common.appContext).pendingDevice = null;
    }

    @Test
    public void aPhoneNumberIsCheckedSentACodeAndRegisteredWithIt() throws Exception {
        CloudState.installProviders();
        // What the sign-up screen leaves for the phone screens (as LoginFragment.startPrivacyPolicy does):
        // login type 1 = phone, the password in the suffix.
        ((Common) Common.appContext).pendingDevice = new ResendCodeTimer(1, "SXFI", false, true, null, null, null, "phone-pass1", null);
        // The fragment type extra makes FullScreenActivity open the phone number screen.
        Activity activity = Start.launch("FullScreenActivity", null, "FullScreenActivity.FRAGMENT_TYPE=MobileConfirmationFragment");
        CloudState.licencePassed();
        PhoneNumberFragment phone = (PhoneNumberFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("MobileConfirmationFragment");

        // Only an E.164 number goes to the server.
        phone.countryCodeView.setText("+65");
        // The number contains a letter, so it cannot form an E.164 number.
        phone.phoneInput.setText("91a4");
        activity.findViewById(R.id.button_next).performClick();
        assertEquals(phone.getString(R.string.xfi_user_register_phone_empty_msg), ShadowToast.getTextOfLatestToast());
        // No progress dialog was created, so no request started for the invalid number.
        assertNull(phone.progressDialog);

        // A new number: the terms screen first (request 5), whose button asks for a code.
        phone.phoneInput.setText("9123 4567");
        activity.findViewById(R.id.button_next).performClick();
        // The country code and the digits are joined with the space removed: "+65" and "9123 4567"
        // give "+6591234567".
        assertEquals("+6591234567", phone.userData.number);
        CloudState.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals("PrivacyPolicyFragment", terms.getStringExtra("InfoActivity.FRAGMENT_TYPE"));
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, terms).setup().get();
        PrivacyFragment privacy = (PrivacyFragment) info.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyFragment");
        // Both boxes are checked before the action is clicked, so the click asks the server for a
        // code.
        privacy.termsCheckBox.setChecked(true);
        privacy.privacyCheckBox.setChecked(true);
        privacy.actionTextView.performClick();
        CloudState.await(() -> shadowOf(info).peekNextStartedActivity() != null);
        // A code issued for this exact number proves the request reached the gateway with the
        // formatted number.
        String code = Start.gateway.passcodeFor("+6591234567");
        assertNotNull(code);

        // The OTP screen: resend waits 60 seconds.
        Intent otpIntent = shadowOf(info).getNextStartedActivity();
        FullScreenActivity otpScreen = Robolectric.buildActivity(FullScreenActivity.class, otpIntent).setup().get();
        OtpFragment otp = (OtpFragment) otpScreen.getSupportFragmentManager().findFragmentByTag("MobileVerifyOTPFragment");
        // The resend button starts disabled while the 60-second countdown runs.
        assertFalse(otp.resendButton.isEnabled());
        Start.screenshot(otpScreen);
        // 61 seconds is just past the 60-second wait, so the countdown has ended and the button is
        // enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(otp.resendButton.isEnabled());

        // A wrong code shows the code's error line (122); the right one registers the number.
        otp.codeInput.setText("000000");
        // A wrong code makes the title line visible; the test waits for that before typing the
        // right code.
        CloudState.await(() -> otp.titleView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, otp.titleView.getVisibility());
        otp.codeInput.setText(code);
        // The gateway keys users by the phone number once the right code registers it.
        CloudState.await(() -> Start.gateway.users.containsKey("+6591234567"));
        // The stored password is the one taken from the suffix of pendingDevice set at the start.
        assertEquals("phone-pass1", Start.gateway.users.get("+6591234567").password);
        CloudState.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog finishes the OTP screen with result code 100.
        assertTrue(otpScreen.isFinishing());
        assertEquals(100, shadowOf(otpScreen).getResultCode());
    }
}
