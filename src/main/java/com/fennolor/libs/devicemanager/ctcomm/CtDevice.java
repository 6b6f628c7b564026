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

/**
 * Holds the state of one connected device. It turns connect, disconnect and read callbacks into
 * cached values and listener notifications.
 */
public class CtDevice {

    /**
     * Immutable identity values; the cached instance is dropped on every connect.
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
     * Immutable MCU version entry, kept in mcuInfos, which is cleared on every connect.
     */
    public static class McuInfo {
        public final int major;
        public final int minor;
        public final int build;
        public final CtDeviceConstant$MCUType mcuType;

        public McuInfo(int major, int minor, int build, CtDeviceConstant$MCUType mcuType) {
            this.major = major;
            this.minor = minor;
            this.build = build;
            this.mcuType = mcuType;
        }
    }

    /**
     * The holder object doubles as the lock for its map while response packets fill it and while a
     * connect clears it.
     */
    public static class ControlInfoHolder {
        public final ConcurrentHashMap<Integer, ControlInfo> controlInfoMap;

        public ControlInfoHolder() {
            this.controlInfoMap = new ConcurrentHashMap<>();
        }
    }

    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    public ScheduledFuture<?> timeoutFuture = null;
    public static final boolean commonLib = LibraryConfig.COMMON;
    public boolean ignoreResponse = false;
    public boolean busy = false;
    public Timer timeoutTimer;
    public byte[] responseBuffer;
    public int currentChannel = 1;
    public int dataOffset;
    public ArrayList<CtDeviceConstant$OperationMode> operationModes = new ArrayList<>();
    public boolean connecting;

    public String deviceKey;
    public boolean enabled = false;
    public String deviceTag;
    public String deviceName;
    public String deviceName2;
    public String deviceName3;
    public boolean isStateEApplied = false;
    public boolean isStateFApplied = false;
    public boolean isActive = false;
    public boolean aborted = false;
    public boolean busy2 = false;
    public long lastActivityTime;
    public boolean isDebugModeOn = false;
    public boolean featureEnabled = false;
    public boolean pendingFlag = false;
    public boolean isReady;
    public boolean isCommandBusy = false;
    public int batteryLevel;
    /**
     * Stays null from each connect until the first balance response arrives.
     */
    public Integer balanceLevel;
    public boolean closing = false;
    public boolean debugEnabled;
    public int connectionIndex;
    public Integer pendingValue;
    public Integer mode2Value;
    public Integer mode3Value;
    public Integer cachedMax;
    /**
     * Replaced with a new list on every connect.
     */
    public ArrayList<PlaybackDeviceSlave> slaves = new ArrayList<>();
    public int activeDeviceId = -1;
    public Integer modelCode;
    public Integer playbackState;
    public Integer powerState;
    public Runnable pendingRunnable;
    public int retryCount;
    public int multiPacketValue;
    public final ControlInfoHolder controlInfos = new ControlInfoHolder();
    /**
     * Collects command 17 values across packets and is emptied after each final packet.
     */
    public final ConcurrentHashMap<MalcolmParam.ParamID, Float> paramValues = new ConcurrentHashMap<>();
    public final ConcurrentSet<SacDevManager> listeners = new ConcurrentSet<>();
    public final Object lock = new Object();
    /**
     * Set while the device listener is registered; cleared when a disconnect unregisters it.
     */
    public boolean isBusy;

