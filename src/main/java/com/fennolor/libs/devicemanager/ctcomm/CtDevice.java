package com.fennolor.libs.devicemanager.ctcomm;

import com.fennolor.libs.devicemanager.base.IDevice;
import com.fennolor.libs.devicemanager.base.IDeviceListener;
import com.fennolor.libs.devicemanager.base.LibraryConfig;

import protocol.ConnectionNotifier;
import protocol.CtNotifier;
import protocol.CtPacket;
import protocol.DisconnectionNotifier;
import protocol.Message;
import protocol.SendCallback;
import protocol.SlaveDevice;

import listener.SacDevManager;

import debug.DebugThread;

import util.ByteTransform;

import android.os.Handler;
import android.os.SystemClock;

import io.netty.util.internal.ConcurrentSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import com.fennolor.libs.devicemanager.usb.UsbDev;
import android.content.Context;
import android.os.HandlerThread;
import androidx.annotation.Keep;
import core.Device;
import device.DeviceType;
import listener.CtDeviceListener;
import protocol.BoolNotifyTask;
import protocol.BooleanResultTask;
import protocol.ByteValueTask;
import protocol.Command35ResultTask;
import protocol.Command8ResultTask;
import protocol.Command;
import protocol.CommandFragmenter;
import protocol.ConnectionModeRunnable;
import protocol.ConnectionNotifyTask;
import protocol.ControlResultTask;
import protocol.ControlStateTask;
import protocol.CounterNotifier;
import protocol.CtCommand;
import protocol.CtDeviceSlave;
import protocol.CtEventDispatcher;
import protocol.CtPlaybackDeviceSlave;
import protocol.CtRequest;
import protocol.DataResultTask;
import protocol.DeviceIdentityNotifier;
import protocol.Dispatcher;
import protocol.DualBoolNotifyTask;
import protocol.ElapsedNotifier;
import protocol.EventDispatcher;
import protocol.ExtendedPlaybackSlave;
import protocol.FlagNotifyTask;
import protocol.FlagPairTask;
import protocol.FlagsResultTask;
import protocol.IndexedResultTask;
import protocol.InfoResultTask;
import protocol.IntBoolNotifyTask;
import protocol.IntNotifier;
import protocol.IntResultTask;
import protocol.ListenerNotifier;
import protocol.ListenerNotifyTask;
import protocol.LuciProtocol;
import protocol.MalcolmParamTask;
import protocol.McuInfoNotifier;
import protocol.ModeNotifier;
import protocol.NameNotifier;
import protocol.NullableValueTask;
import protocol.ObjectResultTask;
import protocol.OperationModeTask;
import protocol.OptionResultTask;
import protocol.PairResultTask;
import protocol.ParamsResultTask;
import protocol.PassthroughRequest;
import protocol.PlaybackSlave;
import protocol.ProgressTask;
import protocol.ReceiveResultTask;
import protocol.ResponseNotifier;
import protocol.ResultTask;
import protocol.SessionResultTask;
import protocol.SettingResultTask;
import protocol.SetupRetryTask;
import protocol.SlaveDisconnectTask;
import protocol.SlaveState;
import protocol.StateNotifyTask;
import protocol.StatusResultTask;
import protocol.StringNotifier;
import protocol.SwitchResultTask;
import protocol.TimeoutTask;
import protocol.ToggleResultTask;
import protocol.TransferResultNotifier;
import protocol.TransferResultTask;
import protocol.TransferStartRunnable;
import protocol.TransferStatusTask;
import protocol.ValuePairTask;
import protocol.VariantResultTask;
import settings.Prefs;
import util.ByteUtils;
import util.HexUtil;
import util.LuciLog;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * Holds per-connection device state in public fields that the read path, the SendThread and
 * main-thread tasks all touch. Most caches are cleared in onConnectStatus(true), so a new
 * connection starts without the previous device's values; relayControls and tvBoxControls are left
 * alone there and only change on their next support reply.
 */
public class CtDevice {

    /**
     * Immutable identity decoded by processPayload for query type 0. Model and vendor fall back to
     * UNDEFINED when the received codes are not recognised; channel and revision come straight
     * from the two counters in the profile reply.
     */
    public static class DeviceIdentity {
        public final CtDeviceConstant$Model model;
        public final CtDeviceConstant$Vendor vendor;
        public final int channel;
        public final int revision;

        public DeviceIdentity(CtDeviceConstant$Model model, CtDeviceConstant$Vendor vendor, int channel, int revision) {
            this.model = model;
            this.vendor = vendor;
            this.channel = channel;
            this.revision = revision;
        }
    }

    /**
     * MCU version record decoded by processPayload for query type 1. It is stored in mcuInfos
     * under the index the response carries, and the same object is posted to listeners, so both
     * see identical values.
     */
    public static class McuInfo {
        public final int major;
        public final int minor;
        public final int build;
        public final CtDeviceConstant$MCUType mcuType;

        public McuInfo(int major, int minor, int build, CtDeviceConstant$MCUType
                mcuType) {
            this.major = major;
            this.minor = minor;
            this.build = build;
            this.mcuType = mcuType;
        }
    }

    /**
     * Wraps the map of control descriptions that command 33 pages fill and command 34 pages
     * update. Those handlers and onConnectStatus synchronize on the holder itself, so code that
     * needs a consistent set across pages has to take the same monitor.
     */
    public static class ControlInfoHolder
    {
        /**
         * The key is the control's position, counted from each page's startIndex. The value is the
         * description, replaced by a merged ControlInfo once command 34 delivers a value for that
         * id; ids without a description are never added by the value pages.
         */
        public final ConcurrentHashMap<Integer, ControlInfo> controlInfoMap;

        public ControlInfoHolder()
        {
            CtDeviceConstant.QueryProgressType type = CtDeviceConstant.QueryProgressType.NOT_DONE;
            controlInfoMap = new ConcurrentHashMap<>();
        }
    }

    /**
     * Single worker thread used only to schedule the TimeoutTask for each window of data packets
     * in sendDataPackets. It is created with the object and is not shut down on disconnect in this
     * class.
     */
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Latest window timeout. sendDataPackets cancels the previous one before scheduling a new one,
     * and a send-complete reply in stage 4 cancels it, so these paths keep at most one live
     * timeout.
     */
    public ScheduledFuture<?> timeoutFuture = null;
    public static final boolean commonLib = LibraryConfig.COMMON;
    /**
     * Loop condition of SendThread.sendCommand. It is reset to false before each command, and set
     * to true by transfer stages 4, 5 and 6 so the sender stops resending its request once the
     * device has answered the transfer step.
     */
    public boolean ignoreResponse = false;
    /**
     * Set from the resend argument of sendDataPackets. When the device then accepts the window
     * (result 0x00 in stage 4), a true value makes the handler add the window size to the
     * counters, because a resend does not advance them while it sends.
     */
    public boolean busy = false;
    /**
     * One-shot 15 s timer from startTimeoutTimer. Starting it again cancels and replaces the old
     * timer instead of stacking a second one.
     */
    public Timer timeoutTimer;
    /**
     * Bytes of a fragmented response gathered by handleFragment. It is null between responses,
     * grown by one array copy per fragment, and cleared after the last fragment has been
     * processed.
     */
    public byte[] responseBuffer;
    /**
     * Upper bound for advanceRetry: the index kept in batteryLevel stops at currentChannel - 1.
     * handleTransferStatus also jumps the index straight to that value on failure.
     */
    public int currentChannel = 1;
    /**
     * Passed unchanged to TransferResultTask when a 0x09 transfer result is reported.
     */
    public int dataOffset;
    /**
     * Operation modes collected across the packets of one handleOperationModeResponse list. It is
     * cleared only after the list is dispatched, so entries from a list that never finishes join
     * the next list.
     */
    public ArrayList<CtDeviceConstant$OperationMode> operationModes = new ArrayList<>();
    /**
     * Set by startTimeoutTimer. While it is false, a 0x09 transfer result only updates
     * transferResult and returns. The first non-pending result clears it, so later results are not
     * reported a second time.
     */
    public boolean connecting;

    public String deviceKey;
    /**
     * True from startSession until updateSlaveState ends setup for the main device. Many handlers
     * test it to decide between advancing setup and notifying listeners; it is reset to false on
     * connect and set again by startSession.
     */
    public boolean enabled = false;
    public String deviceTag;
    public String deviceName;
    public String deviceName2;
    public String deviceName3;
    /**
     * Once-only guards for main-device setup steps: isStateEApplied for the multi-packet support
     * step, isStateFApplied for the enable-state step and isActive for command 114 sub-command 2.
     * Each is reset on connect so one session acts on each step a single time.
     */
    public boolean isStateEApplied = false;
    public boolean isStateFApplied = false;
    public boolean isActive = false;
    /**
     * Once-only guard for setup step 0 of the main device. It is set by dispatchResponse code 0 or
     * by handleResponse command 111 sub-command 0, whichever sees the reply first; the other then
     * returns without acting.
     */
    public boolean aborted = false;
    /**
     * Once-only guard for setup step 1 of the main device. It is shared by dispatchResponse code 1
     * and handleResponse command 111 sub-command 1.
     */
    public boolean busy2 = false;
    /**
     * Stamped with wall-clock time when sendNextFromQueue starts a transfer.
     */
    public long lastActivityTime;
    /**
     * Multi-packet enable state of the main device. It is taken from a successful command 114
     * sub-command 2 from the main device, or from handleMultiPacketResponse code 1.
     */
    public boolean isDebugModeOn = false;
    /**
     * Set in startSession only when the transport is a UsbDev, and cleared by updateSlaveState for
     * the main device. During setup it allows the synchronous-mode query in dispatchResponse and
     * the pendingFlag update of command 111 sub-command 10.
     */
    public boolean featureEnabled = false;
    /**
     * Synchronous-mode state of the main device, from dispatchResponse code 9 or from the success
     * of command 111 sub-command 10 during setup.
     */
    public boolean pendingFlag = false;
    /**
     * True when balanceLevel exceeds 256. isSlaveActive returns it for transfers to the main
     * device, so it also picks the per-packet overhead in getCommandTimeout and the readiness flag
     * passed to transfer requests.
     */
    public boolean isReady;
    public boolean isCommandBusy = false;
    /**
     * Used as a step index by advanceRetry and handleTransferStatus, and saved into FileResume as
     * the first value of a resume point.
     */
    public int batteryLevel;
    /**
     * Raw level from command 3. getPacketSize(-1) returns it as the main device's packet size, and
     * updateSlaveState requires it to be at least 0x10 before it reports the device connected.
     */
    public Integer balanceLevel;
    public boolean closing = false;
    public boolean debugEnabled;
    public int connectionIndex;
    /**
     * Last value from command 16. handleResponse and SendThread.handleCommand replay it when
     * command 16 completes or fails, so listeners get the cached value with the outcome.
     */
    public Integer pendingValue;
    /**
     * Values cached from command 38 sub-commands 2 and 3. handleResponse sets mode3Value to 0 when
     * sub-command 3 fails, so the cache always reflects the last answer the listeners were given.
     */
    public Integer mode2Value;
    public Integer mode3Value;
    /**
     * Value from command 4, cached before it is reported.
     */
    public Integer cachedMax;
    /**
     * Slave list replaced as a whole by notification 0x01. findSlave scans it in order, and
     * getPacketSize(0) takes the smallest packet size among its SlaveDevice entries.
     */
    public ArrayList<PlaybackDeviceSlave> slaves = new ArrayList<>();
    /**
     * Slave id carried by the current fragment group in handleFragment. It stays -1 when the group
     * carries no id, and is reset to -1 after each complete response.
     */
    public int activeDeviceId = -1;
    public Integer modelCode;
    /**
     * Playback state of the main device from command 1. updateSlaveState needs it to be at least 1
     * before it reports the device connected.
     */
    public Integer playbackState;
    /**
     * From command 144 type 0.
     */
    public Integer powerState;
    /**
     * Delayed call of handleResponse scheduled by handleResponse2. It is kept so that an unlocked
     * reply to the same command can remove it from the handler before it fires.
     */
    public Runnable pendingRunnable;
    /**
     * Counts setup retries in stage 2 of a send. Each retry waits 500 ms, and ten retries are
     * allowed before the transfer fails; a successful setup resets it to 0.
     */
    public int retryCount;
    public int multiPacketValue;
    /**
     * Control descriptions and values of the main device, cleared under the holder's monitor on
     * every connect.
     */
    public final ControlInfoHolder controlInfos = new ControlInfoHolder();
    /**
     * Collects command 17 parameter pages. An entry with the same ID from a later page replaces
     * the earlier one, and the map is cleared once the last page has been reported.
     */
    public final ConcurrentHashMap<MalcolmParam.ParamID, Float> paramValues = new ConcurrentHashMap<>();
    /**
     * Listener set iterated on the main thread by posted tasks and directly on the calling thread
     * by notifyDebugMessage and the sensor handlers, so listener code can run on several threads.
     */
    public final ConcurrentSet<CtDeviceListener> listeners = new ConcurrentSet<>();
    /**
     * Monitor for the send/receive handshake. The SendThread waits on it through waitOnLock after
     * writing, and the read path calls wakeWaiters when a matching reply or fragment ack arrives.
     */
    public final Object lock = new Object();
    /**
     * When true at disconnect, deviceListener is unregistered from the device and the flag is
     * cleared.
     */
    public boolean isBusy;

    /**
     * Handler on the main looper, built in the constructor. Notifier tasks are posted here, and
     * the same instance is also stored in mainHandler.
     */
    public final Handler handler;
    public final IDevice device;
    /**
     * Started lazily by notifyDebugMessage on its first call.
     */
    public DebugThread debugThread;
    /**
     * MCU records keyed by the index in the query type 1 response. A later record for the same
     * index replaces the earlier one.
     */
    public ConcurrentHashMap<Integer, McuInfo> mcuInfos = new ConcurrentHashMap<>();
    public DeviceIdentity deviceIdentity;
    /**
     * From command 32.
     */
    public Integer cachedTag;
    /**
     * Full response to command 39. While it is null, command 39 change events are dropped instead
     * of being forwarded.
     */
    public CtResponse.TripleValueResponse lastUpdateResponse;
    /**
     * Full response to command 40 type 2. While it is null, type 1 changes are dropped.
     */
    public CtResponse.OperationValueResponse lastMalcolmResponse;
    /**
     * From command 5.
     */
    public CtResponse.CapabilityResponse firmwareInfo;
    /**
     * Snapshot of the active transfer taken by copyTransfer. sendDataPackets restores it into
     * activeTransfer before a resend, so the resent window starts from the same counters as the
     * first attempt.
     */
    public DataTransfer currentTransfer;
    /**
     * Resume point kept when a send ends neither completed nor failed. Stage 2 reuses it only for
     * data with the same checksum, and drops it otherwise.
     */
    public FileResume fileResume;
    /**
     * Fixed list of four version strings, filled by an instance initializer on an anonymous
     * ArrayList subclass.
     */
    public static final ArrayList<String> firmwareVersions = new ArrayList<String>() {
        {
            add("0002.0");
            add("05.1.2");
            add("0007.1");
            add("07.1.2");
        }
    };
    /**
     * The transfer in progress. sendNextFromQueue starts nothing while it is set, and the stage
     * handlers, buildRequest, isSlaveActive and getCommandTimeout read it without a null check.
     */
    public DataTransfer activeTransfer = null;
    /**
     * Transfers waiting to start, in arrival order. enqueueCommand appends under this object's
     * monitor, and sendNextFromQueue takes the head.
     */
    public List<DataTransfer> pendingRequests = new ArrayList<>();
    /**
     * Result of the current transfer. It is reset to UNDETERMINED when a transfer starts, and set
     * from 0x09 results, from stage handling or from a command 152 failure.
     */
    public CtDeviceConstant$DataTransferResult transferResult = CtDeviceConstant$DataTransferResult.UNDETERMINED;
    /**
     * Send thread of the current connection. It is null while disconnected, which the send helpers
     * check before queueing anything.
     */
    public SendThread channel;
    /**
     * Supported-operation lists decoded from the device. The SXFI, wireless and multi-packet lists
     * are cleared on connect; the relay and TV box lists persist until their next support reply
     * replaces them.
     */
    public ArrayList<CtDeviceConstant$RelayControlEnum> relayControls;
    public ArrayList<CtDeviceConstant$SXFIControlEnum> sxfiControls;
    public ArrayList<CtDeviceConstant$WirelessAudioControlEnum> wirelessAudioControls;
    public ArrayList<CtDeviceConstant$TVBoxControlEnum> tvBoxControls;
    public ArrayList<CtDeviceConstant$MultiPacketCommandControlEnum> multiPacketControls;

    /**
     * Transport callbacks. They run on whatever thread the IDevice uses, so work meant for the
     * main thread is posted through handler.
     */
    public IDeviceListener deviceListener = new IDeviceListener() {
        // On connect the send thread starts first, because startSession at the end queues a
        // command and enqueue throws while the thread's handler is still null.
        public void onConnectStatus(boolean connected) {
            CtNotifier notifier;
            Handler h;
            ConcurrentSet listeners;

            if (connected) {
                channel = new SendThread();
                // The handler is created under the thread's monitor because enqueue and shutdown
                // synchronize on it and check that field. HandlerThread.getLooper blocks until the
                // looper of the started thread exists.
                synchronized (channel) {
                    channel.start();
                    channel.handler = new Handler(channel.getLooper(), new SendCallback(channel));
                }

                // -1 goes into the connection bits of every fragment header written by
                // sendFragmented until something sets another index.
                connectionIndex = -1;
                // Cached values of a previous connection are cleared, so stale values from an
                // earlier device are not reported for the new one.
                playbackState = null;
                balanceLevel = null;
                cachedMax = null;
                deviceName = null;
                mcuInfos.clear();
                deviceIdentity = null;
                cachedTag = null;
                lastMalcolmResponse = null;
                lastUpdateResponse = null;
                firmwareInfo = null;
                mode2Value = null;
                mode3Value = null;

                // Same monitor as the command 33 and 34 handlers.
                synchronized (controlInfos) {
                    controlInfos.controlInfoMap.clear();
                }

                pendingValue = null;
                modelCode = null;
                powerState = null;
                deviceName2 = null;
                deviceName3 = null;
                deviceKey = null;
                deviceTag = null;
                sxfiControls = null;
                wirelessAudioControls = null;
                multiPacketControls = null;
                // Setup flags go back to their initial state; startSession then sets enabled again
                // to begin setup.
                enabled = false;
                isStateEApplied = false;
                isStateFApplied = false;
                isActive = false;
                aborted = false;
                busy2 = false;
                pendingFlag = false;
                isCommandBusy = false;
                closing = false;
                // A new list is used instead of clear(), so a slave list already handed to
                // listeners by notifySlavesChanged is not changed under them.
                slaves = new ArrayList<>();
                startSession();
            } else {
                // Disconnect stops the send thread: shutdown interrupts any blocked wait and quits
                // its looper, which drops the queued commands.
                if (channel != null) {
                    channel.shutdown();
                    channel = null;
                }

                notifier = CtNotifier.get();
                h = handler;
                listeners = CtDevice.this.listeners;
                // Throws NullPointerException if CtNotifier.get() returns null, before anything is
                // posted.
                Objects.requireNonNull(notifier);

                // Listeners hear of the disconnect on the main thread; with no handler nothing is
                // posted.
                if (h != null) {
                    h.post(new ConnectionNotifier(listeners, false));
                }

                if (isBusy) {
                    device.unRegisterListener(deviceListener);
                    isBusy = false;
                }
            }
        }

        // ByteTransform.transform runs in place over the whole array, not only the first length
        // bytes. The index -1 marks data read from the main device rather than from a slave.
        public void onReadData(byte[] data, int length) {
            ByteTransform.transform(data, data.length);
            int channelIndex = -1;
            handleFragment(data, length, channelIndex);
        }

        // Same teardown as a lost connection, but only when show is true. The posted
        // DisconnectionNotifier carries true and 1 instead of the plain false status used in
        // onConnectStatus.
        public void onDisconnectStatus(boolean show) {
            CtNotifier notifier;
            Handler h;
            ConcurrentSet listeners;

            if (show) {
                if (channel != null) {
                    channel.shutdown();
                    channel = null;
                }

                notifier = CtNotifier.get();
                h = handler;
                listeners = CtDevice.this.listeners;
                Objects.requireNonNull(notifier);

                if (h != null) {
                    h.post(new DisconnectionNotifier(listeners, true, 1));
                }

                if (isBusy) {
                    device.unRegisterListener(deviceListener);
                    isBusy = false;
                }
            }
        }

        // Debug text from the transport goes to the listeners on the transport's own thread.
        public void onDebugData(String s) {
            notifyDebugMessage(s);
        }
    };

