/*
 * Routes device events from the DeviceEventListener callbacks to one screen or to the playback
 * manager, chosen by an integer mode that is fixed at construction together with the target object
 * it acts on. Each overridden callback switches on mode and casts target to the type paired with
 * it: 0 AboutActivity, 1 BaseActivity, 2 MainActivity, 3 NoDetailViewActivity, 4
 * NowPlayingActivity, 5 TopDetailViewActivity, 6 DeviceSettingsFragment, 7 EqualizerFragment, 8
 * FirmwareVersionListFragment, 9 MiniPlayerFragment and 10 PlaybackManager. A callback with no
 * case for the current mode does nothing. Several handlers read device state from the
 * DeviceManager and SXFIDeviceManager singletons rather than from the event arguments.
 */
package app.ui.callbacks;

import app.pelvibex.DeviceLabel;
import app.pelvibex.OutputMask;
import app.albums.MainListAdapter;
import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;
import app.device.SxfiDevice;
import app.devicesettings.DeviceSettingsFragment;
import app.equalizer.EqualizerFragment;
import app.events.DeviceEventListener;
import logging.Logger;
import app.login.FirmwareVersionListFragment;
import app.login.MiniPlayerFragment;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.enums.EnumMappings;
import app.sdk.StringUtils;
import app.util2.MiscUtils;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.AboutActivity;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;

import java.util.ArrayList;

/**
 * Each instance serves one mode. If target's type does not match the mode, the error shows up as a
 * ClassCastException, and only when a callback that has a case for that mode fires.
 */
public final class SxfiEventDispatcher extends DeviceEventListener {
    /**
     * Selects the switch branch in every callback. The values handled are 0 to 10.
     */
    public final int mode;
    /**
     * The object the selected branch acts on. Its runtime type must be the one paired with mode.
     */
    public final Object target;

    public SxfiEventDispatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Scans the list for POWER_AMPLIFIER_OUT. The first match turns the SXFI control off on the
     * now-playing screen (mode 4) or the mini player (mode 9), and scanning stops there. A null
     * list does nothing, and every element is cast to OutputMask.
     */
    @Override
    public void onDevicesChanged(ArrayList outputMaskList) {
        switch (mode) {
        case 4: {
            if (outputMaskList != null) {
                for (Object outputMask : outputMaskList) {
                    if ((OutputMask) outputMask == OutputMask.POWER_AMPLIFIER_OUT) {
                        NowPlayingActivity nowPlayingActivity = (NowPlayingActivity) target;
                        nowPlayingActivity.updateSxfiButton(false);
                        // This break leaves only the for loop. The break after the if-block then
                        // ends the case.
                        break;
                    }
                }
            }
            break;
        }
        case 9: {
            if (outputMaskList != null) {
                for (Object outputMask : outputMaskList) {
                    if ((OutputMask) outputMask == OutputMask.POWER_AMPLIFIER_OUT) {
                        MiniPlayerFragment fm = (MiniPlayerFragment) target;
                        fm.updateSxfiIcon(false);
                        break;
                    }
                }
            }
            break;
        }
        }
    }

    /**
     * For modes 0 and 2 to 5, builds a confirmation dialog from the name on the matching activity.
     * The new dialog is stored in that activity's settingUpDeviceDialog field, replacing whatever
     * reference was held there.
     */
    @Override
    public void onNameUpdated(String name) {
        switch (mode) {
        case 0: {
            AboutActivity aboutActivity = (AboutActivity) target;
            aboutActivity.settingUpDeviceDialog = MiscUtils.showConfirmationDialog(aboutActivity, name);
            break;
        }
        case 2: {
            MainActivity mainActivity = (MainActivity) target;
            mainActivity.settingUpDeviceDialog = MiscUtils.showConfirmationDialog(mainActivity, name);
            break;
        }
        case 3: {
            NoDetailViewActivity noDetailViewActivity = (NoDetailViewActivity) target;
            noDetailViewActivity.settingUpDeviceDialog = MiscUtils.showConfirmationDialog(noDetailViewActivity, name);
            break;
        }
        case 4: {
            NowPlayingActivity nowPlayingActivity2 = (NowPlayingActivity) target;
            nowPlayingActivity2.settingUpDeviceDialog = MiscUtils.showConfirmationDialog(nowPlayingActivity2, name);
            break;
        }
        case 5: {
            TopDetailViewActivity topDetailViewActivity = (TopDetailViewActivity) target;
            topDetailViewActivity.settingUpDeviceDialog = MiscUtils.showConfirmationDialog(topDetailViewActivity, name);
            break;
        }
        }
    }

