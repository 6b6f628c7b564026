// Stand-in for Firebase DataTransport's ClientMetrics (transport-runtime, not served here).
package metrics;

import java.util.Map;

public final class MetricsReport {
    public static final int defaultValue = 0;
    public final Map droppedBySource;

    public MetricsReport(Map droppedBySource) {
        this.droppedBySource = droppedBySource;
    }
}
