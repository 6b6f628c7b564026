// Stand-in for Play-services measurement (play-services-measurement, not served here): the trigger-URI task.
package app.measurement;

public class TriggerUriTask implements Runnable {
    public TriggerUriTask(Object lastUpload, int kind) {
    }

    @Override
    public void run() {
    }
}
