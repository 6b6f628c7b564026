package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import app.login.AlbumGridFragment;
import app.playback.PlaybackManager;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;
import java.util.List;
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
    @Test
    public void albumOpensItsTracks() throws Exception {
        PlaybackManager.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity main = (MainActivity) Start.launch("MainActivity", null, "");
        main.viewPager.setCurrentItem(main.albumTabIndex, false);
        shadowOf(Looper.getMainLooper()).idle();
        AlbumGridFragment albums = (AlbumGridFragment) main.getPageFragment(main.albumTabIndex);
        Start.tap(albums.recyclerView.findViewHolderForAdapterPosition(0).itemView);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TopDetailViewActivity.class.getName(), detail.getComponent().getClassName());
        Activity tracks = Robolectric.buildActivity(TopDetailViewActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Start.screenshot(tracks);
        List<String> texts = Start.texts(tracks);
        assertTrue(texts.toString(), texts.contains("Morning Light") && texts.contains("Night Drive"));
        assertEquals("2 Tracks", ((TopDetailViewActivity) tracks).trackCountView.getText().toString()); // the list's head
    }
}
