/*
 * Finishes a registration when a dialog on the code screen is dismissed. It returns the email and
 * token to the caller as result 100 and closes the activity.
 */
package app.registration;

import android.content.DialogInterface;
import android.content.Intent;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.utils.ResendCodeTimer;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

public final class RegisterDismissListener implements DialogInterface.OnDismissListener {
    public final OtpFragment fragment;
    public final String token;
    public final String email;

    public RegisterDismissListener(OtpFragment fragment, String token, String email) {
        this.fragment = fragment;
        this.token = token;
        this.email = email;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        OtpFragment frag = this.fragment;
        ResendCodeTimer userInfo = frag.userData;
        // The coach-mark flag is set only for a non-null record whose showResend is false.
        if (userInfo != null && !userInfo.showResend) {
            ((Common) Common.appContext).setNowPlayingCoachMark(true);
        }
        String message = userInfo != null ? userInfo.message : null;
        // A null or empty message sends the token as given; any other message sends the account
        // manager's encrypted form.
        String userToken = message != null && !message.isEmpty() ? SXFIAccountMgr.getInstance().encryptString(this.token) : this.token;
        Intent data = new Intent();
        data.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_EMAIL", this.email);
        data.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", userToken);
        data.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_APP_VERSION", "3.26.07");
        data.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_IS_USER_REGISTRATION", true);
        // PhoneNumberFragment forwards result 100 for request 7 up to its own caller.
        frag.getActivity().setResult(100, data);
        frag.getActivity().finish();
    }
}
