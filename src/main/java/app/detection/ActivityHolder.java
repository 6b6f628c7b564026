/*
 * Wraps one EarMappingActivity reference in an immutable holder so it can be passed around.
 */
package app.detection;

import com.fennolor.apps.earrecognizer.EarMappingActivity;

public final class ActivityHolder {
    public final EarMappingActivity activity;

    public ActivityHolder(EarMappingActivity activity) {
        this.activity = activity;
    }
}
