// Stand-in for Play-services measurement (play-services-measurement, not served here): the in-app measurement client that records events; nothing is recorded.
package app.measurement;

import android.os.Bundle;

public class ScionClient {
    public Object runtime;

    public void logEvent(String origin, String name, Bundle params, boolean fromApp, boolean checkRules, long timestampMillis) {
    }
}
