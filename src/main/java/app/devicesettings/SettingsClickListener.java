/*
 * Handles the settings fragment's pair button (action 0) and its synchronous-mode switch (any
 * other action). Android has already flipped the switch when onClick runs, so isChecked is the
 * newly requested state. Checked means not synchronous, matching onCreateView, which checks the
 * switch when synchronousMode is false.
 */
package app.devicesettings;

import app.ui.callbacks.BaseActivity;

import app.device.CtDeviceWrapper2;

import app.playback.PlaybackManager;

import sxfi.device.SXFIDeviceManager;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.utils.Common;

import java.util.ArrayList;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final DeviceSettingsFragment owner;

    public SettingsClickListener(DeviceSettingsFragment deviceSettingsFragment, int i) {
        this.action = i;
        this.owner = deviceSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Fragment fragmentOwner = this.owner;
        switch (this.action) {
            case 0:
                ArrayList arrayList = DeviceSettingsFragment.sharedUniqueIds;
                // Opens the URI held in a string resource with an ACTION_VIEW intent.
                fragmentOwner.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(fragmentOwner.getString(2131886336))));
                break;
            default:
                ArrayList arrayList2 = DeviceSettingsFragment.sharedUniqueIds;
                Switch switchView = (Switch) view;
                // While an active-device event runs, the change is refused and the switch is
                // flipped back below.
                if (!SXFIDeviceManager.getInstance().isActiveDeviceEventRunning()) {
                    CtDeviceWrapper2 ctDeviceWrapper = SXFIDeviceManager.getInstance().usbCtDevice;
                    if (ctDeviceWrapper != null) {
                        // Switching to synchronous mode (unchecked) while the inner device is not
                        // polling clears the stored async prompt for this wrapper's cache key.
                        if (!switchView.isChecked() && !ctDeviceWrapper.ctDevice.isPolling) {
                            ((Common) Common.appContext).clearAsyncModePrompt(ctDeviceWrapper.cacheKey);
                        }
                        // Playback is paused before the mode changes.
                        if (PlaybackManager.getInstance().isPlaying()) {
                            PlaybackManager.getInstance().pause2();
                        }
                        // Unchecked sets synchronous mode to true and checked sets it to false;
                        // nothing happens when no USB wrapper exists.
                        ctDeviceWrapper.setSynchronousMode(!switchView.isChecked());
                    }
                } else {
                    // Revert the toggle while another device is active
                    switchView.setChecked(!switchView.isChecked());
                    FragmentActivity activity = fragmentOwner.getActivity();
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).blinkSnackbar();
                    }
                }
                break;
        }
    }
}
