/*
 * Runnable that shows or updates one indefinite snackbar on a BaseActivity naming the current SXFI
 * device, choosing a message that includes count when it is nonzero. Mode 0 also runs for a
 * simulated event with no active device, taking the name from the simulated product config. Any
 * other mode needs an active device and uses a second pair of messages. The build step and the
 * text update are separate, so a later run with a new count rewrites a snackbar that is already
 * visible.
 */
package app.ui.callbacks;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;
import sxfi.device.SXFIDeviceManager;

public final class SnackbarNotifier implements Runnable {

    /**
     * 0 selects the branch that also accepts a simulated device; every other value takes the
     * default branch.
     */
    public final int mode;
    public final BaseActivity host;
    /**
     * Zero selects the message without a number; any other value, including a negative one, is
     * passed as the second format argument.
     */
    public final int count;

    public SnackbarNotifier(BaseActivity host, int count, int mode) {
        this.mode = mode;
        this.host = host;
        this.count = count;
    }

    @Override
    public final void run() {

        switch (mode) {
            case 0:
                final CtDeviceWrapper2 device = SXFIDeviceManager.getInstance().activeDevice;
                // Any nonzero simulatedEvent counts as simulated, so the branch runs even with no
                // active device.
                final boolean simulate = SXFIDeviceManager.getInstance().simulatedEvent != 0;
                if (device != null || simulate) {
                    final String name;
                    if (device != null) {
                        name = device.getDeviceName();
                    } else {
                        final ProductConfig simulatedDevice = SXFIDeviceManager.getInstance().simulatedDevice;
                        // If a simulated event is set but no simulated config exists, name stays
                        // null and is passed to getString as is.
                        name = simulatedDevice != null ? simulatedDevice.getDisplayName() : null;
                    }
                    final BaseActivity t = host;
                    // Only one snackbar is kept per activity, in its snackbar field. A new one is built
                    // only when none exists or the old one is no longer shown. Its duration is
                    // Snackbar.LENGTH_INDEFINITE, so it stays until FlagDispatch mode 0 dismisses
                    // it.
                    if (t.snackbar == null || !t.snackbar.isShown()) {
                        // The snackbar is attached to the activity's content view,
                        // android.R.id.content.
                        final View view = t.findViewById(android.R.id.content);
                        if (count == 0) {
                            t.snackbar = Snackbar.make(view,
                                    t.getString(2131886342, name), Snackbar.LENGTH_INDEFINITE);
                        } else {
                            t.snackbar = Snackbar.make(view,
                                    t.getString(2131886341, name, count), Snackbar.LENGTH_INDEFINITE);
                        }
                        // The background colour is set only when a snackbar is built; the text
                        // updates below leave it unchanged.
                        t.snackbar.getView().setBackgroundColor(t.getColor(2131100694));
                        t.snackbar.show();
                    }
                    // Right after show() this may set the same text again; if isShown() is still
                    // false, the text stays as built.
                    if (t.snackbar.isShown()) {
                        if (count == 0) {
                            t.snackbar.setText(t.getString(2131886342, name));
                        } else {
                            t.snackbar.setText(t.getString(2131886341, name, count));
                        }
                    }
                }
                break;
            default:
                // Default mode has no simulated fallback: without an active device nothing is
                // shown or changed.
                final CtDeviceWrapper2 device2 = SXFIDeviceManager.getInstance().activeDevice;
                if (device2 != null) {
                    final String name2 = device2.getDeviceName();
                    final BaseActivity t2 = host;
                    if (t2.snackbar == null || !t2.snackbar.isShown()) {
                        final View root = t2.findViewById(android.R.id.content);
                        if (count == 0) {
                            t2.snackbar = Snackbar.make(root,
                                    t2.getString(2131886344, name2), Snackbar.LENGTH_INDEFINITE);
                        } else {
                            t2.snackbar = Snackbar.make(root,
                                    t2.getString(2131886343, name2, count), Snackbar.LENGTH_INDEFINITE);
                        }
                        t2.snackbar.getView().setBackgroundColor(t2.getColor(2131100694));
                        t2.snackbar.show();
                    }
                    if (t2.snackbar.isShown()) {
                        if (count == 0) {
                            t2.snackbar.setText(t2.getString(2131886344, name2));
                        } else {
                            t2.snackbar.setText(t2.getString(2131886343, name2, count));
                        }
                    }
                }
                break;
        }
    }

}
