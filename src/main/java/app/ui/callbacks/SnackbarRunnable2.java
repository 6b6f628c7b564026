package app.ui.callbacks;

import android.os.Handler;
import android.view.View;

import app.device.CtDeviceWrapper2;
import earmapping.MappingRunnable;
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
            // An existing settingsStore whose f() returns true gets its text replaced and k set to
            // 0. Otherwise a new one is built on the content view and given the background color.
            // Either way i() runs afterwards.
            case 0: {
                BaseActivity base = activity;
                m4.g_2 snackbar = base.settingsStore;
                int color = 2131100694;
                View content = base.findViewById(android.R.id.content);
                String msg = base.getString(2131886333);
                if (snackbar != null && snackbar.f()) {
                    base.settingsStore.h(msg);
                    base.settingsStore.k = 0;
                } else {
                    base.settingsStore = m4.g_2.g(content, msg, 0);
                    m4.e_2 v = base.settingsStore.i_2;
                    int resolved = base.getColor(color);
                    v.setBackgroundColor(resolved);
                }
                base.settingsStore.i();

                break;
            }
            default: {
                BaseActivity base = activity;
                CtDeviceWrapper2 device = SXFIDeviceManager.getInstance().activeDevice;
                if (device != null) {
                    String name = device.getDeviceName();
                    m4.g_2 snackbar = base.settingsStore;
                    boolean shown = snackbar != null && snackbar.f();
                    View view = base.findViewById(android.R.id.content);
                    int formatArg = 2131886344;
                    int duration = -2;
                    // A new bar is created only when none is showing, so an existing bar keeps its
                    // text.
                    if (!shown) {
                        base.settingsStore = m4.g_2.g(view, base.getString(formatArg, name), duration);
                        base.settingsStore.i();
                    }
                }
                // This check runs even without an active device. An earlier bar still gets the
                // follow-up task 250 ms later.
                m4.f bar = base.settingsStore;
                if (bar != null) {
                    Handler mainHandler = base.mainHandler;
                    m4.e_2 contentView = bar.i_2;
                    MappingTask runnable = new MappingTask(contentView, 10, base);
                    mainHandler.postDelayed(new MappingRunnable(contentView, base, mainHandler, runnable, 1), 250L);
                }
                break;
            }
        }
    }
}
