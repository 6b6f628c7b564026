/*
 * Exercises the About screen under Robolectric. It launches AboutActivity through Start and checks
 * the version text. It then long-presses the header image twice, checking that Logger.debugEnabled
 * flips and then returns to its starting value.
 */
package com.fennolor.apps.superxfiplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import start.Start;

/** About: the version line, and a long press on the image toggles debug logging. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutScreenTest {

    @After
    public void stopGateway() {
        // Runs after every test, pass or fail, so the gateway is stopped even when an assertion
        // throws mid-test.
        Start.gateway.stop();
    }

    @Test
    public void versionShownAndLongPressTogglesDebugLogging() throws Exception {
        Activity activity = Start.launch("AboutActivity", null, "");
        String version = ((TextView) activity.findViewById(com.fennolor.apps.superxfiplayer.R.id.about_app_version)).getText().toString();
        // The displayed text doubles as the failure message, so a mismatch reports what the screen
        // actually showed.
        assertTrue(version, version.contains("3.26.07"));
        // The starting value is recorded rather than assumed, so the test holds whichever way
        // earlier code left the flag; the second press restores it.
        boolean before = logging.Logger.debugEnabled;
        activity.findViewById(com.fennolor.apps.superxfiplayer.R.id.imageView1).performLongClick();
        assertEquals(!before, logging.Logger.debugEnabled);
        Start.screenshot(activity);
        // a second long press turns it back
        activity.findViewById(com.fennolor.apps.superxfiplayer.R.id.imageView1).performLongClick();
        assertEquals(before, logging.Logger.debugEnabled);
    }
}