    public final Handler handler;
    public final IDevice device;
    public DebugThread debugThread;
    public ConcurrentHashMap<Integer, McuInfo> mcuInfos = new ConcurrentHashMap<>();
    public DeviceIdentity deviceIdentity;
    public Integer cachedTag;
    public CtResponse.TripleValueResponse lastUpdateResponse;
    public CtResponse.OperationValueResponse lastMalcolmResponse;
    public CtResponse.CapabilityResponse firmwareInfo;
    public DataTransfer currentTransfer;
    public FileResume fileResume;
    /**
     * Shared by all instances and mutable. The double-brace initializer makes it an anonymous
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
    public DataTransfer activeTransfer = null;
    public List<DataTransfer> pendingRequests = new ArrayList<>();
    /**
     * Starts as UNDETERMINED until a transfer reports a result.
     */
    public CtDeviceConstant$DataTransferResult transferResult = CtDeviceConstant$DataTransferResult.UNDETERMINED;
    /**
     * Null while disconnected; a new send thread is created on every connect.
     */
    public SendThread channel;
    public ArrayList<CtDeviceConstant$RelayControlEnum> relayControls;
    public ArrayList<CtDeviceConstant$SXFIControlEnum> sxfiControls;
    public ArrayList<CtDeviceConstant$WirelessAudioControlEnum> wirelessAudioControls;
    public ArrayList<CtDeviceConstant$TVBoxControlEnum> tvBoxControls;
    public ArrayList<CtDeviceConstant$MultiPacketCommandControlEnum> multiPacketControls;

