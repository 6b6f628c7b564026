/*
 * Handles confirmation dialog buttons, chosen by type. Type 0 forgets the settings fragment's
 * device and then finishes the activity passed as data. Type 1 finishes that activity only while
 * the fragment awaits it. Any other type logs in with the password string passed as data. owner is
 * cast to whichever fragment class each branch expects, so a mismatch throws ClassCastException.
 */
package app.devicesettings;

import app.device.ProductConfig;

import app.login.NewPasswordFragment;

import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIProductMapping;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final Object data;
    public final Fragment owner;
    public final int type;

    public DialogConfirmListener(Fragment fragment, Object obj, int i) {
        this.type = i;
        this.owner = fragment;
        this.data = obj;
    }

    /**
     * Shows loading, then calls the third-party or the normal login with the same id type, id and
     * password, both reporting to the fragment's resultListener. Only the third-party call adds
     * the live-server flag.
     */
    private void loginWithPassword(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        NewPasswordFragment newPasswordFragment = (NewPasswordFragment) this.owner;
        NewPasswordFragment.showLoadingDialog(newPasswordFragment);
        boolean startedBy3rdParty = newPasswordFragment.startedBy3rdParty;
        String str = (String) this.data;
        if (!startedBy3rdParty) {
            SXFIAccountMgr.getInstance().loginAccount(newPasswordFragment.userIdType, newPasswordFragment.userId, str, newPasswordFragment.resultListener);
        } else {
            SXFIAccountMgr.getInstance().loginAccount3rdParty(newPasswordFragment.userIdType, newPasswordFragment.userId, str, newPasswordFragment.useLiveServer, newPasswordFragment.resultListener);
        }
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.type;
        boolean supported = false;
        Fragment fragmentOwner = this.owner;
        switch (i2) {
            case 0:
                SXFIDeviceManager sXFIDeviceManager = SXFIDeviceManager.getInstance();
                ProductConfig product = ((DeviceSettingsFragment) fragmentOwner).device;
                // The activity is finished even when the fragment has no device.
                if (product != null) {
                    SXFIProductTransport sXFIProductTransport = SXFIProductTransport.BT;
                    // z is true for a Bluetooth device the manager reports ready; supported is
                    // true for a BLE device of the hardware-plus class.
                    boolean z = product.transport == sXFIProductTransport && DeviceManager.getInstance().isSxfiReady(product);
                    if (product.transport == SXFIProductTransport.BLE && product.deviceClass == SXFIProductMapping.ProdDeviceClass.SXFI_HARDWARE_PLUS) {
                        supported = true;
                    }
                    // Devices that stay paired are only hidden, not forgotten
                    if (z || supported) {
                        product.visible = false;
                        product.enabled = false;
                    }
                    // The third argument is true only when neither case holds. For example, a USB
                    // device gives z false and supported false, so true is passed. A ready
                    // Bluetooth device passes false after being hidden and disabled.
                    sXFIDeviceManager.removeDeviceFromMyDeviceList(product, true, !z && !supported);
                    // When the forgotten device is the active BLE device, matched by uniqueId
                    // against the active address, the BLE link is dropped.
                    if (sXFIDeviceManager.activeDevice != null && product.uniqueId.equals(sXFIDeviceManager.activeDevice.address) && sXFIDeviceManager.activeDevice.transport == SXFIProductTransport.BLE) {
                        DeviceManager.getInstance().disconnectBLEDevice();
                    }
                }
                ((FragmentActivity) this.data).finish();
                break;
            case 1:
                DeviceSettingsFragment deviceSettingsFragment = (DeviceSettingsFragment) fragmentOwner;
                // Acts only while pendingFinish is set, clearing it before finishing the activity
                // passed as data.
                if (deviceSettingsFragment.pendingFinish) {
                    dialogInterface.dismiss();
                    deviceSettingsFragment.pendingFinish = false;
                    ((FragmentActivity) this.data).finish();
                }
                break;
            default:
                loginWithPassword(dialogInterface);
                break;
        }
    }
}
