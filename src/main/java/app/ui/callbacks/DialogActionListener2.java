/*
 * Handles dialog button presses by kind, and every kind except 16 only dismisses the dialog. Kind
 * 16 signs the user out. It wipes stored preferences and debug settings, stops playback and turns
 * the effect off, and logs out accounts. It then resets library status, detaches the active device
 * according to its transport, and opens the login screen.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import app.device.CtDeviceWrapper2;
import app.mapping.LibStatusState;
import app.playback.PlaybackManager;
import app.util2.MiscUtils;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

public final class DialogActionListener2 implements DialogInterface.OnClickListener {

    public final int kind;

    public DialogActionListener2(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                break;
            case 1: {
                dialog.dismiss();
                break;
            }
            case 2: {
                dialog.dismiss();
                break;
            }
            case 3:
                dialog.dismiss();
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                dialog.dismiss();
                break;
            case 7:
                dialog.dismiss();
                break;
            case 8:
                dialog.dismiss();
                break;
            case 9:
                dialog.dismiss();
                break;
            case 10:
                dialog.dismiss();
                break;
            case 11:
                dialog.dismiss();
                break;
            case 12:
                dialog.dismiss();
                break;
            case 13:
                dialog.dismiss();
                break;
            case 14:
                dialog.dismiss();
                break;
            case 15:
                dialog.dismiss();
                break;
            case 16: {
                Common common = (Common) Common.appContext;
                // Read before clearPreferences so that the login screen started at the end still
                // gets the cached prefill user id; it is null when none is stored.
                String prefillUserId = common.preferences.getString("PenguinPreference_CachedPrefillUserId", null);
                common.clearPreferences();
                common.setDebugLogMode(false);
                common.setFwDebugMode(false);
                common.setFwDebugVersion(null);
                PlaybackManager.getInstance().stopPlaybackAndService(true);
                PlaybackManager.getInstance().setSXFIEffect(false, false, true);
                MiscUtils.logOutAccounts();
                LibStatusState.getInstance().reset();
                // A BLE active device is disconnected through DeviceManager. A USB one stays
                // attached with its pendingPersonalization cleared. Other transports and a null
                // device are left alone.
                CtDeviceWrapper2 device = SXFIDeviceManager.getInstance().activeDevice;
                if (device != null) {
                    SXFIProductTransport bluetoothBLE = SXFIProductTransport.BLE;
                    SXFIProductTransport transport = device.transport;
                    if (transport == bluetoothBLE) {
                        DeviceManager.getInstance().disconnectBLEDevice();
                    } else if (transport == SXFIProductTransport.USB) {
                        device.pendingPersonalization = false;
                    }
                }
                // This branch never dismisses the dialog; the login activity starts last with the
                // true flag, after every reset step, and carries the saved prefill id.
                MiscUtils.startLoginActivity(prefillUserId, true);
                break;
            }
            case 17:
                dialog.dismiss();
                break;
            case 18:
                dialog.dismiss();
                break;
            case 19:
                dialog.dismiss();
                break;
            case 20:
                dialog.dismiss();
                break;
            case 21:
                dialog.dismiss();
                break;
            default: {
                dialog.dismiss();
                break;
            }
        }
    }
}
