/*
 * Base activity that shows and dismisses the app's shared dialogs, keeps a container of per-device
 * snackbar rows, and connects the screen to the device, session and broadcast listeners of the
 * singleton managers. Listeners are registered in onResume and removed in onPause, so they are
 * attached only while the activity is in the foreground. Snackbar requests first check
 * SXFIDeviceManager.snackBarAllowed and dismiss the snackbar when it is false; otherwise they post
 * a runnable to mainHandler, so the change happens on the looper the activity was built on.
 * Permission checks work out a state for each permission, request the ones needing no rationale
 * with code 1000, or else show a rationale dialog, and results return through
 * onRequestPermissionsResult. The app-config status from the account manager callback is stored on
 * the application object, and handleAppConfigStatus then acts on it.
 */
package app.ui.callbacks;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dallevo.ConnectionTask;
import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;
import app.device.SxfiDevice;
import app.device2.MultiCallback;
import app.dispatch.DispatchAdapter;
import app.receiver.MultiplexedReceiver;
import app.ui.BackHandler;
import logging.Logger;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIFirmwareInfo;
import com.fennolor.sxfireadyhostsdk.SXFIProcess;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import com.fennolor.sxfireadyhostsdk.interfaces.SXFIAccountMgrStatusCallback;
import sxfi.device.BleConnectionManager;
import sxfi.device.BluetoothManager2;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;
import firmware.DeviceEntry;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Subclasses inherit all dialog, snackbar and permission handling; as the
 * SXFIAccountMgrStatusCallback it also receives onAppConfigStatus and onActiveSXFIUser.
 */
public abstract class BaseActivity extends AppCompatActivity implements SXFIAccountMgrStatusCallback {

    /**
     * Built only by showLoadingDialog while null and reset to null by dismissLoadingDialog, so a
     * null value is what allows a new loading dialog to be built.
     */
    public AlertDialog loadingDialog;
    /**
     * Holds the store-update prompt from status 1; status 0 dismisses it but leaves the reference
     * in place.
     */
    public AlertDialog updatePrompt;
    /**
     * A non-null value stops status 4 from stacking a second blocking network dialog; status 0
     * dismisses it and clears it so a later outage can show it again.
     */
    public AlertDialog networkDialog;
    public BackHandler backHandler;
    /**
     * Set after the first update prompt, so any later status 1 shows the "check later" dialog
     * instead of a second store prompt.
     */
    public boolean promptShown;

    public AlertDialog deviceDialog;
    public AlertDialog progressDialog;
    /**
     * Set by showProgressDialog to views inside the current progress layout, so they refer to the
     * latest progress dialog built.
     */
    public TextView progressPercent;
    public ProgressBar progressBar;
    public TextView progressDetail;
    public AlertDialog errorDialog;

    public AlertDialog promptDialog;

    public RelativeLayout snackbarContainer;

    public Snackbar snackbar;

    /**
     * Default selected menu item, replaced in onCreate when the launching intent carries an id.
     */
    public int menuItemId = R.id.activity_home;

    public AlertDialog pendingDialog = null;

    public boolean bannerEnabled = true;
    /**
     * When false, onResume does not show the setup or personalizing snackbar for the active
     * device.
     */
    public boolean snackbarEnabled = true;
    /**
     * When false, showBleConnectingSnackbarIfNecessary posts nothing.
     */
    public boolean bleSnackbarEnabled = true;

    public static final ArrayList sharedList = new ArrayList<>();

    /**
     * Builds a dialog only when none exists or the stored one is hidden, so repeat calls while it
     * is showing neither stack dialogs nor change the message. It also turns on keep-screen-on,
     * which dismissProgressDialog turns off again.
     */
    public static void showProgressDialog(BaseActivity activity, String message) {
        if (activity.progressDialog == null || !activity.progressDialog.isShowing()) {
            // Inflate the custom layout
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_progress, null);

            // Set the progress title
            TextView title = dialogView.findViewById(R.id.progress_title);
            title.setText(R.string.progress_waiting);

            // Set the progress message
            TextView messageTextView = dialogView.findViewById(R.id.progress_msg);
            messageTextView.setText(message);

            activity.progressPercent = dialogView.findViewById(R.id.progress_percent);
            activity.progressPercent.setText("");

            activity.progressBar = dialogView.findViewById(R.id.progress_bar);

            // Change the color of the progress indicator
            Drawable progressDrawable = activity.progressBar.getProgressDrawable().mutate();
            progressDrawable.setColorFilter(activity.getColor(R.color.text_highlight_gold), PorterDuff.Mode.SRC_IN);
            activity.progressBar.setProgressDrawable(progressDrawable);

            activity.progressDetail = dialogView.findViewById(R.id.progress_detail);

            // Stored so dismissProgressDialog and onDestroy can close it later.
            activity.progressDialog = MiscUtils.showDialogWithView(activity, dialogView);

            // Keep the screen on when showing the dialog
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Builds a new dialog on every call and overwrites errorDialog, so only the latest error
     * dialog can be dismissed through the field.
     */
    public static void showErrorDialog(BaseActivity activity, String title, String message) {
        // Inflate the custom layout
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_error, null);

        // Set the title text
        TextView titleTextView = dialogView.findViewById(R.id.title);
        titleTextView.setText(title);

        // Set the message text
        TextView messageTextView = dialogView.findViewById(R.id.message);
        messageTextView.setText(message);

        // Get references to the buttons
        Button okButton = dialogView.findViewById(R.id.ok_button);
        okButton.setText(R.string.label_ok);
        // dismissClick is a FirmwareDialogClickListener built with kind 2; the cancel button is
        // hidden, so this is the only action.
        okButton.setOnClickListener(activity.dismissClick);

        Button cancelButton = dialogView.findViewById(R.id.cancel_button);
        cancelButton.setVisibility(View.GONE);

        activity.errorDialog = MiscUtils.showDialogWithView(activity, dialogView);
    }

