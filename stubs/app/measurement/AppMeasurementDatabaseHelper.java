// Stand-in for Play-services measurement (play-services-measurement, not served here): the database helper that refreshes collection state.
package app.measurement;

public class AppMeasurementDatabaseHelper {
    public Object runtime;

    public void refresh() {
    }
}
