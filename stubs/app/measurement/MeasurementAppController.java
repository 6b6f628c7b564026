// Stand-in for the Play-services measurement upload controller (play-services-measurement, not served here):
// only the members the app calls.
package app.measurement;

public class MeasurementAppController {
    /** The controller's open session; closing it ends the session. */
    public static class Session {
        public void close() {
        }
    }

    private final Session session = new Session();

    public Session getSession() {
        return session;
    }

    public void release() {
    }

    public android.content.Context context;
    public ServiceLauncher listener;
    public UploadStore store;
    public TriggerUriManager triggerUris;
    public ConnectionHelper connection;
    public UploadComponentBootstrap bootstrap;
    public EventReceiver receiver;
    public UploadControllerCore controllerCore;
    public int componentA;
    public int componentB;
    public final java.util.concurrent.atomic.AtomicBoolean initialized = new java.util.concurrent.atomic.AtomicBoolean();
    private final MeasurementConfig config = new MeasurementConfig();
    private final Logger logger = new Logger();
    private final Worker worker = new Worker();

    /** The controller's worker thread. */
    public static class Worker {
        public void ensureInitialized() {
        }
    }

    public Worker worker() {
        return worker;
    }

    public MeasurementConfig getConfig() {
        return config;
    }

    public Logger logger() {
        return logger;
    }

    public static void checkStore(Object store) {
        if (store == null) {
            throw new IllegalStateException("Upload component not created");
        }
    }

    public long clock() {
        return System.currentTimeMillis();
    }

    public void flush() {
    }

    /** An upload request failed; nothing is uploaded in this build. */
    public void reportFailure(String name, int code, java.io.IOException error, byte[] response, java.util.Map headers) {
    }
}
