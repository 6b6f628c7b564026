package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;
import android.widget.TextView;
import app.albums.CollectionViewHolder;
import app.device.CtDeviceWrapper2;
import app.device.PlaybackDevice;
import app.device.SxfiDevice;
import app.login.ItemListFragment;
import app.login.MiniPlayerFragment;
import app.login.NowPlayingFragment;
import app.login.PlaylistFragment2;
import com.fennolor.apps.superxfiplayer.R;
import org.robolectric.shadows.ShadowDialog;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import com.fennolor.apps.superxfiplayer.services.AudioPlaybackService;
import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import start.SignedIn;
import start.Start;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

/** The mini player and Now Playing over a song tapped in the Songs tab, each control pressed by a touch at its centre:
 *  the mini player shows the song and opens Now Playing, whose play/pause, next and previous buttons, seek bar, queue
 *  page (its rows swiped off or dragged by their handle), repeat and shuffle, SXFI button (a long press offers the
 *  headset's modes, the active one marked) and volume overlay act on
 *  the queue and the music stream, and whose device area opens the headphone list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NowPlayingTest {
    private MainActivity main;
    private PlaybackManager pm;

    @Before
    public void setUp() throws Exception {
        PlaybackManager.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        main = Start.tabs((MainActivity) Start.launch("MainActivity", null, ""));
        pm = PlaybackManager.getInstance();
        main.viewPager.setCurrentItem(main.songTabIndex, false);
        shadowOf(Looper.getMainLooper()).idle();
        Start.tap(Start.loaded(((ItemListFragment) main.getPageFragment(main.songTabIndex)).recyclerView)
                .findViewHolderForAdapterPosition(2).itemView); // Copper Sky (row 0 is shuffle-all)
    }

    @After
    public void tearDown() {
        pm.stopPlaybackAndService(false);
        PlaybackManager.instance = null;
    }

    @Test
    public void miniPlayerShowsTheSongPlaysAndOpensNowPlaying() throws Exception {
        // back on the main screen, the mini player shows the current song
        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MiniPlayerFragment mini = (MiniPlayerFragment) back.getSupportFragmentManager().findFragmentByTag("MiniPlayerFragment");
        assertEquals("Copper Sky", mini.titleText.getText().toString());
        assertEquals("The Tin Hats", mini.artistText.getText().toString());
        Start.tap(mini.playToggle);
        assertTrue(mini.playToggle.isChecked());
        Start.screenshot(back).renameTo(new java.io.File("target/screens/MainActivity-MiniPlayer.png"));
        Start.tap(mini.container);
        Intent opened = shadowOf(back).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void controlsPlayPauseMoveThroughTheQueueAndOpenTheVolumeOverlayAndTheHeadphoneList() throws Exception {
        NowPlayingActivity np = (NowPlayingActivity) Start.launch("NowPlayingActivity", null, "");
        assertTrue(Start.texts(np).containsAll(java.util.List.of("0:00", "-0:00"))); // Copper Sky's 450 ms left, as a time
        boolean playing = np.playToggle.isChecked();
        Start.tap(np.playToggle);
        assertEquals(!playing, np.playToggle.isChecked());
        PlaylistFragment2 queuePage = (PlaylistFragment2) np.pagerAdapter.instantiateItem(np.viewPager, 0);
        assertEquals(8, queuePage.playlistAdapter.getItemCount()); // the Songs tab's queue
        Start.tap(np.nextButton);
        assertEquals("Last Train", pm.songTitle);
        assertTrue(Start.texts(np).contains("Last Train"));
        Start.tap(np.previousButton); // within the first 4 s: the track before
        assertEquals("Copper Sky", pm.songTitle);
        assertTrue(Start.texts(np).contains("Copper Sky"));

        Start.tap(np.sxfiButton); // no activated SXFI user: the not-activated notice, the effect stays as it was
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(np.getString(R.string.misc_sxfi_not_activated_title), title.getText().toString());

        ShadowDialog.getLatestDialog().dismiss();
        Start.tap(np.equalizerButton); // the volume button
        assertEquals(View.VISIBLE, np.volumePanel.getVisibility());
        assertEquals(pm.getStreamVolume() * 500 / pm.audioManager.getStreamMaxVolume(3), np.volumeBar.getProgress());
        Start.screenshot(np);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.GONE, np.volumePanel.getVisibility());

        Start.tap(np.deviceLayout); // no SXFI headphone in use: the headphone list
        Intent opened = shadowOf(np).getNextStartedActivity();
        assertEquals("HPEQListFragment", opened.getStringExtra("NoDetailViewActivity.FRAGMENT_TYPE"));
    }

    @Test
    public void seekBarSetsWhereTheSongPlaysFromAndStopsShortOfItsEnd() throws Exception {
        NowPlayingActivity np = (NowPlayingActivity) Start.launch("NowPlayingActivity", null, "");
        Start.tap(np.seekBar); // the middle: half of Copper Sky's 450 ms
        assertEquals(225, pm.playbackPosition);
        assertEquals(225, pm.mediaPlayer.lastWriteTime); // the stopped player starts there
        seek(np, 500);
        assertEquals(440, pm.playbackPosition); // 10 ms before the end
    }

    @Test
    public void repeatCyclesShuffleKeepsTheSongAndTheEqualizerOverlaysThePages() throws Exception {
        NowPlayingActivity np = (NowPlayingActivity) Start.launch("NowPlayingActivity", null, "");
        NowPlayingFragment page = (NowPlayingFragment) np.pagerAdapter.instantiateItem(np.viewPager, 1);
        SharedPreferences prefs = np.getSharedPreferences("PenguinPreferencesFile", 0);
        for (String next : new String[] {"LOOP_TRACK", "LOOP_LIST", "DISABLE"}) {
            Start.tap(page.loopIcon);
            assertEquals(next, prefs.getString("PenguinPreference_Loop_State", null));
        }
        assertEquals(1, pm.playlist.repeatMode);
        Start.tap(page.shuffleButton);
        assertTrue(page.shuffleButton.isSelected());
        assertTrue(prefs.getBoolean("PenguinPreference_Shuffle", false));
        assertEquals(0, pm.playlist.currentPosition);
        assertEquals("Copper Sky", pm.playlist.getCurrentTrack().title);

        Start.tap(page.queueButton); // the equalizer button: the equalizer overlays the pages
        assertEquals(View.VISIBLE, np.equalizerContainer.getVisibility());
        assertEquals(View.GONE, np.viewPager.getVisibility());
    }

    @Test
    public void aLongPressOnTheSxfiButtonMarksTheModeTheBluetoothHeadsetHasOn() throws Exception {
        NowPlayingActivity np = (NowPlayingActivity) Start.launch("NowPlayingActivity", null, "");
        // a signed-in user with an active head profile; a Bluetooth headset plays, with two modes, and its BLE side
        // reports PCG as the active one
        SXFIUserInfo user = new SXFIUserInfo("listener@example.com", "token-1");
        user.updateUserActiveHeadProfile(new SXFIHeadProfileInfo("hp-1", "mine", 1L));
        user.restoreFlagsToUseCachedData();
        user.setReadyToUse(100);
        SignedIn.as(user);
        PlaybackDevice headset = new PlaybackDevice("SXFI STAND-IN", SXFIProductTransport.BT, null);
        headset.effectReady = Boolean.TRUE;
        headset.effectList = new java.util.ArrayList<>(java.util.List.of("MV  ", "PCG "));
        CtDeviceWrapper2 ble = new CtDeviceWrapper2(new SxfiDevice("SXFI STAND-IN", "AA:BB:CC:DD:EE:02", SXFIProductTransport.BLE), "SXFI STAND-IN");
        ble.activeModeChannel = "PCG ";
        DeviceManager.getInstance().activeDevice = headset;
        SXFIDeviceManager.getInstance().bleCtDevice = ble;
        try {
            assertTrue(np.sxfiButton.performLongClick());
            assertEquals(java.util.List.of("MV  ", "PCG ", "SXFI_OFF"), np.playlistAdapter.modes);
            assertEquals("PCG ", np.playlistAdapter.selectedMode);
        } finally {
            DeviceManager.getInstance().activeDevice = null;
            SXFIDeviceManager.getInstance().bleCtDevice = null;
            SignedIn.clear();
        }
    }

    /** Now Playing's queue page, as the user reaches it: the pages swiped right by a finger. */
    private static PlaylistFragment2 queuePage(NowPlayingActivity np) {
        Start.drag(np.viewPager, np.viewPager.getWidth() * 0.8f, 0);
        assertEquals(0, np.viewPager.getCurrentItem());
        return (PlaylistFragment2) np.pagerAdapter.instantiateItem(np.viewPager, 0);
    }

    private static CollectionViewHolder row(PlaylistFragment2 queue, int position) {
        return (CollectionViewHolder) queue.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void aRowSwipedOffTheQueueLeavesNextOnTheSongThatFollowsThePlayingOne() throws Exception {
        NowPlayingActivity np = (NowPlayingActivity) Start.launch("NowPlayingActivity", null, "");
        PlaylistFragment2 queue = queuePage(np);
        View above = row(queue, 0).itemView; // Blue Hour, before Copper Sky
        Start.drag(above, above.getWidth() * 0.7f, 0);
        assertEquals(7, queue.playlistAdapter.getItemCount());
        assertEquals("Copper Sky", pm.playlist.getCurrentTrack().title);
        Start.tap(np.nextButton);
        assertEquals("Last Train", pm.songTitle);
        View below = row(queue, 2).itemView; // Low Tide, after Last Train
        Start.drag(below, -below.getWidth() * 0.7f, 0);
        Start.tap(np.nextButton);
        assertEquals("Morning Light", pm.songTitle);
    }

    @Test
    public void aRowDraggedByItsHandleMovesAndTheQueuePlaysInTheOrderShown() throws Exception {
        NowPlayingActivity np = (NowPlayingActivity) Start.launch("NowPlayingActivity", null, "");
        PlaylistFragment2 queue = queuePage(np);
        CollectionViewHolder first = row(queue, 0); // Blue Hour, dragged below Last Train
        Start.drag(first.actionIcon, 0, first.itemView.getHeight() * 2.3f);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < 4; i++) shown.add(row(queue, i).titleView.getText().toString());
        assertEquals(java.util.List.of("Copper Sky", "Last Train", "Blue Hour", "Low Tide"), shown);
        Start.tap(np.nextButton);
        Start.tap(np.nextButton);
        assertEquals("Blue Hour", pm.songTitle);
    }

    /** The app closed and started again: a new Application start and main screen; its mini player. */
    private MiniPlayerFragment restart() {
        pm.stopPlaybackAndService(false);
        PlaybackManager.instance = null;
        com.fennolor.apps.superxfiplayer.utils.Common app = (com.fennolor.apps.superxfiplayer.utils.Common) RuntimeEnvironment.getApplication();
        // the user agreed to the terms at the login; without that, a start with no Play services wipes the prefs
        app.preferences.edit().putBoolean("PenguinPreference_AppServiceTnCAndPrivacyPolicyAgreed", true).apply();
        app.onCreate();
        pm = PlaybackManager.getInstance();
        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (MiniPlayerFragment) back.getSupportFragmentManager().findFragmentByTag("MiniPlayerFragment");
    }

    /** The queue a swipe, then a drag, leave, and the song that plays, are what the next start shows. */
    @Test
    public void theQueueASwipeOrADragLeavesIsTheOneTheNextStartRestores() throws Exception {
        NowPlayingActivity np = (NowPlayingActivity) Start.launch("NowPlayingActivity", null, "");
        View first = row(queuePage(np), 0).itemView; // Blue Hour, above Copper Sky
        Start.drag(first, first.getWidth() * 0.7f, 0);
        assertEquals("Copper Sky", restart().titleText.getText().toString());
        assertEquals(7, pm.playlist.playQueue.size());

        np = (NowPlayingActivity) Start.launch("NowPlayingActivity", null, "");
        CollectionViewHolder playing = row(queuePage(np), 0); // Copper Sky, dragged below Last Train
        Start.drag(playing.actionIcon, 0, playing.itemView.getHeight() * 1.3f);
        assertEquals("Copper Sky", restart().titleText.getText().toString());
        assertEquals("Last Train", pm.playlist.playQueue.get(0).title);
    }

    /** The playing last row swiped away; the song goes on, and Play after a pause and a drag throw nothing;
     *  Previous plays the row that was above it; swiped away again, the song goes on named in the notification, and
     *  Next plays the queue's first. */
    @Test
    public void thePlayingLastRowSwipedAwayLetsTheSongGoOnAndNextPlaysTheFirst() throws Exception {
        NowPlayingActivity np = (NowPlayingActivity) Start.launch("NowPlayingActivity", null, "");
        Start.tap(np.previousButton);
        Start.tap(np.previousButton); // from Blue Hour to the last song
        assertEquals("Quiet Hours", pm.songTitle);
        PlaylistFragment2 queue = queuePage(np);
        queue.recyclerView.scrollToPosition(7);
        shadowOf(Looper.getMainLooper()).idle();
        View last = row(queue, 7).itemView;
        Start.drag(last, last.getWidth() * 0.7f, 0);
        assertEquals(7, queue.playlistAdapter.getItemCount());
        assertEquals("Quiet Hours", pm.songTitle);
        Start.tap(np.playToggle);
        Start.tap(np.playToggle); // paused and played again
        CollectionViewHolder second = row(queue, 1); // Copper Sky, dragged below Last Train
        Start.drag(second.actionIcon, 0, second.itemView.getHeight() * 1.3f);
        Start.tap(np.previousButton); // the row that was above the removed one
        assertEquals("Paper Boats", pm.songTitle);
        View again = row(queue, 6).itemView; // Paper Boats, the playing last row, swiped away too
        Start.drag(again, again.getWidth() * 0.7f, 0);
        ServiceController<AudioPlaybackService> service = Robolectric.buildService(AudioPlaybackService.class).create();
        Thread decoding = pm.mediaPlayer.decodeThread; // null once the short song has already ended
        if (decoding != null) decoding.join(10000); // the song plays on, to its end: the end of the queue
        shadowOf(Looper.getMainLooper()).idle();
        Object session = ReflectionHelpers.getField(service.get().mediaSession, "mImpl"); // what the notification shows
        assertEquals("Paper Boats", ((MediaMetadataCompat) ReflectionHelpers.getField(session, "mMetadata")).getDescription().getTitle());
        service.destroy(); // it stopped itself
        Start.tap(np.nextButton);
        assertEquals("Blue Hour", pm.songTitle);
    }

    private static void seek(NowPlayingActivity np, int progress) {
        np.seekBar.setProgress(progress);
        np.progressChangeListener.onStopTrackingTouch(np.seekBar); // the user lets go of the thumb
    }
}
