/*
 * Receives firmware download results from the SDK and turns them into UI callbacks and transfer
 * work on the wrapped device. A successful download (code 100) queues the saved file as a transfer
 * task and starts it only when nextFwAction is 1. A failure reports false and moves setup on. The
 * start callback shows or updates a progress dialog on the activity behind the callback.
 */
package app.device;

import app.ui.callbacks.BaseActivity;

import app.device2.MultiCallback;

import logging.Logger;

import app.transfer.TransferTask;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnDownloadFWDataCompleteListener;

import sxfi.device.SXFIDeviceManager;

public final class FwDownloadHandler implements OnDownloadFWDataCompleteListener {
    public final CtDeviceWrapper2 device;

    public FwDownloadHandler(CtDeviceWrapper2 ctDeviceWrapper) {
        this.device = ctDeviceWrapper;
    }

    @Override // com.fennolor.sxfireadyhostsdk.interfaces.OnDownloadFWDataCompleteListener
    public final void onFWDataDownloadComplete(int code, String savePath, SXFIServerErrorInfo serverErrorInfo) {
        CtDeviceWrapper2 ctDeviceWrapper2 = this.device;
        // Only 100 counts as success; every other code takes the failure path below.
        if (code == 100) {
            Logger.getInstance().info("onFWDataDownload> success, path: " + savePath);
            MultiCallback callback = ctDeviceWrapper2.callback;
            if (callback != null) {
                callback.onFwDownloadCompleted(true);
            }
            // The callback hears of success even when there is no device object; in that case no
            // transfer task is queued.
            if (ctDeviceWrapper2.ctDevice == null) {
                Logger.getInstance().info("CtDeviceWrapper> sendFWToDevice> CtDevice is NULL!");
                return;
            }
            Logger.getInstance().info("CtDeviceWrapper> sendFWToDevice>");
            Logger.getInstance().info("CtDeviceWrapper> sendFWToDevice> fw: " + savePath);
            ctDeviceWrapper2.addTransferTask(new TransferTask(1, savePath));
            // The task is queued before this check, so with any other nextFwAction it stays queued
            // without being started here.
            if (ctDeviceWrapper2.nextFwAction == 1) {
                ctDeviceWrapper2.startTransferTask();
                return;
            }
            return;
        }
        Logger.getInstance().info("onFWDataDownload> failed, status code: " + code);
        MultiCallback callback2 = ctDeviceWrapper2.callback;
        if (callback2 != null) {
            callback2.onFwDownloadCompleted(false);
        }
        // With suppressContinue set, setup is left where it is after a failed download.
        if (!ctDeviceWrapper2.suppressContinue) {
            ctDeviceWrapper2.continueSetupAfterFWUpdateCheck();
        }
    }

    @Override // com.fennolor.sxfireadyhostsdk.interfaces.OnDownloadFWDataCompleteListener
    public final void onFWDataDownloadStarted() {
        MultiCallback callback = this.device.callback;
        if (callback != null) {
            callback.getClass();
            Logger.log("BaseActivity", "onFWDownloadStarted>", true);
            CtDeviceWrapper2 currentWrapper = SXFIDeviceManager.getInstance().activeDevice;
            CtDeviceWrapper2 defaultWrapper = SXFIDeviceManager.getInstance().usbCtDevice;
            String deviceName;
            // The name comes from the active device, else the USB device, else null, which leaves
            // the dialog detail text untouched.
            if (currentWrapper != null) {
                deviceName = currentWrapper.getDeviceName();
            } else if (defaultWrapper != null) {
                deviceName = defaultWrapper.getDeviceName();
            } else {
                Logger.warn("BaseActivity", "onFWDownloadStarted> device might be disconnected");
                deviceName = null;
            }
            BaseActivity activity = (BaseActivity) callback.target;
            // A dialog is created only when none exists, so repeated start events reuse it.
            if (activity.progressDialog == null) {
                BaseActivity.showProgressDialog(activity, deviceName);
            }
            if (deviceName != null) {
                activity.progressDetail.setText(activity.getString(2131886294, deviceName));
            }
        }
    }
}
