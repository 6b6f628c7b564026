/*
 * Turns a dialog button press into one of several actions, chosen by the action code given at
 * construction, and casts the shared target object to the type that branch needs. Codes 0, 1, 4
 * and any unlisted code open a system Settings screen. Code 2 stores a checkbox choice in shared
 * preferences. Code 3 rebuilds a DialogController's content view and then reapplies its saved
 * state. Each code must be paired with a target of the matching type, because a mismatch only
 * fails with a ClassCastException when the button is clicked.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import app.devicesettings.ManageMyDevicesFragment;
import app.dialog.DialogController;
import app.dialog.FragmentState;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;

/*
 * Dialog button callbacks: open system settings pages, remember the USB host
 * dialog choice, or rebuild a dialog's content.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {

    /**
     * Picks the branch in onClick; any value other than 0 to 4 falls through to the default
     * branch.
     */
    private final int action;
    /**
     * Its runtime type depends on action: NowPlayingActivity, ManageMyDevicesFragment, CheckBox,
     * DialogController, Activity or Context.
     */
    private final Object target;

    public DialogActionListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                NowPlayingActivity activity = (NowPlayingActivity) target;
                Intent localIntent = new Intent();
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package-scheme URI points the application details screen at this app's own
                // entry.
                localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(localIntent);
                return;
            }
            case 1: {
                Context context = ((ManageMyDevicesFragment) target).getContext();
                // getContext() returns null once the fragment is detached, so the location
                // settings screen opens only while the fragment is attached.
                if (context != null) {
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
                return;
            }
            case 2: {
                CheckBox checkBox = (CheckBox) target;
                // Only a ticked box is written, so this click can set the stored flag to true but
                // never clears it.
                if (checkBox.isChecked()) {
                    SharedPreferences.Editor editor = ((Common) Common.appContext).getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("PenguinPreference_CachedDoNotShowUSBHostDialog", true);
                    editor.apply();
                }
                return;
            }
            case 3: {
                DialogController dc = (DialogController) target;
                // The new view is built and installed before the saved state is restored, so the
                // restore is applied to the content that is actually shown.
                View newView = dc.buildContentView(false);
                Dialog dialog2 = dc.dialog;
                if (dialog2 != null) {
                    dialog2.setContentView(newView);
                }
                FragmentState savedState2 = dc.savedState;
                if (savedState2 != null) {
                    dc.restoreState(savedState2);
                }
                return;
            }
            case 4: {
                MiscUtils.isLoginDialogShowing = false;
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                ((Activity) target).startActivity(intent);
                return;
            }
            default: {
                Intent intent2 = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                // The target is only known to be a Context, which may not be an Activity; starting
                // an activity from a non-activity context needs NEW_TASK.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Context) target).startActivity(intent2);
                return;
            }
        }
    }
}
