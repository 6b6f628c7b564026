/*
 * Click listener with two modes chosen by kind. Kind 0 forwards the click to the fragment's
 * personal profile switch. Any other kind treats the view as that Switch, checks paired-device
 * state, stores the switch's new checked state as the personal profile setting, refreshes the
 * fragment and starts sending head profile data to devices again.
 */
package headprofile.ui;

import app.ui.callbacks.BaseActivity;

import sxfi.device.SXFIDeviceManager;

import android.view.View;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

public final class PersonalProfileClickListener implements View.OnClickListener {
  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        {
          this.owner.personalProfileSwitch.performClick();
          return;
        }
      default:
        {
          // Non-zero kinds must be attached to a Switch, otherwise this cast throws.
          Switch toggle = (Switch) view;
          SXFIDeviceManager manager = SXFIDeviceManager.getInstance();
          boolean empty = manager.myDevices.isEmpty();
          HeadProfileFragment fragment = this.owner;
          if (!empty) {
            // An active BLE transfer is stopped and the change goes ahead; only a personalizing or
            // busy manager blocks it.
            if (manager.sendingHeadProfile && manager.hasBleDevice() && manager.usbCtDevice != null && manager.isActiveBle()) {
              manager.stopSendHeadProfileData(false);
            } else if (manager.personalizing || manager.busy) {
              // Revert the toggle while the device is busy
              toggle.setChecked(!toggle.isChecked());
              FragmentActivity activity = fragment.getActivity();
              if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).blinkSnackbar();
              }
              return;
            }
          }
          SXFIAccountMgr.getInstance().setUserPersonalProfileEnable(toggle.isChecked());
          fragment.refreshProfileState();
          // Flags are reset before the send starts, and both calls pass no callback, so no result
          // is awaited here.
          SXFIDeviceManager.getInstance().resetHeadProfileUpdateFlags();
          SXFIDeviceManager.getInstance().startSendHeadProfileData(null, null);
          return;
        }
    }
  }

  public PersonalProfileClickListener(HeadProfileFragment owner, int kind) {
    super();
    this.kind = kind;
    this.owner = owner;
  }

  public final HeadProfileFragment owner;

  public final int kind;

}
