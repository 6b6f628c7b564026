/*
 * Launches MainActivity under Robolectric with the audio-read permission held, then checks what
 * the library loader put into the PlaybackManager's PlayQueue and what the tabs show. setUp and
 * tearDown both drop the static PlaybackManager singleton, so each test's launch builds a new
 * manager and its counts start from the test MediaStore alone. One test reads counts and visible
 * texts, one inserts a MediaStore row and polls for the reload, and one switches the queue's
 * sourceMode and compares the filtered lists.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.playback.Track;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import java.io.File;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import start.Start;

/** Library load from the program's start: MainActivity's loader 0 (LibraryLoader) reads the songs the host's
 *  MediaStore holds and fills the Songs, Albums, Artists and Genres tabs, and loads again when MediaStore changes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryLoadTest {
    private MainActivity activity;
    /**
     * Read after the launch, so it is the queue of the manager that this launch created and that
     * the loader fills.
     */
    private PlayQueue queue;

    @Before
    public void setUp() throws Exception {
        // Without this, getInstance would return a manager left over from an earlier test in the
        // same JVM, and its tracks would skew every count below.
        PlaybackManager.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        activity = (MainActivity) Start.launch("MainActivity", null, "");
        queue = PlaybackManager.getInstance().playlist;
    }

    @After
    public void tearDown() {
        PlaybackManager.instance = null;
    }

    @Test
    public void tabsFillFromMediaStore() throws Exception {
        activity.viewPager.setCurrentItem(activity.songTabIndex);
        shadowOf(Looper.getMainLooper()).idle();
        Start.screenshot(activity);
        List<String> texts = Start.texts(activity);
        // The texts start with one entry before the tab titles, hence subList(1, 6); the
        // screenshot loop below relies on this order, so tab 2 takes texts.get(3), "Artists".
        assertEquals(List.of("Songs", "Albums", "Artists", "Genres", "Playlists"), texts.subList(1, 6));
        assertEquals(8, queue.allTracks.size());
        assertEquals(5, queue.queueTracks.size());
        assertEquals(4, queue.albums.size());
        assertEquals(5, queue.artists.size());
        // Songs (title order), albums, artists with their counts, genres
        for (String shown : new String[] {"Blue Hour", "Copper Sky", "First Steps", "Lanterns", "Aria Blue", "2 Albums",
                "3 Tracks", "Electronic", "Rock"}) {
            assertTrue(shown, texts.contains(shown));
        }
        // The Songs tab is sorted by title, so "Blue Hour" must come before "Copper Sky".
        assertTrue(texts.indexOf("Blue Hour") < texts.indexOf("Copper Sky"));
        for (int tab = 0; tab < 5; tab++) {
            activity.viewPager.setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
            // Each tab gets its own screenshot file, named after its title, for example
            // MainActivity-Songs.png for tab 0.
            Start.screenshot(activity).renameTo(new File("target/screens/MainActivity-" + texts.get(1 + tab) + ".png"));
        }
    }

    @Test
    public void aSongAddedToMediaStoreReloadsTheLibrary() throws Exception {
        ContentValues song = new ContentValues();
        // The keys are MediaStore's column names. The file sits in the cache directory, and its
        // album, Lanterns, is already in the library.
        song.put("_data", new File(activity.getCacheDir(), "Tide Pool.wav").getAbsolutePath());
        song.put("title", "Tide Pool");
        song.put("artist", "Mira Sol");
        song.put("album", "Lanterns");
        song.put("duration", 400);
        activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        // loader 0 loads again on its background thread
        for (long end = System.currentTimeMillis() + 10000; queue.allTracks.size() != 9 && System.currentTimeMillis() < end; ) {
            // The reload runs on a background thread and its result reaches the queue through the
            // main looper, so each pass sleeps 10 ms and then idles that looper; it stops at 9
            // tracks or after 10 s, and then the assertion reports a timeout.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(9, queue.allTracks.size());
        assertTrue(queue.findTrackById(false, 10) != null); // ids 1-8 are songs, 9 a sound, 10 the new song
    }

    @Test
    public void songsUnderTheXiamiAndQqmusicPathsFormTheFilteredSources() {
        // Mode 100 filters nothing: all 8 tracks pass.
        queue.sourceMode = 100;
        assertEquals(8, queue.getFilteredTracks().size());
        // Mode 101 keeps one track, Blue Hour, and the queue tracks shrink to that same single
        // track.
        queue.sourceMode = 101;
        assertEquals("Blue Hour", ((Track) queue.getFilteredTracks().get(0)).title);
        assertEquals(1, queue.getFilteredTracks().size());
        assertEquals(1, queue.getQueueTracks().size());
        // Mode 102 keeps only Last Train.
        queue.sourceMode = 102;
        assertEquals("Last Train", ((Track) queue.getFilteredTracks().get(0)).title);
        assertEquals(1, queue.getFilteredTracks().size());
    }
}
