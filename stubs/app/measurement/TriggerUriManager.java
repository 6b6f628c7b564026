// Stand-in for Play-services measurement (play-services-measurement, not served here): the trigger-URI manager.
package app.measurement;

public class TriggerUriManager {
    public final LastUploadTimestamp store = new LastUploadTimestamp();

    public TriggerUriManager(MeasurementAppController controller) {
    }

    public void start() {
    }
}