    // Dispatches a device response to its handler by command id; slaveId > 0 targets a slave device.
    public final void processResponse(CtPacket packet, Message request, int slaveId) {
        // Any exception while parsing or notifying is printed, and the rest of this response is
        // skipped. Fields assigned before the failure keep their new values.
        try {
            // Ids 16, 17, 48, 49, 152 and 153 are tested first by the nested ifs; every other id
            // falls into the switch below. i starts at 0 and is reused as the loop index by
            // commands 33 and 34.
            int commandId = packet.commandId();
            if (commandId != 16) {
                if (commandId != 17) {
                    if (commandId != 48) {
                        if (commandId != 49) {
                            if (commandId != 152) {
                                if (commandId != 153) {
                                    int i = 0;
                                    switch (commandId) {
                                        case 1: {
                                            // For a slave, the state is stored on the SlaveDevice
                                            // and, if that slave is connected and the send thread
                                            // exists, a SlaveStateRequest for it is queued. The
                                            // main device's value is kept in playbackState and
                                            // passed to onPlaybackStateUpdated only while setup is
                                            // running.
                                            CtResponse.PlaybackStateResponse stateResponse = new CtResponse.PlaybackStateResponse(packet.data);
                                            if (slaveId > 0) {
                                                PlaybackDeviceSlave slave = getSlave(slaveId);
                                                if (slave instanceof SlaveDevice) {
                                                    SlaveDevice slaveDevice = (SlaveDevice) slave;
                                                    slaveDevice.playbackState = stateResponse.state;
                                                    if (slaveDevice.connected && channel != null) {
                                                        Message slaveRequest = new Message.SlaveStateRequest();
                                                        slaveRequest.slaveId = slaveId;
                                                        channel.enqueue(slaveRequest, false, false);
                                                    }
                                                }
                                                break;
                                            }
                                            playbackState = stateResponse.state;
                                            if (enabled) {
                                                onPlaybackStateUpdated();
                                            }
                                            break;
                                        }
                                        case 2:
                                            handleResponse2(packet, request, slaveId);
                                            break;
                                        case 3: {
                                            CtResponse.BalanceLevelResponse levelResponse = new CtResponse.BalanceLevelResponse(packet.data);
                                            if (slaveId > 0) {
                                                PlaybackDeviceSlave slave = getSlave(slaveId);
                                                if (slave instanceof SlaveDevice) {
                                                    SlaveDevice slaveDevice = (SlaveDevice) slave;
                                                    // A level above 256 marks the device ready: 300
                                                    // gives true and 256 gives false. The level itself
                                                    // is kept too, and a connected slave's listeners
                                                    // hear of the change.
                                                    slaveDevice.isReady = (slaveDevice.balanceLevel = levelResponse.level) > 256;
                                                    if (slaveDevice.connected) {
                                                        onSlaveBalanceLevelUpdated(slaveId);
                                                    }
                                                }
                                                break;
                                            }
                                            // For the main device the level also becomes its
                                            // packet size in getPacketSize(-1) and part of the
                                            // connected test in updateSlaveState.
                                            isReady = (balanceLevel = Integer.valueOf(levelResponse.level)).intValue() > 256;
                                            if (enabled) {
                                                onBalanceLevelUpdated();
                                            }
                                            break;
                                        }
                                        case 4:
                                            // Cached before it is reported, so later readers see
                                            // the same value the listeners got.
                                            cachedMax = new CtResponse.MaxValueResponse(packet.data).value;
                                            CtNotifier.get().notifyMaxValue(handler, listeners, cachedMax);
                                            break;
                                        case 5:
                                            // The capability reply is kept whole in firmwareInfo
                                            // and then reported.
                                            firmwareInfo = new CtResponse.CapabilityResponse(packet.data);
                                            CtNotifier.get().notifyCapability(handler, listeners, firmwareInfo);
                                            break;
                                        case 6: {
                                            CtResponse.ModeResponse modeResponse = new CtResponse.ModeResponse(packet.data);
                                            // The raw mode value is mapped through
                                            // Message.Mode.fromValue before it is reported.
                                            CtNotifier.get().notifyMode(handler, listeners, Message.Mode.fromValue(modeResponse.mode));
                                            break;
                                        }
                                        case 7:
                                            handleResponse7(packet, request);
                                            break;
                                        default:
                                            if (commandId != 9) {
                                                if (commandId != 12) {
                                                    if (commandId != 26) {
                                                        if (commandId != 44) {
                                                            if (commandId != 59) {
                                                                if (commandId != 101) {
                                                                    if (commandId != 109) {
                                                                        if (commandId != 118) {
                                                                            if (commandId != 144) {
                                                                                if (commandId != 208) {
                                                                                    switch (commandId) {
                                                                                        case 32:
                                                                                            // Tag decoded from the payload, cached in cachedTag,
                                                                                            // then reported.
                                                                                            cachedTag = new CtResponse.TagResponse(packet.payload()).tag;
                                                                                            CtNotifier.get().notifyTag(handler, listeners, cachedTag);
                                                                                            break;
                                                                                        case 33: {
                                                                                            // Control descriptions arrive in pages. While
                                                                                            // hasMore is true the send thread is paused, and
                                                                                            // each entry is stored at startIndex plus its
                                                                                            // position: pages with startIndex 0 holding three
                                                                                            // entries and startIndex 3 holding two fill keys 0
                                                                                            // to 4.
                                                                                            CtResponse.ControlInfoListResponse listResponse = new CtResponse.ControlInfoListResponse(packet.payload());
                                                                                            channel.setPaused(listResponse.hasMore);
                                                                                            synchronized (controlInfos) {
                                                                                                int index = listResponse.startIndex;
                                                                                                for (ControlInfo info : listResponse.controls) {
                                                                                                    Objects.toString(info);
                                                                                                    controlInfos.controlInfoMap.put(index, info);
                                                                                                    index++;
                                                                                                }
                                                                                                // After the last page, values are requested for
                                                                                                // indices 0 to size - 1. This matches the stored
                                                                                                // keys when the pages started at 0 and left no gaps:
                                                                                                // keys 0 to 4 produce the request [0, 1, 2, 3, 4].
                                                                                                if (!listResponse.hasMore) {
                                                                                                    int size = controlInfos.controlInfoMap.size();
                                                                                                    int[] controlIds = new int[size];
                                                                                                    for (; i < size; i++) {
                                                                                                        controlIds[i] = i;
                                                                                                    }
                                                                                                    queryControlValues(controlIds);
                                                                                                }
                                                                                            }
                                                                                            break;
                                                                                        }
                                                                                        case 34: {
                                                                                            // Values arrive in pages as well. Each value is
                                                                                            // merged into the stored description with the same
                                                                                            // control id, ids with no description are skipped,
                                                                                            // and the whole holder is reported once the last
                                                                                            // page arrives.
                                                                                            CtResponse.ControlValueListResponse valueResponse = new CtResponse.ControlValueListResponse(packet.payload());
                                                                                            boolean hasMore = valueResponse.hasMore;
                                                                                            channel.setPaused(hasMore);
                                                                                            synchronized (controlInfos) {
                                                                                                for (; i < valueResponse.values.size(); i++) {
                                                                                                    CtResponse.ControlValueListResponse.ControlValue value = valueResponse.values.valueAt(i);
                                                                                                    ControlInfo info = controlInfos.controlInfoMap.get(value.controlId);
                                                                                                    if (info != null) {
                                                                                                        value.toString();
                                                                                                        controlInfos.controlInfoMap.put(value.controlId, new ControlInfo(info, value));
                                                                                                    }
                                                                                                }
                                                                                                if (!valueResponse.hasMore) {
                                                                                                    CtNotifier.get().notifyControlInfos(handler, listeners, controlInfos);
                                                                                                }
                                                                                            }
                                                                                            break;
                                                                                        }
                                                                                        case 35:
                                                                                            break;
                                                                                        case 36: {
                                                                                            // The result code and its details are reported
                                                                                            // without being cached.
                                                                                            CtResponse.Command36Response response36 = new CtResponse.Command36Response(packet.payload());
                                                                                            CtNotifier.get().notifyCommand36Result(handler, listeners, response36.code, response36.details());
                                                                                            break;
                                                                                        }
                                                                                        default:
                                                                                            switch (commandId) {
                                                                                                case 38: {
                                                                                                    // First payload byte selects the sub-command.
                                                                                                    byte subCommand = packet.payload()[0];
                                                                                                    // Sub-commands 2 and 3 are cached in mode2Value and
                                                                                                    // mode3Value before notifying; 1 and 4 are only
                                                                                                    // reported; 5 to 9 are decoded with the packet's
                                                                                                    // extra bytes and reported with the replying
                                                                                                    // device's id where the notifier takes one. Any
                                                                                                    // other value is ignored.
                                                                                                    if (subCommand == 2) {
                                                                                                        mode2Value = new CtResponse.ModeValueResponse(packet.payload()).value;
                                                                                                        CtNotifier.get().notifyMode2Value(handler, listeners, mode2Value);
                                                                                                        break;
                                                                                                    }
                                                                                                    if (subCommand == 3) {
                                                                                                        mode3Value = new CtResponse.ModeValueResponse(packet.payload()).value;
                                                                                                        CtNotifier.get().notifyMode3Value(handler, listeners, mode3Value);
                                                                                                        break;
                                                                                                    }
                                                                                                    if (subCommand == 1) {
                                                                                                        CtResponse.ModeValueResponse modeValue = new CtResponse.ModeValueResponse(packet.payload());
                                                                                                        CtNotifier.get().notifyMode1Value(handler, listeners, modeValue.value);
                                                                                                        break;
                                                                                                    }
                                                                                                    if (subCommand == 4) {
                                                                                                        CtResponse.ModeValueResponse modeValue = new CtResponse.ModeValueResponse(packet.payload());
                                                                                                        CtNotifier.get().notifyMode4Value(handler, listeners, modeValue.value);
                                                                                                        break;
                                                                                                    }
                                                                                                    if (subCommand == 5) {
                                                                                                        CtResponse.SubCommand5Response response5 = new CtResponse.SubCommand5Response(packet.payload(), packet.extra());
                                                                                                        CtNotifier.get().notifySubCommand5(handler, listeners, response5.first, response5.second, false, slaveId);
                                                                                                        break;
                                                                                                    }
                                                                                                    if (subCommand == 6) {
                                                                                                        CtResponse.SubCommand6Response response6 = new CtResponse.SubCommand6Response(packet.payload(), packet.extra());
                                                                                                        CtNotifier.get().notifySubCommand6(handler, listeners, response6.first, response6.second, response6.third);
                                                                                                        break;
                                                                                                    }
                                                                                                    if (subCommand == 7) {
                                                                                                        CtResponse.SubCommand7Response response7 = new CtResponse.SubCommand7Response(packet.payload(), packet.extra());
                                                                                                        CtNotifier.get().notifySubCommand7(handler, listeners, true, response7.first, response7.second, false, slaveId);
                                                                                                        break;
                                                                                                    }
                                                                                                    if (subCommand == 8) {
                                                                                                        CtResponse.SubCommand8Response response8 = new CtResponse.SubCommand8Response(packet.payload(), packet.extra());
                                                                                                        CtNotifier.get().notifySubCommand8(handler, listeners, response8.first, response8.second, false, slaveId);
                                                                                                        break;
                                                                                                    }
                                                                                                    if (subCommand == 9) {
                                                                                                        CtResponse.SubCommand9Response response9 = new CtResponse.SubCommand9Response(packet.payload(), packet.extra());
                                                                                                        CtNotifier.get().notifySubCommand9(handler, listeners, response9.first);
                                                                                                    }
                                                                                                    break;
                                                                                                }
                                                                                                case 39: {
                                                                                                    // parse returns either a change event or a full
                                                                                                    // response. A change is forwarded only after a full
                                                                                                    // response has been cached, so listeners always have
                                                                                                    // a baseline before they get deltas.
                                                                                                    CtResponse.Command39Response response39 = CtResponse.Command39Response.parse(packet.payload());
                                                                                                    if (response39 instanceof CtResponse.TripleValueChange) {
                                                                                                        if (lastUpdateResponse != null) {
                                                                                                            CtResponse.TripleValueChange change = (CtResponse.TripleValueChange) response39;
                                                                                                            CtNotifier.get().notifyTripleValueChange(handler, listeners, change.value);
                                                                                                        }
                                                                                                        break;
                                                                                                    }
                                                                                                    if (response39 instanceof CtResponse.TripleValueResponse) {
                                                                                                        lastUpdateResponse = (CtResponse.TripleValueResponse) response39;
                                                                                                        CtNotifier.get().notifyTripleValue(handler, listeners, lastUpdateResponse);
                                                                                                    }
                                                                                                    break;
                                                                                                }
                                                                                                case 40: {
                                                                                                    // Type 2 is the full value and replaces the cache.
                                                                                                    // Type 1 is a change, reported only after a type 2
                                                                                                    // has arrived. Other types are ignored.
                                                                                                    CtResponse.OperationValueResponse operationResponse = new CtResponse.OperationValueResponse(packet.payload());
                                                                                                    int type = operationResponse.type;
                                                                                                    if (type == 2) {
                                                                                                        lastMalcolmResponse = operationResponse;
                                                                                                        CtNotifier.get().notifyOperationValue(handler, listeners, lastMalcolmResponse);
                                                                                                        break;
                                                                                                    }
                                                                                                    if (type == 1 && lastMalcolmResponse != null) {
                                                                                                        CtNotifier.get().notifyOperationValueChange(handler, listeners, operationResponse.value);
                                                                                                    }
                                                                                                    break;
                                                                                                }
                                                                                                default:
                                                                                                    switch (commandId) {
                                                                                                        // Commands 111 to 115 have their own handlers; 111,
                                                                                                        // 112 and 114 also need the slave id.
                                                                                                        case 111:
                                                                                                            handleResponse111(packet, slaveId);
                                                                                                            break;
                                                                                                        case 112:
                                                                                                            handleResponse112(packet, slaveId);
                                                                                                            break;
                                                                                                        case 113:
                                                                                                            handleResponse113(packet);
                                                                                                            break;
                                                                                                        case 114:
                                                                                                            handleResponse114(packet, slaveId);
                                                                                                            break;
                                                                                                        case 115:
                                                                                                            handleResponse115(packet);
                                                                                                            break;
                                                                                                        default:
                                                                                                            switch (commandId) {
                                                                                                                case 156: {
                                                                                                                    // Both values are reported as decoded; nothing is
                                                                                                                    // cached.
                                                                                                                    CtResponse.Command156Response response156 = new CtResponse.Command156Response(packet.payload());
                                                                                                                    CtNotifier.get().notifyCommand156(handler, listeners, response156.first, response156.second);
                                                                                                                    break;
                                                                                                                }
                                                                                                                case 157:
                                                                                                                    handleResponse157(packet);
                                                                                                                    break;
                                                                                                                case 158: {
                                                                                                                    CtResponse.Command158Response response158 = new CtResponse.Command158Response(packet.payload());
                                                                                                                    CtNotifier.get().notifyCommand158(handler, listeners, response158.first, response158.second);
                                                                                                                    break;
                                                                                                                }
                                                                                                                default: {
                                                                                                                    // Unknown ids are only described: no state changes
                                                                                                                    // and no listener is told.
                                                                                                                    packet.describe();
                                                                                                                    break;
                                                                                                                }
                                                                                                            }
                                                                                                            break;
                                                                                                    }
                                                                                                    break;
                                                                                            }
                                                                                            break;
                                                                                    }
                                                                                    break;
                                                                                }
                                                                                // Command 208 is handled by its own method with the
                                                                                // slave id.
                                                                                handleResponse208(packet, slaveId);
                                                                                break;
                                                                            }
                                                                            // The reply is decoded with a fixed length of 5 from
                                                                            // the full data. Type 0 updates powerState, type 1
                                                                            // is decoded again from the payload and reported,
                                                                            // and other types are ignored.
                                                                            CtResponse.Command144Response response144 = new CtResponse.Command144Response(5, packet.data);
                                                                            int type = response144.type;
                                                                            if (type == 0) {
                                                                                powerState = response144.value;
                                                                                CtNotifier.get().notifyPowerState(handler, listeners, powerState);
                                                                                break;
                                                                            }
                                                                            if (type == 1) {
                                                                                CtResponse.Command144DetailResponse detail = new CtResponse.Command144DetailResponse(packet.payload());
                                                                                CtNotifier.get().notifyCommand144Detail(handler, listeners, detail.first, detail.second);
                                                                            }
                                                                            break;
                                                                        }
                                                                        // Commands 118 and 109 each have their own handler,
                                                                        // both told the slave id.
                                                                        handleResponse118(packet, slaveId);
                                                                        break;
                                                                    }
                                                                    handleResponse109(packet, slaveId);
                                                                    break;
                                                                }
                                                                if (new CtResponse.Command101Response(packet.data).value == -1) {
                                                                    SystemClock.elapsedRealtime();
                                                                }
                                                                break;
                                                            }
                                                            // Value reported without caching.
                                                            CtResponse.Command59Response response59 = new CtResponse.Command59Response(packet.data);
                                                            CtNotifier.get().notifyCommand59(handler, listeners, response59.value);
                                                            break;
                                                        }
                                                        // Command 44 is delegated; the break after the if
                                                        // ends this branch.
                                                        handleResponse44(packet, slaveId);
                                                    }
                                                    break;
                                                }
                                                handleResponse12(packet, slaveId);
                                                break;
                                            }
                                            // Command 9 is the only delegated case that also needs
                                            // the request that was sent.
                                            handleResponse9(packet, request, slaveId);
                                            break;
                                    }
                                } else {
                                    // Value reported without caching.
                                    CtResponse.Command153Response response153 = new CtResponse.Command153Response(packet.data);
                                    CtNotifier.get().notifyCommand153(handler, listeners, response153.value);
                                }
                            } else {
                                handleResponse152(packet, slaveId);
                            }
                        } else {
                            // The decoded value is reported without caching.
                            CtResponse.Command49Response response49 = new CtResponse.Command49Response(packet.data);
                            CtNotifier.get().notifyCommand49(handler, listeners, response49.value());
                        }
                    } else {
                        // Model code cached in modelCode, then reported.
                        modelCode = new CtResponse.ModelCodeResponse(packet.data).code;
                        CtNotifier.get().notifyModelCode(handler, listeners, modelCode);
                    }
                } else {
                    // Parameter replies are paged. The send thread stays paused while hasMore is
                    // true, values are merged into paramValues by ID, and every page before the
                    // last also emits the debug text below.
                    CtResponse.MalcolmParamResponse paramResponse = new CtResponse.MalcolmParamResponse(packet.data);
                    boolean hasMore = paramResponse.hasMore;
                    channel.setPaused(hasMore);
                    for (MalcolmParam param : paramResponse.params) {
                        Objects.toString(param.ID);
                        float value = param.value;
                        paramValues.put(param.ID, value);
                    }
                    if (!paramResponse.hasMore) {
                        // The list follows the map's iteration order, not the order in which the
                        // device sent the parameters. The map is cleared afterwards so the next
                        // request starts empty.
                        ArrayList<MalcolmParam> params = new ArrayList<>(paramValues.size());
                        for (MalcolmParam.ParamID id : paramValues.keySet()) {
                            params.add(new MalcolmParam(id, paramValues.get(id).floatValue()));
                        }
                        CtNotifier.get().notifyMalcolmParams(handler, listeners, params, false, slaveId);
                        paramValues.clear();
                    } else {
                        notifyDebugMessage("malcolm param err");
                    }
                }
            } else {
                // Value cached in pendingValue and reported with the replying device's id.
                pendingValue = new CtResponse.PendingValueResponse(packet.data).value;
                CtNotifier.get().notifyPendingValue(handler, listeners, pendingValue, true, false, slaveId);
            }
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
    }

    /**
     * Preference value captured when the main device's synchronous-mode reply (code 9) arrives.
     */
    public boolean syncModePreferred = false;
    public int targetDevice = -1;

    /**
     * Handles SXFI control replies, where data[0] is the operation code and a from value above 0
     * names the slave that answered. During setup (featured), codes 0, 1 and 9 drive the next
     * setup step instead of notifying listeners; outside setup each code is decoded and
     * dispatched.
     */
    public final void dispatchResponse(CtPacket rsp, int from) {
        boolean featured;
        boolean syncMode;
        PlaybackSlave slave = null;
        PlaybackDeviceSlave _slave;
        // Only PlaybackSlave entries carry their own setup flags. Any other slave id, and the main
        // device, use this object's enabled and featureEnabled.
        if (from > 0 && (_slave = findSlave(from)) instanceof PlaybackSlave) {
            slave = (PlaybackSlave) _slave;
        }
        if (slave != null) {
            featured = slave.ready;
            syncMode = slave.synchronous;
        } else {
            featured = this.enabled;
            syncMode = this.featureEnabled;
        }
        // A type 0 reply during setup ends setup through updateSlaveState right away. featured and
        // syncMode were read before this call, so the code below still sees the values from before
        // it.
        if (rsp.getType() == 0 && featured) {
            updateSlaveState(from);
        }
        switch (rsp.data[0]) {
            // Setup step 0 runs once per device, guarded by busyB for a slave or aborted for the
            // main device, and then sends ModeCommand(1, 1) to the same device. Outside setup the
            // reply is a 7-byte head profile description that is copied into a SuperXFiControlInfo
            // and dispatched.
            case 0:
                if (featured) {
                    if (slave != null) {
                        if (!slave.busyB) {
                            slave.busyB = true;
                        } else {
                            return;
                        }
                    } else if (!this.aborted) {
                        this.aborted = true;
                    } else {
                        return;
                    }
                    if (this.channel != null) {
                        CtCommand cmd = new CtCommand.ModeCommand(1, 1);
                        cmd.target = from;
                        this.channel.send(cmd, false, false);
                    }
                    return;
                }
                CtResponse.SuperXFiControl newRsp = new CtResponse.SuperXFiControl(rsp.data, 7);
                SuperXFiControlInfo msg = new SuperXFiControlInfo();
                msg.HeadProfileVersion = newRsp.HeadProfileVersion;
                msg.HeadProfileChannelSupport = newRsp.HeadProfileChannelSupport;
                msg.HCPVersion = newRsp.HCPVersion;
                msg.HCPFormat = newRsp.HCPFormatSupport;
                msg.HeadProfileFormatVersion = newRsp.HeadProfileFormatVersion;
                msg.HeadProfileTypeSupport = newRsp.HeadProfileTypeSupport;
                EventDispatcher.instance().dispatchHeadProfileInfo(handler, this.listeners, msg, false, from);
                return;
            case 1: {
                // The parse length is data[1] + 2, and the supported-operation count it yields
                // must fit in the bytes after the two header bytes. With 7 bytes of data, counts 0
                // to 5 are accepted and anything else drops the reply.
                int size = new CtResponse.SuperXFiControl(rsp.data, rsp.data[1] + 2).NumOperationSupported;
                if (size < 0 || size > rsp.data.length - 2) {
                    return;
                }
                byte[] supportedBytes = new byte[size];
                System.arraycopy(rsp.data, 2, supportedBytes, 0, size);
                ArrayList<CtDeviceConstant$SXFIControlEnum> sxficontrols = new ArrayList<>();
                for (int j = 0; j < size; j++) {
                    // Codes 1, 8 and 22, and any value not listed below, add nothing to the list.
                    switch (supportedBytes[j]) {
                        case 0:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.QUERY_CAPABILITIES);
                            break;
                        case 2:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.SET_MULTI_RR_MODE_ENABLE);
                            break;
                        case 3:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.GET_MULTI_RR_MODE_ENABLE);
                            break;
                        case 4:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.SET_SXFI_ACTIVE_CHANNEL);
                            break;
                        case 5:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.GET_CHANNEL_CONFIGURATION);
                            break;
                        case 6:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.GET_ACTIVE_HEADPHONE_INFORMATION);
                            break;
                        case 7:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.DELETE_HEADPHONE);
                            break;
                        case 9:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.GET_SYNCHRONOUS_MODE);
                            break;
                        case 10:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.SET_SYNCHRONOUS_MODE);
                            break;
                        case 11:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.GET_SUPPORTED_MODE_CHANNEL);
                            break;
                        case 12:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.SET_ACTIVE_MULTI_RR_MODE);
                            break;
                        case 13:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.GET_ACTIVE_MULTI_RR_MODE_CHANNEL);
                            break;
                        case 14:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.GET_SUPPORTED_AUDIO_OUTPUT_CONFIG);
                            break;
                        case 15:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.GET_ACTIVE_AUDIO_OUTPUT_CONFIG);
                            break;
                        case 16:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.GET_ENABLE_EU_VOLUME_LIMIT);
                            break;
                        case 17:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.SET_ENABLE_EU_VOLUME_LIMIT);
                            break;
                        case 18:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.EXCHANGE_APP_DEVICE_DESCRIPTOR);
                            break;
                        case 19:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.GET_SUPPORTED_FEATURES_MODE);
                            break;
                        case 20:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.SET_ACTIVE_FEATURE_MODE);
                            break;
                        case 21:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.GET_ACTIVE_FEATURE_MODE);
                            break;
                        case 23:
                            sxficontrols.add(CtDeviceConstant$SXFIControlEnum.SET_HEAD_PROFILE_TRANSFER_INFO);
                            break;
                        default:
                            break;
                    }
                }
                // During setup this step also runs once per device (busyA or busy2). If
                // synchronous mode is in use and the device lists GET_SYNCHRONOUS_MODE, it is
                // queried next with ModeCommand(9, 1), the same number as that entry in the table
                // above; otherwise setup ends here.
                if (featured) {
                    if (slave != null) {
                        if (!slave.busyA) {
                            slave.busyA = true;
                        } else {
                            return;
                        }
                    } else if (!this.busy2) {
                        this.busy2 = true;
                    } else {
                        return;
                    }
                    if (syncMode && sxficontrols.contains(CtDeviceConstant$SXFIControlEnum.GET_SYNCHRONOUS_MODE)) {
                        if (this.channel != null) {
                            CtCommand newCmd = new CtCommand.ModeCommand(9, 1);
                            newCmd.target = from;
                            this.channel.send(newCmd, false, false);
                        }
                    } else {
                        updateSlaveState(from);
                    }
                } else {
                    EventDispatcher.instance().dispatchSupportedSxfiControls(handler, this.listeners, sxficontrols, false, from);
                }
                // Only the main device's list is kept. dispatchResponse code 9 consults this list
                // even when a slave answered.
                if (slave == null) {
                    this.sxfiControls = sxficontrols;
                }
                return;
            }
            case 3:
                // The parse length counts four bytes per entry: data[1] = 2 gives 2 * 4 + 2 = 10.
                EventDispatcher.instance().dispatchModeFormats(handler, this.listeners, true, new CtResponse.SuperXFiControl(rsp.data, rsp.data[1] * 4 + 2).modeFormatsEnabled, false, from);
                return;
            case 5:
                EventDispatcher.instance().dispatchActiveChannel(handler, this.listeners, true, new CtResponse.SuperXFiControl(rsp.data, 2).activeChannel, false, from);
                return;
            case 6:
                // Fixed 65-byte layout carrying the headphone and file ids that are dispatched.
                CtResponse.SuperXFiControl rsp2 = new CtResponse.SuperXFiControl(rsp.data, 65);
                EventDispatcher.instance().dispatchHeadphoneInfo(handler, this.listeners, true, rsp2.hpID, rsp2.fileID, false, from);
                return;
            case 9:
                // During setup with synchronous mode in use, the device is switched to synchronous
                // mode only if the main device's list offers SET_SYNCHRONOUS_MODE, the preference
                // is on, and the reply says it is neither synchronous nor set before. In every
                // other case setup ends through updateSlaveState.
                CtResponse.SuperXFiControl rsp3 = new CtResponse.SuperXFiControl(rsp.data, 2);
                if (featured && syncMode) {
                    if (this.sxfiControls == null || !this.sxfiControls.contains(CtDeviceConstant$SXFIControlEnum.SET_SYNCHRONOUS_MODE) || !Prefs.isEnabled() || rsp3.isSynchronousMode || rsp3.isSetBefore) {
                        updateSlaveState(from);
                    } else {
                        // setSynchronousMode sends with target -1, whichever device replied.
                        setSynchronousMode(true);
                    }
                }
                if (slave != null) {
                    Prefs.isEnabled();
                    return;
                }
                // Only the main device's reply is cached; slave replies return above.
                this.pendingFlag = rsp3.isSynchronousMode;
                this.syncModePreferred = Prefs.isEnabled();
                this.closing = rsp3.isSetBefore;
                return;
            case 11:
                // The parsed object is discarded. The dispatch below reads static fields of
                // SuperXFiControl and counters of CtCommand.ModeCommand, so code 11 replies from
                // all devices share one set of counters.
                new CtResponse.SuperXFiControl(rsp.data, 2);
                // Report once every expected mode-channel response has arrived, then reset the collected state
                if (++CtCommand.ModeCommand.receivedCount == CtCommand.ModeCommand.expectedCount) {
                    EventDispatcher.instance().dispatchSupportedModeChannel(handler, this.listeners, true, CtResponse.SuperXFiControl.activeSupportedModeChannel, CtResponse.SuperXFiControl.supportedModeChannelFormatMap, false, from);
                    CtCommand.ModeCommand.pendingPayload = null;
                    CtCommand.ModeCommand.pendingLength = 0;
                    CtCommand.ModeCommand.receivedCount = 0;
                    CtCommand.ModeCommand.expectedCount = 0;
                    CtResponse.SuperXFiControl.activeSupportedModeChannel = null;
                    CtResponse.SuperXFiControl.supportedModeChannelFormatMap = null;
                }
                return;
            case 13:
                // Codes 13 to 21 are parsed with either a fixed length (11, 3, 2 or 8 bytes) or
                // data[1] + 2 for lists, and are reported with the replying device's id.
                CtResponse.SuperXFiControl newRsp2 = new CtResponse.SuperXFiControl(rsp.data, 11);
                EventDispatcher.instance().dispatchMultiRRMode(handler, this.listeners, true, newRsp2.activeMultiRRModeModeChannel, false, from);
                return;
            case 14:
                CtResponse.SuperXFiControl rsp4 = new CtResponse.SuperXFiControl(rsp.data, rsp.data[1] + 2);
                EventDispatcher.instance().dispatchAudioOutputConfigSupported(handler, this.listeners, true, rsp4.audioOutputConfigSupported, false, from);
                return;
            case 15:
                EventDispatcher.instance().dispatchActiveAudioOutputConfig(handler, this.listeners, true, new CtResponse.SuperXFiControl(rsp.data, 3).activeAudioOutputConfig, false, from);
                return;
            case 16:
                CtResponse.SuperXFiControl newRsp3 = new CtResponse.SuperXFiControl(rsp.data, 2);
                EventDispatcher.instance().dispatchEuVolumeLimit(handler, this.listeners, true, newRsp3.isEUVolumeLimitEnabled, false, from);
                return;
            case 18:
                int i4 = rsp.data[1] + 2;
                EventDispatcher.instance().dispatchDeviceDescriptor(handler, this.listeners, true, new CtResponse.SuperXFiControl(rsp.data, i4).deviceDescriptor, false, from);
                return;
            case 19:
                CtResponse.SuperXFiControl newRsp4 = new CtResponse.SuperXFiControl(rsp.data, rsp.data[1] + 2);
                EventDispatcher.instance().dispatchSupportedFeatureModes(handler, this.listeners, true, newRsp4.supportedFeatureModes, false, from);
                return;
            case 21:
                CtResponse.SuperXFiControl newRsp5 = new CtResponse.SuperXFiControl(rsp.data, 8);
                EventDispatcher.instance().dispatchActiveFeatureMode(handler, this.listeners, true, newRsp5.activeFeatureMode, newRsp5.isActiveFeatureModeEnabled, false, from);
                return;
            // Codes 2, 4, 7, 8, 10, 12, 17 and 20 have no case and are ignored.
            default:
                return;
        }
    }

    /**
     * Status query with target -1, the value this class uses for the main device. Like every send
     * helper here, it does nothing while disconnected.
     */
    public final void requestStatus() {
        if (this.channel != null) {
            CtCommand cmd = new CtCommand.QueryCommand();
            cmd.target = -1;
            this.channel.send(cmd, false, false);
        }
    }

    /**
     * Button id and state go out in one command; nothing is cached locally.
     */
    public void sendHardwareButton(CtDeviceConstant$HardwareButtonID buttonID, CtDeviceConstant$HardwareButtonState buttonState) {
        if (this.channel != null) {
            CtCommand cmd = new CtCommand.HardwareButtonCommand(buttonID, buttonState);
            cmd.target = -1;
            this.channel.send(cmd, false, false);
        }
    }

    /**
     * Operation 10 matches SET_SYNCHRONOUS_MODE in the support table. Value 1 enables the mode and
     * 0 disables it.
     */
    public void setSynchronousMode(boolean enable) {
        if (this.channel != null) {
            CtCommand.ModeCommand cmd = new CtCommand.ModeCommand(10, 2);
            cmd.value = enable ? (byte) 1 : (byte) 0;
            cmd.target = -1;
            this.channel.send(cmd, false, false);
        }
    }

    /**
     * Decodes replies to a ReceiveCommand by its queryType: 0 is the device identity, 1 one MCU
     * record and 2 the device name. Other types are ignored, and a null command returns at once.
     */
    public final void processPayload(CtPacket rsp, CtCommand cmd) {
        DeviceType undefinedType = DeviceType.UNDEFINED;
        if (cmd == null) {
            return;
        }
        // The cast throws ClassCastException if the command passed in is of any other type.
        int queryType = ((CtCommand.ReceiveCommand) cmd).queryType;
        if (queryType == 0) {
            byte[] data = rsp.data;
            int headerSize = CtResponse.ProfileHeader.size;
            CtResponse.BaseProfileResponse profileResp;
            // Only two payload sizes are known: 4 bytes give the base profile and 16 the extended
            // one. Any other size throws IllegalArgumentException to the caller.
            if (data.length != 4) {
                if (data.length != 16) {
                    throw new IllegalArgumentException(LuciLog.builder("invalid argument, unhandled payload size: ")
                            .append(data.length).toString());
                }
                profileResp = new CtResponse.ExtendedProfileResponse(data);
            } else {
                profileResp = new CtResponse.BaseProfileResponse(4, data);
            }
            Handler postHandler;
            DeviceIdentityNotifier notifier;
            if (profileResp instanceof CtResponse.ExtendedProfileResponse) {
                CtResponse.ExtendedProfileResponse extRsp = (CtResponse.ExtendedProfileResponse) profileResp;
                CtDeviceConstant$Model m2 = CtDeviceConstant$Model.UNDEFINED;
                // Linear search of DeviceType for the reported type id. With no match the type
                // stays UNDEFINED, and the model is then left UNDEFINED as well.
                int typeId = extRsp.flagValue;
                DeviceType[] types = DeviceType.values();
                DeviceType type;
                int i = 0;
                while (true) {
                    if (i >= types.length) {
                        type = undefinedType;
                        break;
                    }
                    type = types[i];
                    if (type.typeId == typeId) {
                        break;
                    }
                    i++;
                }
                if (type != undefinedType) {
                    m2 = CtDeviceConstant$Model.find(type, extRsp.codeValue);
                    CtDeviceConstant$Model undefinedModel = CtDeviceConstant$Model.UNDEFINED;
                }
                // The vendor comes from the extended profile only; the base profile leaves it
                // UNDEFINED.
                CtDeviceConstant$Vendor v = CtDeviceConstant$Vendor.find(extRsp.heightValue);
                CtDeviceConstant$Vendor undefinedVendor = CtDeviceConstant$Vendor.UNDEFINED;
                this.deviceIdentity = new DeviceIdentity(m2, v, extRsp.countA, extRsp.countB);
                postHandler = handler;
                // The identity is stored before the handler check, so it is kept even when no
                // listener can be notified.
                if (postHandler == null) {
                    return;
                }
                notifier = new DeviceIdentityNotifier(this.listeners, this.deviceIdentity);
            } else {
                // The base profile carries no type field, so the model is looked up as a
                // USB_DEVICE_ID type.
                CtDeviceConstant$Model m = CtDeviceConstant$Model.find(DeviceType.USB_DEVICE_ID, profileResp.codeValue);
                CtDeviceConstant$Model undefinedModel = CtDeviceConstant$Model.UNDEFINED;
                this.deviceIdentity = new DeviceIdentity(m, CtDeviceConstant$Vendor.UNDEFINED, profileResp.countA, profileResp.countB);
                postHandler = handler;
                if (postHandler == null) {
                    return;
                }
                notifier = new DeviceIdentityNotifier(this.listeners, this.deviceIdentity);
            }
            postHandler.post(notifier);
        } else if (queryType == 1) {
            // MCU record: valueA is the map key, and valueB to valueD become major, minor and
            // build.
            CtResponse.ProfileResponse profileRsp = new CtResponse.ProfileResponse(rsp.data);
            McuInfo mcuInfo = new McuInfo(profileRsp.valueB, profileRsp.valueC, profileRsp.valueD, CtDeviceConstant$MCUType.find(profileRsp.valueE));
            this.mcuInfos.put(profileRsp.valueA, mcuInfo);
            if (handler != null) {
                handler.post(new McuInfoNotifier(this.listeners, profileRsp.valueA, mcuInfo));
            }
        } else if (queryType == 2) {
            // Name cached in deviceName before it is posted.
            this.deviceName = new CtResponse.StringPayloadResponse(rsp.data).mContent;
            if (handler != null) {
                handler.post(new StringNotifier(this.listeners, this.deviceName, 1));
            }
        }
    }
    public DeviceIdentity identity;
    public DeviceStatus deviceStatus;
    public boolean initialized;
    public boolean updatePending;

    /**
     * Splits a packed value: the low 12 bits select the button, and bits 12 to 15 are kept in
     * place as the flag. 0x3005 yields button 5 and flag 0x3000.
     */
    @Keep
    public static class HardwareButtonIDFlag
    {
        public final CtDeviceConstant.HardwareButtonID ButtonID;
        public final int ButtonFlag;

        public HardwareButtonIDFlag(int count)
        {
            int ButtonIDValue = count & 0x0FFF;
            int ButtonFlagValue = count & 0x0000F000;

            ButtonID = CtDeviceConstant.HardwareButtonID.find(ButtonIDValue);
            ButtonFlag = ButtonFlagValue;
        }
    }

    /**
     * Reports the outcome of a command from the ModeInfoResponse that handleResponse2 matched to
     * it; success is false for a delayed reply. On failure most branches post empty or zero values
     * so listeners still get an answer. For commands 111 and 114 during setup the reply advances
     * setup instead.
     */
    public final void handleResponse(CtPacket packet, CtRequest request, int deviceIndex, CtResponse.ModeInfoResponse modeInfo, boolean success) {
        byte[] bytes = packet.data;
        // The sub-command normally sits in data[2]. A failed reply with 0 there is attributed to
        // the sub-command of the request still pending on the send thread.
        int subCommandCode = bytes[2];
        if (!success && subCommandCode == 0) {
            // On failure take the sub-command from the request that is still pending
            SendThread channel = this.channel;
            Object pending;
            // Read under the send thread's monitor, the same lock the senders hold when they set
            // pendingCommand.
            synchronized (channel) {
                pending = channel.pendingCommand;
            }

            if (pending instanceof CtRequest) {
                CtRequest pendingMessage = (CtRequest) pending;
                Integer.toHexString(pendingMessage.subCommand);
                subCommandCode = pendingMessage.subCommand;
            }
        }

        switch (modeInfo.modeId) {
            // On failure only the command id is formatted and nothing is posted. On success a
            // BooleanTask with false is posted.
            case 6: {
                CtRequest.Command6Request command6 = (CtRequest.Command6Request) request;
                if (!success) {
                    modeInfo.getCommandIDHexString();
                    return;
                }
                if (this.handler != null) {
                    this.handler.post(new CtEventDispatcher.BooleanTask(this.listeners, false));
                }
                return;
            }
            case 8:
                if (this.handler != null) {
                    this.handler.post(new Command8ResultTask(this.listeners, success, 0));
                }
                return;
            // The request's own sub-command decides which query the listeners hear about, each
            // with zero or empty values.
            case 9:
                switch (((CtRequest.DeviceInfoRequest) request).subCommand) {
                    case 0:
                        CtEventDispatcher.getInstance().notifyCmd9Sub0(this.handler, this.listeners, 0, 0, 0, 0, 0, false, deviceIndex);
                        return;
                    case 1:
                        FirmwareVersion version = new FirmwareVersion(0, 0);
                        CtEventDispatcher.getInstance().notifyFirmwareVersion(this.handler, this.listeners, 0, version, 0, false, deviceIndex);
                        return;
                    case 2:
                        CtEventDispatcher.getInstance().notifyCmd9Sub2(this.handler, this.listeners, "", false, deviceIndex);
                        return;
                    case 3:
                        CtEventDispatcher.getInstance().notifyCmd9Sub3(this.handler, this.listeners, "", false, deviceIndex);
                        return;
                    case 4:
                        CtEventDispatcher.getInstance().notifyCmd9Sub4(this.handler, this.listeners, 0, false, deviceIndex);
                        return;
                    case 5:
                        CtEventDispatcher.getInstance().notifyCmd9Sub5(this.handler, this.listeners, "", false, deviceIndex);
                        return;
                    default:
                        return;
                }
            case 12:
                // Only sub-command 0 is reported.
                if (subCommandCode == 0 && this.handler != null) {
                    this.handler.post(new ControlResultTask(this.listeners, success, false, deviceIndex, 1));
                }
                return;
            case 16:
                // The value cached from the last command 16 response is reported together with
                // this outcome.
                CtEventDispatcher.getInstance().notifyCmd16(this.handler, this.listeners, this.pendingValue, success, false, deviceIndex);
                return;
            case 18: {
                CtRequest.MalcolmParamRequest si = (CtRequest.MalcolmParamRequest) request;
                if (!success) {
                    int total = CtRequest.MalcolmParamRequest.totalCount;
                }

                // Replies are counted in a static counter shared by all command 18 requests,
                // whatever their success. When it reaches totalCount the statistics are reset and
                // the parameters of this last request are posted, so with totalCount 3 only the
                // third reply notifies.
                ++CtRequest.MalcolmParamRequest.receivedCount;
                if (CtRequest.MalcolmParamRequest.receivedCount == CtRequest.MalcolmParamRequest.totalCount) {
                    this.resetStatistics();
                    final MalcolmParam[] params = si.params;
                    int total = CtRequest.MalcolmParamRequest.totalCount;
                    if (this.handler != null) {
                        this.handler.post(new MalcolmParamTask(this.listeners, params, false, false));
                    }
                    return;
                }

                return;
            }
            case 35:
                CtRequest.Command35Request fw = (CtRequest.Command35Request) request;
                if (fw.subCommand == 0 && this.handler != null) {
                    this.handler.post(new Command35ResultTask(this.listeners, 0, 0, false, 0, 0.0F, success));
                }
                return;
            case 36:
                CtRequest.Command36Request ar = (CtRequest.Command36Request) request;
                if (ar.subCommand == 0 && this.handler != null) {
                    this.handler.post(new ResultTask(this.listeners, 0, false, success, 0));
                }
                return;
            // A failed sub-command 3 is reported as value 0 and cached in mode3Value; other
            // sub-commands go through the switch below.
            case 38: {
                CtRequest command38 = (CtRequest.Command38Request) request;
                if (!success && command38.subCommand == 3) {
                    this.mode3Value = 0;
                    if (this.handler != null) {
                        this.handler.post(new CtEventDispatcher.IntegerValueTask(this.listeners, this.mode3Value));
                    }
                    return;
                }

                switch (command38.subCommand) {
                    case 0: {
                        CtRequest.Command38Sub0Request sub0Request = (CtRequest.Command38Sub0Request) request;
                        if (this.handler != null) {
                            this.handler.post(new ValuePairTask(this.listeners, null, null, success));
                        }
                        return;
                    }
                    case 5:
                        // Sub-command 5 posts an empty button list, and only when data[1] is
                        // non-zero.
                        if (bytes[1] != 0) {
                            HardwareButtonIDFlag[] attr = new HardwareButtonIDFlag[0];
                            CtEventDispatcher.getInstance().notifyHardwareButtons(this.handler, this.listeners, 0, attr, false, deviceIndex);
                        }

                        return;
                    case 7: {
                        // Two 2-byte fields are read at offsets 3 and 5 of the reply.
                        int skipback = (int) ByteUtils.toLong(bytes, 3, 2);
                        int skipfwd = (int) ByteUtils.toLong(bytes, 5, 2);
                        CtEventDispatcher.getInstance().notifyCmd38Sub7(this.handler, this.listeners, success, skipback, skipfwd, false, deviceIndex);
                        return;
                    }
                    case 8: {
                        // Sub-command 8 reports the 2-byte field at offset 3, with 0 as the second
                        // value.
                        int skipback = (int) ByteUtils.toLong(bytes, 3, 2);

                        CtEventDispatcher.getInstance().notifyCmd38Sub8(this.handler, this.listeners, skipback, 0L, false, deviceIndex);
                        return;
                    }
                    default:
                        return;
                }
            }
            case 39: {
                CtRequest command39 = (CtRequest.Command39Request) request;
                if (!success && command39.subCommand == 2) {
                    // A failed sub-command 2 installs a default full response built from a fixed
                    // four-byte payload. Because lastUpdateResponse is then set, command 39 change
                    // events are forwarded afterwards.
                    this.lastUpdateResponse = new CtResponse.TripleValueResponse(new byte[]{0x02, 0x09, 0x00, 0x01});
                    if (this.handler != null) {
                        this.handler.post(new CtEventDispatcher.TripleValueTask(this.listeners, this.lastUpdateResponse));
                    }
                    return;
                }
                return;
            }
            case 44:
                // Command 44 always reports an empty result here.
                CtEventDispatcher.getInstance().notifyCmd44(this.handler, this.listeners, null, false, false, deviceIndex);
                return;
            case 49:
                // Only sub-command 0 of command 49 is reported.
                if (((CtRequest.Command49Request) request).subCommand != 0) {
                    return;
                }
                if (this.handler != null) {
                    this.handler.post(new FlagPairTask(this.listeners, false, success, 0));
                }
                return;
            case 59:
                // Only sub-command 2 of command 59 is reported.
                if (((CtRequest.Command59Request) request).subCommand == 2) {
                    CtRequest.Command59Sub2Request sub2Request = (CtRequest.Command59Sub2Request) request;
                    if (this.handler != null) {
                        this.handler.post(new IndexedResultTask(this.listeners, 0, success));
                    }
                    return;
                }

                return;
            case 109:
                CtDeviceConstant$OperationMode op;
                switch (subCommandCode) {
                    case 0:
                        // Sub-command 0 decodes the mode byte at data[3] with the same mapping as
                        // handleOperationModeResponse: 0 normal, 1 debug, 6 demo, anything else
                        // null.
                        byte flag = bytes[3];
                        switch (flag) {
                            case 0:
                                op = CtDeviceConstant$OperationMode.NORMAL_MODE;
                                break;
                            case 1:
                                op = CtDeviceConstant$OperationMode.DEBUG_MODE;
                                break;
                            case 6:
                                op = CtDeviceConstant$OperationMode.DEMO_MODE;
                                break;
                            default:
                                op = null;
                        }

                        if (this.handler != null) {
                            this.handler.post(new OperationModeTask(this.listeners, success, op, false, deviceIndex));
                        }
                        return;
                    case 1:
                        CtEventDispatcher.getInstance().notifyCmd109Sub1(this.handler, this.listeners, null, false, deviceIndex);
                        return;
                    case 2:
                        CtEventDispatcher.getInstance().notifyCmd109Sub2(this.handler, this.listeners, null, false, deviceIndex);
                        return;
                    default:
                        return;
                }
            case 111: {
                boolean enabled;
                CtPlaybackDeviceSlave slave;
                PlaybackDeviceSlave found;
                // Only CtPlaybackDeviceSlave entries have their own setup flags; every other case
                // uses the main device's.
                if (deviceIndex > 0 && (found = this.findSlave(deviceIndex)) instanceof CtPlaybackDeviceSlave) {
                    slave = (CtPlaybackDeviceSlave) found;
                } else {
                    slave = null;
                }

                if (slave != null) {
                    enabled = slave.enabled;
                } else {
                    enabled = this.enabled;
                }

                // While enabled, a step is marked done once and the slave state is updated instead of notifying
                switch (subCommandCode) {
                    case 0:
                        // During setup, sub-command 0 is acted on once per device (sxfiStep0Done
                        // or aborted) and ends setup through updateSlaveState. Outside setup,
                        // listeners get a null result.
                        if (enabled) {
                            if (slave != null) {
                                if (slave.sxfiStep0Done) {
                                    return;
                                }

                                slave.sxfiStep0Done = true;
                            } else {
                                if (this.aborted) {
                                    return;
                                }

                                this.aborted = true;
                            }

                            this.updateSlaveState(deviceIndex);
                            return;
                        } else {
                            CtEventDispatcher.getInstance().notifyCmd111Sub0(this.handler, this.listeners, null, false, deviceIndex);
                            return;
                        }
                    case 1:
                        // The cached SXFI list is dropped for any device that answers sub-command
                        // 1, slave or not.
                        this.sxfiControls = null;
                        // Same once-only pattern as sub-command 0, guarded by sxfiStep1Done or
                        // busy2.
                        if (enabled) {
                            if (slave != null) {
                                if (slave.sxfiStep1Done) {
                                    return;
                                }

                                slave.sxfiStep1Done = true;
                            } else {
                                if (this.busy2) {
                                    return;
                                }

                                this.busy2 = true;
                            }

                            this.updateSlaveState(deviceIndex);
                            return;
                        } else {
                            CtEventDispatcher.getInstance().notifyCmd111Sub1(this.handler, this.listeners, null, false, deviceIndex);
                            return;
                        }
                    case 2:
                        if (this.handler != null) {
                            this.handler.post(new ControlStateTask(this.listeners, success, success, false, deviceIndex, 0));
                        }
                        return;
                    case 3:
                        CtEventDispatcher.getInstance().notifyCmd111Sub3(this.handler, this.listeners, success, null, false, deviceIndex);
                        return;
                    case 4:
                        if (this.handler != null) {
                            this.handler.post(new ByteValueTask(this.listeners, success, bytes[3], false, deviceIndex));
                        }
                        return;
                    case 5:
                        CtEventDispatcher.getInstance().notifyCmd111Sub5(this.handler, this.listeners, success, -1, false, deviceIndex);
                        return;
                    case 6:
                        CtEventDispatcher.getInstance().notifyCmd111Sub6(this.handler, this.listeners, success, null, null, false, deviceIndex);
                        return;
                    case 7:
                        if (this.handler != null) {
                            this.handler.post(new LuciProtocol(this.listeners, success, false, deviceIndex, 3));
                        }
                        return;
                    case 10:
                        // During setup with featureEnabled, the main device records success in
                        // pendingFlag, and both slave and main break out to updateSlaveState after
                        // the switch. Outside that case the result goes to listeners.
                        if (enabled && this.featureEnabled) {
                            if (slave != null) {
                                break;
                            }

                            this.pendingFlag = success;
                            break;
                        } else {
                            if (this.handler != null) {
                                this.handler.post(new ControlResultTask(this.listeners, success, false, deviceIndex, 2));
                            }
                            return;
                        }
                    case 11:
                        CtEventDispatcher.getInstance().notifyCmd111Sub11(this.handler, this.listeners, success, null, null, false, deviceIndex);
                        return;
                    case 12:
                        if (this.handler != null) {
                            this.handler.post(new ResultTask(this.listeners, success, false, deviceIndex, 4));
                        }
                        return;
                    case 13:
                        CtEventDispatcher.getInstance().notifyCmd111Sub13(this.handler, this.listeners, success, null, false, deviceIndex);
                        return;
                    case 14:
                        CtEventDispatcher.getInstance().notifyCmd111Sub14(this.handler, this.listeners, success, new ArrayList<>(), false, deviceIndex);
                        return;
                    case 15:
                        CtEventDispatcher.getInstance().notifyCmd111Sub15(this.handler, this.listeners, success, null, false, deviceIndex);
                        return;
                    case 16:
                        CtEventDispatcher.getInstance().notifyCmd111Sub16(this.handler, this.listeners, success, false, false, deviceIndex);
                        return;
                    case 17: {
                        List<List<String>> entries = CtRequest.Command111Request.entries;
                        if (this.handler != null) {
                            this.handler.post(new ControlStateTask(this.listeners, success, false, false, deviceIndex, 1));
                        }
                        return;
                    }
                    case 18:
                        CtEventDispatcher.getInstance().notifyCmd111Sub18(this.handler, this.listeners, success, null, false, deviceIndex);
                        return;
                    case 19:
                        CtEventDispatcher.getInstance().notifyCmd111Sub19(this.handler, this.listeners, success, null, false, deviceIndex);
                        return;
                    case 20:
                        if (this.handler != null) {
                            this.handler.post(new ControlResultTask(this.listeners, success, false, deviceIndex, 3));
                        }
                        return;
                    case 21:
                        CtEventDispatcher.getInstance().notifyCmd111Sub21(this.handler, this.listeners, false, null, false, false, deviceIndex);
                        return;
                    case 23:
                        if (this.handler != null) {
                            this.handler.post(new LuciProtocol(this.listeners, success, false, deviceIndex, 0));
                        }
                        return;
                    default:
                        return;
                }

                // Reached only through the breaks of sub-command 10.
                updateSlaveState(deviceIndex);
                return;
            }
            case 112:
                switch (subCommandCode) {
                    case 1:
                        CtEventDispatcher.getInstance().notifyCmd112Sub1(this.handler, this.listeners, success, false, deviceIndex);
                        return;
                    case 2:
                        CtEventDispatcher.getInstance().notifyCmd112Sub2(this.handler, this.listeners, null, false, deviceIndex);
                        return;
                    default:
                        // Without a known sub-command, the last byte of the request's bytes picks
                        // the query type; toBytes is built twice for this.
                        byte type = request.toBytes()[request.toBytes().length - 1];
                        switch (type) {
                            case 0:
                                CtEventDispatcher.getInstance().notifyCmd112Type0(this.handler, this.listeners, null, false, deviceIndex);
                                return;
                            case 1:
                                CtEventDispatcher.getInstance().notifyCmd112Sub1(this.handler, this.listeners, false, false, deviceIndex);
                                return;
                            case 2:
                                CtEventDispatcher.getInstance().notifyCmd112Sub2(this.handler, this.listeners, null, false, deviceIndex);
                                return;
                            case 3:
                                CtEventDispatcher.getInstance().notifyCmd112Type3(this.handler, this.listeners, null, false, deviceIndex);
                                return;
                            default:
                                return;
                        }
                }
            case 113:
                switch (subCommandCode) {
                    case 0:
                        CtEventDispatcher.getInstance().notifyCmd113Sub0(this.handler, this.listeners, null, false);
                        return;
                    case 1:
                        CtEventDispatcher.getInstance().notifyCmd113Sub1(this.handler, this.listeners, null, false);
                        return;
                    case 2: {
                        // A CtPlaybackDeviceSlave at the requested index gets no notification for
                        // sub-command 2.
                        int slaveIndex = ((CtRequest.Command113Request) request).slaveIndex;
                        if (this.findSlave(slaveIndex) instanceof CtPlaybackDeviceSlave) {
                            return;
                        }
                        CtEventDispatcher.getInstance().notifyCmd113Sub2(this.handler, this.listeners, slaveIndex, true);
                        return;
                    }
                    case 4:
                        CtEventDispatcher.getInstance().notifyCmd113Sub4(this.handler, this.listeners, false, false, false);
                        return;
                    case 5:
                        if (this.handler != null) {
                            this.handler.post(new ToggleResultTask(this.listeners, success, false, 0));
                        }
                        return;
                    case 6:
                        if (this.handler != null) {
                            this.handler.post(new FlagPairTask(this.listeners, success, false, 1));
                        }
                        return;
                    case 7:
                        CtEventDispatcher.getInstance().notifyCmd113Sub7(this.handler, this.listeners, false, false, success, false);
                        return;
                    case 8:
                        CtEventDispatcher.getInstance().notifyCmd113Sub8(this.handler, this.listeners, null, success, false);
                        return;
                    case 9:
                        if (this.handler != null) {
                            this.handler.post(new SettingResultTask(this.listeners, success, false, 0));
                        }
                        return;
                    default:
                        return;
                }

            case 114: {
                CtPlaybackDeviceSlave slave;
                boolean enabled;
                PlaybackDeviceSlave found;
                if (deviceIndex > 0 && (found = this.findSlave(deviceIndex)) instanceof CtPlaybackDeviceSlave) {
                    slave = (CtPlaybackDeviceSlave) found;
                    enabled = slave.enabled;
                } else {
                    enabled = this.enabled;
                    slave = null;
                }

                // Sub-commands 0, 1 and 2 are setup steps. Each runs once per device, guarded by
                // the slave's own flag or by isStateEApplied, isStateFApplied or isActive, and
                // continues setup with sendMode; outside setup they do nothing.
                switch (subCommandCode) {
                    case 0:
                        // The main device's multi-packet list is cleared for any sub-command 0
                        // reply, whichever device sent it.
                        this.multiPacketControls = null;
                        if (!enabled) {
                            return;
                        }
                        if (slave != null) {
                            if (slave.multiPacketStep0Done) {
                                return;
                            }

                            slave.multiPacketStep0Done = true;
                        } else {
                            if (this.isStateEApplied) {
                                return;
                            }
                            this.isStateEApplied = true;
                        }

                        this.sendMode(deviceIndex);
                        return;
                    case 1:
                        if (!enabled) {
                            return;
                        }
                        if (slave != null) {
                            if (slave.multiPacketStep1Done) {
                                return;
                            }

                            slave.multiPacketStep1Done = true;
                        } else {
                            if (this.isStateFApplied) {
                                return;
                            }

                            this.isStateFApplied = true;
                        }

                        this.sendMode(deviceIndex);
                        return;
                    case 2:
                        // Only a successful reply from the main device (-1) updates isDebugModeOn,
                        // which becomes true when data[3] is 1.
                        if (success && deviceIndex == -1) {
                            this.isDebugModeOn = bytes[3] == 1;
                        }

                        if (!enabled) {
                            return;
                        }
                        if (slave != null) {
                            if (slave.multiPacketStep2Done) {
                                return;
                            }

                            slave.multiPacketStep2Done = true;
                        } else {
                            if (this.isActive) {
                                return;
                            }
                            this.isActive = true;
                        }

                        this.sendMode(deviceIndex);
                        return;

                    default:
                        return;
                }
            }
            case 115:
                switch (subCommandCode) {
                    case 0:
                        CtEventDispatcher.getInstance().notifyCmd115Sub0(this.handler, this.listeners, null, false);
                        return;
                    case 1:
                        CtEventDispatcher.getInstance().notifyCmd115Sub1(this.handler, this.listeners, null, null, -1, -1, null, false, false);
                        return;
                    case 2:
                        CtEventDispatcher.getInstance().notifyCmd115Sub2(this.handler, this.listeners, null, false, false);
                        return;
                    case 3:
                        if (this.handler != null) {
                            this.handler.post(new SettingResultTask(this.listeners, success, false, 1));
                        }
                        return;
                    case 4:
                        CtEventDispatcher.getInstance().notifyCmd115Sub4(this.handler, this.listeners, null, -1, false);
                        return;
                    case 5:
                        if (this.handler != null) {
                            this.handler.post(new ToggleResultTask(this.listeners, success, false, 1));
                        }
                        return;
                    case 6:
                        CtEventDispatcher.getInstance().notifyCmd115Sub6(this.handler, this.listeners, null, null, false, false);
                        return;
                    default:
                        return;
                }
            case 118:
                switch (subCommandCode) {
                    case 0:
                        CtEventDispatcher.getInstance().notifyCmd118Sub0(this.handler, this.listeners, null, false);
                        return;
                    case 1:
                        CtEventDispatcher.getInstance().notifyCmd118Sub1(this.handler, this.listeners, null, false, false, deviceIndex);
                        return;
                    case 2:
                        CtEventDispatcher.getInstance().notifyCmd118Sub2(this.handler, this.listeners, null, null, false, false, deviceIndex);
                        return;
                    default:
                        return;
                }
            case 152:
                // Command 152 replies go to their own handler with the device index.
                handleCommand152Response(packet, deviceIndex);
                return;
            case 153:
                CtRequest.Command153Request aptxRequest = (CtRequest.Command153Request) request;
                // Only sub-command 0 of command 153 is reported.
                if (aptxRequest.subCommand == 0 && this.handler != null) {
                    this.handler.post(new NullableValueTask(this.listeners, null, success, 0));
                }
                return;
            case 155:
                // Only sub-command 1 of command 155 is reported.
                if (((CtRequest.Command155Request) request).subCommand == 1 && this.handler != null) {
                    this.handler.post(new BooleanResultTask(this.listeners, success));
                }

                return;
            case 156:
                // Only sub-command 0 of command 156 is reported.
                if (((CtRequest.Command156Request) request).subCommand == 0 && this.handler != null) {
                    this.handler.post(new NullableValueTask(this.listeners, null, success, 1));
                }

                return;
            default:
                return;
        }
    }

    public CtResponse.StatusResponse    statusResponse;

    /**
     * Handles SD card replies. The unsigned first byte selects the operation, which picks the
     * response type. String results may span several packets and are appended to a field until a
     * packet with flagValue false closes them. Any operation outside the eight handled ones throws
     * IllegalArgumentException.
     */
    public final void handleSdCardResponse(CtPacket packet) {
        CtResponse.FlaggedResponse flag;
        int defaultFlag = CtResponse.FlaggedResponse.DEFAULT_FLAG;
        int code = packet.data[0] & 0xff;
        CtDeviceConstant.SDCardOperation op = CtDeviceConstant.SDCardOperation.find(code);

        if (op == CtDeviceConstant.SDCardOperation.GET_PLAYBACK_FOLDER_NAME) {
            flag = new CtResponse.ProductNameResponse(packet.data);

        } else if (op == CtDeviceConstant.SDCardOperation.GET_PLAYBACK_FILE_INFO) {
            flag = new CtResponse.TitleResponse(packet.data);

        } else if (op == CtDeviceConstant.SDCardOperation.GET_PLAYBACK_ELAPSE_TIME) {
            flag = new CtResponse.RevisionResponse(packet.data);

        } else if (op == CtDeviceConstant.SDCardOperation.GET_PLAYBACK_MODE) {
            flag = new CtResponse.SDCardModeResponse(packet.data);

        } else if (op == CtDeviceConstant.SDCardOperation.GET_RECORDING_FOLDER_NAME) {
            flag = new CtResponse.LabelResponse(packet.data);

        } else if (op == CtDeviceConstant.SDCardOperation.GET_RECORDING_FILE_INFO) {
            flag = new CtResponse.NameResponse(packet.data);

        } else if (op == CtDeviceConstant.SDCardOperation.GET_RECORDING_ELAPSE_TIME) {
            flag = new CtResponse.LevelResponse(packet.data);

        } else if (op == CtDeviceConstant.SDCardOperation.GET_RECORDING_REMAINING_TIME) {
            flag = new CtResponse.CounterResponse(packet.data);

        } else {
            throw new IllegalArgumentException("Unsupported operation: " + op.value);
        }

        // The send thread's retrying flag mirrors the packet flag. sendCommand keeps waiting on
        // the same command while it is true, so the sender does not move on before the last part
        // has arrived.
        SendThread sdThread = channel;
        if (sdThread != null) {
            synchronized (sdThread) {
                sdThread.retrying = flag.flagValue;
            }
        }

        // String responses may span several packets; they are collected until the flag clears
        if (flag instanceof CtResponse.ProductNameResponse) {
            // Null means no text has been collected yet. Parts "AB" with flagValue true and "C"
            // with flagValue false are reported as "ABC", and the field returns to null.
            deviceName2 = deviceName2 == null ? "" : deviceName2;
            CtResponse.ProductNameResponse svr = (CtResponse.ProductNameResponse) flag;
            deviceName2 += svr.stringValue;

            if (!flag.flagValue) {
                handler.post(new NameNotifier(listeners, deviceName2, 0));
                deviceName2 = null;
            }

        } else if (flag instanceof CtResponse.TitleResponse) {
            deviceName3 = deviceName3 == null ? "" : deviceName3;
            CtResponse.TitleResponse svr = (CtResponse.TitleResponse) flag;
            deviceName3 += svr.stringValue;

            if (!flag.flagValue) {
                if (handler != null) {
                    handler.post(new StringNotifier(listeners, deviceName3, 0));
                }
                deviceName3 = null;
            }

        } else if (flag instanceof CtResponse.RevisionResponse) {
            // Numeric results fit in one packet and are posted directly.
            CtResponse.RevisionResponse x = (CtResponse.RevisionResponse) flag;
            if (handler != null) {
                handler.post(new ElapsedNotifier(listeners, x.intValue));
            }

        } else if (flag instanceof CtResponse.SDCardModeResponse) {
            CtResponse.SDCardModeResponse x = (CtResponse.SDCardModeResponse) flag;
            if (handler != null) {
                handler.post(new ModeNotifier(listeners, x.playbackMode, 0));
            }

        } else if (flag instanceof CtResponse.LabelResponse) {
            // Same accumulation, kept in deviceKey and deviceTag, for the recording folder name
            // and file info.
            deviceKey = deviceKey == null ? "" : deviceKey;
            CtResponse.LabelResponse svr = (CtResponse.LabelResponse) flag;
            deviceKey += svr.stringValue;

            if (!flag.flagValue) {
                if (handler != null) {
                    handler.post(new StringNotifier(listeners, deviceKey, 1));
                }
                deviceKey = null;
            }

        } else if (flag instanceof CtResponse.NameResponse) {
            deviceTag = this.deviceTag == null ? "" : this.deviceTag;
            CtResponse.NameResponse svr = (CtResponse.NameResponse) flag;
            deviceTag += svr.stringValue;

            if (!flag.flagValue) {
                if (handler != null) {
                    handler.post(new NameNotifier(listeners, deviceTag, 1));
                }
                deviceTag = null;
            }

        } else if (flag instanceof CtResponse.LevelResponse) {
            CtResponse.LevelResponse x = (CtResponse.LevelResponse) flag;
            if (handler != null) {
                handler.post(new IntNotifier(listeners, x.intValue, 0));
            }

        } else if (flag instanceof CtResponse.CounterResponse) {
            CtResponse.CounterResponse x = (CtResponse.CounterResponse) flag;
            if (handler != null) {
                handler.post(new CounterNotifier(listeners, x.intValue));
            }
        }
    }

    /**
     * handler and mainHandler are the same main-looper handler built from the context. The send
     * thread is not created until the connect callback.
     */
    public CtDevice(IDevice dev, Context context) {
        handler	= new Handler(context.getMainLooper());
        this.mainHandler = handler;
        this.device	= dev;
    }

    /**
     * Fragment size limit for sendFragmented: the smaller of the transport size and the device's
     * packet size, or the packet size alone when the transport reports -1. A transport of 64 with
     * a packet size of 16 gives 16. getPacketSize returns -1 while disconnected, and that value
     * then wins the min.
     */
    public static int clampToTransportSize(CtDevice inst, int pktSize) {
        int transportSize = inst.device.getTransportSize();
        int required = inst.getPacketSize(pktSize);

        return (transportSize > -1) ? Math.min(transportSize, required) : required;
    }

    /**
     * Waits until wakeWaiters runs or the timeout expires. The caller tells the two apart only by
     * the elapsed time it measures around the call.
     */
    public static void waitOnLock(CtDevice inst, long millis) throws InterruptedException {
        synchronized (inst.lock) {
            inst.lock.wait(millis);
        }
    }

    /**
     * Handles TV box replies by the operation code in data[0]. Code 0 replaces tvBoxControls with
     * the supported operations; codes 1, 2, 4 and 6 report current values; any other code is
     * ignored.
     */
    public final void handleTvBoxResponse(CtPacket packet) {
        switch (packet.data[0]) {
            case 0x00:{
                // Supported TV box control operations
                int len = packet.data[1] + 2;
                // The parse length is data[1] + 2. The resulting count must fit in the bytes after
                // the two header bytes, or the reply is dropped.
                CtResponse.TVBoxStatusResponse response = new CtResponse.TVBoxStatusResponse(packet.data, len);

                int status = response.levelValue;
                if (status < 0 || status > packet.data.length - 2) {
                    break;
                }
                byte[] controlList = new byte[status];

                System.arraycopy(packet.data, 2, controlList, 0, controlList.length);
                tvBoxControls = new ArrayList<>();

                for(int i = 0; i < status; ++i){
                    switch (controlList[i]){
                        // Codes 0 to 5 map to operations; other values are skipped.
                        case 0x00: tvBoxControls.add(CtDeviceConstant.TVBoxControlEnum.GET_TV_BOX_CONTROL_SUPPORTED_OPERATIONS);
                            break;
                        case 0x01: tvBoxControls.add(CtDeviceConstant.TVBoxControlEnum.GET_TV_BOX_SOURCE_PLAYBACK_FORMAT);
                            break;
                        case 0x02: tvBoxControls.add(CtDeviceConstant.TVBoxControlEnum.GET_TV_BOX_INPUT_SOURCE);
                            break;
                        case 0x03: tvBoxControls.add(CtDeviceConstant.TVBoxControlEnum.SET_TV_BOX_INPUT_SOURCE);
                            break;
                        case 0x04: tvBoxControls.add(CtDeviceConstant.TVBoxControlEnum.GET_TV_BOX_AUDIO_DELAY);
                            break;
                        case 0x05: tvBoxControls.add(CtDeviceConstant.TVBoxControlEnum.SET_TV_BOX_AUDIO_DELAY);
                            break;
                        default:
                            break;
                    }
                }
                Dispatcher.getInstance().dispatchTvBoxControls(handler, listeners, tvBoxControls, false);
            } break;

            case 0x01: {
                // Current playback format
                CtResponse.TVBoxStatusResponse response = new CtResponse.TVBoxStatusResponse(packet.data, 2);
                // Format, resolution, refresh rate, sample count and an extra string are reported
                // together from one fixed 2-byte parse.
                Dispatcher.getInstance().dispatchPlaybackFormat(handler, listeners, response.playbackFormat,
                        response.resolution, response.refreshRate, response.sampleCount, response.extraString, true, false);
            } break;

            case 0x02: {
                // Current input source
                CtResponse.TVBoxStatusResponse response = new CtResponse.TVBoxStatusResponse(packet.data, 2);
                Dispatcher.getInstance().dispatchInputSource(handler, listeners, response.inputSource, true, false);
            } break;

            case 0x04: {
                // Current audio delay
                CtResponse.TVBoxStatusResponse response = new CtResponse.TVBoxStatusResponse(packet.data, 3);
                Dispatcher.getInstance().dispatchAudioDelay(handler, listeners, response.audioDelayMode, response.delayMs, false);
            } break;

            case 0x06: {
                // Additional device information
                CtResponse.TVBoxStatusResponse response = new CtResponse.TVBoxStatusResponse(packet.data, packet.data.length);
                Dispatcher.getInstance().dispatchDeviceInfo(handler, listeners, response.deviceName, response.firmwareVersion,true, false);
            } break;
        }
    }

    /**
     * Handles language control replies for one device id. Code 0 lists the supported operations,
     * code 2 gives the current language and code 3 the available ones. Languages are two-byte
     * codes turned into Strings with the platform default charset.
     */
    public final void handleLanguageResponse(CtPacket packet, int deviceID){
        switch (packet.data[0]) {
            case 0x00:{
                // Supported language control operations
                int len = packet.data[1] + 2;
                CtResponse.ModeResponse response = new CtResponse.ModeResponse(packet.data, len);

                int status = response.rawValue;
                if (status < 0 || status > packet.data.length - 2) {
                    break;
                }
                byte[] controlList = new byte[status];

                System.arraycopy(packet.data, 2, controlList, 0, controlList.length);
                ArrayList<CtDeviceConstant.LanguageControlEnum> languageControls = new ArrayList<>();

                for(int i = 0; i < status; ++i){
                    switch (controlList[i]){
                        // Code 0 has no mapping here, so only values 1 to 3 are kept.
                        case 0x01: languageControls.add(CtDeviceConstant.LanguageControlEnum.SET_CURRENT_ACTIVE_LANGUAGE);
                            break;
                        case 0x02: languageControls.add(CtDeviceConstant.LanguageControlEnum.GET_CURRENT_ACTIVE_LANGUAGE);
                            break;
                        case 0x03: languageControls.add(CtDeviceConstant.LanguageControlEnum.QUERY_LANGUAGE_SUPPORTED);
                            break;
                        default:
                            break;
                    }
                }
                Dispatcher.getInstance().dispatchLanguageControls(handler, listeners, languageControls, false, deviceID);
            } break;

            case 0x02: {
                // Current language as a two-byte code; all zero means none
                byte[] controlList = new byte[2];
                System.arraycopy(packet.data, 1, controlList, 0, controlList.length);

                String output;
                // Two zero bytes mean no active language, which is reported as null.
                if (controlList[0] == 0 && controlList[1] == 0){
                    output = null;
                }else{
                    output = new String(controlList);
                }

                Dispatcher.getInstance().dispatchName(handler, listeners, output, false, deviceID);
            } break;

            case 0x03: {
                // Available languages, two bytes each
                int len = packet.data[1] * 2 + 2;
                // Each entry is two bytes: data[1] = 3 gives a parse length of 8 and 6 bytes of
                // codes.
                CtResponse.ModeResponse response = new CtResponse.ModeResponse(packet.data, len);

                int status = response.stateValue * 2;
                if (status < 0 || status > packet.data.length - 2) {
                    break;
                }
                byte[] controlList = new byte[status];

                System.arraycopy(packet.data, 2, controlList, 0, controlList.length);
                ArrayList<String> stringsControlList = new ArrayList<>();

                for(int i = 0; i < status; i+=2){
                    byte[] buffer = new byte[2];
                    System.arraycopy(controlList, i, buffer, 0, 2);
                    // Zero pairs are skipped, so the list can be shorter than the count.
                    if (!((buffer[0] == 0) && (buffer[1] == 0))){
                        stringsControlList.add(new String(buffer));
                    }
                }
                Dispatcher.getInstance().dispatchNames(handler, listeners, stringsControlList, false, deviceID);
            } break;

        }
    }

    /**
     * Ends the setup phase for one device and reports whether it counts as connected. A slave's
     * ready and active flags, or the main device's enabled and featureEnabled, are cleared. The
     * device is connected when its volume is at least 1 and its revision at least 0x10: for the
     * main device these are playbackState and balanceLevel, so 2 and 20 give true and a missing
     * balanceLevel gives false.
     */
    public final void updateSlaveState(int stateId) {
        Integer volLevel = 0;
        Integer revision = 0;

        SlaveState slave = null;
        // An id that does not resolve to a SlaveState leaves slave null and the zero defaults, so
        // a ConnectionNotifyTask with false is posted.
        if (stateId > 0) {
            PlaybackDeviceSlave tmp = findSlave(stateId);
            if (tmp instanceof SlaveState) {
                slave = (SlaveState) tmp;
                slave.ready = false;
                slave.active = false;

                volLevel	= slave.volume;
                revision    = slave.getRevision();

            }

        } else {
            enabled			= false;
            featureEnabled	= false;
            volLevel = playbackState;
            revision = balanceLevel;
        }

        if (volLevel == null || volLevel < 1 || revision == null || revision < 0x10) {
            notifyDeviceConnected(slave, false);

        } else {
            notifyDeviceConnected(slave, true);
        }
    }

    /**
     * Handles multi-packet control replies during and after setup. Code 0 lists the supported
     * operations; during setup, once per device, it asks for the enable state if that can be read,
     * or moves on with sendMode. Code 1 reports the enable state; during setup, once per device,
     * it switches the feature on when it is off and can be set, or moves on with sendMode.
     */
    public final void handleMultiPacketResponse(CtPacket packet, int deviceID) {
        SlaveState slave = null;
        if (deviceID > 0) {
            PlaybackDeviceSlave tmp = findSlave(deviceID);
            if (tmp instanceof SlaveState) {
                slave = (SlaveState) tmp;

            }
        }

        boolean ready;
        if (slave != null) {
            ready = slave.ready;
        } else {
            ready = this.enabled;
        }

        switch (packet.data[0]) {
            case 0x00:{
                // Supported multi-packet control operations
                int len = packet.data[1] + 2;
                CtResponse.ToggleResponse response = new CtResponse.ToggleResponse(packet.data, len);

                // The parse length is data[1] + 2, and the count must fit in the bytes after the
                // header.
                int status = response.levelValue;
                if (status < 0 || status > packet.data.length - 2) {
                    break;
                }
                byte[] controlList = new byte[status];

                System.arraycopy(packet.data, 2, controlList, 0, controlList.length);

                ArrayList<CtDeviceConstant.MultiPacketCommandControlEnum> _multiPacketList;
                _multiPacketList = new ArrayList<>();
                for(int i = 0; i < status; ++i){
                    switch (controlList[i]){
                        case 0x01: _multiPacketList.add(CtDeviceConstant.MultiPacketCommandControlEnum.GET_MULTIPACKET_ENABLE_STATE); break;
                        case 0x02: _multiPacketList.add(CtDeviceConstant.MultiPacketCommandControlEnum.SET_MULTIPACKET_ENABLE_STATE); break;
                        default: break;
                    }
                }

                if (ready) {
                    if (slave != null) {
                        if (slave.getRequested) {
                            break;
                        }
                        slave.getRequested = true;
                    } else {
                        // isStateEApplied also guards command 114 sub-command 0, so only the first
                        // of the two paths acts for the main device.
                        if (isStateEApplied) {
                            break;
                        }
                        isStateEApplied = true;
                    }

                    if (!_multiPacketList.contains(CtDeviceConstant.MultiPacketCommandControlEnum.GET_MULTIPACKET_ENABLE_STATE)) {
                        sendMode(deviceID);

                    } else {
                        if (channel != null) {
                            // Operation numbers 1 here and 2 below match the GET and SET codes in
                            // the list above.
                            CtRequest request = new CtRequest.Basic(1, 1);
                            request.slaveId = deviceID;
                            channel.send(request, false, false);
                        }
                    }
                }

                // The list is stored after the setup decision; the code 1 branch reads it back
                // from here later.
                if (slave != null) {
                    slave.controls = _multiPacketList;
                } else {
                    multiPacketControls = _multiPacketList;
                }
            } break;

            case 0x01: {
                // Multi-packet enable state
                CtResponse.ToggleResponse response = new CtResponse.ToggleResponse(packet.data, 2);

                ArrayList<CtDeviceConstant.MultiPacketCommandControlEnum> controls;
                if (slave != null) {
                    controls = slave.controls;
                } else {
                    controls = multiPacketControls;
                }

                boolean state = response.flagValue;

                if (ready) {
                    if (slave != null) {
                        if (slave.setRequested) {
                            break;
                        }
                        slave.setRequested = true;
                    } else {
                        if (isStateFApplied) {
                            break;
                        }
                        isStateFApplied = true;
                    }

                    // Operation 2 with value 1 is sent only when the device lists
                    // SET_MULTIPACKET_ENABLE_STATE and reports the feature off. controls is null
                    // when no code 0 reply was stored, which also leads to sendMode.
                    if (controls != null && controls.contains(CtDeviceConstant.MultiPacketCommandControlEnum.SET_MULTIPACKET_ENABLE_STATE) && !state) {
                        if (channel != null) {
                            CtRequest.Basic request = new CtRequest.Basic(2, 2);
                            request.value = 1;
                            request.slaveId = deviceID;
                            channel.send(request, false, false);
                        }

                    } else {
                        sendMode(deviceID);
                    }
                }

                if (slave == null) {
                    // The main device keeps the state in isDebugModeOn; slaves store nothing here.
                    isDebugModeOn = state;
                }
            } break;
        }
    }

    /**
     * Linear search that returns the first slave with this id, or null when the list is null or
     * holds no match. Most handlers use it to pick per-slave state.
     */
    public final PlaybackDeviceSlave findSlave(int id) {
        if (slaves != null) {
            for (PlaybackDeviceSlave x: slaves) {
                if (x.getDeviceID() == id) {
                    return x;
                }
            }
        }
        return null;
    }

    /**
     * Begins the setup phase for the main device. enabled is set so that replies advance setup,
     * featureEnabled only for a UsbDev transport, and a sensor command with argument -1 is queued
     * as the first step.
     */
    public final void startSession() {
        enabled = true;
        featureEnabled = (device != null && device instanceof UsbDev);

        sendSensorValue(-1);
    }

    /**
     * Code 1 reports the current mode. Code 2 collects the supported modes over one or more
     * packets and dispatches a copy once response.muteFlag is set. Mode bytes 0, 1 and 6 map to
     * normal, debug and demo; other values are dropped from the list or reported as null.
     */
    public final void handleOperationModeResponse(CtPacket packet, int deviceID) {
        switch (packet.data[0]) {
            case 0x01: {
                // Current operation mode
                CtResponse.MuteLevelResponse response = new CtResponse.MuteLevelResponse(packet.data, 2);

                int output = response.sourceValue;
                CtDeviceConstant.OperationMode mode;

                if (output == 0x00) {
                    mode = CtDeviceConstant.OperationMode.NORMAL_MODE;
                } else if (output == 0x01) {
                    mode = CtDeviceConstant.OperationMode.DEBUG_MODE;
                } else if (output == 0x06) {
                    mode = CtDeviceConstant.OperationMode.DEMO_MODE;
                } else {
                    mode = null;
                }

                Dispatcher.getInstance().dispatchOperationMode(handler, listeners, mode, false, deviceID);
            } break;

            case 0x02: {
                // Possible operation modes; collected until the last packet arrives
                CtResponse.MuteLevelResponse response = new CtResponse.MuteLevelResponse(packet.data, (packet.data[2] & 0x7F) + 4);

                // The parse length is the low seven bits of data[2] plus 4, so 0x83 gives 7. The
                // mode count must fit in the bytes after the four-byte header, read from data[4]
                // onward.
                int status = response.level;
                if (status < 0 || status > packet.data.length - 4) {
                    break;
                }

                for (int i = 0; i < status; ++i) {
                    int output = packet.data[4+i];
                    CtDeviceConstant.OperationMode mode;
                    if (output == 0x00) {
                        mode = CtDeviceConstant.OperationMode.NORMAL_MODE;
                        operationModes.add(mode);
                    } else if (output == 0x01) {
                        mode = CtDeviceConstant.OperationMode.DEBUG_MODE;
                        operationModes.add(mode);
                    } else if (output == 0x06) {
                        mode = CtDeviceConstant.OperationMode.DEMO_MODE;
                        operationModes.add(mode);
                    }
                }


                if (response.muteFlag)
                {

                    // A copy goes out so that clearing the collection afterwards does not change
                    // what listeners hold.
                    Dispatcher.getInstance().dispatchOperationModes(handler, listeners, new ArrayList<>(operationModes), false, deviceID);
                    operationModes.clear();
                }

                break;
            }

            default: {
                break;
            }
        }

    }

    /**
     * Builds the end-of-data request for the active transfer and moves it to state 6. The third
     * argument is ackCount - 1, which after the loop in sendDataPackets is the index of the last
     * packet handled in the window. The target field uses the transfer's resultCode.
     */
    public final CtRequest buildRequest() {
        CtRequest request = null;

        activeTransfer.state = 0x06;

        request = new CtRequest.Extended(6,
                (byte) -128, (byte) (activeTransfer.ackCount - 1),
                isSlaveActive(activeTransfer.resultCode));

        request.slaveId = activeTransfer.resultCode;
        return request;
    }

    /**
     * Only code 1, speaker targets in a fixed 5-byte layout, is handled.
     */
    public final void handlePlaybackInfoResponse(CtPacket packet, int deviceID) {
        switch (packet.data[0]) {
            case 0x01: {
                CtResponse.SpeakerTargetResponse response = new CtResponse.SpeakerTargetResponse(packet.data, 5);

                Dispatcher.getInstance().dispatchSpeakerTargets(handler, listeners, response.targetList, true, false, deviceID);
            } break;
        }
    }

    /**
     * Tells whether the transfer target is ready. For a transfer to a slave it is that slave's
     * connected flag, looked up by cursor; otherwise it is the main device's isReady. The branch
     * is chosen by activeTransfer.resultCode, so activeTransfer must be set before calling.
     */
    public final boolean isSlaveActive(int cursor) {
        boolean result;
        if (activeTransfer.resultCode > 0) {
            PlaybackDeviceSlave slave = findSlave(cursor);
            if (slave instanceof SlaveState) {
                result = ((SlaveState) slave).connected;

            } else {
                result = false;
            }

        } else {
            result = isReady;
        }
        return result;
    }

    /**
     * Wakes one thread blocked in waitOnLock. In this class only the send thread waits there,
     * through sendCommand and sendFragmented.
     */
    public final void wakeWaiters() {
        synchronized (lock) {
            lock.notify();
        }
    }
    public Device baseDevice;
    public boolean isSuspended;
    public byte[] pendingData;

    /**
     * Maximum packet size for a target. It is -1 when disconnected. For -1 (main device) it is
     * balanceLevel, or 16 if unknown. For 0 it is the smallest size among SlaveDevice slaves, or
     * 16 if there are none. For a positive id it is that slave's size, or 16 if the id is not a
     * SlaveDevice. Slaves of 64 and 32 give 32 for slot 0.
     */
    public int getPacketSize(int slot) {
        if (this.channel == null) {
            return -1;
        }
        int packetSize = 16;
        if (slot == -1) {
            Integer cached = this.balanceLevel;
            if (cached == null) {
                return 16;
            }
            return cached;
        }
        if (slot == 0) {
            ArrayList<PlaybackDeviceSlave> slaveList = this.slaves;
            if (slaveList != null && slaveList.size() > 0) {
                // the smallest packet size among the connected slaves
                int channelMaxSize = -1;
                for (PlaybackDeviceSlave slave : this.slaves) {
                    if (slave instanceof SlaveDevice) {
                        SlaveDevice slaveDevice = (SlaveDevice) slave;
                        // Sizes that are not smaller than the best so far are skipped; the first
                        // SlaveDevice always sets the value.
                        if (channelMaxSize != -1 && slaveDevice.getMaxPacketSize() >= channelMaxSize) {
                            continue;
                        }
                        channelMaxSize = slaveDevice.getMaxPacketSize();
                    }
                }
                if (channelMaxSize > -1) {
                    packetSize = channelMaxSize;
                }
            }
            return packetSize;
        }
        if (slot > 0) {
            PlaybackDeviceSlave deviceSlave = findSlave(slot);
            if (deviceSlave instanceof SlaveDevice) {
                return ((SlaveDevice) deviceSlave).getMaxPacketSize();
            }
        }
        return 16;
    }

    /**
     * Settles a finished send on the main thread. Failed or aborted sets FAIL and moves the step
     * index to its last value, so advanceRetry returns true; an unsupported channel format sets
     * its own result and leaves the index as it is. Any other status only saves or drops the
     * resume point and returns without notifying. Otherwise listeners get the result with the
     * transfer's hash and the advanceRetry outcome.
     */
    public final void handleTransferStatus() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (CtDevice.this.activeTransfer != null) {
                    CtDeviceConstant$DataTransferTypeIDEnum dataTransferSubCode = CtDeviceConstant$DataTransferTypeIDEnum.find(CtDevice.this.activeTransfer.type);
                    boolean z = true;
                    if (CtDevice.this.activeTransfer.transferStatus == CtDeviceConstant$DataTransferStatus.FAILED || CtDevice.this.activeTransfer.transferStatus == CtDeviceConstant$DataTransferStatus.ABORTED) {
                        CtDevice.this.retryCount = 0;
                        CtDevice.this.transferResult = CtDeviceConstant$DataTransferResult.FAIL;
                        // With currentChannel 3 the index becomes 2, which equals the last
                        // position, so advanceRetry returns true and z stays true.
                        CtDevice.this.batteryLevel = CtDevice.this.currentChannel - 1;
                        if (!CtDevice.this.advanceRetry()) {
                            z = false;
                        }
                    } else if (CtDevice.this.activeTransfer.transferStatus == CtDeviceConstant$DataTransferStatus.HP_CHANNEL_FORMAT_NOT_SUPPORTED) {
                        CtDevice.this.transferResult = CtDeviceConstant$DataTransferResult.HP_CHANNEL_FORMAT_NOT_SUPPORTED;
                        if (!CtDevice.this.advanceRetry()) {
                            z = false;
                        }
                    } else {
                        if (CtDevice.this.activeTransfer.transferStatus == CtDeviceConstant$DataTransferStatus.COMPLETED) {
                            CtDevice.this.fileResume = null;
                        } else {
                            // Not completed and not failed: the step index, the bytes already sent
                            // (retries) and the checksum are kept so stage 2 can resume the same
                            // file.
                            CtDevice.this.fileResume = new FileResume(CtDevice.this.batteryLevel, CtDevice.this.activeTransfer.retries, CtDevice.this.activeTransfer.checksum);
                        }
                        return;
                    }
                    CtDevice.this.debugEnabled = z;
                    int hash = CtDevice.this.activeTransfer.hash;
                    CtDeviceConstant$DataTransferResult result = CtDevice.this.transferResult;
                    boolean enabled = CtDevice.this.debugEnabled;
                    CtDevice.this.handler.post(new TransferResultNotifier(CtDevice.this, result, hash, dataTransferSubCode, enabled));
                }
            }
        });
    }

    /**
     * Queues ModeCommand(0, 1) with the device index as its argument. The setup handlers call it
     * to move a device to its next step.
     */
    public final void sendMode(int cmd) {
        if (this.channel != null) {
            CtCommand command = new CtCommand.ModeCommand(0x00, 1);
            command.argument = cmd;
            this.channel.send(command, false, false);
        }
    }

    /**
     * Handles sensor replies by the code in payload[0]. Codes 1 and 2 call the listeners directly
     * on the calling thread; codes 3 to 8 and 16 are posted to the main handler; other codes are
     * ignored.
     */
    public final void handleResponse(CtPacket ctPacket, int deviceIndex) {
        byte[] payload = ctPacket.payload;
        switch (payload[0]) {
            case 1: {
                // Raw sensor data uses a fixed 29-byte layout; the other codes are parsed over the
                // whole payload or over two bytes.
                CtResponse.SensorDataResponse sensorDataResponse = new CtResponse.SensorDataResponse(payload, 29);
                CtEventDispatcher dispatcher = CtEventDispatcher.getInstance();
                HashMap<CtDeviceConstant$SensorType, CtSensorRawData> rawSensorMap = sensorDataResponse.rawSensorMap;
                int timestamp = sensorDataResponse.timestamp;
                Objects.requireNonNull(dispatcher);
                for (CtDeviceListener listener : this.listeners) {
                    listener.OnGetSensorRawData(rawSensorMap, timestamp);
                }
                return;
            }
            case 2: {
                CtResponse.SensorDataResponse sensorDataResponse = new CtResponse.SensorDataResponse(payload, payload.length);
                CtEventDispatcher dispatcher = CtEventDispatcher.getInstance();
                CtSensorFusionData fusionData = sensorDataResponse.fusionData;
                Objects.requireNonNull(dispatcher);
                for (CtDeviceListener listener : this.listeners) {
                    listener.OnGetSensorFusionData(fusionData);
                }
                return;
            }
            case 3: {
                CtResponse.SensorDataResponse sensorDataResponse2 = new CtResponse.SensorDataResponse(payload, payload.length);
                Objects.requireNonNull(CtEventDispatcher.getInstance());
                if (this.handler != null) {
                    this.handler.post(new DualBoolNotifyTask(this.listeners, sensorDataResponse2.calibrationReady, sensorDataResponse2.calibrationDone, false, deviceIndex));
                }
                return;
            }
            case 4: {
                boolean z = new CtResponse.SensorDataResponse(payload, 2).flagFour;
                Objects.requireNonNull(CtEventDispatcher.getInstance());
                if (this.handler != null) {
                    this.handler.post(new BoolNotifyTask(this.listeners, z, false, deviceIndex, 2));
                }
                return;
            }
            case 5: {
                boolean z2 = new CtResponse.SensorDataResponse(payload, 2).flagFive;
                Objects.requireNonNull(CtEventDispatcher.getInstance());
                if (this.handler != null) {
                    this.handler.post(new FlagNotifyTask(this.listeners, z2, false, deviceIndex, 1));
                }
                return;
            }
            case 6: {
                boolean z3 = new CtResponse.SensorDataResponse(payload, 2).flagSix;
                Objects.requireNonNull(CtEventDispatcher.getInstance());
                if (this.handler != null) {
                    this.handler.post(new StateNotifyTask(this.listeners, z3, false, deviceIndex, 0));
                }
                return;
            }
            case 7: {
                boolean z4 = new CtResponse.SensorDataResponse(payload, 2).flagSeven;
                Objects.requireNonNull(CtEventDispatcher.getInstance());
                if (this.handler != null) {
                    this.handler.post(new BoolNotifyTask(this.listeners, z4, false, deviceIndex, 3));
                }
                return;
            }
            case 8: {
                CtResponse.SensorDataResponse sensorDataResponse3 = new CtResponse.SensorDataResponse(payload, payload.length);
                Objects.requireNonNull(CtEventDispatcher.getInstance());
                if (this.handler != null) {
                    this.handler.post(new IntBoolNotifyTask(this.listeners, sensorDataResponse3.settingValue, sensorDataResponse3.enabledSetting, false, deviceIndex));
                }
                return;
            }
            case 16: {
                boolean z5 = new CtResponse.SensorDataResponse(payload, 2).flagSixteen;
                Objects.requireNonNull(CtEventDispatcher.getInstance());
                if (this.handler != null) {
                    this.handler.post(new FlagNotifyTask(this.listeners, z5, false, deviceIndex, 2));
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Handles wireless audio replies. Code 0 replaces wirelessAudioControls with the supported
     * operations (values 1 and 2 are known), code 1 reports the device type, and code 2 the
     * operation mode with its device list. Values outside the known ranges are reported as null.
     */
    public final void handleWirelessResponse(CtPacket ctPacket, int deviceIndex) {
        byte[] payload = ctPacket.payload;
        int i2 = payload[0];
        if (i2 == 0) {
            int i3 = payload[1] + 2;
            // The count comes from a parse of data[1] + 2 bytes and sizes the copy that starts at
            // payload offset 2.
            int count = new CtResponse.WirelessAudioResponse(payload, i3).statusCode;
            byte[] bArr = new byte[count];
            System.arraycopy(payload, 2, bArr, 0, count);
            this.wirelessAudioControls = new ArrayList<>();
            for (int i4 = 0; i4 < count; i4++) {
                if (bArr[i4] == 1) {
                    this.wirelessAudioControls.add(CtDeviceConstant$WirelessAudioControlEnum.GET_WIRELESS_AUDIO_DEVICE_TYPE);
                } else if (bArr[i4] == 2) {
                    this.wirelessAudioControls.add(CtDeviceConstant$WirelessAudioControlEnum.GET_DEVICE_CONNECTION_INFO);
                }
            }
            CtEventDispatcher.getInstance().dispatchControlList(this.handler, this.listeners, this.wirelessAudioControls, false);
        } else if (i2 != 1) {
            if (i2 == 2) {
                CtResponse.WirelessAudioResponse wirelessAudioResponse = new CtResponse.WirelessAudioResponse(payload, payload.length);
                CtDeviceConstant$WirelessAudioOperationMode ctDeviceConstant$WirelessAudioOperationMode = null;
                switch (wirelessAudioResponse.firstValue) {
                    case 0:
                        ctDeviceConstant$WirelessAudioOperationMode = CtDeviceConstant$WirelessAudioOperationMode.UNICAST_ULL_MODE;
                        break;
                    case 1:
                        ctDeviceConstant$WirelessAudioOperationMode = CtDeviceConstant$WirelessAudioOperationMode.UNICAST_LEA_MODE;
                        break;
                    case 2:
                        ctDeviceConstant$WirelessAudioOperationMode = CtDeviceConstant$WirelessAudioOperationMode.BROADCAST_LEA_MODE;
                        break;
                }
                CtEventDispatcher.getInstance().dispatchWirelessMode(this.handler, this.listeners, ctDeviceConstant$WirelessAudioOperationMode, wirelessAudioResponse.devices, true, false, deviceIndex);
            }
        } else {
            CtDeviceConstant$WirelessAudioDeviceType ctDeviceConstant$WirelessAudioDeviceType = null;
            switch (new CtResponse.WirelessAudioResponse(payload, 2).secondValue) {
                case 0:
                    ctDeviceConstant$WirelessAudioDeviceType = CtDeviceConstant$WirelessAudioDeviceType.NON_WIRELESS;
                    break;
                case 1:
                    ctDeviceConstant$WirelessAudioDeviceType = CtDeviceConstant$WirelessAudioDeviceType.WIRELESS_AUDIO_DONGLE;
                    break;
                case 2:
                    ctDeviceConstant$WirelessAudioDeviceType = CtDeviceConstant$WirelessAudioDeviceType.WIRELESS_AUDIO_HEADSET;
                    break;
            }
            CtEventDispatcher.getInstance().dispatchDeviceType(this.handler, this.listeners, ctDeviceConstant$WirelessAudioDeviceType, true, false, deviceIndex);
        }
    }

    /**
     * Steps the index held in batteryLevel toward currentChannel - 1. With currentChannel 3, index
     * 0 becomes 1 and index 1 becomes 2, both returning false; index 2 returns true unchanged; an
     * index already past the last returns false unchanged.
     */
    public final boolean advanceRetry() {
        int index = this.batteryLevel;
        int last = this.currentChannel - 1;
        if (index < last) {
            this.batteryLevel = index + 1;
        } else if (index == last) {
            return true;
        }
        return false;
    }

    /**
     * Zeroes the static send counters in CtCommand.Statistics, which are shared by every CtDevice
     * in the process.
     */
    public final void resetStatistics() {
        CtCommand.Statistics.sequenceCount = 0;
        CtCommand.Statistics.packetCount = 0;
        CtCommand.Statistics.byteCount = 0;
    }

    /**
     * Arms one 15-second timer that asks the device for the result of the active transfer, and
     * sets connecting so that the 0x09 reply is processed. Starting it again cancels the previous
     * timer first.
     */
    public final void startTimeoutTimer() {
        this.connecting = true;
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }
        final Timer timer = new Timer();
        this.timeoutTimer = timer;
        this.timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                timer.purge();
                // A timer that has since been replaced must not clear the field, hence the
                // identity check.
                if (CtDevice.this.timeoutTimer == timer) {
                    CtDevice.this.timeoutTimer = null;
                }
                DataTransfer transfer = CtDevice.this.activeTransfer;
                // Query 9 carries the transfer type and checksum; activeTransfer must still be set
                // when the timer fires.
                CtCommand queryCommand = new CtCommand.QueryCommand((byte) 9, (byte) transfer.type, transfer.checksum, CtDevice.this.isSlaveActive(transfer.resultCode));
                queryCommand.argument = CtDevice.this.activeTransfer.resultCode;
                SendThread sendThread = CtDevice.this.channel;
                if (sendThread != null) {
                    sendThread.send(queryCommand, false, false);
                }
            }
        }, 15000L);
    }

    public void sendHeartbeat() {
        if (this.channel != null) {
            // Heartbeat with argument -1; nothing waits on it in this class.
            CtCommand command = new CtCommand.HeartbeatCommand(0x01, 1);
            command.argument = -1;
            this.channel.send(command, false, false);
        }
    }

    /**
     * The value is the target index: startSession sends -1, and notification 0x01 sends a
     * reconnected slave's id.
     */
    public void sendSensorValue(int value) {
        if (this.channel != null) {
            CtCommand command = new CtCommand.SensorCommand(0x00, 1);
            command.argument = value;
            this.channel.send(command, false, false);
        }
    }

    /**
     * Copies the active transfer's counters into a new currentTransfer, used as the restore point
     * for resends. The constructor copies the data array and computes a fresh CRC and hash;
     * checksum is then overwritten with the source's, hash stays the new object's, and the values
     * list is shared rather than copied.
     */
    public final DataTransfer copyTransfer(DataTransfer dataTransfer) {
        this.currentTransfer = new DataTransfer(dataTransfer.data, dataTransfer.type);
        this.currentTransfer.chunkSize = dataTransfer.chunkSize;
        this.currentTransfer.totalSize = dataTransfer.totalSize;
        this.currentTransfer.sequence = dataTransfer.sequence;
        this.currentTransfer.offset = dataTransfer.offset;
        this.currentTransfer.checksum = dataTransfer.checksum;
        this.currentTransfer.sentCount = dataTransfer.sentCount;
        this.currentTransfer.ackCount = dataTransfer.ackCount;
        this.currentTransfer.nakCount = dataTransfer.nakCount;
        this.currentTransfer.retries = dataTransfer.retries;
        this.currentTransfer.timeoutCount = dataTransfer.timeoutCount;
        this.currentTransfer.state = dataTransfer.state;
        this.currentTransfer.lastError = dataTransfer.lastError;
        this.currentTransfer.startTime = dataTransfer.startTime;
        this.currentTransfer.paused = dataTransfer.paused;
        this.currentTransfer.values = dataTransfer.values;
        this.currentTransfer.transferStatus = dataTransfer.transferStatus;
        this.currentTransfer.progress = dataTransfer.progress;
        this.currentTransfer.maxRetries = dataTransfer.maxRetries;
        this.currentTransfer.enabled = dataTransfer.enabled;
        this.currentTransfer.resultCode = dataTransfer.resultCode;
        return this.currentTransfer;
    }

    /**
     * Volume command; cancelCurrent sends it with -1.
     */
    public final void sendVolume(int volume) {
        if (this.channel != null) {
            CtCommand command = new CtCommand.VolumeCommand(0x00, 1);
            command.argument = volume;
            this.channel.send(command, false, false);
        }
    }

    /**
     * Sends one window of data packets, or only the end request once every packet is out. A packet
     * carries timeoutCount minus the getCommandTimeout overhead; totalSize counts packets sent,
     * offset is the total packet count and sentCount the window size; ackCount is reused as the
     * index within the window. The window goes to the send thread as one message, and a
     * TimeoutTask is armed for batchLimit seconds.
     */
    public final void sendDataPackets(int ackMask, boolean resend) {
        this.busy = resend;
        // A resend starts again from the snapshot taken before this window, so its counters match
        // the first attempt.
        if (resend && this.currentTransfer != null) {
            this.activeTransfer = this.currentTransfer;
        }
        // With chunkSize 0 a fresh snapshot is taken before sending.
        if (this.activeTransfer.chunkSize == 0) {
            this.currentTransfer = copyTransfer(this.activeTransfer);
        }
        // All packets have been counted, so only the end request is sent.
        if (this.activeTransfer.totalSize >= this.activeTransfer.offset) {
            this.channel.send(buildRequest(), false, false);
            return;
        }
        ArrayList<CtCommand> arrayList = new ArrayList<>();
        // With timeoutCount 26 and overhead 6, each packet carries 20 bytes. For 100 bytes offset
        // is 6, so with a window of 4 the first call sends bytes 0 to 79 and the second starts at
        // packet 4, byte 80.
        int payloadSize = this.activeTransfer.timeoutCount - getCommandTimeout(this.activeTransfer.resultCode);
        int sentPackets = this.activeTransfer.totalSize;
        int position = sentPackets * payloadSize;
        // The window never exceeds sentCount packets: 6 - 4 = 2 packets left with sentCount 4
        // gives a batch of 2.
        int batchSize = this.activeTransfer.offset - sentPackets;
        int batchLimit = this.activeTransfer.sentCount;
        if (batchSize > batchLimit) {
            batchSize = batchLimit;
        }
        // One second per packet of the window size.
        int timeoutMs = batchLimit * 1000;
        TimeoutTask timeoutTask = new TimeoutTask(this);
        ScheduledFuture<?> previousFuture = this.timeoutFuture;
        if (previousFuture != null) {
            previousFuture.cancel(true);
        }
        this.timeoutFuture = this.scheduler.schedule(timeoutTask, timeoutMs, TimeUnit.MILLISECONDS);
        this.activeTransfer.ackCount = 0;
        boolean lastChunk = false;
        int bit = 1;
        while (this.activeTransfer.ackCount < batchSize && !lastChunk) {
            byte[] data = this.activeTransfer.data;
            // The last chunk is shortened to what remains, and it ends the loop. In the 100-byte
            // example the packet at byte 80 carries the final 20 bytes, so packet index 5 is never
            // built and the end request follows directly.
            if (position + payloadSize >= data.length) {
                payloadSize = data.length - position;
                lastChunk = true;
            }
            // on a resend only the packets whose bit in the mask is clear go out again
            if ((ackMask & bit) == (resend ? 0 : bit)) {
                // With mask -1 and resend false every bit matches, so all packets go out. On a
                // resend, mask 0b0101 re-sends only packets 1 and 3 of the window.
                CtCommand dataPacketCommand = new CtCommand.DataPacketCommand(4, (byte) this.activeTransfer.ackCount, this.activeTransfer.data, position, payloadSize, isSlaveActive(this.activeTransfer.resultCode));
                int target = dataPacketCommand.argument = this.activeTransfer.resultCode;
                // The last packet of a window that does not end the data is flagged, with a delay
                // of 6000 ms when it targets a slave (target >= 0) and 3000 ms otherwise.
                if (this.activeTransfer.ackCount == batchSize - 1 && !lastChunk) {
                    dataPacketCommand.last = true;
                    dataPacketCommand.delayMs = target >= 0 ? 6000L : 3000L;
                } else {
                    dataPacketCommand.last = false;
                }
                arrayList.add(dataPacketCommand);
                // A resend does not advance totalSize or sequence; the stage 4 handler adds the
                // window size once the device accepts the window.
                if (!resend) {
                    this.activeTransfer.totalSize++;
                    this.activeTransfer.sequence++;
                }
            }
            position += payloadSize;
            // bit tracks the packet index: 1, 2, 4 for indices 0, 1, 2.
            bit *= 2;
            this.activeTransfer.ackCount++;
        }
        // On a resend the last re-sent packet takes the flag and delay instead, because the packet
        // flagged in the loop may not be among those re-sent.
        if (resend && arrayList.size() > 0 && !lastChunk) {
            CtCommand ctCommand = arrayList.get(arrayList.size() - 1);
            ctCommand.last = true;
            if (ctCommand.argument >= 0) {
                ctCommand.delayMs = 6000L;
            } else {
                ctCommand.delayMs = 3000L;
            }
        }
        if (lastChunk) {
            arrayList.add(buildRequest());
        }
        SendThread sendThread = this.channel;
        // Throws IllegalStateException if the thread was shut down. All commands go as one message
        // whose what is 65535.
        synchronized (sendThread) {
            Handler workHandler = sendThread.handler;
            if (workHandler == null) {
                throw new IllegalStateException("call begin first!");
            }
            workHandler.obtainMessage(65535, arrayList).sendToTarget();
        }
        notifyDebugMessage(LuciLog.newBuilder("Sending packets ").append(this.activeTransfer.totalSize).append(" vs ").append(this.activeTransfer.offset).toString());
    }

    /**
     * A slave result goes through dispatchDeviceConnected with the slave's id; with no slave a
     * ConnectionNotifyTask is posted.
     */
    public final void notifyDeviceConnected(SlaveDevice from, boolean isConnected) {
        if (from != null) {
            CtEventDispatcher.getInstance().dispatchDeviceConnected(this.handler, this.listeners, from.getDeviceID(), isConnected);
        } else {
            Objects.requireNonNull(CtEventDispatcher.getInstance());
            if (this.handler != null) {
                this.handler.post(new ConnectionNotifyTask(this.listeners, isConnected));
            }
        }
    }
    public int deviceState;

    /**
     * Handles unsolicited notifications by the code in payload[0]: relay controls, slave list
     * changes, product name, mode, enabled state, SXFI state and audio board labels. Codes 5, 6
     * and anything above 8 are ignored.
     */
    public final void dispatchNotification(CtPacket packet) {
        int n;
        switch (packet.payload[0]) {
            case 0x00: // relay control support
                n = packet.payload[1];
                CtResponse.Notification supportNoti =
                        new CtResponse.Notification(packet.payload, 2 + n);
                // The count is clamped to 0 to payload length - 2, so a count larger than the
                // payload cannot overrun the copy.
                int supportCount = Math.max(0, Math.min(supportNoti.count,
                        packet.payload.length - 2));
                byte[] b = new byte[supportCount];
                System.arraycopy(packet.payload, 2, b, 0, supportCount);
                relayControls = new ArrayList<>();
                // Codes 0 to 9 map to relay operations; others are skipped.
                for (byte value : b) {
                    switch (value) {
                        case 0:
                            relayControls.add(CtDeviceConstant.RelayControlEnum.GET_RELAY_DEVICE_CONTROL_SUPPORT);
                            break;
                        case 1:
                            relayControls.add(CtDeviceConstant.RelayControlEnum.GET_RELAY_DEVICE_CONNECTION_STATE);
                            break;
                        case 2:
                            relayControls.add(CtDeviceConstant.RelayControlEnum.GET_CONNECTED_DEVICE_PRODUCT_NAME);
                            break;
                        case 3:
                            relayControls.add(CtDeviceConstant.RelayControlEnum.RESET_RELAY_DEVICE_USB_PORT);
                            break;
                        case 4:
                            relayControls.add(CtDeviceConstant.RelayControlEnum.GET_SLAVES_ALIVE_STATE);
                            break;
                        case 5:
                            relayControls.add(CtDeviceConstant.RelayControlEnum.RESET_ALL_SLAVE_DEVICES);
                            break;
                        case 6:
                            relayControls.add(CtDeviceConstant.RelayControlEnum.REBOOT_RELAY_DEVICE);
                            break;
                        case 7:
                            relayControls.add(CtDeviceConstant.RelayControlEnum.GET_CHARGING_STATUS);
                            break;
                        case 8:
                            relayControls.add(CtDeviceConstant.RelayControlEnum.GET_RELAY_DEVICE_USER_ID);
                            break;
                        case 9:
                            relayControls.add(CtDeviceConstant.RelayControlEnum.SET_RELAY_DEVICE_USER_ID);
                            break;
                    }
                }
                CtNotifier.getInstance().notifyRelayControls(handler, listeners, relayControls, false);
                break;
            case 0x01: // playback slave list changed
                n = packet.payload[1];
                // Each slave entry takes two bytes: data[1] = 3 gives a parse length of 8.
                CtResponse.Notification slaveNoti =
                        new CtResponse.Notification(packet.payload, 2 + n * 2);
                ArrayList<PlaybackDeviceSlave> reset = new ArrayList<>();
                for (PlaybackDeviceSlave slave : slaveNoti.slaves) {
                    // With a known slave list, only slaves already known are compared. One that
                    // turns connected is queued for reset, one that turns disconnected posts
                    // SlaveDisconnectTask, and ids not in the old list are skipped. With an empty
                    // old list, every connected slave is reset.
                    if (slaves.size() > 0) {
                        PlaybackDeviceSlave old = findSlave(
                                slave.getDeviceID());
                        if (old == null) {
                            continue;
                        }
                        boolean didChanged =
                                (!slave.isConnected() && old.isConnected());
                        boolean needReset =
                                (slave.isConnected() && !old.isConnected());
                        if (!didChanged && !needReset) {
                            continue;
                        }
                        if (slave.isConnected() && !old.isConnected()) {
                            reset.add(slave);
                        } else if (old.isConnected()) {
                            if (handler != null) {
                                handler.post(new SlaveDisconnectTask(listeners,
                                        slave.getDeviceID(), true));
                            }
                        }
                    } else {
                        if (slave.isConnected()) {
                            reset.add(slave);
                        }
                    }
                }
                // The new list replaces the old one before listeners hear of it and before resets
                // are sent, so findSlave already resolves the new entries.
                slaves = slaveNoti.slaves;
                CtNotifier.getInstance().notifySlavesChanged(handler, listeners, slaves, false);
                for (PlaybackDeviceSlave slave : reset) {
                    int slaveID = slave.getDeviceID();
                    // ExtendedPlaybackSlave entries restart with the sensor command, the same
                    // first step as startSession, and record whether the transport is USB. Other
                    // slaves get a reset command instead.
                    if (slave instanceof ExtendedPlaybackSlave) {
                        ExtendedPlaybackSlave sbSlave = (ExtendedPlaybackSlave) slave;
                        sbSlave.reconnected = true;
                        sbSlave.viaUsb = device != null
                                && device instanceof UsbDev;
                        sendSensorValue(slaveID);
                    } else {
                        sendReset(slaveID);
                    }
                }
                break;
            case 0x02: // product name changed
                CtResponse.Notification volume =
                        new CtResponse.Notification(packet.payload, packet.payload.length);
                // Notification 2 updates a known slave's product name. ExtendedPlaybackSlave
                // entries then get a volume command for that index, others a product-name
                // notification; unknown indices are ignored.
                PlaybackDeviceSlave i =
                        findSlave(volume.outputIndex);
                if (i != null) {
                    i.setProductName(volume.label);
                    if (i instanceof ExtendedPlaybackSlave) {
                        sendVolume(volume.outputIndex);
                    } else {
                        CtNotifier.getInstance()
                                .notifyProductNameChanged(handler, listeners,
                                        volume.outputIndex, true);
                    }
                }
                break;
            case 0x03:
                CtResponse.Notification opMode =
                        new CtResponse.Notification(packet.payload, packet.payload.length);
                if (handler != null) {
                    // Mode value posted for listeners with no state kept.
                    handler.post(new ListenerNotifyTask(listeners, opMode.modeValue, true, false, 1));
                }
                break;
            case 0x04:
                CtResponse.Notification stateNoti =
                        new CtResponse.Notification(packet.payload, 2);
                CtNotifier.getInstance().notifyEnabledState(handler, listeners, stateNoti.enabledFlag, true, false);
                break;
            case 0x07:
                CtResponse.Notification sendfxstate =
                        new CtResponse.Notification(packet.payload, packet.payload.length);
                CtNotifier.getInstance()
                        .notifySxfiState(handler, listeners, sendfxstate.bit0Set, sendfxstate.bit1Set, true, false);
                break;
            case 0x08:
                CtResponse.Notification audio =
                        new CtResponse.Notification(packet.payload, packet.payload.length);
                CtNotifier.getInstance().notifyAudioBoard(handler, listeners, audio.labelMap, true, false);
                break;
        }
    }

    /**
     * State machine for file transfers. A 0x09 reply in group 0x98 is the final result. When the
     * active transfer is paused, the device sends data to the host through stages 2 to 5;
     * otherwise the host sends through stages 2 to 6. The stage lives in activeTransfer.state, and
     * each reply moves it on by sending the next request.
     */
    public final void handleTransferPacket(CtPacket packet, int channelIndex) {

        byte leader = packet.payload[0];
        int cmd = packet.getCommandGroup();

        if (cmd == 0x98 && leader == 0x09) {
            // Once the transfer has failed or timed out, a late result is only logged.
            if (transferResult == CtDeviceConstant.DataTransferResult.FAIL
                    || transferResult == CtDeviceConstant.DataTransferResult.TIMEOUT) {
                notifyDebugMessage(
                        "File transfer has already timeout, 0x09 response just received");
                return;
            }
            CtResponse.TransferResultResponse response = new CtResponse.TransferResultResponse(packet.payload);
            // Status 0x80 fails, 0x81 is a checksum failure, 0x01 means still pending and 0x00
            // succeeds; any other status keeps the previous result.
            if (response.status == 0x80) { // Failed command
                transferResult = CtDeviceConstant.DataTransferResult.FAIL;
            } else if (response.status == 0x81) { //checksum fail
                transferResult = CtDeviceConstant.DataTransferResult.CHECKSUM_FAIL;
            } else if (response.status == 0x01) { //  continue response
                transferResult = CtDeviceConstant.DataTransferResult.PENDING;
            } else if (response.status == 0x00) { //  good
                transferResult = CtDeviceConstant.DataTransferResult.SUCCESS;
            }

            notifyDebugMessage(
                    "Processing Transfer result " + response.transferType);
            // Without the result timer armed (connecting false), nothing is reported.
            if (!connecting) {
                return;
            }
            // The first final result disarms this path and takes the step outcome from
            // advanceRetry; pending results leave it armed.
            if (transferResult
                    != CtDeviceConstant.DataTransferResult.PENDING) {
                connecting = false;
                debugEnabled = advanceRetry();
            }
            handler.post(new TransferResultTask(this, transferResult, dataOffset, response.transferType, debugEnabled));
        } else {
            if (activeTransfer == null) {
                notifyDebugMessage("mDataTransfer is null");
                return;
            } else if (activeTransfer.paused) {
                notifyDebugMessage(
                        "ProcessTransferWithResumeSupportReceive "
                                + activeTransfer.state);
                // Receive path: replies from another target are ignored.
                if (channelIndex != activeTransfer.resultCode) {
                    return;
                }

                if (activeTransfer.matchesState(2)) {
                    CtResponse.StatusResponse response =
                            new CtResponse.StatusResponse(
                                    packet.payload);

                    // A good setup reply (flagByte 0, at least 7 bytes) holds a 4-byte offset at
                    // payload[3..6], with its byte order swapped before conversion. The packet
                    // index is the offset divided by the packet size, rounded down, so 1000 with
                    // 64-byte packets gives 15.
                    if (response.flagByte == 0 && packet.payload.length >= 7) {

                        byte[] offset = new byte[4];
                        System.arraycopy(packet.payload, 3, offset, 0,
                                4);
                        CtRequest req;
                        ByteTransform.reverse(offset);
                        int dataOffset = ByteTransform.toInt(offset, 0);
                        int denominator = (int) Math.floor(
                                (double) dataOffset / getPacketSize(channelIndex));
                        req = new CtRequest.ReceiveSetupRequest(2,
                                dataOffset, 0, denominator,
                                getPacketSize(channelIndex),
                                packet.getApplicationType() == 0x5b);
                        req.channelIndex = activeTransfer.resultCode;
                        channel.send(req, false,
                                false);
                        activeTransfer.state = 3;
                    } else {
                        activeTransfer.transferStatus =
                                CtDeviceConstant.DataTransferStatus.FAILED;
                        handler.post(new ReceiveResultTask(this,
                                activeTransfer.hash, false,
                                null, channelIndex));
                    }
                } else if (activeTransfer.matchesState(3)) {
                    CtResponse.ReceiveInfoResponse response =
                            new CtResponse.ReceiveInfoResponse(packet.payload);
                    // Stage 3 gives the total length. A negative length fails the transfer;
                    // otherwise a buffer of that size is allocated and flagByte becomes the number
                    // of packets per round.
                    if (response.valueA < 0) {
                        activeTransfer.transferStatus =
                                CtDeviceConstant.DataTransferStatus.FAILED;
                        handler.post(new ReceiveResultTask(this,
                                activeTransfer.hash, false,
                                null, channelIndex));
                        return;
                    }
                    activeTransfer.data = new byte[response.valueA];
                    activeTransfer.totalSize = 0;
                    activeTransfer.sentCount = response.flagByte;
                    activeTransfer.ackCount = 0;
                    activeTransfer.ackCode = 0;

                    CtRequest request = new CtRequest.AckRequest(
                            3, 0,
                            packet.getApplicationType() == 0x5b,
                            1);
                    request.expectResponse = false;
                    request.channelIndex = activeTransfer.resultCode;
                    channel.send(request, false,
                            false);
                    activeTransfer.state = 4;
                    activeTransfer.transferStatus =
                            CtDeviceConstant.DataTransferStatus.TRANSMITTING;
                } else if (activeTransfer.matchesState(4)) {

                    activeTransfer.transferStatus =
                            CtDeviceConstant.DataTransferStatus.TRANSMITTING;

                    CtResponse.PacketResponse response =
                            new CtResponse.PacketResponse(packet.payload);
                    boolean transferComplete;

                    // A reply with firstByte 6 is a control reply: either of the top two bits of
                    // secondByte (mask 0xc0) ends the transfer. Any other reply is a data block
                    // copied into data at the offset held in retries, which then counts received
                    // bytes.
                    if (response.firstByte == 6) {
                        transferComplete =
                                ((response.secondByte & 0xc0) != 0);
                        if (transferComplete) {
                            activeTransfer.transferStatus =
                                    CtDeviceConstant.DataTransferStatus.COMPLETED;
                        }
                    } else {
                        CtResponse.DataBlock block =
                                new CtResponse.DataBlock(packet,
                                        activeTransfer.data,
                                        activeTransfer.retries);
                        activeTransfer.totalSize++;
                        activeTransfer.retries += block.copiedLength;
                        activeTransfer.ackCount++;
                        // A round ends when ackCount reaches the round size taken from stage 3.
                        transferComplete =
                                (activeTransfer.ackCount
                                        >= activeTransfer.sentCount);
                        handler.post(
                                new ProgressTask(
                                        this,
                                        activeTransfer.hash,
                                        activeTransfer.retries,
                                        activeTransfer
                                                .data
                                                .length));
                    }
                    if (transferComplete) {
                        for (int i = 0; i < activeTransfer.ackCount; i++) {
                        }
                        CtRequest req;

                        // The status request reports the bytes received so far and moves to stage
                        // 5 without waiting for an answer.
                        req =
                                new CtRequest.ReceiveStatusRequest(
                                        4,
                                        0,
                                        activeTransfer.ackCode,
                                        activeTransfer.retries,
                                        packet.getApplicationType()
                                                == 0x5b);

                        req.expectResponse = false;

                        req.channelIndex = activeTransfer.resultCode;
                        channel.send(req, false,
                                false);
                        activeTransfer.state = 5;
                    }
                    return;
                } else if (activeTransfer.matchesState(5)) {

                    // Stage 5 acknowledges the round. With every byte received, the transfer
                    // completes and the data are posted; otherwise it returns to stage 4 for the
                    // next round.
                    CtResponse.ReceiveEndResponse response = new CtResponse.ReceiveEndResponse(packet.payload);
                    CtRequest request = new CtRequest.AckRequest(5, 0, packet.getApplicationType()
                            == 0x5b
                            , 0);
                    request.expectResponse = false;

                    request.channelIndex = activeTransfer.resultCode;
                    channel.send(request, false,
                            false);
                    if (activeTransfer.retries >= activeTransfer.data.length) {
                        activeTransfer.transferStatus =
                                CtDeviceConstant.DataTransferStatus.COMPLETED;
                        activeTransfer.state = 6;
                    }
                    if (activeTransfer.transferStatus
                            != CtDeviceConstant.DataTransferStatus.COMPLETED) {
                        activeTransfer.state = 4;
                        return;
                    } else {

                        final int hash = activeTransfer.hash;
                        final byte[] binFile = activeTransfer.data;
                        handler.post(new ReceiveResultTask(this,
                                hash, true, binFile,
                                channelIndex));
                        return;
                    }
                } else {
                    return;
                }
                return;
            }

            // Send path: the stage a reply belongs to is worked out from its group and first
            // bytes. A group 0x02 reply whose third byte is neither 3 nor 5 keeps the current
            // stage, and any other unmatched reply counts as stage 6.
            int nextStage = activeTransfer.state;
            byte[] payload = packet.payload;
            int cmdGrp = packet.getCommandGroup();
            if (cmdGrp == 0x98 && payload[0] == 0x02) {
                nextStage = 2;
            } else if (cmdGrp == 0x02 && payload[0] == (byte) 0x98) {
                if (payload[2] == 0x03) {
                    nextStage = 3;
                } else if (payload[2]
                        == (byte) 0x05) {
                    nextStage = 5;
                }
            } else if (cmdGrp == 0x98 && payload[0]
                    == (byte) 0x04) {
                nextStage = 4;
            } else {
                nextStage = 6;
            }
            notifyDebugMessage(
                    "ProcessTransferWithResumeSupportSend Stage="
                            + nextStage
                            + " mDataTransfer.Stage="
                            + activeTransfer.state);
            // Replies for another stage are ignored unless the transfer is in state 6. A stage 4
            // reply that arrives in stage 5 re-sends the shift request for the bytes already sent.
            if (nextStage
                    != activeTransfer.state
                    && activeTransfer.state != 6) {
                notifyDebugMessage(
                        "response stage don't match with current stage.... ignore response");
                if (nextStage == 4
                        && activeTransfer.state == 5) {
                    CtRequest req = new CtRequest.ShiftRequest(
                            5,
                            activeTransfer.retries,
                            isChannelEnabled(
                                    activeTransfer.resultCode));
                    if (activeTransfer.transferStatus
                            == CtDeviceConstant.DataTransferStatus.COMPLETED) {

                        req.expectResponse =
                                false;
                    }
                    notifyDebugMessage("shifting " + req.expectResponse);
                    req.channelIndex =
                            activeTransfer.resultCode;
                    channel.send(req, false,
                            false);
                }
                return;
            }
            if (nextStage == 2) {
                // -104 and -128 are the signed byte forms of 0x98 and 0x80. That pair leads to the
                // retry or failure branches further down.
                if (!(payload[0] == -104 && payload[1] == -128)) {
                    retryCount = 0;
                    activeTransfer.state = 3;
                    CtResponse.SendSetupResponse response =
                            (CtResponse.SendSetupResponse) CtResponse.Parser.parse(
                                    payload);
                    // The window size is flagByte + 1 packets. The packet limit is the device's
                    // countValue capped by getPacketSize and, on an unreliable transport with a
                    // known size, by the transport size as well.
                    activeTransfer.sentCount = response.flagByte + 1;
                    int maxPacketSize = getPacketSize(activeTransfer.resultCode);
                    activeTransfer.timeoutCount =
                            Math.min(maxPacketSize, response.countValue);
                    int d = device.getTransportSize();
                    if (!device.isReliableTransport() && d > -1) {
                        activeTransfer.timeoutCount = Math.min(d,
                                activeTransfer.timeoutCount);
                    }
                    // Payload per packet is the limit minus the overhead from getCommandTimeout,
                    // and the packet count is length / payload + 1. 1000 bytes with a limit of 64
                    // and an overhead of 6 give 58 bytes per packet and 18 packets.
                    int packetSize = activeTransfer.timeoutCount
                            - getCommandTimeout(
                            activeTransfer.resultCode);
                    activeTransfer.offset =
                            (int) (activeTransfer.data.length
                                    / packetSize)
                                    + 1;
                    activeTransfer.totalSize = 0;
                    // Bytes 1 to 4, byte order swapped, give the offset the device already holds.
                    byte[] a = Arrays.copyOfRange(payload, 1, 5);
                    ByteTransform.reverse(a);
                    int next = ByteTransform.toInt(a, 0);
                    int resumeOffset = 0;
                    // Resume only when a saved point exists, the device holds at least that much,
                    // and the checksum of the whole data matches. Otherwise the saved point is
                    // dropped and sending starts from 0.
                    if ((fileResume != null
                            && next >= fileResume.getResumeOffset())
                            && activeTransfer.checksum
                            == fileResume.getFileCheckSum()) {
                        // check if same file by comparing checksum
                        // of whole file.
                        resumeOffset =
                                fileResume.getResumeOffset();
                    } else {
                        fileResume = null;
                    }

                    // Resuming at byte 580 with 58-byte packets restarts at packet 10.
                    if (resumeOffset > 0) {
                        activeTransfer.retries =
                                resumeOffset;
                        int totalSent =
                                resumeOffset
                                        / packetSize;
                        activeTransfer.totalSize = totalSent;
                        activeTransfer.sequence = totalSent;
                    }
                    int length = activeTransfer.timeoutCount;

                    // Slave targets lose 2 bytes of the advertised length.
                    if (activeTransfer.resultCode
                            > -1) {
                        length -= 2;
                    }

                    CtRequest req =
                            new CtRequest.SendSetupRequest(
                                    3,
                                    activeTransfer.data.length,
                                    activeTransfer.retries,
                                    activeTransfer.checksum,
                                    (byte)
                                            activeTransfer.sentCount,
                                    (byte) (1),
                                    length,
                                    isChannelEnabled(
                                            activeTransfer.resultCode));
                    req.channelIndex =
                            activeTransfer.resultCode;

                    channel.send(req, false,
                            false);
                    notifyDebugMessage(
                            "Total byte="
                                    + activeTransfer.data
                                    .length
                                    + "bytes   PacketCount="
                                    + activeTransfer.offset);
                } else if (payload[3] == 0) {
                    // retryCount++ * 500 < 5000 holds for counts 0 to 9, so the setup is retried
                    // ten times, 500 ms apart, before the transfer fails.
                    if (retryCount++ * 500 < 5000) {
                        handler.postDelayed(new SetupRetryTask(this),
                                500L);
                        return;
                    }
                    activeTransfer.transferStatus =
                            CtDeviceConstant.DataTransferStatus.FAILED;
                    handleTransferStatus();
                } else {
                    activeTransfer.transferStatus =
                            CtDeviceConstant.DataTransferStatus.FAILED;
                    handleTransferStatus();
                }
            } else if (nextStage == 3) {
                // Stage 3: an unlocked reply starts sending with every bit of the mask set. A
                // locked one repeats the setup request up to maxRetries (3 by default) and then
                // fails.
                CtResponse.StatusResponse response =
                        new CtResponse.StatusResponse(packet.payload);
                if (response.isUnlocked()) {
                    activeTransfer.state = 4;
                    // Start transfer

                    sendDataPackets(-1, false);
                } else if (activeTransfer.maxRetries > 0) {
                    activeTransfer.maxRetries--;

                    // Paused sets bit 7 above the 7-bit type, as in sendNextFromQueue: type 5
                    // paused gives 0x85.
                    int resumeBitwise =
                            activeTransfer.paused
                                    ? (1 << 7)
                                    : 0;

                    int bytelength =
                            activeTransfer.data != null
                                    ? activeTransfer.data.length
                                    : 0;

                    CtRequest request =
                            new CtRequest.SetupRequest(2, bytelength,
                                    resumeBitwise
                                            | (0x7f
                                            & activeTransfer
                                            .type),
                                    isChannelEnabled(
                                            activeTransfer.resultCode));

                    request.channelIndex = activeTransfer.resultCode;
                    channel.send(request, false, false);
                } else {
                    notifyDebugMessage(
                            "Bummer device cannot setup");
                    activeTransfer.transferStatus =
                            CtDeviceConstant.DataTransferStatus.FAILED;
                    handleTransferStatus();
                }
            } else if (nextStage == 4) {
                // A send-complete reply ends the window, so its timeout is cancelled first.
                if (timeoutFuture != null) {
                    timeoutFuture.cancel(true);
                }
                // While packets are still queued, the reply is only logged.
                if (activeTransfer.queuedPackets > 0) {
                    notifyDebugMessage(
                            "Packets left in queue "
                                    + activeTransfer.queuedPackets
                                    + " but rx a send complete");
                } else {

                    CtResponse.SendResultResponse resp =
                            (CtResponse.SendResultResponse)
                                    CtResponse.Parser.parse(
                                            packet.payload);

                    // Only a stage 4 result goes on, and it also stops sendCommand from resending
                    // (ignoreResponse).
                    if (resp.stage != 4) {
                        return;
                    } else {
                        ignoreResponse = true;
                        notifyDebugMessage("RetryBreak=true");
                    }

                    notifyDebugMessage("Transfer send done");

                    // 0x00 accepts the window. Bytes sent becomes totalSize times the payload,
                    // capped at the data length; progress is posted; and a shift request tells the
                    // device the new position. Once every byte is out, the transfer is marked
                    // completed and the shift needs no answer.
                    switch (resp.result) {
                        case (byte) 0x00:
                            // After a resend the counters were not advanced, so the window size is
                            // added here.
                            if (busy) {
                                activeTransfer.sequence +=
                                        activeTransfer.sentCount;
                                activeTransfer.totalSize +=
                                        activeTransfer.sentCount;

                            }

                            currentTransfer =
                                    copyTransfer(activeTransfer);
                            activeTransfer.retries =
                                    activeTransfer.totalSize
                                            * (activeTransfer.timeoutCount - getCommandTimeout(activeTransfer.resultCode));

                            notifyDebugMessage(
                                    "NextByteNumber="
                                            + resp.nextByteNumber
                                            + " DataTransmitted="
                                            + activeTransfer.retries
                                            + "/"
                                            + activeTransfer.data.length);

                            if (activeTransfer.retries
                                    > activeTransfer.data.length) {
                                activeTransfer.retries =
                                        activeTransfer.data.length;
                            }

                            if (activeTransfer.knownLength > 0
                                    && activeTransfer.retries
                                    >= activeTransfer.knownLength) {
                                if (resp.result != 0) {
                                    notifyDebugMessage(
                                            "Data already exists...End");
                                    activeTransfer.transferStatus =
                                            CtDeviceConstant.DataTransferStatus.ALREADY_EXIST;
                                    handleTransferStatus();
                                    startTimeoutTimer();
                                    return;
                                }
                            }

                            activeTransfer.values.add(
                                    System.currentTimeMillis() * 1d);

                            // Progress uses the full packet size and is capped at the data length.
                            final int progress =
                                    activeTransfer.totalSize
                                            * activeTransfer.timeoutCount;

                            handler.post(new ProgressTask(
                                    this,
                                    activeTransfer.hash,
                                    progress > activeTransfer.data.length ? activeTransfer.data.length : progress,
                                    activeTransfer.data.length));

                            // State 6 means sendDataPackets already built the end request, so the
                            // result timer is armed now.
                            if (activeTransfer.state
                                    == 6) {
                                startTimeoutTimer();
                            }

                            activeTransfer.state = 5;

                            if (activeTransfer.retries
                                    < activeTransfer.data.length) {
                                notifyDebugMessage("Do next shift");
                            } else {

                                notifyDebugMessage("Finished");

                                activeTransfer.transferStatus =
                                        CtDeviceConstant.DataTransferStatus.COMPLETED;
                                handleTransferStatus();

                            }

                            CtRequest request7 =
                                    new CtRequest.ShiftRequest(
                                            5,
                                            activeTransfer.retries,
                                            isChannelEnabled(
                                                    activeTransfer.resultCode));

                            if (activeTransfer.transferStatus
                                    == CtDeviceConstant.DataTransferStatus.COMPLETED) {
                                request7.expectResponse = false;
                            }
                            notifyDebugMessage("shifting " + request7.expectResponse);
                            request7.channelIndex = activeTransfer.resultCode;
                            channel.send(request7, false, false);
                            return;
                        // 0x10 reports the data as already present and arms the result timer;
                        // 0x80, 0x82 and 0x84 fail; 0x81 resends the window with packetIndex as
                        // the mask, whose clear bits pick the packets to resend; 0x83 reports an
                        // unsupported channel format. Any other code reaches handleTransferStatus
                        // with the status unchanged, which saves a resume point.
                        case (byte) 0x10: // Data already exists...End
                            startTimeoutTimer();
                            activeTransfer.transferStatus = CtDeviceConstant.DataTransferStatus.ALREADY_EXIST;
                            break;

                        case (byte) 0x80:
                        case (byte) 0x82:
                        case (byte) 0x84:
                            activeTransfer.transferStatus = CtDeviceConstant.DataTransferStatus.FAILED;
                            break;

                        case (byte) 0x81:
                            sendDataPackets(resp.packetIndex, true);
                            return;

                        case (byte) 0x83:
                            activeTransfer.transferStatus = CtDeviceConstant.DataTransferStatus.HP_CHANNEL_FORMAT_NOT_SUPPORTED;
                            break;
                    }
                    handleTransferStatus();
                }
            } else if (nextStage == 5) {
                // Stage 5: after completion, replies are ignored. An unlocked reply sends the next
                // window; otherwise the transfer completes if every byte went out and fails if
                // not.
                ignoreResponse = true;
                notifyDebugMessage("RetryBreak=true");
                if (activeTransfer.transferStatus
                        == CtDeviceConstant.DataTransferStatus.COMPLETED) {
                    return;
                }
                CtResponse.StatusResponse response =
                        new CtResponse.StatusResponse(packet.payload);
                if (response.isUnlocked()) {
                    activeTransfer.state = 4;
                    // Start transfer

                    sendDataPackets(-1, false);
                } else {

                    if (activeTransfer.retries
                            >= activeTransfer.data.length) {
                        activeTransfer.transferStatus =
                                CtDeviceConstant.DataTransferStatus.COMPLETED;

                    } else {
                        activeTransfer.transferStatus =
                                CtDeviceConstant.DataTransferStatus.FAILED;
                    }

                    handleTransferStatus();
                }
            } else if (nextStage == 6) {
                // Stage 6: the final shift to the full length is sent and the transfer is marked
                // completed, without a call to handleTransferStatus.
                ignoreResponse = true;
                notifyDebugMessage("RetryBreak=true");
                CtResponse.StatusResponse response = new CtResponse.StatusResponse(packet.payload);
                activeTransfer.state = 5;
                CtRequest request =
                        new CtRequest.ShiftRequest(5,
                                activeTransfer.data.length,
                                isChannelEnabled(
                                        activeTransfer.resultCode));

                request.channelIndex = activeTransfer.resultCode;
                channel.send(request, false, false);
                activeTransfer.transferStatus =
                        CtDeviceConstant.DataTransferStatus.COMPLETED;
            }
        }
    }
    public boolean started;
    public DataTransfer lastTransfer;
    public int pendingCount;
    public String productName;
    public boolean released;
    public int hash;
    public ArrayList<CtDeviceConstant$MultiPacketCommandControlEnum> multiPacketCommandControls;
    public int type;
    public ScheduledFuture<?> scheduledTask = null;
    public int currentMode = 1;
    public boolean active = false;
    public boolean upgrading = false;
    public boolean ready = false;
    public boolean stateApplied = false;
    public boolean suspended = false;
    /**
     * A separate holder from controlInfos; the response handlers in this class use controlInfos.
     */
    public final ControlInfoHolder controlInfoHolder = new ControlInfoHolder();

    /**
     * Handles the generic reply that names the command it answers (modeId). Only a reply for the
     * command passed in is used. It wakes the sender and either reports at once with unlocked as
     * success or, when flagByte is 1, reports failure after retryDelay ms unless an unlocked reply
     * arrives first and removes the delayed call.
     */
    public final void handleResponse2(CtPacket packet, Command command, int slaveIndex) {
        CtResponse.ModeInfoResponse response = new CtResponse.ModeInfoResponse(packet.payload);
        boolean unlocked = response.isUnlocked();
        int flag = response.flagByte;
        int delayed = 1;
        // delayed is 1 only for flagByte 1.
        if (flag != 1) {
            delayed = 0;
        }
        if (!unlocked && delayed == 0) {
            response.getHexString();
        }
        if (command.commandId == response.modeId) {
            response.getHexString();
            wakeWaiters();
            Runnable runnable = pendingRunnable;
            // An unlocked reply cancels a delayed failure still pending from an earlier reply.
            if (runnable != null && unlocked) {
                handler.removeCallbacks(runnable);
            }
            if (delayed != 0) {
                // The device asked for the response to be handled later
                response.getHexString();
                long delay = response.retryDelay;
                // flagByte 1 with retryDelay 500 posts a failure report 500 ms later; an unlocked
                // reply within that time removes it and reports success.
                Runnable retryRunnable = pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        CtDevice.this.handleResponse(packet, command, slaveIndex, response, false);
                    }
                };
                handler.postDelayed(retryRunnable, delay);
            } else {
                handleResponse(packet, command, slaveIndex, response, unlocked);
            }
        }
    }

    /**
     * Starts the debug thread on first use, then calls every listener directly on the calling
     * thread, which may be the read thread, the send thread or a timer thread.
     */
    public final void notifyDebugMessage(String message) {
        if (debugThread == null) {
            (debugThread = new DebugThread()).start();
        }
        ConcurrentSet<CtDeviceListener> set = listeners;
        for (CtDeviceListener callback : set) {
            callback.OnDeviceDebugMsg(message);
        }
    }

    /**
     * Handles one complete packet and any packets that follow it in the same buffer. Setup
     * short-cuts and fragment acks are settled first and the header is checked. The packet is then
     * matched against the command the send thread is waiting for, passed to handleResponse, and
     * the sender is woken when it is the expected reply.
     */
    public final void processPacket(byte[] data, int length, int slaveIndex) {
        if (length < 0) {
            return;
        }
        // size is the smaller of length and the array length, so reads stay inside the array even
        // if length claims more.
        int size = length > data.length ? data.length : length;
        byte[] remainder = null;
        PlaybackDeviceSlave slave;
        if (slaveIndex > 0) {
            slave = findSlave(slaveIndex);
        } else {
            slave = null;
        }
        // Only CtDeviceSlave entries carry awaitingAck; otherwise the main device's enabled flag
        // decides.
        boolean awaitingAck = slave instanceof CtDeviceSlave ? ((CtDeviceSlave) slave).awaitingAck : enabled;
        int headerSize = 3;
        // During setup, a reply whose second and third bytes are 111 and 0 ends setup for that
        // device at once and wakes the sender.
        if (awaitingAck && data.length >= 3 && data[1] == 111 && data[2] == 0) {
            updateSlaveState(slaveIndex);
            wakeWaiters();
            return;
        }
        byte marker = data[0];
        int fragmenterFlags = CommandFragmenter.flags;
        // Acknowledgement of a fragment that was sent last
        if ((marker == -34 ? 1 : 0) != 0) {
            // An ack counts only when bytes 1 and 2 match the header of the last fragment sent
            // (kept in sendBuffer) and byte 3 is 0. The ack itself is not passed on.
            SendThread ackThread = channel;
            if (ackThread == null) {
                return;
            }
            byte[] sent = ackThread.sendBuffer;
            if (data.length >= 4 && data[1] == sent[1] && data[2] == sent[2] && data[3] == 0) {
                wakeWaiters();
            }
            return;
        }
        CtPacket packet;
        try {
            packet = new CtPacket(data, size);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Only headers 90 and 91 are handled; anything else is dropped, together with whatever
        // follows it in the buffer.
        if ((packet.getHeader() != 90 && packet.getHeader() != 91 ? 0 : 1) == 0) {
            packet.getHeader();
            return;
        }
        // Without a send thread (disconnected), the packet is dropped.
        SendThread sendThread = channel;
        if (sendThread == null) {
            return;
        }
        Object pending;
        synchronized (sendThread) {
            pending = sendThread.pendingCommand;
        }
        handled: {
            if (pending instanceof Command) {
                Command command = (Command) pending;
                int commandId = packet.getCommandId();
                byte subCommand;
                try {
                    // The sub-command position depends on the header form: byte 3 or 4 normally, 5
                    // or 6 when data[1] is 2. A short packet yields -1, which still matches a
                    // command that accepts any sub-command.
                    if (!packet.isExtended()) {
                        if (data[1] != 2) {
                            subCommand = data[3];
                        } else {
                            subCommand = data[5];
                        }
                    } else if (data[1] != 2) {
                        subCommand = data[4];
                    } else {
                        subCommand = data[6];
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    subCommand = -1;
                }
                // The first reply to the expected command and sub-command is handled and wakes the
                // sender. Repeats are described and dropped, except for commands 152 and 38 and
                // command 118 sub-command 2, which may answer more than once.
                if (command.commandId == commandId) {
                    int expected = command.subCommand;
                    if (expected == -1 || expected == subCommand) {
                        if (command.responded && commandId != 152 && commandId != 38 && (commandId != 118 || subCommand != 2)) {
                            command.describe();
                            return;
                        }
                        command.describe();
                        command.responded = true;
                        handleResponse(packet, command, slaveIndex);
                        wakeWaiters();
                        break handled;
                    }
                }
                // Replies that do not match are still handled, but only command 152 wakes the
                // sender, so an unrelated reply does not end the current wait.
                command.describe();
                Integer.toHexString(command.subCommand);
                handleResponse(packet, command, slaveIndex);
                if (commandId == 152) {
                    wakeWaiters();
                }
            } else if (pending instanceof PassthroughRequest) {
                // Passthrough requests get the raw bytes unparsed and are complete after a single
                // packet.
                ListenerNotifier notifier = ListenerNotifier.getInstance();
                Handler mainHandler = handler;
                ConcurrentSet<CtDeviceListener> set = listeners;
                notifier.notifyRawData(mainHandler, set, data, true, false, 0);
                wakeWaiters();
            }
        }
        // Several responses may arrive in one buffer; handle the rest
        int consumed = packet.getPayloadLength() + (packet.isExtended() ? 4 : headerSize);
        // The packet takes its payload plus 4 header bytes when extended, or 3 otherwise. A
        // 12-byte buffer with a 5-byte payload leaves 4 bytes, which a recursive call processes.
        int remaining = size - consumed;
        if (remaining > 0) {
            remainder = new byte[remaining];
            System.arraycopy(data, consumed, remainder, 0, remaining);
        }
        if (remainder != null) {
            processPacket(remainder, remaining, slaveIndex);
        }
    }

    /**
     * Raw commands jump the queue ahead of anything already waiting.
     */
    public final void sendRawCommand(int[] values) {
        if (channel == null) {
            return;
        }
        Arrays.toString(values);
        Command.RawCommand command = new Command.RawCommand(values);
        channel.send(command, false, true);
    }

    /**
     * Queues a transfer and starts it if none is running; the DataTransfer constructor copies the
     * data and checksums it. The return value is false in every case, so callers learn the outcome
     * only through the listeners.
     */
    public final boolean enqueueCommand(byte[] data, int transferType, int progress, int lastError, boolean transferEnabled, int resultCode) {
        synchronized (this) {
            DataTransfer transfer = new DataTransfer(data, transferType);
            transfer.progress = progress;
            transfer.lastError = lastError;
            transfer.enabled = transferEnabled;
            transfer.resultCode = resultCode;
            pendingRequests.add(transfer);
        }
        sendNextFromQueue();
        return false;
    }

    /**
     * Sends the volume command with -1; nothing else about the current transfer changes here.
     */
    public final void cancelCurrent() {
        sendVolume(-1);
    }

    /**
     * The reset goes out with slaveIndex -1, unwrapped, carrying the slave's id as its value.
     */
    public final void sendReset(int value) {
        if (channel == null) {
            return;
        }
        Command.ResetCommand command = new Command.ResetCommand(2, 2);
        command.value = value;
        command.slaveIndex = -1;
        channel.send(command, false, false);
    }

    /**
     * Only reply code 1 is handled. Connection mode bytes 0, 1 and 2 map to the three states, and
     * any other value is posted as null.
     */
    public final void handleConnectionMode(CtPacket packet, int slaveIndex) {
        if (packet.payload[0] == 1) {
            CtResponse.FlagResponse response = new CtResponse.FlagResponse(packet.payload, 2);
            CtDeviceConstant$ConnectionModeEnum mode = null;
            byte value = response.byteValue;
            if (value != 0) {
                if (value != 1) {
                    if (value == 2) {
                        mode = CtDeviceConstant$ConnectionModeEnum.AUTHORIZING_MODE;
                    }
                } else {
                    mode = CtDeviceConstant$ConnectionModeEnum.IN_CONNECTION_MODE;
                }
            } else {
                mode = CtDeviceConstant$ConnectionModeEnum.NOT_IN_CONNECTION_MODE;
            }
            ListenerNotifier.getInstance();
            Handler mainHandler = handler;
            ConcurrentSet<CtDeviceListener> set = listeners;
            if (mainHandler != null) {
                mainHandler.post(new ConnectionModeRunnable(set, mode, false, slaveIndex));
            }
        }
    }

    /**
     * Decodes a QueryCommand reply by the command's sub-command: 0 meter levels, 1 version, 2 a
     * string, 3 model name, 4 a byte value, 5 the device name. Other values are ignored, and any
     * other command type throws ClassCastException.
     */
    public final void handleQueryResult(CtPacket packet, Command command, int slaveIndex) {
        int queryType = ((Command.QueryCommand) command).subCommand;
        if (queryType != 0) {
            if (queryType != 1) {
                if (queryType != 2) {
                    if (queryType != 3) {
                        if (queryType != 4) {
                            if (queryType == 5) {
                                CtResponse.DeviceNameResponse response = new CtResponse.DeviceNameResponse(packet.payload);
                                ListenerNotifier.getInstance().notifyDeviceName(handler, listeners, response.deviceName, false, slaveIndex);
                            }
                        } else {
                            CtResponse.ByteValueResponse response = new CtResponse.ByteValueResponse(packet.payload);
                            ListenerNotifier.getInstance().notifyByteValue(handler, listeners, response.value, false, slaveIndex);
                        }
                    } else {
                        CtResponse.ModelNameResponse response = new CtResponse.ModelNameResponse(packet.payload);
                        ListenerNotifier.getInstance().notifyModelName(handler, listeners, response.modelName, false, slaveIndex);
                    }
                } else {
                    CtResponse.ReadStringResponse response = new CtResponse.ReadStringResponse(packet.payload);
                    ListenerNotifier.getInstance().notifyReadString(handler, listeners, response.text, false, slaveIndex);
                }
            } else {
                CtResponse.VersionInfoResponse response = new CtResponse.VersionInfoResponse(packet.payload);
                // FirmwareVersion splits buildNumber according to the format number given in
                // revision, as FirmwareVersion.GetMajor shows.
                FirmwareVersion version = new FirmwareVersion(response.buildNumber, response.revision);
                ListenerNotifier.getInstance().notifyVersionInfo(handler, listeners, response.majorVersion, version, response.patchVersion, false, slaveIndex);
            }
        } else {
            CtResponse.MeterResponse response = new CtResponse.MeterResponse(packet.payload);
            ListenerNotifier.getInstance().notifyMeter(handler, listeners, response.meterId, response.leftValue, response.rightValue, response.leftPeak, response.rightPeak, false, slaveIndex);
        }
    }

    /**
     * Entry point for raw transport data. Markers 90, 91 and -34 are complete packets or acks and
     * go to processPacket. -35 starts a fragment whose body is appended to responseBuffer until
     * the fragment flagged last. -36 prefixes data from a slave, with the id in byte 1, and is
     * unwrapped and handled again. Other markers are dropped.
     */
    public final void handleFragment(byte[] data, int length, int slaveIndex) {
        int available = Math.min(length, data.length);
        if (available > 0) {
            int zero = 0;
            byte marker = data[0];
            if (marker != 90 && marker != 91 && marker != -34) {
                if (marker == -35) {
                    // One fragment of a longer response, optionally tagged with a slave index
                    if (available < 3) {
                        return;
                    }
                    int hasSlave;
                    // A fragment may carry a slave tag, -36 then the id, in bytes 3 and 4; its
                    // body then starts at byte 5 instead of 3.
                    if (available >= 5 && data[3] == -36) {
                        hasSlave = 1;
                    } else {
                        hasSlave = 0;
                    }
                    if (hasSlave != 0) {
                        activeDeviceId = data[4];
                    }
                    // Bit 7 of byte 2 flags the last fragment, mirroring the header that
                    // sendFragmented writes.
                    int lastFragment = (data[2] & 0x80) >> 7;
                    int chunkLength = available - 3;
                    if (hasSlave != 0) {
                        chunkLength -= 2;
                    }
                    if (responseBuffer == null) {
                        responseBuffer = new byte[0];
                    }
                    byte[] buffered = responseBuffer;
                    // Two untagged 10-byte fragments contribute 7 bytes each and give a 14-byte
                    // packet.
                    int totalLength = buffered.length + chunkLength;
                    byte[] combined = new byte[totalLength];
                    System.arraycopy(buffered, 0, combined, 0, buffered.length);
                    if (hasSlave != 0) {
                        System.arraycopy(data, 5, combined, responseBuffer.length, chunkLength);
                    } else {
                        System.arraycopy(data, 3, combined, responseBuffer.length, chunkLength);
                    }
                    responseBuffer = combined;
                    // The combined packet is handled with the slave id from a tagged fragment,
                    // then the buffer and id are reset for the next response.
                    if ((lastFragment == 1 ? 1 : zero) != 0) {
                        processPacket(combined, totalLength, activeDeviceId);
                        responseBuffer = null;
                        activeDeviceId = -1;
                    }
                } else if (marker == -36) {
                    // Packet prefixed with the index of the slave it came from
                    if (available < 2) {
                        return;
                    }
                    byte sourceSlave = data[1];
                    int innerLength = available - 2;
                    byte[] inner = new byte[innerLength];
                    System.arraycopy(data, 2, inner, 0, innerLength);
                    // The slave id is a byte, so the recursive call receives its signed value.
                    handleFragment(inner, innerLength, sourceSlave);
                }
            } else {
                processPacket(data, length, slaveIndex);
            }
        }
    }

    /**
     * Per-packet overhead subtracted from the packet size when transfer data are split: 8 bytes
     * when the target is active, 6 when not, plus 2 for a transfer to a slave. A ready main device
     * gives 8 and an active slave 10. activeTransfer must be set.
     */
    public final int getCommandTimeout(int slaveIndex) {
        int timeout;
        if (isSlaveActive(slaveIndex)) {
            timeout = 8;
        } else {
            timeout = 6;
        }
        return activeTransfer.resultCode > -1 ? timeout + 2 : timeout;
    }

    /**
     * Starts the head of pendingRequests when no transfer is active and the device is connected.
     * It becomes activeTransfer in stage 2, the start command goes out, listeners are told, and
     * the transport is marked as transferring. Synchronized on this object, like the append in
     * enqueueCommand.
     */
    public final synchronized void sendNextFromQueue() {
        if (activeTransfer != null) {
            return;
        }
        if (channel == null) {
            return;
        }
        if (!pendingRequests.isEmpty()) {
            DataTransfer next = pendingRequests.get(0);
            activeTransfer = next;
            next.state = 2;
            next.startTime = System.currentTimeMillis();
            DataTransfer current = activeTransfer;
            hash = current.hash;
            type = current.type;
            transferResult = CtDeviceConstant$DataTransferResult.UNDETERMINED;
            // Bit 7 flags a paused transfer above the 7-bit type: type 5 gives 0x85 when paused
            // and 0x05 otherwise.
            int pausedFlag = current.paused ? 128 : 0;
            byte[] payload = current.data;
            int payloadLength = payload != null ? payload.length : 0;
            lastActivityTime = System.currentTimeMillis();
            DataTransfer transfer;
            Command command = new Command.TransferStartCommand(2, payloadLength, pausedFlag | (transfer = activeTransfer).type & 0x7f, isSlaveActive(transfer.resultCode));
            command.slaveIndex = activeTransfer.resultCode;
            channel.send(command, false, false);
            int transferSlave = activeTransfer.resultCode;
            handler.post(new TransferStartRunnable(this, transferSlave));
            IDevice targetDevice = device;
            if (targetDevice != null) {
                targetDevice.setIsTransferringFile(true);
            }
            // The entry is removed only after the start has been sent, so the list still holds it
            // while the start is prepared.
            pendingRequests.remove(0);
        }
    }

    /**
     * Equalizer settings: an enable flag, a pre-amp gain and ten band gains, all in dB.
     */
    @Keep
    public static class GraphicEqualizer {
        public boolean mbEQEnable;
        public float mfEQPreAmpdB;
        public float[] mfEQBanddB = new float[10];
    }

    /**
     * Serial command thread. Commands queue on its Handler, whose messages go to the SendCallback
     * created in onConnectStatus; sendCommand and sendFragmented block on this thread while
     * waiting for replies. pendingCommand, sendBuffer and retrying are shared with the read path
     * under this object's monitor.
     */
    public class SendThread extends HandlerThread {

        /**
         * Created in onConnectStatus. It is null before start and after shutdown, and enqueue then
         * throws IllegalStateException.
         */
        public Handler handler;
        public Object waitLock;
        /**
         * True while a multi-part reply is still arriving; sendCommand keeps waiting for the same
         * command while it is set.
         */
        public boolean retrying;
        /**
         * Copy of the first three bytes of the last fragment written. processPacket matches
         * fragment acks against it, and it is zeroed after each fragment.
         */
        public byte[] sendBuffer = new byte[3];

        // Reports the failure of a queued command to the listeners, by command id and parameter.
        public final void handleCommand(Command command) {
            // Inside SendThread, handler names this thread's own Handler, which shadows
            // CtDevice.handler; command 152 posts through mainHandler instead. The portNo selects
            // the slave whose state is used.
            int parameter = command.parameter;
            int portNo = command.port;
            PlaybackDeviceSlave pds = CtDevice.this.findSlave(portNo);
            boolean isCtSlave = pds instanceof CtDeviceSlave;
            final CtDeviceSlave cds = isCtSlave ? (CtDeviceSlave) pds : null;
            boolean deviceEnabled = cds != null ? cds.enabled : CtDevice.this.enabled;
            ConcurrentSet<CtDeviceListener> listeners = CtDevice.this.listeners;

            switch (command.commandId) {
                // Failures of commands 1, 3 and 114 end setup for that port through
                // updateSlaveState.
                case 1:
                case 3:
                    CtDevice.this.updateSlaveState(portNo);
                    return;

                case 9:
                    if (parameter == 0) {
                        ResponseNotifier.getInstance().notifyCmd9Sub0(handler, listeners, 0, 0, 0, 0, 0, true, portNo);
                    } else if (parameter == 1) {
                        ResponseNotifier.getInstance().notifyCmd9Sub1(handler, listeners, 0, null, 0, true, portNo);
                    } else if (parameter == 2) {
                        ResponseNotifier.getInstance().notifyCmd9Sub2(handler, listeners, "", true, portNo);
                    } else if (parameter == 3) {
                        ResponseNotifier.getInstance().notifyCmd9Sub3(handler, listeners, "", true, portNo);
                    } else if (parameter == 4) {
                        ResponseNotifier.getInstance().notifyCmd9Sub4(handler, listeners, 0, true, portNo);
                    } else if (parameter == 5) {
                        ResponseNotifier.getInstance().notifyCmd9Sub5(handler, listeners, "", true, portNo);
                    }
                    return;

                case 12:
                    if (parameter == 1) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new InfoResultTask(listeners, null, true, portNo));
                        }
                    } else if (parameter == 0) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new StatusResultTask(listeners, false, true, portNo, 1));
                        }
                    }
                    return;

                case 16:
                    ResponseNotifier.getInstance().notifyCmd16(handler, listeners, CtDevice.this.pendingValue, false, true, portNo);
                    return;

                case 17: {
                    ArrayList list = new ArrayList<>();
                    Objects.requireNonNull(ResponseNotifier.getInstance());
                    if (handler != null) {
                        handler.post(new ResponseNotifier.ListResultTask(true, list, listeners, portNo));
                    }
                    return;
                }

                case 18:
                    // Command 18 failures are counted in a static counter. When it reaches the
                    // limit, the parameters are reset and an empty list is reported.
                    if (++Command.RetryCounter.count == Command.RetryCounter.limit) {
                        CtDevice.this.resetParams();
                        MalcolmParam[] params = new MalcolmParam[0];
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new ParamsResultTask(listeners, params, false, true));
                        }
                    }
                    return;

                case 38:
                    if (parameter == 5) {
                        ResponseNotifier.getInstance().notifyCmd38Sub5(handler, listeners, -1, null, true, portNo);
                    } else if (parameter == 7) {
                        ResponseNotifier.getInstance().notifyCmd38Sub7(handler, listeners, false, -1, -1, true, portNo);
                    } else if (parameter == 8) {
                        ResponseNotifier.getInstance().notifyCmd38Sub8(handler, listeners, -1, -1L, true, portNo);
                    }
                    return;

                case 44:
                    ResponseNotifier.getInstance().notifyCmd44(handler, listeners, null, false, true, portNo);
                    return;

                case 109:
                    if (parameter == 2) {
                        ResponseNotifier.getInstance().notifyCmd109Sub2(handler, listeners, null, true, portNo);
                    } else if (parameter == 1) {
                        ResponseNotifier.getInstance().notifyCmd109Sub1(handler, listeners, null, true, portNo);
                    } else if (parameter == 0) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new ObjectResultTask(listeners, false, null, true, portNo));
                        }
                    }
                    return;

                case 111:
                    if (parameter == 0) {
                        ResponseNotifier.getInstance().notifyCmd111Sub0(handler, listeners, null, true, portNo);
                    } else if (parameter == 1) {
                        // During setup a failed sub-command 1 reports the device as not connected
                        // instead of an empty result.
                        if (!deviceEnabled) {
                            ResponseNotifier.getInstance().notifyCmd111Sub1(handler, listeners, null, true, portNo);
                            return;
                        }
                        CtDevice.this.notifyDeviceConnected(cds, false);
                    } else if (parameter == 2) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new FlagsResultTask(listeners, false, false, true, portNo, 0));
                        }
                    } else if (parameter == 3) {
                        ResponseNotifier.getInstance().notifyCmd111Sub3(handler, listeners, false, null, true, portNo);
                    } else if (parameter == 4) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new IntResultTask(listeners, false, -1, true, portNo));
                        }
                    } else if (parameter == 5) {
                        ResponseNotifier.getInstance().notifyCmd111Sub5(handler, listeners, false, -1, true, portNo);
                    } else if (parameter == 6) {
                        ResponseNotifier.getInstance().notifyCmd111Sub6(handler, listeners, false, null, null, true, portNo);
                    } else if (parameter == 7) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new LuciProtocol(listeners, false, true, 0, 3));
                        }
                    } else if (parameter == 10) {
                        // Sub-command 10 is reported only when neither enabled nor standby is set.
                        if (!CtDevice.this.enabled && !CtDevice.this.standby) {
                            Objects.requireNonNull(ResponseNotifier.getInstance());
                            if (handler != null) {
                                handler.post(new StatusResultTask(listeners, false, true, portNo, 2));
                            }
                        }
                    } else if (parameter == 11) {
                        ResponseNotifier.getInstance().notifyCmd111Sub11(handler, listeners, false, null, null, true, portNo);
                    } else if (parameter == 12) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new VariantResultTask(listeners, false, true, portNo, 4));
                        }
                    } else if (parameter == 13) {
                        ResponseNotifier.getInstance().notifyCmd111Sub13(handler, listeners, false, null, true, portNo);
                    } else if (parameter == 14) {
                        ResponseNotifier.getInstance().notifyCmd111Sub14(handler, listeners, false, new ArrayList<>(),
                                true, portNo);
                    } else if (parameter == 15) {
                        ResponseNotifier.getInstance().notifyCmd111Sub15(handler, listeners, false, null, true, portNo);
                    } else if (parameter == 16) {
                        ResponseNotifier.getInstance().notifyCmd111Sub16(handler, listeners, false, false, true, portNo);
                    } else if (parameter == 17) {
                        List<List<String>> rows = Command.StringTable.rows;
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new FlagsResultTask(listeners, false, false, true, portNo, 1));
                        }
                    } else if (parameter == 18) {
                        ResponseNotifier.getInstance().notifyCmd111Sub18(handler, listeners, false, null, true, portNo);
                    } else if (parameter == 19) {
                        ResponseNotifier.getInstance().notifyCmd111Sub19(handler, listeners, false, null, true, portNo);
                    } else if (parameter == 20) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new StatusResultTask(listeners, false, true, portNo, 3));
                        }
                    } else if (parameter == 21) {
                        ResponseNotifier.getInstance().notifyCmd111Sub21(handler, listeners, false, null, false, true, portNo);
                    } else if (parameter == 23) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new LuciProtocol(listeners, false, true, portNo, 0));
                        }
                    }
                    return;

                case 112:
                    if (parameter == 3) {
                        ResponseNotifier.getInstance().notifyCmd112Sub3(handler, listeners, null, true, portNo);
                    } else if (parameter == 1) {
                        ResponseNotifier.getInstance().notifyCmd112Sub1(handler, listeners, false, true, portNo);
                    } else if (parameter == 2) {
                        ResponseNotifier.getInstance().notifyCmd112Sub2(handler, listeners, null, true, portNo);
                    } else if (parameter == 0) {
                        ResponseNotifier.getInstance().notifyCmd112Sub0(handler, listeners, null, true, portNo);
                    }
                    return;

                case 113:
                    if (parameter == 0) {
                        ResponseNotifier.getInstance().notifyCmd113Sub0(handler, listeners, null, true);
                    } else if (parameter == 1) {
                        ResponseNotifier.getInstance().notifyCmd113Sub1(handler, listeners, null, true);
                    } else if (parameter == 2) {
                        // CtDeviceSlave ports are skipped for sub-command 2.
                        if (isCtSlave) {
                            return;
                        }
                        ResponseNotifier.getInstance().notifyCmd113Sub2(handler, listeners, portNo, true);
                    } else if (parameter == 3) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new VariantResultTask(listeners, -1, false, true, 1));
                        }
                    } else if (parameter == 4) {
                        ResponseNotifier.getInstance().notifyCmd113Sub4(handler, listeners, false, false, true);
                    } else if (parameter == 5) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new SwitchResultTask(listeners, false, true, 0));
                        }
                    } else if (parameter == 6) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new ToggleResultTask(listeners, false, true, 1));
                        }
                    } else if (parameter == 7) {
                        ResponseNotifier.getInstance().notifyCmd113Sub7(handler, listeners, false, false, false, true);
                    } else if (parameter == 8) {
                        ResponseNotifier.getInstance().notifyCmd113Sub8(handler, listeners, null, false, true);
                    } else if (parameter == 9) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new OptionResultTask(listeners, false, true, 0));
                        }
                    }
                    return;

                case 114:
                    CtDevice.this.updateSlaveState(portNo);
                    return;

                case 115:
                    if (parameter == 0) {
                        ResponseNotifier.getInstance().notifyCmd115Sub0(handler, listeners, null, true);
                    } else if (parameter == 1) {
                        ResponseNotifier.getInstance().notifyCmd115Sub1(handler, listeners, null, null, -1, -1, null,
                                false, true);
                    } else if (parameter == 2) {
                        ResponseNotifier.getInstance().notifyCmd115Sub2(handler, listeners, null, false, true);
                    } else if (parameter == 3) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new OptionResultTask(listeners, false, true, 1));
                        }
                    } else if (parameter == 4) {
                        ResponseNotifier.getInstance().notifyCmd115Sub4(handler, listeners, null, -1, true);
                    } else if (parameter == 5) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new SwitchResultTask(listeners, false, true, 1));
                        }
                    } else if (parameter == 6) {
                        ResponseNotifier.getInstance().notifyCmd115Sub6(handler, listeners, null, null, false, true);
                    }
                    return;

                case 118:
                    if (parameter == 0) {
                        ResponseNotifier.getInstance().notifyCmd118Sub0(handler, listeners, null, true);
                    } else if (parameter == 1) {
                        ResponseNotifier.getInstance().notifyCmd118Sub1(handler, listeners, null, false, true, portNo);
                    } else if (parameter == 2) {
                        ResponseNotifier.getInstance().notifyCmd118Sub2(handler, listeners, null, null, false, true, portNo);
                    }
                    return;

                case 152: {
                    // A failed command 152 ends the transfer with TIMEOUT. The result goes out
                    // through mainHandler before handleTransferError runs.
                    CtDevice.this.transferResult = CtDeviceConstant$DataTransferResult.TIMEOUT;
                    CtDevice.this.transferDone = CtDevice.this.computeTransferDone();
                    int transferId = CtDevice.this.transferId;
                    CtDeviceConstant$DataTransferResult result = CtDevice.this.transferResult;
                    CtDeviceConstant$DataTransferTypeIDEnum transferType =
                            CtDeviceConstant$DataTransferTypeIDEnum.find(CtDevice.this.transferTypeId);
                    boolean done = CtDevice.this.transferDone;
                    CtDevice.this.mainHandler.post(new TransferStatusTask(CtDevice.this, result, transferId, transferType, done));
                    CtDevice.this.handleTransferError("Transfer timeout");
                    return;
                }

                case 155:
                    Objects.requireNonNull(ResponseNotifier.getInstance());
                    if (handler != null) {
                        handler.post(new SessionResultTask(listeners, false));
                    }
                    return;

                case 156:
                    Objects.requireNonNull(ResponseNotifier.getInstance());
                    if (handler != null) {
                        handler.post(new DataResultTask(listeners, null, false, 1));
                    }
                    return;

                case 208: {
                    Runnable runnable;
                    // Each parameter of command 208 picks its own result task; unknown parameters,
                    // or a missing handler, post nothing.
                    if (parameter == 3) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler == null) {
                            return;
                        }
                        runnable = new PairResultTask(listeners, false, false, true, portNo);
                    } else if (parameter == 4) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler == null) {
                            return;
                        }
                        runnable = new VariantResultTask(listeners, false, true, portNo, 2);
                    } else if (parameter == 5) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler == null) {
                            return;
                        }
                        runnable = new LuciProtocol(listeners, false, true, portNo, 1);
                    } else if (parameter == 6) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler == null) {
                            return;
                        }
                        runnable = new StatusResultTask(listeners, false, true, portNo, 0);
                    } else if (parameter == 7) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler == null) {
                            return;
                        }
                        runnable = new VariantResultTask(listeners, false, true, portNo, 3);
                    } else if (parameter == 16) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler == null) {
                            return;
                        }
                        runnable = new LuciProtocol(listeners, false, true, portNo, 2);
                    } else if (parameter == 8) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler == null) {
                            return;
                        }
                        runnable = new IntResultTask(listeners, 0, false, true, portNo);
                    } else {
                        return;
                    }
                    handler.post(runnable);
                    return;
                }

                default:
                    return;
            }
        }

        /**
         * Thread name and the priority passed to HandlerThread; the looper starts only when
         * onConnectStatus calls start().
         */
        public SendThread() {
            super("CtDevice.SerialCmdThrd", -2);
        }

        /**
         * Interrupting wakes a sender blocked in waitOnLock, which then gives up on its command.
         * quit stops the looper and drops queued messages, and clearing handler makes later
         * enqueue calls throw.
         */
        public synchronized void shutdown() {
            if (handler == null)
                throw new IllegalStateException("call begin first!");

            this.interrupt();
            this.quit();

            handler = null;
        }

        /**
         * The message what is the command's id. flush first removes waiting messages with that id,
         * and jumpQueue puts this message at the front.
         */
        public synchronized void enqueue(Command command, boolean flush, boolean jumpQueue) {
            if (handler == null) {
                throw new IllegalStateException("call begin first!");
            }
            if (flush) {
                handler.removeMessages(command.getMessageId());
            }
            if (jumpQueue) {
                handler.sendMessageAtFrontOfQueue(handler.obtainMessage(command.getMessageId(), command));
            } else {
                handler.obtainMessage(command.getMessageId(), command).sendToTarget();
            }
        }

        public synchronized void setRetrying(boolean retrying) {
            this.retrying = retrying;
        }

        /**
         * send is private to SendThread but called from CtDevice, which Java allows for nested
         * classes.
         */
        private void send(Command command, boolean flush, boolean jumpQueue) {
            enqueue(command, flush, jumpQueue);
        }
            /**
             * The command being sent, set by sendCommand and sendFragmented and read by
             * processPacket and handleResponse to match replies.
             */
            public Object pendingCommand;

        // Sends a command split into fragments, waiting for each to be acknowledged when a response is expected
        public static void sendFragmented(SendThread thread, Command command) {
            // Splits the command into fragments no larger than clampToTransportSize allows. Each
            // fragment starts with a -35 marker, then a byte with the connection index in bits 6
            // to 7 and the fragment index in bits 0 to 5, then a byte with the last flag in bit 7
            // and the chunk length. With fragmentSize 16, a 40-byte command gives chunks of 16, 16
            // and 8.
            boolean quiet = CtDevice.commonLib;
            command.describe();
            synchronized (thread) {
                thread.pendingCommand = command;
            }
            int fragmentLimit = CtDevice.clampToTransportSize(thread.outerDevice(), command.slaveIndex);
            int index = thread.outerDevice().connectionIndex;
            CommandFragmenter fragmenter = new CommandFragmenter(command, fragmentLimit, index);
            int timeout = 1000;
            int fragment = 0;
            int retries = 0;
            while (fragment < fragmenter.fragmentCount) {
                boolean quietLoop = CtDevice.commonLib;
                int fragmentSize = fragmenter.fragmentSize;
                int offset = fragment * fragmentSize;
                int chunk;
                if (fragmentSize + offset <= fragmenter.command.getLength()) {
                    chunk = fragmenter.fragmentSize;
                } else {
                    chunk = fragmenter.command.getLength() - offset;
                }
                int packetLength = chunk + 3;
                byte[] packet = new byte[packetLength];
                packet[0] = -35;
                // Only the low two bits of the connection index survive. Index 1 with fragment 2
                // gives 0x42, and the default -1 gives 0xC0 plus the fragment index.
                packet[1] = (byte) ((fragmenter.connectionIndex & 0xff) << 6 | fragment & 0x3f);
                packet[2] = (byte) ((fragment == fragmenter.fragmentCount - 1 ? 128 : 0) | chunk & 0x7f);
                System.arraycopy(fragmenter.command.toBytes(), offset, packet, 3, chunk);
                char[] digits = HexUtil.HEX_DIGITS;
                HexUtil.hexDump(packet, packetLength);
                byte[] sent = thread.sendBuffer;
                // The header is saved so processPacket can match the device's ack to this
                // fragment.
                System.arraycopy(packet, 0, sent, 0, sent.length);
                int slave = command.slaveIndex;
                // For a slave, -36 and the slave id are inserted between the header and the body,
                // and the wait grows to 2 s.
                if (slave >= 0) {
                    if (slave >= 0) {
                        byte[] wrapped = new byte[packetLength + 2];
                        packetLength -= 3;
                        byte[] body = new byte[packetLength];
                        byte[] header = new byte[3];
                        System.arraycopy(packet, 3, body, 0, packetLength);
                        System.arraycopy(packet, 0, header, 0, 3);
                        System.arraycopy(header, 0, wrapped, 0, 3);
                        wrapped[3] = -36;
                        wrapped[4] = (byte) slave;
                        System.arraycopy(body, 0, wrapped, 5, packetLength);
                        packet = wrapped;
                    }
                    timeout = 2000;
                }
                if (thread.outerDevice().device.writeData(packet)) {
                    // Without an expected reply, each written fragment counts as delivered.
                    if (!command.expectsResponse) {
                        Arrays.fill(thread.sendBuffer, (byte) 0);
                        fragment++;
                        continue;
                    }
                    long start = SystemClock.elapsedRealtime();
                    long waitTime;
                    try {
                        CtDevice owner = thread.outerDevice();
                        waitTime = timeout;
                        CtDevice.waitOnLock(owner, waitTime);
                    } catch (InterruptedException e) {
                        boolean quietInterrupt = CtDevice.commonLib;
                        return;
                    }
                    // Waking before the timeout counts as the ack, and retries resets so each
                    // fragment may be retried once.
                    if (SystemClock.elapsedRealtime() - start < waitTime) {
                        retries = 0;
                        Arrays.fill(thread.sendBuffer, (byte) 0);
                        fragment++;
                        continue;
                    }
                    // A second timeout or write failure on the same fragment fails the whole
                    // command through onCommandFailed; the first one only loops to resend that
                    // fragment.
                    if (retries >= 1) {
                        thread.onCommandFailed(command);
                        return;
                    }
                    thread.outerDevice().notifyDebugMessage("sendCommand time out...retry");
                    Arrays.fill(thread.sendBuffer, (byte) 0);
                } else {
                    if (retries >= 1) {
                        thread.onCommandFailed(command);
                        return;
                    }
                    Arrays.fill(thread.sendBuffer, (byte) 0);
                }
                retries++;
            }
        }

        // Sends a single command and, when a response is expected, waits for it with retries
        public static void sendCommand(SendThread thread, Command command) {
            // Writes the whole command and, if it expects a reply, waits on the lock. A timeout
            // leads to at most two resends before onCommandFailed, so three writes at most. The
            // loop also ends when a transfer handler sets ignoreResponse, or when command 152
            // would go out for an aborted transfer.
            boolean quiet = CtDevice.commonLib;
            command.describe();
            synchronized (thread) {
                thread.retrying = false;
            }
            synchronized (thread) {
                thread.pendingCommand = command;
            }
            // The device's retrying flag starts false and is set to true on the first timeout.
            thread.outerDevice().device.setRetryingSendCommand(false);
            thread.outerDevice().ignoreResponse = false;
            int timeout = 1000;
            int isRetry = 0;
            int retriesLeft = 0;
            while (!thread.outerDevice().ignoreResponse) {
                byte[] packet = command.toBytes();
                int slave = command.slaveIndex;
                int nextRetriesLeft = 2;
                int nextRetry = 1;
                // For a slave, the bytes are prefixed with -36 and the slave id, and the wait
                // becomes 2 s.
                if (slave >= 0) {
                    if (slave >= 0) {
                        byte[] wrapped = new byte[packet.length + 2];
                        wrapped[0] = -36;
                        wrapped[1] = (byte) slave;
                        System.arraycopy(packet, 0, wrapped, 2, packet.length);
                        packet = wrapped;
                    }
                    timeout = 2000;
                }
                CtDevice owner = thread.outerDevice();
                DataTransfer transfer = owner.activeTransfer;
                if (transfer != null && transfer.transferStatus == CtDeviceConstant$DataTransferStatus.ABORTED && command.commandId == 152) {
                    break;
                }
                attempt: {
                    resend: {
                        if (owner.device.writeData(packet)) {
                            HexUtil.logHex(packet);
                            CtDevice current = thread.outerDevice();
                            DataTransfer active = current.activeTransfer;
                            // A TransferControlCommand with sub-command 6 and flags 64 aborts the
                            // active transfer once written, and the status is reported at once.
                            if (active != null
                                    && (command instanceof Command.TransferControlCommand && command.subCommand == 6 && ((Command.TransferControlCommand) command).flags == 64 ? 1 : 0) != 0) {
                                active.transferStatus = CtDeviceConstant$DataTransferStatus.ABORTED;
                                current.handleTransferStatus();
                            }
                            if (command.expectsResponse) {
                                // The read thread is resumed so the reply can arrive while this
                                // thread waits.
                                thread.outerDevice().device.SuspendReadThread(false);
                                while (true) {
                                    boolean quietWait = CtDevice.commonLib;
                                    // A command's own timeoutMs takes precedence; otherwise the
                                    // wait is 1 s, or 2 s for a slave.
                                    long waitTime = command.timeoutMs;
                                    if (waitTime <= 0L) {
                                        waitTime = timeout;
                                    }
                                    long start = SystemClock.elapsedRealtime();
                                    try {
                                        CtDevice.waitOnLock(thread.outerDevice(), waitTime);
                                    } catch (InterruptedException e) {
                                        boolean quietInterrupt = CtDevice.commonLib;
                                        thread.onCommandFailed(command);
                                        break attempt;
                                    }
                                    // First timeout: the retrying flag is set and the command is
                                    // resent at once, with no sleep. After that, each timeout
                                    // counts retriesLeft down from 2, and reaching 0 calls
                                    // onCommandFailed.
                                    if (SystemClock.elapsedRealtime() - start >= waitTime) {
                                        command.describe();
                                        if (isRetry == 0) {
                                            thread.outerDevice().device.setRetryingSendCommand(true);
                                            thread.outerDevice().notifyDebugMessage("sendCommand time out...retry");
                                            break resend;
                                        }
                                        thread.outerDevice().notifyDebugMessage("sendCommand time out...still retrying " + retriesLeft);
                                        if (--retriesLeft <= 0) {
                                            thread.onCommandFailed(command);
                                            break;
                                        }
                                        break attempt;
                                    }
                                    synchronized (thread) {}
                                    boolean stillRetrying;
                                    // A reply arrived. If the send thread's retrying flag is set
                                    // (a multi-part reply), the thread waits again for the rest;
                                    // otherwise the command is done.
                                    synchronized (thread) {
                                        stillRetrying = thread.retrying;
                                    }
                                    if (!stillRetrying) {
                                        break;
                                    }
                                    isRetry = 0;
                                }
                            }
                            isRetry = 0;
                            break attempt;
                        }
                        // Write failure: the first one allows two more tries, each failed try
                        // sleeps 500 ms before the next, and after the last the loop ends without
                        // calling onCommandFailed.
                        boolean quietFail = CtDevice.commonLib;
                        if (isRetry != 0) {
                            nextRetriesLeft = retriesLeft - 1;
                            if (nextRetriesLeft <= 0) {
                                nextRetry = 0;
                            }
                        }
                        if (nextRetry != 0) {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                    retriesLeft = nextRetriesLeft;
                    isRetry = nextRetry;
                }
                // isRetry 0 marks the command finished, whether or not it succeeded.
                if (isRetry == 0) {
                    break;
                }
            }
        }
}

    public Runnable pendingTask;
    public SendThread sendThread;
    public int state;
    public Integer currentValue;
    public Integer targetValue;
    public DeviceInfo deviceInfo;
    public Integer savedValue;
    public CtResponse.StatusInfo statusInfo;
    public CtResponse.ConfigInfo configInfo;
    public boolean disposed;
    public Integer defaultValue;
    public EventHandler eventHandler;
    public byte[] rawData;
    public String serialNumber;
    /**
     * transferDone, transferId and transferTypeId are read when SendThread.handleCommand reports a
     * command 152 timeout.
     */
    public boolean transferDone;
    public String firmwareVersion;
    public String hardwareVersion;
    public int transferId;
    public int transferTypeId;
    public int mode = 1;
    public boolean paused = false;
    public boolean updating = false;
    /**
     * Read by SendThread.handleCommand to suppress the command 111 sub-command 10 failure report.
     */
    public boolean standby = false;
    public boolean locked = false;
    public boolean pending = false;
    /**
     * Same instance as handler. SendThread.handleCommand uses it because handler inside that class
     * names the send thread's own Handler.
     */
    public final Handler mainHandler;

    /*
     * Constant holders and small value types for device identity, firmware versions,
     * hardware buttons and queued data transfers.
     */

    public class DataTransfer
    {
        /**
         * CRC32 of the data, cut to int. Stage 2 compares it with a saved resume point, and the
         * start and query commands carry it.
         */
        public int checksum = 0;
        /**
         * Window size in packets for a send (from stage 2), or packets per round for a receive
         * (from stage 3).
         */
        public int sentCount = 0;
        /**
         * Index within the current window, or packets received in the current round.
         */
        public int ackCount = 0;
        public int nakCount = 0;
        /**
         * Maximum packet length for the target, set in stage 2; the payload per packet is this
         * minus getCommandTimeout.
         */
        public int timeoutCount = 0;
        /**
         * Stage of the transfer state machine; a new transfer starts at 2, the setup stage.
         */
        public int state = 2;
        /**
         * Total packet count of a send, computed in stage 2.
         */
        public int offset = 0;
        public int chunkSize = 0;
        /**
         * Packets already sent, or data blocks received.
         */
        public int totalSize = 0;
        public int sequence = 0;
        /**
         * Bytes sent or received so far. For a receive it is also the write offset of the next
         * block.
         */
        public int retries = 0;
        public int lastError = 0;
        public long startTime = 0L;
        public boolean paused = false;
        public List<Double> values = new ArrayList<>();
        public CtDeviceConstant.DataTransferStatus transferStatus = CtDeviceConstant.DataTransferStatus.TRANSMITTING;
        public int progress = 0;
        /**
         * Setup repeats allowed in stage 3 before the transfer fails.
         */
        public int maxRetries = 3;
        public boolean enabled = true;
        /**
         * Target of the transfer: -1 is the main device, a positive value a slave id.
         */
        public int resultCode = -1;
        public int ackCode;
        public int queuedPackets;
        public int knownLength;
        public byte[] data;
        public int type;
        public int hash;

        /**
         * Copies the caller's array, so later changes to it do not affect the transfer, then
         * computes a CRC32 over the copy. hash is Object.hashCode of this instance, since the
         * class defines no hashCode of its own.
         */
        public DataTransfer(byte[] bArr, int type) {
            byte[] bArr2 = new byte[bArr.length];
            this.data = bArr2;
            System.arraycopy(bArr, 0, bArr2, 0, bArr.length);
            this.type = type;
            CRC32 crc32 = new CRC32();
            crc32.update(this.data, 0, this.data.length);
            this.checksum = (int) crc32.getValue();
            this.hash = hashCode();
        }

        public boolean isInState(int i) {
            return this.state == i;
        }

        private boolean matchesState(int i) {
            return isInState(i);
        }
    }

    /**
     * Wraps RR data bytes without copying them. m_nMetaDataSize is the 4-byte value at offset 4
     * plus 8, so a field of 100 gives 108; the byte order is that of ByteUtils.toInt.
     */
    @Keep
    public static class RRDataObj
    {
        public final byte[] m_bytesRRData;
        public final int m_nMetaDataSize;

        public RRDataObj(byte[] bytesRRData)
        {
            m_bytesRRData = bytesRRData;

            // Metadata length field at offset 4, plus the two 4-byte header fields
            m_nMetaDataSize = ByteUtils.toInt(m_bytesRRData, 4, 4) + 4 + 4;
        }
    }

    /**
     * Unpacks a 32-bit firmware version by format. Format 1 splits 8/8/16 bits; format 3 splits
     * 4/6/22; format 4 gives 3 bits of major and 6 of minor, with build fixed at 9999. Any other
     * format yields -1 for each part. Format 1 value 0x01020003 reads as 1, 2, 3.
     */
    @Keep
    public static class FirmwareVersion
    {
        public final int mnFirmwareVersion;
        public final int mnFirmwareFormat;


        public FirmwareVersion(int nFirmwareVersion, int nFirmwareFormat)
        {
            mnFirmwareVersion = nFirmwareVersion;
            mnFirmwareFormat = nFirmwareFormat;
        }

        public int GetMajor()
        {
            int nMajor = -1;

            if (mnFirmwareFormat == 1) {
                // >>> is used because the mask includes the sign bit; >> would give a negative
                // major for values with bit 31 set.
                nMajor = (mnFirmwareVersion & 0xFF000000) >>> 24;
            } else if (mnFirmwareFormat == 3) {
                nMajor = (mnFirmwareVersion & 0xF0000000) >>> 28;
            } else if (mnFirmwareFormat == 4) {
                nMajor = (mnFirmwareVersion & 0xE0000000) >>> 29;
            }

            return nMajor;
        }

        public int GetMinor()
        {
            int nMinor = -1;

            if (mnFirmwareFormat == 1) {
                nMinor = (mnFirmwareVersion & 0x00FF0000) >> 16;
            } else if (mnFirmwareFormat == 3) {
                // Format 3 value 0x10400005 gives major 1, minor (0x00400000 >> 22) = 1 and build
                // 5.
                nMinor = (mnFirmwareVersion & 0x0FC00000) >> 22;
            } else if (mnFirmwareFormat == 4) {
                nMinor = (mnFirmwareVersion & 0x1F800000) >> 23;
            }

            return nMinor;
        }

        public int GetBuild()
        {
            int nBuild = -1;

            if (mnFirmwareFormat == 1) {
                nBuild = (mnFirmwareVersion & 0x0000FFFF);
            } else if (mnFirmwareFormat == 3) {
                nBuild = (mnFirmwareVersion & 0x003FFFFF);
            } else if (mnFirmwareFormat == 4) {
                // Format 4 carries no build field, so a fixed 9999 is returned.
                nBuild = 9999;
            }

            return nBuild;
        }
    }

    /**
     * Head profile description filled by dispatchResponse code 0 outside setup, plus constants for
     * the values it carries. The HPC format and RR channel support constants are single bits, so
     * several can be combined in one field.
     */
    @Keep
    public static class SuperXFiControlInfo
    {
        public static final int CHANNEL_2_0 = 0;
        public static final int CHANNEL_5_1 = 1;
        public static final int CHANNEL_5_1_2 = 2;
        public static final int CHANNEL_7_1 = 3;
        public byte HeadProfileVersion;
        public int HeadProfileFormatVersion;
        public int HeadProfileTypeSupport;
        public static final int AUDIO_OUTPUT_CONFIG_HEADPHONE = 0;
        public static final int AUDIO_OUTPUT_CONFIG_SPEAKER = 1;
        public static final int AUDIO_OUTPUT_CONFIG_KARAOKE = 2;
        public int HeadProfileChannelSupport;
        public static final int HPCFormatSupport_NotAvailable = 0;
        public static final int HPCFormatSupport_Raw = 1;
        public static final int HPCFormatSupport_HCP0 = 2;
        public static final int HPCFormatSupport_HCP1 = 4;
        public static final int HPCFormatSupport_HCP2 = 8;
        public static final int HPCFormatSupport_HCP3 = 16;
        public int HCPFormat;
        public static final int RRChannelSupport_2_0 = 1;
        public static final int RRChannelSupport_5_1_2 = 2;
        public static final int RRChannelSupport_7_1 = 4;
        public static final int RRChannelSupport_7_1_2 = 8;
        public static final int RRChannelSupport_MULTI_MODE_RR = 128;
        public byte HCPVersion;
    }
}
