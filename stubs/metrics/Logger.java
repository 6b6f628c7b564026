// Stand-in for Firebase DataTransport's ClientMetrics.Builder (transport-runtime, not served here): only the
// fields the app sets.
package metrics;

import java.util.List;

public final class Logger {
    public Object timeWindow;
    public List sourceMetrics;
    public Object globalMetrics;
    public String namespace;

    public Logger(int kind, boolean unused) {
    }
}
