package app.devicesettings;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.device.ProductConfig;
import sxfi.device.SXFIDeviceManager;

/**
 * Device-list tasks posted after a delay or to the device manager's handler. Kind 0 ends the
 * 4000 ms highlight of a my-devices row (ManageMyDevicesFragment, the row, the drawable to put
 * back). Kind 10 forgets a device after the user confirmed it (SXFIDeviceManager, the
 * fragment's forget listener, the device).
 */
public final class DeviceCallbackTask implements Runnable {
    public final Object owner;
    public final Object target;
    public final Object value;
    public final int kind;

    public DeviceCallbackTask(Object owner, Object target, Object value, int kind) {
        this.owner = owner;
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ManageMyDevicesFragment fragment = (ManageMyDevicesFragment) this.owner;
                ((View) this.target).setBackground((Drawable) this.value);
                if (fragment.deviceAdapter != null) {
                    fragment.deviceAdapter.updateInProgress = false;
                }
                return;
            }
            default: {
                SXFIDeviceManager manager = (SXFIDeviceManager) this.owner;
                DeviceSettingsFragment fragment = ((DeviceActionClickListener) this.target).owner;
                // The device leaves the my-devices list and the saved list; the settings screen
                // then closes.
                manager.removeDeviceFromMyDeviceList((ProductConfig) this.value, true, true);
                fragment.hideProgressDialog();
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    activity.finish();
                }
                return;
            }
        }
    }
}
