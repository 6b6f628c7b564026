package app.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import androidx.recyclerview.widget.RecyclerView;
import app.library.LibraryLoader;
import app.login.ItemListFragment;
import app.media.notification.PlaybackControlReceiver;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.notification.media.MediaButtonReceiver;
import com.fennolor.apps.superxfiplayer.services.AudioPlaybackService;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SdkUtils;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import start.MediaStoreHost;
import start.Start;

/** Playback over the host's songs: a tapped song plays through the foreground service and its notification (the Songs
 *  list's first row plays them shuffled, its footer row does nothing), its samples reach the AudioTrack, the notification's previous goes back a track only within the first 4 seconds, at a track's end
 *  the repeat mode decides what follows, media buttons and the media session skip, unplugged headphones pause and
 *  another app's sound ducks the volume, nothing starts while audio focus is refused, and a third failure stops. */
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

    @After
    public void tearDown() {
        PlaybackManager.getInstance().stopPlaybackAndService(false);
        PlaybackManager.instance = null;
    }

    /** The Songs tab of the program's main screen. */
    private RecyclerView songsTab() throws Exception {
        PlaybackManager.instance = null;
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity main = Start.tabs((MainActivity) Start.launch("MainActivity", null, ""));
        pm = PlaybackManager.getInstance();
        main.viewPager.setCurrentItem(main.songTabIndex, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((ItemListFragment) main.getPageFragment(main.songTabIndex)).recyclerView;
    }

    @Test
    public void tappingASongPlaysItWithTheMediaNotificationAndNowPlayingShowsIt() throws Exception {
        RecyclerView songs = songsTab();
        Start.tap(songs.findViewHolderForAdapterPosition(2).itemView); // row 0 is the shuffle-all header
        assertEquals("Copper Sky", pm.songTitle);
        assertEquals(PlayQueue.MODE_ALL_TRACKS, pm.playlist.playMode);
        assertEquals(1, pm.playlist.currentPosition);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AudioPlaybackService.class.getName(), started.getComponent().getClassName());
        Activity nowPlaying = Start.launch("NowPlayingActivity", null, "");
        Start.screenshot(nowPlaying);
        assertTrue(Start.texts(nowPlaying).toString(), Start.texts(nowPlaying).contains("Copper Sky"));
        // The service the app asked for: foreground with the media notification (prev, play/pause, next). It plays
        // at once; the host's AudioTrack takes the short songs without pacing, so they end and the queue moves on.
        Robolectric.buildService(AudioPlaybackService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(999);
        assertEquals("SXFIPlayer_Player", shown.getChannelId());
        assertEquals(3, shown.actions.length);
    }

    @Test
    public void theNotificationsMediaButtonStopIntentSaysItCannotBeChanged() {
        AudioPlaybackService service = service();
        service.mediaControlNotification.createNotification();
        // the stop key's broadcast to the app's media button receiver was made immutable: Android 12 and later refuse
        // to make one that says neither immutable nor mutable, and the notification is not built
        Intent stop = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonReceiver.class);
        assertNotNull(PendingIntent.getBroadcast(app, KeyEvent.KEYCODE_MEDIA_STOP, stop, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
    }

    @Test
    public void theSongsHeaderPlaysTheSongsShuffled() throws Exception {
        Start.tap(songsTab().findViewHolderForAdapterPosition(0).itemView);
        assertTrue(pm.playlist.shuffleEnabled);
        assertEquals(((Track) pm.playlist.playQueue.get(0)).title, pm.songTitle);
        assertEquals(AudioPlaybackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aTapOnTheSongsListFooterChangesNothing() throws Exception {
        RecyclerView songs = songsTab();
        int footer = songs.getAdapter().getItemCount() - 1;
        songs.scrollToPosition(footer);
        shadowOf(Looper.getMainLooper()).idle();
        int position = pm.playlist.currentPosition;
        long track = pm.currentTrackId;
        Start.tap(songs.findViewHolderForAdapterPosition(footer).itemView);
        assertEquals(position, pm.playlist.currentPosition);
        assertEquals(track, pm.currentTrackId);
        assertNull(shadowOf(app).getNextStartedService()); // nothing plays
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

    /** The playback service as the system creates it, with its media session and the notification's control receiver. */
    private AudioPlaybackService service() {
        AudioPlaybackService service = Robolectric.buildService(AudioPlaybackService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static android.media.session.MediaSession.Callback sessionCallback(AudioPlaybackService service) {
        Object session = service.mediaSession.getMediaSession();
        Object handler = ReflectionHelpers.getField(session, "mCallback");
        return ReflectionHelpers.getField(handler, "mCallback");
    }

    @Test
    public void mediaButtonsAndTheMediaSessionSkipTracks() {
        AudioPlaybackService service = service();
        at(2);
        pm.mediaPlayer.state = 1; // a song plays (the host's songs decode at once, so the test holds the player's state)
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        app.sendBroadcast(button);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, queue.currentPosition);
        assertEquals(queue.getCurrentTrack().title, pm.songTitle);
        // the system's part: a controller's "next" reaches the callback the session registered
        sessionCallback(service).onSkipToNext();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, queue.currentPosition);
    }

    @Test
    public void unpluggedHeadphonesPauseAndAnotherAppDucksTheVolume() {
        AudioPlaybackService service = service();
        at(0);
        assertTrue(service.startPlayback()); // as PlaybackManager asks it: focus, the noisy receiver, the foreground
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, pm.mediaPlayer.state); // paused

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC)); // 20% of 15
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void withAudioFocusRefusedNothingStarts() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED); // a call holds the audio
        at(0);
        assertFalse(pm.startPlayback());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Audio focus request failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSongThatCannotBeOpenedWarnsAndTheThirdFailureStopsTheService() throws Exception {
        AudioPlaybackService service = service();
        pm.prepareTrack(999, 1000, "Gone"); // a song MediaStore no longer holds
        for (int attempt = 1; attempt <= 3; attempt++) { // the user presses play again
            assertTrue(pm.startPlayback());
            pm.mediaPlayer.decodeThread.join(10000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.track_unknown_error), ShadowToast.getTextOfLatestToast());
            assertEquals(attempt % 3, pm.pendingCount);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aPlayedSongsSamplesReachTheAudioTrack() throws Exception {
        // the state the SDK's passed licence check leaves: only then does SXFIProcess take audio
        SdkUtils.pendingCacheWrite = true;
        SdkUtils.cachedToken = "test-app-id";
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener output = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(output);
        try {
            at(0);
            pm.startPlayback();
            Robolectric.buildService(AudioPlaybackService.class, shadowOf(app).getNextStartedService()).create();
            pm.mediaPlayer.decodeThread.join(10000);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(output);
            SdkUtils.pendingCacheWrite = false;
            SdkUtils.cachedToken = null;
        }
        byte[] wav;
        try (Cursor song = app.getContentResolver().query(pm.mediaPlayer.sourceUri, new String[] {"_data"}, null, null, null)) {
            song.moveToFirst();
            wav = Files.readAllBytes(Paths.get(song.getString(0)));
        }
        assertArrayEquals(Arrays.copyOfRange(wav, 44, wav.length), played.toByteArray()); // the PCM after the WAV header
    }
}
