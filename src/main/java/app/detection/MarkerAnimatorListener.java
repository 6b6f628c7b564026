/*
 * Listens to the head-pose marker animation. Only the end event acts: it reopens the
 * uiUpdateAllowed gate that EarMappingRunnable closes before starting the 100 ms move.
 */
package app.detection;

import android.animation.Animator;

import com.fennolor.apps.earrecognizer.EarMappingActivity;

public final class MarkerAnimatorListener implements Animator.AnimatorListener {
    public final EarMappingActivity activity;

    public MarkerAnimatorListener(EarMappingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.activity.uiUpdateAllowed.set(true);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }
}
