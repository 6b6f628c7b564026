/*
 * Closes the OAuth web view activity it was built with whenever the view it is attached to is
 * clicked.
 */
package com.fennolor.sxfireadyhostsdk;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final SXFIOAuthWebViewActivity activity;

    public CloseClickListener(SXFIOAuthWebViewActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
