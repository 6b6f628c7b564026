/*
 * Drives the album path through the real screens: MainActivity is launched and switched to its
 * album page, the library is left to load, extra songs are inserted into MediaStore, and a tap on
 * the first album yields the intent that builds TopDetailViewActivity. Robolectric only records
 * the activities and services that get started, so the test takes each one from the shadow and
 * builds it itself. PlaybackManager is a shared singleton; it is cleared before each album is
 * opened, and stopped and cleared after each test, so one test's playback does not carry into the
 * next.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.login.AlbumGridFragment;
import app.playback.PlaybackManager;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;
import com.fennolor.apps.superxfiplayer.services.AudioPlaybackService;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import start.Start;

/** Albums tab → the album's tracks in TopDetailViewActivity, opened with the intent the tab sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumDetailTest {
    @After
    public void tearDown() {
        PlaybackManager.getInstance().stopPlaybackAndService(false);
        PlaybackManager.instance = null;
    }

    /** The first album of the Albums tab, opened by a touch, with the songs given added to it first. */
    private static TopDetailViewActivity openFirstAlbum(String... added) throws Exception {
        PlaybackManager.instance = null;
        // The permission is granted before the launch so that the library can read the media
        // store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity main = Start.tabs((MainActivity) Start.launch("MainActivity", null, ""));
        // Jumps straight to the album page with no animation; idling lets the page's fragment be
        // created before getPageFragment asks for it.
        main.viewPager.setCurrentItem(main.albumTabIndex, false);
        shadowOf(Looper.getMainLooper()).idle();
        AlbumGridFragment albums = (AlbumGridFragment) main.getPageFragment(main.albumTabIndex);
        Start.loaded(albums.recyclerView); // the library, loaded on a background thread, before songs are added
        // Each added song gets track 3 + i, so six added songs take tracks 3 to 8. Their artist
        // and album match the first album's, so the inserts join that album.
        for (int i = 0; i < added.length; i++) { // after the album's own two tracks
            ContentValues song = new ContentValues();
            song.put("title", added[i]);
            song.put("track", 3 + i);
            song.put("artist", "Aria Blue");
            song.put("album", "First Steps");
            song.put("duration", 300);
            main.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        }
        // The touch only records the intent; getNextStartedActivity hands it back so it can be
        // checked and used to build the screen.
        Start.tap(albums.recyclerView.findViewHolderForAdapterPosition(0).itemView);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TopDetailViewActivity.class.getName(), detail.getComponent().getClassName());
        // setup runs create, start and resume on an activity built from the tab's own intent.
        TopDetailViewActivity tracks = Robolectric.buildActivity(TopDetailViewActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Start.loaded(tracks.findViewById(R.id.content_frame).findViewById(R.id.track_list));
        return tracks;
    }

    @Test
    public void albumOpensItsTracks() throws Exception {
        TopDetailViewActivity tracks = openFirstAlbum();
        Start.screenshot(tracks);
        List<String> texts = Start.texts(tracks);
        assertTrue(texts.toString(), texts.contains("Morning Light") && texts.contains("Night Drive"));
        assertEquals("2 Tracks", tracks.trackCountView.getText().toString()); // the list's head
    }

    /** Once a song plays, the list still ends above the mini player, so a finger brings its last song into view. */
    @Test
    public void afterASongPlaysEveryRowScrollsIntoViewAboveTheMiniPlayerWhichOpensNowPlaying() throws Exception {
        // The album's two tracks plus the six added songs make eight rows, more than the list
        // shows at once, so the last row has to be scrolled to.
        TopDetailViewActivity tracks = openFirstAlbum("Song 3", "Song 4", "Song 5", "Song 6", "Song 7", "Song 8");
        RecyclerView rows = tracks.findViewById(R.id.content_frame).findViewById(R.id.track_list);
        Start.tap(rows.findViewHolderForAdapterPosition(0).itemView); // Morning Light plays
        assertEquals("Morning Light", PlaybackManager.getInstance().songTitle);
        // Unless the service is built from the recorded intent and its start command is run,
        // nothing plays and the mini player has nothing to show.
        Robolectric.buildService(AudioPlaybackService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1); // the system starts the service the tap asked for: the song plays
        shadowOf(Looper.getMainLooper()).idle();
        View mini = tracks.findViewById(R.id.content_frame_00d9);
        // Three upward drags, each half the list's height, carry the list toward its end.
        for (int i = 0; i < 3; i++) Start.drag(rows, 0, -rows.getHeight() / 2f);
        View last = rows.findViewHolderForAdapterPosition(7).itemView; // the eighth song
        int[] lastAt = new int[2], miniAt = new int[2];
        last.getLocationInWindow(lastAt);
        mini.getLocationInWindow(miniAt);
        assertTrue(mini.isShown() && mini.getHeight() > 0);
        // Both positions are in window coordinates: the last row's bottom edge must not pass the
        // mini player's top edge, and the failure message shows both numbers.
        assertTrue(lastAt[1] + last.getHeight() + " > " + miniAt[1], lastAt[1] + last.getHeight() <= miniAt[1]);
        Start.screenshot(tracks).renameTo(new java.io.File("target/screens/TopDetailViewActivity-MiniPlayer.png"));
        Start.tap(mini);
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(tracks).getNextStartedActivity().getComponent().getClassName());
    }
}
