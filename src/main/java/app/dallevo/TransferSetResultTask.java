/*
 * Runnable that delivers one transfer result to a device and to each CtDeviceWrapper registered on
 * it. Any result other than 2 first clears the device's current and backup transfer, and also its
 * queue for results 4, 8 and 9. After the wrappers are handled it starts the device's next
 * transfer. Each wrapper looks up its first TransferTask of the same data type, counting type 3 as
 * type 2. The ActionResolver code then picks a path: a progress update, a block completion that
 * finishes the task on the last file, or a failure that removes the task. Finished or failed tasks
 * trigger result callbacks, state updates and the next task.
 */
package app.dallevo;

import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;
import app.device2.MultiCallback;
import app.image.MessageFormatter;
import app.transfer.TransferResultCallback;
import com.fennolor.apps.superxfiplayer.utils.Common;
import app.events.DeviceEventListener;
import logging.Logger;
import app.connection.ConnectionState;
import sxfi.device.LeAudioConnectionManager;
import sxfi.device.SXFIDeviceManager;
import app.transfer.TransferTask;
import app.transport.BaseDevice;
import app.util.ActionResolver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class TransferSetResultTask implements Runnable {

    public final BaseCtDevice device;
    public final boolean lastFileTransfer;
    public final int result;
    public final int transferId;
    public final int dataType;
    public final int additionalInfoProgress;

    /**
     * The argument order differs from the field order. TransferNotifier passes -1 for
     * additionalInfoProgress.
     */
    public TransferSetResultTask(int transferId, int additionalInfoProgress, int result, int dataType, BaseCtDevice device, boolean lastFileTransfer) {
        this.device = device;
        this.result = result;
        this.transferId = transferId;
        this.dataType = dataType;
        this.lastFileTransfer = lastFileTransfer;
        this.additionalInfoProgress = additionalInfoProgress;
    }

    @Override
    public final void run() {
        // The transport is marked not busy before any result handling, whatever the result.
        BaseDevice transport = this.device.transportLayer;
        if (transport != null) {
            transport.setBusy(false);
        }
        long now = System.currentTimeMillis();
        long lastTs = this.device.lastTransferStartTime;
        int loadingFinish = this.result;

        // Result 2 leaves currentTransfer and the queue in place and skips startNextDataTransfer
        // at the end. Every other result ends the transfer here, after cancelling its result
        // timer.
        if (loadingFinish != 2) {
            String closeValue = "End file transfer: set data transfer to null";
            String tag = "BaseCtDevice";
            Logger.log(tag, closeValue);
            this.device.cancelResultTimer();
            this.device.backupTransfer = null;
            this.device.currentTransfer = null;
            // Results 4, 8 and 9 also discard every queued transfer, so startNextDataTransfer
            // below finds the queue empty.
            if (loadingFinish == 4 || loadingFinish == 8 || loadingFinish == 9) {
                this.device.transferQueue.clear();
            }
        }

        for (CtDeviceWrapper y : (Set<CtDeviceWrapper>) this.device.listeners) {
            int value = this.transferId;
            int resultVal = this.result;
            int typeVal = this.dataType;
            boolean isLast = this.lastFileTransfer;
            int progress = this.additionalInfoProgress;

            y.getClass();
            String prefix = "CtDeviceListener> onTransferSetResult: ";
            String resultName = MessageFormatter.resultName(resultVal);
            String typeLabel = " type: ";
            String typeName = MessageFormatter.dataTypeName(typeVal);
            String log = prefix + resultName + typeLabel + typeName;

            String transferMethod = " transferID: ";
            String lastFileMethod = " lastFileTransfer: ";
            String addInfo = ", additionalInfoProgress: ";
            String debugMsg = log + transferMethod + value + lastFileMethod + isLast + addInfo + progress;

            Logger.getInstance().log(debugMsg);
            Logger.logTaggedPlain("CtDeviceWrapper", "CtDeviceListener> onTransferSetResult: " + MessageFormatter.resultName(resultVal)
                    + " type: " + MessageFormatter.dataTypeName(typeVal)
                    + " transferID: " + value
                    + " lastFileTransfer: " + isLast
                    + ", additionalInfoProgress: " + progress);

            ArrayList<TransferTask> list = y.device.transferTasks;
            // The wrapper's task list stays locked for the whole lookup and handling, including
            // the calls that start the wrapper's next task.
            synchronized (list) {
                // Data type 3 is handled as 2, both for the task lookup and for every later type
                // check on this wrapper.
                int maskedType = typeVal;
                if (maskedType == 3) {
                    maskedType = 2;
                }
                int block = value;
                TransferTask match = null;

                ArrayList<TransferTask> iterList = y.device.transferTasks;
                Iterator<TransferTask> itIter = iterList.iterator();

                // This is a linear search that takes the first task whose dataType matches. match
                // stays null when none does, and only a log line follows.
                while (true) {
                    if (itIter.hasNext()) {
                        TransferTask candidate = itIter.next();
                        if (candidate.dataType == maskedType) {
                            match = candidate;
                            break;
                        }
                    } else {
                        match = null;
                        break;
                    }
                }

                CtDeviceWrapper2 resolver = y.device;
                int currentTransferStatus = resolver.activeFlow;
                // In flow 2, a type 5 result sends the head profile with argument 1 before the
                // task is handled, whatever the result and even when no task matches.
                if (currentTransferStatus == 2) {
                    int completeCode = maskedType;
                    if (completeCode == 5) {
                        resolver.sendHeadProfileToDevice(1);
                    }
                }

                // The product config for the wrapper's address may be null, and it is updated and
                // recached only when found.
                ProductConfig activeConfig = SXFIDeviceManager.getInstance().findMyDeviceByUniqueId(resolver.address);

                if (match != null) {
                    // uploadEnd starts as 101 and becomes 100 only when the last file's block
                    // results are all true.
                    int responseCode = ActionResolver.resolve(resultVal);
                    int uploadEnd = 101;

                    switch (responseCode) {
                        case 1:
                            int dataEntity = maskedType;
                            // For type 1 this code marks the transfer done and reports firmware
                            // success to the wrapper's callback, if one is set.
                            if (dataEntity == 1) {
                                resolver.typeOneTransferred = true;
                                MultiCallback uploadCallback = resolver.callback;
                                if (uploadCallback != null) {
                                    uploadCallback.onFwTransferCompleted(true);
                                }
                            } else if (dataEntity == 2) {
                                // With 4 files, percentagePerFile is 25. A progress of 0 adds 12
                                // to the base, and otherwise progress/(fileCount*2) is added. A
                                // progress of 40 then gives base plus 5.
                                int fileCount = resolver.totalFileCount;
                                int percentagePerFile = 100 / fileCount;
                                int fileIdx = fileCount - TransferTask.countRemaining(resolver.transferTasks);
                                int existingProgress = progress / (fileCount * 2);

                                Logger.getInstance().log("CtDeviceListener> onTransferSetResult> currentFileIndex: " + fileIdx
                                        + " currentFilePercentage: " + existingProgress + ", percentagePerFile: " + percentagePerFile);

                                if (progress == 0) {
                                    int calcProgress = percentagePerFile / 2;
                                    resolver.basePersonalizationPercentage += calcProgress;
                                }

                                String stepLog = "CtDeviceListener> onTransferSetResult> additionalInfoProgress: " + progress + " basePersonalizationPercentage: " + resolver.basePersonalizationPercentage;
                                Logger.getInstance().log(stepLog);

                                int total = resolver.basePersonalizationPercentage + existingProgress;
                                resolver.personalizationPercentage = total;
                                Set<DeviceEventListener> eventListeners = resolver.listeners;
                                for (DeviceEventListener el : eventListeners) {
                                    el.onProgress(resolver.personalizationPercentage);
                                }
                            }
                            break;
                        case 2:
                        case 6:
                            // The block given by transferId is completed, and the task's pending
                            // count drops by one.
                            match.completeTransfer(block);
                            match.pendingCount--;

                            int entityType = maskedType;
                            if (entityType == 2) {
                                // totalFileCount is recounted from the task list. The percentage
                                // is reset to fully finished files only, so 4 files with 1
                                // remaining gives fileIdx 3 and a base of 75.
                                int count = TransferTask.countTotal(resolver.transferTasks);
                                resolver.totalFileCount = count;
                                int percentagePerFile = 100 / resolver.totalFileCount;
                                int fileIdx = resolver.totalFileCount - TransferTask.countRemaining(resolver.transferTasks);
                                int basePercentage = fileIdx * percentagePerFile;
                                resolver.personalizationPercentage = basePercentage;
                                resolver.basePersonalizationPercentage = basePercentage;
                                Set<DeviceEventListener> eventListeners = resolver.listeners;
                                for (DeviceEventListener el : eventListeners) {
                                    el.onProgress(resolver.personalizationPercentage);
                                }
                                ConnectionState personalizeState = ConnectionState.PERSONALIZING_PROGRESS;
                                resolver.setConnectionState(personalizeState);
                            }

                            // Only the last file transfer finishes the task. Earlier ones just log
                            // and wait for the next transfer of the same task.
                            if (isLast) {
                                List<Boolean> resultList = match.results;
                                boolean overallStatus = true;
                                // Each stored block result is unboxed. An empty list leaves
                                // overallStatus true.
                                for (Boolean result : resultList) {
                                    if (!result) {
                                        overallStatus = false;
                                        break;
                                    }
                                }

                                String overallLog = "CtDeviceListener> onTransferSetResult> overall status: " + overallStatus;
                                Logger.getInstance().log(overallLog);
                                String debugLog = "CtDeviceListener> onTransferSetResult> overall status: " + overallStatus;
                                Logger.logTaggedPlain("CtDeviceWrapper", debugLog);

                                if (overallStatus) {
                                    uploadEnd = 100;
                                }

                                int transferSize = maskedType;
                                // A successful head profile, type 2, clears the cached resume
                                // object so a later transfer starts over.
                                if (overallStatus && transferSize == 2) {
                                    Common commonRef = (Common) Common.appContext;
                                    commonRef.cacheResumeObject(resolver.cacheKey, null);
                                }

                                // The task is removed before the follow-ups, so countRemaining
                                // below excludes it.
                                resolver.transferTasks.remove(match);
                                String transferQueue = "CtDeviceListener> onTransferSetResult> task removed, list size: " + resolver.transferTasks.size();
                                Logger.getInstance().log(transferQueue);

                                if (transferSize == 2) {
                                    if (activeConfig != null) {
                                        activeConfig.active = true;
                                        Common appRef = (Common) Common.appContext;
                                        appRef.updateCachedDevice(activeConfig);
                                    }

                                    // The user profile is sent only while userProfileSent is
                                    // false.
                                    if (!resolver.userProfileSent) {
                                        Logger.getInstance().log("CtDeviceListener> send user profile");
                                        resolver.sendUserProfile();
                                    }

                                    int tasksLeft = TransferTask.countRemaining(resolver.transferTasks);
                                    // onHeadProfileTransferFinished runs only in flow 3, once no
                                    // tasks remain.
                                    if (tasksLeft <= 0 && resolver.activeFlow == 3) {
                                        resolver.onHeadProfileTransferFinished(resultVal, overallStatus);
                                    }
                                }
                                else if (transferSize == 5) {
                                    if (activeConfig != null) {
                                        activeConfig.personalized = true;
                                        Common appRef2 = (Common) Common.appContext;
                                        appRef2.updateCachedDevice(activeConfig);
                                    }
                                    if (resolver.activeFlow == 4) {
                                        resolver.onHpCompTransferFinished(overallStatus);
                                    }
                                }

                                // In flow 2 the initial personalization result is reported only
                                // when all of these hold: still personalizing, no tasks left, and
                                // either failure or readiness. Success needs both overallStatus
                                // and hpCompExpected.
                                if (resolver.activeFlow == 2) {
                                    CtDeviceWrapper2 instance = resolver;
                                    boolean readyCheck = CtDeviceWrapper2.isReadyToHandlePersonalizationResult(instance);

                                    int pendingTasks = TransferTask.countRemaining(resolver.transferTasks);
                                    boolean anyTasks = pendingTasks > 0;

                                    boolean successCheck;
                                    if (overallStatus) {
                                        boolean partialCheck = resolver.hpCompExpected;
                                        successCheck = partialCheck;
                                    } else {
                                        successCheck = false;
                                    }

                                    String statusCheck = "isPersonalizing: " + resolver.isPersonalizing;
                                    Logger.logTagged("CtDeviceWrapper", statusCheck, true);

                                    String successCheckLog = "taskOverallRes: " + successCheck;
                                    Logger.logTagged("CtDeviceWrapper", successCheckLog, true);

                                    String readyLog = "isReadyToHandlePersonalizationResult: " + readyCheck;
                                    Logger.logTagged("CtDeviceWrapper", readyLog, true);

                                    String tasksLog = "isAnyHeadProfileItemsLeft: " + anyTasks;
                                    Logger.logTagged("CtDeviceWrapper", tasksLog, true);

                                    if (resolver.isPersonalizing && !anyTasks && (!successCheck || readyCheck)) {
                                        resolver.handleInitialPersonalizationResult(0, false, successCheck);
                                    }
                                }

                                // Every callback of the finished task receives 100 on full
                                // success, or 101 otherwise.
                                Set<TransferResultCallback> resultListeners = match.resultCallbacks;
                                for (TransferResultCallback resListener : resultListeners) {
                                    resListener.onResult(uploadEnd, null);
                                }

                                // If tasks remain and the next is a head profile, transferKind is
                                // set to 1 and the profile is sent with argument 3. Any other next
                                // task goes through startTransferTask.
                                List<TransferTask> tasksList = resolver.transferTasks;
                                if (!tasksList.isEmpty()) {
                                    TransferTask taskHead = resolver.transferTasks.get(0);
                                    if (taskHead.dataType == 2) {
                                        resolver.transferKind = 1;
                                        resolver.sendHeadProfileToDevice(3);
                                    } else {
                                        resolver.startTransferTask();
                                    }
                                } else {
                                    // With no tasks left, transferKind returns to 1, and USB
                                    // interfaces are released only while the app is in the
                                    // background.
                                    resolver.transferKind = 1;
                                    if (((Common) Common.appContext).inBackground) {
                                        LeAudioConnectionManager.getInstance().releaseUsbInterfaces();
                                    }
                                }
                            } else {
                                String waitingLog = "CtDeviceListener> onTransferSetResult> waiting for the next data transfer in the task.";
                                Logger.getInstance().log(waitingLog);
                            }
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                        {
                            // A type 1 failure clears the transfer flag, ends flow 5 with failure,
                            // and reports firmware failure. If the wrapper is not stopped, failure
                            // handling also runs.
                            if (maskedType == 1) {
                                resolver.typeOneTransferred = false;
                                int flow = resolver.activeFlow;
                                if (flow != 0 && flow == 5) {
                                    resolver.finishFlow(false);
                                }
                                MultiCallback errorCallback = resolver.callback;
                                if (errorCallback != null) {
                                    errorCallback.onFwTransferCompleted(false);
                                }
                                if (!resolver.isStopped) {
                                    resolver.handleDataTransferFailure();
                                }
                            }

                            // Failures always report 101 to the task's callbacks, and then the
                            // task is removed.
                            Set<TransferResultCallback> errorListeners = match.resultCallbacks;
                            for (TransferResultCallback errEl : errorListeners) {
                                errEl.onResult(101, null);
                            }

                            resolver.transferTasks.remove(match);
                            String queueStep = "CtDeviceListener> onTransferSetResult> task removed, list size: " + resolver.transferTasks.size();

                            Logger.getInstance().log(queueStep);

                            // In flow 2 a failed head profile discards all remaining tasks, so the
                            // empty-list branch below runs.
                            if (resolver.activeFlow == 2 && maskedType == 2) {
                                String clearLog = "CtDeviceListener> onTransferSetResult> remove all existing tasks for personalization event when head profile fail";
                                Logger.getInstance().log(clearLog);
                                resolver.transferTasks.clear();
                            }

                            String removeLog = "CtDeviceListener> onTransferSetResult> task removed, list size: " + resolver.transferTasks.size();
                            Logger.getInstance().log(removeLog);

                            // A head profile or HP_COMP failure reports the personalization result
                            // with the raw result code while personalizing. HP_COMP also resets
                            // its expected, data and received fields.
                            if (maskedType == 2) {
                                if (resolver.isPersonalizing) {
                                    resolver.handleInitialPersonalizationResult(resultVal, false, false);
                                }
                            } else if (maskedType == 5) {
                                if (resolver.isPersonalizing) {
                                    resolver.handleInitialPersonalizationResult(resultVal, false, false);
                                }
                                resolver.setIsPersonalizing("onTransferSetResult HP_COMP transfer failed", true);
                                resolver.hpCompExpected = false;
                                resolver.hpCompData = null;
                                resolver.hpCompReceived = false;
                            }

                            // Result 5 while the app is in the background additionally posts the
                            // interrupted-personalization notification.
                            if (resultVal == 5 && ((Common) Common.appContext).inBackground) {
                                CtDeviceWrapper2.postPersonalizationInterruptedNotification();
                            }

                            List<TransferTask> pendingTasksList = resolver.transferTasks;
                            if (!pendingTasksList.isEmpty()) {
                                resolver.startTransferTask();
                            } else {
                                resolver.transferKind = 1;
                                if (((Common) Common.appContext).inBackground) {
                                    LeAudioConnectionManager.getInstance().releaseUsbInterfaces();
                                }
                            }
                        }
                        break;
                        default:
                            break;
                    }
                } else {
                    String notFoundLog = "CtDeviceListener> onTransferSetResult> curr task not found!!!";
                    Logger.getInstance().log(notFoundLog);
                }
            }
        }

        // The device's next transfer starts only after every wrapper has handled this result, and
        // never for result 2.
        if (loadingFinish != 2) {
            this.device.startNextDataTransfer();
        }
    }
}
