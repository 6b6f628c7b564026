/*
 * Screen that lists saved devices and BLE devices found nearby, and runs BLE discovery and device
 * personalization while it is visible. onActivityCreated builds both list adapters and then
 * requests BLE permission or asks the user to enable location services; onResume registers manager
 * listeners and, when permission is held (and GPS is on below Android 12), calls startBleSetup to
 * register BLE listeners and start discovery. onPause undoes that registration, stops the pending
 * tasks, disconnects a saved device seen among nearby ones and may restart general discovery.
 * Dialog and list updates are posted to the fragment's Handler as ManageDevicesRunnable steps, and
 * the static instance behind getInstance is how other classes reach the fragment.
 */
package app.devicesettings;

import androidx.appcompat.app.AlertDialog;

import app.ui.callbacks.ActivityEventHandler;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DialogActionListener;
import app.ui.callbacks.DialogActionListener2;
import app.ui.callbacks.OutputRouter;
import app.ui.callbacks.PersonalizationListener;
import app.ui.callbacks.ViewClickListener2;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;


import java.util.ArrayList;

import app.devices.ui.DeviceListAdapter;
import app.ui.ItemDecorator;
import sxfi.device.BleConnectionManager;
import sxfi.device.SXFIDeviceManager;
import sxfi.device.DeviceManager;
import sxfi.device.BluetoothManager2;
import app.device.ProductConfig;
import app.device.SxfiDevice;
import app.ble2.BluzDeviceBase;
import app.util2.MiscUtils;
import app.sdk.AppUtils;
import app.equalizer.EqEffectManager;
import app.hpeq.HpeqEffectManager;
import logging.Logger;
import androidx.core.app.ActivityCompat;

public class ManageMyDevicesFragment extends Fragment {
    /**
     * Set only by getInstance; a fragment created any other way is not stored here.
     */
    public static ManageMyDevicesFragment instance;
    public ScrollView scrollView;
    public ProgressBar progressBar;
    public RecyclerView deviceRecycler;
    public DeviceListAdapter deviceAdapter;
    public RecyclerView availableRecycler;
    public DeviceListAdapter availableAdapter;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment;
     * dismissDialog and updateFocusOnAvailableDevices post their steps here.
     */
    public final Handler handler = new Handler();

    /**
     * CT connection dialog
     */
    public AlertDialog connectDialog;
    /**
     * Holds the interrupt-free sound prompt that ManageDevicesRunnable case 3 shows.
     */
    public AlertDialog focusDialog;

    /**
     * Registered with BleConnectionManager in startBleSetup and removed from its deviceListeners
     * in onPause.
     */
    public final DeviceListener deviceListener = new DeviceListener(0, this);
    /**
     * Added to BleConnectionManager.pairedListeners in startBleSetup and removed again in onPause.
     */
    public final DeviceHolder bleEnabledListener = new DeviceHolder(this);

    /**
     * Registered as the my-devices listener in onResume and unregistered in onPause.
     */
    public final ActivityEventHandler personalizationCallback =
            new ActivityEventHandler(4, this);

    /**
     * Connect and cancel buttons of the dialog built in showConnectDialog.
     */
    public final ScreenClickListener connectClickListener =
            new ScreenClickListener(this, 0);

    public final ScreenClickListener cancelClickListener =
            new ScreenClickListener(this, 1);

    public final ScreenClickListener retryClickListener =
            new ScreenClickListener(this, 2);

    /**
     * Set-up button of the prompt that ManageDevicesRunnable case 3 shows.
     */
    public final ScreenClickListener setupClickListener =
            new ScreenClickListener(this, 3);

    public final ViewClickListener2 dismissListener =
            new ViewClickListener2(6,this);

    /**
     * Registered as the active-device listener in onResume and unregistered in onPause.
     */
    public final OutputRouter deviceStateCallback =
            new OutputRouter(6,this);

    /**
     * Registered as the personalization listener in onResume and unregistered in onPause.
     */
    public final PersonalizationListener scanCallback =
            new PersonalizationListener(5,this);

