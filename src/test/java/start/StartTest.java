package start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start's launcher path: the manifest's Application, the named activity, its texts and a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = start.HostAudio.class)
public class StartTest {

    @Test
    public void launchesMainActivityAndShowsItsTitle() throws Exception {
        Activity activity = Start.launch("MainActivity", null, "");
        List<String> texts = Start.texts(activity);
        assertTrue(texts.toString(), texts.contains("Title audio playback"));
        File png = Start.screenshot(activity);
        assertTrue(png.length() > 0);
    }
}
