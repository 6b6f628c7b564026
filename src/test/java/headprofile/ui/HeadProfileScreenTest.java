package headprofile.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import androidx.fragment.app.FragmentActivity;

import app.device.CtDeviceWrapper2;
import com.fennolor.sxfireadyhostsdk.HeadProfileManager;
import com.fennolor.sxfireadyhostsdk.HeadProfileType;
import com.fennolor.sxfireadyhostsdk.SXFIDeviceDataMgr;
import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cloud.CloudGateway;
import standin.StandInHeadset;
import standin.StandInUsb;
import start.SignedIn;
import start.Start;
import sxfi.device.SXFIDeviceManager;
import sxfi.device.UsbHeadsetTest;

/**
 * Head profiles (NoDetailViewActivity "UserHPCListFragment"): the mapped and measured profiles of
 * the signed-in user are listed; the one chosen becomes the active one and goes to the paired headset. The test begins behind the licence gate and the login, with the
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

        // the header starts head mapping: the phone has room for the recognizer models, which load, and
        // the user's mapped profiles are asked for (no cloud answers: the intro opens all the same)
        org.robolectric.shadows.ShadowStatFs.registerStats(activity.getFilesDir(), 100, 100, 100);
        Start.tap(((com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity) activity).headerLayout);
        android.content.Intent intro = null;
        for (int i = 0; i < 200 && intro == null; i++) {
            Thread.sleep(25);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            intro = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("HeadMappingIntroFragment", intro.getStringExtra("NoDetailViewActivity.FRAGMENT_TYPE"));
    }

    @Test
    @Config(shadows = {StandInUsb.Connection.class, StandInUsb.Request.class})
    public void choosingAProfileMakesItTheActiveOneAndSendsItToTheHeadset() throws Exception {
        // a USB headset in my devices
        StandInHeadset headset = new StandInHeadset();
        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1, 20000);
        int[] cacheRanks = {HeadProfileType.MASTER_HEAD_PROFILE.rank, HeadProfileType.HEAD_PROFILE.rank};
        try {
            Activity activity = Start.launch("NoDetailViewActivity", null, "NoDetailViewActivity.FRAGMENT_TYPE=UserHPCListFragment");
            HeadProfileFragment fragment = (HeadProfileFragment) ((FragmentActivity) activity)
                    .getSupportFragmentManager().findFragmentByTag("UserHPCListFragment");
            // the session a login leaves: the user's token known to the cloud stand-in, its resource URL
            // there, the global head profile known, the profile cache open (empty), the phone online
            CloudGateway.User account = Start.gateway.addUser("listener@example.com", "secret1");
            Start.gateway.tokens.put("token-1", account);
            fragment.user.updateURLResource(Start.gateway.baseUrl());
            SignedIn.online(activity.getApplicationContext());
            HeadProfileManager.getInstance().cachedGlobalProfile = new SXFIHeadProfileInfo("hp-global", "global", 1L);
            SXFIDeviceDataMgr.getInstance().context = activity.getApplicationContext();
            HeadProfileType.MASTER_HEAD_PROFILE.rank = 0;
            HeadProfileType.HEAD_PROFILE.rank = 0;
            Start.internetUp(activity);
            // the profiles' data at the cloud: each rr file lists its variants (id, channel layout,
            // channel id, sampling rate), each variant its rr data
            byte[] chosen = new byte[100];
            Arrays.fill(chosen, (byte) 7);
            for (String id : new String[] {"hp-1", "hp-global"}) {
                StringBuilder variants = new StringBuilder();
                for (String layout : new String[] {"MV  0002.0", "MV  05.1.2"}) {
                    String variant = id + "-48000-" + layout.replaceAll("\\W", "");
                    Start.gateway.headProfileData.put(variant, id.equals("hp-1") ? chosen : new byte[100]);
                    variants.append(variant).append('\t').append(layout).append('\t').append(layout).append("\t48000\n");
                }
                Start.gateway.headProfileData.put(id, variants.toString().getBytes(StandardCharsets.UTF_8));
            }
            fragment.mappedRecycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            fragment.mappedRecycler.layout(0, 0, 1080, 1920);
            // row 1 is the older mapping, "First mapping"
            fragment.mappedRecycler.findViewHolderForAdapterPosition(1).itemView.performClick();
            // the cloud's answer, then the profile's data fetched for the headset and transferred
            UsbHeadsetTest.idleUntil(() -> headset.transfers.size() == 2 && fragment.adapter.dialog == null, 15000);
            assertEquals("hp-1", account.headProfileCluster.get("id").getAsString());
            assertEquals("hp-1", fragment.user.getActiveSXFIHeadProfile().getID());
            // both variants of the chosen profile (a header, then its rr data)
            assertEquals(2, headset.transfers.size());
            for (byte[] file : headset.transfers) {
                assertArrayEquals(chosen, Arrays.copyOfRange(file, file.length - chosen.length, file.length));
            }
        } finally {
            UsbHeadsetTest.unplug(headset);
            SXFIDeviceManager.getInstance().myDevices.clear();
            HeadProfileManager.getInstance().cachedGlobalProfile = null;
            // the profiles the SDK cached from the cloud (its cache class is package-private)
            java.lang.reflect.Method clearCache = Class.forName("com.fennolor.sxfireadyhostsdk.SXFICacheMgrLib").getMethod("clearCache");
            clearCache.setAccessible(true);
            clearCache.invoke(null);
            SXFIDeviceDataMgr.getInstance().context = null;
            HeadProfileType.MASTER_HEAD_PROFILE.rank = cacheRanks[0];
            HeadProfileType.HEAD_PROFILE.rank = cacheRanks[1];
        }
    }
}
