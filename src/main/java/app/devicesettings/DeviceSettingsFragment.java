/*
 * Shows the settings screen for one device, chosen by a unique id argument, with a different set
 * of rows for the Bluetooth, USB and BLE type strings. onCreateView inflates the layout, keeps
 * every view in a field and looks up the device. It stores that device on the device manager as
 * pendingDevice and on the firmware dialog helper singleton. onResume fills the name, MAC and
 * revisedName rows through bindDeviceInfo and registers listeners: the firmware update listener
 * always, the connection and info callbacks for USB only. onPause undoes the same registrations,
 * so the two must be changed together. Click handling lives in DeviceActionClickListener and
 * SettingsClickListener, which read this fragment's public fields and call its methods.
 */
package app.devicesettings;

import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DeferredActionRunnable;
import app.ui.callbacks.DeviceStateListener;
import app.ui.callbacks.SxfiEventDispatcher;
import app.ui.callbacks.TaggedDelegate;

import app.albums.MainListAdapter;

import app.pelvibex.HeadProfileCommand;

import app.dallevo.BaseCtDevice;

import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;

import app.sdk.AppUtils;

import app.util2.MiscUtils;

import sxfi.device.BleConnectionManager;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import firmware.FwUpdateDialogHelper;
import settings.FirmwareUpdateListener;

