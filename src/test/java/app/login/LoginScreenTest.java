/*
 * Robolectric tests that drive the email login screen and the paths around it against the shared
 * fake gateway in Start.gateway, which records users, issued tokens, passcodes and requests, and
 * can force HTTP statuses per "METHOD path" key. Most tests follow the same order: install the
 * providers, launch the screen, mark the licence as passed, add a user, fill the fields, click,
 * wait for the asynchronous answer, then check the toast, the result code and extras, or the
 * gateway's tokens. The main-screen tests use loginsStarted to pull ACTION_LOGIN intents from an
 * activity's started-for-result queue, and logIn to run a separate login screen and feed its
 * result back. Shared singletons (LibStatusState, BaseAccountMgr's callbacks,
 * LoginManager.loginMgr) are reset in finally blocks, and the @After method signs out.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import app.mapping.LibStatusState;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.FullScreenActivity;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import start.Start;

/** Email login on LoginFragment, started from the program's start with ACTION_LOGIN. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginScreenTest {

    /**
     * Launches FullScreenActivity with ACTION_LOGIN and the start-with-login flag, then returns
     * the login fragment found by its tag; the cast fails if a different fragment sits under that
     * tag.
     */
    private LoginFragment open() throws Exception {
        // The providers are installed before the launch, so the screen finds them while it is
        // being built.
        CloudState.installProviders();
        Activity activity = Start.launch("FullScreenActivity", "com.fennolor.apps.superxfiplayer.ACTION_LOGIN",
                "com.fennolor.apps.superxfiplayer.EXTRA_START_WITH_LOGIN:bool=true");
        return (LoginFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("LoginZiiServerFragment");
    }

    /**
     * Runs after each test so the session and tokens from one test do not carry into the next.
     */
    @After
    public void signOut() throws Exception {
        CloudState.signOut();
    }

    @Test
    public void loginScreenOpensOnTheLoginLayout() throws Exception {
        LoginFragment login = open();
        assertEquals(View.VISIBLE, login.loginLayout.getVisibility());
        // The welcome layout is INVISIBLE rather than GONE, so it still takes its space in the
        // layout.
        assertEquals(View.INVISIBLE, login.welcomeLayout.getVisibility());
        Start.screenshot(login.requireActivity());
    }

    @Test
    public void emptyEmailAndShortPasswordShowTheCodesErrors() throws Exception {
        LoginFragment login = open();
        // The same numeric view id is clicked as the submit action in every login test in this
        // class.
        View button = login.requireView().findViewById(2131296778);
        button.performClick();
        // With the email field empty, the click only shows a validation toast and sends no
        // request.
        assertEquals(login.getString(2131886534), ShadowToast.getTextOfLatestToast());

        login.emailField.setText("listener@example.com");
        login.passwordField.setText("short");
        button.performClick();
        // "short" has 5 characters, below the minimum of 8 passed as the format argument, so the
        // length message is shown instead of a login.
        assertEquals(login.getString(2131886539, 8), ShadowToast.getTextOfLatestToast());
        // No token was issued, so neither invalid attempt produced a login on the gateway.
        assertTrue(Start.gateway.tokens.isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheWrongPasswordTextAndGivesNoToken() throws Exception {
        LoginFragment login = open();
        CloudState.licencePassed();
        // The user is registered with the gateway after launch and before the click, so only the
        // password decides the outcome.
        Start.gateway.addUser("listener@example.com", "correct-horse");
        login.emailField.setText("listener@example.com");
        login.passwordField.setText("wrong-password");
        Start.tap(login.requireView().findViewById(2131296778));
        // The server's answer arrives asynchronously, so this polls until a toast exists before
        // comparing its text.
        CloudState.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(2131886540), ShadowToast.getTextOfLatestToast());
        assertTrue(Start.gateway.tokens.isEmpty());
    }

    @Test
    public void rightPasswordReturnsTheTokenToTheCaller() throws Exception {
        LoginFragment login = open();
        CloudState.licencePassed();
        Start.gateway.addUser("listener@example.com", "correct-horse");
        login.emailField.setText("listener@example.com");
        login.passwordField.setText("correct-horse");
        Start.tap(login.requireView().findViewById(2131296778));
        Activity activity = login.requireActivity();
        // The screen finishes only after the asynchronous login succeeds, so this waits for
        // finishing before reading the result.
        CloudState.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // 100 is the result code these tests expect from every screen that ends with success.
        assertEquals(100, shadowOf(activity).getResultCode());
        String token = shadowOf(activity).getResultIntent().getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN");
        // The returned token must be one of the tokens the gateway actually issued.
        assertTrue(Start.gateway.tokens.containsKey(token));
    }

    /** Login for an app through the SDK (LoginManager.startUserLogin's intent): email, region and app version come back. */
    @Test
    public void loginForTheSdkReturnsEmailRegionAndAppVersion() throws Exception {
        // Every extra and action shares this prefix, so it is built once and prepended to each
        // key.
        String x = "com.fennolor.apps.superxfiplayer.";
        // The product code is the app's own package, followed by further key=value extras in the
        // semicolon-separated form that loginFor appends to the launch arguments.
        Intent answer = loginFor("com.fennolor.apps.superxfiplayer;" + x + "EXTRA_PRODUCT_NAME=SXFI;" + x + "EXTRA_SDK_VERSION=1.0");
        assertEquals("listener@example.com", answer.getStringExtra(x + "EXTRA_USER_EMAIL"));
        assertEquals("3.26.07", answer.getStringExtra(x + "EXTRA_APP_VERSION"));
        // The region is known on the SDK's third-party path only; the token goes out through the SDK's
        // encryptString (native crypto, refused by its stand-in here).
        assertTrue(answer.hasExtra(x + "EXTRA_USER_REGION"));
        // Only the presence of the region and token is checked here; their values are not
        // compared.
        assertTrue(answer.hasExtra(x + "EXTRA_USER_TOKEN"));
    }

    /** Another app's login (its own product code): the third-party call on the region gateway returns email, token and region. */
    @Test
    public void anotherAppsLoginReturnsTheTokenFromTheRegionGateway() throws Exception {
        String x = "com.fennolor.apps.superxfiplayer.";
        // A different package as the product code takes the third-party login path instead of the
        // app's own.
        Intent answer = loginFor("com.example.otherplayer;" + x + "EXTRA_PRODUCT_NAME=Other");
        assertEquals("listener@example.com", answer.getStringExtra(x + "EXTRA_USER_EMAIL"));
        // On this path the region is read back as the value the region gateway reports, GLOBAL.
        assertEquals("GLOBAL", answer.getStringExtra(x + "EXTRA_USER_REGION"));
        assertTrue(Start.gateway.tokens.containsKey(answer.getStringExtra(x + "EXTRA_USER_TOKEN")));
    }

    /** ACTION_LOGIN for the product code (and extras) given, prefilled with a stand-in user who logs in: the login's answer. */
    private static Intent loginFor(String productCodeAndExtras) throws Exception {
        // Builds the launch arguments from the product code and its extras, signs in the prefilled
        // user with the right password, waits for the screen to finish with result 100, and
        // returns the intent it set as its result.
        CloudState.installProviders();
        String x = "com.fennolor.apps.superxfiplayer.";
        // Launch arguments are joined with ";", each as key=value, and ":bool" marks a value to be
        // read as a boolean.
        Activity activity = Start.launch("FullScreenActivity", x + "ACTION_LOGIN", x + "EXTRA_PRODUCT_CODE=" + productCodeAndExtras + ";"
                + x + "EXTRA_START_WITH_LOGIN:bool=true;" + x + "EXTRA_PREFILL_EMAIL=listener@example.com");
        LoginFragment login = (LoginFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("LoginZiiServerFragment");
        // Checks that the prefill extra reached the email field before anything is typed.
        assertEquals("listener@example.com", login.emailField.getText().toString());
        CloudState.licencePassed();
        Start.gateway.addUser("listener@example.com", "correct-horse");
        login.passwordField.setText("correct-horse");
        // Clicks through the activity's view tree instead of the fragment's view; both reach the
        // same button.
        activity.findViewById(2131296778).performClick();
        CloudState.await(activity::isFinishing);
        assertEquals(100, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** The refusals: 429 shows the rate limit with the server's wait (109); 403 tells the app its id expired (112);
     *  no network gives the blocking dialog (102). */
    @Test
    public void serverRefusalsShowTheCodesMessages() throws Exception {
        LoginFragment login = open();
        CloudState.licencePassed();
        Start.gateway.addUser("listener@example.com", "correct-horse");
        login.emailField.setText("listener@example.com");
        login.passwordField.setText("correct-horse");
        // Every later POST to users/login is answered with 429 until the entry is changed,
        // whatever the credentials.
        Start.gateway.forcedStatus.put("POST users/login", 429);
        login.requireView().findViewById(2131296778).performClick();
        CloudState.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The formatted message carries "30", the wait in seconds taken from the server's 429
        // reply.
        assertEquals(login.getString(com.fennolor.apps.superxfiplayer.R.string.err_off_maximum_request, "30"), ShadowToast.getTextOfLatestToast());

        List<Intent> expired = new ArrayList<>();
        // The receiver is registered on the local broadcast manager before the 403 is forced, so
        // the broadcast sent in reply to it is collected.
        LocalBroadcastManager.getInstance(login.requireContext()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { expired.add(intent); }
        }, new IntentFilter("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED"));
        // Replaces 429 with 403 under the same key, so the next identical click meets the new
        // status.
        Start.gateway.forcedStatus.put("POST users/login", 403);
        login.requireView().findViewById(2131296778).performClick();
        CloudState.await(() -> !expired.isEmpty());
        // Exactly one broadcast is expected for one refused login.
        assertEquals(1, expired.size());

        // No network (102): the blocking dialog, no request.
        int requests = Start.gateway.requests.size();
        // Drops the active network while the screen stays open, so the next click sees no
        // connection.
        shadowOf((ConnectivityManager) login.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.requireView().findViewById(2131296778).performClick();
        // Lets the dialog shown by the click reach the shadow before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog blocking = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(blocking.isShowing());
        assertEquals(login.getString(2131886203), ((TextView) blocking.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The request count is the same as before the click, which proves nothing was sent without
        // a network.
        assertEquals(requests, Start.gateway.requests.size());
        assertTrue(Start.gateway.tokens.isEmpty());
    }

    /** The login screens the activity started (besides permission requests). */
    private static List<Intent> loginsStarted(Activity activity) {
        // Collects only ACTION_LOGIN intents; other started-for-result intents, such as permission
        // requests, are skipped.
        List<Intent> logins = new ArrayList<>();
        // Reading from the shadow consumes the queue, so a second call returns only intents
        // started after the first.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if ("com.fennolor.apps.superxfiplayer.ACTION_LOGIN".equals(next.intent.getAction())) logins.add(next.intent);
        }
        return logins;
    }

    /** Logs in on the login screen the main screen started, and hands the screen's answer back to it. */
    private static void logIn(Activity main, Intent loginIntent, String email) throws Exception {
        // A copy of the intent starts the screen, so the original stays unchanged as the request
        // key later passed to receiveResult.
        FragmentActivity screen = org.robolectric.Robolectric.buildActivity(FullScreenActivity.class, new Intent(loginIntent)).setup().get();
        LoginFragment login = (LoginFragment) screen.getSupportFragmentManager().findFragmentByTag("LoginZiiServerFragment");
        login.emailField.setText(email);
        login.passwordField.setText("correct-horse");
        login.requireView().findViewById(2131296778).performClick();
        CloudState.await(screen::isFinishing);
        // Hands the login screen's result code and intent to the main screen as the answer to the
        // request it started.
        shadowOf(main).receiveResult(loginIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** A token the cloud refuses asks to sign in again; its OK ends the session and opens the login screen
     *  once, with the user id and the app's version, and no dialog over it; a fresh login reaches the library. */
    @Test
    public void mustSignInAnswerOpensTheLoginOnceAndAFreshLoginReachesTheLibrary() throws Exception {
        String x = "com.fennolor.apps.superxfiplayer.", email = "listener@example.com";
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        CloudState.licencePassed();
        // The SDK's login manager gets the application here and is set back to null in the finally
        // block.
        com.fennolor.sxfireadyhostsdk.LoginManager.getInstance().loginMgr = app;
        try {
            Activity first = Start.launch("MainActivity", null, "");
            Start.gateway.addUser(email, "correct-horse");
            // The first base-URL request after login is answered with 401, which the app treats as
            // a token the cloud refuses.
            Start.gateway.forcedStatus.put("GET urls/me/base", 401);
            // Limits the forced 401 to one reply, so later calls, including those after the fresh
            // login, get normal answers.
            Start.gateway.forcedTimes.put("GET urls/me/base", 1);
            // The first ACTION_LOGIN that the main screen started at launch is the one completed
            // here.
            logIn(first, loginsStarted(first).get(0), email);
            String mustSignIn = first.getString(R.string.dialog_msg_must_signin_on_startup);
            CloudState.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(mustSignIn, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Confirming the dialog is what ends the session and restarts the main screen.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // Clears the dialog record, so the empty check below covers only dialogs shown after
            // the restart.
            ShadowDialog.reset();
            Intent restart = shadowOf(app).getNextStartedActivity(); // past the permission requests, to the main screen
            while (restart.getComponent() == null) restart = shadowOf(app).getNextStartedActivity();
            // The first started intent with a component must be the main screen; the skipped ones
            // have none.
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            Activity main = org.robolectric.Robolectric.buildActivity(MainActivity.class, restart).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> logins = loginsStarted(main);
            // Exactly one login screen is expected, so a duplicate request would fail here.
            assertEquals(1, logins.size());
            Intent login = logins.get(0);
            assertEquals(email, login.getStringExtra(x + "EXTRA_PREFILL_EMAIL"));
            // The login request carries the app's version as its SDK version extra.
            assertEquals("3.26.07", login.getStringExtra(x + "EXTRA_SDK_VERSION"));
            assertTrue(ShadowDialog.getShownDialogs().isEmpty());

            logIn(main, login, email);
            // Waits for both the library status to be handled and the account data to be ready
            // before checking the screen.
            CloudState.await(() -> LibStatusState.getInstance().handled && BaseAccountMgr.getInstance().userInfo.isUserDataReadyToUse());
            assertFalse(main.isFinishing());
            // Start.texts collects the texts shown on the main screen; finding the library entry
            // proves the fresh login loaded the library.
            assertTrue(Start.texts(main).contains("Aria Blue"));
            // Any dialog shown after the fresh login must not be the must-sign-in prompt again.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse(mustSignIn.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString()));
            }
        } finally {
            // Singletons keep their state across tests in the same process, so they are reset even
            // when an assertion fails.
            LibStatusState.getInstance().reset();
            BaseAccountMgr.getInstance().accountStatusCallbacks.clear(); // the main screens' registrations
            com.fennolor.sxfireadyhostsdk.LoginManager.getInstance().loginMgr = null;
        }
    }

    /** The send-log login ("|sxfilog") starts debug log mode, and the start sends the saved diagnostic log
     *  again; the cloud refusing it keeps the saved log, which nothing logging leaves as it was (logging stays off). The next
     *  start sends it again and the cloud takes it; the start after that sends nothing. */
    @Test
    public void theSendLogLoginSendsTheSavedLogAgainARefusalKeepsItAndASuccessEndsIt() throws Exception {
        String email = "listener@example.com", saved = "1: DiagnosticManager> a saved line\n";
        com.fennolor.apps.superxfiplayer.utils.Common app = (com.fennolor.apps.superxfiplayer.utils.Common) org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        // commit writes synchronously, so the saved log is in place before the main screen
        // launches.
        app.preferences.edit().putString("PenguinPreference_CachedDiagnostic", saved).commit();
        CloudState.licencePassed();
        com.fennolor.sxfireadyhostsdk.LoginManager.getInstance().loginMgr = app;
        try {
            Activity main = Start.launch("MainActivity", null, "");
            Start.gateway.addUser(email, "correct-horse");
            // Each send of the debug log is refused with 500 until the entry is removed below.
            Start.gateway.forcedStatus.put("POST appdebuglogs", 500);
            Start.internetUp(main);
            // The "|sxfilog" suffix on the email is what switches on the send-log login.
            logIn(main, loginsStarted(main).get(0), email + "|sxfilog");
            // Requests are recorded with a "/v1/" prefix, while the forced-status key above has
            // none.
            CloudState.await(() -> Start.gateway.requests.contains("POST /v1/appdebuglogs"));
            assertTrue(Start.gateway.requests.toString(), Start.gateway.requests.contains("POST /v1/appdebuglogs"));
            assertEquals(1, diagnostics.DiagnosticManager.getInstance3().stage); // nothing logs: Diagnostics reads "Logging is off"
            // A line logged after the refusal must not change the saved log, because logging stays
            // off.
            logging.Logger.log("LoginScreenTest", "a line while nothing is logging", true);
            assertEquals(saved, app.preferences.getString("PenguinPreference_CachedDiagnostic", null));

            // Each later start signs in the same way; the next sends the saved log and the cloud takes it, the one after sends nothing
            Start.gateway.forcedStatus.remove("POST appdebuglogs");
            // Two more starts: the first expects a send that the cloud accepts, the second expects
            // nothing to send.
            for (boolean resend : new boolean[] {true, false}) {
                // Each pass clears the session, the library state and the callbacks, as a fresh
                // process would, so the next launch starts over.
                CloudState.signedOut();
                LibStatusState.getInstance().reset();
                BaseAccountMgr.getInstance().accountStatusCallbacks.clear();
                com.fennolor.sxfireadyhostsdk.ApiUrls.websocketUrl = null; // a new process asks the gateway for it again
                CloudState.licencePassed();
                // Cleared so the request checks below see only this start's requests.
                Start.gateway.requests.clear(); // the requests of this start
                main = Start.launch("MainActivity", null, "");
                Start.internetUp(main);
                // Cleared so the "nothing to send" message is looked for only in this start's log.
                ShadowLog.clear();
                logIn(main, loginsStarted(main).get(0), email + "|sxfilog");
                // The manager logs this exact message when it has no saved diagnostic log to
                // submit.
                java.util.function.BooleanSupplier nothingToSend = () -> ShadowLog.getLogsForTag("LibSXFIManager").stream()
                        .anyMatch(l -> l.msg.equals("No diagnostic logs to submit"));
                // Waits for either outcome, a debug log POST with logging off or the
                // nothing-to-send message, because which one comes depends on the pass.
                CloudState.await(() -> nothingToSend.getAsBoolean() || diagnostics.DiagnosticManager.getInstance3().stage == 1
                        && Start.gateway.requests.contains("POST /v1/appdebuglogs"));
                assertEquals(resend, Start.gateway.requests.contains("POST /v1/appdebuglogs"));
                assertEquals(!resend, nothingToSend.getAsBoolean());
                assertEquals(1, diagnostics.DiagnosticManager.getInstance3().stage);
                // After the accepted send the saved log is empty, and it stays empty on the pass
                // that sends nothing.
                assertEquals("", app.preferences.getString("PenguinPreference_CachedDiagnostic", ""));
            }
        } finally {
            LibStatusState.getInstance().reset();
            BaseAccountMgr.getInstance().accountStatusCallbacks.clear(); // the main screen's registrations
            com.fennolor.sxfireadyhostsdk.LoginManager.getInstance().loginMgr = null;
            // Turns off debug log mode and puts the stage back to 1, so later tests start with
            // logging off.
            app.setDebugLogMode(false);
            diagnostics.DiagnosticManager.getInstance3().stage = 1;
        }
    }
}