    /**
     * Acquires singleton instance handle
     */
    public static ManageMyDevicesFragment getInstance() {
        // Logs only when a new fragment is about to be created.
        if (instance == null)
            Logger.debug("ManageMyDevicesFragment", "newInstance>", true);
        // Creates the fragment on the first call and returns that same object on every later call.
        return instance == null ? instance = new ManageMyDevicesFragment() : instance;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices_list, container, false);

        scrollView = view.findViewById(R.id.scrollView);

        /**
         * Setup my device list recycler view
         */
        deviceRecycler = view.findViewById(R.id.device_recycler);
        // Orientation 1 is LinearLayoutManager.VERTICAL, with no reversed layout.
        deviceRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        deviceRecycler.addItemDecoration(new ItemDecorator(getActivity(), R.drawable.settings_divider));

        /**
         * Progress bar
         */
        progressBar = view.findViewById(R.id.progressBar);

        /**
         * Setup available devices list recycler view
         */
        availableRecycler = view.findViewById(R.id.available_device_recycler);
        availableRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        availableRecycler.addItemDecoration(new ItemDecorator(getActivity(), R.drawable.settings_divider));
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        Logger.info("ManageMyDevicesFragment","onActivityCreated");
        // The adapters are created here rather than in onCreateView, so onResume and
        // refreshDeviceList depend on this method having run first.
        deviceAdapter = new DeviceListAdapter(getActivity());
        deviceRecycler.setAdapter(deviceAdapter);

        /**
         * List of available devices from BLE
         */
        availableAdapter = new DeviceListAdapter(getActivity());
        availableRecycler.setAdapter(availableAdapter);

        HpeqEffectManager.getInstance().refreshSupportedProducts();

        EqEffectManager.getInstance().queryAppDataLastUpdate();
        SXFIDeviceManager.getInstance().fetchAppDataFeature();

