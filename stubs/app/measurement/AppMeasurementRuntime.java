// Stand-in for Play-services measurement (play-services-measurement, not served here): the measurement runtime (its parts and the checks that they are initialized).
package app.measurement;

import android.content.Context;

/**
 * The check methods only test for null and throw "Component not created", whereas the library's
 * checks also throw when a component exists but is not yet initialized.
 */
public class AppMeasurementRuntime {
    public Context context;
    public TaskExecutor executor = new TaskExecutor();
    public Logger logger = new Logger();
    public Session session = new Session();
    public MeasurementConfig config = new MeasurementConfig();
    public LastUpload lastUpload = new LastUpload();
    public AppConfigStore appConfig = new AppConfigStore();
    public UploadScheduler uploadService = new UploadScheduler();
    public Boolean defaultCollection;

    public static void checkActive(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void checkInitialized(Object component) {
        checkActive(component);
    }

    public static void checkInitializedUpload(Object component) {
        checkActive(component);
    }

    public static void checkService(Object component) {
        checkActive(component);
    }

    public static void ensureInitialized(Object component) {
        checkActive(component);
    }

    public AppMeasurementUploadService getServiceClient() {
        return new AppMeasurementUploadService(this);
    }

    /** Measurement never collects in this build. */
    public boolean isDataCollectionEnabled() {
        return false;
    }

    public static class Session {
        public final java.util.concurrent.atomic.AtomicBoolean sessionActive = new java.util.concurrent.atomic.AtomicBoolean();
    }

    public static class LastUpload {
        public Object runtime;
        public Cancellable taskRunner;

        public void ensureInitialized() {
        }

        public void flushPending() {
        }
    }

    public interface Cancellable {
        void cancel();
    }

    public static class UploadScheduler {
        public void schedule(long delayMillis) {
        }
    }

    public SessionStore sessionStore = new SessionStore();
    public MeasurementLog log = new MeasurementLog();
    public final Object clock = new Object();
    public EventLog databaseHelper = new EventLog();
    public final AppState appState = new AppState();

    public AppState getAppState() {
        return appState;
    }

    /** Measurement is never enabled in this build. */
    public boolean isMeasurementEnabled() {
        return false;
    }

    public static void ensureSessionStore(Object component) {
        checkActive(component);
    }

    public static void ensureDatabaseHelper(Object component) {
        checkActive(component);
    }

    public static void ensureLogger(Object component) {
        checkActive(component);
    }

    public static class AppState {
        public void flushState() {
        }
    }

    /** Logs events of the app; nothing is stored here. */
    public static class EventLog {
        public void logSessionEvent(long timestampMillis, Object value, String origin, String name) {
        }

        public void logEventWithParams(long timestampMillis, android.os.Bundle params, String origin, String name) {
        }
    }
}
