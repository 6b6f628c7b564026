// Stand-in for the Play-services measurement flag names (play-services-measurement, not served here).
package measurement;

public final class AppMeasurementConstants {
    public static final String TRIGGERS_FLAG = "triggers_available";
    public static final String BATCHES_FLAG = "batches_available";

    private AppMeasurementConstants() {
    }
}