        /**
         * Below Android 12 with GPS off, ask the user to enable location services.
         */
        if (Build.VERSION.SDK_INT >= 31 || isGpsEnabled()) {
            // Reached on Android 12 and up, or when GPS is on; with no activity attached neither
            // the permission request nor the location dialog is shown.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            /**
             * Trigger request BLE permission dialog
             */
            BleConnectionManager.getInstance().requestBlePermission(activity);
            // The activity must be a BaseActivity, or this cast throws.
            BaseActivity mainActivity = (BaseActivity) activity;
            mainActivity.bannerEnabled = false;
        } else {
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            String title = getString(R.string.title_enable_location_service);
            alertDialogBuilder.setTitle(title);

            String message = getString(R.string.msg_enable_location_service);
            alertDialogBuilder.setMessage(message);
            // The dialog can't be dismissed by touching outside or pressing back, so the user has
            // to choose Cancel or Settings.
            alertDialogBuilder.setCancelable(false);

            String cancel = getString(R.string.msg_cancel);
            DialogActionListener2 cancelDialog = new DialogActionListener2(4);
            alertDialogBuilder.setNegativeButton(cancel, cancelDialog);

            String setting = getString(R.string.msg_settings);
            DialogActionListener setDialog = new DialogActionListener(1,this);
            alertDialogBuilder.setPositiveButton(setting, setDialog);

            alertDialogBuilder.show();
        }
    }

    /**
     * Called from onResume and after a granted permission result, so it may run more than once
     * while the screen is visible.
     */
    public final void startBleSetup() {

        Logger.info("ManageMyDevicesFragment", "Process BLE Setup", true);
        /**
         * Process register device discovered listener
         */
        BleConnectionManager.getInstance().registerBleDeviceListener(deviceListener);

        /**
         * Process register bluetooth state listener
         */
        BleConnectionManager stateManager = BleConnectionManager.getInstance();
        // The list is locked while checked and changed, the same as in onPause, so repeated setup
        // calls add the listener at most once.
        synchronized (stateManager.pairedListeners) {
            if (!stateManager.pairedListeners.contains(bleEnabledListener)) {
                stateManager.pairedListeners.add(bleEnabledListener);
            } else {
                Logger.warn("BleConnectionManager",
                        "registerBleEnabledStateListener> client is already registered before.");
            }
        }

        // Any running general discovery is stopped before this screen's scan is scheduled and
        // started.
        BleConnectionManager.getInstance().stopGeneralDiscovery(false);

        BleConnectionManager.getInstance().scheduleRemoveDiscoveredDevices();

        /**
         * Trigger discovery
         */
        BleConnectionManager.getInstance().startDiscovery();

        // Cleared again in onPause, so discovered devices are only added while this screen is
        // active.
        SXFIDeviceManager.getInstance().discoveredDeviceAdditionEnabled = true;

        /**
         * Start personalization when my devices are already added
         */
        if (!SXFIDeviceManager.getInstance().myDevices.isEmpty()) {
            // With saved devices, personalization starts now; with none, a retry is scheduled
            // instead.
            SXFIDeviceManager.getInstance().startMyDevicesPersonalizationProcess(true);
        } else {
            /**
             * Trigger schedule personalization retry
             */
            SXFIDeviceManager.getInstance().schedulePersonalizationRetry();
        }
    }

    @Override
    public final void onPause() {
        // Teardown runs in reverse of setup: stop the scan, then drop listeners, then cancel
        // pending tasks.
        BleConnectionManager.getInstance().stopDiscovery(false);

        SXFIDeviceManager.getInstance().pendingPersonalization = false;

        SXFIDeviceManager.getInstance().stopDiscoveredDeviceAddition();

        SXFIDeviceManager.getInstance().discoveredDeviceAdditionEnabled = false;

        /**
         * Unregister bluetooth state listener
         */
        BleConnectionManager stateManager = BleConnectionManager.getInstance();
        synchronized (stateManager.pairedListeners) {
            if (!stateManager.pairedListeners.contains(bleEnabledListener)) {
                Logger.warn("BleConnectionManager", "unRegisterBleEnabledStateListener> Clients is never registered.");
            } else {
                stateManager.pairedListeners.remove(bleEnabledListener);
            }
        }

        /**
         * Unregister device listener
         */
        BleConnectionManager listenerManager = BleConnectionManager.getInstance();
        synchronized (listenerManager.deviceListeners) {
            if (!listenerManager.deviceListeners.contains(deviceListener)) {
                Logger.warn("BleConnectionManager", "unRegisterBleDeviceListener> Clients is never registered.");
            } else {
                listenerManager.deviceListeners.remove(deviceListener);
            }
        }

        // These three match the registrations made in onResume.
        SXFIDeviceManager.getInstance().unregisterPersonalizationListener(scanCallback);
        SXFIDeviceManager.getInstance().unregisterActiveCtDeviceListener(deviceStateCallback);
        SXFIDeviceManager.getInstance().unregisterMyDevicesListener(personalizationCallback);

        /**
         * Stops the MyDeviceList personalization process
         */
        SXFIDeviceManager sxfiManager = SXFIDeviceManager.getInstance();
        Logger.info("SXFIDeviceManager", "removeStartMyDevicesPersonalizationProcessCallback>");
        // The pending my-devices personalization task is removed so it doesn't run after the
        // screen is left.
        sxfiManager.handler.removeCallbacks(sxfiManager.myDevicesPersonalizationTask);

        /**
         * hide connecting device process views
         */
        DeviceListAdapter adapter = availableAdapter;
        // availableAdapter is null when w() never ran. The process views are hidden only if both
        // exist, while hideProgressTask is removed either way.
        if (adapter != null) {
            View processView = adapter.progressLayout;
            if (processView != null && adapter.progressIcon != null) {
                processView.setVisibility(View.GONE);
                adapter.progressIcon.setVisibility(View.GONE);
            }
            adapter.handler.removeCallbacks(adapter.hideProgressTask);
        }

        /**
         * disconnect the saved device if it is among the discovered devices
         */
        if (SXFIDeviceManager.getInstance().activeDevice != null) {
            BleConnectionManager connectionMgr = BleConnectionManager.getInstance();
            SxfiDevice savedDevice = DeviceManager.getInstance().bleDevice;
            if (savedDevice != null) {
                for (BluzDeviceBase device : connectionMgr.getNonSxfiDevices()) {
                    // The saved name is upper-cased and must equal the discovered name exactly,
                    // and the addresses must match; e.g. a saved name abc matches a discovered ABC
                    // but not Abc.
                    if (savedDevice.upCaseName.toUpperCase().equals(device.name)
                            && savedDevice.productInfo.getAddress().equals(device.address)) {
                        Logger.info("ManageMyDevicesFragment", "disconnect device found in available discovered device as we leave the fragment");
                        // The loop stops at the first match, so the device is disconnected at most
                        // once.
                        DeviceManager.getInstance().disconnectBLEDevice();
                        break;
                    }
                }
            }
        }

        /**
         * Dismiss connection dialog
         */
        if (connectDialog != null) {
            // The dialog is dismissed without checking isShowing; dismissing a dialog that is not
            // showing has no effect.
            connectDialog.dismiss();
        }

        /**
         * If app contains my device and no ct device is active,
         * trigger general BLE discovery
         */
        if (!SXFIDeviceManager.getInstance().myDevices.isEmpty()) {

            // General discovery restarts only when saved devices exist and none of them is active.
            if (SXFIDeviceManager.getInstance().activeDevice == null) {
                BleConnectionManager.getInstance().startGeneralDiscovery();
            }
        }

        // super.onPause runs last, after all listeners and tasks are released.
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1002 is handled; any other result is ignored.
        if (requestCode == 1002) {
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;

            String permission = Manifest.permission.ACCESS_FINE_LOCATION;
            // The permission that counts is BLUETOOTH_SCAN on Android 12 (API 31) and up, and
            // ACCESS_FINE_LOCATION below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permission = Manifest.permission.BLUETOOTH_SCAN;
            }

            // Starts from the current grant state, so a permission already held counts even when
            // it is absent from this result.
            boolean hasPermission = MiscUtils.hasBluetoothScanPermission(activity);
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (permissions[i].equals(permission)) {
                        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED; a denial with no
                        // rationale to show is recorded through markLocationPermDenied, whichever
                        // of the two permissions was checked.
                        if (grantResults[i] == 0) {
                            hasPermission = true;
                        } else if (grantResults[i] == -1) {
                            /**
                             * Permission denied and no rationale to show
                             */
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                                ((Common) Common.appContext).markLocationPermDenied();
                            }
                        }
                    }
                }
            }

            // Re-enumerate devices once the connect permission is granted
            if (MiscUtils.hasBluetoothConnectPermission(activity)) {
                // Device re-enumeration runs whenever connect permission is held, even if the scan
                // permission was refused.
                BluetoothManager2.getInstance().reEnumerateDevices();
            }

            // start Ble setup if user granted the BLE scan permission
            if (hasPermission) {
                startBleSetup();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // These three registrations are undone one by one in onPause.
        SXFIDeviceManager.getInstance().registerMyDevicesListener(personalizationCallback);
        SXFIDeviceManager.getInstance().registerActiveCtDeviceListener(deviceStateCallback);
        SXFIDeviceManager.getInstance().registerPersonalizationListener(scanCallback);

        BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
        FragmentActivity activity = getActivity();
        // Only a permission state of 0 counts as permission here.
        boolean hasPermission = bleConnectionManager.getBlePermissionState(activity) == 0;

        // Below Android 12, BLE setup also needs GPS enabled
        boolean startSetup = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            startSetup = isGpsEnabled();
        }

        if (hasPermission && startSetup) {
            startBleSetup();
        }

        ArrayList<ProductConfig> products = SXFIDeviceManager.getInstance().myDevices;
        String title = getString(R.string.title_my_devices);
        // Needs deviceAdapter from onActivityCreated; the list is replaced with the title row and
        // the current saved devices.
        deviceAdapter.replaceItems(title, products);

        // The available-devices list is rebuilt on every resume, even when BLE setup was skipped
        // above.
        refreshDeviceList();
        /**
         * Register screen view
         */
        AppUtils.logScreenView(getActivity(), "ManageMyDevicesView");
    }

    /**
     * Returns false when there is no context, no location service, or the query throws; otherwise
     * it returns whether the GPS provider is on.
     */
    public final boolean isGpsEnabled() {
        Context localContext = getContext();
        if (localContext == null) {
            return false;
        }
        LocationManager localLocationManager =
                (LocationManager)localContext.getSystemService(Context.LOCATION_SERVICE);
        if (localLocationManager == null) {
            return false;
        }
        try {
            return localLocationManager.isProviderEnabled("gps");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Dismiss process dialog for BLE pairing
     */
    public final void dismissDialog() {
        handler.post(new ManageDevicesRunnable(this,0));
    }

    public final void updateFocusOnAvailableDevices() {
        Logger.info("ManageMyDevicesFragment", "updateDeviceFocusOnAvailableDevices>");
        handler.post(new ManageDevicesRunnable(this,2));
    }

    /**
     * The checks run in order (activity, GPS below Android 12, scan permission, Bluetooth on), and
     * each failing check shows a message row instead of devices and hides the progress bar. For
     * example, on Android 11 with GPS off the location message is shown even if Bluetooth is off.
     */
    public final void refreshDeviceList() {
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && !isGpsEnabled()) {
            availableAdapter.updateItems(getString(R.string.msg_enable_location_service), null);
            progressBar.setVisibility(View.GONE);
            return;
        }

        ArrayList<String> permissions = MiscUtils.getBluetoothPermissions();
        boolean hasPermission = MiscUtils.hasBluetoothScanPermission(activity);
        if (!hasPermission) {
            // The message is chosen by whether the required permission list includes
            // BLUETOOTH_SCAN rather than by the Android version.
            if (permissions.contains(Manifest.permission.BLUETOOTH_SCAN)) {
                availableAdapter.updateItems(getString(R.string.msg_show_bluetooth_scan_permission_content), null);
            } else {
                availableAdapter.updateItems(getString(R.string.msg_show_location_access_permission_content), null);
            }
            progressBar.setVisibility(View.GONE);
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Devices are listed and the progress bar shown only when the adapter exists, is enabled
        // and reports STATE_ON.
        if (adapter != null && adapter.isEnabled() && adapter.getState() == BluetoothAdapter.STATE_ON) {
            ArrayList<BluzDeviceBase> non_sxfi_devices = BleConnectionManager.getInstance().getNonSxfiDevices();
            availableAdapter.updateItems(getString(R.string.title_available_devices), non_sxfi_devices);
            progressBar.setVisibility(View.VISIBLE);
            return;
        }
        // The turn-on message is formatted with the app name.
        String msg = getString(R.string.msg_bluetooth_turn_on_lollipop, getString(R.string.app_name));
        availableAdapter.updateItems(msg, null);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Show device connection dialog
     */
    public final void showConnectDialog() {
        // Returns without showing anything if the dialog is already showing, no saved BLE device
        // exists, or no activity is attached, so at most one connect dialog is shown.
        FragmentActivity activity = getActivity();
        SxfiDevice device = DeviceManager.getInstance().bleDevice;
        if (connectDialog != null && connectDialog.isShowing()) {
            return;
        }

        if (device == null) {
            return;
        }

        if (activity == null) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        View dlg = inflater.inflate(R.layout.dialog_layout, null);
        TextView title = dlg.findViewById(R.id.title);
        title.setText(R.string.title_connect_to_devices);

        TextView message = dlg.findViewById(R.id.message);
        // The message shows the product's revised name, built from its display name, address and
        // transport, followed by the address.
        String connectMessage = getString(R.string.msg_connect_to_devices, MiscUtils.getProductRevisedName(device.getDisplayName(), device.productInfo.getAddress(), device.transport), device.productInfo.getAddress());
        message.setText(connectMessage);

        Button primary = dlg.findViewById(R.id.primary);
        primary.setText(R.string.msg_connect);
        primary.setOnClickListener(connectClickListener);

        Button secondary = dlg.findViewById(R.id.secondary);
        secondary.setText(R.string.msg_connect_cancel);
        secondary.setOnClickListener(cancelClickListener);

        // Kept in connectDialog so that ManageDevicesRunnable case 0 and onPause can dismiss it.
        connectDialog = MiscUtils.showDialogWithView(activity, dlg);

        /**
         * Stop the pending personalization runnable while the connection dialog is displayed
         */
        SXFIDeviceManager sxfiManager = SXFIDeviceManager.getInstance();
        // The pending personalization start is removed while the dialog is shown; this method does
        // not post it again.
        sxfiManager.handler.removeCallbacks(sxfiManager.personalizationStartTask);
    }
}
