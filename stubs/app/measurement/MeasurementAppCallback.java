// Stand-in for Play-services measurement (play-services-measurement, not served here): the app callback of the upload controller.
package app.measurement;

public interface MeasurementAppCallback {
}
