/*
 * Handles a confirmation dialog's button by either switching the account manager's server
 * connection (mode 0) or enabling demo mode (any other mode), passing the liveServer flag it was
 * built with. Both calls return an int. The value 100 counts as success and shows a notice toast,
 * and any other value is formatted into a failure toast. A successful server switch also deletes
 * the activity's external "fw" files directory and empties HpeqEffectManager's headphone groups.
 * The dialog and the clicked button index are not read.
 */
package app.login;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

import app.hpeq.HpeqEffectManager;
import logging.Logger;
import app.util2.MiscUtils;

import java.io.File;

public final class AccountActionClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final LoginFragment fragment;
    public final boolean liveServer;
    public final FragmentActivity activity;

    public AccountActionClickListener(LoginFragment fragment_, boolean liveServer_, FragmentActivity activity_, int mode_) {
        this.mode = mode_;
        this.fragment = fragment_;
        this.liveServer = liveServer_;
        this.activity = activity_;
    }

    @Override
    public void onClick(DialogInterface dialog, int which_) {
        // Both account manager calls are compared against this one value. A result of, say, 3 is
        // not 100, so it goes to the failure branch and the 3 is inserted into the message
        // template.
        final int revertAccount = 100;
        final SXFIAccountMgr accountMgr = SXFIAccountMgr.getInstance();
        switch (mode) {
            case 0: {
                // change server
                int result = accountMgr.setServerConnection(liveServer);
                if (result == revertAccount)
                {
                    MiscUtils.showToast(activity, fragment.getString(R.string.profile_switch_account_notice), false);

                    // getExternalFilesDir returns null when shared storage is not available. In
                    // that case the file cleanup is skipped, but the headphone groups are still
                    // cleared below.
                    File libsxfiDir = activity.getExternalFilesDir("fw");
                    if(libsxfiDir != null)
                    {
                        try
                        {
                            if(libsxfiDir.exists())
                            {
                                // deleteRecursively is applied to the directory first and the
                                // directory itself is then removed with delete(). Any exception
                                // from either is caught and logged, and execution continues to the
                                // headphone-group clearing.
                                MiscUtils.deleteRecursively(libsxfiDir);
                                libsxfiDir.delete();
                            }
                        }
                        catch(Exception e)
                        {
                            Logger.warn("LoginZiiServerFragment", "setServerConnection> fail. exception encountered when trying to deleteRecursively files!");
                            e.printStackTrace();
                        }
                    }

                    HpeqEffectManager mgr = HpeqEffectManager.getInstance();
                    mgr.headphoneGroups.clear();
                }
                else
                {
                    // The failure toast embeds the raw result code, for example "…3…" for a result
                    // of 3.
                    MiscUtils.showToast(fragment.getActivity(), fragment.getString(R.string.disconnect_failed_template, result), false);
                }

                break;
            }

            default: {
                // demo mode
                int result = accountMgr.enableDemoMode(liveServer);
                if (result == revertAccount)
                    MiscUtils.showToast(activity, fragment.getString(R.string.profile_switch_demo_notice), false);
                else
                    MiscUtils.showToast(activity, fragment.getString(R.string.profile_register_demo_failed_template, result), false);

                break;
            }
        }
    }
}
