package sxfi.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import app.device.CtDeviceWrapper2;
import app.equalizer.EQUtils;
import app.equalizer.EqPreset;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import com.fennolor.sxfireadyhostsdk.HeadProfileManager;
import com.fennolor.sxfireadyhostsdk.HeadProfileType;
import com.fennolor.sxfireadyhostsdk.SXFIDeviceDataMgr;
import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import headprofile.ui.HeadProfileFragment;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInHeadset;
import standin.StandInUsb;
import start.SignedIn;
import start.Start;

/**
 * Job 5: the signed-in user's head profile is fetched through the SDK from the cloud and goes to the
 * headset by the 0x98 file transfer: start, slots of chunks, end, result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInUsb.Connection.class, StandInUsb.Request.class})
public class HeadProfileTransferTest {
    private final StandInHeadset headset = new StandInHeadset();
    private static final int[] cacheRanks = {HeadProfileType.MASTER_HEAD_PROFILE.rank, HeadProfileType.HEAD_PROFILE.rank, HeadProfileType.HEADPHONE.rank};

    @After
    public void unplug() throws Exception {
        UsbHeadsetTest.unplug(headset);
        Start.gateway.headphoneData.clear();
        // and the headphone data the SDK cached from it (the cache stand-in keeps it for the run)
        java.lang.reflect.Method remove = Class.forName("com.fennolor.sxfireadyhostsdk.SXFICacheMgrLib").getMethod("removeProfile", String.class);
        remove.setAccessible(true);
        remove.invoke(null, headset.headphoneId);
        com.fennolor.sxfireadyhostsdk.SXFIDeviceManager.getInstance().context = null;
        signedOut();
    }

    @Test
    public void headProfileIsFetchedAndTransferredInSlots() throws Exception {
        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1, 20000);
        byte[] rr = signInWithHeadProfile();

        SXFIDeviceManager.getInstance().startSendHeadProfileData(wrapper, null);
        UsbHeadsetTest.idleUntil(() -> headset.transfers.size() == 6 && wrapper.transferTasks.isEmpty(), 20000);
        // each variant (three layouts, two rates): a 124-byte header, then its rr data
        assertEquals(6, headset.transfers.size());
        for (byte[] file : headset.transfers) {
            assertArrayEquals(rr, Arrays.copyOfRange(file, 124, file.length));
        }
        // each 224-byte file: 4 slots of 56 bytes, then its end
        assertEquals(24, headset.requests.stream().filter(r -> r[0] == 0x98 && r[1] == 4).count());
        assertEquals(6, headset.requests.stream().filter(r -> r[0] == 0x98 && r[1] == 6).count());
        assertTrue(wrapper.transferTasks.isEmpty());
    }

    @Test
    public void headProfileSwitchedOnEndsItsEventSoTheEqualizerAndTheNextSwitchReachTheHeadset() throws Exception {
        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        SXFIDeviceManager manager = SXFIDeviceManager.getInstance();
        UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1 && !manager.busy && !manager.personalizing, 20000);
        signInWithHeadProfile();
        // the user's data synced, the personal profile off (the global one has the same variants at the cloud)
        SXFIUserInfo user = BaseAccountMgr.getInstance().userInfo;
        user.restoreFlagsToUseCachedData();
        user.updateUserHeadMapConfig(false, 1L);
        Start.gateway.headProfileData.put("hp-global", Start.gateway.headProfileData.get("hp-1"));
        NoDetailViewActivity screen = Robolectric.buildActivity(NoDetailViewActivity.class,
                new Intent().putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "UserHPCListFragment")).setup().get();
        HeadProfileFragment personalize = (HeadProfileFragment) screen.getSupportFragmentManager().findFragmentByTag("UserHPCListFragment");
        // the user switches the personal profile on: the head profile goes to the headset and its event ends
        UsbHeadsetTest.idleUntil(() -> personalize.personalProfileSwitch.isShown(), 10000);
        Start.tap(personalize.personalProfileSwitch);
        UsbHeadsetTest.idleUntil(() -> headset.transfers.size() == 6 && !manager.busy, 20000);
        assertEquals(6, headset.transfers.size());
        assertFalse(manager.busy);
        assertFalse(manager.sendingHeadProfile);
        assertEquals(1, wrapper.sessionState);
        // an equalizer change right after it reaches the headset, and switching again sends the files again
        EqPreset preset = EQUtils.getLastUsedEffect(RuntimeEnvironment.getApplication());
        preset.gains = new float[] {3f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, -2.5f};
        preset.lastUpdated = System.currentTimeMillis();
        EQUtils.setLastUsedEffect(RuntimeEnvironment.getApplication(), preset);
        manager.startSendGEQGainsData(wrapper);
        UsbHeadsetTest.idleUntil(() -> headset.eqGains.size() == 11 && !manager.busy, 5000);
        assertEquals(11, headset.eqGains.size());
        Start.tap(personalize.personalProfileSwitch);
        UsbHeadsetTest.idleUntil(() -> headset.transfers.size() == 12 && !manager.busy, 20000);
        assertEquals(12, headset.transfers.size());
        assertFalse(manager.busy);
        assertFalse(Start.texts(screen).toString().contains("Setting up"));
    }

    @Test
    public void headphoneDataTheHostCannotReadEndsItsEvent() throws Exception {
        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1, 20000);
        signInWithHeadProfile();
        // the cloud holds the headphone's data, encrypted for a key this host doesn't hold; the SDK's
        // product manager has the context its initialize hands it
        com.fennolor.sxfireadyhostsdk.SXFIDeviceManager.getInstance().context = RuntimeEnvironment.getApplication();
        Start.gateway.headphoneData.put(wrapper.headphoneId, new byte[64]);
        SXFIDeviceManager manager = SXFIDeviceManager.getInstance();
        // the headphone data goes to the headset: fetched, but the parser can't read it, so its transfer
        // fails before the headset is sent anything and the event ends
        manager.startSendHeadphoneData(wrapper);
        UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1 && !manager.busy, 10000);
        assertFalse(manager.busy);
        // the data came (the code drops the format it asked for only then)
        assertEquals(null, wrapper.formatName);
        assertTrue(headset.transfers.isEmpty());
        assertTrue(wrapper.transferTasks.isEmpty());
    }

    @Test
    public void aSilentHeadsetEndsTheTransfer() throws Exception {
        CtDeviceWrapper2 wrapper = UsbHeadsetTest.plugIn(headset);
        UsbHeadsetTest.idleUntil(() -> wrapper.sessionState == 1, 20000);
        headset.answering = false;
        // the head profile data came (kind 4): it is queued and sent
        wrapper.sendHeadProfileToDevice(4, new byte[300], null);
        // the start waits 2 s for its answer, then the transfer ends as timed out (9) and its task is dropped
        UsbHeadsetTest.idleUntil(() -> wrapper.ctDevice.transferState == 9 && wrapper.transferTasks.isEmpty(), 12000);
        assertEquals(9, wrapper.ctDevice.transferState);
        assertTrue(wrapper.transferTasks.isEmpty());
        assertTrue(headset.transfers.isEmpty());
        // a command still waiting for the silent headset times out here, not in the next test
        UsbHeadsetTest.idleUntil(() -> false, 2500);
    }

    /**
     * The user's head profile at the cloud: its rr file lists its variants (one a line: id, channel
     * layout, channel id, sampling rate, as the cloud stand-in makes them), each variant's rr data is
     * returned; and the state a login leaves: the user with that head profile active, the global head
     * profile known, the SDK online.
     */
    static byte[] signInWithHeadProfile() {
        byte[] rr = new byte[100];
        for (int i = 0; i < rr.length; i++) {
            rr[i] = (byte) (i * 7);
        }
        StringBuilder variants = new StringBuilder();
        for (String layout : new String[] {"MV  0002.0", "MV  05.1.2", "MV  0007.1"}) {
            for (int rate : new int[] {48000, 44100}) {
                String variant = "hp-1-" + rate + "-" + layout.replaceAll("\\W", "");
                Start.gateway.headProfileData.put(variant, rr);
                variants.append(variant).append('\t').append(layout).append('\t').append(layout).append('\t').append(rate).append('\n');
            }
        }
        Start.gateway.headProfileData.put("hp-1", variants.toString().getBytes(StandardCharsets.UTF_8));
        Context app = RuntimeEnvironment.getApplication();
        SXFIUserInfo user = new SXFIUserInfo("listener@example.com", "token-1", Start.gateway.baseUrl());
        user.updateUserActiveHeadProfile(new SXFIHeadProfileInfo("hp-1", "mine", 1L));
        user.setReadyToUse(100);
        SignedIn.as(user);
        HeadProfileManager.getInstance().cachedGlobalProfile = new SXFIHeadProfileInfo("hp-global", "global", 1L);
        SignedIn.online(app);
        SXFIDeviceDataMgr.getInstance().context = app;
        // the profile cache the SDK's initialize opens after the licence check (empty: its counts are 0)
        HeadProfileType.MASTER_HEAD_PROFILE.rank = 0;
        HeadProfileType.HEAD_PROFILE.rank = 0;
        HeadProfileType.HEADPHONE.rank = 0;
        Start.internetUp(app);
        return rr;
    }

    /** Clears what signInWithHeadProfile set beside the sign-in (SignedIn.clear). */
    static void signedOut() {
        SXFIDeviceDataMgr.getInstance().context = null;
        HeadProfileManager.getInstance().cachedGlobalProfile = null;
        HeadProfileType.MASTER_HEAD_PROFILE.rank = cacheRanks[0];
        HeadProfileType.HEAD_PROFILE.rank = cacheRanks[1];
        HeadProfileType.HEADPHONE.rank = cacheRanks[2];
    }
}
