// Stand-in for Play-services measurement (play-services-measurement, not served here): the task logging one event of an app on the service side; nothing is logged.
package app.measurement;

import android.os.Bundle;

public class LogEventTask implements Runnable {
    public final Object owner;
    public final String appId;
    public final String name;
    public final Bundle params;

    public LogEventTask(Object owner, String appId, String name, Bundle params) {
        this.owner = owner;
        this.appId = appId;
        this.name = name;
        this.params = params;
    }

    @Override
    public void run() {
    }
}
