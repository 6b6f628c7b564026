/*
 * Turns the completion status of an account-server request into UI on the owning AccountFragment.
 * The type number given at construction picks the branch: 0 refreshes the signed-in user, 1
 * handles account deletion, and any other value handles logout. The delete and logout branches
 * first close the fragment's shared progressDialog. They then map status 100 to clearing the
 * session and reopening login, and 102, 104, 111 and 109 to dialogs or a toast. Any other status
 * gives a generic failure toast.
 */
package app.login;

import android.app.Dialog;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

import app.image.MessageFormatter;
import app.util2.MiscUtils;
import logging.Logger;

public final class AccountCallback implements OnCompleteListener {
    /**
     * Fixed at construction; AccountDialogListener passes 1 for delete and 2 for logout, so 2
     * reaches the default branch.
     */
    public final int callbackType;

    public final AccountFragment owner;

    public AccountCallback(AccountFragment owner, int callbackType) {
        this.callbackType = callbackType;
        this.owner = owner;
    }

    @Override
    public final void onComplete(int status, SXFIServerErrorInfo sxfiError) {
        final AccountFragment f = this.owner;
        switch (callbackType) {
            case 0/*mAuthCallback*/: {
                // Any status other than 100 is ignored here, with no log and no message.
                if (status == 100) {
                    f.showUserInfo(SXFIAccountMgr.getInstance().getSXFIUser(null));
                }
                return;
            }
            case 1/*mDeleteClickListener*/: {
                Logger.log("ManageAccountFragment", MessageFormatter.format(status, "mDeleteClickListener.onComplete> status: "), true);

                // The dialog is closed and forgotten only when it is showing; a dialog that exists
                // but is hidden stays in the fragment field.
                Dialog progressDialog = f.progressDialog;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    f.progressDialog = null;
                }

                // Example: status 109 skips the session clear and shows the text that
                // getRateLimiterErrorMessage builds from sxfiError, while an unlisted status such
                // as 500 falls to the default toast.
                switch (status) {
                    case 100: {
                        if (Common.getAnalytics() != null) {
                            Common.getAnalytics().logEvent("delete_account", null);
                        }
                        // The session is cleared before the login activity starts, and this path
                        // passes a null prefill and false, unlike logout.
                        AccountFragment.clearSessionState();
                        MiscUtils.startLoginActivity(null, false);
                        break;
                    }
                    case 104:
                    case 111: {
                        MiscUtils.showInfoDialog(f.getActivity());
                        break;
                    }
                    case 102: {
                        MiscUtils.showBlockingDialog(f.getActivity(), f.getString(2131886203), f.getString(2131886202), true);
                        break;
                    }
                    case 109: {
                        MiscUtils.showToast(f.getActivity(), MiscUtils.getRateLimiterErrorMessage(sxfiError), false);
                        break;
                    }
                    default:
                        MiscUtils.showToast(f.getContext(), f.getString(2131886136), false);
                }
                return;
            }
            default/*mLogoutClickListener*/: {
                Logger.log("ManageAccountFragment", MessageFormatter.format(status, "mLogoutClickListener.onComplete> status: "), true);

                Dialog pd = f.progressDialog;
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                    f.progressDialog = null;
                }

                switch (status) {
                    case 100:
                        if (Common.getAnalytics() != null) {
                            Common.getAnalytics().logEvent("logout", null);
                        }

                        // The cached user id is read before clearSessionState runs and is handed,
                        // with true, to startLoginActivity.
                        final String accountName = ((Common) Common.appContext).preferences.getString("PenguinPreference_CachedPrefillUserId", null);
                        AccountFragment.clearSessionState();
                        MiscUtils.startLoginActivity(accountName, true);
                        break;
                    case 102:
                        MiscUtils.showBlockingDialog(f.getActivity(), f.getString(2131886203), f.getString(2131886202), true);
                        break;
                    case 104:
                    case 111:
                        MiscUtils.showInfoDialog(f.getActivity());
                        break;
                    case 109:
                        MiscUtils.showToast(f.getActivity(), MiscUtils.getRateLimiterErrorMessage(sxfiError), false);
                        break;
                    default:
                        // The fallback toast uses a different string from the delete branch.
                        MiscUtils.showToast(f.getContext(), f.getString(2131886137), false);
                }
                return;
            }
        }
    }
}
