/*
 * Applies one boolean to a whole array of views. Action 0 sets each view's enabled state, and any
 * other action sets its selected state. An empty array does nothing, while a null array or element
 * throws NullPointerException.
 */
package app.detection;

import android.view.View;

public final class ViewStateRunnable implements Runnable {
    public final int action;
    public final View[] views;
    public final boolean state;

    public ViewStateRunnable(View[] views, boolean state, int action) {
        this.action = action;
        this.views = views;
        this.state = state;
    }

    public final void run() {
        switch(this.action) {
            case 0:
                for (View view : this.views) {
                    view.setEnabled(state);
                }
                break;
            default:
                for (View view1 : this.views) {
                    view1.setSelected(state);
                }
        }

    }
}
