// Stand-in for Play-services measurement (play-services-measurement, not served here): a measurement component handed to the file cache; no member is called.
package app.measurement;

public class MeasurementComponent {
}
