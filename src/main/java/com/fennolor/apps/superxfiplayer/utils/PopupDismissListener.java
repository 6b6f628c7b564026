/*
 * When the popup closes, cancels any running animation on the anchor view and removes pending
 * posts of hideRunnable from the handler, so no hide runs after the popup is gone.
 */
package com.fennolor.apps.superxfiplayer.utils;

import app.login.TaskRunner;

import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final View anchorView;
    public final Handler handler;
    public final TaskRunner hideRunnable;

    public PopupDismissListener(View anchorView, Handler handler, TaskRunner hideRunnable) {
        this.anchorView = anchorView;
        this.handler = handler;
        this.hideRunnable = hideRunnable;
    }

    // Invoked when the popup is dismissed
    @Override
    public void onDismiss() {
        if (this.anchorView.getAnimation() != null) {
            this.anchorView.getAnimation().cancel();
        }
        this.handler.removeCallbacks(this.hideRunnable);
    }
}
