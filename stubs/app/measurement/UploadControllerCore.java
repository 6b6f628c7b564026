// Stand-in for Play-services measurement (play-services-measurement, not served here): the upload controller core.
package app.measurement;

public class UploadControllerCore {
    public final Dispatcher dispatcher = new Dispatcher();

    public UploadControllerCore(MeasurementAppController controller) {
    }

    public static class Dispatcher {
        public void flush() {
        }
    }
}
