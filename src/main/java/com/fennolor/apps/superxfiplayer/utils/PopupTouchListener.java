/*
 * Reacts only to touch-down events inside the touched view's measured bounds. If the anchor is not
 * yet activated, it activates it, cancels its animation, makes it fully opaque and restarts the
 * delay before hideRunnable runs, consuming the event. Other actions, touches outside the bounds
 * or an already activated anchor return false, so the event passes on.
 */
package com.fennolor.apps.superxfiplayer.utils;

import app.login.TaskRunner;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public final class PopupTouchListener implements View.OnTouchListener {
    public final View anchorView;
    public final Handler handler;
    public final TaskRunner hideRunnable;

    public PopupTouchListener(View anchorView, Handler handler, TaskRunner hideRunnable) {
        this.anchorView = anchorView;
        this.handler = handler;
        this.hideRunnable = hideRunnable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
             if (motionEvent.getX() >= 0 &&
                motionEvent.getY() >= 0 &&
                motionEvent.getX() <= v.getMeasuredWidth() &&
                motionEvent.getY() <= v.getMeasuredHeight()) {

                View icon = this.anchorView;
                // red is 1 when the anchor is not activated and 0 when it is.
                int red = icon.isActivated() ? 0 : 1;
                if (red != 0) {
                    icon.setActivated(true);
                    icon.getAnimation().cancel();
                    icon.setAlpha(1.0f);
                    // Removing before posting leaves one pending hide, so each touch restarts the
                    // 5000 ms delay instead of adding another run.
                    this.handler.removeCallbacks(this.hideRunnable);
                    this.handler.postDelayed(this.hideRunnable, 5000);
                    return true;
                }
            }
        }
        return false;
    }
}
