// Stand-in for Play-services measurement (play-services-measurement, not served here): the service connection.
package app.measurement;

public class AppMeasurementServiceConnection {
    public AppMeasurementUploadService uploadService;
}
