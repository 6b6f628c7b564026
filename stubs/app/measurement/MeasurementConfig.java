// Stand-in for Play-services measurement (play-services-measurement, not served here): its configuration (flags and latencies).
package app.measurement;

import android.content.Context;

public class MeasurementConfig {
    public Context context;
    public String packageName;

    public boolean isEnabled() {
        return false;
    }

    public boolean isFlagEnabled(String appId, Object flag) {
        return false;
    }

    public long getLatency(String packageName, Object flag) {
        return 0L;
    }
}
