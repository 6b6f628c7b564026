/*
 * Continues an OAuth login for one activity once a step completes: result code 100 leads to
 * exchangeAuthorizationCode with the stored pending key, and any other code shows a short toast
 * and finishes the activity through finishWithResult with code 103.
 */
package com.fennolor.sxfireadyhostsdk;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

public final class ActivityCompleteListener implements OnCompleteListener {
    public final Activity activity;
    public final OAuthLoginManager presenter;
    public final String pendingKey;

    public ActivityCompleteListener(OAuthLoginManager presenter, Activity activity, String pendingKey) {
        this.presenter = presenter;
        this.activity = activity;
        this.pendingKey = pendingKey;
    }

    @Override
    public final void onComplete(int resultCode, SXFIServerErrorInfo errorInfo) {
        OAuthLoginManager presenter = this.presenter;
        Activity activity = this.activity;
        if (resultCode == 100) {
            presenter.exchangeAuthorizationCode(activity, this.pendingKey);
        } else {
            Context context = presenter.context;
            // Without a manager context the toast is skipped, but the activity is still finished.
            if (context != null) {
                Toast.makeText(context, context.getString(2131886478), Toast.LENGTH_SHORT).show();
            }
            presenter.finishWithResult(activity, 103, null);
        }
    }
}
