// Stand-in for Play-services measurement (play-services-measurement, not served here): the measurement flags (name and default).
package app.measurement;

/**
 * Flags ignore get's argument and always return their default, whereas the library's flags can
 * return configured overrides.
 */
public final class AppMeasurementConstants {
    public static final Flag SGTM_BATCH_UPLOAD = new Flag(Boolean.FALSE);
    public static final Flag TRIGGERS_FLAG = new Flag(Boolean.FALSE);
    public static final Flag UPLOAD_MIN_LATENCY = new Flag(1000L);
    public static final Flag TRIGGER_URI_MAX_AGE = new Flag(0L);
    public static final Flag UPLOAD_DELAY = new Flag(0L);

    public static final class Flag {
        private final Object defaultValue;

        Flag(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Object get(Object ignored) {
            return defaultValue;
        }
    }
}