import logging.Logger;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import android.app.Activity;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingsFragment extends Fragment {
    /**
     * Static and shared by every instance. It collects the unique ids of opened devices, each id
     * added once and not removed anywhere in this class.
     */
    public static final ArrayList sharedUniqueIds = new ArrayList<>();
    public TextView addressText;
    public View addressRow;
    public TextView forgetButton;
    public View settingsRow;
    public TextView settingLabel;
    public Switch syncSwitch;
    public View syncRow;
    public TextView syncLabel;
    public ImageView updateIcon;
    public View updateSection;
    public TextView updateButton;
    public RecyclerView firmwareList;
    /**
     * One of the three type strings. It decides the layout in onCreateView and the registrations
     * in onResume and onPause.
     */
    public String deviceType;
    /**
     * Created without a looper argument, so it posts to the thread that built the fragment; used
     * for the delayed retry in bindDeviceInfo.
     */
    public final Handler handler = new Handler();
    /**
     * Codes map to DeviceActionClickListener branches: 0 firmware check on the update button, 1
     * forget on the forget button, and below 2 the remove dialog on the remove button.
     */
    public final DeviceActionClickListener firmwareCheckListener = new DeviceActionClickListener(this, 0);
    public final DeviceActionClickListener forgetListener = new DeviceActionClickListener(this, 1);
    /**
     * SettingsClickListener codes: 0 opens a link from the pair button, 1 toggles synchronous mode
     * on the switch.
     */
    public final SettingsClickListener pairListener = new SettingsClickListener(this, 0);
    public final DeviceActionClickListener removeListener = new DeviceActionClickListener(this, 2);
    public final SettingsClickListener syncListener = new SettingsClickListener(this, 1);
    /**
     * Set on actionContainer so taps on it do nothing.
     */
    public final EmptyClickListener emptyListener = new EmptyClickListener();
    /**
     * Posted by bindDeviceInfo every 8 s while revisedName is unknown. It is removed by
     * bindDeviceInfo once the name is known, and by onPause.
     */
    public final DeferredActionRunnable refreshRunnable = new DeferredActionRunnable(7, this);
    /**
     * Registered with DeviceManager in onResume and unregistered in onPause, for the USB type
     * only.
     */
    public final DeviceStateListener bluetoothCallback = new DeviceStateListener(6, this);
    /**
     * Registered on the current USB wrapper in onResume and unregistered in onPause, for the USB
     * type only.
     */
    public final SxfiEventDispatcher deviceCallback = new SxfiEventDispatcher(6, this);
    public final TaggedDelegate timeoutRunnable = new TaggedDelegate(4, this);
    public RelativeLayout listRow;
    public FrameLayout actionContainer;
    public TextView nameText;
    public TextView firmwareValue;
    public View firmwareRow;
    public TextView firmwareLabel;
    public RelativeLayout detailsRow;
    public View usbSection;
    public View bleSection;
    public View divider;
    public View divider2;
    public View divider3;
    public TextView pairButton;
    public TextView removeButton;
    public TextView statusLabel;
    public ImageView statusIcon;
    /**
     * Added to the manager's firmwareUpdateListeners in onResume and removed in onPause, both
     * under that list's lock.
     */
    public final FirmwareUpdateListener firmwareUpdateListener = new FirmwareUpdateListener(this);
    /**
     * When true, onResume does not finish the activity after a disconnect. DialogConfirmListener
     * type 1 clears it and finishes the activity itself.
     */
    public boolean pendingFinish;
    public MainListAdapter firmwareAdapter;
    public String deviceUniqueId;
    /**
     * Looked up from deviceUniqueId in onCreateView and may be null. Most code here checks for
     * null first; isFirmwareUpdatable and bindDeviceInfo do not.
     */
    public ProductConfig device;
    public View rootView;

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Starts as VISIBLE (0). The USB and BLE branches switch it to GONE (8) for the remove and
        // status group when their condition fails.
        int visibility = 0;
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            // Falls back to the USB type when the key is missing. If there are no arguments at
            // all, deviceType stays unset.
            this.deviceType = arguments.getString("DeviceSettingsFragment_DeviceType", "DeviceSettingsFragment_USB");
        }
        this.rootView = layoutInflater.inflate(R.layout.activity_add_device_prompt, viewGroup, false);
        this.nameText = (TextView) this.rootView.findViewById(R.id.productName);
        this.firmwareLabel = (TextView) this.rootView.findViewById(R.id.detailPrefix);
        this.firmwareValue = (TextView) this.rootView.findViewById(R.id.detailInfo);
        this.firmwareRow = this.rootView.findViewById(R.id.detailContainer);
        this.detailsRow = (RelativeLayout) this.rootView.findViewById(R.id.slot_location_contsinfo);
        this.addressText = (TextView) this.rootView.findViewById(R.id.slot_location);
        this.addressRow = this.rootView.findViewById(R.id.address_container);
        RelativeLayout relativeLayout = (RelativeLayout) this.rootView.findViewById(R.id.detailItemContainer);
        RelativeLayout relativeLayout2 = (RelativeLayout) this.rootView.findViewById(R.id.ble_container);
        this.actionContainer = (FrameLayout) this.rootView.findViewById(R.id.item_action);
        this.listRow = (RelativeLayout) this.rootView.findViewById(R.id.item_actions);
        this.forgetButton = (TextView) this.rootView.findViewById(R.id.connect_action_easy);
        this.usbSection = this.rootView.findViewById(R.id.usb_container);
        this.firmwareList = (RecyclerView) this.rootView.findViewById(R.id.detailList);
        this.updateSection = this.rootView.findViewById(R.id.item_list_available);
        this.updateButton = (TextView) this.rootView.findViewById(R.id.btn_check_software_update);
        this.bleSection = this.rootView.findViewById(R.id.ble2_container);
        this.updateIcon = (ImageView) this.rootView.findViewById(R.id.detailLogo);
        this.statusIcon = (ImageView) this.rootView.findViewById(R.id.imageView);
        this.removeButton = (TextView) this.rootView.findViewById(R.id.btn_forget);
        this.statusLabel = (TextView) this.rootView.findViewById(R.id.tv_txf_desc);
        this.divider2 = this.rootView.findViewById(R.id.top_divider);
        this.divider3 = this.rootView.findViewById(R.id.vertical_divider);
        this.divider = this.rootView.findViewById(R.id.ble_action_line);
        this.pairButton = (TextView) this.rootView.findViewById(R.id.connect_action_im);
        this.settingsRow = this.rootView.findViewById(R.id.ble_actions);
        this.settingLabel = (TextView) this.rootView.findViewById(R.id.battery_level_text);
        this.syncSwitch = (Switch) this.rootView.findViewById(R.id.battery_level_icon);
        this.syncRow = this.rootView.findViewById(R.id.grant_full_scope);
        this.syncLabel = (TextView) this.rootView.findViewById(R.id.battery_level_box);
        this.pairButton.setOnClickListener(this.pairListener);
        this.removeButton.setOnClickListener(this.removeListener);
        this.syncSwitch.setOnClickListener(this.syncListener);
        // A missing key gives null, and null is then still recorded in sharedUniqueIds, once.
        String uniqueId = this.deviceUniqueId = getArguments().getString("DeviceSettingsFragment_DeviceUniqueID", null);
        ArrayList uniqueIds = sharedUniqueIds;
        if (!uniqueIds.contains(uniqueId)) {
            uniqueIds.add(this.deviceUniqueId);
        }
        this.actionContainer.setOnClickListener(this.emptyListener);
        // Stores the looked-up device on the manager and, below, on the dialog helper, so both
        // singletons refer to the device shown here.
        this.device = SXFIDeviceManager.getInstance().findMyDeviceByUniqueId(this.deviceUniqueId);
        SXFIDeviceManager.getInstance().pendingDevice = this.device;
        // Creates the helper singleton on first use, then always overwrites its device with this
        // fragment's device.
        if (FwUpdateDialogHelper.instance == null) {
            Logger.debug("FWUpdateDialogHelper", "getInstance> create new instance.");
            FwUpdateDialogHelper.instance = new FwUpdateDialogHelper(0);
        }
        FwUpdateDialogHelper.instance.device = this.device;
        // Runs before the type switch, so the update icon and button label follow
        // isFirmwareUpdatable for every type.
        updateFirmwareRow();
        String str = this.deviceType;
        switch (str) {
            case "DeviceSettingsFragment_BLUETOOTH":
                if (this.device != null) {
                    DeviceManager.getInstance();
                    // Only a Bluetooth device the manager reports as ready gets this layout;
                    // otherwise the inflated defaults stay as they are.
                    if (DeviceManager.isSxfiReady(this.device)) {
                        // Full width and wrap-content height, with equal top and bottom margins
                        // taken from the dimension resource.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                        int iDimension = (int) getResources().getDimension(R.dimen.device_title_margin_top_bottom);
                        layoutParams.setMargins(0, iDimension, 0, iDimension);
                        this.nameText.setLayoutParams(layoutParams);
                        // Hides the detail, firmware, update, sync and remove rows, leaving the
                        // name, the USB section and the forget button.
                        this.detailsRow.setVisibility(8);
                        this.firmwareRow.setVisibility(8);
                        this.firmwareValue.setVisibility(8);
                        this.firmwareLabel.setVisibility(8);
                        this.forgetButton.setVisibility(0);
                        this.usbSection.setVisibility(0);
                        this.forgetButton.setOnClickListener(this.forgetListener);
                        this.updateSection.setVisibility(8);
                        this.updateButton.setVisibility(8);
                        this.bleSection.setVisibility(8);
                        this.settingsRow.setVisibility(8);
                        this.settingLabel.setVisibility(8);
                        this.syncSwitch.setVisibility(8);
                        this.syncRow.setVisibility(8);
                        this.syncLabel.setVisibility(8);
                        this.removeButton.setVisibility(8);
                        this.statusLabel.setVisibility(8);
                        this.divider2.setVisibility(8);
                        this.divider3.setVisibility(8);
                        this.divider.setVisibility(8);
                    }
                }
                break;
            case "DeviceSettingsFragment_USB": {
                this.updateButton.setVisibility(0);
                SXFIDeviceManager sXFIDeviceManager = SXFIDeviceManager.getInstance();
                List arrayList = sXFIDeviceManager.usbCtDevice != null ? sXFIDeviceManager.usbCtDevice.firmwareInfoList : null;
                // The icon shows only in firmware debug mode with a non-empty firmware list. This
                // is the same condition as the debug path of DeviceActionClickListener action 0.
                this.statusIcon.setVisibility((Common.fwDebugMode && arrayList != null && !arrayList.isEmpty()) ? 0 : 8);
                this.forgetButton.setVisibility(8);
                this.usbSection.setVisibility(8);
                this.updateSection.setVisibility(8);
                CtDeviceWrapper2 ctDeviceWrapper2 = SXFIDeviceManager.getInstance().usbCtDevice;
                ArrayList supportedCommands;
                int syncVisibility;
                // The sync rows show only when the USB wrapper lists GET_SYNCHRONOUS_MODE among
                // its supported commands; a null wrapper or null command list hides them.
                if (ctDeviceWrapper2 != null && (supportedCommands = ctDeviceWrapper2.supportedCommands) != null && supportedCommands.contains(HeadProfileCommand.GET_SYNCHRONOUS_MODE)) {
                    syncVisibility = 0;
                } else {
                    syncVisibility = 8;
                }
                if (syncVisibility == 0) {
                    // ctDeviceWrapper2 is non-null here because a visibility of 0 required it. The
                    // switch is checked when the device is not in synchronous mode, and
                    // SettingsClickListener applies the same inversion when writing it back.
                    this.syncSwitch.setChecked(!ctDeviceWrapper2.synchronousMode);
                }
                this.settingsRow.setVisibility(syncVisibility);
                this.settingLabel.setVisibility(syncVisibility);
                this.syncSwitch.setVisibility(syncVisibility);
                this.syncRow.setVisibility(syncVisibility);
                this.syncLabel.setVisibility(syncVisibility);
                BaseCtDevice baseCtDevice;
                // The remove and status group shows only when the USB wrapper and its inner device
                // both exist and the inner device is initialized.
                if (ctDeviceWrapper2 == null || (baseCtDevice = ctDeviceWrapper2.ctDevice) == null || !baseCtDevice.initialized) {
                    visibility = 8;
                }
                this.removeButton.setVisibility(visibility);
                this.statusLabel.setVisibility(visibility);
                this.divider2.setVisibility(visibility);
                this.divider3.setVisibility(visibility);
                this.divider.setVisibility(visibility);
                this.updateButton.setOnClickListener(this.firmwareCheckListener);
                break;
            }
            case "DeviceSettingsFragment_BLE":
                // Without an id, the BLE layout stays as inflated and no listener is set on the
                // update or forget buttons.
                if (this.deviceUniqueId != null) {
                    this.updateButton.setOnClickListener(this.firmwareCheckListener);
                    this.forgetButton.setVisibility(0);
                    this.usbSection.setVisibility(0);
                    this.forgetButton.setOnClickListener(this.forgetListener);
                    this.settingsRow.setVisibility(8);
                    this.settingLabel.setVisibility(8);
                    this.syncSwitch.setVisibility(8);
                    this.syncRow.setVisibility(8);
                    this.syncLabel.setVisibility(8);
                    // For BLE, the remove and status group shows only when the device exists and
                    // carries its error flag.
                    if (this.device == null || !this.device.hasError) {
                        visibility = 8;
                    }
                    this.removeButton.setVisibility(visibility);
                    this.statusLabel.setVisibility(visibility);
                    this.divider2.setVisibility(visibility);
                    this.divider3.setVisibility(visibility);
                    this.divider.setVisibility(visibility);
                }
                break;
            default:
                break;
        }
        return this.rootView;
    }

    /**
     * Dismisses the host's loading dialog when attached. The host must be a BaseActivity because
     * the cast is unchecked.
     */
    public final void hideProgressDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((BaseActivity) activity).dismissLoadingDialog();
        }
    }

    /**
     * True only for a registered device that is on USB, or on BLE and currently held by the BLE
     * connection manager. For example, a registered BLE device missing from that manager gives
     * false. device must be non-null.
     */
    public final boolean isFirmwareUpdatable() {
        ProductConfig productConfig = this.device;
        if (productConfig.registered) {
            SXFIProductTransport transport = productConfig.transport;
            if (transport == SXFIProductTransport.USB || (transport == SXFIProductTransport.BLE && BleConnectionManager.getInstance().containsDevice(this.device.uniqueId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when device is null. Otherwise it shows the update icon with the update label,
     * or hides the icon and shows the firmware version label.
     */
    public final void updateFirmwareRow() {
        if (this.device != null) {
            if (isFirmwareUpdatable()) {
                this.updateIcon.setVisibility(0);
                this.updateButton.setText(getString(R.string.fw_update_update));
                return;
            }
            this.updateIcon.setVisibility(8);
            this.updateButton.setText(getString(R.string.fw_update_firmware_version));
        }
    }

    /**
     * device must be non-null. The MAC and revisedName fade in only when known, revisedName with its label row.
     */
    public final void bindDeviceInfo() {
        String displayName = this.device.getDisplayName();
        // macAddress goes to firmwareValue in the firmware row, and revisedName goes to
        // addressText in the address row.
        String str = this.device.macAddress;
        String str2 = this.device.revisedName;
        this.nameText.setText(displayName);
        if (str != null) {
            this.firmwareValue.setText(str);
            MiscUtils.showOrHideWithFade(true, this.firmwareLabel, this.firmwareRow);
            MiscUtils.showOrHideWithFade(true, this.firmwareValue, this.firmwareRow);
        }
        if (str2 != null) {
            this.addressText.setText(str2);
            MiscUtils.showOrHideWithFade(true, this.addressText, this.addressRow);
            MiscUtils.showOrHideWithFade(true, this.detailsRow, this.addressRow);
            // A known revisedName ends the retry cycle by cancelling any pending refresh.
            this.handler.removeCallbacks(this.refreshRunnable);
            return;
        }
        // Retry later while the address is not yet known
        this.handler.removeCallbacks(this.refreshRunnable);
        this.handler.postDelayed(this.refreshRunnable, 8000L);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPause() {
        // Cancels the bindDeviceInfo retry so it cannot fire while the fragment is paused.
        this.handler.removeCallbacks(this.refreshRunnable);
        SXFIDeviceManager sXFIDeviceManager = SXFIDeviceManager.getInstance();
        FirmwareUpdateListener listener = this.firmwareUpdateListener;
        // Uses the same lock as onResume's add. Removing a listener that is not in the list only
        // logs.
        synchronized (sXFIDeviceManager.firmwareUpdateListeners) {
            if (!sXFIDeviceManager.firmwareUpdateListeners.contains(listener)) {
                Logger.info("SXFIDeviceManager", "unRegisterFWUpdateListener> Clients is never registered.");
            } else {
                sXFIDeviceManager.firmwareUpdateListeners.remove(listener);
            }
        }
        // Undoes the USB-only registrations from onResume, using the USB wrapper the manager holds
        // now.
        if (this.deviceType.equals("DeviceSettingsFragment_USB")) {
            DeviceManager.getInstance().unregisterDeviceConnectionCallback(this.bluetoothCallback);
            CtDeviceWrapper2 ctDeviceWrapper2 = SXFIDeviceManager.getInstance().usbCtDevice;
            if (ctDeviceWrapper2 != null) {
                ctDeviceWrapper2.unregisterCtDeviceInfoListener(this.deviceCallback);
            }
        }
        super.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        if (this.deviceType.equals("DeviceSettingsFragment_USB")) {
            DeviceManager.getInstance().registerDeviceInfoListener(this.bluetoothCallback);
            CtDeviceWrapper2 ctDeviceWrapper2 = SXFIDeviceManager.getInstance().usbCtDevice;
            if (ctDeviceWrapper2 != null) {
                ctDeviceWrapper2.registerCtDeviceInfoListener(this.deviceCallback);
            }
            // With no connected device, the loading dialog is dismissed, a disconnected toast is
            // shown and the activity is finished, unless pendingFinish is set.
            if (!DeviceManager.getInstance().hasConnectedDevice()) {
                hideProgressDialog();
                Logger.info("DeviceSettingsFragment", "onResume> ");
                Activity activity = getActivity();
                if (activity != null) {
                    MiscUtils.showToast(activity, getString(R.string.scan_device_screen_device_disconnected_warning), false);
                    if (!this.pendingFinish) {
                        activity.finish();
                    }
                }
            } else if (this.device != null) {
                bindDeviceInfo();
            }
        } else if (this.deviceType.equals("DeviceSettingsFragment_BLE")) {
            // BLE screens stop general discovery, passing false, before binding the device rows.
            BleConnectionManager.getInstance().stopGeneralDiscovery(false);
            if (this.device != null) {
                bindDeviceInfo();
            }
        } else if (this.device != null) {
            bindDeviceInfo();
        }
        SXFIDeviceManager sXFIDeviceManager = SXFIDeviceManager.getInstance();
        FirmwareUpdateListener listener = this.firmwareUpdateListener;
        // A second registration only logs, so repeated resumes keep a single entry in the list.
        synchronized (sXFIDeviceManager.firmwareUpdateListeners) {
            if (!sXFIDeviceManager.firmwareUpdateListeners.contains(listener)) {
                sXFIDeviceManager.firmwareUpdateListeners.add(listener);
            } else {
                Logger.info("SXFIDeviceManager", "registerFWUpdateListener> client is already registered before.");
            }
        }
        // A screen view is logged on every resume, not only the first.
        AppUtils.logScreenView(getActivity(), "DeviceSettingsView");
    }

    @Override // androidx.fragment.app.Fragment
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Unchecked cast: the host must be a BaseActivity. Both flags are set to true once the
            // activity is created.
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.pendingRestart = true;
            baseActivity.pendingStart = true;
        }
    }
}
