/*
 * Shows status snackbars on a BaseActivity's content view through the activity's shared snackbar
 * field, so a new message can replace or defer to the one already on screen. Kind 0 shows a
 * long-duration message, updating any visible snackbar in place. Other kinds show an indefinite
 * message naming the active device. They then start a delayed blink effect on it through the
 * activity's main handler.
 */
package app.ui.callbacks;

import android.os.Handler;
import android.view.View;

import app.device.CtDeviceWrapper2;
import com.google.android.material.snackbar.Snackbar;
import earmapping.BlinkRunnable;
import earmapping.MappingTask;
import sxfi.device.SXFIDeviceManager;

public final class SnackbarRunnable2 implements Runnable {

    public final int kind;
    public final BaseActivity activity;

    public SnackbarRunnable2(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            // An existing snackbar that is shown or queued gets its text replaced and its duration
            // set to LENGTH_LONG. Otherwise a new one is built on the content view and given the background color.
            // Either way show() runs afterwards.
            case 0: {
                BaseActivity base = activity;
                Snackbar snackbar = base.snackbar;
                int color = 2131100694;
                View content = base.findViewById(android.R.id.content);
                String msg = base.getString(2131886333);
                if (snackbar != null && snackbar.isShownOrQueued()) {
                    base.snackbar.setText(msg);
                    base.snackbar.setDuration(Snackbar.LENGTH_LONG);
                } else {
                    base.snackbar = Snackbar.make(content, msg, Snackbar.LENGTH_LONG);
                    View v = base.snackbar.getView();
                    int resolved = base.getColor(color);
                    v.setBackgroundColor(resolved);
                }
                base.snackbar.show();

                break;
            }
            // Other kinds: an indefinite snackbar naming the active device is created only when
            // none is shown or queued, so an existing one keeps its text.
            default: {
                BaseActivity base = activity;
                CtDeviceWrapper2 device = SXFIDeviceManager.getInstance().activeDevice;
                if (device != null) {
                    String name = device.getDeviceName();
                    Snackbar snackbar = base.snackbar;
                    boolean shown = snackbar != null && snackbar.isShownOrQueued();
                    View view = base.findViewById(android.R.id.content);
                    int formatArg = 2131886344;
                    if (!shown) {
                        base.snackbar = Snackbar.make(view, base.getString(formatArg, name), Snackbar.LENGTH_INDEFINITE);
                        base.snackbar.show();
                    }
                }
                // The blink is scheduled whenever a snackbar exists, even with no active device;
                // it starts 250 ms later with a MappingTask on the snackbar view.
                Snackbar bar = base.snackbar;
                if (bar != null) {
                    Handler mainHandler = base.mainHandler;
                    View contentView = bar.getView();
                    MappingTask runnable = new MappingTask(contentView, 10, base);
                    mainHandler.postDelayed(new BlinkRunnable(contentView, base, mainHandler, runnable, 1), 250L);
                }
                break;
            }
        }
    }
}
