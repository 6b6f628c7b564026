/*
 * Runnable posted to a device's main handler, where kind selects one of two jobs. Kind 0 looks at
 * the status of the current transfer. For end statuses it sets transferState and the retry state,
 * then posts a TransferSetResultTask. For other statuses it clears or replaces the device's
 * RetryCounter. Any other kind logs the transfer start for each registered CtDeviceWrapper and,
 * for wrappers whose activeFlow is 4, tells their event listeners that personalization started.
 * TransferTimeoutTask posts kind 0 after setting status 6.
 */
package app.dallevo;

import android.os.Handler;

import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.image.MessageFormatter;
import app.events.DeviceEventListener;
import logging.Logger;

import java.util.Iterator;
import java.util.Set;

public final class TransferNotifier implements Runnable {

    public final BaseCtDevice device;
    public final int kind;

    public TransferNotifier(BaseCtDevice device, int kind) {
        this.kind = kind;
        this.device = device;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                BaseCtDevice device = this.device;
                ChecksumBlob transfer = device.currentTransfer;
                // Kind 0 does nothing when no transfer is current.
                if (transfer != null) {
                    int value = MessageFormatter.toDataTypeId(transfer.dataType, true);
                    ChecksumBlob current = device.currentTransfer;
                    int mode = current.status;
                    Handler localHandler = device.mainHandler;
                    // Statuses 3, 7 and 8 map to transferState 4, 6 and 5 respectively, so for
                    // example status 7 yields 6. errorCount is reset in these cases.
                    if (mode == 3 || mode == 7 || mode == 8) {
                        device.errorCount = 0;
                        int status = mode == 3 ? 4 : (mode == 7 ? 6 : 5);
                        device.transferState = status;
                        // retryCount is forced to one below maxRetries before isMaxRetriesReached
                        // is asked. With maxRetries 3 it becomes 2, and the answer is passed on as
                        // lastFileTransfer.
                        int lastRetry = device.maxRetries - 1;
                        device.retryCount = lastRetry;
                        boolean isLast = device.isMaxRetriesReached();
                        device.isLastAttempt = isLast;
                        int id = device.currentTransfer.id;
                        int state = device.transferState;
                        Logger.log("BaseCtDevice", "notifyTransferSetResult");
                        // The -1 fills additionalInfoProgress. value is the data type id converted
                        // from the transfer's dataType.
                        localHandler.post(new TransferSetResultTask(id, -1, state, value, device, isLast));
                    } else if (mode == 4) {
                        device.transferState = 7;
                        boolean isLast = device.isMaxRetriesReached();
                        device.isLastAttempt = isLast;
                        int id = device.currentTransfer.id;
                        int state = device.transferState;
                        Logger.log("BaseCtDevice", "notifyTransferSetResult");
                        localHandler.post(new TransferSetResultTask(id, -1, state, value, device, isLast));
                    } else if (mode == 2) {
                        device.callback = null;
                    } else {
                        device.callback = new RetryCounter(current.numBlocks, current.finalLength);
                    }
                }
                return;
            }
            default:
                BaseCtDevice device = this.device;
                ChecksumBlob transfer = device.currentTransfer;
                // With no current transfer the data type id defaults to 0 and is logged under that
                // name.
                int dataType = transfer != null ? MessageFormatter.toDataTypeId(transfer.dataType, true) : 0;
                // device.listeners is cast to a set of CtDeviceWrapper, and each wrapper's inner
                // device holds its tasks and flow state.
                for (CtDeviceWrapper w : (Set<CtDeviceWrapper>) device.listeners) {
                    w.getClass();
                    String olStr = "onFileTransferStarted> dataTransferTypeIDEnum: ".concat(MessageFormatter.dataTypeName(dataType));
                    Logger.getInstance().log(olStr);
                    String tStr = "onFileTransferStarted> task list size: " + w.device.transferTasks.size();
                    Logger.getInstance().log(tStr);
                    CtDeviceWrapper2 ctDeviceManager = w.device;
                    // Only activeFlow 4 turns this start event into onPersonalizationStarted
                    // calls. Other flows just get the two log lines.
                    if (ctDeviceManager.activeFlow == 4) {
                        Iterator<DeviceEventListener> it = ctDeviceManager.listeners.iterator();
                        while (it.hasNext()) {
                            it.next().onPersonalizationStarted();
                        }
                    }
                }
                return;
        }
    }
}
