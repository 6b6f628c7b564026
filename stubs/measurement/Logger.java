// Stand-in for the Play-services measurement log (play-services-measurement, not served here): only the members
// the app calls; messages go to android.util.Log under "FA".
package measurement;

import android.util.Log;

public class Logger {
    /** One log level of the measurement log. */
    public static class Channel {
        public final int priority;

        public Channel(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(priority, "FA", message);
        }
    }

    public final Channel errorLog = new Channel(Log.ERROR);
    public final Channel verboseLog = new Channel(Log.VERBOSE);
}
