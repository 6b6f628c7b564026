/*
 * Requests focus for a touched view lacking it; returning false leaves the touch unconsumed.
 */
package app.receiver;

import android.view.MotionEvent;
import android.view.View;

public final class FocusOnTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        if (!v.hasFocus()) {
            v.requestFocus();
        }

        return false;
    }
}