    /**
     * uid is an index into deviceInfoList: onResume tags each row with its list index, so the
     * entry at that index is disabled and the row with the matching Integer tag is removed. The
     * container is hidden only when no entry is still enabled.
     */
    public final void hideDeviceItem(int uid) {
        ((DeviceEntry) SXFIDeviceManager.getInstance().deviceInfoList.get(uid)).enabled = false;

        // Change from SnackBar
        View itemView = snackbarContainer.findViewWithTag(uid);

        // Remove the item view from the layout
        snackbarContainer.removeView(itemView);
        if (snackbarContainer != null) {
            // Returns at the first enabled entry, leaving the container visible while any device
            // row should remain.
            for (DeviceEntry info : (ArrayList<DeviceEntry>) SXFIDeviceManager.getInstance().deviceInfoList) {
                if (info.enabled) return;
            }
            snackbarContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Disables the first USB entry in deviceInfoList and removes the row tagged with its index.
     * With no USB entry the index stays -1 and no entry is disabled. Example: list [BLE, USB, USB]
     * gives index 1, so entry 1 is disabled and row 1 removed; entry 2 is still enabled, so the
     * container stays visible.
     */
    public final void hideUsbItem() {
        int uid = -1;
        for (int i = 0; i < SXFIDeviceManager.getInstance().deviceInfoList.size(); i++) {
            if (((DeviceEntry) SXFIDeviceManager.getInstance().deviceInfoList.get(i)).transport == SXFIProductTransport.USB) {
                uid = i;
                break;
            }
        }

        if (uid > -1) {
            ((DeviceEntry) SXFIDeviceManager.getInstance().deviceInfoList.get(uid)).enabled = false;
        }

        // Change from SnackBar
        uid = -1;
        // The index is looked up again here to find the row tag to remove.
        for (int i = 0; i < SXFIDeviceManager.getInstance().deviceInfoList.size(); i++) {
            if (((DeviceEntry) SXFIDeviceManager.getInstance().deviceInfoList.get(i)).transport == SXFIProductTransport.USB) {
                uid = i;
                break;
            }
        }

        View itemView = null;
        if (snackbarContainer != null) {
            itemView = snackbarContainer.findViewWithTag(uid);

            // Remove the item view from the layout
            snackbarContainer.removeView(itemView);
            for (DeviceEntry info : (ArrayList<DeviceEntry>) SXFIDeviceManager.getInstance().deviceInfoList) {
                if (info.enabled) return;
            }
            snackbarContainer.setVisibility(View.GONE);
        }
    }

    //==========================================================================
    // Local Broadcast Receivers
    //==========================================================================

    /* BroadcastReceiver for the app ID expiry broadcast */
    public final MultiplexedReceiver appIdReceiver = new MultiplexedReceiver(1, this);

    //==========================================================================
    // Fields
    //==========================================================================

    public final Handler mainHandler = new Handler();

    /**
     * Filled in onCreate from string resources, so the texts follow the current locale.
     */
    public String titleText;
    public String messageText;

    @Override
    public void onCreate(Bundle arg0) {
        // super.onCreate must run first so the activity is set up before its intent and resources
        // are read.
        super.onCreate(arg0);

        // When no menu id was passed in the extras, the default menu item is kept.
        Bundle intent_extras = getIntent().getExtras();
        if (intent_extras != null){
            // The stored default is also the fallback value, so a missing key keeps
            // R.id.activity_home.
            menuItemId = intent_extras.getInt("BaseActivity.MENU_ITEM_ID", menuItemId);
        }

        // Store notification titles locally to support localization
        titleText = getString(R.string.title_redirection);
        messageText = getString(R.string.message_redirection);
    }

    @Override
    public void onDestroy() {
        // When the activity is finishing, the isFinishing guards make the device, error and
        // progress dismissals return without acting, so those dialogs are dismissed directly here.
        dismissAllDialogs();
        // These three dismiss calls have no isFinishing guard, so dialogs are closed before the
        // window goes away even when the guarded helpers above did nothing.
        if (deviceDialog != null) deviceDialog.dismiss();
        if (errorDialog != null) errorDialog.dismiss();
        if (progressDialog != null) progressDialog.dismiss();
        // dismissLoadingDialog has no isFinishing guard, so it always closes a showing loading
        // dialog here.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unregister the listener for broadcasts
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appIdReceiver);

        SXFIDeviceManager.getInstance().unregisterActiveCtDeviceListener(deviceListener);
        DeviceManager.getInstance().unregisterDeviceConnectionCallback(licenseListener);
        SXFIDeviceManager.getInstance().unregisterMyDevicesListener(stateListener);

        // Remove device session listeners
        CtDeviceWrapper2 ctDevice = SXFIDeviceManager.getInstance().usbCtDevice;
        if (ctDevice != null) {
            // The same usbCtDevice lookup as in onResume, so the listener added there is the one
            // removed.
            ctDevice.unregisterCtDeviceInfoListener(sessionListener);
        }

        ctDevice = SXFIDeviceManager.getInstance().activeDevice;
        if (ctDevice != null) {
            // Detaches sessionCallback so the active device stops calling into a paused activity;
            // onResume sets it again.
            ctDevice.callback = null;
        }

        // resetRunnable is true only on this pause path; the resume paths pass false.
        dismissSnackbar("BaseActivity> onPause>", true);

        super.onPause();
    }

    public final OutputRouter deviceListener = new OutputRouter(1, this);

    public final SxfiEventDispatcher sessionListener = new SxfiEventDispatcher(1, this);

    public final MultiCallback sessionCallback = new MultiCallback(1, this);

    /**
     * Logs the caller and posts a FlagDispatch carrying resetRunnable to mainHandler, so the
     * dismissal runs later on the handler and not inside this call.
     */
    public final void dismissSnackbar(String callerTag, boolean resetRunnable) {
        Logger.debug("BaseActivity", "dismissSnackbar> callerTag: ".concat(callerTag));

        FlagDispatch r = new FlagDispatch(this, resetRunnable, 0);
        mainHandler.post(r);
    }

    public boolean resumedOnce = false;

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED");
        // Only the app-ID-expired action is routed to appIdReceiver; onPause unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(appIdReceiver, intentFilter);

        // Dismiss the progress dialog, if needed
        if (!SXFIDeviceManager.getInstance().busy) {
            // keepProgress is cleared first because dismissProgressDialog leaves the dialog open
            // while it is true.
            keepProgress = false;
            dismissProgressDialog();
        }

        if (SXFIDeviceManager.getInstance().usbCtDevice == null) {
            // With no USB device connected, any USB row left over from before is removed.
            hideUsbItem();
        }

        boolean isAllowed;
        ArrayList items = SXFIDeviceManager.getInstance().deviceInfoList;
        // Configure buttons are disabled while the manager is personalizing.
        isAllowed = SXFIDeviceManager.getInstance().personalizing ? false:true;

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                DeviceEntry info = (DeviceEntry) items.get(i);

                // A row is rebuilt for each enabled entry that is BLE, or USB with a USB device
                // present. Example: an enabled USB entry with usbCtDevice null is skipped, since
                // hideUsbItem above has already removed its row.
                if (info != null && info.enabled && ((
                    info.transport == SXFIProductTransport.USB
                        && SXFIDeviceManager.getInstance().usbCtDevice != null)
                        || info.transport == SXFIProductTransport.BLE
                )) {
                    if (snackbarContainer != null) {
                        // The old row with the same tag is removed before re-adding, so repeated
                        // resumes do not duplicate rows.
                        snackbarContainer.removeView(snackbarContainer.findViewWithTag(i));
                    }
                    String pversion = info.firmwareInfo.getReadableVerCode();
                    // The row tag is the list index i, which hideDeviceItem and the row buttons
                    // rely on.
                    addDeviceSnackbarItem(i, info.deviceName, pversion, isAllowed);
                }
            }
        }

        // Scan BT devices, if permissions allow
        if (MiscUtils.hasBluetoothConnectPermission(this)) {
            // Re-enumeration is skipped without the Bluetooth connect permission; the 1000 request
            // result calls it again once that permission is granted.
            BluetoothManager2.getInstance().reEnumerateDevices();
        }

        SXFIDeviceManager.getInstance().registerActiveCtDeviceListener(deviceListener);

        CtDeviceWrapper2 ctDevice = SXFIDeviceManager.getInstance().activeDevice;
        if (ctDevice != null) {
            // Reattaches the callback that onPause cleared.
            ctDevice.callback = sessionCallback;

            if (snackbarEnabled) {
                // Setup takes precedence: the device's progressPercent is passed on to the setup
                // snackbar.
                if (ctDevice.setupRequired) {
                    showDeviceSetupSnackbar(ctDevice.progressPercent);
                } else {
                    // The personalizing snackbar needs all three conditions. Example: state 1 with
                    // pending and ready both true still falls through to a dismiss.
                    if (ctDevice.personalizationState != 1 && ctDevice.personalizationPending && ctDevice.personalizationReady) {
                        showPersonalizingSnackbar(ctDevice.personalizationPercentage);
                    } else {
                        dismissSnackbar("BaseActivity> onResume>", false);
                    }
                }
            }
        } else {
            dismissSnackbar("BaseActivity> onResume>", false);
        }

        // Register session listeners as long as they aren't null
        ctDevice = SXFIDeviceManager.getInstance().usbCtDevice;
        if (ctDevice != null) {
            // Paired with the unregister in onPause on the same usbCtDevice.
            ctDevice.registerCtDeviceInfoListener(sessionListener);
        }

        // Kickstart the general BLE discovery, if active
        if (BleConnectionManager.getInstance().generalDiscoveryActive) {
            // Discovery is restarted only when the BLE manager already marks general discovery as
            // active.
            BleConnectionManager.getInstance().startDiscovery();
        }

        // Register a listener for MyDevices changes
        SXFIDeviceManager.getInstance().registerMyDevicesListener(stateListener);

        DeviceManager.getInstance().registerDeviceInfoListener(licenseListener);

        // Show BLE connecting Snackbar as necessary
        showBleConnectingSnackbarIfNecessary();

        Logger.debug("BaseActivity", "checkBLEPermissionsIfNecessary>");
        SxfiDevice sxfiDevice = DeviceManager.getInstance().activeDevice;

        // Only a hardware-plus active device triggers the check here, with BLE scan but not audio;
        // the boolean result is not used.
        if (sxfiDevice!=null && sxfiDevice.isHardwarePlus()) {
            checkAppRequiredPermissions(false, true);
        }
    }

    /**
     * Display product Snackbar as necessary
     */
    public final void blinkSnackbar() {
        // The snackBarAllowed gate is the same one used by every snackbar show method below; when
        // it is false the snackbar is dismissed instead.
        boolean isAllowed = SXFIDeviceManager.getInstance().snackBarAllowed;
        if (!isAllowed) {
            Logger.debug("BaseActivity", "blinkSnackbar> Show / blink snackbar not allowed");
            dismissSnackbar("BaseActivity> blinkSnackbar>", false);
            return;   // Not to blink
        }

        // SnackbarRunnable2 kind 1 performs the blink on the main handler.
        Runnable blinkRunnable = new SnackbarRunnable2(this, 1);
        mainHandler.post(blinkRunnable);
    }

    /** The equalizer's "GEQ not supported" message (SnackbarRunnable2 kind 0), posted to the main handler. */
    public final void showGEQNotSupportedSnackbar() {
        mainHandler.post(new SnackbarRunnable2(this, 0));
    }

    /**
     * stateListener, licenseListener and the three listeners above are built once per activity
     * with this, so the same instances can be registered in onResume and removed in onPause.
     */
    public final ActivityEventHandler stateListener = new ActivityEventHandler(0, this);

    public final DeviceStateListener licenseListener = new DeviceStateListener(1, this);

    /**
     * While true, dismissProgressDialog leaves the progress dialog open; onResume clears it when
     * the manager is not busy.
     */
    public boolean keepProgress;

    public boolean pendingRestart;
    public boolean pendingStart;

    /**
     * Kinds 0 to 3 of FirmwareDialogClickListener are held as fields so dialog buttons reuse the
     * same instances; kind 2 closes the error dialog and kind 3 backs the info dialog.
     */
    public final FirmwareDialogClickListener actionClick = new FirmwareDialogClickListener(this, 0);

    public final FirmwareDialogClickListener altActionClick = new FirmwareDialogClickListener(this, 1);

    public final FirmwareDialogClickListener dismissClick = new FirmwareDialogClickListener(this, 2);

    public SXFIFirmwareInfo firmwareInfo;


    /**
     * Visibility rule: a cached ProductConfig's visible flag decides; with no cached config a
     * hardware device is hidden, while a hardware-plus device stays visible. Example: a hardware
     * device with no cached entry gives isVisible false, so nothing is posted.
     */
    public final void showBleConnectingSnackbarIfNecessary() {
        Logger.debug("BaseActivity", "showBleConnectingSnackbarIfNecessary>");

        // Show Snackbar if the device needs to be connecting
        SxfiDevice sxfiDevice = DeviceManager.getInstance().activeDevice;
        boolean isHardware = false;
        boolean isHardwarePlus = false;
        boolean isVisible = true;
        if (sxfiDevice != null) {
            isHardware = sxfiDevice.isHardware();
            isHardwarePlus = sxfiDevice.isHardwarePlus();

            ProductConfig productConfig = SXFIDeviceManager.getInstance().findCachedDeviceByAddress(sxfiDevice.uniqueId);
            // Hide SnackBar if device is not marked as visible
            if (productConfig != null) {
                isVisible = productConfig.visible;
            } else if (isHardware) {
                isVisible = false;
            }
        }

        // isHardware and isHardwarePlus stay false when sxfiDevice is null, so the && chain stops
        // before sxfiDevice.isUsb() is reached with a null device.
        if ((isHardware || isHardwarePlus) && DeviceManager.getInstance().bleDevice == null
                && bleSnackbarEnabled && !sxfiDevice.isUsb() && isVisible) {
            Logger.debug("BaseActivity", "showBLEConnectingSnackbar>");
            // Posted only while no BLE device is connected, which is the connecting state the
            // snackbar reports.
            mainHandler.post(new SnackbarRunnable(this, 1));
        }
    }

    /**
     * The int is passed unchanged into SnackbarNotifier kind 0; onResume supplies the device's
     * personalizationPercentage here.
     */
    public final void showPersonalizingSnackbar(int deviceId) {
        boolean isAllowed = SXFIDeviceManager.getInstance().snackBarAllowed;
        if (!isAllowed) {
            Logger.debug("BaseActivity", "showDevicePersonalizingSnackbar> Show snackbar not allowed");
            dismissSnackbar("BaseActivity> showDevicePersonalizingSnackbar>", false);
            return;    // Not to show
        }

        Runnable showPersonalizingRunnable = new SnackbarNotifier(this, deviceId, 0);
        mainHandler.post(showPersonalizingRunnable);
    }

    /**
     * Same gate as the personalizing snackbar, but SnackbarNotifier kind 1; onResume passes the
     * device's progressPercent.
     */
    public final void showDeviceSetupSnackbar(int deviceId) {
        boolean isAllowed = SXFIDeviceManager.getInstance().snackBarAllowed;
        if (!isAllowed) {
            Logger.debug("BaseActivity", "showDeviceSetupSnackbar> Show snackbar not allowed");
            dismissSnackbar("BaseActivity> showDeviceSetupSnackbar>", false);
            return;   // Not to show
        }

        Runnable showSetupRunnable = new SnackbarNotifier(this, deviceId, 1);
        mainHandler.post(showSetupRunnable);
    }

    /**
     * Returns without adding a row when name or fwversion is null. The tag goes on the row, the
     * configure button and the close button, so configureClick, removeClick and hideDeviceItem can
     * map a click back to the deviceInfoList index.
     */
    public final void addDeviceSnackbarItem(int tag, String name, String fwversion, boolean isConfigAllowed) {
        if (name == null || fwversion == null) return;

        View itemView = getLayoutInflater().inflate(R.layout.device_snackbar_button_item, null);
        itemView.setTag(tag);

        // Set up the button
        TextView configureButton = itemView.findViewById(R.id.configure_button);
        // The resource is formatted with the version first and the name second.
        configureButton.setText(getString(R.string.device_item_text_ver,fwversion, name));
        configureButton.setEnabled(isConfigAllowed);
        configureButton.setOnClickListener(configureClick);
        configureButton.setTag(tag);

        // Set up the close button
        Button closeButton = itemView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(removeClick);
        closeButton.setTag(tag);

        // With no container the inflated row is simply dropped.
        if (snackbarContainer != null) {
            // Add the button item view to the layout
            snackbarContainer.addView(itemView);
            snackbarContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Text is chosen in layers: a generic default, the BLE variant when the Bluetooth list
     * contains the scan permission, then overrides when only audio or only BLE was denied.
     * Example: audio and BLE both denied with the scan permission present keeps the BLE texts.
     */
    public final void showPermissionRationale(boolean neverAgain, boolean audioDenied, boolean bleDenied) {
        ArrayList<String> permsToCheck = MiscUtils.getBluetoothPermissions();

        String title = getString(R.string.permission_perm_rationale_access_title);
        String message = getString(R.string.permission_perm_rationale_access_msg);

        if (permsToCheck.contains(BLUETOOTH_SCAN)) {
            title = getString(R.string.permission_ble_rationale_access_title);
            message = getString(R.string.permission_ble_rationale_access_msg);
        }

        if(audioDenied && !bleDenied){
            title = getString(R.string.permission_audio_rationale_access_title);
            message = getString(R.string.permission_audio_rationale_access_msg);
        }else if(!audioDenied && bleDenied){
            title = getString(R.string.permission_ble_only_rationale_access_title);
            message = getString(R.string.permission_ble_only_rationale_access_msg);
            // For BLE-only denial, the scan-specific texts replace the BLE-only ones whenever the
            // scan permission is in the list.
            if (permsToCheck.contains(BLUETOOTH_SCAN)) {
                title = getString(R.string.permission_ble_scan_only_rationale_access_title);
                message = getString(R.string.permission_ble_scan_only_rationale_access_msg);
            }
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so the dialog closes only through one of its buttons.
        builder.setCancelable(false);

        // OK
        builder.setPositiveButton(getString(R.string.ok), new DialogClickListener(this, 0));

        // With audio denied, the negative button is also labelled OK and gets its own listener
        // kind; otherwise it is a plain Cancel.
        if(audioDenied){
            builder.setNegativeButton(R.string.ok, new DialogClickListener(this, 1));
        }else{
            // Cancel
            builder.setNegativeButton(R.string.cancel, new ConfirmDialogListener(0));
        }

        // neverAgain selects a "never ask again" neutral button; otherwise
        // PermissionRequestListener gets both denial flags and the permission list.
        if(neverAgain){
            // Never Ask Again
            builder.setNeutralButton(getString(R.string.permission_never_ask_again), new DialogClickListener(this, 2));
        } else {
            builder.setNeutralButton(getString(2131886747), new PermissionRequestListener(this, audioDenied, bleDenied, permsToCheck));
        }

        builder.show();
    }

    /**
     * The timeout and error flags are passed unchanged into ConnectionTask kind 4, which runs on
     * the main handler.
     */
    public final void showPersonalizingCompleteSnackbar(boolean hadErrors, boolean hadTimeout) {
        boolean isAllowed = SXFIDeviceManager.getInstance().snackBarAllowed;
        if (!isAllowed) {
            Logger.debug("BaseActivity", "showPersonalizingCompleteSnackBar> Show snackbar not allowed");
            dismissSnackbar("BaseActivity> showPersonalizingCompleteSnackBar>", false);
            return;   // Not to display
        }

        ConnectionTask r = new ConnectionTask(4, this, hadErrors, hadTimeout);
        mainHandler.post(r);
    }

    /**
     * Does nothing while finishing, when nothing is showing, or while keepProgress is set. After a
     * dismissal the field is nulled so showProgressDialog builds a new dialog, and the
     * keep-screen-on flag it set is cleared.
     */
    public final void dismissProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing() && !keepProgress) {
                progressDialog.dismiss();

                progressDialog = null;

                // Allow the screen to time out when progress dialog is not displayed
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Non-cancelable dialog with one positive button handled by DialogActionListener2 kind 2.
     */
    public final void showMessageDialog(String title, String message) {
        // Create the alert dialog builder
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(2131886768, new DialogActionListener2(2));

        builder.show();
    }

    public final void dismissDeviceDialog() {
        // Guarded by isFinishing, which is why onDestroy also dismisses deviceDialog directly.
        if (!isFinishing()) {
            if (deviceDialog != null && deviceDialog.isShowing()) {
                deviceDialog.dismiss();
                deviceDialog = null;
            }
        }
    }

    /**
     * Covers the device, error and progress dialogs; the loading dialog is dismissed separately.
     */
    public final void dismissAllDialogs() {
        dismissDeviceDialog();
        if (!isFinishing()) {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
                errorDialog = null;
            }
        }
        dismissProgressDialog();
    }

    public final ViewClickListener configureClick = new ViewClickListener(this, 0);

    public final ViewClickListener removeClick = new ViewClickListener(this, 1);

    /**
     * Unlike the other dismiss helpers it has no isFinishing guard.
     */
    public final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Logger.debug("BaseActivity", "onRequestPermissionsResult> requestCode: " + requestCode);

        // Code 1000 comes from checkAppRequiredPermissions; BT_INIT_PERM_REQUEST_CODE belongs to
        // the initial Bluetooth request.
        switch (requestCode) {
            case 1000: {
                // Process the result(s)
                if (grantResults.length > 0) {
                    // permissions and grantResults are parallel arrays, so index i pairs a
                    // permission with its result.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (Manifest.permission.BLUETOOTH_CONNECT.equals(permissions[i])) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                // Granting connect allows the device scan that onResume skipped.
                                BluetoothManager2.getInstance().reEnumerateDevices();
                            } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                // A denial with no rationale allowed is taken as "never ask again"
                                // and recorded on the application object.
                                boolean mayShowPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                                if (!mayShowPermissionRationale) {
                                    ((Common) Common.appContext).markLocationPermDenied();
                                }
                            }
                        } else if (BLUETOOTH_SCAN.equals(permissions[i]) || Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                boolean mayShowPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                                if (!mayShowPermissionRationale) {
                                    ((Common) Common.appContext).markLocationPermDenied();
                                }
                            }
                        }
                    }
                }
                break;
            }

            case BT_INIT_PERM_REQUEST_CODE: {
                // Android 12 and later need the scan permission; earlier versions need fine
                // location instead.
                String requiredPerm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? BLUETOOTH_SCAN : Manifest.permission.ACCESS_FINE_LOCATION;
                // Starts from the current grant state, so a permission granted earlier still
                // counts even if it is not in this result.
                boolean perm_granted = MiscUtils.hasBluetoothScanPermission(this) ? true : false;
                Logger.debug("BaseActivity", ("onRequestPermissionsResult> isRequiredPermGranted: " + perm_granted));

                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (permissions[i].equals(requiredPerm)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                perm_granted = true;
                            } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                boolean mayShowPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                                if (!mayShowPermissionRationale) {
                                    // "Never ask again" is selected
                                    ((Common) Common.appContext).markLocationPermDenied();
                                }
                            }
                        }
                    }
                }

                if (perm_granted) {
                    String pendingAddress = DeviceManager.getInstance().pendingDisconnectAddress;
                    // After a grant, the address stored in pendingDisconnectAddress is handed to
                    // the BLE manager.
                    BleConnectionManager.getInstance().addRemoteDevice(pendingAddress);
                }
                break;
            }
        }
    }

    /**
     * Request code for the initial Bluetooth permission request, kept separate from 1000.
     */
    private static final int BT_INIT_PERM_REQUEST_CODE = 1002;

    /**
     * Same layout as showErrorDialog, but stored in promptDialog and closed through okClickAlt.
     */
    public final void showInfoDialog(String title, String message) {
        // Inflate the custom layout
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_error, null);

        // Set the title text
        TextView titleTextView = dialogView.findViewById(R.id.title);
        titleTextView.setText(title);

        // Set the message text
        TextView messageTextView = dialogView.findViewById(R.id.message);
        messageTextView.setText(message);

        // Get references to the buttons
        Button okButton = dialogView.findViewById(R.id.ok_button);
        okButton.setText(R.string.label_ok);
        okButton.setOnClickListener(okClickAlt);

        Button cancelButton = dialogView.findViewById(R.id.cancel_button);
        cancelButton.setVisibility(View.GONE);

        promptDialog = MiscUtils.showDialogWithView(this, dialogView);
    }

    @Override
    public void onBackPressed() {
        // A set backHandler can consume the press by returning true; with no handler or a false
        // return, the default back action runs.
        if (backHandler == null || !backHandler.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    public final FirmwareDialogClickListener okClickAlt = new FirmwareDialogClickListener(this, 3);

    public final void checkAppStoreVersion() {
        // Check the app store version, unless launched already
        if (!((Common) Common.appContext).launchedFlag) {
            SXFIAccountMgr.getInstance().queryAppStoreVersion(new DispatchAdapter(1, this));
        }
    }

    @Override
    public final void onAppConfigStatus(int status) {
        Logger.debug("BaseActivity", "onAppConfigChecked> " + status);
        // The loading dialog is closed first, since a status means the check has finished.
        dismissLoadingDialog();

        ((Common) Common.appContext).appConfigStatus = status;
        handleAppConfigStatus();

    }

    public final void handleAppConfigStatus() {
        // Status values not listed here cause no action.
        switch (((Common) Common.appContext).appConfigStatus) {
            case 0: {
                // Dismiss the store and network dialogs, if needed
                if (updatePrompt != null) updatePrompt.dismiss();
                if (networkDialog != null) {
                    networkDialog.dismiss();
                    networkDialog = null;
                }
                break;
            }
            case 1: {
                // Prompt the user for the store version update
                if (!promptShown) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    builder.setTitle(R.string.version_check_title);
                    builder.setMessage(R.string.version_check_message);
                    builder.setCancelable(false);
                    // The store button uses DialogActionListener2 kind 1 and the dialog is not
                    // cancelable, so the user must press it.
                    builder.setPositiveButton(R.string.version_check_store_button, new DialogActionListener2(1));

                    updatePrompt = builder.show();
                    promptShown = true;
                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    builder.setTitle(R.string.version_check_pending_title);

                    String storeInfoMsg = getString(R.string.check_for_updates_later_msg, getString(R.string.app_name_basic));
                    builder.setMessage(storeInfoMsg);
                    builder.setCancelable(false);

                    // This dialog's only button is handled by FinishActivityListener.
                    builder.setPositiveButton(2131886157, new FinishActivityListener(this, 0));
                    builder.show();
                }

                break;
            }
            case 3:
            case 5:
            case 6:
            case 7: {
                // Statuses 3, 5, 6 and 7 all go to the same denied-permissions handling.
                MiscUtils.handlePermissionsDenied(this);

                break;
            }
            case 4: {
                // With no network a single blocking dialog is shown; with a network the app config
                // is activated again, and a later status 0 closes the dialog.
                if (!MiscUtils.isNetworkConnected(this)) {
                    if (networkDialog == null) {
                        networkDialog = MiscUtils.showBlockingDialog(this, getString(R.string.network_connection_message), getString(R.string.network_connection_detail), false);
                    }
                } else {
                    SXFIProcess.getInstance().activateAppConfig(Common.appContext);
                }

                break;
            }
        }
    }

    public final void showLoadingDialog(boolean cancelable, boolean canceledOnTouchOutside) {
        // Builds only while the field is null, so calls made while a loading dialog exists do
        // nothing until dismissLoadingDialog clears it.
        if (loadingDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

            View layout = getLayoutInflater().inflate(R.layout.dialog_loading, null);
            builder.setView(layout);

            loadingDialog = builder.create();
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // getWindow() is checked because it can be null; the transparent background shows only
            // the inflated loading layout.
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }

            loadingDialog.show();
        }
    }

    /**
     * Part of the account-manager callback interface; the active user is not acted on here.
     */
    @Override
    public final void onActiveSXFIUser(SXFIUserInfo userInfo) {

    }

    /**
     * Permission name used for BLE scan checks on Android 12 and later, and compared against
     * result arrays and permission lists.
     */
    private static final String BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN";

    /**
     * Each permission gets a state: 0 means granted or not checked, 1 means a rationale should be
     * shown, 2 means request it. Returns true only when every state is 0. Example: on Android 12+
     * with connect granted and scan denied without a rationale, the state is 2, the scan
     * permission is requested with code 1000, and false is returned.
     */
    public final boolean checkAppRequiredPermissions(boolean checkAudio, boolean checkBLE) {
        int neverShowDlg = 0;
        int showDlg = 1;
        int reqPerm = 2;

        // The connect check is not optional, so the log always prints true for it.
        Logger.debug("BaseActivity", ("checkAppRequiredPermission> read: " + checkAudio + ", isCheckBtConnect: " + true + ", isCheckBleScan: " + checkBLE));

        // Permissions to be requested
        ArrayList<String> permsToCheck = new ArrayList<>();

        int audioState = neverShowDlg;
        int btConnectState = neverShowDlg;
        int bleScanState = neverShowDlg;

        // Audio (read) permission
        if (checkAudio && !MiscUtils.hasAudioReadPermission(this)) {
            // Check the storage permission for audio read
            String perm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
            boolean showPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
            if (showPermissionRationale) {
                audioState = showDlg;
            } else {
                audioState = reqPerm;
                permsToCheck.add(perm);
            }
        }

        // Bluetooth permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!MiscUtils.hasBluetoothConnectPermission(this)) {
                // Handle Android 12+
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_CONNECT);
                if (shouldShowRequestPermissionRationale) {
                    btConnectState = showDlg;
                } else {
                    btConnectState = reqPerm;
                    permsToCheck.add(Manifest.permission.BLUETOOTH_CONNECT);
                }
            }
        }

        // BLE scan permission
        if (checkBLE) {
            String perm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? BLUETOOTH_SCAN : Manifest.permission.ACCESS_FINE_LOCATION;
            // checkSelfPermission is used directly here, while the audio and connect checks use
            // MiscUtils helpers.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                boolean showPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
                if (showPermissionRationale) {
                    bleScanState = showDlg;
                } else {
                    bleScanState = reqPerm;
                    permsToCheck.add(perm);
                }
            }
        }

        // All requested permissions
        if (audioState == neverShowDlg && btConnectState == neverShowDlg && bleScanState == neverShowDlg) {
            return true;
        }

        // Request permissions as necessary
        if (!permsToCheck.isEmpty()) {
            String[] perms = permsToCheck.toArray(new String[0]);
            ActivityCompat.requestPermissions(this, perms, 1000);
        } else {
            boolean audioRationale = audioState == showDlg;
            // BLE rationale includes both scan and connect, so either triggers the BLE texts.
            boolean bleRationale = bleScanState == showDlg || btConnectState == showDlg;
            if (audioRationale || bleRationale) {
                showPermissionRationale(false, audioRationale, bleRationale);
            } else {
                boolean audioDenied = audioState != neverShowDlg;
                boolean bleDenied = bleScanState != neverShowDlg;
                showPermissionRationale(true, audioDenied, bleDenied);
            }
        }

        // False means a request or rationale dialog is now pending and the caller should not
        // proceed yet.
        return false;
    }
}
