// Stand-in for Play-services measurement (play-services-measurement, not served here): the upload service client.
package app.measurement;

import android.content.ComponentName;

public class AppMeasurementUploadService {
    public Object runtime;

    public AppMeasurementUploadService(Object runtime) {
        this.runtime = runtime;
    }

    public static void bindComponent(AppMeasurementUploadService service, ComponentName component) {
    }

    public void ensureInitialized() {
    }

    public void flushPending() {
    }

    public boolean isAvailable() {
        return false;
    }

    public UploadBatch batch(boolean flush) {
        return new UploadBatch();
    }

    public void post(Runnable task) {
    }
}
