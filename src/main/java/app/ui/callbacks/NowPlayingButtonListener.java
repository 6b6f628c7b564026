/*
 * Handles taps on the Now Playing controls, with the action code choosing which control this
 * listener serves. Every branch works on the shared activity and on the PlaybackManager,
 * DeviceManager and SXFIDeviceManager singletons. The SXFI branch first checks user activation and
 * the active playback status. For USB or Bluetooth devices it then makes sure an active mode with
 * a known icon is set, before it flips the effect, refreshes the button and logs an analytics
 * event. Play/pause, skip back and skip next drive PlaybackManager and show the grant dialog at
 * most once while pendingRefresh stays set. Any other code opens the HPEQ preset list.
 */
package app.ui.callbacks;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ble2.BluzDeviceBase;
import app.device.CtDeviceWrapper2;
import app.device.PlaybackDevice;
import app.device.SxfiDevice;
import app.devices.ui.EnabledModesAdapter;
import app.hpeq.HpeqEffectManager;
import logging.Logger;
import androidx.core.app.ActivityCompat;
import app.playback.PlaybackManager;
import app.sdk.AppUtils;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import sxfi.device.BleConnectionManager;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import java.util.ArrayList;

/*
 * Click listener for the Now Playing screen; the action selects the control
 * (info overlay, SXFI button, play/pause, skip back, skip next, HPEQ presets).
 */
public final class NowPlayingButtonListener implements View.OnClickListener {

    /**
     * 0 to 4 select a specific control; any other value is handled as the HPEQ preset button.
     */
    private final int action;
    private final NowPlayingActivity activity;

