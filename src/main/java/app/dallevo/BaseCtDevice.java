/*
 * Keeps the state of one device connection reached through a BaseDevice transport and drives three
 * flows: a step-by-step initial setup over SxfiDevice.supportedCommands, queued data transfers
 * sent as batches of numbered slots, and reporting of commands that got no answer. Requests are
 * built with ActionClickListener.getInstance4().buildRequest and handed to the
 * SerialCommandThread. Results and failures reach the registered listeners as tasks posted to a
 * Handler on the main looper. startNextDataTransfer turns the head of transferQueue into
 * currentTransfer, sendDataSlots sends its data batch by batch under a scheduled timeout, and
 * createTransferEndCmd closes it. isCommandResponseMatched pairs incoming codes with the pending
 * command and wakes the waiter on responseLock, while handleCommandTimeout turns an unanswered
 * code into a failure notice.
 */
package app.dallevo;

import a2.ActionClickListener;
import app.pelvibex.CommandCode;
import app.pelvibex.DeviceRecord;
import app.device.CtDeviceWrapper;
import app.transport.BaseDevice;
import app.device2.MultiCallback;
import app.image.MessageFormatter;
import logging.Logger;
import app.state.AppState;
import app.thread.EventThread;
import app.ui.callbacks.DeviceEventRunnable;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply the two setup hooks; every other method here is final or static.
 */
public abstract class BaseCtDevice {
    public boolean initialized;
    public int errorCount;
    public boolean isBusy;
    public DeviceRecord session;
    public final Handler mainHandler;
    public EventThread eventThread;
    public SerialCommandThread commandThread;
    public RetryCounter callback;
    public Integer protocolVersion;
    public Integer maxPayloadSize;
    /**
     * Single-thread scheduler that runs the per-batch TransferTimeoutTask scheduled in
     * sendDataSlots.
     */
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Handle of the last scheduled transfer timeout; sendDataSlots cancels it before scheduling
     * the next, so a new batch replaces the previous batch's timeout.
     */
    public ScheduledFuture timeoutTask = null;
    /**
     * When true, handleCommandTimeout ends setup for any non-transfer timeout;
     * completeInitialSetup clears it.
     */
    public boolean setupInProgress;
    public boolean hasPendingResult;
    public boolean isTransferring;
    public boolean isLastAttempt;
    public int retryCount;
    /**
     * Attempt limit used by isMaxRetriesReached; with the default of 1 the first transfer timeout
     * already counts as the last attempt.
     */
    public int maxRetries = 1;
    public String deviceId;
    public boolean isSecureLink;
    /**
     * Position in SxfiDevice.supportedCommands of the setup step in progress; -1 means the walk
     * has not started, and completeInitialSetup puts it back to -1.
     */
    public int currentCommandIndex = -1;
    public ArrayList pendingList;
    public boolean isClosed;
    public final BaseDevice transportLayer;
    public final Set listeners;
    /**
     * Monitor notified by isCommandResponseMatched when an incoming code answers the pending
     * command.
     */
    public final Object responseLock = new Object();
    /**
     * Transfer being sent; while it is non-null startNextDataTransfer starts nothing new, and
     * isCommandResponseMatched accepts any -104 opcode response.
     */
    public ChecksumBlob currentTransfer = null;
    public long lastTransferStartTime;
    public ArrayList cachedResponses;
    /**
     * FIFO of transfers waiting to start; transferData appends and startNextDataTransfer removes
     * index 0, both while holding the lock on this object.
     */
    public final ArrayList transferQueue = new ArrayList();
    public int transferId;
    /**
     * Transfer status carried by TransferSetResultTask; startNextDataTransfer sets it to 1 and a
     * timed-out transfer command sets it to 9.
     */
    public int transferState = 1;
    public int transferType;
    /**
     * Created with a reference to this device while fields are initialised, before the constructor
     * body has set transportLayer and mainHandler.
     */
    public final ConnectionListener connectionListener = new ConnectionListener(this);
    public boolean expectAdditionalInfo;
    public boolean isSendingToDevice;
    /**
     * Snapshot of currentTransfer taken by cloneTransfer while startIndex is 0; sendDataSlots
     * restores currentTransfer from it when called with isDevice true.
     */
    public ChecksumBlob backupTransfer;
    public boolean isCancelled;
    public boolean isSetupComplete;
    /**
     * Timer that fires AdditionalInfoTimeoutTask; null when no such timeout is armed.
     */
    public Timer resultTimer;
    public boolean isSecureMode;
    public boolean isPolling;
    public boolean isWaiting;
    public boolean isRetrying;
    public boolean isAborted;
    public boolean isPaused;
    public boolean isConnected;

    static {
        // Filled once when the class loads; the static final field below may be assigned here
        // before its declaration because the assignment uses its simple name.
        ArrayList v = new ArrayList();
        v.add("0002.0");
        v.add("05.1.2");
        v.add("0007.1");
        v.add("07.1.2");
        supportedVersions = v;
    }

    public static final ArrayList supportedVersions;

    /**
     * Hook run when the setup walk reaches code 111/0; queryNextInitialSetupCmd ignores the
     * boolean it returns.
     */
    public abstract boolean handleInitialSetupDone();

    /**
     * Hook run with true when the setup walk reaches code 111/10; its return value is ignored
     * there as well.
     */
    public abstract boolean handleDeviceSetting(boolean show);

