/*
 * Handles the mini player's two clickable areas, with action choosing between them. Action 0 opens
 * NowPlayingActivity. Any other action is the SXFI button, which first checks that the user is
 * activated and then branches on DeviceManager's active playback status. Status 1 shows a
 * demo-mode toast and may start the Bluetooth permission flow. Status 2 shows an incompatibility
 * toast. Any other status prepares the active USB or Bluetooth device's mode and then toggles the
 * SXFI effect, refreshes the icon and logs an analytics event.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.device.CtDeviceWrapper2;
import app.device.PlaybackDevice;
import app.device.SxfiDevice;
import app.devices.ui.EnabledModesAdapter;
import app.playback.PlaybackManager;
import app.ui.callbacks.BaseActivity;
import app.util2.MiscUtils;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public final class MiniPlayerClickListener implements View.OnClickListener {
    /**
     * 0 is the container tap, and every other value is the SXFI button.
     */
    public final int action;
    public final MiniPlayerFragment fragment;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // The activity is started only when the fragment is still attached.
                Intent intent = new Intent(this.fragment.getActivity(), NowPlayingActivity.class);
                Activity activity = this.fragment.getActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                    break;
                }
                break;
            default:
                MiniPlayerFragment miniPlayerFragment = this.fragment;
                // An unactivated user gets the grant-permission dialog, but only when the host is
                // a BaseActivity. With any other host the click does nothing.
                if (!MiscUtils.isSxfiUserActivated()) {
                    FragmentActivity activity2 = miniPlayerFragment.getActivity();
                    if (activity2 instanceof BaseActivity) {
                        MiscUtils.showGrantPermissionDialog((BaseActivity) activity2);
                        break;
                    }
                } else {
                    SxfiDevice sxfiDevice = DeviceManager.getInstance().activeDevice;
                    int playbackStatus = DeviceManager.getInstance().getActivePlaybackStatus();
                    boolean z = false;
                    // For status 1 the toast always shows. The permission branch runs only when
                    // BLUETOOTH_CONNECT is missing. A rationale leads to dialog(false). A stored
                    // don't-ask-again preference leads to dialog(true). Otherwise the permissions
                    // are requested with code 1005, which
                    // MiniPlayerFragment.onRequestPermissionsResult handles.
                    if (playbackStatus == 1) {
                        MiscUtils.showToast(miniPlayerFragment.getActivity(), miniPlayerFragment.getString(R.string.demo_mode), false);
                        if (miniPlayerFragment.getActivity() != null && !MiscUtils.hasBluetoothConnectPermission(miniPlayerFragment.getActivity())) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(miniPlayerFragment.getActivity(), "android.permission.BLUETOOTH_CONNECT")) {
                                miniPlayerFragment.showBluetoothPermissionDialog(false);
                                break;
                            } else if (((Common) Common.appContext).preferences
                                    .getBoolean("PenguinPreference_CachedLocationPermDeniedDontAskAgain", false)) {
                                miniPlayerFragment.showBluetoothPermissionDialog(true);
                                break;
                            } else {
                                miniPlayerFragment.requestPermissions((String[]) MiscUtils.getBluetoothPermissions().toArray(new String[0]), 1005);
                                break;
                            }
                        }
                    } else {
                        // Every status other than 1 and 2 reaches the toggle below, and so does a
                        // null active device, which skips the device preparation.
                        if (playbackStatus != 2) {
                            if (sxfiDevice != null) {
                                if (sxfiDevice.isUsb()) {
                                    CtDeviceWrapper2 usbCtDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                                    if (usbCtDevice != null) {
                                        // A USB wrapper that is not connected only starts its
                                        // protocol connection. The click ends there without
                                        // toggling the effect.
                                        if (!usbCtDevice.connected) {
                                            usbCtDevice.connectCTProtocol();
                                            return;
                                        }
                                        String activeMode = usbCtDevice.activeMode;
                                        // Unknown mode: fall back to the first head profile
                                        if (activeMode != null && EnabledModesAdapter.iconForMode(activeMode) == -1) {
                                            ArrayList<String> arrayList = usbCtDevice.getHeadProfileList();
                                            if (arrayList != null && arrayList.size() > 0) {
                                                String str = arrayList.get(0);
                                                if (str != null) {
                                                    usbCtDevice.sendSetActiveMultiMode(str);
                                                }
                                            }
                                        }
                                    }
                                } else if (sxfiDevice.isBt()) {
                                    SXFIDeviceManager instance = SXFIDeviceManager.getInstance();
                                    // While the device manager is personalizing or busy, the
                                    // host's snackbar blinks and the effect is not toggled.
                                    if (instance.personalizing || instance.busy) {
                                        FragmentActivity activity3 = miniPlayerFragment.getActivity();
                                        if (activity3 instanceof BaseActivity) {
                                            ((BaseActivity) activity3).blinkSnackbar();
                                            return;
                                        }
                                        return;
                                    }
                                    CtDeviceWrapper2 bleCtDevice = SXFIDeviceManager.getInstance().bleCtDevice;
                                    // Uses the active mode for the first-head-profile
                                    // fallback. Hardware Plus devices send only when allowSend is
                                    // set, and others only when that profile is non-null.
                                    if ((sxfiDevice instanceof PlaybackDevice) && bleCtDevice != null) {
                                        String str2 = ((PlaybackDevice) sxfiDevice).activeMode;
                                        if (str2 != null && EnabledModesAdapter.iconForMode(str2) == -1) {
                                            ArrayList<String> arrayList2 = bleCtDevice.getHeadProfileList();
                                            if (arrayList2 != null && arrayList2.size() > 0) {
                                                String str3 = arrayList2.get(0);
                                                if (str3 != null) {
                                                    z = true;
                                                }
                                                boolean isHardwarePlus = sxfiDevice.isHardwarePlus();
                                                if (isHardwarePlus ? bleCtDevice.allowSend : z) {
                                                    bleCtDevice.sendSetActiveMultiMode(str3);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The state is read again after setSXFIEffect, so the icon and the
                            // logged sxfi_option reflect the result of that call. For example, an
                            // effect that was on is asked to turn off, and if it did, the icon is
                            // deselected and sxfi_option is 0.
                            boolean isSXFIEnabled = PlaybackManager.getInstance().isSXFIEnabled();
                            PlaybackManager.getInstance().setSXFIEffect(!isSXFIEnabled, true, true);
                            miniPlayerFragment.updateSxfiIcon(PlaybackManager.getInstance().isSXFIEnabled());
                            int sxfiOption = PlaybackManager.getInstance().isSXFIEnabled() ? 1 : 0;
                            // The event is logged only when an analytics instance exists.
                            if (Common.getAnalytics() != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("sxfi_option", sxfiOption);
                                Common.getAnalytics().logEvent("music_sxfi", bundle);
                            }
                            return;
                        }
                        // With status 2 the toast names the device for hardware devices and gives
                        // a generic unsupported message otherwise. No toggle happens.
                        if (sxfiDevice != null && sxfiDevice.isHardware()) {
                            MiscUtils.showToast(miniPlayerFragment.getActivity(), miniPlayerFragment.getString(R.string.not_compatible, sxfiDevice.upCaseName), false);
                            break;
                        } else {
                            MiscUtils.showToast(miniPlayerFragment.getActivity(), miniPlayerFragment.getString(R.string.ferarri_unsupported_message), false);
                            break;
                        }
                    }
                }
                break;
        }
    }

    public MiniPlayerClickListener(MiniPlayerFragment miniPlayerFragment, int i) {
        this.action = i;
        this.fragment = miniPlayerFragment;
    }
}
