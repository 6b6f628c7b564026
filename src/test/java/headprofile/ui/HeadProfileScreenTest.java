package headprofile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import androidx.fragment.app.FragmentActivity;

import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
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
}
