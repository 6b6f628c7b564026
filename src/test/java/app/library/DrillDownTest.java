package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.playback.PlaybackManager;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;
import com.fennolor.apps.superxfiplayer.services.AudioPlaybackService;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import start.Start;

/** Artists → albums → tracks, Genres → artists → albums → tracks and Playlists → tracks, each screen opened with the
 *  intent the row before it sends; a tapped track plays in the queue of the list it was tapped in; the lists' footer opens nothing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrillDownTest {
    private MainActivity main;
    private Activity shown; // the screen the last drill opened

    @Before
    public void setUp() throws Exception {
        PlaybackManager.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        main = Start.tabs((MainActivity) Start.launch("MainActivity", null, ""));
    }

    @After
    public void tearDown() {
        PlaybackManager.getInstance().stopPlaybackAndService(false);
        PlaybackManager.instance = null;
    }

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the rows in turn, from the tab down, and returns the texts of each screen the taps opened. */
    private String drill(int tab, int... rows) {
        main.viewPager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = main;
        RecyclerView shownRows = Start.loaded(list(main.getPageFragment(tab).getView()));
        StringBuilder seen = new StringBuilder();
        for (int row : rows) {
            Start.tap(shownRows.findViewHolderForAdapterPosition(row).itemView);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break; // a track row plays (and may ask for the notification permission)
            screen = Robolectric.buildActivity(TopDetailViewActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            shownRows = Start.loaded(list(screen.getWindow().getDecorView()));
            seen.append(Start.texts(screen)).append('\n');
        }
        shown = screen;
        return seen.toString();
    }

    private void assertPlaying(String title, int mode) {
        PlaybackManager pm = PlaybackManager.getInstance();
        assertEquals(title, pm.songTitle);
        assertEquals(mode, pm.playlist.playMode);
        assertEquals(title, pm.playlist.getCurrentTrack().title);
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        assertTrue(started.stream().anyMatch(i -> i.getComponent() != null
                && AudioPlaybackService.class.getName().equals(i.getComponent().getClassName())));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    @Test
    public void artistGenreAndPlaylistRowsLeadToTracksThatPlay() {
        String seen = drill(main.artistTabIndex, 0, 0, 1); // Aria Blue → First Steps → Night Drive
        assertTrue(seen, seen.contains("First Steps") && seen.contains("Harbour") && seen.contains("Morning Light"));
        assertPlaying("Night Drive", 2); // mode 2: the album's tracks

        seen = drill(main.playlistTabIndex, 0, 0, 0, 0); // the Genres tab: Electronic → Kei Hara → Stations → Last Train
        assertTrue(seen, seen.contains("Kei Hara") && seen.contains("Stations") && seen.contains("Last Train"));
        assertPlaying("Last Train", 2);

        seen = drill(main.genreTabIndex, 0, 1); // the Playlists tab: Favourites → Copper Sky
        assertTrue(seen, seen.contains("Morning Light") && seen.contains("Quiet Hours"));
        assertPlaying("Copper Sky", 5); // mode 5: the playlist
    }

    /** Taps the list's last row, its footer, and returns what the touch asked to open. */
    private static Intent tapFooter(Activity screen, RecyclerView rows) {
        int footer = Start.loaded(rows).getAdapter().getItemCount() - 1;
        rows.scrollToPosition(footer);
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(screen).getNextStartedActivity() != null) { } // what the launch asked for (a permission)
        Start.tap(rows.findViewHolderForAdapterPosition(footer).itemView);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aTouchOnTheFooterOfEveryListOpensAndPlaysNothing() {
        for (int tab : new int[] {main.artistTabIndex, main.playlistTabIndex, main.genreTabIndex}) {
            main.viewPager.setCurrentItem(tab, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(tapFooter(main, list(main.getPageFragment(tab).getView())));
        }
        // the screens rows open: an artist's albums, an album's tracks, a genre's artists, a genre's artist's albums
        for (int[] path : new int[][] {{main.artistTabIndex, 0}, {main.artistTabIndex, 0, 0}, {main.playlistTabIndex, 0}, {main.playlistTabIndex, 0, 0}}) {
            drill(path[0], java.util.Arrays.copyOfRange(path, 1, path.length));
            assertNull(tapFooter(shown, list(shown.getWindow().getDecorView())));
        }
        assertNull(PlaybackManager.getInstance().songTitle);
    }
}