    /**
     * The transport is kept for packet size, busy state and disconnect; the context is used only
     * to reach its main looper.
     */
    public BaseCtDevice(BaseDevice transportLayer, Context ctx) {
        new ArrayList<>();
        new ArrayList<>();
        this.initialized = false;
        // Backed by a ConcurrentHashMap, so the set can be iterated in notifyListeners while
        // entries are added or removed without a ConcurrentModificationException.
        this.listeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
        this.isAborted = false;
        // Bound to the main looper, so every task posted through it runs on the main thread in the
        // order it was posted.
        this.mainHandler = new Handler(ctx.getMainLooper());
        this.transportLayer = transportLayer;
    }

    /**
     * Reports that no answer came for the given code. Transfer codes (opcode -104) update
     * transferState and the retry count and post a transfer result. During initial setup any other
     * code ends setup. Otherwise the code selects a task that is posted with failure or empty
     * values for the listeners. A null code, or a code that no branch matches, posts nothing. The
     * == comparisons only match when CommandCode.fromCodes returns the same instance for the same
     * pair of bytes.
     */
    public static void handleCommandTimeout(BaseCtDevice response, CommandCode code) {
        if (code != null) {
            Logger.debug(
                    "BaseCtDevice", "notifyTimeOut, command: " + code, true);
            Handler mainHandler = response.mainHandler;
            Set listeners = response.listeners;
            if (code.opcode == -104) {
                // Code -104/8 gets a plain command result with the retry state left untouched;
                // every other -104 code is handled as a stalled data transfer.
                if (code != CommandCode.fromCodes((byte) -104, (byte) 8)) {
                    response.transferState = 9;
                    // isMaxRetriesReached also advances retryCount, so each transfer timeout uses
                    // up one attempt; with maxRetries 3 the first two timeouts report false and
                    // the third reports true.
                    boolean maxRetriesReached = response.isMaxRetriesReached();
                    response.isLastAttempt = maxRetriesReached;
                    int transferId = response.transferId;
                    int transferState = response.transferState;
                    int encodedType = MessageFormatter.encodeType(response.transferType, true);
                    boolean isLastAttempt = response.isLastAttempt;
                    Logger.debug("BaseCtDevice", "notifyTransferSetResult");
                    // The fields are read into locals first, so the task carries the values as
                    // they stood at posting time even if the device changes them before it runs.
                    mainHandler.post(new TransferSetResultTask(transferId, -1, transferState, encodedType, response, isLastAttempt));
                    return;
                }
                AppState.getInstance();
                if (mainHandler != null) {
                    mainHandler.post(new CommandResultTask(null, listeners, true));
                    return;
                }
            } else {
                // While setup is running, a timeout of any non-transfer command ends setup at once
                // and no failure for that command is posted.
                if (response.setupInProgress) {
                    response.completeInitialSetup();
                    return;
                }
                // From here each known code maps to one task type with fixed arguments; several
                // codes share a task type and differ only in the trailing number or in which
                // constructor is used.
                if (code == CommandCode.fromCodes((byte) 38, (byte) 5)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new DeviceEventTask(listeners, -1, null, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 38, (byte) 7)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new HardwareButtonSetTask(-1, -1, listeners, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 38, (byte) 8)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new HardwareButtonGetTask(-1, listeners, -1L, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 16, (byte) -1)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new LeAudioConnectionManager(null, listeners, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 18, (byte) -1)) {
                    // Only this code and 111/11 call resetField with the code before the failure
                    // is posted.
                    ActionClickListener.getInstance4().resetField(code);
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new ConnectionTask(0, listeners, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 44, (byte) 1)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new DeviceQueryResultTask(null, listeners, false, true, 2));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) -101, (byte) -1)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new ConnectionTarget(listeners, false, 0));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 12, (byte) 0)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new ConnectionTask(1, listeners, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 12, (byte) 1)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new StateTask(listeners, 0, true, 0));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 96, (byte) 2)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CompletionTask(null, listeners, false, true, 2));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 0)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new DeviceEventRunnable(listeners, null, true, 2, false));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 1)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(listeners, 0));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 3)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new PairingTask(null, listeners, false));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 6)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CompletionTask(listeners, false, null, null, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 7)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(listeners, 2));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 10)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(listeners, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 11)) {
                    ActionClickListener.getInstance4().resetField(code);
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new LeAudioConnectionManager(listeners, false, null, null, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 12)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new ConnectionTask(2, listeners, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 13)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CompletionTask(null, listeners, false, true, 1));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 15)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new LeAudioConnectionManager(listeners, false, null, true, 2));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 23)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new ConnectionTarget(listeners, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 24)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new ConnectionTask(listeners, false, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 25)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new NotifyTask(0, listeners, false, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 27)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new ConnectionTask(0, listeners, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 28)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new NotifyTask(1, listeners, false, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 31)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(listeners, false, -1.0F, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 32)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new UpdateTask(listeners, false, false, false, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 33)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(listeners, false, false, false, null, null, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 34)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new LeAudioConnectionManager(listeners, false, null, true, 3));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 35)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new DeviceQueryResultTask(null, listeners, false, true, 0));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 111, (byte) 36)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new DeviceQueryResultTask(null, listeners, false, true, 1));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 9, (byte) 0)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new BulkTask(listeners, 0, 0, 0, 0, 0, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 9, (byte) 1)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new DeviceEventTask(listeners, 0, null, 0, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 9, (byte) 2)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new DeviceEventRunnable(listeners, null, true, 3, false));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 9, (byte) 3)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new DeviceInfoV2Task(listeners, null, true, 0));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 9, (byte) 4)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new StateTask(listeners, 0, true, 1));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 9, (byte) 5)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new DeviceInfoV2Task(listeners, null, true, 1));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 9, (byte) 10)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new LeAudioConnectionManager(listeners, false, null, true, 4));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 113, (byte) 0)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new PairingTask(listeners, null, true, 1));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 113, (byte) 1)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new PairingTask(listeners, null, true, 2));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 113, (byte) 7)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new ChargingStatusTask(listeners, false, false, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) -48, (byte) 3)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(listeners, 9));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) -48, (byte) 4)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(listeners, 10));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) -48, (byte) 5)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(listeners, 11));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) -48, (byte) 6)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(listeners, 12));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) -48, (byte) 7)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(listeners, 13));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) -48, (byte) 8)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(listeners, 15));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) -48, (byte) 16)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(listeners, 14));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 118, (byte) 0)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new PairingTask(listeners, null, true, 3));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 118, (byte) 1)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new WirelessAudioTypeTask(0, listeners, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 118, (byte) 2)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new DeviceConnectionInfoTask(listeners, 0, null, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 119, (byte) 0)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(null, listeners, false, true, 16));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 119, (byte) 1)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(-1, listeners, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 119, (byte) 2)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(null, listeners, false, true, 18));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) 119, (byte) 3)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(-1, listeners, false, false, true));
                        return;
                    }
                } else if (code == CommandCode.fromCodes((byte) -86, (byte) 0)) {
                    AppState.getInstance();
                    if (mainHandler != null) {
                        mainHandler.post(new CommandResultTask(null, listeners, false, true, 8));
                    }
                }
            }
        }
    }

    /**
     * Builds a second ChecksumBlob from the same type and data, copies the progress fields listed
     * below, stores it as backupTransfer and returns it. The counters are primitives copied at
     * this moment, so later increments of sentSlots or ackedSlots on the source do not appear in
     * the snapshot.
     */
    public final ChecksumBlob cloneTransfer(ChecksumBlob transfer) {
        // The chained assignment sets backupTransfer before the fields are filled in;
        // sendDataSlots also assigns the result, which stores the same object a second time.
        ChecksumBlob clone = this.backupTransfer = new ChecksumBlob(transfer.type, transfer.data);
        clone.startIndex = transfer.startIndex;
        clone.sentSlots = transfer.sentSlots;
        clone.ackedSlots = transfer.ackedSlots;
        clone.totalSlots = transfer.totalSlots;
        clone.crc = transfer.crc;
        clone.batchSize = transfer.batchSize;
        clone.slotIndex = transfer.slotIndex;
        clone.pendingSlots = transfer.pendingSlots;
        clone.padding = transfer.padding;
        clone.slotCount = transfer.slotCount;
        clone.commandCode = transfer.commandCode;
        clone.resultCode = transfer.resultCode;
        clone.phase = transfer.phase;
        clone.resumeOffset = transfer.resumeOffset;
        clone.finished = transfer.finished;
        return clone;
    }

    /**
     * Ends the setup walk by resetting the walk index and the in-progress flag, then posts one
     * ConnectionTarget. Its boolean is true only when protocolVersion is at least 1 and
     * maxPayloadSize is at least 16. Example: protocol 2 with payload 20 posts true; protocol 2
     * with payload 8, or a null protocol, posts false.
     */
    public final void completeInitialSetup() {
        Logger.debug("BaseCtDevice", "completeInitialSetup>");
        this.currentCommandIndex = -1;
        this.setupInProgress = false;
        Integer protocol = this.protocolVersion;
        Integer payload = this.maxPayloadSize;
        Set listeners = this.listeners;
        Handler mainHandler = this.mainHandler;

        // A null protocolVersion is treated as unsupported.
        if (protocol != null && protocol >= 1) {
            // 16 is also the fallback getMaxPayloadSize uses before the device reports a size, so
            // the reported size must be at least that fallback to be accepted.
            if (payload != null && payload >= 16) {
                AppState.getInstance();
                if (mainHandler != null) {
                    mainHandler.post(new ConnectionTarget(listeners, true, 1));
                    return;
                }
            } else {
                Logger.warn("BaseCtDevice",
                        "completeInitialSetup> device max payload size is smaller than 16 bytes : " + payload + ", not supporting...");

                AppState.getInstance();
                if (mainHandler != null) {
                    mainHandler.post(new ConnectionTarget(listeners, false, 1));
                    return;
                }
            }
        } else {
            Logger.warn("BaseCtDevice",
                    "completeInitialSetup> device protocol unknown or version is lower than us, not supporting...");

            AppState.getInstance();
            if (mainHandler != null) {
                mainHandler.post(new ConnectionTarget(listeners, false, 1));
            }
        }

    }

    /**
     * Sends the next batch of slots of currentTransfer, one chunk of data per slot, through the
     * command thread. retries is a bit mask with bit n for slot n of the batch. With isDevice
     * false, only slots whose bit is set are sent, and each is counted into sentSlots and
     * ackedSlots. With isDevice true, currentTransfer is first restored from backupTransfer, only
     * slots whose bit is clear are sent, and the counters stay unchanged. If every slot is already
     * counted, only the end command is queued. Requires a non-null currentTransfer and a
     * SxfiDevice.
     */
    public final void sendDataSlots(int retries, int chunkSize, boolean isDevice) {
        this.isSendingToDevice = isDevice;

        Logger.debug("BaseCtDevice", "sendDataSlots> currentPT: " + this.currentTransfer.startIndex);

        // Restoring from backupTransfer makes the batch start from the counters held in the last
        // snapshot.
        if (isDevice) {
            ChecksumBlob backup = this.backupTransfer;

            if (backup != null) {
                this.currentTransfer = backup;
            }
        }

        ChecksumBlob transfer = this.currentTransfer;
        // A fresh snapshot is taken only while startIndex is 0, so a restore goes back to that
        // point; cloneTransfer already stores it in backupTransfer.
        if (transfer.startIndex == 0) {
            this.backupTransfer = this.cloneTransfer(transfer);
        }

        transfer = this.currentTransfer;
        if (transfer.sentSlots < transfer.totalSlots) {
            ArrayList cmdList = new ArrayList();
            transfer = this.currentTransfer;
            int slotCount = transfer.sentSlots;
            // Byte offset of the first unsent slot; for example, 3 slots sent with chunkSize 20
            // start at byte 60.
            int curIndex = slotCount * chunkSize;
            // Slots left, capped at batchSize: 10 total with 3 sent and batchSize 4 gives 4; 10
            // total with 8 sent gives 2.
            int availableSlots = transfer.totalSlots - slotCount;
            int batchSize = transfer.batchSize;

            if (availableSlots > batchSize) {
                availableSlots = batchSize;
            }

            // The timeout allows one second per slot of the full batch size, even when fewer slots
            // remain; batchSize 4 gives 4000 ms.
            int timeoutMs = batchSize * 1000;
            // The cast ties this method to SxfiDevice; the task runs on the single scheduler
            // thread once the delay passes.
            TransferTimeoutTask task = new TransferTimeoutTask((SxfiDevice) this, 1);
            Future timeoutTask = this.timeoutTask;

            if (timeoutTask != null) {
                timeoutTask.cancel(true);
            }

            this.timeoutTask = this.scheduler.schedule(task, timeoutMs, TimeUnit.MILLISECONDS);
            // slotIndex counts slots within this batch from 0; createTransferEndCmd later reads it
            // to name the last slot.
            this.currentTransfer.slotIndex = 0;
            boolean lastPacket = false;
            // bit of the current slot within the slot mask
            int slotBit = 1;

            while (this.currentTransfer.slotIndex < availableSlots && !lastPacket) {
                // The final chunk is cut to the bytes that remain, and >= also marks a chunk that
                // ends exactly at the end of the data as last. Example: with 100 bytes, chunkSize
                // 32 and a slot at offset 96, 96 + 32 = 128 >= 100, so chunkSize becomes 4 and the
                // loop stops after this slot.
                if (curIndex + chunkSize >= this.currentTransfer.data.length) {
                    Logger.debug("BaseCtDevice", "sendDataSlots> last packet called!");
                    chunkSize = this.currentTransfer.data.length - curIndex;
                    lastPacket = true;
                }

                // Mask test: retries 0b101 with isDevice false sends slots 0 and 2, and the same
                // mask with isDevice true sends only slot 1. Offsets still advance for skipped
                // slots, so each slot keeps its place in the data.
                if ((retries & slotBit) == (isDevice ? 0 : slotBit)) {
                    CommandCode transferCmd = CommandCode.fromCodes((byte) -104, (byte) 4);
                    // Arguments are the slot index within the batch, the whole data array, the
                    // byte offset and the chunk length.
                    Object[] obj = {this.currentTransfer.slotIndex, this.currentTransfer.data, curIndex, chunkSize};
                    int payload = this.getMaxPayloadSize();
                    byte[][] data = (byte[][]) ActionClickListener.getInstance4()
                            .buildRequest(transferCmd, this.deviceId, payload, this.session, obj).target;
                    CommandRequest2 request = new CommandRequest2(transferCmd, data);

                    // The last slot of a batch that does not reach the end of the data gets
                    // retries 3000 and keeps its pending state; every other slot, including the
                    // final data chunk, has pending cleared.
                    if (this.currentTransfer.slotIndex != availableSlots - 1 || lastPacket) {
                        request.pending = false;
                    } else {
                        request.retries = 3000;
                    }

                    cmdList.add(request);

                    // Counters move only when isDevice is false, so a batch sent with isDevice
                    // true leaves sentSlots and ackedSlots as they were.
                    if (!isDevice) {
                        transfer = this.currentTransfer;
                        ++transfer.sentSlots;
                        ++transfer.ackedSlots;
                    }
                }

                curIndex += chunkSize;
                // Doubling moves the mask bit to the next slot: 1, 2, 4 and 8 for slots 0 to 3.
                slotBit *= 2;
                ++this.currentTransfer.slotIndex;
            }

            // With isDevice true and more data still to come, the request that
            // MessageFormatter.selectPacket picks from the list also gets retries 3000.
            if (isDevice && cmdList.size() > 0 && !lastPacket) {
                CommandRequest2 request = (CommandRequest2) MessageFormatter.selectPacket(1, cmdList);
                request.retries = 3000;
            }

            // The end command follows the last data slot in the same list when this batch reaches
            // the end of the data.
            if (lastPacket) {
                cmdList.add(this.createTransferEndCmd());
            }

            SerialCommandThread cmdThread = this.commandThread;
            // The whole list is handed to postMessage in one call under the thread's lock; if the
            // thread has no handler yet, the batch is only logged and not sent.
            synchronized (cmdThread) {
                if (cmdThread.handler == null) {
                    Logger.debug("CtDevice.SerialCmdThrd", "call begin first!");
                } else {
                    cmdThread.postMessage(1, cmdList);
                }
            }

            // The progress text uses the counters after this batch; with isDevice true they are
            // unchanged.
            this.notifyListeners("Sending packets " + this.currentTransfer.sentSlots + " vs " + this.currentTransfer.totalSlots);
            return;
        }

        // Every slot is already counted as sent, so only the transfer end command is queued.
        this.commandThread.enqueue(this.createTransferEndCmd());
    }

    /**
     * Queues a new transfer and tries to start it at once; if another transfer is active or no
     * command thread exists, it waits in transferQueue until startNextDataTransfer runs again.
     */
    public final void transferData(int type, byte[] data, int resumeOffset) {
        Logger.debug("BaseCtDevice",
                "transferDataWithResumeSupport>");
        // Locks this object, the same monitor startNextDataTransfer is synchronized on, so the
        // append cannot interleave with the queue removal there.
        synchronized (this) {
            ChecksumBlob transfer = new ChecksumBlob(type, data);
            transfer.resumeOffset = resumeOffset;
            this.transferQueue.add(transfer);
        }
        // Called after the lock is released; startNextDataTransfer takes the lock again itself.
        this.startNextDataTransfer();
    }

    /**
     * Advances the setup walk over SxfiDevice.supportedCommands and acts on the command at the new
     * position. With lastCode given, the walk jumps to that code's index and sends it again;
     * without it, the index moves forward by one plus any positive offset. Each call sends at most
     * one request or calls one hook. The walk goes on only when a caller invokes this method
     * again, and an index past the end completes setup.
     */
    public final void queryNextInitialSetupCmd(CommandCode lastCode, int offset) {
        if (this.currentCommandIndex == -1) {
            Logger.debug("BaseCtDevice", "queryNextInitialSetupCmd> start initial setup");
        }
        CommandCode nextCode = lastCode;
        if (lastCode != null) {
            // indexOf gives -1 for a code not in the list; -1 is still below the size, so the code
            // is dispatched anyway and the next call without lastCode moves to index 0.
            this.currentCommandIndex = SxfiDevice.supportedCommands.indexOf(lastCode);
        } else {
            this.currentCommandIndex++;
            // offset skips entries: from index 3 with offset 2 the index becomes 3 + 1 + 2 = 6. A
            // zero or negative offset has no effect.
            if (offset > 0) {
                this.currentCommandIndex = this.currentCommandIndex + offset;
            }

            // Past the end nextCode stays null, matches no branch, and the size check below
            // completes setup.
            if (this.currentCommandIndex < SxfiDevice.supportedCommands.size()) {
                nextCode = (CommandCode) SxfiDevice.supportedCommands.get(this.currentCommandIndex);
            }
        }

        Logger.debug("BaseCtDevice", "queryNextInitialSetupCmd> cmd: " + nextCode);
        CommandCode code = null;

        // Each sending branch enqueues a request only when a command thread exists and the built
        // request and its byte arrays are non-null; otherwise nothing is sent for this step.
        if (this.currentCommandIndex < SxfiDevice.supportedCommands.size()) {
            if (nextCode == CommandCode.fromCodes((byte) -86, (byte) 0)) {
                // The cast requires this object to be a SxfiDevice; it refers to the same object
                // as this.
                SxfiDevice response = (SxfiDevice) this;
                if (response.commandThread != null) {
                    code = CommandCode.fromCodes((byte) -86, (byte) 0);
                    if (code != null) {
                        int payload = response.getMaxPayloadSize();
                        MultiCallback command = ActionClickListener.getInstance4()
                                .buildRequest(code, response.deviceId, payload, response.session);
                        if (command != null) {
                            byte[][] bytes = (byte[][]) command.target;
                            if (bytes != null) {
                                CommandRequest2 request = new CommandRequest2(code, bytes);
                                response.commandThread.enqueue(request);
                            }
                        }
                    }
                }
            } else if (nextCode == CommandCode.fromCodes((byte) -86, (byte) 2)) {
                if (this.commandThread != null) {
                    code = CommandCode.fromCodes((byte) -86, (byte) 2);
                    if (code != null) {
                        int payload = this.getMaxPayloadSize();
                        MultiCallback command = ActionClickListener.getInstance4()
                                .buildRequest(code, this.deviceId, payload, this.session);
                        if (command != null) {
                            byte[][] bytes = (byte[][]) command.target;
                            if (bytes != null) {
                                CommandRequest2 request = new CommandRequest2(code, bytes);
                                this.commandThread.enqueue(request);
                            }
                        }
                    }
                }
            } else if (nextCode == CommandCode.fromCodes((byte) 1, (byte) -1)) {
                if (this.commandThread != null) {
                    code = CommandCode.fromCodes((byte) 1, (byte) -1);
                    if (code != null) {
                        // This code and 3/-1 below use the transport's packet size directly
                        // instead of getMaxPayloadSize, so neither the device's reported maximum
                        // nor the 16-byte fallback limits them.
                        int payload = this.transportLayer.getMaxPacketSize();
                        MultiCallback command = ActionClickListener.getInstance4()
                                .buildRequest(code, this.deviceId, payload, this.session);
                        if (command != null) {
                            byte[][] bytes = (byte[][]) command.target;
                            if (bytes != null) {
                                CommandRequest2 request = new CommandRequest2(code, bytes);
                                this.commandThread.enqueue(request);
                            }
                        }
                    }
                }
            } else if (nextCode == CommandCode.fromCodes((byte) 3, (byte) -1)) {
                if (this.commandThread != null) {
                    code = CommandCode.fromCodes((byte) 3, (byte) -1);
                    if (code != null) {
                        int payload = this.transportLayer.getMaxPacketSize();
                        MultiCallback command = ActionClickListener.getInstance4()
                                .buildRequest(code, this.deviceId, payload, this.session);
                        if (command != null) {
                            byte[][] bytes = (byte[][]) command.target;
                            if (bytes != null) {
                                CommandRequest2 request = new CommandRequest2(code, bytes);
                                this.commandThread.enqueue(request);
                            }
                        }
                    }
                }
            } else if (nextCode == CommandCode.fromCodes((byte) 114, (byte) 0)) {
                if (this.commandThread != null) {
                    code = CommandCode.fromCodes((byte) 114, (byte) 0);
                    if (code != null) {
                        int payload = this.getMaxPayloadSize();
                        MultiCallback command = ActionClickListener.getInstance4()
                                .buildRequest(code, this.deviceId, payload, this.session);
                        if (command != null) {
                            byte[][] bytes = (byte[][]) command.target;
                            if (bytes != null) {
                                CommandRequest2 request = new CommandRequest2(code, bytes);
                                this.commandThread.enqueue(request);
                            }
                        }
                    }
                }
            } else if (nextCode == CommandCode.fromCodes((byte) 114, (byte) 1)) {
                if (this.commandThread != null) {
                    code = CommandCode.fromCodes((byte) 114, (byte) 1);
                    if (code != null) {
                        int payload = this.getMaxPayloadSize();
                        MultiCallback command = ActionClickListener.getInstance4()
                                .buildRequest(code, this.deviceId, payload, this.session);
                        if (command != null) {
                            byte[][] bytes = (byte[][]) command.target;
                            if (bytes != null) {
                                CommandRequest2 request = new CommandRequest2(code, bytes);
                                this.commandThread.enqueue(request);
                            }
                        }
                    }
                }
            } else if (nextCode == CommandCode.fromCodes((byte) 114, (byte) 2)) {
                if (this.commandThread != null) {
                    code = CommandCode.fromCodes((byte) 114, (byte) 2);
                    if (code != null) {
                        // Only 114/2 passes an extra argument, Boolean.TRUE, to buildRequest.
                        Object[] obj = new Object[]{Boolean.TRUE};
                        int payload = this.getMaxPayloadSize();
                        MultiCallback command = ActionClickListener.getInstance4()
                                .buildRequest(code, this.deviceId, payload, this.session, obj);
                        if (command != null) {
                            byte[][] bytes = (byte[][]) command.target;
                            if (bytes != null) {
                                CommandRequest2 request = new CommandRequest2(code, bytes);
                                this.commandThread.enqueue(request);
                            }
                        }
                    }
                }
            } else if (nextCode == CommandCode.fromCodes((byte) 111, (byte) 0)) {
                // This step and 111/10 hand over to the subclass hooks and send nothing from here.
                this.handleInitialSetupDone();
            } else if (nextCode == CommandCode.fromCodes((byte) 111, (byte) 1)) {
                if (this.commandThread != null) {
                    code = CommandCode.fromCodes((byte) 111, (byte) 1);
                    if (code != null) {
                        int payload = this.getMaxPayloadSize();
                        MultiCallback command = ActionClickListener.getInstance4()
                                .buildRequest(code, this.deviceId, payload, this.session);
                        if (command != null) {
                            byte[][] bytes = (byte[][]) command.target;
                            if (bytes != null) {
                                CommandRequest2 request = new CommandRequest2(code, bytes);
                                this.commandThread.enqueue(request);
                            }
                        }
                    }
                }
            } else if (nextCode == CommandCode.fromCodes((byte) 111, (byte) 9)) {
                if (this.commandThread != null) {
                    code = CommandCode.fromCodes((byte) 111, (byte) 9);
                    if (code != null) {
                        int payload = this.getMaxPayloadSize();
                        MultiCallback command = ActionClickListener.getInstance4()
                                .buildRequest(code, this.deviceId, payload, this.session);
                        if (command != null) {
                            byte[][] bytes = (byte[][]) command.target;
                            if (bytes != null) {
                                CommandRequest2 request = new CommandRequest2(code, bytes);
                                this.commandThread.enqueue(request);
                            }
                        }
                    }
                }
            } else if (nextCode == CommandCode.fromCodes((byte) 111, (byte) 10)) {
                this.handleDeviceSetting(true);
            }
        } else {
            Logger.debug("BaseCtDevice", "queryNextInitialSetupCmd> complete initial setup");
            // Reached when the index passes the end of the list, including after a large offset.
            this.completeInitialSetup();
        }

    }

    /**
     * Reports a progress message once for each registered listener.
     */
    public final void notifyListeners(String msg) {
        // The event thread is created and started on the first call and reused on later calls.
        if (this.eventThread == null) {
            this.eventThread = new EventThread();
            this.eventThread.start();
        }

        // the message is logged once per registered listener
        for (CtDeviceWrapper wrapper : (Set<CtDeviceWrapper>) this.listeners) {
            Logger.log("CtDeviceWrapper", msg);
        }
    }

    /**
     * Decides whether an incoming code answers something this side waits for, and wakes the waiter
     * on responseLock when it does. A code counts as a two-way answer if it equals the command
     * thread's pending command and that request is not yet marked, or if it has opcode -104 while
     * a transfer is active. The listed codes are accepted as device-initiated messages without
     * waking anyone. Expects commandThread and its pendingCommand to be set.
     */
    public final boolean isCommandResponseMatched(CommandCode code) {
        Logger.debug("BaseCtDevice",
                "isSendCommandRespMatched> received: " + code, true);
        SerialCommandThread commandThread = this.commandThread;
        CommandRequest2 req;
        // pendingCommand is read under the command thread's lock, the same lock sendDataSlots
        // holds when posting a batch.
        synchronized (commandThread) {
            req = commandThread.pendingCommand;
        }

        CommandCode last = req.command;
        Logger.debug("BaseCtDevice",
                "isSendCommandRespMatched> last cmd sent: " + last, true);

        // req.sent is set below once a response matches, so a second copy of the same code no
        // longer counts as a two-way answer.
        boolean isTwoWayResponse = last == code && !req.sent;
        boolean isTransferCmd = code.opcode == -104;
        // These codes are accepted even when nothing is pending for them, and in that case
        // responseLock is not notified.
        boolean isSingleWay = code == CommandCode.fromCodes((byte) 38, (byte) 8)
                || code == CommandCode.fromCodes((byte) 118, (byte) 2)
                || code == CommandCode.fromCodes((byte) 44, (byte) 1)
                || code == CommandCode.fromCodes((byte) 111, (byte) 25)
                || code == CommandCode.fromCodes((byte) 111, (byte) 13)
                || code == CommandCode.fromCodes((byte) 111, (byte) 34)
                || code == CommandCode.fromCodes((byte) 111, (byte) 35);
        // Any -104 response matches while a transfer is active, whatever command is pending.
        boolean isTransferResponse = isTransferCmd && this.currentTransfer != null;

        if (!isTwoWayResponse && !isTransferResponse) {
            if (isSingleWay) {
                Logger.debug("BaseCtDevice",
                        "isSendCommandRespMatched> received device -> app single way cmd: " + code, true);
                return true;
            }
            return false;
        }

        Logger.debug("BaseCtDevice",
                "isSendCommandRespMatched> received device <-> app two way cmd: " + code, true);
        // The mark is written before the synchronized notify, so a thread that then takes
        // responseLock sees the request as answered.
        req.sent = true;
        // wake up the thread waiting for this response
        synchronized (this.responseLock) {
            // notify wakes at most one thread waiting on responseLock.
            this.responseLock.notify();
        }
        return true;
    }

    /**
     * Returns the smaller of the transport packet size and the device limit. The device limit is
     * -1 when no command thread exists, 16 while maxPayloadSize is unknown, and maxPayloadSize
     * after that. Examples: transport 244 with no device value gives 16; transport 244 with device
     * 512 gives 244; transport -1 with device 64 gives 64; no command thread with transport 244
     * gives -1.
     */
    public final int getMaxPayloadSize() {
        int transportMaxPayload = this.transportLayer.getMaxPacketSize();

        int minMaxPayload;

        if (this.commandThread == null) {
            Logger.warn("BaseCtDevice", "getMaxPayloadSize> device not connected!");
            minMaxPayload = -1;
        } else {
            Integer max = this.maxPayloadSize;
            if (max == null) {
                Logger.warn("BaseCtDevice", "getMaxPayloadSize> we will be using device's minimum payload size first as we haven't queried the max payload size from device");
                minMaxPayload = 16;
            } else {
                minMaxPayload = max;
            }
        }

        // A negative transport value is left out of the comparison, so only the device limit
        // counts.
        if (transportMaxPayload > -1) {
            return Math.min(transportMaxPayload, minMaxPayload);
        }

        return minMaxPayload;
    }

    /**
     * Builds the command that closes a transfer; returns null when buildRequest yields nothing.
     */
    public final CommandRequest2 createTransferEndCmd() {
        CommandCode code = CommandCode.fromCodes((byte) -104, (byte) 6);

        Object[] args = new Object[2];
        // After sendDataSlots, slotIndex is one past the last slot it handled, so subtracting one
        // names that slot; after slots 0 to 3 it is 4 and lastSlot is 3. The cast to byte keeps
        // the low 8 bits.
        byte lastSlot = (byte) (this.currentTransfer.slotIndex - 1);
        args[0] = (byte) 0x80;
        args[1] = lastSlot;

        int maxPayload = this.getMaxPayloadSize();
        MultiCallback command = ActionClickListener.getInstance4()
                .buildRequest(code, this.deviceId, maxPayload, this.session, args);
        return command == null ? null : new CommandRequest2(code, (byte[][]) command.target);
    }

    /**
     * Stops and drops the command thread before closing the transport; afterwards
     * getMaxPayloadSize returns -1 and startNextDataTransfer starts nothing.
     */
    public final void disconnect() {
        Logger.debug("BaseCtDevice", "disconnect> ");
        SerialCommandThread commandThread = this.commandThread;
        if (commandThread != null) {
            commandThread.shutdown();
            this.commandThread = null;
        }

        Logger.debug("BaseCtDevice", "disconnect");
        // The transport is closed even when no command thread existed.
        this.transportLayer.disconnect();
    }

    /**
     * Counts one attempt per call and reports whether this call is the last one. While retryCount
     * is below maxRetries - 1 it increments and returns false; at exactly maxRetries - 1 it
     * returns true without incrementing. Example with maxRetries 3: calls return false, false,
     * true, and later calls keep returning true because retryCount stays at 2.
     */
    public final boolean isMaxRetriesReached() {
        int retryCount = this.retryCount;
        int lastRetry = this.maxRetries - 1;

        if (retryCount < lastRetry) {
            this.retryCount = retryCount + 1;
            return false;
        }
        return retryCount == lastRetry;
    }

    /**
     * Stops the additional-info timer, if any; purge drops the cancelled task from the timer's
     * queue, and the field is cleared so the next arm creates a new Timer.
     */
    public final void cancelResultTimer() {
        if (this.resultTimer != null) {
            Logger.debug("BaseCtDevice", "cancel setResultNotReceivedTimer", true);
            this.resultTimer.cancel();
            this.resultTimer.purge();
            this.resultTimer = null;
        }

    }

    /**
     * Marks that an additional-info callback is awaited and arms a 15-second timeout for it,
     * replacing any timer already running.
     */
    public final void expectAdditionalInfoCallback() {
        this.expectAdditionalInfo = true;
        Logger.debug("BaseCtDevice", "setExpectAdditionalInfoCallback");
        this.cancelResultTimer();
        // A new Timer is needed because a java.util.Timer cannot schedule tasks after cancel has
        // been called on it.
        this.resultTimer = new Timer();
        // The cast requires this object to be a SxfiDevice.
        AdditionalInfoTimeoutTask task = new AdditionalInfoTimeoutTask(0, (SxfiDevice) this);
        this.resultTimer.schedule(task, 15000L);
    }

    /**
     * Starts the transfer at the head of transferQueue when none is active and a command thread
     * exists. The head becomes currentTransfer, its id and type are copied into the device fields,
     * transferState goes back to 1, and a start request with code -104/2 is enqueued. Listeners
     * hear of it through a TransferNotifier posted to the main thread. Synchronized on this, like
     * the append in transferData.
     */
    public final synchronized void startNextDataTransfer() {
        Logger.debug("BaseCtDevice", "startNextDataTransfer>");

        // Only one transfer runs at a time; the queue holds the rest until currentTransfer is
        // cleared.
        if (this.currentTransfer != null) {
            Logger.debug("BaseCtDevice", "startNextDataTransfer> data transfer is not null");
        } else if (this.commandThread == null) {
            Logger.debug("BaseCtDevice", "startNextDataTransfer> command thread is null");
        } else {
            if (!this.transferQueue.isEmpty()) {
                this.currentTransfer = (ChecksumBlob) this.transferQueue.get(0);
                CommandCode command = CommandCode.fromCodes((byte) -104, (byte) 2);
                ChecksumBlob transfer = this.currentTransfer;

                if (command != null) {
                    transfer.commandCode = command;
                }

                System.currentTimeMillis();
                transfer = this.currentTransfer;
                // These device fields are what handleCommandTimeout reports if the transfer
                // stalls.
                this.transferId = transfer.transferId;
                this.transferType = transfer.type;
                this.transferState = 1;
                byte[] data = transfer.data;
                int dataLength;

                // A transfer with null data is announced with length 0.
                if (data != null) {
                    dataLength = data.length;
                } else {
                    dataLength = 0;
                }

                this.lastTransferStartTime = System.currentTimeMillis();

                Object[] args = new Object[7];
                args[0] = dataLength;
                // Only the low 7 bits of the type go into the request; for example, type 0x85 is
                // sent as 5.
                args[1] = this.currentTransfer.type & 0x7f;
                args[2] = this.isSecureMode;
                args[3] = Boolean.FALSE;
                // The transport's raw packet size and async flag are passed as arguments, separate
                // from the clamped payload size that buildRequest receives.
                args[4] = this.transportLayer.getMaxPacketSize();
                args[5] = this.transportLayer.isAsync();
                args[6] = this.currentTransfer.data;

                int payload = this.getMaxPayloadSize();
                byte[][] requestData = (byte[][]) ActionClickListener.getInstance4()
                        .buildRequest(command, this.deviceId, payload, this.session, args).target;

                // Enqueue the command
                CommandRequest request = new CommandRequest(command, requestData);
                // Sent as a CommandRequest, not the CommandRequest2 used for slots and setup
                // commands.
                this.commandThread.enqueue(request);

                this.mainHandler.post(new TransferNotifier(this, 1));

                this.transportLayer.setBusy(true);
                // The head is removed last, under the same lock that made it currentTransfer, so
                // the entry removed is the one that was just started.
                this.transferQueue.remove(0);
            } else {
                Logger.debug("BaseCtDevice", "startNextDataTransfer> file transfer queue is empty");
            }

        }
    }

}
