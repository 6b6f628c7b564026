/*
 * Routes the result of an account SDK sign-in or registration call to the screen that started it,
 * choosing the branch by kind: 0 for LoginFragment, 1 for NewPasswordFragment, 2 for
 * PhoneNumberFragment and any other value for OtpFragment. Each branch reads that fragment's
 * public fields, treats result 100 as success and logs analytics. It then finishes the host
 * activity with a result intent, opens a follow-up screen or shows a dialog. Codes 109, 112, 125
 * and 102 are handled the same way in every branch, and unmatched codes end in a generic error
 * toast.
 */
package app.login;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.image.MessageFormatter;
import app.registration.OtpFragment;
import app.registration.PhoneNumberFragment;
import app.registration.RegisterDismissListener;
import app.sdk.AppUtils;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DialogActionListener2;
import app.util2.MiscUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.enums.SXFILaunchPage;
import com.fennolor.sxfireadyhostsdk.interfaces.OnUserLoginCompleteListener;
import logging.Logger;

public final class LoginCompleteListener implements OnUserLoginCompleteListener
{
    /**
     * Selects the branch of onComplete and so the concrete type that fragment is cast to. A kind
     * paired with the wrong fragment class fails with a ClassCastException on the first callback.
     */
    public final int kind;
    public final Fragment fragment;

    public LoginCompleteListener(int i, Fragment fragment)
    {
        this.kind = i;
        this.fragment = fragment;
    }

