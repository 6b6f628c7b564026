// Stand-in for Play-services measurement (play-services-measurement, not served here): a service task.
package app.measurement;

public class ServiceTaskRunner implements Runnable {
    public ServiceTaskRunner(AppMeasurementUploadService service, int kind) {
    }

    @Override
    public void run() {
    }
}
