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

/** Common's start-up, the main screen, its dialogs and NoDetailViewActivity (issue 10), begun behind the SDK's licence gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = start.HostAudio.class)
public class MainActivityTest {
    private static final String ACTION_LOGIN = "com.fennolor.apps.superxfiplayer.ACTION_LOGIN";

    /** The state a passed licence check leaves in the SDK (the licence is decrypted natively, which the host refuses). */
    private static void licencePassed() {
        Application app = RuntimeEnvironment.getApplication();
        BaseAccountMgr accountMgr = BaseAccountMgr.getInstance();
        accountMgr.appContext = app;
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
        BaseAccountMgr.getInstance().userInfo = null;
        BaseAccountMgr.getInstance().licenseBytes = null;
        BaseAccountMgr.getInstance().appContext = null;
        LoginManager.getInstance().loginMgr = null;
        SdkUtils.pendingCacheWrite = false;
        SdkUtils.cachedToken = null;
        LibStatusState.getInstance().reset();
        Common.debugLogMode = false;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withoutLicenceNoLoginScreenIsStarted() throws Exception {
        Activity activity = Start.launch("MainActivity", null, "");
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
        while (login != null && !ACTION_LOGIN.equals(login.intent.getAction())) {
            login = shadow.getNextStartedActivityForResult();
        }
        assertEquals(1, login.requestCode);

        // The user grants reading audio when asked; the library tabs fill from the media provider.
        ShadowActivity.PermissionsRequest ask = shadow.getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        activity.onRequestPermissionsResult(ask.requestCode, new String[] {Manifest.permission.READ_MEDIA_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        for (int i = 0; i < 40 && activity.tabLayout.getTabCount() == 0; i++) {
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
        Common.debugLogMode = true;
        MainActivity activity = (MainActivity) Start.launch("MainActivity", null, "");
        TextView email = activity.navigationView.getHeaderView(0).findViewById(R.id.nav_account_email);
        assertEquals("listener@example.com", email.getText().toString());
        assertTrue(activity.navigationMenu.findItem(R.id.nav_debug_settings).isVisible());
    }

    @Test
    public void userErrorAtStartShowsTheMustSignInDialog() throws Exception {
        licencePassed();
        LibStatusState state = LibStatusState.getInstance();
        state.userInfo = new SXFIUserInfo("listener@example.com", "token");
        state.handled = true;
        state.failed = true;
        MainActivity activity = (MainActivity) Start.launch("MainActivity", null, "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_msg_must_signin_on_startup), message(dialog));
        assertNull(state.userInfo);
    }

    @Test
    public void expiredTrialShowsTheTrialDialog() throws Exception {
        SXFIUserInfo user = signedIn();
        user.updateUserActivationStatus("trial", 1L);
        user.mTrialExpiryState = 1;
        user.setReadyToUse(100);
        LibStatusState.getInstance().userInfo = user;
        LibStatusState.getInstance().handled = true;
        MainActivity activity = (MainActivity) Start.launch("MainActivity", null, "");
        boolean shown = false;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            shown |= activity.getString(R.string.dialog_msg_trial_expired).equals(message((AlertDialog) d));
        }
        assertTrue(shown);
    }

    @Test
    public void headphoneActionHostsTheHeadphoneList() throws Exception {
        signedIn();
        FragmentActivity activity = (FragmentActivity) Start.launch("NoDetailViewActivity",
                "com.fennolor.apps.superxfiplayer.ACTION_HEADPHONE", "");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HPEQListFragment"));
    }

    @Test
    public void fragmentTypeHostsItsScreenAndLoggedOutGoesToMain() throws Exception {
        signedIn();
        FragmentActivity activity = (FragmentActivity) Start.launch("NoDetailViewActivity", null,
                "NoDetailViewActivity.FRAGMENT_TYPE=ManageAccountFragment");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ManageAccountFragment"));
        Start.screenshot(activity);

        BaseAccountMgr.getInstance().userInfo = null;
        Activity loggedOut = Start.launch("NoDetailViewActivity", null, "NoDetailViewActivity.FRAGMENT_TYPE=ManageAccountFragment");
        assertTrue(loggedOut.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
    }
}
