/*
 * Handles taps on the device settings screen, choosing what to do from an action code fixed at
 * construction. Action 0 checks for or starts a firmware update along a path set by the owning
 * fragment's device type. Action 1 asks for confirmation before forgetting the device. Any other
 * code shows a second confirmation dialog whose positive button hands off to DialogActionListener
 * type 0. Each branch reads live state from the owning DeviceSettingsFragment and from the device
 * manager singleton; the listener itself stores only the owner and the code.
 */
package app.devicesettings;

import androidx.appcompat.app.AlertDialog;

import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DialogActionListener2;

import app.device.CtDeviceWrapper2;

import app.util2.MiscUtils;

import sxfi.device.BleConnectionManager;
import sxfi.device.SXFIDeviceManager;

import logging.Logger;


import androidx.core.content.ContextCompat;


import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import java.util.ArrayList;
import java.util.List;

public final class DeviceActionClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch: 0 firmware, 1 forget, anything else the default dialog.
     * DeviceSettingsFragment creates one listener each for codes 0, 1 and 2.
     */
    public final int action;
    public final DeviceSettingsFragment owner;

    public DeviceActionClickListener(DeviceSettingsFragment deviceSettingsFragment, int i) {
        this.action = i;
        this.owner = deviceSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                DeviceSettingsFragment deviceSettingsFragment = this.owner;
                FragmentActivity activity = deviceSettingsFragment.getActivity();
                SXFIDeviceManager sXFIDeviceManager = SXFIDeviceManager.getInstance();
                // Null when no USB device wrapper exists; the debug branch below also needs this
                // list to be non-empty.
                List arrayList = sXFIDeviceManager.usbCtDevice != null ? sXFIDeviceManager.usbCtDevice.firmwareInfoList : null;
                // Debug-only path. It needs the debug flag, the USB type, non-empty text in
                // addressText (filled from revisedName by bindDeviceInfo) and at least one
                // firmware entry. It then skips the normal checks and opens the firmware version
                // list screen, passing the device type on.
                if (Common.fwDebugMode && deviceSettingsFragment.deviceType.equals("DeviceSettingsFragment_USB") && !deviceSettingsFragment.addressText.getText().toString().isEmpty() && arrayList != null && !arrayList.isEmpty()) {
                    // The check is only started here; the list screen opens without waiting for
                    // its result.
                    SXFIDeviceManager.getInstance().usbCtDevice.checkFirmwareUpdate();
                    Intent intent = new Intent(activity, NoDetailViewActivity.class);
                    intent.putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "FirmwareVersionListFragment");
                    intent.putExtra("DeviceSettingsFragment_DeviceType", deviceSettingsFragment.deviceType);
                    deviceSettingsFragment.startActivity(intent);
                } else if (deviceSettingsFragment.deviceType.equals("DeviceSettingsFragment_USB")) {
                    CtDeviceWrapper2 activeDevice = SXFIDeviceManager.getInstance().activeDevice;
                    CtDeviceWrapper2 usbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                    if (usbDevice != null) {
                        String name = usbDevice.getDeviceName();
                        // A present USB device has four outcomes. If firmware info is not loaded
                        // yet, a toast with the device name is shown. If no update is required,
                        // the snackbar blinks. If an update is required while another device is
                        // active, see below. Otherwise the update is started.
                        if (!usbDevice.firmwareInfoLoaded) {
                            MiscUtils.showToast(deviceSettingsFragment.getActivity(), deviceSettingsFragment.getString(R.string.fw_update_checking, name), false);
                        } else if (!usbDevice.firmwareUpdateRequired) {
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).blinkSnackbar();
                            }
                        } else if (activeDevice != null) {
                            // With another device active, nothing happens unless a device event is
                            // running or the manager is busy.
                            if ((SXFIDeviceManager.getInstance().isActiveDeviceEventRunning() || SXFIDeviceManager.getInstance().busy) && activity instanceof BaseActivity) {
                                ((BaseActivity) activity).blinkSnackbar();
                            }
                        } else {
                            // No device is active, so the USB device is made active before the
                            // check runs against it. The cast below needs a BaseActivity host.
                            FragmentActivity loadingActivity = deviceSettingsFragment.getActivity();
                            if (loadingActivity != null) {
                                ((BaseActivity) loadingActivity).showLoadingDialog(true, true);
                            }
                            SXFIDeviceManager.getInstance().setActiveCtDevice(usbDevice);
                            usbDevice.checkFirmwareUpdate();
                            // isFirmwareUpdatable judges the fragment's own device, not usbDevice.
                            // When it fails, the active device is cleared again so the USB device
                            // does not stay selected.
                            if (!deviceSettingsFragment.isFirmwareUpdatable()) {
                                SXFIDeviceManager.getInstance().setActiveCtDevice(null);
                            }
                        }
                    } else {
                        // Reached only when the manager holds no USB wrapper.
                        MiscUtils.showToast(deviceSettingsFragment.getActivity(), deviceSettingsFragment.getString(R.string.cloud_control_no_data_connection_error_message), false);
                    }
                } else if (deviceSettingsFragment.deviceType.equals("DeviceSettingsFragment_BLE")) {
                    Logger.debug("DeviceSettingsFragment", "checkForFirmwareUpdateBLE");
                    FragmentActivity bleActivity = deviceSettingsFragment.getActivity();
                    if (bleActivity != null) {
                        // The status code chooses the feedback. On 0 a loading dialog is shown. On
                        // 2 or 4, with an active device and a BaseActivity host, the snackbar
                        // blinks. Any other code gives no feedback here.
                        int updateResult = SXFIDeviceManager.getInstance().firmwareUpdateDevice(deviceSettingsFragment.device);
                        if (updateResult == 0) {
                            FragmentActivity loadingActivity = deviceSettingsFragment.getActivity();
                            if (loadingActivity != null) {
                                ((BaseActivity) loadingActivity).showLoadingDialog(true, true);
                            }
                        } else if (SXFIDeviceManager.getInstance().activeDevice != null && (updateResult == 2 || updateResult == 4) && bleActivity instanceof BaseActivity) {
                            ((BaseActivity) bleActivity).blinkSnackbar();
                        }
                    }
                }
                return;
            }
            case 1: {
                Logger.debug("DeviceSettingsFragment", "mForgetDeviceClickListener>");
                DeviceSettingsFragment deviceSettingsFragment2 = this.owner;
                FragmentActivity activity = deviceSettingsFragment2.getActivity();
                if (activity != null) {
                    // The display name is wrapped in bold tags before the formatted string is
                    // parsed as HTML, so only the name shows in bold inside the message.
                    Spanned spanned = Html.fromHtml(deviceSettingsFragment2.getString(R.string.forget, "<b>" + deviceSettingsFragment2.device.getDisplayName() + "</b>"));
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle(R.string.forget_device);
                    alertDialogBuilder.setMessage(spanned);
                    // The activity goes in as data, so that DialogConfirmListener type 0 can
                    // remove the device and then finish that activity.
                    alertDialogBuilder.setPositiveButton(R.string.common_ok, new DialogConfirmListener(deviceSettingsFragment2, activity, 0));
                    alertDialogBuilder.setNegativeButton(R.string.common_cancel, new DialogActionListener2(2));
                    // Not cancelable, so the dialog closes only through OK or Cancel.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                }
                return;
            }
            default: {
                DeviceSettingsFragment deviceSettingsFragment3 = this.owner;
                FragmentActivity activity = deviceSettingsFragment3.getActivity();
                if (activity != null) {
                    String displayName = deviceSettingsFragment3.device.getDisplayName();
                    // A BLE device that the BLE connection manager does not hold cannot be acted
                    // on. An error toast naming the device is shown instead of the dialog.
                    if (deviceSettingsFragment3.device.transport == SXFIProductTransport.BLE && !BleConnectionManager.getInstance().containsDevice(deviceSettingsFragment3.device.uniqueId)) {
                        MiscUtils.showToast(activity, deviceSettingsFragment3.getString(R.string.ble_repair_reset_error_message, displayName), false);
                    } else {
                        SXFIDeviceManager.getInstance();
                        CtDeviceWrapper2 activeDevice = SXFIDeviceManager.getInstance().activeDevice;
                        // Blocked while the active device reports an update in progress, whether
                        // or not it is this device.
                        if (activeDevice != null && activeDevice.updating) {
                            MiscUtils.showToast(deviceSettingsFragment3.getActivity(), deviceSettingsFragment3.getActivity().getString(R.string.fw_update_in_progress), false);
                        } else {
                            Spanned spanned = Html.fromHtml(deviceSettingsFragment3.getString(2131886283, "<b>" + displayName + "</b>"));
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                            String title = deviceSettingsFragment3.getString(2131886285);
                            alertDialogBuilder.setTitle(title);
                            alertDialogBuilder.setMessage(spanned);
                            alertDialogBuilder.setCancelable(true);
                            // The positive button wraps this listener in DialogActionListener type
                            // 0. That listener reaches the fragment through owner, shows the
                            // loading dialog and runs its work on a new thread.
                            alertDialogBuilder.setPositiveButton(deviceSettingsFragment3.getString(2131886281), new DialogActionListener(0, this));
                            alertDialogBuilder.setNegativeButton(deviceSettingsFragment3.getString(R.string.common_cancel), new DialogActionListener2(3));
                            // Built with create() and then show(), instead of Builder.show(),
                            // because the positive button (-1) exists only after the dialog is
                            // shown and its text colour is changed afterwards.
                            AlertDialog dialog = alertDialogBuilder.create();
                            dialog.show();
                            dialog.getButton(-1).setTextColor(ContextCompat.getColor(activity, 2131099685));
                        }
                    }
                }
                return;
            }
        }
    }
}
