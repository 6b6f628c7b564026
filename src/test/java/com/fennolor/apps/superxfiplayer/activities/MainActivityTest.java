/*
 * Drives MainActivity and NoDetailViewActivity under Robolectric after writing the SDK's singleton
 * fields directly. licencePassed fills what a passed licence check would leave, and signedIn adds
 * an active user on top. Each test then launches a screen through Start.launch and inspects
 * started intents, shown dialogs, fragments and views. Because BaseAccountMgr, LoginManager,
 * SdkUtils, LibStatusState and RetrofitMgr live for the whole process, signOut clears every field
 * the tests set and stops Start.gateway. Several tests pump the main looper in bounded loops,
 * because results arrive later from work posted back to it.
 */
package com.fennolor.apps.superxfiplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import app.mapping.LibStatusState;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import com.fennolor.sxfireadyhostsdk.LoginManager;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.SdkUtils;
import com.fennolor.sxfireadyhostsdk.enums.SXFILaunchPage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import start.Start;

/** Common's start-up, the main screen, its dialogs and NoDetailViewActivity, begun behind the SDK's licence gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = start.HostAudio.class)
public class MainActivityTest {
    /**
     * Tests recognise the login screen by this action on a started intent, not by a class name.
     */
    private static final String ACTION_LOGIN = "com.fennolor.apps.superxfiplayer.ACTION_LOGIN";

    /** The state a passed licence check leaves in the SDK (the licence is decrypted natively, which the host refuses). */
    private static void licencePassed() {
        Application app = RuntimeEnvironment.getApplication();
        BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
        accountMgr.appContext = app;
        // PackageName is built from the running application's own package rather than a fixed
        // string; AppID equals the cachedToken set two lines below.
        accountMgr.licenseBytes = ("{\"AppID\":\"test-app-id\",\"PackageName\":\"" + app.getPackageName() + "\"}").getBytes();
        SdkUtils.pendingCacheWrite = true;
        SdkUtils.cachedToken = "test-app-id";
        LoginManager.getInstance().loginMgr = app;
    }

    /** The state a completed sign-in leaves: the SDK's active user. */
    private static SXFIUserInfo signedIn() {
        licencePassed();
        SXFIUserInfo user = new SXFIUserInfo("listener@example.com", "token");
        BaseAccountMgr.getInstance().userInfo = user;
        return user;
    }

    /** The SDK's singletons outlive a test; each test starts logged out and behind the licence gate. */
    @After
    public void signOut() {
        // Undoes, field by field, what licencePassed, signedIn and individual tests assign, so the
        // next test starts logged out and behind the gate.
        BaseAccountMgr.getInstance().userInfo = null;
        BaseAccountMgr.getInstance().licenseBytes = null;
        BaseAccountMgr.getInstance().appContext = null;
        LoginManager.getInstance().loginMgr = null;
        SdkUtils.pendingCacheWrite = false;
        SdkUtils.cachedToken = null;
        LibStatusState.getInstance().reset();
        // Two tests switch debug logging on; isLoginDialogShowing is cleared because a shown login
        // dialog leaves it set, which is also why one test clears it between its two launches.
        Common.debugLogMode = false;
        app.util2.MiscUtils.isLoginDialogShowing = false;
        BaseAccountMgr.getInstance().accountStatusCallbacks.clear(); // the launched screens' registrations
        // These five fields are assigned only by newerStoreVersionOffersTheUpdateWhenDataIsReady;
        // clearing them keeps its main-thread OkHttp client out of later tests.
        com.fennolor.sxfireadyhostsdk.SXFIDeviceManager.getInstance().context = null;
        com.fennolor.sxfireadyhostsdk.BaseDeviceDataMgr.getInstance().listener = null;
        com.fennolor.sxfireadyhostsdk.RetrofitMgr.getInstance().factory = null;
        com.fennolor.sxfireadyhostsdk.RetrofitMgr.getInstance().client = null;
        com.fennolor.sxfireadyhostsdk.RetrofitMgr.getInstance().defaultRetrofit = null;
        Start.gateway.stop();
    }

    /**
     * Reads the body text from the platform's message view of an AlertDialog; it expects the
     * dialog to carry a message, since a missing view makes the cast chain throw.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withoutLicenceNoLoginScreenIsStarted() throws Exception {
        // No licencePassed here, so the SDK fields are still null from signOut; the loop drains
        // every started intent and none may carry the login action.
        Activity activity = Start.launch("MainActivity", null, "");
        // Each call pops one queued intent; null means the queue is empty and ends the loop.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(next.toString(), ACTION_LOGIN.equals(next.getAction()));
        }
    }

    @Test
    public void loggedOutStartAsksForLoginThenShowsLibraryTabsDrawerAndMiniPlayer() throws Exception {
        licencePassed();
        MainActivity activity = (MainActivity) Start.launch("MainActivity", null, "");
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        // Other screens may be started first, so intents are skipped until the login one, which
        // must have been started for result with request code 1.
        while (login != null && !ACTION_LOGIN.equals(login.intent.getAction())) {
            login = shadow.getNextStartedActivityForResult();
        }
        assertEquals(1, login.requestCode);

        // The user grants reading audio when asked; the library tabs fill from the media provider.
        ShadowActivity.PermissionsRequest ask = shadow.getLastRequestedPermission();
        // The grant is recorded in the shadow package manager and the result is then delivered by
        // hand, replaying what the system permission dialog would send.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        activity.onRequestPermissionsResult(ask.requestCode, new String[] {Manifest.permission.READ_MEDIA_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Tabs appear only after work that needs real time, so the loop sleeps 25 ms and drains
        // the looper, up to 200 rounds (about 5 seconds), until the first tab exists.
        for (int i = 0; i < 200 && activity.tabLayout.getTabCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, activity.tabLayout.getTabCount());
        assertTrue(Start.texts(activity).contains("Aria Blue"));
        assertNotNull(activity.navigationView.getMenu().findItem(R.id.nav_account_section));
        assertNotNull(activity.miniPlayerLayout);
        Start.screenshot(activity);
    }

    @Test
    public void drawerHeaderShowsTheAccountAndDebugItemWhenDebugLoggingIsOn() throws Exception {
        signedIn();
        // With debug logging on, the drawer's debug item must become visible; the next test relies
        // on the same switch to reach DiagnosticsFragment.
        Common.debugLogMode = true;
        MainActivity activity = (MainActivity) Start.launch("MainActivity", null, "");
        TextView email = activity.navigationView.getHeaderView(0).findViewById(R.id.nav_account_email);
        assertEquals("listener@example.com", email.getText().toString());
        assertTrue(activity.navigationMenu.findItem(R.id.nav_debug_settings).isVisible());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        signedIn();
        Common.debugLogMode = true;
        MainActivity main = (MainActivity) Start.launch("MainActivity", null, "");
        // Intents queued during launch are dropped so the drawer loop below reads only what each
        // item starts.
        shadowOf(main).clearNextStartedActivities();
        // the toolbar's menu button shows the menu icon and opens the drawer
        androidx.appcompat.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        android.view.View menuButton = null;
        // The navigation button is taken as the toolbar's ImageButton child; if there were
        // several, the last one found wins.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) menuButton = toolbar.getChildAt(i);
        }
        // getCreatedFromResId identifies the drawable by the resource it was inflated from, here
        // the menu icon.
        assertEquals(R.drawable.ic_menu_24dp, shadowOf(((android.widget.ImageButton) menuButton).getDrawable()).getCreatedFromResId());
        Start.tap(menuButton);
        // the drawer slides in as the window draws its frames
        android.view.View window = main.getWindow().getDecorView();
        // An offscreen ARGB_8888 bitmap the size of the window; drawing into it after each 50 ms
        // looper step, for at most 20 steps (one second), lets the open animation advance.
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20 && !main.drawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            window.draw(frame);
        }
        assertTrue(main.drawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START));
        // Start.screenshot returns the written file, moved here to a fixed name so this shot is
        // kept apart from the default one.
        Start.screenshot(main).renameTo(new java.io.File("target/screens/MainActivity-drawer.png"));
        // Maps each item expected to open a hosted screen to the fragment tag that screen must
        // show. Every visible item except audio playback is counted, so the final check holds only
        // when the visible items are exactly these two plus audio playback.
        java.util.Map<Integer, String> screens = new java.util.HashMap<>();
        screens.put(R.id.nav_account_section, "ManageAccountFragment");
        screens.put(R.id.nav_debug_settings, "DiagnosticsFragment");
        int opened = 0;
        for (int i = 0; i < main.navigationMenu.size(); i++) {
            android.view.MenuItem item = main.navigationMenu.getItem(i);
            if (!item.isVisible()) continue;
            main.onNavigationItemSelected(item);
            ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            // Audio playback relaunches MainActivity itself; the bit test checks
            // FLAG_ACTIVITY_SINGLE_TOP among the intent's flags.
            if (item.getItemId() == R.id.nav_audio_playback_section) { // back to the top of this screen
                assertEquals(MainActivity.class.getName(), next.intent.getComponent().getClassName());
                assertTrue((next.intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
                continue;
            }
            // Every other item starts its screen with request code 0.
            assertEquals(0, next.requestCode);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
            // The started intent is built into a real activity of the named class and fully set
            // up; idling then commits pending fragment transactions before the tag lookup.
            FragmentActivity shown = (FragmentActivity) org.robolectric.Robolectric.buildActivity(screen, next.intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The item's title serves as the failure message, naming which drawer entry did not
            // show its fragment.
            assertNotNull(item.getTitle().toString(), shown.getSupportFragmentManager().findFragmentByTag(screens.get(item.getItemId())));
            opened++;
        }
        assertEquals(screens.size(), opened);

        // The detail hosts' drawer has the device list ("my devices") besides the same items.
        Intent account = new Intent(main, NoDetailViewActivity.class).putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "ManageAccountFragment");
        // The detail host's drawer uses its own item id for the device list, drawer_my_connection.
        NoDetailViewActivity host = org.robolectric.Robolectric.buildActivity(NoDetailViewActivity.class, account).setup().get();
        host.onNavigationItemSelected(host.navigationMenu.findItem(R.id.drawer_my_connection));
        Intent devices = shadowOf(host).getNextStartedActivity();
        // The device list opens through the same host class, picked by the FRAGMENT_TYPE extra.
        assertEquals("ManageMyDevicesFragment", devices.getStringExtra("NoDetailViewActivity.FRAGMENT_TYPE"));
    }

    @Test
    public void appConfigStatusAsksForNetworkThenForTheStoreUpdate() throws Exception {
        licencePassed();
        MainActivity activity = (MainActivity) Start.launch("MainActivity", null, "");
        android.net.ConnectivityManager cm = activity.getSystemService(android.net.ConnectivityManager.class);
        // With no active network, status 4 must produce the network-connection message.
        shadowOf(cm).setActiveNetworkInfo(null);
        // the answers the SDK's app-config activation gives (the host's licence library refuses to give any)
        BaseAccountMgr.getInstance().notifyAppConfigStatus(4);
        // getLatestDialog returns the most recently shown dialog, so each assertion reads the
        // dialog raised by the call just before it.
        assertEquals(activity.getString(R.string.network_connection_detail), message((AlertDialog) ShadowDialog.getLatestDialog()));
        BaseAccountMgr.getInstance().notifyAppConfigStatus(1);
        assertEquals(activity.getString(R.string.version_check_message), message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void userErrorAtStartShowsTheMustSignInDialog() throws Exception {
        licencePassed();
        LibStatusState state = LibStatusState.getInstance();
        state.userInfo = new SXFIUserInfo("listener@example.com", "token");
        // handled and failed together, with a user present, form the start-up error this test
        // expects MainActivity to turn into the must-sign-in dialog.
        state.handled = true;
        state.failed = true;
        MainActivity activity = (MainActivity) Start.launch("MainActivity", null, "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_msg_must_signin_on_startup), message(dialog));
        // Showing that dialog clears the user stored in LibStatusState.
        assertNull(state.userInfo);
    }

    @Test
    public void checksTakeReadyDataFirstThenExpiredLoginThenLibraryError() throws Exception {
        SXFIUserInfo user = signedIn();
        // The same error state as the previous test, but with an expired user: the expected
        // outcome becomes one must-sign-in dialog whose positive button reads OK, with the user
        // kept.
        user.setUserExpired();
        LibStatusState state = LibStatusState.getInstance();
        state.userInfo = user;
        state.handled = true;
        state.failed = true;
        // An expired login is asked to sign in again (OK); the library error's exit dialog does not come.
        Activity first = Start.launch("MainActivity", null, "");
        // Gathers the positive-button text of every shown must-sign-in dialog; a list of exactly
        // one OK proves the dialog appeared once and with that button.
        java.util.List<String> buttons = new java.util.ArrayList<>();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (first.getString(R.string.dialog_msg_must_signin_on_startup).equals(message((AlertDialog) d))) {
                buttons.add(((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            }
        }
        assertEquals(java.util.Collections.singletonList("OK"), buttons);
        assertNotNull(state.userInfo);

        // Ready data goes before both: the data-ready dialogs (verification pending), no sign-in dialog.
        app.util2.MiscUtils.isLoginDialogShowing = false;
        // Both are reset so the second launch starts without the login-dialog flag and with an
        // empty list of shown dialogs.
        ShadowDialog.reset();
        // The same expired user now also has ready data, which must take precedence over the
        // sign-in prompt.
        user.setReadyToUse(100);
        MainActivity activity = (MainActivity) Start.launch("MainActivity", null, "");
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) shown.add(message((AlertDialog) d));
        // The expected message is formatted with the SDK's current user id, matching what the
        // screen would insert.
        String verify = activity.getString(R.string.dialog_msg_verification_pending, com.fennolor.sxfireadyhostsdk.SXFIAccountMgr.getInstance().getUserID());
        assertTrue(shown.toString(), shown.contains(verify));
        assertFalse(shown.contains(activity.getString(R.string.dialog_msg_must_signin_on_startup)));
    }

    /** Retrofit on Android answers on the main thread; on this JVM OkHttp's dispatcher is pointed there. */
    private static final java.util.concurrent.ExecutorService ANSWERS_ON_MAIN_THREAD = new java.util.concurrent.AbstractExecutorService() {
        // Each call is posted to the main looper instead of being run on a thread, so answers
        // arrive only when the test idles the looper.
        @Override public void execute(Runnable call) { new android.os.Handler(Looper.getMainLooper()).post(call); }
        // Shutdown does nothing and awaitTermination reports true at once, so the executor can
        // never be stopped.
        @Override public void shutdown() {}
        @Override public java.util.List<Runnable> shutdownNow() { return java.util.Collections.emptyList(); }
        @Override public boolean isShutdown() { return false; }
        @Override public boolean isTerminated() { return false; }
        @Override public boolean awaitTermination(long timeout, java.util.concurrent.TimeUnit unit) { return true; }
    };

    @Test
    public void newerStoreVersionOffersTheUpdateWhenDataIsReady() throws Exception {
        SXFIUserInfo user = signedIn();
        // the contexts the SDK's initialisation after the licence check hands its product and app-data managers
        com.fennolor.sxfireadyhostsdk.SXFIDeviceManager.getInstance().context = RuntimeEnvironment.getApplication();
        com.fennolor.sxfireadyhostsdk.BaseDeviceDataMgr.getInstance().listener = RuntimeEnvironment.getApplication();
        com.fennolor.sxfireadyhostsdk.RetrofitMgr.getInstance().factory = retrofit2.converter.gson.GsonConverterFactory.create();
        // A Dispatcher built on ANSWERS_ON_MAIN_THREAD routes OkHttp's asynchronous calls through
        // the main looper.
        com.fennolor.sxfireadyhostsdk.RetrofitMgr.getInstance().client =
                new okhttp3.OkHttpClient.Builder().dispatcher(new okhttp3.Dispatcher(ANSWERS_ON_MAIN_THREAD)).build();
        LibStatusState.getInstance().userInfo = user;
        LibStatusState.getInstance().handled = true;
        MainActivity activity = (MainActivity) Start.launch("MainActivity", null, "");
        // The gateway's app data offers 3.27.00 under both store keys for this app's package,
        // newer than the version the About test expects to see.
        Start.gateway.globalAppData.put("APPSTORE_VERSION", "{\"" + activity.getPackageName()
                + "\":{\"googlePlayStore\":\"3.27.00\",\"tencentStore\":\"3.27.00\"}}");
        // The user's requests are pointed at the gateway's base URL before its data is marked
        // ready.
        user.updateURLResource(Start.gateway.baseUrl());
        user.setReadyToUse(100);
        String update = activity.getString(R.string.misc_app_update_message, "3.27.00");
        boolean shown = false;
        // Up to 100 rounds of a 30 ms sleep plus a looper drain (about 3 seconds), stopping once
        // any shown dialog carries the update message.
        for (int i = 0; i < 100 && !shown; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) shown |= update.equals(message((AlertDialog) d));
        }
        assertTrue(shown);
    }

    /** The SDK's trial check asks the network time (the stand-in on this machine): a trial with an hour left gets
     *  no dialog, one that ended an hour ago gets the trial-expired dialog when the screen resumes. */
    @Test
    public void expiredTrialShowsTheTrialDialog() throws Exception {
        // left is an offset in milliseconds from now: one hour ahead, then one hour past. No
        // signOut runs between the two passes, so the first pass must add no trial dialog that the
        // second would count.
        for (long left : new long[] {3600_000L, -3600_000L}) {
            SXFIUserInfo user = signedIn();
            user.updateUserActivationStatus("trial", System.currentTimeMillis() + left);
            user.setReadyToUse(100);
            LibStatusState.getInstance().userInfo = user;
            LibStatusState.getInstance().handled = true;
            MainActivity activity = (MainActivity) Start.launch("MainActivity", null, "");
            // the check the SDK starts on the user's data from the cloud
            user.checkTrialExpiryState(activity);
            // Waits, with a limit of 3000, until the check has moved mTrialExpiryState away from
            // 0.
            sxfi.device.UsbHeadsetTest.idleUntil(() -> user.mTrialExpiryState != 0, 3000);
            // Cycles the launched screen through pause and resume, since the trial dialog is shown
            // on resume.
            Start.controller.pause().resume();
            boolean shown = false;
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                shown |= activity.getString(R.string.dialog_msg_trial_expired).equals(message((AlertDialog) d));
            }
            // The dialog must be present exactly when the trial has already ended.
            assertEquals(left < 0, shown);
        }
    }

    @Test
    public void thirdPartyActionsHostTheHeadphoneListAndTheHeadProfiles() throws Exception {
        signedIn();
        // The action alone selects the hosted screen; the extras string is empty.
        FragmentActivity activity = (FragmentActivity) Start.launch("NoDetailViewActivity",
                "com.fennolor.apps.superxfiplayer.ACTION_HEADPHONE", "");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HPEQListFragment"));
        // The launch page recorded on the Common application shows which action was taken.
        assertEquals(SXFILaunchPage.HEADPHONE, ((Common) Common.appContext).launchPage);
        activity = (FragmentActivity) Start.launch("NoDetailViewActivity",
                "com.fennolor.apps.superxfiplayer.ACTION_PERSONALIZE", "");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("UserHPCListFragment"));
        assertEquals(SXFILaunchPage.PERSONALIZE, ((Common) Common.appContext).launchPage);
    }

    @Test
    public void fragmentTypeHostsItsScreenAndLoggedOutGoesToMain() throws Exception {
        signedIn();
        FragmentActivity activity = (FragmentActivity) Start.launch("NoDetailViewActivity", null,
                "NoDetailViewActivity.FRAGMENT_TYPE=ManageAccountFragment");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ManageAccountFragment"));
        Start.screenshot(activity);

        // With the SDK user cleared, the same launch must finish at once and start MainActivity
        // instead.
        BaseAccountMgr.getInstance().userInfo = null;
        Activity loggedOut = Start.launch("NoDetailViewActivity", null, "NoDetailViewActivity.FRAGMENT_TYPE=ManageAccountFragment");
        assertTrue(loggedOut.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
    }
}
