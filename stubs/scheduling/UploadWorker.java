// Stand-in for Firebase DataTransport's Uploader (transport-runtime, not served here): only the field the app reads.
package scheduling;

public class UploadWorker {
    public Object metricsStore;
}
