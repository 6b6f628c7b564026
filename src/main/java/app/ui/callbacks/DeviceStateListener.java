/*
 * Routes device events to one screen or to the playback manager, picked by the integer kind given
 * at construction, with target cast to the type that kind expects. Kinds 0 to 5 expect
 * AboutActivity, BaseActivity, MainActivity, NoDetailViewActivity, NowPlayingActivity and
 * TopDetailViewActivity; kinds 6 to 11 expect DeviceSettingsFragment, EqualizerFragment,
 * FirmwareVersionListFragment, MiniPlayerFragment, HeadphoneSelectionFragment and
 * HeadProfileFragment; any other value expects PlaybackManager. A mismatched pair fails with
 * ClassCastException on the first callback that reads target. onDeviceConnected mostly registers a
 * listener owned by the target on a device wrapper held by SXFIDeviceManager, and
 * onDeviceDisconnected removes that same listener, so the two must be changed together.
 */
package app.ui.callbacks;

import android.app.Activity;

import app.device.CtDeviceWrapper2;
import app.device.SxfiDevice;
import app.equalizer.EqualizerFragment;
import app.devicesettings.DeviceSettingsFragment;
import app.hpeq.HeadphoneSelectionFragment;
import app.hpeq.HpeqEffectManager;
import app.login.FirmwareVersionListFragment;
import app.login.MiniPlayerFragment;
import app.playback.PlaybackManager;
import app.util2.MiscUtils;
import headprofile.ui.HeadProfileFragment;
import logging.Logger;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.AboutActivity;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIProcess;

/*
 * Handles the notification from Device Events
 */
@SuppressWarnings("ALL")
public final class DeviceStateListener {
    /**
     * Chooses the switch branch taken in every public callback; it is fixed for the object's
     * lifetime.
     */
    public final int kind;
    /**
     * Stored as Object and cast only inside the branch for kind, so its real type must match the
     * kind given with it.
     */
    public final Object target;

    /**
     * No check ties kind to the type of target; a wrong pairing surfaces only when an event
     * arrives.
     */
    public DeviceStateListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    private void showDialog() {}

    private void hideDialog() {}

    private void refreshState() {}

    private void registerListeners() {}

    private void unregisterListeners() {}

    private void onDeviceStateChangedC(final SxfiDevice device) {}
    private void onDeviceStateChangedB(final SxfiDevice device) {}
    private void onDeviceStateChangedA(final SxfiDevice device) {}
    private void onDeviceStateChangedD(final SxfiDevice device) {}

