package diagnostics;

/**
 * Receives the device layer's diagnostic log lines while diagnostic logging runs.
 */
public interface DiagnosticListener {
    void onNotifyLog(String tag, String message);
}
