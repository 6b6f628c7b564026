/*
 * Handles the buttons of the firmware-update, error and prompt dialogs shown by a BaseActivity,
 * with kind choosing the dialog and action. The firmware paths read the activity's firmwareInfo
 * and the active device from SXFIDeviceManager. They then start a firmware download, record the
 * device for a later snackbar entry, or resume device setup. Setup resumes through
 * continueSetupAfterFWUpdateCheck only while no firmware check is in progress. Error and prompt
 * dismissals clear the activity's dialog reference only when that dialog was showing.
 */
package app.ui.callbacks;

import android.app.Dialog;
import android.view.View;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIFirmwareInfo;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import app.device.CtDeviceWrapper2;
import app.util2.MiscUtils;
import logging.Logger;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;
import firmware.DeviceEntry;

import java.util.ArrayList;

public final class FirmwareDialogClickListener implements View.OnClickListener {

    public final int kind;
    public final BaseActivity activity;

    public FirmwareDialogClickListener(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            // Kind 0, the positive firmware button: with no active device, nothing more happens
            // after the dialog closes.
            case 0: {
                BaseActivity base = this.activity;
                base.deviceDialog.dismiss();
                CtDeviceWrapper2 device = SXFIDeviceManager.getInstance().activeDevice;
                if (device == null) return;
                SXFIFirmwareInfo fw = base.firmwareInfo;
                // No firmware info, or info without an available firmware, means there is nothing
                // to download.
                if (fw == null || !fw.isFWAvailable()) {
                    Logger.getInstance().debug("FWDialog.onPositiveClick> fw data is null or fw data not available (possibly only vendor info)");
                    boolean inProgress = device.fwCheckInProgress;
                    if (!inProgress) {
                        device.continueSetupAfterFWUpdateCheck();
                        return;
                    }
                } else {
                    // fw is available
                    Common common = (Common) Common.appContext;
                    Boolean isLatest = common.cachedFlag;
                    Logger.getInstance().debug("FWDialog.onPositiveClick> isAppUpdatedToLatest: " + isLatest);

                    // A null cachedFlag counts as up to date, so a failed check still lets the
                    // download start; only an explicit false blocks it.
                    if (isLatest == null || isLatest) {
                        // app is latest version OR we fail to check
                        Logger.getInstance().debug("FWDialog.onPositiveClick> app installed is latest / updated OR we fail to check, continue fw update");
                        boolean downloaded = device.startFirmwareDownload();
                        // A refused download shows an error built from the firmware's minimum
                        // battery value, then resumes setup as if no update had been chosen.
                        if (!downloaded) {
                            base.dismissDeviceDialog();
                            BaseActivity.showErrorDialog(base, base.getString(2131886276), base.getString(2131886275, base.firmwareInfo.getMinBatt()));
                            boolean inProgress = device.fwCheckInProgress;
                            if (!inProgress) {
                                device.continueSetupAfterFWUpdateCheck();
                                return;
                            }
                        }
                    } else {
                        // app is not latest version
                        Common common2 = (Common) Common.appContext;
                        Logger.getInstance().debug("FWDialog.onPositiveClick> app installed is not latest app store version: " + common2.prefillUserIdCache);
                        String cachedVersion = common2.prefillUserIdCache;
                        // The error dialog is shown only when prefillUserIdCache holds a value;
                        // the setup resume below runs either way.
                        if (cachedVersion != null) {
                            MiscUtils.showDeviceErrorDialog(base, cachedVersion);
                        }
                        boolean inProgress = device.fwCheckInProgress;
                        if (!inProgress) {
                            device.continueSetupAfterFWUpdateCheck();
                            return;
                        }
                    }
                }
                return;
            }
            // Kind 1, declining the update: the device and its firmware are recorded before setup
            // resumes or the device is released.
            case 1: {
                BaseActivity base = this.activity;
                base.dismissDeviceDialog();
                CtDeviceWrapper2 device = SXFIDeviceManager.getInstance().activeDevice;
                if (device != null && base.firmwareInfo != null) {
                    ArrayList deviceInfoList = SXFIDeviceManager.getInstance().deviceInfoList;

                    SXFIDeviceManager devMgr = SXFIDeviceManager.getInstance();
                    String vCode = base.firmwareInfo.getReadableVerCode();
                    SXFIProductTransport transport = device.transport;
                    String address = device.address;
                    // An existing entry is matched on readable version code, address and
                    // transport. A new DeviceEntry is built and appended only when none matches.
                    DeviceEntry existing = devMgr.findDeviceInfo(vCode, address, transport);

                    DeviceEntry entry = existing == null ? new DeviceEntry(device.getDeviceName(), base.firmwareInfo, transport, address) : existing;

                    if (existing == null) {
                        SXFIDeviceManager.getInstance().deviceInfoList.add(entry);

                        // add snackbar item
                        int index = deviceInfoList.size() - 1;
                        base.addDeviceSnackbarItem(index, device.getDeviceName(), base.firmwareInfo.getReadableVerCode(), true);
                    }

                    boolean inProgress = device.fwCheckInProgress;
                    if (!inProgress) {
                        device.continueSetupAfterFWUpdateCheck();
                        return;
                    }
                    // While a firmware check is in progress, a BLE device that is not HW+ is
                    // disconnected unless both transports are ready. The active device is then
                    // cleared for every transport.
                    if (transport == SXFIProductTransport.BLE) {
                        // BLE device
                        boolean hwPlus = device.isSxfiHwPlusDevice();
                        if (!hwPlus) {
                            DeviceManager devMgr2 = DeviceManager.getInstance();
                            boolean dualReady = devMgr2.isDualTransportReady();
                            if (!dualReady) {
                                DeviceManager.getInstance().disconnectBLEDevice();
                            }
                        }
                    }
                    SXFIDeviceManager.getInstance().setActiveCtDevice(null);
                }
                return;
            }
            case 2: {
                BaseActivity base = this.activity;
                // Kind 2: the error dialog is dismissed only while the activity is not finishing;
                // a USB device still at event 0 is then released as the active device.
                boolean finishing = base.isFinishing();
                if (!finishing) {
                    Dialog dialog = base.errorDialog;
                    if (dialog != null) {
                        boolean showing = dialog.isShowing();
                        if (showing) {
                            base.errorDialog.dismiss();
                            base.errorDialog = null;
                        }
                    }
                }
                CtDeviceWrapper2 device = SXFIDeviceManager.getInstance().activeDevice;
                if (device != null) {
                    SXFIProductTransport usb = SXFIProductTransport.USB;
                    SXFIProductTransport deviceTransport = device.transport;
                    if (deviceTransport == usb) {
                        CtDeviceWrapper2 ctDevice = device;
                        int activeEvent = ctDevice.activeEvent;
                        if (activeEvent == 0) {
                            SXFIDeviceManager.getInstance().setActiveCtDevice(null);
                        }
                    }
                }
                return;
            }
            default: {
                BaseActivity base = this.activity;
                // Default kind: a prompt dialog that exists but is not showing keeps its
                // reference.
                android.app.Dialog dialog = base.promptDialog;
                if (dialog != null) {
                    boolean showing = dialog.isShowing();
                    if (showing) {
                        base.promptDialog.dismiss();
                        base.promptDialog = null;
                    }
                }
                return;
            }
        }
    }

}
