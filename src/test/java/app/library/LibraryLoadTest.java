package app.library;

import static org.junit.Assert.assertEquals;

import app.playback.AlbumItem;
import app.playback.ArtistItem;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.playback.Track;
import com.fennolor.apps.superxfiplayer.utils.Common;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import start.MediaStoreHost;

/** Library load (loader 0 of MainActivity, built as MainActivity.onCreateLoader builds it) over the songs the
 *  host's MediaStore holds. */
@RunWith(RobolectricTestRunner.class)
public class LibraryLoadTest {
    private PlayQueue queue;

    @Before
    public void setUp() throws Exception {
        Common app = (Common) RuntimeEnvironment.getApplication();
        MediaStoreHost.install(app);
        PlaybackManager.instance = null;
        queue = PlaybackManager.getInstance().playlist;
        LibraryLoader loader = new LibraryLoader(app);
        loader.library = queue;
        loader.trackIdByAlbum = queue.trackIdsByAlbum;
        loader.albumIdByArtist = queue.albumIdsByTrack;
        loader.loadInBackground();
    }

    @Test
    public void fillsSongsAlbumsArtistsAndGenres() {
        List<String> titles = new ArrayList<>();
        for (Track t : (List<Track>) queue.allTracks) titles.add(t.title);
        assertEquals(8, titles.size());
        assertEquals("Blue Hour", titles.get(0));
        List<String> albums = new ArrayList<>();
        for (AlbumItem a : (List<AlbumItem>) queue.queueTracks) albums.add(a.title);
        assertEquals(List.of("First Steps", "Harbour", "Lanterns", "Stations", "Weathervane"), albums);
        ArtistItem first = (ArtistItem) queue.albums.get(0);
        assertEquals("Aria Blue", first.name);
        assertEquals(2, first.albumCount);
        assertEquals(3, first.trackCount);
        assertEquals(4, queue.albums.size());
        assertEquals(5, queue.artists.size());
        assertEquals(true, queue.repeatEnabled);
    }

    @Test
    public void songsUnderTheXiamiAndQqmusicPathsFormTheFilteredSources() {
        assertEquals(8, queue.getFilteredTracks().size());
        queue.sourceMode = 101;
        assertEquals("Blue Hour", ((Track) queue.getFilteredTracks().get(0)).title);
        assertEquals(1, queue.getFilteredTracks().size());
        assertEquals(1, queue.getQueueTracks().size());
        queue.sourceMode = 102;
        assertEquals("Last Train", ((Track) queue.getFilteredTracks().get(0)).title);
        assertEquals(1, queue.getFilteredTracks().size());
    }
}
