package com.fennolor.apps.superxfiplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import start.Start;

/** The walkthrough as the app starts it: the pages of each "WalkthroughActivity.FRAGMENT_TYPE" and the result of back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkthroughTest {

    private static WalkthroughActivity launch(String type) throws Exception {
        return (WalkthroughActivity) Start.launch("WalkthroughActivity", null,
                "WalkthroughActivity.FRAGMENT_TYPE=WizardFragment_" + type);
    }

    @Test
    public void eachTypeShowsItsPages() throws Exception {
        String[] types = {"AppIntroFull", "AppIntroVideoOnly", "AppIntroInfoOnly", "AppIntroInfoOnlyNoHeadMapping",
                "AppIntroComplete", "SkipAppIntroComplete", "AppWalkthrough", "AppWalkthroughNoActivationPage"};
        List<?>[] pages = {Arrays.asList(0, 1, 2, 3, 4), Arrays.asList(4), Arrays.asList(0, 1, 2, 3), Arrays.asList(0, 1, 2, 3),
                Arrays.asList(5), Arrays.asList(6), Arrays.asList(10, 11, 12, 13), Arrays.asList(10, 11, 12)};
        for (int i = 0; i < types.length; i++) {
            WalkthroughActivity activity = launch(types[i]);
            assertEquals(types[i], pages[i], activity.pagerAdapter.pageIds);
            assertTrue(types[i], !Start.texts(activity).isEmpty());
            Start.screenshot(activity).renameTo(new java.io.File("target/screens/Walkthrough_" + types[i] + ".png"));
        }
    }

    @Test
    public void backOnCompleteReturnsOkElseMinus99() throws Exception {
        WalkthroughActivity complete = launch("AppIntroComplete");
        complete.onBackPressed();
        ShadowActivity shadow = shadowOf(complete);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(2, shadow.getResultIntent().getIntExtra("com.fennolor.apps.superxfiplayer.REQUEST_CODE_KEY", 0));
        assertTrue(complete.isFinishing());

        WalkthroughActivity walkthrough = launch("AppWalkthrough");
        walkthrough.onBackPressed();
        assertEquals(-99, shadowOf(walkthrough).getResultCode());
    }
}
