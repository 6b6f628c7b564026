package diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;

import app.ui.callbacks.BaseActivity;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInHeadset;
import standin.StandInUsb;
import start.SignedIn;
import start.Start;
import sxfi.device.UsbHeadsetTest;

/**
 * Diagnostics from the menu (NoDetailViewActivity "DiagnosticsFragment"), shown in debug log mode:
 * the button starts logging, then submits; the log is cached in prefs and sent to the cloud. The
 * test begins behind the licence gate and the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInUsb.Connection.class, StandInUsb.Request.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagnosticsTest {
    private final StandInHeadset headset = new StandInHeadset();

    @Before
    public void loggedIn() {
        SignedIn.as(new SXFIUserInfo("listener@example.com", "token-1"));
    }

    @After
    public void stopGatewayAndLogOut() {
        UsbHeadsetTest.unplug(headset);
        ((Common) RuntimeEnvironment.getApplication()).setDebugLogMode(false);
        DiagnosticManager.getInstance3().stage = 1;
        Start.gateway.forcedStatus.clear();
        DiagnosticManager.getInstance3().listeners.clear();
        logging.Logger.debugEnabled = false;
    }

    private void clickAndWait(DiagnosticsFragment fragment, int from) throws InterruptedException {
        Start.tap(fragment.submitButton);
        long end = System.currentTimeMillis() + 3000;
        while (DiagnosticManager.getInstance3().stage == from && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLoggingThenSubmit() throws Exception {
        // the debug log mode the "|sxfilog" login turns on, which shows the menu's diagnostics entry
        ((Common) RuntimeEnvironment.getApplication()).setDebugLogMode(true);
        Activity activity = Start.launch("NoDetailViewActivity", null, "NoDetailViewActivity.FRAGMENT_TYPE=DiagnosticsFragment");
        DiagnosticsFragment fragment = (DiagnosticsFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("DiagnosticsFragment");
        DiagnosticManager manager = DiagnosticManager.getInstance3();
        assertEquals(activity.getString(2131886467), fragment.statusText.getText().toString());

        clickAndWait(fragment, manager.stage);
        assertTrue(logging.Logger.debugEnabled);
        assertEquals(activity.getString(2131886462), fragment.statusText.getText().toString());
        // a USB headset is plugged in while logging runs: its set-up is logged
        UsbHeadsetTest.plugIn(headset);
        assertTrue(((Common) activity.getApplication()).preferences.getString("PenguinPreference_CachedDiagnostic", "")
                .contains("initCtDevice> device: SXFI STAND-IN"));

        SignedIn.online(activity.getApplicationContext());
        // the host is online
        Start.internetUp(activity);
        // sending shows the waiting dialog; the ended upload takes it away and the screen starts anew
        Start.tap(fragment.submitButton);
        Dialog waiting = ShadowDialog.getLatestDialog(); // the upload may end within the tap
        awaitEnd(manager, 1);
        assertFalse(waiting.isShowing());
        String data = Start.gateway.debugLogs.get(0).get("data").getAsString();
        assertTrue(data, data.contains("initCtDevice> device: SXFI STAND-IN"));
        assertTrue(data, data.endsWith("---End of Diagnostic Logs---"));
        assertEquals(activity.getString(2131886467), fragment.statusText.getText().toString());
        assertNull(((BaseActivity) activity).loadingDialog);
        Start.screenshot(activity);
        // the upload ended logging: a line logged now is in no upload, and a new round starts clean
        assertFalse(logging.Logger.debugEnabled);
        logging.Logger.log("DiagnosticsTest", "after the upload", true);
        ShadowLog.clear();
        clickAndWait(fragment, manager.stage);
        assertTrue(logging.Logger.debugEnabled);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("already registered")));

        // a refused upload goes back in process, still logging; sent again, it carries the log
        Start.gateway.forcedStatus.put("POST appdebuglogs", 500);
        clickAndWait(fragment, manager.stage);
        awaitEnd(manager, 2);
        assertEquals(activity.getString(2131886462), fragment.statusText.getText().toString());
        assertNull(((BaseActivity) activity).loadingDialog);
        assertTrue(logging.Logger.debugEnabled);
        Start.gateway.forcedStatus.clear();
        Start.tap(fragment.submitButton);
        awaitEnd(manager, 1);
        data = Start.gateway.debugLogs.get(Start.gateway.debugLogs.size() - 1).get("data").getAsString();
        assertTrue(data, data.contains("submitDiagnosticLogs> sendAppDebugLogString>"));
        assertFalse(data, data.contains("after the upload"));
    }

    private static void awaitEnd(DiagnosticManager manager, int stage) throws InterruptedException {
        for (int i = 0; i < 200 && manager.stage != stage; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(stage, manager.stage);
    }
}
