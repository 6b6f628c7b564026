/*
 * On click, reverts the fragment to its saved effect and logs an "equalizer_revert" analytics
 * event. When a device is registered and the device manager is personalizing or busy, nothing is
 * reverted and, if the activity is a BaseActivity, its snackbar blinks instead.
 */
package app.equalizer;

import app.ui.callbacks.BaseActivity;

import sxfi.device.SXFIDeviceManager;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.utils.Common;

import logging.Logger;

public final class RevertClickListener implements View.OnClickListener {
    public final EqualizerFragment fragment;
    public final FragmentActivity activity;

    public RevertClickListener(EqualizerFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        EqualizerFragment fragment = this.fragment;
        Logger.debug("EqualizerFragment", "setupEQRevert>", true);
        SXFIDeviceManager deviceManager = SXFIDeviceManager.getInstance();
        if (!deviceManager.myDevices.isEmpty() && (deviceManager.personalizing || deviceManager.busy)) {
            FragmentActivity activity = this.activity;
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).blinkSnackbar();
            }
        } else {
            fragment.revertToSaved(true);
            // Analytics are skipped when no instance is available; the revert has already
            // happened.
            if (Common.getAnalytics() != null) {
                Common.getAnalytics().logEvent("equalizer_revert", null);
            }
        }
    }
}
