/*
 * Handles the account manager's completion callback for a PrivacyFragment, with two behaviours
 * chosen by the mode. In mode 0, status 114 chains straight into a login call that reports to the
 * fragment's secondaryListener; success logs a sign_up event and shows a confirmation dialog, and
 * other statuses show errors. Any other mode, on success, logs a login, builds a result Intent
 * with the user ID and token, and finishes the activity with result code 100. Both modes read the
 * shared account session for the account type and the showResend flag.
 */
package app.login;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.image.MessageFormatter;
import app.sdk.AppUtils;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DialogActionListener2;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.utils.ResendCodeTimer;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnUserLoginCompleteListener;

public final class LoginCompleteListener2 implements OnUserLoginCompleteListener {

    public final PrivacyFragment owner;
    /**
     * 0 selects the branch that logs sign_up and shows a confirmation dialog; any other value
     * selects the branch that returns a result to the activity.
     */
    public final int mode;

    public LoginCompleteListener2(PrivacyFragment owner, int mode) {
        super();
        this.mode  = mode;
        this.owner = owner;
    }

    @Override
    public final void onComplete(int status, SXFIUserInfo userInfo, SXFIServerErrorInfo errorInfo) {
        switch (mode) {
            case 0: {
                final PrivacyFragment _this = this.owner;
                final ResendCodeTimer session = _this.accountSession;
                String account       = session.suffix;
                boolean isResendStep = session.showResend;
                boolean isAutoSubmit = session.autoSubmit;
                // Statuses are compared as plain numbers, and any code not listed falls through to
                // the unknown-error toast.
                switch (status) {
                    // Status 114 immediately starts a login, using the session's number as the
                    // email address and the 3rd-party variant when showResend is set. Returning
                    // here skips the dismissProgressDialog call at the end of this branch.
                    case 114:
                        String emailAddress = session.number;
                        if (!isResendStep) {
                            SXFIAccountMgr.getInstance()
                                    .loginAccount("email", emailAddress, account, _this.secondaryListener);
                        } else {
                            SXFIAccountMgr.getInstance()
                                    .loginAccount3rdParty("email", emailAddress, account, isAutoSubmit, _this.secondaryListener);
                        }
                        // the progress dialog stays up while the login runs
                        return;

                    case 102:
                        MiscUtils.showBlockingDialog(_this.getActivity(),
                                _this.getString(R.string.login_account_blocked),
                                _this.getString(R.string.login_account_blocked_info),
                                true);
                        break;

                    // Only a BaseActivity can run the store version check; for any other activity,
                    // 125 does nothing.
                    case 125:
                        FragmentActivity activity = _this.getActivity();
                        if (activity instanceof BaseActivity)
                            ((BaseActivity)activity).checkAppStoreVersion();
                        break;

                    // Sent through LocalBroadcastManager, so only receivers registered inside this
                    // app process get it.
                    case 112:
                        Intent intent = new Intent("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED");
                        LocalBroadcastManager.getInstance(Common.appContext).sendBroadcast(intent);
                        break;


                    case 109:
                        String rateLimitedErrorMessage = MiscUtils.getRateLimiterErrorMessage(errorInfo);
                        MiscUtils.showToast(_this.getActivity(), rateLimitedErrorMessage, false);
                        break;

                    case 100:
                        // Maps session.type to an analytics label. Only email and phone sessions
                        // also store the user ID as a prefill. An unknown type is labelled Email
                        // but stores no prefill.
                        String accountType;
                        switch (session.type) {
                            case 0: { // email
                                accountType = "Email";
                                Common preferences = (Common) Common.appContext;
                                preferences.savePrefillUserId(userInfo.getUserID());
                                break;
                            }
                            case 1: { // phone
                                accountType = "Phone";
                                Common preferences = (Common) Common.appContext;
                                preferences.savePrefillUserId(userInfo.getUserID());
                                break;
                            }
                            case 2: // fb
                                accountType = "Facebook";
                                break;
                            case 3: // google
                                accountType = "Google";
                                break;
                            case 4: // wechat
                                accountType = "Wechat";
                                break;
                            default:
                                accountType = "Email";
                        }

                        // Log the sign-up event
                        if (Common.getAnalytics() != null) {
                            Bundle firebaseBundle = MessageFormatter.bundleOf("method", accountType);
                            Common.getAnalytics().logEvent("sign_up", firebaseBundle);
                        }
                        AppUtils.logSignUpMethod(accountType);

                        // Outside the resend step, this sets the now-playing coach mark to true,
                        // whereas the login branch sets it to false in the same situation.
                        if (!isResendStep){
                            ((Common) Common.appContext).setNowPlayingCoachMark(true);
                        }

                        // The token and user ID are captured now and handed to the dismiss
                        // listener, which acts on them once the dialog closes.
                        String token = SXFIAccountMgr.getInstance().getUserTokenFromSXFIUserInfo(userInfo);
                        String userEmail = userInfo.getUserID();
                        FragmentActivity context = _this.getActivity();
                        // If the fragment has no activity, no dialog is shown, but
                        // dismissProgressDialog still runs below.
                        if (context != null) {
                            MaterialAlertDialogBuilder localBuilder = new MaterialAlertDialogBuilder(context);
                            localBuilder.setTitle(_this.getString(R.string.login_with_this_account));
                            // Only email sessions get a message naming the address; every other
                            // type shows the title alone.
                            if (_this.accountSession != null && _this.accountSession.type == 0)
                                localBuilder.setMessage(_this.getString(R.string.confirm_your_email_address, userEmail));
                            // The dialog is not cancelable, so back or outside taps cannot close
                            // it; the OK button closes it, and that fires the dismiss listener.
                            localBuilder.setCancelable(false);
                            localBuilder.setPositiveButton(_this.getString(R.string.ok), new DialogActionListener2(11));
                            localBuilder.setOnDismissListener(new RegistrationDismissListener(_this, userEmail, token, context));
                            localBuilder.show();
                        }
                        break;

                    default:
                        MiscUtils.showToast(_this.getActivity(), _this.getString(R.string.status_unknown_error), false);
                        break;

                }
                // Reached by every mode 0 status except 114.
                _this.dismissProgressDialog();
                break;
            }
            default: {
                final PrivacyFragment _this = this.owner;
                // Dismissed here, before any status handling, so every status path in this branch
                // closes the dialog.
                _this.dismissProgressDialog();
                Activity activity = _this.getActivity();
                ResendCodeTimer session = _this.accountSession;
                boolean isResendStep = session.showResend;
                switch (status) {
                    case 100:
                        String accountType;

                        Common preferences = (Common) Common.appContext;
                        switch (session.type) {
                            case 0: // email
                                accountType = "Email";
                                preferences.savePrefillUserId(userInfo.getUserID());
                                break;
                            case 1: // phone
                                accountType = "Phone";
                                preferences.savePrefillUserId(userInfo.getUserID());
                                break;
                            case 2: // fb
                                accountType = "Facebook";
                                break;
                            case 3: // google
                                accountType = "Google";
                                break;
                            case 4: // wechat
                                accountType = "Wechat";
                                break;
                            default:
                                accountType = "Email";
                        }

                        // The login log is given the size of the player's filtered track list,
                        // alongside the account type.
                        AppUtils.logLogin(preferences.playerState.getFilteredTracks().size(), accountType);
                        AppUtils.logSignUpMethod(accountType);

                        if (!isResendStep){
                            // Sets false here, in contrast to true after sign-up.
                            preferences.setNowPlayingCoachMark(false);
                        }

                        String originalToken = SXFIAccountMgr.getInstance().getUserTokenFromSXFIUserInfo(userInfo);

                        // When the session's message is non-empty, the token is encrypted before
                        // it is returned; a null or empty message returns the raw token. For
                        // example, an empty message gives accountToken equal to originalToken.
                        String accountToken;
                        String idToken = _this.accountSession.message;
                        if (idToken != null && !idToken.isEmpty()) {
                            accountToken = SXFIAccountMgr.getInstance().encryptString(originalToken);
                        }
                        else {
                            accountToken = originalToken;
                        }

                        // The result carries the user ID, the token, a fixed app version string
                        // and a registration flag of false.
                        Intent intent = new Intent();
                        intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_EMAIL", userInfo.getUserID());
                        intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", accountToken);
                        intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_APP_VERSION", "3.26.07");
                        intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_IS_USER_REGISTRATION",false);

                        // Uses result code 100, the same number as the success status. With no
                        // attached activity, no result is set and nothing finishes.
                        if (activity != null) {
                            activity.setResult(100, intent);
                            activity.finish();
                        }

                        break;

                    // Status 108 is handled only in this branch; in mode 0 it would reach the
                    // unknown-error toast.
                    case 108:
                        MiscUtils.showToast(_this.getActivity(), _this.getString(R.string.status_server_not_accept_license), false);
                        break;

                    case 109:
                        MiscUtils.showToast(_this.getActivity(), MiscUtils.getRateLimiterErrorMessage(errorInfo), false);
                        break;

                    case 102:
                        MiscUtils.showBlockingDialog(_this.getActivity(),
                                _this.getString(R.string.login_account_blocked),
                                _this.getString(R.string.login_account_blocked_info),
                                true);
                        break;
                    case 125:
                        if (activity instanceof BaseActivity)
                            ((BaseActivity) activity).checkAppStoreVersion();
                        break;

                    case 112:
                        Intent expiredIntent = new Intent("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED");
                        LocalBroadcastManager.getInstance(Common.appContext).sendBroadcast(expiredIntent);
                        break;

                    // Unlisted statuses show a generic error toast; the progress dialog is already
                    // gone.
                    default:
                        MiscUtils.showToast(_this.getActivity(), _this.getString(R.string.status_unknown_error), false);
                        break;
                }
                break;
            }
        }
    }
}
