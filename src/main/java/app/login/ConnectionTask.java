package app.login;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnQueryAppStoreVersionListener;

import app.dispatch.DispatchAdapter;
import app.ui.BackHandler;
import app.ui.callbacks.BaseActivity;

/**
 * The login screen's back handler and app store version listener. Back on the login layout
 * returns to the welcome layout; on the welcome layout the activity handles it. The store
 * version is checked as the activity's own check does.
 */
public final class ConnectionTask implements BackHandler, OnQueryAppStoreVersionListener {
    public final LoginFragment fragment;

    public ConnectionTask(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleBackPressed() {
        if (fragment.loginLayout != null && fragment.loginLayout.getVisibility() == android.view.View.VISIBLE) {
            fragment.toggleView(true);
            return true;
        }
        return false;
    }

    @Override
    public void onComplete(int status, String version, String releaseNote, SXFIServerErrorInfo errorInfo) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof BaseActivity) {
            new DispatchAdapter(1, activity).onComplete(status, version, releaseNote, errorInfo);
        }
    }
}
