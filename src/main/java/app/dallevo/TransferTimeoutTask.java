/*
 * Runnable holding the two timer actions for a device's current transfer, and both read
 * currentTransfer without a null check. Kind 0 logs a retry, puts the transfer at the end of
 * transferQueue, clears it and starts the next transfer. Any other kind marks the transfer with
 * status 6 and posts a TransferNotifier of kind 0 to the main handler.
 */
package app.dallevo;

import android.os.Handler;

import logging.Logger;

import java.util.List;

public final class TransferTimeoutTask implements Runnable {

    public final SxfiDevice owner;
    public final int kind;

    public TransferTimeoutTask(SxfiDevice owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                String tag = "BaseCtDevice";
                BaseCtDevice dev = this.owner;
                String logContent = "File transfer start for data type " + dev.currentTransfer.dataType + ", retrying " + dev.errorCount;

                Logger.log(tag, logContent);
                List<ChecksumBlob> existingTransfers = dev.transferQueue;
                ChecksumBlob current = dev.currentTransfer;

                // The transfer is appended after the queued ones before currentTransfer is
                // cleared, so the retry waits behind transfers already queued.
                existingTransfers.add(current);
                dev.currentTransfer = null;
                dev.startNextDataTransfer();
                break;
            }
            default: {
                String tag = "BaseCtDevice";
                String msg = "startTransferTimeoutTimer> timeout";

                Logger.log(tag, msg);

                BaseCtDevice dev = this.owner;
                // Status 6 matches none of TransferNotifier's end statuses, so its kind 0 installs
                // a fresh RetryCounter.
                dev.currentTransfer.status = 6;
                Handler handler = dev.mainHandler;
                TransferNotifier transferCallback = new TransferNotifier(dev, 0);

                handler.post(transferCallback);
                break;
            }
        }
    }
}
