/*
 * Reacts to view animations according to kind, and casts owner to the object that kind expects: 0
 * is the ScanQRCodeFragment, 1 is a TaskRunner holding a popup and a view, and any other value is
 * the EarMappingActivity. Start and end events hide or dismiss parts of the owner's UI. Repeat
 * events do nothing for any kind. Kind 1 comes from TaskRunner's fade job, which sets this
 * callback on its three-second fade so that the popup closes when the fade finishes.
 */
package app.login;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import app.ui.callbacks.DispatchRunnable;
import com.fennolor.apps.earrecognizer.EarMappingActivity;

public final class AnimationCallback implements Animation.AnimationListener
{
    /**
     * Owner is cast inside each callback, so a mismatched owner throws ClassCastException when an
     * event arrives, not when the callback is constructed.
     */
    public final Object owner;
    public final int kind;

    private final void ignoreAnimation(Animation animation) {}

    private final void ignoreAnimationEnd(Animation animation) {}

    private final void ignoreAnimationRepeat(Animation animation) {}

    private final void ignoreAnimationStart(Animation animation) {}

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        switch (kind) {
            case 0:
                ScanQRCodeFragment appSessionState = (ScanQRCodeFragment) owner;
                View[] arrayOfView = {appSessionState.overlayImage};
                Activity activity = appSessionState.getActivity();
                // getActivity returns null once the fragment is detached, and in that case the end
                // event is dropped.
                if (activity != null) {
                    activity.runOnUiThread(new DispatchRunnable(12, arrayOfView));
                }
                break;
            case 1:
                TaskRunner taskRunner = (TaskRunner) owner;
                // onAnimationStart clears the view's activation, so the popup stays open only if
                // something activated the view again while the fade ran.
                if (!((View) (taskRunner.arg)).isActivated())
                    ((PopupWindow) taskRunner.owner).dismiss();
                break;
            default:
                EarMappingActivity earMappingActivity = (EarMappingActivity) owner;
                earMappingActivity.setViewsVisibilityOnUi(8, earMappingActivity.flashIcon, earMappingActivity.orientationImage, earMappingActivity.firstGuideText);
                earMappingActivity.setViewsVisibilityOnUi(4, earMappingActivity.overlayImage);
                break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        switch (kind) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
        }
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
        switch (kind) {
            case 0:
                break;
            case 1:
                TaskRunner runner = (TaskRunner) owner;
                if (((View) (runner.arg)).isActivated())
                    ((View) (runner.arg)).setActivated(false);
                break;
            default:
                EarMappingActivity earMappingActivity = (EarMappingActivity) owner;
                earMappingActivity.setViewsVisibilityOnUi(8, earMappingActivity.cameraHintView);
                break;
        }
    }

    public AnimationCallback(int i, Object obj) {
        kind = i;
        owner = obj;
    }
}
