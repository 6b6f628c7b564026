// Stand-in for Play-services measurement (play-services-measurement, not served here): a started component of the upload controller.
package app.measurement;

public class ConnectionHelper {
    public ConnectionHelper(MeasurementAppController controller) {
    }

    public void start() {
    }
}
