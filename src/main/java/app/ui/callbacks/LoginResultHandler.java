package app.ui.callbacks;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

import app.login.LoginFragment;
import app.util2.MiscUtils;
import app.login.SocialLoginInfo;
import logging.Logger;

/**
 * The Facebook login result of the login screen. A token logs in to the cloud as a "facebook"
 * social account, the third-party form when another app started the login; a cancel or an
 * error closes the progress dialog, an error with the login failure toast.
 */
public final class LoginResultHandler implements FacebookCallback<LoginResult> {
    public final int kind;
    public final LoginFragment fragment;

    public LoginResultHandler(int kind, LoginFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(LoginResult result) {
        String userId = result.getAccessToken().getUserId();
        String token = result.getAccessToken().getToken();
        fragment.socialLogin = new SocialLoginInfo(null, userId, null, token, 8);
        if (!fragment.startedBy3rdParty) {
            SXFIAccountMgr.getInstance().loginSocialAccount(null, userId, null, token, "facebook", fragment.loginResultCallback);
        } else {
            SXFIAccountMgr.getInstance().loginSocialAccount3rdParty(null, userId, null, token, "facebook", fragment.useLiveServer, fragment.loginResultCallback);
        }
    }

    @Override
    public void onCancel() {
        fragment.dismissProgressDialog();
    }

    @Override
    public void onError(FacebookException error) {
        Logger.warn("LoginZiiServerFragment", "facebook login> " + error);
        fragment.dismissProgressDialog();
        MiscUtils.showToast(fragment.getActivity(), fragment.getString(2131886533), false);
    }
}
