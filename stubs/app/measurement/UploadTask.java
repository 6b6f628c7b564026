// Stand-in for Play-services measurement (play-services-measurement, not served here): an upload task.
package app.measurement;

public class UploadTask implements Runnable {
    public UploadTask(AppMeasurementUploadService service, UploadBatch batch, int kind) {
    }

    @Override
    public void run() {
    }
}
