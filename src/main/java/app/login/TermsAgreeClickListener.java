/*
 * Handles the terms and privacy prompt. Mode 0 stores a true agreement flag in the private
 * "PenguinPreferencesFile" preferences. If Common.launchedFlag is not set, it then starts an app
 * store version query whose callback is a ConnectionTask bound to the fragment. Any other mode
 * ends the fragment through finishWithResult with code -99.
 */
package app.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

public final class TermsAgreeClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final LoginFragment fragment;

    public TermsAgreeClickListener(LoginFragment fragment_, int mode_) {
        this.mode = mode_;
        this.fragment = fragment_;
    }

    @Override
    public void onClick(DialogInterface dialog, int which_) {
        switch (mode)
        {
            case 0:
            {
                // Agree
                Common common = (Common) Common.appContext;
                SharedPreferences prefs = common.getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean("PenguinPreference_AppServiceTnCAndPrivacyPolicyAgreed", true);
                // apply() writes to disk in the background, but the value can be read from these
                // preferences immediately afterwards.
                prefsEditor.apply();

                // When launchedFlag is already true, only the preference is saved and no query
                // starts.
                if (!common.launchedFlag)
                    SXFIAccountMgr.getInstance().queryAppStoreVersion(new ConnectionTask(fragment));

                break;
            }
            default:
            {
                // Do not agree
                fragment.finishWithResult(null, -99, null, null);

                break;
            }
        }
    }

}