    /**
     * modeChannel only gates the work: a null channel does nothing, and its text is never applied.
     * The selected mode and SXFI state are read from the device wrappers instead.
     */
    @Override
    public void onModeChannelReceived(String modeChannel) {
        switch (mode) {
        case 4: {
            // Logging happens before the adapter and null checks, so a null channel is still
            // logged.
            Logger.log("NowPlayingActivity", StringUtils.concat("onGetActiveMultiHeadProfileModeChannel> modeChannel: ", modeChannel), true);
            NowPlayingActivity activity = (NowPlayingActivity) target;
            if (activity.playlistAdapter != null) {
                if (modeChannel != null) {
                    if (DeviceManager.getInstance().hasConnectedDevice()) {
                        CtDeviceWrapper2 usbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbDevice != null) {
                            // When a device is connected, the USB wrapper's mode channel is
                            // applied first.
                            activity.playlistAdapter.selectedMode = usbDevice.activeModeChannel;
                            activity.playlistAdapter.notifyDataSetChanged();
                            activity.updateSxfiButton(usbDevice.sxfiEnabled);
                        }
                    }
                    // This block runs whether or not the USB branch ran.
                    // selectedDevice.activeModeChannel is read only after isSameActiveDevice
                    // returns true for the pair, and when both branches apply this value
                    // overwrites the USB one.
                    SxfiDevice activeDevice = DeviceManager.getInstance().activeDevice;
                    CtDeviceWrapper2 selectedDevice = SXFIDeviceManager.getInstance().activeDevice;
                    if (MiscUtils.isSameActiveDevice(activeDevice, selectedDevice)) {
                        String activeModeChannel = selectedDevice.activeModeChannel;
                        activity.playlistAdapter.selectedMode = activeModeChannel;
                        activity.playlistAdapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        }
        case 9: {
            // Mode 9 ignores a null channel before touching the fragment.
            if (modeChannel == null) {
                break;
            }
            MiniPlayerFragment fragment = (MiniPlayerFragment) target;
            if (DeviceManager.getInstance().hasConnectedDevice()) {
                CtDeviceWrapper2 usbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                if (usbDevice != null) {
                    fragment.updateSxfiIcon(usbDevice.sxfiEnabled);
                }
            }
            // As in mode 4, the selected device's flag is applied after the USB one, so it decides
            // the final icon state when both branches run.
            SxfiDevice activeDevice = DeviceManager.getInstance().activeDevice;
            CtDeviceWrapper2 selectedDevice = SXFIDeviceManager.getInstance().activeDevice;
            if (MiscUtils.isSameActiveDevice(activeDevice, selectedDevice)) {
                fragment.updateSxfiIcon(selectedDevice.sxfiEnabled);
            }
            break;
        }
        }
    }

    /**
     * Pushes the new effect state to the now-playing button and its adapter's hasSelection (mode
     * 4), to the mini player icon (mode 9) or to the playback manager's sxfiDeviceEnabled flag
     * (mode 10).
     */
    @Override
    public void onSxfiEffectStateChange(boolean isSXFIEnabled) {
        switch (mode) {
        case 4: {
            Logger.log("NowPlayingActivity", EnumMappings.appendBoolean("onSXFIEffectStateChange> isSXFIEnabled: ", isSXFIEnabled), true);
            NowPlayingActivity activity = (NowPlayingActivity) target;
            activity.updateSxfiButton(isSXFIEnabled);
            // The adapter may not exist yet. The button is updated above either way.
            if (activity.playlistAdapter != null) {
                activity.playlistAdapter.hasSelection = isSXFIEnabled;
                activity.playlistAdapter.notifyDataSetChanged();
            }
            break;
        }
        case 9: {
            Logger.log("MiniPlayerFragment", EnumMappings.appendBoolean("onSXFIEffectStateChange> enabled: ", isSXFIEnabled));
            MiniPlayerFragment fm = (MiniPlayerFragment) target;
            fm.updateSxfiIcon(isSXFIEnabled);
            break;
        }
        case 10: {
            Logger.log("PlaybackManager", EnumMappings.appendBoolean("onSXFIEffectStateChange> enable: ", isSXFIEnabled), true);
            ((PlaybackManager) target).sxfiDeviceEnabled = isSXFIEnabled;
            break;
        }
        }
    }

    /**
     * Mode 10 stores enable as the device flag. Modes 9 and 4 show the enable value passed in on
     * their SXFI control, then may explain the failure with a toast chosen by speakerMode and
     * enable.
     */
    @Override
    public void onSetSxfiEffectFailed(boolean enable, boolean speakerMode) {
        // The mode looked up in the BLE device's supportedModes to decide whether a speaker-mode
        // failure deserves a toast.
        DeviceLabel spatialSpeakerMode = DeviceLabel.SPEAKER;
        switch (mode) {
        case 10: {
            Logger.log("PlaybackManager", "onSetSXFIEffectFailed>", true);
            ((PlaybackManager) target).sxfiDeviceEnabled = enable;
            break;
        }
        case 9: {
            Logger.log("MiniPlayerFragment", "onSetSXFIEffectFailed> enabled: " + enable + ", speaker mode: " + speakerMode);
            MiniPlayerFragment fm = (MiniPlayerFragment) target;
            fm.updateSxfiIcon(enable);
            FragmentActivity activity = fm.getActivity();
            // A detached fragment has no activity to host a toast, so only the icon is updated.
            if (activity == null) {
                break;
            }
            SxfiDevice activeDevice = DeviceManager.getInstance().activeDevice;
            // No message is shown when there is no active device or when it reports
            // isHardwarePlus.
            if (activeDevice == null || activeDevice.isHardwarePlus()) {
                break;
            }
            // On a speaker-mode failure, a missing BLE wrapper shows nothing. If the wrapper lists
            // SPEAKER, the failure is only logged; a null or SPEAKER-less supportedModes shows
            // sxfi_speaker_not_supported.
            if (speakerMode) {
                CtDeviceWrapper2 device = SXFIDeviceManager.getInstance().bleCtDevice;
                if (device == null)
                    break;
                if (device.supportedModes != null && device.supportedModes.contains(spatialSpeakerMode)) {
                    Logger.log("MiniPlayerFragment", "Set SXFI Effect not expected to fail when it supports SXFI Speaker Spatial mode");
                } else {
                    MiscUtils.showToast(activity, fm.getString(R.string.sxfi_speaker_not_supported), true);
                }
            } else {
                // Outside speaker mode, the text follows the requested direction: enable true
                // gives turn_on_sxfi_not_supported, false gives turn_off_sxfi_not_supported.
                if (enable) {
                    MiscUtils.showToast(activity, fm.getString(R.string.turn_on_sxfi_not_supported), true);
                } else {
                    MiscUtils.showToast(activity, fm.getString(R.string.turn_off_sxfi_not_supported), true);
                }
            }
            break;
        }
        // Same decisions as mode 9, plus resetting the playlist adapter's hasSelection. No
        // activity check is needed because the target is the activity itself.
        case 4: {
            Logger.log("NowPlayingActivity", "onSetSXFIEffectFailed> enabled: " + enable + ", speaker mode: " + speakerMode, true);
            NowPlayingActivity npActivity = (NowPlayingActivity) target;
            npActivity.updateSxfiButton(enable);
            if (npActivity.playlistAdapter != null) {
                npActivity.playlistAdapter.hasSelection = enable;
                npActivity.playlistAdapter.notifyDataSetChanged();
            }
            SxfiDevice activeDevice = DeviceManager.getInstance().activeDevice;
            if (activeDevice == null || activeDevice.isHardwarePlus()) {
                break;
            }
            if (speakerMode) {
                CtDeviceWrapper2 device = SXFIDeviceManager.getInstance().bleCtDevice;
                if (device == null)
                    break;
                if (device.supportedModes != null && device.supportedModes.contains(spatialSpeakerMode)) {
                    Logger.log("NowPlayingActivity", "Set SXFI Effect not expected to fail when it supports SXFI Speaker Spatial mode");
                } else {
                    MiscUtils.showToast(npActivity, npActivity.getString(R.string.sxfi_speaker_not_supported), true);
                }
            } else {
                if (enable) {
                    MiscUtils.showToast(npActivity, npActivity.getString(R.string.turn_on_sxfi_not_supported), true);
                } else {
                    MiscUtils.showToast(npActivity, npActivity.getString(R.string.turn_off_sxfi_not_supported), true);
                }
            }
            break;
        }
        }
    }

    /**
     * Mode 6 shows title as the firmware value, but only when the BLE wrapper's address equals the
     * fragment's deviceUniqueId and title is not null. The label and the value then both fade in
     * within firmwareRow.
     */
    @Override
    public void onTitleChanged(String title) {
        switch (mode) {
        case 6: {
            CtDeviceWrapper2 ctBleDevice = SXFIDeviceManager.getInstance().bleCtDevice;
            if (ctBleDevice != null) {
                DeviceSettingsFragment deviceSettingsFragment = (DeviceSettingsFragment) target;
                String uniqueId = deviceSettingsFragment.deviceUniqueId;
                // A null deviceUniqueId makes equals return false, so nothing is shown.
                if (ctBleDevice.address.equals(uniqueId) && title != null) {
                    deviceSettingsFragment.firmwareValue.setText(title);
                    MiscUtils.showOrHideWithFade(true, deviceSettingsFragment.firmwareLabel, deviceSettingsFragment.firmwareRow);
                    MiscUtils.showOrHideWithFade(true, deviceSettingsFragment.firmwareValue, deviceSettingsFragment.firmwareRow);
                }
            }
            break;
        }
        }
    }

    /**
     * Mode 10 flips playback: it pauses through pause2 if playing, otherwise it starts.
     */
    @Override
    public void onToggled() {
        switch (mode) {
        case 10: {
            PlaybackManager playbackManager = (PlaybackManager) target;
            if (playbackManager.isPlaying()) {
                playbackManager.pause2();
            } else {
                playbackManager.startPlayback();
            }
            break;
        }
        }
    }

    /**
     * Mode 10 with a playlist present stops playback, moves to the next track and starts again, in
     * that order. With no playlist the event is ignored.
     */
    @Override
    public void onConnected() {
        switch (mode) {
        case 10: {
            PlaybackManager playbackManager = (PlaybackManager) target;
            PlayQueue playlist = playbackManager.playlist;
            if (playlist != null) {
                playbackManager.stopPlayback();
                playbackManager.skipToNextTrack();
                playbackManager.startPlayback();
            }
            break;
        }
        }
    }

    /**
     * Mirror of onConnected for mode 10, moving to the previous track between the stop and the
     * restart.
     */
    @Override
    public void onDisconnected() {
        switch (mode) {
        case 10: {
            PlaybackManager playbackManager = (PlaybackManager) target;
            PlayQueue playlist = playbackManager.playlist;
            if (playlist != null) {
                playbackManager.stopPlayback();
                playbackManager.skipToPreviousTrack();
                playbackManager.startPlayback();
            }
            break;
        }
        }
    }

    /**
     * Modes 5, 2 and 3 each look up a different drawer item. Only while Common.fwDebugMode is set
     * do that item's visibility and Common.debugLogMode follow
     * MiscUtils.isVersionMajor99(version). Otherwise both keep their previous values.
     */
    @Override
    public void onMenuUpdate(String version, String productId, String serialNumber) {
        switch (mode) {
        case 5: {
            MenuItem debugItem = ((TopDetailViewActivity) target).navigationView.getMenu().findItem(R.id.nav_resetHeadProfile);
            if (Common.fwDebugMode) {
                boolean minorVersionFlag = MiscUtils.isVersionMajor99(version);
                if (minorVersionFlag) {
                    // debugLogMode is static and shared, so the last screen to receive this event
                    // sets it for the whole app.
                    Common.debugLogMode = true;
                    debugItem.setVisible(true);
                } else {
                    Common.debugLogMode = false;
                    debugItem.setVisible(false);
                }
            }
            break;
        }
        case 2: {
            MenuItem debugItem = ((MainActivity) target).navigationView.getMenu().findItem(R.id.nav_debug_settings);
            if (Common.fwDebugMode) {
                boolean minorVersionFlag = MiscUtils.isVersionMajor99(version);
                if (minorVersionFlag) {
                    Common.debugLogMode = true;
                    debugItem.setVisible(true);
                } else {
                    Common.debugLogMode = false;
                    debugItem.setVisible(false);
                }
            }
            break;
        }
        case 3: {
            MenuItem debugItem = ((NoDetailViewActivity) target).navigationView.getMenu().findItem(R.id.drawer_logging);
            if (Common.fwDebugMode) {
                boolean minorVersionFlag = MiscUtils.isVersionMajor99(version);
                if (minorVersionFlag) {
                    Common.debugLogMode = true;
                    debugItem.setVisible(true);
                } else {
                    Common.debugLogMode = false;
                    debugItem.setVisible(false);
                }
            }
            break;
        }
        }
    }

    /**
     * Mode 6 posts a DeferredActionRunnable holding this dispatcher to the fragment's handler, to
     * run after 200 ms. Mode 1 posts a DeviceEventRunnable to the activity's main handler after
     * 300 ms, but only for a USB device whose product config has the serial checked below.
     */
    @Override
    public void onProfileChecked() {
        switch (mode) {
        case 6: {
            DeviceSettingsFragment deviceSettingsFragment = (DeviceSettingsFragment) target;
            deviceSettingsFragment.handler.postDelayed(new DeferredActionRunnable(8, this), 200);
            break;
        }
        case 1: {
            CtDeviceWrapper2 ctUsbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
            if (ctUsbDevice != null) {
                ProductConfig product = SXFIDeviceManager.getInstance().findMyDeviceByUniqueId(ctUsbDevice.address);
                // The serial is parsed as hexadecimal, so the string "6200" gives 0x6200 (25088)
                // and matches. Non-hex text or a null serialNumber makes parseInt throw
                // NumberFormatException.
                if (product != null && (Integer.parseInt(product.serialNumber, 16) == 0x6200)) {
                    BaseActivity activity = (BaseActivity) target;
                    activity.mainHandler.postDelayed(new DeviceEventRunnable(0, activity, product, false), 300L);
                }
            }
            break;
        }
        }
    }

    /**
     * Mode 8 repopulates the firmware version list fragment's adapter.
     */
    @Override
    public void onRefresh() {
        switch (mode) {
        case 8: {
            FirmwareVersionListFragment firmwareVersionListFragment = (FirmwareVersionListFragment) target;
            firmwareVersionListFragment.populateAdapter2();
            break;
        }
        }
    }

    /**
     * Mode 6 builds a fresh MainListAdapter for the firmware list whenever the list is non-empty.
     * A null or empty list leaves the current adapter and listRow visibility untouched.
     */
    @Override
    public void onListLoaded(ArrayList fwList) {
        switch (mode) {
        case 6: {
            DeviceSettingsFragment deviceSettingsFragment = (DeviceSettingsFragment) target;
            if (fwList != null && fwList.size() > 0) {
                deviceSettingsFragment.firmwareAdapter = new MainListAdapter(deviceSettingsFragment.getActivity(), 3);
                deviceSettingsFragment.firmwareAdapter.resources = deviceSettingsFragment.device;
                // items is the adapter's own list. Clearing it before addAll leaves it holding
                // exactly fwList's elements, in order.
                ArrayList items = deviceSettingsFragment.firmwareAdapter.items;
                items.clear();
                items.addAll(fwList);
                deviceSettingsFragment.firmwareAdapter.notifyDataSetChanged();
                // The layout manager and adapter are attached after the data is filled in, and
                // listRow is revealed last.
                deviceSettingsFragment.firmwareList.setLayoutManager(new LinearLayoutManager(deviceSettingsFragment.getActivity(), LinearLayoutManager.VERTICAL, false));
                deviceSettingsFragment.firmwareList.setAdapter(deviceSettingsFragment.firmwareAdapter);
                deviceSettingsFragment.listRow.setVisibility(View.VISIBLE);
            }
            break;
        }
        }
    }

    /**
     * Mode 6 shows the BLE wrapper's fwVersionString in addressText when the wrapper matches the
     * fragment's device. It then cancels the fragment's pending refreshRunnable.
     */
    @Override
    public void onTrackChanged() {
        switch (mode) {
        case 6: {
            CtDeviceWrapper2 ctBleDevice = SXFIDeviceManager.getInstance().bleCtDevice;
            CtDeviceWrapper2 ctUsbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
            if (ctBleDevice != null) {
                DeviceSettingsFragment deviceSettingsFragment = (DeviceSettingsFragment) target;
                String uniqueId = deviceSettingsFragment.deviceUniqueId;
                if (ctBleDevice.address.equals(uniqueId)) {
                    final String fwVer = ctBleDevice.fwVersionString;
                    if (fwVer != null) {
                        deviceSettingsFragment.addressText.setText(fwVer);
                        MiscUtils.showOrHideWithFade(true, deviceSettingsFragment.addressText, deviceSettingsFragment.addressRow);
                        MiscUtils.showOrHideWithFade(true, deviceSettingsFragment.detailsRow, deviceSettingsFragment.addressRow);

                        // With no USB wrapper, currentVer is null and fwVer.equals(null) is false,
                        // so the firmware row update is skipped.
                        String currentVer = ctUsbDevice != null ? ctUsbDevice.fwVersionString : null;
                        if (fwVer.equals(currentVer)) {
                            deviceSettingsFragment.updateFirmwareRow();
                            // The status icon appears only in firmware debug mode.
                            deviceSettingsFragment.statusIcon.setVisibility(Common.fwDebugMode ? View.VISIBLE : View.GONE);
                        }
                        // Cancelling happens whenever a version string was shown, whether or not
                        // it matched the USB version.
                        deviceSettingsFragment.handler.removeCallbacks(deviceSettingsFragment.refreshRunnable);
                    }
                }
            }
            break;
        }
        }
    }

    /**
     * Mode 7 only.
     */
    @Override
    public void onSearchChanged(String newSearchTerm) {
        switch (mode) {
        case 7: {
            EqualizerFragment equalizerFragment = (EqualizerFragment) target;
            // The search term is passed through as the argument to showGEQNotSupportedSnackbar.
            equalizerFragment.showGEQNotSupportedSnackbar(newSearchTerm);
            break;
        }
        }
    }
}
