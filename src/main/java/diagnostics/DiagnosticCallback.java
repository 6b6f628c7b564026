package diagnostics;

/**
 * Adds the device layer's diagnostic log lines to the diagnostic log kept by DiagnosticManager.
 */
public final class DiagnosticCallback implements DiagnosticListener {

    public DiagnosticCallback() {
    }

    @Override
    public final void onNotifyLog(String tag, String message) {
        DiagnosticManager.getInstance3().appendLog(tag, message);
    }
}
