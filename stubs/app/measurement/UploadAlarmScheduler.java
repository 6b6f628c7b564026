// Stand-in for Play-services measurement (play-services-measurement, not served here): the upload alarm.
package app.measurement;

public class UploadAlarmScheduler {
    public final Alarm alarm = new Alarm();

    public void schedule(boolean a, boolean b, long timestamp) {
    }

    public static class Alarm {
        public void cancel() {
        }
    }
}