    /**
     * Device callbacks: a connect builds a fresh send thread and resets caches, and a disconnect
     * tears the thread down and notifies listeners.
     */
    public IDeviceListener deviceListener = new IDeviceListener() {
        public void onConnectStatus(boolean connected) {
            CtNotifier notifier;
            Handler h;
            ConcurrentSet listeners;

            if (connected) {
                channel = new SendThread();
                // The thread is started and its handler attached while holding the channel's
                // monitor. Code that synchronizes on the same SendThread therefore never observes
                // it between start and handler assignment.
                synchronized (channel) {
                    channel.start();
                    channel.handler = new Handler(channel.getLooper(), new SendCallback(channel));
                }

                // Every per-connection cache is reset before startSession, so values from a
                // previous connection are never reported as current. New responses repopulate
                // them.
                connectionIndex = -1;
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

                // The map is cleared under the holder's lock, the same lock commands 33 and 34
                // hold while filling it.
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
                enabled = false;
                isStateEApplied = false;
                isStateFApplied = false;
                isActive = false;
                aborted = false;
                busy2 = false;
                pendingFlag = false;
                isCommandBusy = false;
                closing = false;
                // The list is replaced rather than cleared, so anything still holding the previous
                // list keeps its old contents.
                slaves = new ArrayList<>();
                startSession();
            } else {
                if (channel != null) {
                    channel.shutdown();
                    channel = null;
                }

                notifier = CtNotifier.get();
                h = handler;
                listeners = CtDevice.this.listeners;
                // This fails fast with NullPointerException if no notifier is available; the local
                // is not used otherwise.
                Objects.requireNonNull(notifier);

                // With no handler, listeners receive no disconnect notification, but the send
                // thread is still shut down.
                if (h != null) {
                    h.post(new ConnectionNotifier(listeners, false));
                }

                // isBusy guards the unregister, so repeated disconnect callbacks unregister the
                // listener only once.
                if (isBusy) {
                    device.unRegisterListener(deviceListener);
                    isBusy = false;
                }
            }
        }

        // The transform runs over the whole array (data.length), not only the first length bytes.
        // handleFragment then uses length; -1 is passed as the channel index.
        public void onReadData(byte[] data, int length) {
            ByteTransform.transform(data, data.length);
            int channelIndex = -1;
            handleFragment(data, length, channelIndex);
        }

        public void onDisconnectStatus(boolean show) {
            CtNotifier notifier;
            Handler h;
            ConcurrentSet listeners;

            // Only a disconnect with show set tears down the send thread and notifies listeners;
            // otherwise nothing changes.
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

        public void onDebugData(String s) {
            notifyDebugMessage(s);
        }
    };

    // Dispatches a device response to its handler by command id; slaveId > 0 targets a slave device.
    public final void processResponse(CtPacket packet, Message request, int slaveId) {
        // Any exception thrown while parsing or dispatching a response is caught below, so one bad
        // packet does not reach the caller. Cached fields already assigned before the failure keep
        // their new values.
        try {
            int commandId = packet.commandId();
            if (commandId != 16) {
                if (commandId != 17) {
                    if (commandId != 48) {
                        if (commandId != 49) {
                            if (commandId != 152) {
                                if (commandId != 153) {
                                    // This counter is shared by the loops in commands 33 and 34.
                                    // It starts at 0 on every call, and only one of those cases
                                    // runs per call.
                                    int i = 0;
                                    switch (commandId) {
                                        case 1: {
                                            CtResponse.PlaybackStateResponse stateResponse = new CtResponse.PlaybackStateResponse(packet.data);
                                            // A positive slaveId routes the state to that slave
                                            // and leaves this device's playbackState untouched.
                                            // Ids with no slave, or a slave that is not a
                                            // SlaveDevice, are ignored.
                                            if (slaveId > 0) {
                                                PlaybackDeviceSlave slave = getSlave(slaveId);
                                                if (slave instanceof SlaveDevice) {
                                                    SlaveDevice slaveDevice = (SlaveDevice) slave;
                                                    slaveDevice.playbackState = stateResponse.state;
                                                    // A state report from a connected slave triggers a
                                                    // follow-up slave state request, but only while a
                                                    // send thread exists.
                                                    if (slaveDevice.connected && channel != null) {
                                                        Message slaveRequest = new Message.SlaveStateRequest();
                                                        slaveRequest.slaveId = slaveId;
                                                        channel.enqueue(slaveRequest, false, false);
                                                    }
                                                }
                                                break;
                                            }
                                            playbackState = stateResponse.state;
                                            // The state is cached even while disabled; the update
                                            // callback fires only when enabled.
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
                                                    // The assignment inside the comparison stores the
                                                    // level on the slave and sets isReady in one step.
                                                    // The threshold is strict: a level of 257 gives true
                                                    // and 256 gives false.
                                                    slaveDevice.isReady = (slaveDevice.balanceLevel = levelResponse.level) > 256;
                                                    if (slaveDevice.connected) {
                                                        onSlaveBalanceLevelUpdated(slaveId);
                                                    }
                                                }
                                                break;
                                            }
                                            // Same strict rule for this device: balanceLevel is
                                            // cached first, then isReady is true only above 256.
                                            // For example, 300 gives true and 256 gives false.
                                            isReady = (balanceLevel = Integer.valueOf(levelResponse.level)).intValue() > 256;
                                            if (enabled) {
                                                onBalanceLevelUpdated();
                                            }
                                            break;
                                        }
                                        case 4:
                                            // The value is cached before notifying, so listeners
                                            // and later readers see the same value.
                                            cachedMax = new CtResponse.MaxValueResponse(packet.data).value;
                                            CtNotifier.get().notifyMaxValue(handler, listeners, cachedMax);
                                            break;
                                        case 5:
                                            // The capability response is kept as firmwareInfo
                                            // until the next connect resets it.
                                            firmwareInfo = new CtResponse.CapabilityResponse(packet.data);
                                            CtNotifier.get().notifyCapability(handler, listeners, firmwareInfo);
                                            break;
                                        case 6: {
                                            CtResponse.ModeResponse modeResponse = new CtResponse.ModeResponse(packet.data);
                                            CtNotifier.get().notifyMode(handler, listeners, Message.Mode.fromValue(modeResponse.mode));
                                            break;
                                        }
                                        case 7:
                                            handleResponse7(packet, request);
                                            break;
                                        default:
                                            if (commandId != 9) {
                                                if (commandId != 12) {
                                                    // Command 26 never reaches the inner block or
                                                    // handleResponse44; it falls straight to the break
                                                    // after them, so it is accepted and ignored. Only 44
                                                    // itself calls handleResponse44.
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
                                                                                            cachedTag = new CtResponse.TagResponse(packet.payload()).tag;
                                                                                            CtNotifier.get().notifyTag(handler, listeners, cachedTag);
                                                                                            break;
                                                                                        case 33: {
                                                                                            CtResponse.ControlInfoListResponse listResponse = new CtResponse.ControlInfoListResponse(packet.payload());
                                                                                            // The send thread stays paused while the device
                                                                                            // reports more list packets and is released by the
                                                                                            // packet whose hasMore is false. The pause is set
                                                                                            // before the map is touched.
                                                                                            channel.setPaused(listResponse.hasMore);
                                                                                            synchronized (controlInfos) {
                                                                                                // Each packet carries its own start index, so
                                                                                                // consecutive packets fill consecutive keys. For
                                                                                                // example, startIndex 4 with three controls writes
                                                                                                // keys 4, 5 and 6. Repeated indexes overwrite
                                                                                                // earlier entries.
                                                                                                int index = listResponse.startIndex;
                                                                                                for (ControlInfo info : listResponse.controls) {
                                                                                                    Objects.toString(info);
                                                                                                    controlInfos.controlInfoMap.put(index, info);
                                                                                                    index++;
                                                                                                }
                                                                                                // On the last packet, ids 0 to size-1 are queried,
                                                                                                // counted from the number of stored entries rather
                                                                                                // than from the keys. For example, 5 stored controls
                                                                                                // query ids 0, 1, 2, 3 and 4.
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
                                                                                            CtResponse.ControlValueListResponse valueResponse = new CtResponse.ControlValueListResponse(packet.payload());
                                                                                            boolean hasMore = valueResponse.hasMore;
                                                                                            channel.setPaused(hasMore);
                                                                                            synchronized (controlInfos) {
                                                                                                for (; i < valueResponse.values.size(); i++) {
                                                                                                    CtResponse.ControlValueListResponse.ControlValue value = valueResponse.values.valueAt(i);
                                                                                                    ControlInfo info = controlInfos.controlInfoMap.get(value.controlId);
                                                                                                    // Values for control ids with no stored ControlInfo
                                                                                                    // are dropped. Known entries are replaced by a new
                                                                                                    // merged ControlInfo rather than changed in place.
                                                                                                    if (info != null) {
                                                                                                        value.toString();
                                                                                                        controlInfos.controlInfoMap.put(value.controlId, new ControlInfo(info, value));
                                                                                                    }
                                                                                                }
                                                                                                // Listeners are notified once per batch, with the
                                                                                                // whole holder, after the final values packet.
                                                                                                if (!valueResponse.hasMore) {
                                                                                                    CtNotifier.get().notifyControlInfos(handler, listeners, controlInfos);
                                                                                                }
                                                                                            }
                                                                                            break;
                                                                                        }
                                                                                        // Command 35 is accepted and ignored.
                                                                                        case 35:
                                                                                            break;
                                                                                        case 36: {
                                                                                            CtResponse.Command36Response response36 = new CtResponse.Command36Response(packet.payload());
                                                                                            CtNotifier.get().notifyCommand36Result(handler, listeners, response36.code, response36.details());
                                                                                            break;
                                                                                        }
                                                                                        default:
                                                                                            switch (commandId) {
                                                                                                case 38: {
                                                                                                    // First payload byte selects the sub-command.
                                                                                                    byte subCommand = packet.payload()[0];
                                                                                                    // Only sub-commands 2 and 3 are cached; 1 and 4 to 9
                                                                                                    // are only forwarded. Any other sub-command value is
                                                                                                    // ignored. An empty payload throws above and is
                                                                                                    // absorbed by the outer catch.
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
                                                                                                        // Only sub-commands 5, 7 and 8 pass slaveId on to
                                                                                                        // listeners.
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
                                                                                                    CtResponse.Command39Response response39 = CtResponse.Command39Response.parse(packet.payload());
                                                                                                    // A change is forwarded only after a full
                                                                                                    // TripleValueResponse has been cached since the last
                                                                                                    // connect. Earlier changes are dropped without being
                                                                                                    // stored.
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
                                                                                                    CtResponse.OperationValueResponse operationResponse = new CtResponse.OperationValueResponse(packet.payload());
                                                                                                    int type = operationResponse.type;
                                                                                                    if (type == 2) {
                                                                                                        lastMalcolmResponse = operationResponse;
                                                                                                        CtNotifier.get().notifyOperationValue(handler, listeners, lastMalcolmResponse);
                                                                                                        break;
                                                                                                    }
                                                                                                    // A type 1 change is forwarded only once a type 2
                                                                                                    // response has been cached. Other types, and type 1
                                                                                                    // arriving before any type 2, are ignored.
                                                                                                    if (type == 1 && lastMalcolmResponse != null) {
                                                                                                        CtNotifier.get().notifyOperationValueChange(handler, listeners, operationResponse.value);
                                                                                                    }
                                                                                                    break;
                                                                                                }
                                                                                                default:
                                                                                                    switch (commandId) {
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
                                                                                handleResponse208(packet, slaveId);
                                                                                break;
                                                                            }
                                                                            // Only type 0 updates the cached power state. Type 1
                                                                            // is forwarded without caching, and other types are
                                                                            // ignored.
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
                                                            CtResponse.Command59Response response59 = new CtResponse.Command59Response(packet.data);
                                                            CtNotifier.get().notifyCommand59(handler, listeners, response59.value);
                                                            break;
                                                        }
                                                        handleResponse44(packet, slaveId);
                                                    }
                                                    break;
                                                }
                                                handleResponse12(packet, slaveId);
                                                break;
                                            }
                                            handleResponse9(packet, request, slaveId);
                                            break;
                                    }
                                } else {
                                    CtResponse.Command153Response response153 = new CtResponse.Command153Response(packet.data);
                                    CtNotifier.get().notifyCommand153(handler, listeners, response153.value);
                                }
                            } else {
                                handleResponse152(packet, slaveId);
                            }
                        } else {
                            CtResponse.Command49Response response49 = new CtResponse.Command49Response(packet.data);
                            CtNotifier.get().notifyCommand49(handler, listeners, response49.value());
                        }
                    } else {
                        // The model code is cached until the next connect resets it.
                        modelCode = new CtResponse.ModelCodeResponse(packet.data).code;
                        CtNotifier.get().notifyModelCode(handler, listeners, modelCode);
                    }
                } else {
                    CtResponse.MalcolmParamResponse paramResponse = new CtResponse.MalcolmParamResponse(packet.data);
                    boolean hasMore = paramResponse.hasMore;
                    // As with commands 33 and 34, the send thread stays paused until the batch's
                    // final packet arrives.
                    channel.setPaused(hasMore);
                    // Command 17 values accumulate across packets keyed by ID, so a later packet
                    // overwrites an earlier value for the same ID.
                    for (MalcolmParam param : paramResponse.params) {
                        Objects.toString(param.ID);
                        float value = param.value;
                        paramValues.put(param.ID, value);
                    }
                    // Listeners get one list per batch, after the final packet. The map is cleared
                    // only after notifying, so the next batch starts empty. The list order follows
                    // the map's key iteration order, which ConcurrentHashMap does not define.
                    if (!paramResponse.hasMore) {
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
                // The pending value is cached before listeners are notified, so a listener reading
                // the field sees the new value.
                pendingValue = new CtResponse.PendingValueResponse(packet.data).value;
                CtNotifier.get().notifyPendingValue(handler, listeners, pendingValue, true, false, slaveId);
            }
        } catch (Exception e) {
            // The error is only printed; no listener is told that the response failed.
            e.toString();
            e.printStackTrace();
        }
    }
}
