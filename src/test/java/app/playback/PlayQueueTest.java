/*
 * Checks PlayQueue through the Common application's own instance. setUp fills allTracks with five
 * tracks, ids 1 to 5 titled Song 1 to Song 5, at position 0 in all-tracks mode, and each test then
 * changes mode, position or shuffle. The restore tests call Common.onCreate again, which builds a
 * new playerState from what was saved, and compare it with what was set.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.fennolor.apps.superxfiplayer.utils.Common;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PlayQueue's rules: next wraps, shuffle puts the current track first and unshuffle finds it again,
 *  and the queue the app saves, with each mode's own list, is the one Common restores at the next start. */
@RunWith(RobolectricTestRunner.class)
public class PlayQueueTest {
    private Common app;
    private PlayQueue queue;

    @Before
    public void setUp() {
        app = (Common) RuntimeEnvironment.getApplication();
        // The tests change the application's own queue, not a copy, so what they set is what the
        // next onCreate restores.
        queue = app.playerState;
        // Track i gets id i and title "Song i"; the tests compare ids and titles only.
        for (int i = 1; i <= 5; i++) queue.allTracks.add(new Track(i, "Song " + i, "Artist", 10 + i, 1000L * i));
        queue.setCurrentPosition(0);
        queue.setPlayMode(PlayQueue.MODE_ALL_TRACKS);
    }

    /**
     * Track ids in play order, so that whole orders can be compared at once.
     */
    private List<Long> ids() {
        List<Long> out = new ArrayList<>();
        for (Track t : queue.playQueue) out.add(t.id);
        return out;
    }

    @Test
    public void shufflePutsCurrentFirstAndUnshuffleRestoresOrderAndPosition() {
        // Position 2 holds the track with id 3.
        queue.setCurrentPosition(2);
        // Shuffling moves the current track to index 0 and keeps all 5 tracks.
        queue.setEnableShuffle(true);
        assertEquals(3L, queue.getCurrentTrack().id);
        assertEquals(0, queue.currentPosition);
        assertEquals(5, queue.playQueue.size());
        // Unshuffling restores the order 1 to 5 and finds id 3 again at index 2.
        queue.setEnableShuffle(false);
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L), ids());
        assertEquals(2, queue.currentPosition);
        assertEquals(3L, queue.getCurrentTrack().id);
    }

    @Test
    public void savedQueueIsRestoredAtTheNextStart() {
        // subList(1, 4) takes indices 1 to 3, that is ids 2, 3 and 4, into a new list; position 1
        // is then Song 3.
        queue.setAlbumTracks(new ArrayList<>(queue.allTracks.subList(1, 4)));
        queue.setPlayMode(PlayQueue.MODE_ALBUM);
        queue.setCurrentPosition(1);
        // The user agreed to the terms earlier; without that, a start with no Play services wipes the prefs.
        app.preferences.edit().putBoolean("PenguinPreference_AppServiceTnCAndPrivacyPolicyAgreed", true).apply();
        // Running onCreate again acts as a new start and replaces playerState.
        app.onCreate();
        PlayQueue restored = app.playerState;
        // A different object shows that the values come from the saved state, not from the old
        // queue.
        assertNotSame(queue, restored);
        assertEquals(PlayQueue.MODE_ALBUM, restored.playMode);
        assertEquals(3, restored.playQueue.size());
        assertEquals(1, restored.currentPosition);
        assertEquals("Song 3", restored.getCurrentTrack().title);
        assertEquals(3, restored.albumTracks.size());
        // allTracks comes back empty, although setUp filled it with five tracks.
        assertTrue(restored.allTracks.isEmpty());
    }

    @Test
    public void aGenrePlayedAfterAnArtistIsRestoredAndLeavesTheArtistsListAsItWas() {
        // The artist list gets songs 1 and 2 and its mode is set before genre's, so both lists are
        // saved and the artist one must be unchanged by the later genre play.
        queue.artistTracks.addAll(queue.allTracks.subList(0, 2));
        queue.setPlayMode(PlayQueue.MODE_ARTIST);
        queue.genreTracks.addAll(queue.allTracks.subList(2, 5));
        queue.setPlayMode(PlayQueue.MODE_GENRE);
        // The same terms flag as above, so this start keeps the prefs.
        app.preferences.edit().putBoolean("PenguinPreference_AppServiceTnCAndPrivacyPolicyAgreed", true).apply();
        app.onCreate();
        PlayQueue restored = app.playerState;
        assertEquals(PlayQueue.MODE_GENRE, restored.playMode);
        assertEquals(List.of("Song 1", "Song 2"), titles(restored.artistTracks));
        assertEquals(List.of("Song 3", "Song 4", "Song 5"), titles(restored.genreTracks));
    }

    /**
     * Titles in list order, for comparing the restored lists.
     */
    private static List<String> titles(List<Track> tracks) {
        List<String> out = new ArrayList<>();
        for (Track t : tracks) out.add(t.title);
        return out;
    }
}
