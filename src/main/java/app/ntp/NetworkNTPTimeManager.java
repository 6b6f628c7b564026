package app.ntp;

import com.fennolor.apps.superxfiplayer.firebase.AdsManager;

import java.text.ParseException;
import java.util.Date;

/**
 * The process-wide network time manager. MainActivity and AdsManager create it once and run its
 * request (DispatchRunnable kind 14), which stores the difference between NTP time and device UTC
 * time in preferences. Times are read and written in AdsManager's UTC date format.
 */
public final class NetworkNTPTimeManager {
    public static NetworkNTPTimeManager instance;

    /**
     * The NTP server queried. The system property "sxfi.ntp.host" replaces it, so runs on this
     * machine point it at 127.0.0.1.
     */
    public static String host = System.getProperty("sxfi.ntp.host", "pool.ntp.org");

    /** The NTP server's UDP port; the system property "sxfi.ntp.port" replaces it. */
    public static int port = Integer.getInteger("sxfi.ntp.port", 123);

    public final int kind;

    public NetworkNTPTimeManager(int kind) {
        this.kind = kind;
    }

    /**
     * Milliseconds of a date-time in the UTC format, or 0 when it cannot be read.
     */
    public static long parseUtcDateTime(String dateTime) {
        if (dateTime == null) {
            return 0L;
        }
        try {
            return AdsManager.getDateFormat().parse(dateTime).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    public static String formatUtcDateTime(long timeMillis) {
        return AdsManager.getDateFormat().format(new Date(timeMillis));
    }
}
