// Stand-in for Play-services measurement (play-services-measurement, not served here): the foreground tracker.
package app.measurement;

public class ForegroundTracker {
    public Object runtime;
    public boolean inBackground;
    public UploadAlarmScheduler scheduler = new UploadAlarmScheduler();

    public void ensureInitialized() {
    }

    public void assertNotMainThread() {
    }
}
