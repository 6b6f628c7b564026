/*
 * Runnable that reports transfer progress, as sent out of total, to every CtDeviceWrapper
 * registered on a device. It first makes sure the device has a RetryCounter: it either resets the
 * counter's attempts from the current transfer's block count or creates a new counter. For each
 * wrapper, data types 2 and 3 cache that counter under the wrapper's cacheKey. The wrapper's
 * transferKind then decides the display. Kind 2 drives a firmware progress dialog in the activity
 * held by the wrapper's callback. Kind 3 turns the bytes into a personalization percentage and
 * notifies event listeners. Progress shown on the dialog stops at 99 percent.
 */
package app.dallevo;

import android.os.SystemClock;

import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.device2.MultiCallback;
import app.image.MessageFormatter;
import app.ui.callbacks.BaseActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import app.events.DeviceEventListener;
import logging.Logger;
import app.connection.ConnectionState;
import app.transfer.TransferTask;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public final class TransferProgressTask implements Runnable {

    public final SxfiDevice device;
    public final int sent;
    public final int total;

    /**
     * The second constructor argument is accepted but not stored.
     */
    public TransferProgressTask(SxfiDevice device, int unused, int sent, int total) {
        this.device = device;
        this.sent = sent;
        this.total = total;
    }

    @Override
    public final void run() {
        BaseCtDevice device = this.device;
        RetryCounter updater = device.callback;
        // An existing counter has its attempts reset to numBlocks, or to 0 when no transfer is
        // current. A missing counter is created only when a transfer exists, so device.callback
        // can stay null.
        if (updater != null) {
            ChecksumBlob transfer = device.currentTransfer;
            updater.attempts = transfer == null ? 0 : transfer.numBlocks;
        } else {
            ChecksumBlob transfer = device.currentTransfer;
            if (transfer != null) {
                int numBlocks = transfer.numBlocks;
                int finalLength = transfer.finalLength;
                updater = new RetryCounter(numBlocks, finalLength);
                device.callback = updater;
            }
        }

        for (CtDeviceWrapper w : (Set<CtDeviceWrapper>) device.listeners) {
            ChecksumBlob current = device.currentTransfer;
            int dataType = current != null ? MessageFormatter.toDataTypeId(current.dataType, true) : 0;
            // updateRef may be null when there was no transfer, and that null is what gets cached
            // below.
            RetryCounter updateRef = device.callback;
            w.getClass();
            String infoStr = "CtDeviceListener> onTransferWithResumeProgress - sent: " + this.sent + " total: " + this.total;
            Logger.getInstance().log(infoStr);
            CtDeviceWrapper2 deviceManager = w.device;
            // Data types 2 and 3 store the counter under the wrapper's cacheKey in the application
            // object, keeping it for a later resume.
            if (dataType == 2 || dataType == 3) {
                ((Common) Common.appContext).cacheResumeObject(deviceManager.cacheKey, updateRef);
            }
            int transferKind = deviceManager.transferKind;
            if (transferKind == 2) {
                MultiCallback callback = deviceManager.callback;
                if (callback != null) {
                    String methodName = "onFWTransferProgress>";

                    Logger.logTagged("BaseActivity", methodName, true);
                    // callback.target is cast directly to BaseActivity. Views are updated only
                    // while its progress dialog is showing.
                    BaseActivity activity = (BaseActivity) callback.target;
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        if (activity.progressBar != null) {
                            activity.progressBar.setMax(this.total);
                            // A complete transfer is drawn at 99 percent of the bar. For example,
                            // 500 out of 500 sets the progress to 495 with a max of 500.
                            int progressValue = this.sent == this.total ? this.sent * 99 / 100 : this.sent;
                            activity.progressBar.setProgress(progressValue);
                        }
                        if (activity.progressDetail != null) {
                            // This is an integer percentage, so 250 out of 500 gives 50. An exact
                            // 100 is shown as 99, matching the bar.
                            int calculatedProgress = this.sent * 100 / this.total;
                            if (calculatedProgress == 100) {
                                calculatedProgress = 99;
                            }
                            activity.progressDetail.setText(String.format(Locale.getDefault(), "%d%%", Integer.valueOf(calculatedProgress)));
                        }
                    }
                }
            } else if (transferKind == 3) {
                int fileCount = deviceManager.totalFileCount;
                if (fileCount != 0) {
                    // Each file is worth 100/fileCount percent, and this phase fills half of that
                    // share. With 4 files the value is 12, so 50 out of 100 sent gives 6.
                    // fileIndex counts files no longer remaining.
                    int halfPercentagePerFile = 100 / fileCount / 2;
                    int fileIndex = fileCount - TransferTask.countRemaining(deviceManager.transferTasks);
                    int calculatedProgress2 = this.sent * halfPercentagePerFile / this.total;
                    boolean hasAdditionalProgress = false;
                    if (deviceManager.isPersonalizing && !deviceManager.isPersonalizationInformed) {
                        boolean isBluetooth = deviceManager.device.isBt() || deviceManager.device.isBle();
                        // The start of personalization is announced only once this file's share
                        // exceeds 1 on Bluetooth or BLE links, or 0 otherwise. With 12 per file on
                        // Bluetooth and a total of 600, sent must reach 100.
                        hasAdditionalProgress = calculatedProgress2 > (isBluetooth ? 1 : 0);
                        if (hasAdditionalProgress) {
                            Iterator<DeviceEventListener> startIterator = deviceManager.listeners.iterator();
                            while (startIterator.hasNext()) {
                                startIterator.next().onPersonalizationStarted();
                            }
                            ConnectionState transitionState = ConnectionState.PERSONALIZING_PROGRESS;
                            deviceManager.setConnectionState(transitionState);
                            // Besides notifying listeners, the announcement moves the connection
                            // to PERSONALIZING_PROGRESS and records the start time on the
                            // monotonic clock.
                            deviceManager.personalizingStartTime = SystemClock.elapsedRealtime();
                        }
                        // The flag stays false until the threshold is passed, so the check runs
                        // again on every later update of the same personalization.
                        deviceManager.isPersonalizationInformed = hasAdditionalProgress;
                    }
                    String statusStr = MessageFormatter.dataTypeName(dataType);
                    String logMsg = "isPersonalizationInformed: " + deviceManager.isPersonalizationInformed + ", dataTypeID: " + statusStr;
                    Logger.logTagged("CtDeviceWrapper", logMsg, true);
                    if (deviceManager.isPersonalizationInformed) {
                        Logger.getInstance().log("CtDeviceListener> onTransferWithResumeProgress> currentFileIndex: " + fileIndex + " currentFilePercentage: " + calculatedProgress2);
                        Logger.logTagged("CtDeviceWrapper", MessageFormatter.join("CtDeviceListener> onTransferWithResumeProgress> currentFileIndex: ", fileIndex, calculatedProgress2, " currentFilePercentage: "), true);
                        // The percentage is the base from earlier files plus this file's partial
                        // share. For example, a base of 50 plus 6 gives 56. It is pushed to every
                        // event listener, and the state is set again.
                        int percentage = deviceManager.basePersonalizationPercentage + calculatedProgress2;
                        deviceManager.personalizationPercentage = percentage;
                        Iterator<DeviceEventListener> progressIterator = deviceManager.listeners.iterator();
                        while (progressIterator.hasNext()) {
                            int currentPercentage = deviceManager.personalizationPercentage;
                            progressIterator.next().onProgress(currentPercentage);
                        }
                        ConnectionState transitionState = ConnectionState.PERSONALIZING_PROGRESS;
                        deviceManager.setConnectionState(transitionState);
                    }
                }
            }
        }
    }
}
