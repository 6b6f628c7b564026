package app.detection;

import android.view.View;

import com.fennolor.apps.earrecognizer.EarMappingActivity;

/**
 * Whenever a change arrives with the fullscreen flag cleared, the decor view flags are set back to 5894.
 */
public final class HideSystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final EarMappingActivity activity;

    public HideSystemUiListener(EarMappingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            this.activity.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
