/*
 * Receives the answer to the registration check started by RegisterClickListener and decides where
 * the flow goes. A registered user is logged in, with the progress dialog left open. An
 * unregistered user either gets a verification code sent, is sent to the code screen, or is sent
 * to the privacy-policy screen first. Error codes show a blocking dialog, a rate-limit toast, an
 * app-version check or a generic toast. Every branch except the login and the code request
 * dismisses the progress dialog.
 */
package app.registration;

import app.ui.callbacks.BaseActivity;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.FullScreenActivity;
import com.fennolor.apps.superxfiplayer.activities.InfoActivity;
import com.fennolor.apps.superxfiplayer.utils.ResendCodeTimer;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnQueryUserExistsCompleteListener;

import app.util2.MiscUtils;

public final class UserExistsListener implements OnQueryUserExistsCompleteListener {
    public final PhoneNumberFragment fragment;

    public UserExistsListener(PhoneNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onQueryComplete(int resultCode, String userId, boolean isRegistered, SXFIServerErrorInfo serverErrorInfo) {
        PhoneNumberFragment frag = fragment;
        switch (resultCode) {
            case 100:
                if (isRegistered) {
                    // When showResend is false the regular login is used; when true, the
                    // third-party login that also passes autoSubmit. Both report to loginCallback.
                    if (!frag.userData.showResend) {
                        SXFIAccountMgr.getInstance().loginAccount("phone", userId, frag.userData.suffix, frag.loginCallback);
                    } else {
                        SXFIAccountMgr.getInstance().loginAccount3rdParty("phone", userId, frag.userData.suffix, frag.userData.autoSubmit, frag.loginCallback);
                    }
                    // the progress dialog stays up while logging in
                    return;
                } else {
                    ResendCodeTimer timer = frag.userData;
                    // If paused is false, the privacy-policy screen opens first (request 5). If
                    // paused is true and countingDown is false, a new code is requested and the
                    // dialog stays open. If both are true, the flow goes straight to the code
                    // screen (request 7).
                    if (timer.paused) {
                        if (!timer.countingDown) {
                            SXFIAccountMgr.getInstance().requestSendVerificationCode(userId, frag.otpCallback);
                            return;
                        } else {
                            Intent intent = new Intent(frag.getActivity(), FullScreenActivity.class);
                            intent.putExtra("FullScreenActivity.FRAGMENT_TYPE", "MobileVerifyOTPFragment");
                            frag.startActivityForResult(intent, 7);
                        }
                    } else {
                        Intent intent = new Intent(frag.getActivity(), InfoActivity.class);
                        intent.putExtra("InfoActivity.FRAGMENT_TYPE", "PrivacyPolicyFragment");
                        frag.startActivityForResult(intent, 5);
                    }
                }
                PhoneNumberFragment.dismissProgressDialog(frag);
                return;
            case 102:
                MiscUtils.showBlockingDialog(frag.getActivity(), frag.getString(R.string.xfi_blocking_title), frag.getString(R.string.xfi_blocking_summary), true);
                break;
            case 109:
                MiscUtils.showToast(frag.getActivity(), MiscUtils.getRateLimiterErrorMessage(serverErrorInfo), false);
                break;
            case 125:
                FragmentActivity activity = frag.getActivity();
                // Only a BaseActivity host runs the version check; with any other host the dialog
                // is just dismissed.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).checkAppStoreVersion();
                }
                break;
            // Any other result code, including unknown ones, gets the generic error toast.
            default:
                MiscUtils.showToast(frag.getActivity(), frag.getString(R.string.xfi_user_register_unknown_msg), false);
        }
        PhoneNumberFragment.dismissProgressDialog(frag);
    }
}