    /**
     * Kinds 0, 6, 7, 8 and 11 ignore this event and never touch target.
     */
    public void onActivePlaybackDeviceChanged() {
        switch (kind) {
            case 0: {
                break;
            }
            case 1: {
                // The trailing true argument is passed through to Logger.debug on this call and
                // the matching calls in the other callbacks.
                Logger.debug("BaseActivity", "onActivePlaybackDeviceChanged>", true);
                final BaseActivity activity = (BaseActivity) target;
                activity.showBleConnectingSnackbarIfNecessary();
                Logger.debug("BaseActivity", "checkBLEPermissionsIfNecessary>");
                // The permission check depends on the manager's current active device, not on any
                // argument; a null active device skips it.
                final SxfiDevice activeDevice = DeviceManager.getInstance().activeDevice;
                if (activeDevice != null && activeDevice.isHardwarePlus()) {
                    // Only a hardware-plus active device triggers this call; other devices get
                    // only the snackbar check above.
                    activity.checkAppRequiredPermissions(false, true);
                }
                break;
            }
            case 2: {
                Logger.debug("MainActivity", "onActivePlaybackDeviceChanged>", true);
                ((MainActivity) target).refreshNavigationMenu();
                break;
            }
            case 3: {
                Logger.debug("NoDetailViewActivity", "onActivePlaybackDeviceChanged>");
                ((NoDetailViewActivity) target).refreshMenuHeader();
                break;
            }
            case 4: {
                // Device info is refreshed first, then the SXFI button is set from
                // PlaybackManager's current effect state, so the button follows the new playback
                // device.
                final NowPlayingActivity activity = (NowPlayingActivity) target;
                activity.updateDeviceInfo();
                activity.updateSxfiButton(PlaybackManager.getInstance().isSXFIEnabled());
                break;
            }
            case 5: {
                ((TopDetailViewActivity) target).updateAccountMenu();
                break;
            }
            case 6: {
                break;
            }
            case 7: {
                break;
            }
            case 8: {
                break;
            }
            case 9: {
                Logger.debug("MiniPlayerFragment", "onActivePlaybackDeviceChanged>");
                // The icon mirrors PlaybackManager's SXFI state at the moment of the switch.
                final boolean sxfiEnabled = PlaybackManager.getInstance().isSXFIEnabled();
                final MiniPlayerFragment fragment = (MiniPlayerFragment) target;
                fragment.updateSxfiIcon(sxfiEnabled);
                break;
            }
            case 10: {
                // When headphone selection stops being allowed for the new device, the screen
                // hosting the fragment is closed; getActivity returns null once the fragment is
                // detached, which the next check covers.
                if (!HpeqEffectManager.getInstance().isHeadphoneSelectionAllowed()) {
                    final HeadphoneSelectionFragment fragment = (HeadphoneSelectionFragment) target;
                    final Activity activity = fragment.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
            }
            case 11: {
                break;
            }
            // Reached for any kind outside 0 to 11, including negative values.
            default: {
                final PlaybackManager playbackManager = (PlaybackManager) target;
                // The SXFI button listener and any queued progress runnable are dropped before the
                // SXFI source is chosen again for the new device.
                SXFIDeviceManager.getInstance().unregisterSXFIButtonStateListener(playbackManager.sxfiCallback);
                playbackManager.handler.removeCallbacks(playbackManager.progressRunnable);
                final DeviceManager manager = DeviceManager.getInstance();
                final SxfiDevice device = manager.activeDevice;
                // With no active device only the effect flag is touched, and only when the
                // playback status is non-zero; the software processor below is left as it was.
                if (device == null) {
                    if (manager.getActivePlaybackStatus() != 0) {
                        playbackManager.setSXFIEffect(false, false, false);
                    }
                    break;
                }
                Common common = (Common) Common.appContext;
                // The value passed to setSXFIEffect comes from the device-reported flag when SXFI
                // runs on the device, else from the stored preference, which counts as true when
                // never saved. Example: software SXFI and no saved preference give
                // setSXFIEffect(true, false, false).
                boolean dontCareForceUpdate = false;
                if (PlaybackManager.isSXFIFromDevice()) {
                    dontCareForceUpdate = playbackManager.sxfiDeviceEnabled;
                } else {
                    dontCareForceUpdate = common.preferences.getBoolean("PenguinPreference_SXFIEffects", true);
                }
                playbackManager.setSXFIEffect(dontCareForceUpdate, false, false);
                // getInstance may return null, in which case only setSXFIEffect has run and the
                // software processor keeps its previous state.
                SXFIProcess sXFIProcess = SXFIProcess.getInstance();
                if (sXFIProcess != null) {
                    // When the device supplies SXFI, both software SXFI and the software GEQ are
                    // turned off; otherwise software SXFI is restored from sxfiEnabled and GEQ is
                    // always turned back on.
                    if (PlaybackManager.isSXFIFromDevice()) {
                        Logger.getInstance().log("handleActivePlaybackDeviceChanged> using sxfi from device, disable software GEQ and SXFI");
                        sXFIProcess.enableSXFI(false);
                        sXFIProcess.enableGEQ(false);
                    } else {
                        Logger.getInstance().log("handleActivePlaybackDeviceChanged> using sxfi from SW, restore sxfi state: " + playbackManager.sxfiEnabled);
                        sXFIProcess.enableSXFI(playbackManager.sxfiEnabled);
                        sXFIProcess.enableGEQ(true);
                    }
                }
                break;
            }
        }
    }

    /**
     * Kinds 6, 8, 10 and 11 do not register anything; kind 10 only closes its screen when
     * headphone selection is not allowed.
     */
    public void onDeviceConnected(final SxfiDevice device) {
        switch (kind) {
            case 0: {
                // Only USB devices lead to registration here, and only when SXFIDeviceManager
                // already holds a USB wrapper; other transports are ignored and a null device just
                // logs a warning.
                if (device != null) {
                    if (device.isUsb()) {
                        final CtDeviceWrapper2 usbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbDevice != null) {
                            usbDevice.registerCtDeviceInfoListener(((AboutActivity)target).fragmentListener);
                        }
                    }
                } else {
                    Logger.warn("AboutActivity", "device is null");
                }
                break;
            }
            case 1: {
                Logger.debug("BaseActivity", "onDeviceConnected>", true);
                // The hardware-plus test uses the manager's active device, not the argument.
                // Example: argument null while the active device is hardware plus, so the BLE
                // connect issue snackbar is posted; any non-null argument dismisses the current
                // snackbar instead.
                final SxfiDevice sxfiDevice = DeviceManager.getInstance().activeDevice;
                final boolean isHardwarePlus = sxfiDevice != null && sxfiDevice.isHardwarePlus();
                final BaseActivity activity = (BaseActivity) target;
                if (device == null) {
                    if (isHardwarePlus) {
                        Logger.debug("BaseActivity", "showSXFIHWPlusBLEConnectIssueSnackbar>");
                        // The snackbar is shown later through the activity's main handler rather
                        // than inline in this callback.
                        activity.mainHandler.post(new SnackbarRunnable(activity, 0));
                    }
                } else {
                    activity.dismissSnackbar("BaseActivity> onDeviceConnected>", false);
                }
                break;
            }
            case 2: {
                if (device != null) {
                    if (device.isUsb()) {
                        final CtDeviceWrapper2 usbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbDevice != null) {
                            usbDevice.registerCtDeviceInfoListener(((MainActivity)target).transportCallback);
                        }
                    }
                } else {
                    Logger.warn("MainActivity", "device is null");
                }
                break;
            }
            case 3: {
                if (device != null) {
                    if (device.isUsb()) {
                        final CtDeviceWrapper2 usbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbDevice != null) {
                            usbDevice.registerCtDeviceInfoListener(((NoDetailViewActivity)target).firmwareListener);
                        }
                    }
                } else {
                    Logger.warn("NoDetailViewActivity", "mDeviceConnectionListener> onDeviceConnected> device is null");
                }
                break;
            }
            // This branch registers on the USB or the BLE wrapper, whichever matches the device;
            // for any other transport it shows the current page title briefly instead.
            case 4: {
                final NowPlayingActivity activity = (NowPlayingActivity) target;
                if (device != null) {
                    if (device.isUsb()) {
                        CtDeviceWrapper2 usbWrapper = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbWrapper != null) {
                            usbWrapper.registerCtDeviceInfoListener(activity.productListener);
                        }
                    } else if (device.isBle()) {
                        CtDeviceWrapper2 bleWrapper = SXFIDeviceManager.getInstance().bleCtDevice;
                        if (bleWrapper != null) {
                            bleWrapper.registerCtDeviceInfoListener(activity.productListener);
                        }
                    } else {
                        activity.showTitleTemporarily(activity.pagerAdapter.getPageTitle(activity.viewPager.getCurrentItem()));
                    }
                    // preference is read but its value is not used
                    ((Common) Common.appContext).preferences.getBoolean("PenguinPreference_SXFIEffects", true);
                    // The SXFI button is forced off when the user has not activated SXFI;
                    // otherwise it keeps its current state.
                    if (!MiscUtils.isSxfiUserActivated()) {
                        activity.updateSxfiButton(false);
                    }
                } else {
                    Logger.warn("NowPlayingActivity", "device is null");
                }
                // Runs for a null device too, so the info area always reflects the latest
                // connection state.
                activity.updateDeviceInfo();
                break;
            }
            case 5: {
                if (device != null) {
                    if (device.isUsb()) {
                        final CtDeviceWrapper2 usbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbDevice != null) {
                            usbDevice.registerCtDeviceInfoListener(((TopDetailViewActivity)target).playbackStateListener);
                        }
                    }
                } else {
                    Logger.warn("TopDetailViewActivity", "device is null");
                }
                break;
            }
            case 6: {
                break;
            }
            case 7: {
                if (device != null) {
                    if (device.isUsb()) {
                        CtDeviceWrapper2 usbWrapper = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbWrapper != null) {
                            usbWrapper.registerCtDeviceInfoListener(((EqualizerFragment)target).geqSetCallback);
                        }
                    }
                } else {
                    Logger.warn("EqualizerFragment", "device is null");
                }
                break;
            }
            case 8: {
                break;
            }
            // USB registers playerListener and also drops sessionListener from button-state
            // updates, both only when a USB wrapper exists; BLE registers playerListener on the
            // BLE wrapper; BT registers sessionListener for button-state queries.
            case 9: {
                if (device != null) {
                    final MiniPlayerFragment fragment = (MiniPlayerFragment)target;
                    if (device.isUsb()) {
                        CtDeviceWrapper2 usbWrapper = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbWrapper != null) {
                            usbWrapper.registerCtDeviceInfoListener(fragment.playerListener);
                            SXFIDeviceManager.getInstance().unregisterSXFIButtonStateListener(fragment.sessionListener);
                        }
                    } else if (device.isBle()) {
                        CtDeviceWrapper2 bleCtDeviceWrapper = SXFIDeviceManager.getInstance().bleCtDevice;
                        if (bleCtDeviceWrapper != null) {
                            bleCtDeviceWrapper.registerCtDeviceInfoListener(fragment.playerListener);
                        }
                    } else if (device.isBt()) {
                        SXFIDeviceManager.getInstance().registerQuerySXFIButtonStateListener(fragment.sessionListener);
                    }
                    // preference is read but its value is not used
                    ((Common) Common.appContext).preferences.getBoolean("PenguinPreference_SXFIEffects", true);
                    // Like the NowPlayingActivity branch, the SXFI icon is forced off only when
                    // the user has not activated SXFI.
                    if (!MiscUtils.isSxfiUserActivated()) {
                        fragment.updateSxfiIcon(false);
                    }
                } else {
                    Logger.debug("MiniPlayerFragment", "device is null");
                }
                break;
            }
            case 10: {
                if (!HpeqEffectManager.getInstance().isHeadphoneSelectionAllowed()) {
                    final HeadphoneSelectionFragment fragment = (HeadphoneSelectionFragment) target;
                    final Activity activity = fragment.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
            }
            case 11: {
                break;
            }
            // For PlaybackManager, USB always registers deviceListener when a wrapper exists, BLE
            // registers only for hardware or hardware-plus devices, and BT registers nothing; the
            // disconnect branch removes the listener under the same conditions.
            default: {
                if (device != null) {
                    final PlaybackManager playbackManager = ((PlaybackManager) target);
                    if (device.isUsb()) {
                        CtDeviceWrapper2 usbWrapper = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbWrapper != null) {
                            usbWrapper.registerCtDeviceInfoListener(playbackManager.deviceListener);
                        }
                    } else if (!device.isBt()) {
                        if (device.isBle() && (device.isHardwarePlus() || device.isHardware())) {
                            CtDeviceWrapper2 bleWrapper = SXFIDeviceManager.getInstance().bleCtDevice;
                            if (bleWrapper != null) {
                                bleWrapper.registerCtDeviceInfoListener(playbackManager.deviceListener);
                            }
                        }
                    }
                } else {
                    Logger.warn("PlaybackManager", "device is null");
                }
                break;
            }
        }
    }

    /**
     * Kind 1 ignores disconnects. For kinds 0, 2, 3 and 5 the shared pattern is dismiss the
     * snackbar when no device is active, undo the USB registration and hide the USB item, then
     * dismiss every dialog.
     */
    public void onDeviceDisconnected(final SxfiDevice device) {
        switch (kind) {
            case 0: {
                if (device != null) {
                    // This activeDevice belongs to SXFIDeviceManager, not DeviceManager; the
                    // snackbar is dismissed only when no device wrapper remains active, so losing
                    // one of two devices keeps it.
                    final CtDeviceWrapper2 activeUsbDevice = SXFIDeviceManager.getInstance().activeDevice;
                    final AboutActivity activity = (AboutActivity) target;
                    if (activeUsbDevice == null) {
                        activity.dismissSnackbar("AboutActivity> onDeviceDisconnected> ", false);
                    }
                    // Removes the same fragmentListener that onDeviceConnected registered for kind
                    // 0; if the USB wrapper is already gone the unregister is skipped but the USB
                    // item is still hidden.
                    if (device.isUsb()) {
                        final CtDeviceWrapper2 usbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbDevice != null) {
                            usbDevice.unregisterCtDeviceInfoListener(activity.fragmentListener);
                        }
                        activity.hideUsbItem();
                    }
                    // Dialogs are dismissed for every transport, not just USB.
                    activity.dismissAllDialogs();
                } else {
                    Logger.warn("AboutActivity", "device is null");
                }
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                if (device != null) {
                    final CtDeviceWrapper2 activeUsbDevice = SXFIDeviceManager.getInstance().activeDevice;
                    final MainActivity activity = (MainActivity) target;
                    if (activeUsbDevice == null) {
                        activity.dismissSnackbar("MainActivity> onDeviceDisconnected>", false);
                    }
                    if (device.isUsb()) {
                        final CtDeviceWrapper2 usbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbDevice != null) {
                            usbDevice.unregisterCtDeviceInfoListener(activity.transportCallback);
                        }
                        activity.hideUsbItem();
                    }
                    activity.dismissAllDialogs();
                    // After the shared cleanup this screen also refreshes its account icon.
                    activity.updateAccountIcon();
                } else {
                    Logger.warn("MainActivity", "device is null");
                }
                break;
            }
            case 3: {
                if (device != null) {
                    final CtDeviceWrapper2 activeUsbDevice = SXFIDeviceManager.getInstance().activeDevice;
                    final NoDetailViewActivity activity = (NoDetailViewActivity) target;
                    if (activeUsbDevice == null) {
                        activity.dismissSnackbar("NoDetailViewActivity> onDeviceDisconnected>", false);
                    }
                    if (device.isUsb()) {
                        final CtDeviceWrapper2 ctDeviceWrapper = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (ctDeviceWrapper != null) {
                            ctDeviceWrapper.unregisterCtDeviceInfoListener(activity.firmwareListener);
                        }
                        activity.hideUsbItem();
                    }
                    activity.dismissAllDialogs();
                    // After the shared cleanup this screen also refreshes its connection icon.
                    activity.updateConnectionIcon();
                } else {
                    Logger.warn("NoDetailViewActivity", "mDeviceConnectionListener> onDeviceDisconnected> device is null");
                }
                break;
            }
            case 4: {
                // Unlike most kinds, this branch also updates the SXFI button, page title and
                // device info when device is null.
                Logger.debug("NowPlayingActivity", "onDeviceDisconnected>", true);
                final NowPlayingActivity activity = (NowPlayingActivity) target;
                if (device != null) {
                    if (SXFIDeviceManager.getInstance().activeDevice == null) {
                        activity.dismissSnackbar("NowPlayingActivity> onDeviceDisconnected>", false);
                    }
                    // Both listeners are read once so each transport branch below can detach the
                    // one it owns.
                    final SxfiStateCallback connectionListener = activity.connectionListener;
                    final SxfiEventDispatcher productListener = activity.productListener;
                    if (device.isUsb()) {
                        if (SXFIDeviceManager.getInstance().activeDevice == null) {
                            activity.dismissSnackbar("NowPlayingActivity> onDeviceDisconnected>", false);
                        }
                        final CtDeviceWrapper2 usbWrapper = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbWrapper != null) {
                            usbWrapper.unregisterCtDeviceInfoListener(productListener);
                            // Along with the listener, any pending command on the USB wrapper is
                            // cleared.
                            usbWrapper.pendingCommand = null;
                        }
                        SXFIDeviceManager.getInstance().registerQuerySXFIButtonStateListener(connectionListener);
                        activity.hideUsbItem();
                    } else if (device.isBle()) {
                        final CtDeviceWrapper2 deviceWrapper = SXFIDeviceManager.getInstance().bleCtDevice;
                        if (deviceWrapper != null) {
                            deviceWrapper.unregisterCtDeviceInfoListener(productListener);
                        }
                    } else if (device.isBt()) {
                        // For BT only the button-state listener is removed; BT has no wrapper
                        // listener to detach here.
                        SXFIDeviceManager.getInstance().unregisterSXFIButtonStateListener(connectionListener);
                    }
                    activity.dismissAllDialogs();
                } else {
                    Logger.warn("NowPlayingActivity", "device is null");
                }
                // Example: status 0 with SXFI enabled in PlaybackManager turns the button on; any
                // non-zero status turns it off whatever the effect state.
                int connStatus = DeviceManager.getInstance().getActivePlaybackStatus();
                if (connStatus != 0) {
                    activity.updateSxfiButton(false);
                } else {
                    activity.updateSxfiButton(PlaybackManager.getInstance().isSXFIEnabled());
                }
                // The current page title is shown again and device info is refreshed whether or
                // not a device was passed.
                activity.showTitleTemporarily(activity.pagerAdapter.getPageTitle(activity.viewPager.getCurrentItem()));
                activity.updateDeviceInfo();
                break;
            }
            case 5: {
                if (device != null) {
                    final CtDeviceWrapper2 activeUsbDevice = SXFIDeviceManager.getInstance().activeDevice;
                    final TopDetailViewActivity activity = (TopDetailViewActivity) target;
                    if (activeUsbDevice == null) {
                        activity.dismissSnackbar("TopDetailViewActivity> onDeviceDisconnected>", false);
                    }
                    if (device.isUsb()) {
                        final CtDeviceWrapper2 usbDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbDevice != null) {
                            usbDevice.unregisterCtDeviceInfoListener(activity.playbackStateListener);
                        }
                        activity.hideUsbItem();
                    }
                    activity.dismissAllDialogs();
                } else {
                    Logger.warn("TopDetailViewActivity", "device is null");
                }
                break;
            }
            case 6: {
                // Only a USB disconnect matters, and only while the fragment's deviceType is the
                // USB value; deviceType must not be null or equals throws.
                if (device != null && device.isUsb()) {
                    final DeviceSettingsFragment fragment = (DeviceSettingsFragment) target;
                    if (fragment.deviceType.equals("DeviceSettingsFragment_USB")) {
                        fragment.hideProgressDialog();
                        final Activity activity = fragment.getActivity();
                        if (activity != null) {
                            MiscUtils.showToast(activity, fragment.getString(R.string.usb_device_disconnected_text), false);
                            // The toast is always shown, but the activity is closed only when
                            // pendingFinish is false.
                            if (!fragment.pendingFinish) {
                                activity.finish();
                            }
                        }
                    }
                }
                break;
            }
            case 7: {
                if (device != null) {
                    if (device.isUsb()) {
                        CtDeviceWrapper2 usbWrapper = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbWrapper != null) {
                            usbWrapper.unregisterCtDeviceInfoListener(((EqualizerFragment)target).geqSetCallback);
                        }
                    }
                } else {
                    Logger.warn("EqualizerFragment", "device is null");
                }
                break;
            }
            // Same USB check as the settings fragment, but the screen closes with no toast and no
            // pendingFinish check.
            case 8: {
                if (device != null && device.isUsb()) {
                    final FirmwareVersionListFragment fragment = (FirmwareVersionListFragment) target;
                    if (fragment.deviceType.equals("DeviceSettingsFragment_USB")) {
                        final Activity activity = fragment.getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }

                break;
            }
            case 9: {
                // The icon is updated before the null check, so it also runs for a null device:
                // off for a non-zero status, else PlaybackManager's SXFI state.
                int status = DeviceManager.getInstance().getActivePlaybackStatus();
                final MiniPlayerFragment fragment = (MiniPlayerFragment) target;
                if (status != 0) {
                    fragment.updateSxfiIcon(false);
                } else {
                    fragment.updateSxfiIcon(PlaybackManager.getInstance().isSXFIEnabled());
                }
                // Each transport removes the listener it registered on connect: playerListener
                // from the USB or BLE wrapper, sessionListener for BT.
                if (device != null) {
                    if (device.isUsb()) {
                        CtDeviceWrapper2 usbWrapper = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbWrapper != null) {
                            usbWrapper.unregisterCtDeviceInfoListener(fragment.playerListener);
                        }
                    } else if (device.isBle()) {
                        CtDeviceWrapper2 bleCtDeviceWrapper = SXFIDeviceManager.getInstance().bleCtDevice;
                        if (bleCtDeviceWrapper != null) {
                            bleCtDeviceWrapper.unregisterCtDeviceInfoListener(fragment.playerListener);
                        }
                    } else if (device.isBt()) {
                        SXFIDeviceManager.getInstance().unregisterSXFIButtonStateListener(fragment.sessionListener);
                    }
                } else {
                    Logger.debug("MiniPlayerFragment", "device is null");
                }
                break;
            }
            // A USB disconnect refreshes the headphone list when the adapter exists; the close
            // check then runs for any device, including null.
            case 10: {
                final HeadphoneSelectionFragment fragment = (HeadphoneSelectionFragment) target;
                if (device != null && device.isUsb()) {
                    if (fragment.adapter != null) {
                        fragment.adapter.refresh();
                    }
                }
                if (!HpeqEffectManager.getInstance().isHeadphoneSelectionAllowed()) {
                    final Activity activity = fragment.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
            }
            case 11: {
                // Unlike kind 11's other callbacks, this branch dereferences both adapters without
                // a null check.
                final HeadProfileFragment fragment = (HeadProfileFragment) target;
                // Both lists are disabled only for USB, but their dialogs are dismissed on every
                // disconnect. adapter and measuredAdapter must not be null.
                if (device != null && device.isUsb()) {
                    fragment.adapter.setViewEnabled(false);
                    fragment.measuredAdapter.setViewEnabled(false);
                }
                fragment.adapter.dismissDialog();
                fragment.measuredAdapter.dismissDialog();
                break;
            }
            // Any kind outside 0 to 11 lands here with a PlaybackManager target.
            default: {
                if (device != null) {
                    final PlaybackManager playbackManager = ((PlaybackManager) target);
                    // Removes deviceListener from the USB wrapper, the counterpart of the USB
                    // registration in onDeviceConnected.
                    if (device.isUsb()) {
                        final CtDeviceWrapper2 usbWrapper = SXFIDeviceManager.getInstance().usbCtDevice;
                        if (usbWrapper != null) {
                            usbWrapper.unregisterCtDeviceInfoListener(playbackManager.deviceListener);
                        }
                    } else if (!device.isBt()) {
                        // The BLE listener is removed only for Hardware or Hardware Plus devices.
                        // BT devices are skipped.
                        if (device.isBle() && (device.isHardwarePlus() || device.isHardware())) {
                            final CtDeviceWrapper2 bleWrapper = SXFIDeviceManager.getInstance().bleCtDevice;
                            if (bleWrapper != null) {
                                bleWrapper.unregisterCtDeviceInfoListener(playbackManager.deviceListener);
                            }
                        }
                    }
                } else {
                    Logger.debug("PlaybackManager", "device is null");
                }
                break;
            }
        }
    }
}
