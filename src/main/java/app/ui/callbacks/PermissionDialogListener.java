/*
 * Handles the buttons of permission dialogs. The action code decides whether to dismiss the dialog
 * and request the permissions in data from an activity or a fragment, or to open this app's system
 * details page. data holds a list of permission names in the request branches but a
 * FragmentActivity in the settings branch, so callers must pass the type that matches the code.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.login.MiniPlayerFragment;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;

import java.util.ArrayList;

/*
 * Click listeners used by app permission dialogs: dismiss + request runtime
 * permissions, or open this app's system settings page.
 * action 0 and 1 = dismiss + requestPermissions from an activity; 2 = open app settings;
 * others = dismiss + requestPermissions from a fragment.
 */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {

    private final int action;
    private final Object owner;
    private final Object data;

    public PermissionDialogListener(Object owner, int action, Object data) {
        this.action = action;
        this.owner = owner;
        this.data = data;
    }


    @Override
    @SuppressWarnings("unchecked")
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                NowPlayingActivity activity = (NowPlayingActivity) owner;
                dialog.dismiss();
                // Code 1005 matches the one NowPlayingButtonListener uses for its direct Bluetooth
                // permission request.
                activity.requestPermissions(((ArrayList<String>)data).toArray(new String[0]), 1005);
                return;
            case 1:
                dialog.dismiss();
                ((FragmentActivity)owner).requestPermissions(((ArrayList<String>)data).toArray(new String[0]), 1002);
                return;
            // Unlike the other branches, this one does not dismiss the dialog, and it uses data
            // only for its package name.
            case 2:
                ((Fragment)(MiniPlayerFragment)owner).startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ((FragmentActivity)data).getPackageName(), null)));
                return;
            default:
                Fragment fragment3 = (MiniPlayerFragment) owner;
                dialog.dismiss();
                fragment3.requestPermissions(((ArrayList<String>)data).toArray(new String[0]), 1005);
                return;
        }
    }
}
