/*
 * Passes a personalization-completed result to one of five screens, or to the device manager,
 * chosen by kind. Kinds 0, 1, 3 and 4 always show the completion snackbar with both flags passed
 * through unchanged. Kind 2 checks its screen first, and any other kind ignores both flags and
 * asks SXFIDeviceManager to schedule a personalization retry. The three private methods have empty
 * bodies.
 */
package app.ui.callbacks;

import sxfi.device.SXFIDeviceManager;

import com.fennolor.apps.superxfiplayer.activities.AboutActivity;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;

/*
 * Handles the notification for personalization completed event from Device
 */
@SuppressWarnings("all")
public final class PersonalizationListener {
    /**
     * Selects the switch branch in onPersonalizationCompleted; target must have the type that
     * branch casts to.
     */
    public final int kind;
    public final Object target;

    public PersonalizationListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    private void resetState() {}

    private void setMode(final int uSelectedMode) {}

    private void clearState() {}

    /**
     * Both flags reach the snackbar methods unchanged; the screen decides how to present success
     * and bulk personalization.
     */
    public void onPersonalizationCompleted(final boolean isSuccess, final boolean isBulkPersonalizing) {
        switch (kind) {
            case 0: {
                ((AboutActivity)target).showPersonalizingCompleteSnackbar(isSuccess, isBulkPersonalizing);
                break;
            } case 1: {
                ((MainActivity)target).showPersonalizingCompleteSnackbar(isSuccess, isBulkPersonalizing);
                break;
            } case 2: {
                NoDetailViewActivity activity = (NoDetailViewActivity) target;
                // The result is shown only while this screen shows snackbars. Otherwise the
                // snackbar is dismissed, whether or not personalization succeeded.
                if (activity.snackbarEnabled) {
                    activity.showPersonalizingCompleteSnackbar(isSuccess, isBulkPersonalizing);
                } else {
                    activity.dismissSnackbar("NoDetailViewActivity> onDevicePersonalizationCompleted>", false);
                }
                break;
            } case 3: {
                ((NowPlayingActivity)target).showPersonalizingCompleteSnackbar(isSuccess, isBulkPersonalizing);
                break;
            } case 4: {
                ((TopDetailViewActivity)target).showPersonalizingCompleteSnackbar(isSuccess, isBulkPersonalizing);
                break;
            }
            // Any kind outside 0 to 4, including negative values, schedules a retry whatever the
            // outcome flags say.
            default: {
                SXFIDeviceManager.getInstance().schedulePersonalizationRetry();
                break;
            }
        }
    }
}
