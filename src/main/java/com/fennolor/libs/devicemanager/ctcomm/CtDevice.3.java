package com.fennolor.libs.devicemanager.ctcomm;
import android.os.Handler;

import androidx.annotation.Keep;

import com.fennolor.libs.devicemanager.base.IDevice;

import protocol.BooleanResultTask;
import protocol.ByteValueTask;
import protocol.Command35ResultTask;
import protocol.Command8ResultTask;
import protocol.ControlResultTask;
import protocol.ControlStateTask;
import protocol.CtEventDispatcher;
import protocol.CtPacket;
import protocol.CtPlaybackDeviceSlave;
import protocol.CtRequest;
import protocol.FlagPairTask;
import protocol.IndexedResultTask;
import protocol.LuciProtocol;
import protocol.MalcolmParamTask;
import protocol.NullableValueTask;
import protocol.OperationModeTask;
import protocol.ResultTask;
import protocol.SettingResultTask;
import protocol.ToggleResultTask;
import protocol.ValuePairTask;

import listener.CtDeviceListener;

import io.netty.util.internal.ConcurrentSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import util.ByteUtils;

public class CtDevice {
    public Runnable pendingRunnable;
    public int retryCount;
    public long lastActivityTime;
    public SendThread channel;
    public boolean connecting;
    public int connectionIndex;
    public Integer cachedTag;
    public Integer balanceLevel;
    public DeviceIdentity identity;
    public Integer playbackState;
    public CtResponse.OperationValueResponse lastMalcolmResponse;
    public CtResponse.TripleValueResponse lastUpdateResponse;
    public boolean isReady;
    public Integer mode3Value;
    public DeviceStatus deviceStatus;
    public Integer pendingValue;
    public int dataOffset;
    public String deviceKey;
    public byte[] responseBuffer;
    public String deviceName2;
    public boolean initialized;
    public String deviceName3;
    public String deviceTag;
    public boolean updatePending;
    public ArrayList<CtDeviceConstant$SXFIControlEnum> sxfiControls;
    public int multiPacketValue;
    public ArrayList<CtDeviceConstant$MultiPacketCommandControlEnum> multiPacketControls;
    public int currentTransfer;
    public ArrayList<CtDeviceConstant$RelayControlEnum> relayControls;
    public ArrayList<CtDeviceConstant$TVBoxControlEnum> tvBoxControls;
    public ScheduledFuture<?> timeoutFuture = null;
    public boolean ignoreResponse = false;
    public boolean busy = false;
    public int currentChannel = 1;
    public ArrayList<CtDeviceConstant$OperationMode> operationModes = new ArrayList<>();
    public boolean enabled = false;
    public boolean isStateEApplied = false;
    public boolean isStateFApplied = false;
    public boolean isActive = false;
    public boolean aborted = false;
    public boolean busy2 = false;
    public boolean isDebugModeOn = false;
    public boolean featureEnabled = false;
    public boolean pendingFlag = false;
    public boolean isCommandBusy = false;
    public boolean closing = false;
    public ArrayList<PlaybackDeviceSlave> slaves = new ArrayList<>();
    /**
     * -1 is the default before any device id is assigned. Index -1 also means this device itself
     * in the 114 branch of handleResponse.
     */
    public int activeDeviceId = -1;
    public final ControlInfoHolder controlInfos = new ControlInfoHolder();
    public final ConcurrentHashMap<MalcolmParam.ParamID, Float> paramValues = new ConcurrentHashMap<>();
    /**
     * A concurrent set, so tasks posted to the handler can iterate it while listeners are added or
     * removed on other threads.
     */
    public final ConcurrentSet<CtDeviceListener> listeners = new ConcurrentSet<>();
    public final Object lock = new Object();
    public final Handler handler;
    public final IDevice device;

    /**
     * An immutable MCU version triple together with its MCU type.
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
     * Immutable model, vendor, channel and revision of a connected device.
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
     * Holds control info keyed by integer id in a ConcurrentHashMap, so lookups and updates need
     * no outside lock.
     */
    public static class ControlInfoHolder {
        public final ConcurrentHashMap<Integer, ControlInfo> controlInfoMap;

        public ControlInfoHolder() {
            CtDeviceConstant$QueryProgressType type = CtDeviceConstant$QueryProgressType.NOT_DONE;
            this.controlInfoMap = new ConcurrentHashMap<>();
        }
    }

    @Keep
    public static class HardwareButtonIDFlag {
        public final CtDeviceConstant$HardwareButtonID ButtonID;
        public final int ButtonFlag;

        public HardwareButtonIDFlag(int attr) {
            this.ButtonID = CtDeviceConstant$HardwareButtonID.find(attr & 0xfff);
            this.ButtonFlag = attr & 0xf000;
        }
    }

