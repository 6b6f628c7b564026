// Stand-in for Play-services measurement (play-services-measurement, not served here): a component holding the measurement runtime.
package app.measurement;

public class AppContextHolder {
    public Object runtime;
}
