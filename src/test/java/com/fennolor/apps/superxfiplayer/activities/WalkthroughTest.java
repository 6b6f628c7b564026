/*
 * Launches WalkthroughActivity with a WizardFragment_ type in its FRAGMENT_TYPE extra and checks
 * three things: the pager's page id list, the result code and REQUEST_CODE_KEY extra set on back
 * or by the last page's primary button, and that the intro video pauses playback started from
 * MainActivity's Songs tab. PlaybackManager.instance is static and shared by the tests, so
 * stopMusic runs after each one to stop the service and clear it. The video test also sets
 * SdkUtils fields and an AudioTrack listener, and its finally block undoes both.
 */
package com.fennolor.apps.superxfiplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import app.login.ItemListFragment;
import app.playback.PlaybackManager;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.services.AudioPlaybackService;
import com.fennolor.sxfireadyhostsdk.SdkUtils;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import start.Start;

/** The walkthrough as the app starts it: the pages of each "WalkthroughActivity.FRAGMENT_TYPE", the result of back, and the
 *  intro video pausing the music. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkthroughTest {

    /**
     * Builds the extra as "WalkthroughActivity.FRAGMENT_TYPE=WizardFragment_" plus the type, so
     * "AppIntroFull" yields "...=WizardFragment_AppIntroFull". The cast relies on Start.launch
     * returning the activity it started.
     */
    private static WalkthroughActivity launch(String type) throws Exception {
        return (WalkthroughActivity) Start.launch("WalkthroughActivity", null,
                "WalkthroughActivity.FRAGMENT_TYPE=WizardFragment_" + type);
    }

    @Test
    public void eachTypeShowsItsPages() throws Exception {
        // Parallel to pages below: types[i] is checked against pages[i], so both arrays must keep
        // the same order and length.
        String[] types = {"AppIntroFull", "AppIntroVideoOnly", "AppIntroInfoOnly", "AppIntroInfoOnlyNoHeadMapping",
                "AppIntroComplete", "SkipAppIntroComplete", "AppWalkthrough", "AppWalkthroughNoActivationPage"};
        // AppWalkthroughNoActivationPage expects 10, 11, 12, which is AppWalkthrough's list
        // without 13. AppIntroInfoOnly and its NoHeadMapping variant expect the same four ids.
        List<?>[] pages = {Arrays.asList(0, 1, 2, 3, 4), Arrays.asList(4), Arrays.asList(0, 1, 2, 3), Arrays.asList(0, 1, 2, 3),
                Arrays.asList(5), Arrays.asList(6), Arrays.asList(10, 11, 12, 13), Arrays.asList(10, 11, 12)};
        for (int i = 0; i < types.length; i++) {
            WalkthroughActivity activity = launch(types[i]);
            // The type name as message makes a failure name its case. List equality compares order
            // as well as contents, so pageIds must match exactly.
            assertEquals(types[i], pages[i], activity.pagerAdapter.pageIds);
            assertTrue(types[i], !Start.texts(activity).isEmpty());
            // Moves each screenshot to target/screens under a per-type file name.
            Start.screenshot(activity).renameTo(new java.io.File("target/screens/Walkthrough_" + types[i] + ".png"));
        }
    }

    @Test
    public void backOnCompleteReturnsOkElseMinus99() throws Exception {
        WalkthroughActivity complete = launch("AppIntroComplete");
        // Back on the head-mapping completion page must finish with RESULT_OK and REQUEST_CODE_KEY
        // 2. The getIntExtra default of 0 makes a missing extra fail the assertion.
        complete.onBackPressed();
        ShadowActivity shadow = shadowOf(complete);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(2, shadow.getResultIntent().getIntExtra("com.fennolor.apps.superxfiplayer.REQUEST_CODE_KEY", 0));
        assertTrue(complete.isFinishing());

        WalkthroughActivity walkthrough = launch("AppWalkthrough");
        walkthrough.onBackPressed();
        // The same back press on the plain walkthrough sets the result code -99 instead.
        assertEquals(-99, shadowOf(walkthrough).getResultCode());
    }

    /** The last page's main button: the head-mapping result pages (complete, skipped) return RESULT_OK with
     *  REQUEST_CODE_KEY 2; the info pages without head mapping and the walkthrough just close. */
    @Test
    public void lastPageButtonReturnsItsResult() throws Exception {
        // Paired with results below: the two head-mapping result types expect RESULT_OK, the other
        // two RESULT_CANCELED.
        String[] types = {"AppIntroComplete", "SkipAppIntroComplete", "AppIntroInfoOnlyNoHeadMapping", "AppWalkthroughNoActivationPage"};
        int[] results = {Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_CANCELED};
        for (int i = 0; i < types.length; i++) {
            WalkthroughActivity activity = launch(types[i]);
            // Index of the last page, e.g. 3 pages for AppWalkthroughNoActivationPage gives 2, and
            // the single page of SkipAppIntroComplete gives 0.
            int last = activity.pagerAdapter.pageIds.size() - 1;
            // Jumps without smooth scrolling, then idles the main looper so the page's fragment
            // has a view before the button is looked up.
            activity.viewPager.setCurrentItem(last, false);
            shadowOf(Looper.getMainLooper()).idle();
            ((Fragment) activity.pagerAdapter.instantiateItem(activity.viewPager, last)).getView()
                    .findViewById(R.id.wizard_fragment_page_primary_button).performClick();
            assertTrue(types[i], activity.isFinishing());
            assertEquals(types[i], results[i], shadowOf(activity).getResultCode());
            // Only the RESULT_OK cases carry the REQUEST_CODE_KEY extra checked here.
            if (results[i] == Activity.RESULT_OK) {
                assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("com.fennolor.apps.superxfiplayer.REQUEST_CODE_KEY", 0));
            }
        }
    }

    @After
    public void stopMusic() {
        // The null guard skips stopPlaybackAndService when no test created a manager. Clearing the
        // static afterwards makes the next test build its own.
        if (PlaybackManager.instance != null) PlaybackManager.getInstance().stopPlaybackAndService(false);
        PlaybackManager.instance = null;
    }

    /** A song tapped in the Songs tab plays (held mid-song: the host's AudioTrack keeps its first samples);
     *  the intro video (video-only type) pauses it while on screen, and leaving the video resumes it. */
    @Test
    public void introVideoPausesTheMusicAndLeavingItResumes() throws Exception {
        // Starts from no manager so the song tap below creates the one this test checks.
        PlaybackManager.instance = null;
        // Grants the audio-reading permission before MainActivity is launched, so the Songs tab
        // runs with it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity main = Start.tabs((MainActivity) Start.launch("MainActivity", null, ""));
        // Selects the Songs tab and idles so its list is laid out before position 2's view holder
        // is fetched.
        main.viewPager.setCurrentItem(main.songTabIndex);
        shadowOf(Looper.getMainLooper()).idle();
        ((ItemListFragment) main.getPageFragment(main.songTabIndex)).recyclerView
                .findViewHolderForAdapterPosition(2).itemView.performClick();
        // Lets the click's queued work run, which leaves a service start request read below.
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackManager pm = PlaybackManager.getInstance();
        // playing opens on the first audio write. end stays closed until finally, so the writing
        // thread blocks inside the listener and the song cannot play on while the assertions run.
        CountDownLatch playing = new CountDownLatch(1), end = new CountDownLatch(1);
        ShadowAudioTrack.OnAudioDataWrittenListener output = (track, data, format) -> {
            playing.countDown();
            try {
                end.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the writing thread can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        };
        // Registered before the service starts so the first write is caught.
        ShadowAudioTrack.addAudioDataListener(output);
        // the state the SDK's passed licence check leaves: only then does SXFIProcess take audio
        SdkUtils.pendingCacheWrite = true;
        SdkUtils.cachedToken = "test-app-id";
        try {
            // Robolectric does not run started services by itself. The intent the tap queued is
            // taken and the service is created and started by hand (flags 0, start id 1).
            Robolectric.buildService(AudioPlaybackService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                    .create().startCommand(0, 1);
            // A bounded wait: if no audio is written within 10 s the test fails instead of
            // hanging.
            assertTrue(playing.await(10, TimeUnit.SECONDS));
            assertTrue(pm.isPlaying());
            WalkthroughActivity video = launch("AppIntroVideoOnly");
            // Gives 300 ms of main-looper time for the video to start and pause the music.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertFalse(pm.isPlaying());
            assertTrue(video.videoPlaying);
            // Pausing the video's controller counts as leaving the video, so another 300 ms lets
            // playback resume.
            Start.controller.pause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertTrue(pm.isPlaying());
        } finally {
            // Undoes the SDK state, then opens end so the blocked writer returns before its
            // listener is removed.
            SdkUtils.pendingCacheWrite = false;
            SdkUtils.cachedToken = null;
            end.countDown();
            ShadowAudioTrack.removeAudioDataListener(output);
        }
    }
}