    /**
     * Routes one response to listeners by modeInfo.modeId. Most branches post a listener event
     * carrying the success flag plus fixed placeholder values, and touch no other state. The
     * request must be the CtRequest subtype that its branch casts to, or the cast throws
     * ClassCastException. Every path returns without a result.
     */
    public final void handleResponse(CtPacket packet, CtRequest request, int deviceIndex, CtResponse.ModeInfoResponse modeInfo, boolean success) {
        byte[] bytes = packet.data;
        // Java bytes are signed, so a sub-command byte of 0x80 or above reads as a negative
        // number. No sub-command case below matches a negative value, so such a byte is dropped
        // silently. The packet data must hold at least three bytes.
        int subCommandCode = bytes[2];
        if (!success && subCommandCode == 0) {
            // On failure take the sub-command from the request that is still pending
            SendThread channel = this.channel;
            Object pending;
            // The pending command is read under the channel's own monitor, so this read respects
            // whatever other code holds that lock while it changes the field.
            synchronized (channel) {
                pending = channel.pendingCommand;
            }

            // If nothing is pending, or the pending object is not a CtRequest, the sub-command
            // stays 0 from the packet.
            if (pending instanceof CtRequest) {
                CtRequest pendingMessage = (CtRequest) pending;
                Integer.toHexString(pendingMessage.subCommand);
                subCommandCode = pendingMessage.subCommand;
            }
        }

        // The branch is chosen by the mode id from modeInfo, not by a byte in the packet. Inner
        // switches use either subCommandCode, taken from the packet or the pending request, or the
        // subCommand field of the typed request. The two can differ, so each branch keeps the
        // source it already uses.
        switch (modeInfo.modeId) {
            case 6: {
                CtRequest.Command6Request command6 = (CtRequest.Command6Request) request;
                if (!success) {
                    modeInfo.getCommandIDHexString();
                    return;
                }
                // Posting is skipped when no handler was supplied. Dispatcher calls below get the
                // handler as it is, which may be null.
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
            case 9:
                // This switch reads the request's sub-command, not the packet's. Each case reports
                // a zeroed or empty result, and the false argument marks it as not coming from
                // device data.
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
                if (subCommandCode == 0 && this.handler != null) {
                    this.handler.post(new ControlResultTask(this.listeners, success, false, deviceIndex, 1));
                }
                return;
            case 16:
                CtEventDispatcher.getInstance().notifyCmd16(this.handler, this.listeners, this.pendingValue, success, false, deviceIndex);
                return;
            case 18: {
                // The cast runs even on failure, so the request type must match on both paths.
                CtRequest.MalcolmParamRequest si = (CtRequest.MalcolmParamRequest) request;
                if (!success) {
                    int total = CtRequest.MalcolmParamRequest.totalCount;
                }

                // receivedCount and totalCount are static, so one count is shared by every
                // CtDevice. Every response adds to it, failed ones included. The test is equality,
                // so the batch posts once, exactly when the last expected response arrives. For
                // example, with totalCount 4 the post happens on the fourth response, whatever the
                // earlier results were.
                ++CtRequest.MalcolmParamRequest.receivedCount;
                if (CtRequest.MalcolmParamRequest.receivedCount == CtRequest.MalcolmParamRequest.totalCount) {
                    // Statistics are reset before the batch event is queued, so nothing that
                    // arrives after this point adds to the finished batch.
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
                // Only sub-command 0 of this request reaches listeners. Other sub-commands are
                // consumed with no event. The same pattern applies to 36, 49 and 153 (sub 0), 59
                // (sub 2), 155 (sub 1) and 156 (sub 0).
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
            case 38: {
                CtRequest command38 = (CtRequest.Command38Request) request;
                // A failed sub-command 3 is not left unknown. The cached mode3Value is forced to 0
                // and that value is posted, so listeners and the field agree.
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
                        // The notification goes out only when byte 1 of the packet is non-zero. It
                        // always carries an empty button array.
                        if (bytes[1] != 0) {
                            HardwareButtonIDFlag[] attr = new HardwareButtonIDFlag[0];
                            CtEventDispatcher.getInstance().notifyHardwareButtons(this.handler, this.listeners, 0, attr, false, deviceIndex);
                        }

                        return;
                    case 7: {
                        // Two-byte fields start at offsets 3 and 5, so the packet must hold at
                        // least 7 bytes here. The int cast cannot lose data, because two bytes
                        // always fit.
                        int skipback = (int) ByteUtils.toLong(bytes, 3, 2);
                        int skipfwd = (int) ByteUtils.toLong(bytes, 5, 2);
                        CtEventDispatcher.getInstance().notifyCmd38Sub7(this.handler, this.listeners, success, skipback, skipfwd, false, deviceIndex);
                        return;
                    }
                    case 8: {
                        // Only the first two-byte field is read for sub-command 8. The second
                        // argument is always 0.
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
                // A failed sub-command 2 stores a fixed synthetic response in lastUpdateResponse
                // and posts it. Later reads of that field see this value until a real response
                // replaces it. Other sub-commands, and successful ones, post nothing here.
                if (!success && command39.subCommand == 2) {
                    this.lastUpdateResponse = new CtResponse.TripleValueResponse(new byte[]{0x02, 0x09, 0x00, 0x01});
                    if (this.handler != null) {
                        this.handler.post(new CtEventDispatcher.TripleValueTask(this.listeners, this.lastUpdateResponse));
                    }
                    return;
                }
                return;
            }
            case 44:
                CtEventDispatcher.getInstance().notifyCmd44(this.handler, this.listeners, null, false, false, deviceIndex);
                return;
            case 49:
                if (((CtRequest.Command49Request) request).subCommand != 0) {
                    return;
                }
                if (this.handler != null) {
                    this.handler.post(new FlagPairTask(this.listeners, false, success, 0));
                }
                return;
            case 59:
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
                        // Byte 3 maps to an operation mode. Only 0, 1 and 6 are known. Any other
                        // value gives a null mode, which is still posted with the success flag, so
                        // listeners must handle null.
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
                // A slave is used only for a positive index that resolves to a
                // CtPlaybackDeviceSlave. Index 0, negative indexes and unknown indexes all fall
                // back to this device's own flags.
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
                        // While enabled, each step runs at most once per target. The slave's step
                        // flag is checked or set for a slave, and the device's own boolean is used
                        // otherwise. A repeat response returns without calling updateSlaveState
                        // again.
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
                        // sxfiControls is cleared before the enabled check, so it is dropped on
                        // every sub-command 1 response, even when the state step is skipped.
                        this.sxfiControls = null;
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
                            // success is passed in two argument positions.
                            this.handler.post(new ControlStateTask(this.listeners, success, success, false, deviceIndex, 0));
                        }
                        return;
                    case 3:
                        CtEventDispatcher.getInstance().notifyCmd111Sub3(this.handler, this.listeners, success, null, false, deviceIndex);
                        return;
                    case 4:
                        if (this.handler != null) {
                            // Byte 3 of the packet is forwarded raw, whether or not the command
                            // succeeded, so the packet must hold at least four bytes.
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
                        // This is the only sub-command that leaves the switch with break and
                        // reaches updateSlaveState below. For this device, with no slave, the
                        // success flag is first stored in pendingFlag. If the feature is off or
                        // the target is disabled, a ControlResultTask is posted instead.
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
                        // The shared static entries list is read but not passed on. The posted
                        // event carries only the success flag.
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

                // Only reached from sub-command 10, when both enabled and featureEnabled are set.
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
                        // With no matching sub-command, the kind of result is taken from the last
                        // byte of the serialized request, not from the response. The request must
                        // serialize to at least one byte. Types 1 and 2 reuse the sub-command 1
                        // and 2 notifiers, with type 1 always reporting false.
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
                        int slaveIndex = ((CtRequest.Command113Request) request).slaveIndex;
                        // The event fires only when the index does not resolve to a known
                        // CtPlaybackDeviceSlave. A response for an existing slave is consumed
                        // silently.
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
                // Slave resolution follows the same rule as in the case for 111. Index 0 and
                // negative indexes use this device's own state.
                if (deviceIndex > 0 && (found = this.findSlave(deviceIndex)) instanceof CtPlaybackDeviceSlave) {
                    slave = (CtPlaybackDeviceSlave) found;
                    enabled = slave.enabled;
                } else {
                    enabled = this.enabled;
                    slave = null;
                }

                switch (subCommandCode) {
                    case 0:
                        // multiPacketControls is cleared before the enabled check, so it is
                        // dropped on every sub-command 0 response.
                        this.multiPacketControls = null;
                        if (!enabled) {
                            return;
                        }
                        // Each step sends the mode once per target. Slaves use their per-step
                        // flags. This device uses isStateEApplied, isStateFApplied and isActive
                        // for steps 0, 1 and 2. Repeat responses return without sending.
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
                        // The debug flag is updated only for a successful response addressed to
                        // index -1. This happens before the enabled check, so the flag stays
                        // current even while disabled. Byte 3 equal to 1 means on, and any other
                        // value means off.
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
                // This response is handled in full by the dedicated 152 handler, which gets the
                // raw packet and not the request.
                handleCommand152Response(packet, deviceIndex);
                return;
            case 153:
                CtRequest.Command153Request aptxRequest = (CtRequest.Command153Request) request;
                if (aptxRequest.subCommand == 0 && this.handler != null) {
                    this.handler.post(new NullableValueTask(this.listeners, null, success, 0));
                }
                return;
            case 155:
                if (((CtRequest.Command155Request) request).subCommand == 1 && this.handler != null) {
                    this.handler.post(new BooleanResultTask(this.listeners, success));
                }

                return;
            case 156:
                if (((CtRequest.Command156Request) request).subCommand == 0 && this.handler != null) {
                    this.handler.post(new NullableValueTask(this.listeners, null, success, 1));
                }

                return;
            default:
                return;
        }
    }
}
