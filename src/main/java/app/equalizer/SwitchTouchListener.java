package app.equalizer;

import app.ui.callbacks.BaseActivity;

import sxfi.device.SXFIDeviceManager;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.widget.ListPopupWindow;

/**
 * Behavior depends on type. Types 0 and 1 cast target to EqualizerFragment, any other value casts
 * it to ListPopupWindow, so a mismatched target throws on the first touch.
 */
public final class SwitchTouchListener implements View.OnTouchListener {
    public final int type;
    public final Object target;
    // Shows the popup again without the input method, so the list can take the space.
    public final Runnable resizePopupRunnable;

    public SwitchTouchListener(int type, Object target) {
        this.type = type;
        this.target = target;
        this.resizePopupRunnable = () -> {
            ListPopupWindow popup = (ListPopupWindow) this.target;
            popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
            popup.show();
        };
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
                    if (!deviceManager.myDevices.isEmpty()) {
                        if (deviceManager.personalizing || deviceManager.busy) {
                            EqualizerFragment fragment = (EqualizerFragment) target;
                            fragment.revertToSaved(false);

                            FragmentActivity activity = fragment.getActivity();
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
                ListPopupWindow popup = (ListPopupWindow) this.target;
                // Posts the resize after 250 ms only for a down that lands inside the popup's
                // bounds; coordinates are relative to the touched view.
                if (action == MotionEvent.ACTION_DOWN &&
                        popup.isShowing() &&
                        touchX >= 0 &&
                        touchX < popup.getWidth() &&
                        touchY >= 0 &&
                        touchY < popup.getHeight()) {
                    view.postDelayed(resizePopupRunnable, 250L);
                }
                // Releasing cancels the pending callback, so a press shorter than 250 ms never
                // runs it.
                if (action == MotionEvent.ACTION_UP) {
                    view.removeCallbacks(resizePopupRunnable);
                }
                break;
            }
        }

        return handled;
    }
}
