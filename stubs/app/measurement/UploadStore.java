// Stand-in for Play-services measurement (play-services-measurement, not served here): the upload store.
package app.measurement;

import android.database.sqlite.SQLiteDatabase;

public class UploadStore {
    public Object runtime;

    public UploadStore(MeasurementAppController controller) {
    }

    public void start() {
    }

    public void commit() {
    }

    public void ensureInitialized() {
    }

    public void flushPending() {
    }

    public boolean hasDatabase() {
        return false;
    }

    public SQLiteDatabase openDatabase() {
        return null;
    }
}
