// Stand-in for Play-services measurement (play-services-measurement, not served here): a stored timestamp.
package app.measurement;

public class LastUploadTimestamp {
    private long value;

    public long get() {
        return value;
    }

    public void set(long value) {
        this.value = value;
    }
}