    /**
     * The outer switch picks the screen and the inner switch picks the outcome. Each branch reads
     * the fragment's state at callback time, not when the listener was created.
     */
    @Override
    public final void onComplete(int result, SXFIUserInfo user, SXFIServerErrorInfo serverErrorInfo) {
        switch (this.kind) {
            case 0: {
                LoginFragment loginFragment = (LoginFragment) this.fragment;
                // On any result other than 100, debug logging is turned off and the progress
                // dialog is closed here. On 100 the dialog is left open for the launch-page or
                // finish step that follows.
                if (result != 100) {
                    ((Common) Common.appContext).setDebugLogMode(false);
                    loginFragment.dismissProgressDialog();
                }
                switch (result) {
                    case 100:
                        Common common = (Common) Common.appContext;
                        String str = "Email";
                        // loginType picks the analytics label: 0 Email, 1 Phone, 2 Facebook, 3
                        // Google, 4 Wechat, and any other value keeps the Email default. Only
                        // types 0 and 1 store the user id for prefilling, so a Google login (3)
                        // logs "Google" and saves nothing.
                        int i = loginFragment.loginType;
                        if (i == 0) {
                            common.savePrefillUserId(user.getUserID());
                            str = "Email";
                        } else if (i == 1) {
                            common.savePrefillUserId(user.getUserID());
                            str = "Phone";
                        } else if (i == 2) {
                            str = "Facebook";
                        } else if (i == 3) {
                            str = "Google";
                        } else if (i == 4) {
                            str = "Wechat";
                        }
                        AppUtils.logLogin(common.playerState.getFilteredTracks().size(), str);
                        AppUtils.logSignUpMethod(str);
                        // Region, token and id each fall back to null when user is null, and those
                        // nulls are passed on unchanged to finishWithResult.
                        String user_type = user != null ? SXFIAccountMgr.getInstance().getSXFIUserRegion(user) : null;
                        String user_token = user != null ? SXFIAccountMgr.getInstance().getUserTokenFromSXFIUserInfo(user) : null;
                        String user_email = user != null ? user.getUserID() : null;
                        // A launch page held on the application object takes priority. When one is
                        // present, the fragment navigates to it instead of returning the token, id
                        // and region to the caller.
                        SXFILaunchPage sXFILaunchPage = ((Common) Common.appContext).launchPage;
                        if (sXFILaunchPage == null) {
                            loginFragment.finishWithResult(user_token, 100, user_email, user_type);
                            return;
                        } else {
                            loginFragment.handleLaunchPage(sXFILaunchPage);
                            return;
                        }
                    case 108:
                        // The 108 toast uses its own string resource. The phone and OTP branches
                        // use a different resource for their matching codes.
                        MiscUtils.showToast(loginFragment.getActivity(), loginFragment.getString(2131886540), false);
                        return;
                    case 109:
                        // For 109 the toast text is built from the server error info by the
                        // rate-limiter helper, not taken from a fixed resource.
                        MiscUtils.showToast(loginFragment.getActivity(), MiscUtils.getRateLimiterErrorMessage(serverErrorInfo), false);
                        return;
                    case 112:
                        // 112 only sends an app-local broadcast. Whatever registers for this
                        // action decides how to react, and the fragment itself changes nothing.
                        LocalBroadcastManager.getInstance(Common.appContext).sendBroadcast(new Intent("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED"));
                        return;
                    case 117:
                        // Result 117 is acted on only for social login types 2, 3 and 4. These go
                        // on to sign up with the social account, using the credentials held in
                        // socialLogin and libVersion. Other login types get the generic error
                        // toast.
                        if (loginFragment.loginType == 2 || loginFragment.loginType == 3 || loginFragment.loginType == 4) {
                            String product;
                            // The product name is the app's own label string when the flow started
                            // inside the app, falling back to the package name if that lookup
                            // throws. When another app started the login, the caller-supplied
                            // productName is used.
                            if (!loginFragment.startedBy3rdParty) {
                                try {
                                    product = loginFragment.getString(2131886160);
                                } catch (Exception e) {
                                    Logger.log("LoginZiiServerFragment", "Unable to retrieve app name, using package name instead.");
                                    e.printStackTrace();
                                    product = loginFragment.getActivity().getPackageName();
                                }
                                loginFragment.getActivity().getPackageName();
                            } else {
                                product = loginFragment.productName;
                            }
                            // These fragment fields and the four socialLogin parts are read at
                            // this moment, so they must already be filled in by the time result
                            // 117 arrives.
                            int currentLoginType = loginFragment.loginType;
                            boolean useCallerAppName = loginFragment.startedBy3rdParty;
                            boolean socialFlag = loginFragment.useLiveServer;
                            SocialLoginInfo logger = loginFragment.socialLogin;
                            LoginFragment.startPrivacyPolicy(loginFragment, currentLoginType, product, useCallerAppName, socialFlag, (String) logger.first, (String) logger.second, (String) logger.third, (String) logger.fourth, loginFragment.libVersion);
                            return;
                        } else {
                            MiscUtils.showToast(loginFragment.getActivity(), loginFragment.getString(2131886204), false);
                            return;
                        }
                    case 125:
                        // 125 asks the host activity to check the store version, but only when it
                        // is a BaseActivity. For any other activity, or none, nothing happens.
                        FragmentActivity activity = loginFragment.getActivity();
                        if (activity instanceof BaseActivity)
                            ((BaseActivity) activity).checkAppStoreVersion();
                        return;
                    default:
                        // 102 gets a blocking dialog built from title and message resources. Every
                        // other unmatched code, such as 101 or 130, ends in the generic error
                        // toast.
                        if (result == 102)
                            MiscUtils.showBlockingDialog(loginFragment.getActivity(), loginFragment.getString(2131886203), loginFragment.getString(2131886202), true);
                        else
                            MiscUtils.showToast(loginFragment.getActivity(), loginFragment.getString(2131886204), false);
                        return;
                }
            }
            case 1: {
                NewPasswordFragment newPasswordFragment = (NewPasswordFragment) this.fragment;
                // On success the loading dialog is hidden only when useLiveServer is set. Every
                // failure hides it and also turns debug logging off.
                if (result == 100) {
                    if(newPasswordFragment.useLiveServer) {
                        NewPasswordFragment.hideLoadingDialog(newPasswordFragment);
                    }
                } else {
                    ((Common) Common.appContext).setDebugLogMode(false);
                    NewPasswordFragment.hideLoadingDialog(newPasswordFragment);
                }
                switch (result) {
                    case 100:
                        Common common2 = (Common) Common.appContext;
                        // user must be non-null on result 100 here, because its methods are called
                        // directly with no null check, unlike the login branch.
                        common2.savePrefillUserId(user.getUserID());
                        AppUtils.logLogin(common2.playerState.getFilteredTracks().size(), "Email");
                        AppUtils.logSignUpMethod("Email");
                        String type = SXFIAccountMgr.getInstance().getSXFIUserRegion(user);
                        String token = SXFIAccountMgr.getInstance().getUserTokenFromSXFIUserInfo(user);
                        String email = user.getUserID();
                        // When another app launched this flow, the outcome goes back through the
                        // activity result: extras with email, token and region if a token exists,
                        // otherwise a bare 100. If the fragment has no activity, nothing is
                        // returned or finished.
                        if (newPasswordFragment.startedBy3rdParty) {
                            if (newPasswordFragment.getActivity() != null) {
                                if (token != null) {
                                    Intent intent = new Intent();
                                    intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_EMAIL", email);
                                    intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", token);
                                    intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_REGION", type);
                                    newPasswordFragment.getActivity().setResult(100, intent);
                                } else {
                                    newPasswordFragment.getActivity().setResult(100);
                                }
                                newPasswordFragment.getActivity().finish();
                                return;
                            }
                            return;
                        }
                        // Launched from within the app, success does not set a result. It reopens
                        // the login flow through startLoginActivity instead.
                        MiscUtils.startLoginActivity("", false);
                        return;

                    case 108:
                        MiscUtils.showToast(newPasswordFragment.getActivity(), newPasswordFragment.getString(2131886540), false);
                        return;

                    case 109:
                        MiscUtils.showToast(newPasswordFragment.getActivity(), MiscUtils.getRateLimiterErrorMessage(serverErrorInfo), false);
                        return;

                    case 112:
                        LocalBroadcastManager.getInstance(Common.appContext).sendBroadcast(new Intent("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED"));
                        return;

                    case 117:
                        return;

                    case 125:
                        FragmentActivity activity3 = newPasswordFragment.getActivity();
                        if (activity3 instanceof BaseActivity) {
                            ((BaseActivity) activity3).checkAppStoreVersion();
                        }
                        return;
                    default:
                        if (result == 102) {
                            MiscUtils.showBlockingDialog(newPasswordFragment.getActivity(), newPasswordFragment.getString(2131886203), newPasswordFragment.getString(2131886202), true);
                            return;
                        } else {
                            MiscUtils.showToast(newPasswordFragment.getActivity(), newPasswordFragment.getString(2131886204), false);
                            return;
                        }
                }
            }
            case 2:
                PhoneNumberFragment phoneFragment = (PhoneNumberFragment) this.fragment;
                // The progress dialog is dismissed before the result is examined, so every
                // outcome, success or failure, closes it.
                PhoneNumberFragment.dismissProgressDialog(phoneFragment);
                // showResend decides the coach mark. When it is false, success switches the
                // now-playing coach mark off, the opposite of the OTP branch, which switches it
                // on.
                boolean allowModRegion = phoneFragment.userData.showResend;
                switch (result) {
                    case 100:
                        Common common3 = (Common) Common.appContext;
                        AppUtils.logLogin(common3.playerState.getFilteredTracks().size(), "Phone");
                        AppUtils.logSignUpMethod("Phone");
                        ((Common) Common.appContext).savePrefillUserId(user.getUserID());
                        if (!allowModRegion) {
                            common3.setNowPlayingCoachMark(false);
                        }

                        String token2 = SXFIAccountMgr.getInstance().getUserTokenFromSXFIUserInfo(user);
                        // A non-empty message field means the token is encrypted by the account
                        // manager before it is returned. A null or empty message leaves the plain
                        // token.
                        String encryptedKey = phoneFragment.userData.message;

                        if(encryptedKey != null && !encryptedKey.isEmpty()) {
                            token2 = SXFIAccountMgr.getInstance().encryptString(token2);
                        }

                        // The result intent marks this as a sign-in rather than a registration and
                        // carries an app version string. It is delivered and the activity finished
                        // only if the fragment is still attached.
                        Intent intent2 = new Intent();
                        intent2.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_EMAIL", user.getUserID());
                        intent2.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", token2);
                        intent2.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_APP_VERSION", "3.26.07");
                        intent2.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_IS_USER_REGISTRATION", false);
                        FragmentActivity phoneActivity = phoneFragment.getActivity();
                        if (phoneActivity != null) {
                            phoneActivity.setResult(100, intent2);
                            phoneActivity.finish();
                        }
                        return;

                    case 108:
                        // Here 108 uses a different string resource from the login and
                        // new-password branches.
                        MiscUtils.showToast(phoneFragment.getActivity(), phoneFragment.getString(2131886532), false);
                        return;

                    case 109:
                        MiscUtils.showToast(phoneFragment.getActivity(), MiscUtils.getRateLimiterErrorMessage(serverErrorInfo), false);
                        return;

                    case 112:
                        LocalBroadcastManager.getInstance(Common.appContext).sendBroadcast(new Intent("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED"));
                        return;

                    case 125:
                        FragmentActivity activity2 = phoneFragment.getActivity();
                        if (activity2 instanceof BaseActivity) {
                            ((BaseActivity) activity2).checkAppStoreVersion();
                        }
                        return;

                    default:
                        if (result == 102) {
                            MiscUtils.showBlockingDialog(phoneFragment.getActivity(), phoneFragment.getString(2131886203), phoneFragment.getString(2131886202), true);
                            return;
                        } else {
                            MiscUtils.showToast(phoneFragment.getActivity(), phoneFragment.getString(2131886204), false);
                            return;
                        }
                }


            default: {
                // Unlike the other branches, each case here uses break instead of return, so the
                // progress dialog cleanup after the switch runs for every result.
                OtpFragment otpFragment = (OtpFragment) this.fragment;
                switch (result) {
                    case 100:
                        // The pending resend runnable is removed first, so it cannot run after
                        // registration has succeeded.
                        otpFragment.handler.removeCallbacks(otpFragment.resendRunnable);
                        // The sign_up analytics event is skipped when analytics is unavailable,
                        // while logSignUpMethod still runs either way.
                        if (Common.getAnalytics() != null) {
                            Bundle bundle = MessageFormatter.bundleOf("method", "Phone");
                            Common.getAnalytics().logEvent("sign_up", bundle);
                        }
                        AppUtils.logSignUpMethod("Phone");
                        ((Common) Common.appContext).savePrefillUserId(user.getUserID());
                        if (!otpFragment.userData.showResend) {
                            ((Common) Common.appContext).setNowPlayingCoachMark(true);
                        }

                        String userToken = SXFIAccountMgr.getInstance().getUserTokenFromSXFIUserInfo(user);
                        String userId = user.getUserID();

                        // The dialog cannot be cancelled, so the user must press its button. The
                        // next step, carrying the token and user id, runs in
                        // RegisterDismissListener when the dialog closes.
                        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(otpFragment.getActivity());
                        String title = otpFragment.getString(2131886824);
                        alertDialogBuilder.setTitle(title);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton(otpFragment.getString(2131886529), new DialogActionListener2(12));
                        alertDialogBuilder.setOnDismissListener(new RegisterDismissListener(otpFragment, userToken, userId));

                        alertDialogBuilder.show();
                        break;

                    case 109:
                        MiscUtils.showToast(otpFragment.getActivity(), MiscUtils.getRateLimiterErrorMessage(serverErrorInfo), false);
                        break;

                    case 112:
                        LocalBroadcastManager.getInstance(Common.appContext).sendBroadcast(new Intent("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED"));
                        break;

                    case 114:
                        // 114 reuses the same toast resource that the phone branch shows for 108.
                        MiscUtils.showToast(otpFragment.getActivity(), otpFragment.getString(2131886532), false);
                        break;

                    case 122:
                        // 122 shows no toast. It only makes the title view visible on the OTP
                        // screen.
                        otpFragment.titleView.setVisibility(View.VISIBLE);
                        break;

                    case 123:
                        MiscUtils.showToast(otpFragment.getActivity(), otpFragment.getString(2131886535), false);
                        break;

                    case 125:
                        FragmentActivity activity2 = otpFragment.getActivity();
                        if (activity2 instanceof BaseActivity) {
                            ((BaseActivity) activity2).checkAppStoreVersion();
                        }
                        break;

                    default:
                        if (result == 102) {
                            MiscUtils.showBlockingDialog(otpFragment.getActivity(), otpFragment.getString(2131886203), otpFragment.getString(2131886202), true);
                        } else {
                            MiscUtils.showToast(otpFragment.getActivity(), otpFragment.getString(2131886204), false);
                        }
                        break;
                }
                // The progress dialog is dismissed only if it exists and is showing. The field is
                // cleared after dismissal, so a later callback finds null and skips this step.
                Dialog dialog = otpFragment.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    otpFragment.progressDialog.dismiss();
                    otpFragment.progressDialog = null;
                    return;
                }
                return;
            }
        }
    }
}
