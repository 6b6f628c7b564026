// Stand-in for the Play-services measurement runtime (zzhy/"AppMeasurement" scion, play-services-measurement,
// not served here): only the members the app calls. Nothing is measured in this build.
package measurement;

public class AppMeasurementRuntime {
    /** Stands in for the measurement config; no feature flag is on. */
    public static class Config {
        public boolean isEnabled(String appId, Object flag) {
            return false;
        }
    }

    public Logger logger = new Logger();
    public final Config config = new Config();
    public TaskExecutor scheduler = new TaskExecutor();

    public static void checkInitialized(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
