package com.fennolor.apps.superxfiplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import com.fennolor.apps.superxfiplayer.R;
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

    /** The last page's main button: the head-mapping result pages (complete, skipped) return RESULT_OK with
     *  REQUEST_CODE_KEY 2; the info pages without head mapping and the walkthrough just close. */
    @Test
    public void lastPageButtonReturnsItsResult() throws Exception {
        String[] types = {"AppIntroComplete", "SkipAppIntroComplete", "AppIntroInfoOnlyNoHeadMapping", "AppWalkthroughNoActivationPage"};
        int[] results = {Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_CANCELED};
        for (int i = 0; i < types.length; i++) {
            WalkthroughActivity activity = launch(types[i]);
            int last = activity.pagerAdapter.pageIds.size() - 1;
            activity.viewPager.setCurrentItem(last, false);
            shadowOf(Looper.getMainLooper()).idle();
            ((Fragment) activity.pagerAdapter.instantiateItem(activity.viewPager, last)).getView()
                    .findViewById(R.id.wizard_fragment_page_primary_button).performClick();
            assertTrue(types[i], activity.isFinishing());
            assertEquals(types[i], results[i], shadowOf(activity).getResultCode());
            if (results[i] == Activity.RESULT_OK) {
                assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("com.fennolor.apps.superxfiplayer.REQUEST_CODE_KEY", 0));
            }
        }
    }
}