    public NowPlayingButtonListener(NowPlayingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: // Hide Info Dialog
                activity.hideInfoOverlay();
                break;
            case 1: // SXFI Button
                Logger.getInstance().d("mSXFIEffectClickListener.onClick> ");
                // A user who is not activated only sees the grant dialog; the device and the
                // effect are left unchanged.
                if (!MiscUtils.isSxfiUserActivated()) {
                    MiscUtils.showGrantPermissionDialog(activity);
                } else {
                    SxfiDevice activePlaybackDevice = DeviceManager.getInstance().activeDevice;
                    final int playbackStatus = DeviceManager.getInstance().getActivePlaybackStatus();

                    // Status 1 shows a notice. If Bluetooth connect permission is missing, it then
                    // shows a rationale dialog, or the true variant of the dialog when the stored
                    // don't-ask-again flag is set, or else requests the permissions directly.
                    if (playbackStatus == 1) {
                        MiscUtils.showToast(activity, activity.getString(2131886366), false);
                        if (!MiscUtils.hasBluetoothConnectPermission(activity)) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_CONNECT)) {
                                activity.showBluetoothPermissionDialog(false);
                            } else {
                                if (((Common) Common.appContext).preferences.getBoolean("PenguinPreference_CachedLocationPermDeniedDontAskAgain", false)) {
                                    activity.showBluetoothPermissionDialog(true);
                                } else { // request permission
                                    // Request code 1005 is the same code PermissionDialogListener
                                    // uses when it requests permissions from NowPlayingActivity.
                                    activity.requestPermissions((String[]) MiscUtils.getBluetoothPermissions().toArray(new String[0]), 1005);
                                }
                            }
                        }
                    } else if (playbackStatus == 2) {
                        // Status 2 only informs the user and names the device when its upper-case
                        // name is known; the effect is not toggled on this path.
                        if (activePlaybackDevice != null && activePlaybackDevice.upCaseName != null) {
                            MiscUtils.showToast(activity, activity.getString(2131886332, activePlaybackDevice.upCaseName), false);
                        } else {
                            MiscUtils.showToast(activity, activity.getString(2131886367), false);
                        }
                    } else {
                        // Every other status toggles the effect. The device-specific preparation
                        // below runs only when there is an active device; with none, the toggle
                        // happens straight away.
                        if (activePlaybackDevice != null) {
                            if (activePlaybackDevice.isUsb()) {
                                CtDeviceWrapper2 usbCtDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                                if (usbCtDevice != null) {
                                    // A disconnected USB device only starts the CT protocol
                                    // connection and returns, so this tap neither toggles the
                                    // effect nor logs an event.
                                    if (!usbCtDevice.connected) {
                                        usbCtDevice.connectCTProtocol();
                                        return;
                                    } else {
                                        if (usbCtDevice.shouldShowSxfiModePrompt) {
                                            activity.showSxfiModePrompt();
                                        }
                                        String activeMode = usbCtDevice.activeMode;
                                        // iconForMode returning -1 marks a mode that has no icon.
                                        // Writing the first head profile replaces it, but only
                                        // when the list is non-empty and its first entry is
                                        // non-null.
                                        if (activeMode != null && EnabledModesAdapter.iconForMode(activeMode) == -1) {
                                            // no icon for the active mode, so write the first head profile as the active mode
                                            ArrayList<String> headProfileList = usbCtDevice.getHeadProfileList();
                                            if (headProfileList != null && headProfileList.size() > 0) {
                                                String default2Write = headProfileList.get(0);
                                                if (default2Write != null) {
                                                    usbCtDevice.sendSetActiveMultiMode(default2Write);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (activePlaybackDevice.isBt()) {
                                CtDeviceWrapper2 bleCtDevice = SXFIDeviceManager.getInstance().bleCtDevice;
                                // The Bluetooth preparation needs both a PlaybackDevice and a BLE
                                // CT wrapper; without either, the code goes straight to the
                                // toggle.
                                if (activePlaybackDevice instanceof PlaybackDevice && bleCtDevice != null) {
                                    SXFIDeviceManager sxfiDeviceManager = SXFIDeviceManager.getInstance();
                                    // While the manager is personalizing or busy, the tap only
                                    // blinks the snackbar, and break skips the toggle and the
                                    // analytics below.
                                    if (sxfiDeviceManager.personalizing || sxfiDeviceManager.busy) {
                                        activity.blinkSnackbar();
                                        break;
                                    } else if (((PlaybackDevice) activePlaybackDevice).isEffectReady()) {
                                        activity.showSxfiModePrompt();
                                    }
                                    String activeMode = ((PlaybackDevice) activePlaybackDevice).activeMode;
                                    if (activeMode != null && EnabledModesAdapter.iconForMode(activeMode) == -1) {
                                        // query the head profile list, if this is not null and its
                                        // size > 0, we write the first profile
                                        ArrayList<String> headProfileList = bleCtDevice.getHeadProfileList();
                                        if (headProfileList != null && headProfileList.size() > 0) {
                                            String default2Write = headProfileList.get(0);
                                            // Hardware-plus devices write the first profile only
                                            // when hwPlusRequested is set, and the null check on
                                            // the profile applies only to other devices.
                                            if (activePlaybackDevice.isHardwarePlus() ?
                                                    bleCtDevice.hwPlusRequested : default2Write != null) {
                                                bleCtDevice.sendSetActiveMultiMode(default2Write);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The state is read again after the call, so the button and the analytics
                        // value show what PlaybackManager reports after the toggle rather than the
                        // requested value.
                        PlaybackManager.getInstance().setSXFIEffect(!PlaybackManager.getInstance().isSXFIEnabled(), true, true);
                        activity.updateSxfiButton(PlaybackManager.getInstance().isSXFIEnabled());

                        // turn on SXFI | turn off SXFI
                        int critieria = PlaybackManager.getInstance().isSXFIEnabled() ? 1 : 0;
                        // Analytics is optional, so the event is skipped when there is no
                        // instance; sxfi_option is 1 when the effect ended up on and 0 when off.
                        if (Common.getAnalytics() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("sxfi_option", critieria);
                            Common.getAnalytics().logEvent("music_sxfi", bundle);
                        }
                    }
                }
                break;
            case 2: // Toggle Play/Pause
                // Pausing unchecks the toggle directly, while the other branch leaves the toggle
                // state to updatePlayToggle.
                if (PlaybackManager.getInstance().isPlaying()) {
                    PlaybackManager.getInstance().pause2();
                    activity.playToggle.setChecked(false);
                    AppUtils.logMusicPause("Now Playing");
                } else {
                    activity.updatePlayToggle();
                    AppUtils.logMusicPlay("Now Playing", PlaybackManager.getInstance().isSXFIEnabled());

                    // pendingRefresh limits the grant dialog to one showing. Once it is set, later
                    // taps take the device query path below even for users who are not activated.
                    if (!activity.pendingRefresh && !MiscUtils.isSxfiUserActivated()) {
                        MiscUtils.showGrantPermissionDialog(activity);
                        activity.pendingRefresh = true;
                    } else {
                        SxfiDevice activePlaybackDevice = DeviceManager.getInstance().activeDevice;
                        if (activePlaybackDevice != null && activePlaybackDevice.isBt()) {
                            // check if the active playback device is mine
                            BluzDeviceBase bluzDevice = BleConnectionManager.getInstance().findMatchingDevice(activePlaybackDevice);
                            // The SXFI button query goes out only for a Bluetooth device that
                            // matches a BLE connection, is found among the user's devices by
                            // address, and is not hardware-plus.
                            if (bluzDevice != null && SXFIDeviceManager.getInstance().findMyDeviceByAddress(bluzDevice.address) != null
                                    && !activePlaybackDevice.isHardwarePlus()) {
                                SXFIDeviceManager.getInstance().startSingleDeviceQuerySxfiButton(bluzDevice);
                            }
                        }
                    }
                }
                break;
            case 3: // Skip Back
                // With no playlist, skip back does nothing, and no grant dialog is shown either.
                if (PlaybackManager.getInstance().playlist != null) {
                    // Within the first 4 seconds go to the previous track
                    if (PlaybackManager.getInstance().playbackPosition < 4000L) {
                        // Example: at 3500 ms the previous track is selected; at 4000 ms or later
                        // playback is only stopped and the current track stays selected.
                        PlaybackManager.getInstance().stopPlayback();
                        PlaybackManager.getInstance().skipToPreviousTrack();
                        activity.updatePlayToggle();
                    } else { // Restart current track
                        PlaybackManager.getInstance().stopPlayback();
                        activity.updatePlayToggle();
                    }
                    if (!activity.pendingRefresh && !MiscUtils.isSxfiUserActivated()) {
                        MiscUtils.showGrantPermissionDialog(activity);
                        activity.pendingRefresh = true;
                    }
                }
                break;
            case 4: // Skip Next
                if (PlaybackManager.getInstance().playlist != null) {
                    // Playback stops before the track changes, in the same order as skip back.
                    PlaybackManager.getInstance().stopPlayback();
                    PlaybackManager.getInstance().skipToNextTrack();
                    activity.updatePlayToggle();
                    if (!activity.pendingRefresh && !MiscUtils.isSxfiUserActivated()) { MiscUtils.showGrantPermissionDialog(activity); activity.pendingRefresh = true; }
                }
                break;
            default: // HPEQ Preset Selection Screen
                // The preset list opens only when the device's selected effect is HPEQ; otherwise
                // the tap has no effect.
                if (HpeqEffectManager.getInstance().isDeviceSelectedHpeq()) {
                    Intent intent = new Intent(activity, NoDetailViewActivity.class);
                    intent.putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "HPEQListFragment");
                    activity.startActivity(intent);
                }
                break;
        }
    }
}
