/*
 * Walks search end to end under Robolectric: it launches MainActivity, waits for the Songs tab to
 * load, signs a user in through the SignedIn helper, opens the search screen from the intent that
 * a tap starts, types a query and taps a result. The order matters, because the results can only
 * list what the loader has already read. tearDown stops playback, drops the PlaybackManager
 * singleton and clears the signed-in user, so no playback or session carries into the next test.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import app.login.SearchListFragment;
import app.login.ItemListFragment;
import app.playback.PlaybackManager;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import start.SignedIn;
import start.Start;

/** Search from the main screen's search button: typing lists the songs whose title or artist matches, and a tapped
 *  result plays within the results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    @After
    public void tearDown() {
        PlaybackManager.getInstance().stopPlaybackAndService(false);
        PlaybackManager.instance = null;
        SignedIn.clear();
    }

    @Test
    public void typedQueryListsMatchingSongsAndATapPlaysOne() throws Exception {
        // A fresh singleton before the launch, so the library and queue come only from this
        // launch.
        PlaybackManager.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity main = Start.tabs((MainActivity) Start.launch("MainActivity", null, ""));
        main.viewPager.setCurrentItem(main.songTabIndex, false);
        shadowOf(Looper.getMainLooper()).idle();
        Start.loaded(((ItemListFragment) main.getPageFragment(main.songTabIndex)).recyclerView); // the library, loaded on a background thread
        SignedIn.as(new SXFIUserInfo("listener@example.com", "token-1")); // the search screen is for signed-in users
        // Robolectric records activities that are started but does not open them, so the intent is
        // taken from the shadow and the search screen is built from it by hand.
        Start.tap(main.findViewById(R.id.mini_player_tray));
        Intent search = shadowOf(main).getNextStartedActivity();
        NoDetailViewActivity screen = Robolectric.buildActivity(NoDetailViewActivity.class, search).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SearchListFragment results = (SearchListFragment) screen.getSupportFragmentManager().findFragmentByTag("r0");

        // The upper-case query still matches "Blue Hour" and "Aria Blue", so matching ignores
        // case. Passing false only sets the text without submitting it, and the list follows the
        // typed text.
        results.searchView.setQuery("BLUE", false);
        shadowOf(Looper.getMainLooper()).idle();
        Start.screenshot(screen);
        List<String> texts = Start.texts(screen);
        // "Songs", then Blue Hour by its title and Aria Blue's songs by their artist
        assertEquals(List.of("Songs", "Blue Hour", "Mira Sol", "Morning Light", "Aria Blue", "Night Drive"),
                texts.subList(texts.indexOf("Songs"), texts.indexOf("Songs") + 6));
        assertEquals(4, results.deviceAdapter.holders.size());

        // Position 3 is the row whose title is Night Drive, as the assertions below confirm.
        Start.tap(results.deviceList.findViewHolderForAdapterPosition(3).itemView);
        PlaybackManager pm = PlaybackManager.getInstance();
        assertEquals("Night Drive", pm.songTitle);
        assertEquals(4, pm.playlist.playMode); // the search results
        // The queue that playback uses is the search result list, 4 entries, not the whole
        // library.
        assertEquals(4, pm.playlist.playQueue.size());
        assertEquals("Night Drive", pm.playlist.getCurrentTrack().title);
    }
}
