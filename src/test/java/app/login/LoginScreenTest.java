package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import start.Start;

/** Email login on LoginFragment, started from the program's start with ACTION_LOGIN. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginScreenTest {

    private LoginFragment open() throws Exception {
        CloudState.installProviders();
        Activity activity = Start.launch("FullScreenActivity", "com.fennolor.apps.superxfiplayer.ACTION_LOGIN",
                "com.fennolor.apps.superxfiplayer.EXTRA_START_WITH_LOGIN:bool=true");
        return (LoginFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("LoginZiiServerFragment");
    }

    @After
    public void stopGateway() {
        if (Start.gateway != null) Start.gateway.stop();
    }

    @Test
    public void loginScreenOpensOnTheLoginLayout() throws Exception {
        LoginFragment login = open();
        assertEquals(View.VISIBLE, login.loginLayout.getVisibility());
        assertEquals(View.INVISIBLE, login.welcomeLayout.getVisibility());
        Start.screenshot(login.requireActivity());
    }

    @Test
    public void emptyEmailAndShortPasswordShowTheCodesErrors() throws Exception {
        LoginFragment login = open();
        View button = login.requireView().findViewById(2131296778);
        button.performClick();
        assertEquals(login.getString(2131886534), ShadowToast.getTextOfLatestToast());

        login.emailField.setText("listener@example.com");
        login.passwordField.setText("short");
        button.performClick();
        assertEquals(login.getString(2131886539, 8), ShadowToast.getTextOfLatestToast());
        assertTrue(Start.gateway.tokens.isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheGenericErrorAndGivesNoToken() throws Exception {
        LoginFragment login = open();
        CloudState.licencePassed();
        Start.gateway.addUser("listener@example.com", "correct-horse");
        login.emailField.setText("listener@example.com");
        login.passwordField.setText("wrong-password");
        login.requireView().findViewById(2131296778).performClick();
        CloudState.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(2131886204), ShadowToast.getTextOfLatestToast());
        assertTrue(Start.gateway.tokens.isEmpty());
    }

    @Test
    public void rightPasswordReturnsTheTokenToTheCaller() throws Exception {
        LoginFragment login = open();
        CloudState.licencePassed();
        Start.gateway.addUser("listener@example.com", "correct-horse");
        login.emailField.setText("listener@example.com");
        login.passwordField.setText("correct-horse");
        login.requireView().findViewById(2131296778).performClick();
        Activity activity = login.requireActivity();
        CloudState.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
        String token = shadowOf(activity).getResultIntent().getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN");
        assertTrue(Start.gateway.tokens.containsKey(token));
    }
}
