package headprofile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import com.fennolor.sxfireadyhostsdk.enums.SXFILaunchPage;
import com.fennolor.sxfireadyhostsdk.HeadProfileManager;
import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.SdkUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cloud.CloudGateway;
import start.SignedIn;
import start.Start;

/**
 * Head profiles (NoDetailViewActivity "UserHPCListFragment"): the mapped and measured profiles of
 * the signed-in user are listed. The test begins behind the licence gate and the login, with the
 * user data the SDK's sync leaves cached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadProfileScreenTest {

    @Before
    public void loggedInWithSyncedProfiles() {
        SXFIUserInfo user = new SXFIUserInfo("listener@example.com", "token-1");
        user.updateUserRecentHPCList(new ArrayList<>(Arrays.asList(
                new SXFIHeadProfileInfo("hp-1", "First mapping", 1_000_000L),
                new SXFIHeadProfileInfo("hp-2", "Second mapping", 2_000_000L))));
        user.updateUserPersonalHPCList(new ArrayList<>(Arrays.asList(
                new SXFIHeadProfileInfo("pm-1", "Measured", 3_000_000L))));
        user.restoreFlagsToUseCachedData();
        user.setReadyToUse(100);
        SignedIn.as(user);
    }

    @After
    public void stopGatewayAndLogOut() {
        SignedIn.clear();
        HeadProfileManager.getInstance().pendingIds.clear();
        if (app.dallevo.ListenerRegistry.secondaryInstance != null) {
            app.dallevo.ListenerRegistry.secondaryInstance.listeners.clear();
        }
    }

    @Test
    public void mappedAndMeasuredProfilesAreListed() throws Exception {
        Activity activity = Start.launch("NoDetailViewActivity", null, "NoDetailViewActivity.FRAGMENT_TYPE=UserHPCListFragment");
        HeadProfileFragment fragment = (HeadProfileFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("UserHPCListFragment");
        assertNotNull(fragment.user);
        // newest first, then the divider
        assertEquals(3, fragment.adapter.getItemCount());
        java.util.List<String> texts = Start.texts(activity);
        assertTrue(texts.indexOf("Second mapping") < texts.indexOf("First mapping"));
        assertEquals(View.VISIBLE, fragment.measuredHeader.getVisibility());
        assertEquals(1, fragment.measuredAdapter.getItemCount());
        Start.screenshot(activity).renameTo(new java.io.File("target/screens/HeadProfiles.png"));
    }

    @Test
    public void anotherAppOpensTheProfilesThroughThePersonalizeAction() throws Exception {
        Activity activity = Start.launch("NoDetailViewActivity", "com.fennolor.apps.superxfiplayer.ACTION_PERSONALIZE", "");
        Common app = (Common) activity.getApplication();
        try {
            assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag("UserHPCListFragment") instanceof HeadProfileFragment);
            // kept so that back from this first screen returns to the calling app
            assertEquals(SXFILaunchPage.PERSONALIZE, app.launchPage);
        } finally {
            app.launchPage = null;
        }
    }

    @Test
    public void choosingAProfileMakesItTheActiveOneInTheCloud() throws Exception {
        Activity activity = Start.launch("NoDetailViewActivity", null, "NoDetailViewActivity.FRAGMENT_TYPE=UserHPCListFragment");
        HeadProfileFragment fragment = (HeadProfileFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("UserHPCListFragment");
        // the session a login leaves: the user's token known to the cloud stand-in, its resource URL there
        CloudGateway.User account = Start.gateway.addUser("listener@example.com", "secret1");
        Start.gateway.tokens.put("token-1", account);
        fragment.user.updateURLResource(Start.gateway.baseUrl());
        SignedIn.online(activity.getApplicationContext());
        fragment.mappedRecycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        fragment.mappedRecycler.layout(0, 0, 1080, 1920);
        // row 1 is the older mapping, "First mapping"
        fragment.mappedRecycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        // the cloud's answer, then the download of the chosen profile's data, end the wait
        for (int i = 0; i < 200 && fragment.adapter.dialog != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("hp-1", account.headProfileCluster.get("id").getAsString());
        assertEquals("hp-1", fragment.user.getActiveSXFIHeadProfile().getID());
    }
}
