/*
 * Drives sign-up under Robolectric. welcome() launches the login screen and returns its
 * LoginFragment. signUp() fills two fields and clicks, returning the terms InfoActivity, or null
 * when nothing was started. agree() ticks both boxes and presses the action. The tests then wait
 * through CloudState and read the in-memory Start.gateway to confirm that an account and a token
 * exist, and CloudState.signOut runs after every test.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.activities.InfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Start;

/** Sign-up: the welcome layout of LoginFragment, then PrivacyFragment's terms and registerAccount. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest {
    /**
     * Extra key under which the finished activity's result intent carries the session token; the
     * tests look that value up in Start.gateway.tokens.
     */
    private static final String TOKEN = "com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN";

    @After
    public void signOut() throws Exception {
        CloudState.signOut();
    }

    private static LoginFragment welcome() throws Exception {
        // Providers are installed before the launch and licencePassed is called after it; this
        // helper keeps that order.
        CloudState.installProviders();
        Activity activity = Start.launch("FullScreenActivity", "com.fennolor.apps.superxfiplayer.ACTION_LOGIN", "");
        CloudState.licencePassed();
        // The fragment is found by its tag; with any other tag this returns null and the first
        // field access in signUp throws.
        return (LoginFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("LoginZiiServerFragment");
    }

    /** The welcome layout's sign-up: checks the fields, then opens the terms screen (request 5). */
    private static InfoActivity signUp(LoginFragment login, String email, String password) {
        // Fills signInEmail and signUpEmail with the given strings, in that order.
        login.signInEmail.setText(email);
        login.signUpEmail.setText(password);
        // With valid input the click starts the terms activity; otherwise the code only shows a
        // toast.
        login.requireView().findViewById(2131297103).performClick();
        Intent terms = shadowOf(login.requireActivity()).getNextStartedActivity();
        // No started activity means the input was rejected, and callers read the toast instead.
        if (terms == null) return null;
        assertEquals("PrivacyPolicyFragment", terms.getStringExtra("InfoActivity.FRAGMENT_TYPE"));
        // Building the activity from the captured intent and running setup creates the fragment
        // that agree looks up.
        return Robolectric.buildActivity(InfoActivity.class, terms).setup().get();
    }

    /** Both boxes ticked enable the button; the button registers. */
    static PrivacyFragment agree(InfoActivity info) {
        PrivacyFragment privacy = (PrivacyFragment) info.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyFragment");
        privacy.termsCheckBox.setChecked(true);
        // With only the terms box ticked the button stays disabled, which shows that both boxes
        // are required.
        assertFalse(privacy.actionTextView.isEnabled());
        privacy.privacyCheckBox.setChecked(true);
        assertTrue(privacy.actionTextView.isEnabled());
        // The click starts registration; callers wait on progressDialog to learn when it has
        // ended.
        privacy.actionTextView.performClick();
        return privacy;
    }

    @Test
    public void signUpRegistersAndReturnsTheNewAccountsToken() throws Exception {
        // The code's own checks come first: an address and at least 8 characters.
        LoginFragment login = welcome();
        // "new-listener" has no address form, so no terms screen opens and a toast names the
        // error.
        assertNull(signUp(login, "new-listener", "password1"));
        assertEquals(login.getString(2131886534), ShadowToast.getTextOfLatestToast());
        // "short" has 5 characters, under the 8 passed as the format argument, so the length
        // message is shown.
        assertNull(signUp(login, "new@example.com", "short"));
        assertEquals(login.getString(2131886539, 8), ShadowToast.getTextOfLatestToast());

        InfoActivity info = signUp(login, "new@example.com", "password1");
        PrivacyFragment privacy = agree(info);
        // The progress dialog being cleared to null marks the end of the registration call.
        CloudState.await(() -> privacy.progressDialog == null);
        // The gateway keys users by email, so an entry under the new address proves the account
        // was made.
        assertNotNull(Start.gateway.users.get("new@example.com"));
        Start.screenshot(info);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the click before the finishing state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.isFinishing());
        assertEquals(100, shadowOf(info).getResultCode());
        // With a default of false, a missing extra also fails this assertion.
        assertTrue(shadowOf(info).getResultIntent().getBooleanExtra("com.fennolor.apps.superxfiplayer.EXTRA_IS_USER_REGISTRATION", false));
        // The returned token must be one the gateway issued.
        assertTrue(Start.gateway.tokens.containsKey(shadowOf(info).getResultIntent().getStringExtra(TOKEN)));
    }

    @Test
    public void anAccountThatExistsIsLoggedInAutomatically() throws Exception {
        InfoActivity info = signUp(welcome(), "listener@example.com", "correct-horse");
        // The account is added after the terms screen opened but before agree, so registration
        // meets an existing account and the code signs it in.
        Start.gateway.addUser("listener@example.com", "correct-horse");
        agree(info);
        // No dialog is awaited here; the activity finishes by itself.
        CloudState.await(info::isFinishing);
        assertEquals(100, shadowOf(info).getResultCode());
        // The default of true makes a missing extra fail, so the flag must be present and false.
        assertFalse(shadowOf(info).getResultIntent().getBooleanExtra("com.fennolor.apps.superxfiplayer.EXTRA_IS_USER_REGISTRATION", true));
        assertTrue(Start.gateway.tokens.containsKey(shadowOf(info).getResultIntent().getStringExtra(TOKEN)));
    }
}
