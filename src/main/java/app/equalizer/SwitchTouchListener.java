package app.equalizer;

import app.ui.callbacks.BaseActivity;

import sxfi.device.SXFIDeviceManager;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import m.z0_2;

/**
 * Behavior depends on type. Types 0 and 1 cast target to EqualizerFragment, any other value casts
 * it to z0_2, so a mismatched target throws on the first touch.
 */
public final class SwitchTouchListener implements View.OnTouchListener {
    public final int type;
    public final Object target;

    public SwitchTouchListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        switch (type) {
            case 0: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EqualizerFragment fragment = (EqualizerFragment) this.target;
                    // The overlay is hidden only when overlayMessageShown is false. This case
                    // never consumes the touch.
                    if (!fragment.overlayMessageShown) {
                        EqualizerFragment.hideOverlayMessage(fragment);
                    }
                }
                break;
            }
            case 1: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SXFIDeviceManager deviceManager = SXFIDeviceManager.getInstance();
                    if (!deviceManager.pendingDevices.isEmpty()) {
                        if (deviceManager.personalizing || deviceManager.busy) {
                            EqualizerFragment fragment = (EqualizerFragment) target;
                            fragment.revertToSaved(false);

                            FragmentActivity activity = fragment.h();
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).blinkSnackbar();
                            }
                            // Returning true consumes the down event, so the view does not act on
                            // it while the device is busy.
                            handled = true;
                        }
                    }
                }
                break;
            }
            default: {
                int action = event.getAction();
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();
                z0_2 popup = (z0_2) this.target;
                // Posts popup.A after 250 ms only for a down that lands inside popup.I's bounds;
                // coordinates are relative to the touched view.
                if (action == MotionEvent.ACTION_DOWN &&
                        popup.I != null &&
                        popup.I.isShowing() &&
                        touchX >= 0 &&
                        touchX < popup.I.getWidth() &&
                        touchY >= 0 &&
                        touchY < popup.I.getHeight()) {
                    popup.E.postDelayed(popup.A, 250L);
                }
                // Releasing cancels the pending callback, so a press shorter than 250 ms never
                // runs it.
                if (action == MotionEvent.ACTION_UP) {
                    popup.E.removeCallbacks(popup.A);
                }
                break;
            }
        }

        return handled;
    }
}
