package app.detection;

import android.app.Activity;
import android.view.View;

import com.fennolor.apps.earrecognizer.EarMappingActivity;

/**
 * Whenever a change arrives with bit 4 cleared, the decor view flags are set back to 5894.
 */
public final class HideSystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final EarMappingActivity activity;

    public HideSystemUiListener(EarMappingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        Activity activity = this.activity;
        if ((visibility & 4) == 0) {
            activity.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
