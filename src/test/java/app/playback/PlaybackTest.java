package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import app.login.ItemListFragment;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import start.Start;
import android.os.Looper;
import app.library.LibraryLoader;
import app.media.notification.PlaybackControlReceiver;
import com.fennolor.apps.superxfiplayer.services.AudioPlaybackService;
import com.fennolor.apps.superxfiplayer.utils.Common;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import start.MediaStoreHost;

/** Playback over the host's songs: a tapped song plays through the foreground service and its notification, the notification's previous goes back a
 *  track only within the first 4 seconds, and at a track's end the repeat mode decides what follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {
    private Common app;
    private PlaybackManager pm;
    private PlayQueue queue;

    @Before
    public void setUp() throws Exception {
        app = (Common) RuntimeEnvironment.getApplication();
        MediaStoreHost.install(app);
        PlaybackManager.instance = null;
        pm = PlaybackManager.getInstance();
        queue = pm.playlist;
        LibraryLoader loader = new LibraryLoader(app);
        loader.library = queue;
        loader.trackIdByAlbum = queue.trackIdsByAlbum;
        loader.albumIdByArtist = queue.albumIdsByTrack;
        loader.loadInBackground();
        queue.setCurrentPosition(0);
        queue.setPlayMode(PlayQueue.MODE_ALL_TRACKS);
    }

    private void at(int position) {
        queue.setCurrentPosition(position);
        Track t = queue.getCurrentTrack();
        pm.prepareTrack(t.id, t.duration, t.title);
    }

    private void control(String action) {
        new PlaybackControlReceiver(0).onReceive(app, new Intent("SXFIPlayerPlaybackControlReceiver." + action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingASongPlaysItWithTheMediaNotificationAndNowPlayingShowsIt() throws Exception {
        PlaybackManager.instance = null;
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity main = (MainActivity) Start.launch("MainActivity", null, "");
        pm = PlaybackManager.getInstance();
        main.viewPager.setCurrentItem(main.songTabIndex);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView songs = ((ItemListFragment) main.getPageFragment(main.songTabIndex)).recyclerView;
        songs.findViewHolderForAdapterPosition(2).itemView.performClick(); // row 0 is the shuffle-all header
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Copper Sky", pm.songTitle);
        assertEquals(PlayQueue.MODE_ALL_TRACKS, pm.playlist.playMode);
        assertEquals(1, pm.playlist.currentPosition);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AudioPlaybackService.class.getName(), started.getComponent().getClassName());
        // The service the app asked for: foreground with the media notification (prev, play/pause, next).
        Robolectric.buildService(AudioPlaybackService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(999);
        assertEquals("SXFIPlayer_Player", shown.getChannelId());
        assertEquals(3, shown.actions.length);
        Activity nowPlaying = Start.launch("NowPlayingActivity", null, "");
        Start.screenshot(nowPlaying);
        assertTrue(Start.texts(nowPlaying).toString(), Start.texts(nowPlaying).contains("Copper Sky"));
    }

    @Test
    public void previousGoesBackOnlyWithinTheFirstFourSeconds() {
        at(2);
        pm.playbackPosition = 1500L;
        control("NOTIF_INTENT_PREV");
        assertEquals(1, queue.currentPosition);
        pm.playbackPosition = 4000L;
        control("NOTIF_INTENT_PREV");
        assertEquals(1, queue.currentPosition);
        at(0);
        control("NOTIF_INTENT_PREV");
        assertEquals(7, queue.currentPosition);
        control("NOTIF_INTENT_NEXT");
        assertEquals(0, queue.currentPosition);
    }

    @Test
    public void repeatModeDecidesWhatFollowsTheLastTrack() {
        PlayerTask completion = new PlayerTask(pm.mediaPlayer, 4);
        queue.repeatMode = 3; // LOOP_LIST
        at(7);
        completion.run();
        assertEquals(0, queue.currentPosition);
        queue.repeatMode = 2; // LOOP_TRACK
        at(7);
        completion.run();
        assertEquals(7, queue.currentPosition);
        queue.repeatMode = 1; // DISABLE: the end of the list stops
        completion.run();
        assertEquals(7, queue.currentPosition);
        at(3);
        completion.run();
        assertEquals(4, queue.currentPosition);
    }
}
