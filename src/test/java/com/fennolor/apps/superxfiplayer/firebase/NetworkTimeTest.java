package com.fennolor.apps.superxfiplayer.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import app.ntp.NetworkNTPTimeManager;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import start.Start;

/** Network time: the NTP manager MainActivity starts and the SDK's trial check ask the NTP stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = start.HostAudio.class)
public class NetworkTimeTest {
    /** The network time runs a day ahead of this machine's clock. */
    private static final long AHEAD = 24 * 3600_000L;

    @Before
    public void networkTimeAhead() {
        NetworkNTPTimeManager.instance = null;
        Start.networkTime.offset = AHEAD;
    }

    @After
    public void networkTimeAsThisMachines() {
        Start.networkTime.offset = 0;
        NetworkNTPTimeManager.instance = null;
        com.fennolor.sxfireadyhostsdk.BaseAccountMgr.getInstance().accountStatusCallbacks.clear(); // the launched screen's registrations
        Start.gateway.stop();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void networkTimeCorrectsTheClockForAdsAndEndsTheTrial() throws Exception {
        Activity main = Start.launch("MainActivity", null, "");
        String key = "PenguinPreference_CachedNetworkTimeDifference";
        assertTrue(waitFor(() -> ((Common) Common.appContext).preferences.contains(key)));
        assertEquals(AHEAD, ((Common) Common.appContext).preferences.getLong(key, 0L), 5000);

        // By this machine's clock the trial has an hour left; by network time it ended yesterday.
        // network-time queries still queued by earlier launches would answer the SDK's one callback first
        java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        assertTrue(drained.await(30, java.util.concurrent.TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        SXFIUserInfo user = new SXFIUserInfo("listener@example.com", "token");
        user.updateUserActivationStatus("trial", System.currentTimeMillis() + 3600_000L);
        user.checkTrialExpiryState(main);
        assertTrue(waitFor(user::isTrialPeriodExpired));
    }
}
