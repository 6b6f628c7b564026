package observers;

import android.view.ViewTreeObserver;
import android.widget.Spinner;

import app.equalizer.EqualizerFragment;

/**
 * One-shot pre-draw hook; kind 1 serves EqualizerFragment: once the preset spinner is measured,
 * its drop-down list is sized to the spinner and opened just below it.
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final int kind;
    public final Object target;

    public PreDrawListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onPreDraw() {
        switch (kind) {
            default: {
                EqualizerFragment fragment = (EqualizerFragment) target;
                if (fragment.rootView == null) {
                    return true;
                }
                fragment.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                Spinner spinner = fragment.presetSpinner;
                if (spinner != null) {
                    spinner.setDropDownWidth(spinner.getWidth());
                    spinner.setDropDownVerticalOffset(spinner.getHeight());
                }
                return true;
            }
        }
    }
}
