package app.ui.callbacks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import app.receiver.MultiplexedReceiver;
import com.google.zxing.client.android.InactivityTimer;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The battery state the app's battery receiver (MultiplexedReceiver mode 13) hears reaches zxing's inactivity timer. */
@RunWith(RobolectricTestRunner.class)
public class FlagDispatchTest {

    @Test
    public void unpluggedTheStartedIdleTimerEndsAfterFiveMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        int[] ended = {0};
        InactivityTimer timer = new InactivityTimer(app, () -> ended[0]++);
        timer.start();
        try {
            // the system tells the receiver the phone runs on battery (no plug)
            new MultiplexedReceiver(13, timer).onReceive(app,
                    new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            assertEquals(1, ended[0]);
        } finally {
            timer.cancel();
        }
    }
}
