package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import start.Start;

/** Forgot password (EnterAccountIdFragment) and change password (CredentialsFragment). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordScreensTest {

    @After
    public void stopGateway() {
        if (Start.gateway != null) Start.gateway.stop();
    }

    @Test
    public void forgotPasswordChecksTheEmailThenAsksTheServerForAPasscode() throws Exception {
        CloudState.installProviders();
        Activity first = Start.launch("FullScreenActivity", null, "FullScreenActivity.FRAGMENT_TYPE=ForgetPasswordEnterUserIDFragment");
        CloudState.licencePassed();
        Start.gateway.addUser("listener@example.com", "old-password");
        EnterAccountIdFragment enter = (EnterAccountIdFragment) ((FragmentActivity) first).getSupportFragmentManager()
                .findFragmentByTag("ForgetPasswordEnterUserIDFragment");

        // Not an email address: the code's own error, no request.
        enter.accountIdField.setText("listener");
        first.findViewById(R.id.login_button).performClick();
        assertEquals(enter.getString(2131886534), ShadowToast.getTextOfLatestToast());
        assertTrue(Start.gateway.passcodes.isEmpty());

        enter.accountIdField.setText("listener@example.com");
        first.findViewById(R.id.login_button).performClick();
        CloudState.await(() -> Start.gateway.passcodeFor("listener@example.com") != null);
        assertNotNull(Start.gateway.passcodeFor("listener@example.com"));
        Start.screenshot(first);
    }

    @Test
    public void changePasswordNeedsEightCharactersAndAMatchingConfirmation() throws Exception {
        CloudState.installProviders();
        Activity activity = Start.launch("FullScreenActivity", null, "FullScreenActivity.FRAGMENT_TYPE=ChangePasswordFragment");
        CredentialsFragment credentials = (CredentialsFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("ChangePasswordFragment");
        credentials.firstPasswordField.setText("old-password");
        credentials.secondPasswordField.setText("1234567");
        credentials.thirdPasswordField.setText("1234567");
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals(credentials.getString(2131886539, 8), ShadowToast.getTextOfLatestToast());

        credentials.secondPasswordField.setText("12345678");
        credentials.thirdPasswordField.setText("12345679");
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals(credentials.getString(2131886521), ShadowToast.getTextOfLatestToast());
        Start.screenshot(activity);
    }
}
