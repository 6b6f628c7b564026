package com.fennolor.libs.devicemanager.ctcomm;

import util.LuciLog;
import android.os.Handler;

import com.fennolor.libs.devicemanager.base.IDevice;
import protocol.BoolNotifyTask;
import protocol.ConnectionNotifyTask;
import protocol.CtCommand;
import protocol.CtEventDispatcher;
import protocol.CtPacket;
import protocol.DualBoolNotifyTask;
import protocol.FlagNotifyTask;
import protocol.IntBoolNotifyTask;
import protocol.SlaveDevice;
import protocol.StateNotifyTask;
import protocol.TimeoutTask;
import protocol.TransferResultNotifier;

import listener.DeviceListener;

import core.Device;

import io.netty.util.internal.ConcurrentSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CtDevice {
    public int retryCount;
    public Device baseDevice;
    public SendThread channel;
    public boolean isSuspended;
    public int connectionIndex;
    public Integer balanceLevel;
    public Integer cachedMax;
    public boolean isReady;
    public DataTransfer currentTransfer;
    public FileResume fileResume;
    public int batteryLevel;
    public byte[] pendingData;
    public boolean debugEnabled;
    public Timer timeoutTimer;
    public boolean connecting;
    public ArrayList<CtDeviceConstant$SXFIControlEnum> sxfiControls;
    public ArrayList<CtDeviceConstant$WirelessAudioControlEnum> wirelessAudioControls;
    /**
     * With a single thread, timeout tasks run one at a time.
     */
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    public ScheduledFuture<?> timeoutFuture = null;
    public boolean ignoreResponse = false;
    public boolean busy = false;
    public int currentChannel = 1;
    public ArrayList<CtDeviceConstant$OperationMode> operationModes = new ArrayList<>();
    public boolean isActive = false;
    public boolean busy2 = false;
    public boolean isDebugModeOn = false;
    public ArrayList<PlaybackDeviceSlave> slaves = new ArrayList<>();
    public int activeDeviceId = -1;
    public final ControlInfoHolder controlInfos = new ControlInfoHolder();
    /**
     * A concurrent set lets listeners be added or removed while handlers iterate over it.
     */
    public final ConcurrentSet<DeviceListener> listeners = new ConcurrentSet<>();
    public final Object lock = new Object();
    public DataTransfer activeTransfer = null;
    public CtDeviceConstant$DataTransferResult transferResult = CtDeviceConstant$DataTransferResult.UNDETERMINED;
    public final Handler handler;
    public final IDevice device;

    public static class ControlInfoHolder {
        public final ConcurrentHashMap<Integer, ControlInfo> controlInfoMap;

        public ControlInfoHolder() {
            CtDeviceConstant$QueryProgressType queryType = CtDeviceConstant$QueryProgressType.NOT_DONE;
            this.controlInfoMap = new ConcurrentHashMap<>();
        }
    }

    /**
     * Returns -1 without a channel. Slot -1 uses balanceLevel and falls back to 16. Slot 0 takes
     * the smallest limit among the slaves. A positive slot asks that slave, and gives 16 if it is
     * not a SlaveDevice.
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
                        // Example: slaves reporting 64, 32 and 128 give 32. Slaves that are not
                        // SlaveDevice are ignored, and with none left the result stays 16.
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
                        // Putting batteryLevel at currentChannel - 1 makes advanceRetry() return
                        // true, so a FAILED or ABORTED transfer is always reported with
                        // debugEnabled true.
                        CtDevice.this.batteryLevel = CtDevice.this.currentChannel - 1;
                        if (!CtDevice.this.advanceRetry()) {
                            z = false;
                        }
                    } else if (CtDevice.this.activeTransfer.transferStatus == CtDeviceConstant$DataTransferStatus.HP_CHANNEL_FORMAT_NOT_SUPPORTED) {
                        CtDevice.this.transferResult = CtDeviceConstant$DataTransferResult.HP_CHANNEL_FORMAT_NOT_SUPPORTED;
                        // Here debugEnabled is false when advanceRetry() moves batteryLevel on,
                        // and true only when batteryLevel already sits at currentChannel - 1.
                        if (!CtDevice.this.advanceRetry()) {
                            z = false;
                        }
                    } else {
                        // Any other status returns without notifying and leaves transferResult
                        // alone. COMPLETED drops fileResume; anything else stores batteryLevel,
                        // retries and checksum for a resume.
                        if (CtDevice.this.activeTransfer.transferStatus == CtDeviceConstant$DataTransferStatus.COMPLETED) {
                            CtDevice.this.fileResume = null;
                        } else {
                            CtDevice.this.fileResume = new FileResume(CtDevice.this.batteryLevel, CtDevice.this.activeTransfer.retries, CtDevice.this.activeTransfer.checksum);
                        }
                        return;
                    }
                    CtDevice.this.debugEnabled = z;
                    int hash = CtDevice.this.activeTransfer.hash;
                    CtDeviceConstant$DataTransferResult result = CtDevice.this.transferResult;
                    boolean enabled = CtDevice.this.debugEnabled;
                    // Posting again runs the notifier after this runnable ends, with the result,
                    // hash and flag captured above.
                    CtDevice.this.handler.post(new TransferResultNotifier(CtDevice.this, result, hash, dataTransferSubCode, enabled));
                }
            }
        });
    }

    public final void sendMode(int cmd) {
        if (this.channel != null) {
            CtCommand command = new CtCommand.ModeCommand(0x00, 1);
            command.argument = cmd;
            this.channel.send(command, false, false);
        }
    }

    public final void handleResponse(CtPacket ctPacket, int deviceIndex) {
        byte[] payload = ctPacket.payload;
        // An empty payload throws ArrayIndexOutOfBoundsException. Unknown first bytes are ignored.
        switch (payload[0]) {
            case 1: {
                CtResponse.SensorDataResponse sensorDataResponse = new CtResponse.SensorDataResponse(payload, 29);
                CtEventDispatcher dispatcher = CtEventDispatcher.getInstance();
                HashMap<CtDeviceConstant$SensorType, CtSensorRawData> rawSensorMap = sensorDataResponse.rawSensorMap;
                int timestamp = sensorDataResponse.timestamp;
                // Throws NullPointerException if getInstance() returns null, before any listener
                // hears of it.
                Objects.requireNonNull(dispatcher);
                // Codes 1 and 2 call listeners on the caller's thread. The other codes post to
                // handler and are dropped when there is none.
                for (DeviceListener listener : this.listeners) {
                    listener.OnGetSensorRawData(rawSensorMap, timestamp);
                }
                return;
            }
            case 2: {
                CtResponse.SensorDataResponse sensorDataResponse = new CtResponse.SensorDataResponse(payload, payload.length);
                CtEventDispatcher dispatcher = CtEventDispatcher.getInstance();
                CtSensorFusionData fusionData = sensorDataResponse.fusionData;
                Objects.requireNonNull(dispatcher);
                for (DeviceListener listener : this.listeners) {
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

    public final void handleWirelessResponse(CtPacket ctPacket, int deviceIndex) {
        byte[] payload = ctPacket.payload;
        int i2 = payload[0];
        if (i2 == 0) {
            // payload[1] is the length of the control list after the two header bytes. For
            // example, 3 makes the response parse 5 bytes.
            int i3 = payload[1] + 2;
            int count = new CtResponse.WirelessAudioResponse(payload, i3).statusCode;
            byte[] bArr = new byte[count];
            System.arraycopy(payload, 2, bArr, 0, count);
            // The list is replaced, not appended to. Only bytes 1 and 2 become entries; other
            // values are skipped.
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
                // An unknown mode value is dispatched as null.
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
            // An unknown device type value is dispatched as null.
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
     * Below currentChannel - 1 this steps the index and returns false; at it, returns true
     * unchanged; above it, returns false unchanged. Example with currentChannel 3: 0 becomes 1 and
     * 1 becomes 2 (false), then 2 gives true.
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

    public final void resetStatistics() {
        // These counters are static, so resetting them affects every CtDevice.
        CtCommand.Statistics.sequenceCount = 0;
        CtCommand.Statistics.packetCount = 0;
        CtCommand.Statistics.byteCount = 0;
    }

    /**
     * This is a one-shot 15 s timer. connecting is set here but not cleared.
     */
    public final void startTimeoutTimer() {
        this.connecting = true;
        this.timeoutTimer = new Timer();
        this.timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer cancels and clears itself first, so a later start builds a new one.
                CtDevice.this.timeoutTimer.cancel();
                CtDevice.this.timeoutTimer.purge();
                CtDevice.this.timeoutTimer = null;
                // Reads activeTransfer when the timer fires, not when it is scheduled. It must be
                // non-null then.
                DataTransfer transfer = CtDevice.this.activeTransfer;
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
            CtCommand command = new CtCommand.HeartbeatCommand(0x01, 1);
            // A heartbeat always carries argument -1.
            command.argument = -1;
            this.channel.send(command, false, false);
        }
    }

    public void sendSensorValue(int value) {
        if (this.channel != null) {
            CtCommand command = new CtCommand.SensorCommand(0x00, 1);
            command.argument = value;
            this.channel.send(command, false, false);
        }
    }

    /**
     * Overwrites currentTransfer with a new transfer carrying every listed field and returns it.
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
        this.currentTransfer.fromSlave = dataTransfer.fromSlave;
        this.currentTransfer.resultCode = dataTransfer.resultCode;
        return this.currentTransfer;
    }

    public final void sendVolume(int volume) {
        if (this.channel != null) {
            CtCommand command = new CtCommand.VolumeCommand(0x00, 1);
            command.argument = volume;
            this.channel.send(command, false, false);
        }
    }

    public final void sendDataPackets(int ackMask, boolean resend) {
        // channel and activeTransfer must be set (currentTransfer on a resend), or this throws
        // NullPointerException.
        this.busy = resend;
        if (resend && this.currentTransfer != null) {
            // A resend restarts from the snapshot held in currentTransfer.
            this.activeTransfer = this.currentTransfer;
        }
        if (this.activeTransfer.chunkSize == 0) {
            // While chunkSize is 0, each call takes a fresh snapshot of activeTransfer.
            this.currentTransfer = copyTransfer(this.activeTransfer);
        }
        // Once totalSize reaches offset, no data packets are built and no timeout is scheduled;
        // only buildRequest() is sent.
        if (this.activeTransfer.totalSize >= this.activeTransfer.offset) {
            this.channel.send(buildRequest(), false, false);
            return;
        }
        ArrayList<CtCommand> arrayList = new ArrayList<>();
        // The payload size per packet is timeoutCount minus the command timeout, and the batch
        // starts at totalSize × payloadSize. Example: payloadSize 100, totalSize 3, offset 10,
        // sentCount 4 gives position 300, a batch of min(7, 4) = 4 packets and a 4000 ms timeout.
        int payloadSize = this.activeTransfer.timeoutCount - getCommandTimeout(this.activeTransfer.resultCode);
        int sentPackets = this.activeTransfer.totalSize;
        int position = sentPackets * payloadSize;
        int batchSize = this.activeTransfer.offset - sentPackets;
        int batchLimit = this.activeTransfer.sentCount;
        if (batchSize > batchLimit) {
            batchSize = batchLimit;
        }
        int timeoutMs = batchLimit * 1000;
        TimeoutTask timeoutTask = new TimeoutTask(this);
        // Cancelling the earlier future keeps one pending timeout at a time. The new one runs on
        // the single-thread scheduler.
        ScheduledFuture<?> previousFuture = this.timeoutFuture;
        if (previousFuture != null) {
            previousFuture.cancel(true);
        }
        this.timeoutFuture = this.scheduler.schedule(timeoutTask, timeoutMs, TimeUnit.MILLISECONDS);
        // ackCount serves as the packet index within this batch and restarts at 0.
        this.activeTransfer.ackCount = 0;
        boolean lastChunk = false;
        // Bit i of ackMask stands for packet i of this batch.
        int bit = 1;
        while (this.activeTransfer.ackCount < batchSize && !lastChunk) {
            byte[] data = this.activeTransfer.data;
            // Example: data.length 350, position 300 and payloadSize 100 give a final 50-byte
            // packet and end the loop.
            if (position + payloadSize >= data.length) {
                payloadSize = data.length - position;
                lastChunk = true;
            }
            // on a resend only the packets whose bit in the mask is clear go out again
            if ((ackMask & bit) == (resend ? 0 : bit)) {
                CtCommand dataPacketCommand = new CtCommand.DataPacketCommand(4, (byte) this.activeTransfer.ackCount, this.activeTransfer.data, position, payloadSize, isSlaveActive(this.activeTransfer.resultCode));
                int target = dataPacketCommand.argument = this.activeTransfer.resultCode;
                // Only the last packet of a full batch is flagged, waiting 6000 ms for a
                // non-negative target and 3000 ms otherwise. The final chunk is not flagged
                // because buildRequest() follows it.
                if (this.activeTransfer.ackCount == batchSize - 1 && !lastChunk) {
                    dataPacketCommand.last = true;
                    dataPacketCommand.delayMs = target >= 0 ? 6000L : 3000L;
                } else {
                    dataPacketCommand.last = false;
                }
                arrayList.add(dataPacketCommand);
                // Only a first send advances totalSize and sequence, so resent packets are not
                // counted twice.
                if (!resend) {
                    this.activeTransfer.totalSize++;
                    this.activeTransfer.sequence++;
                }
            }
            position += payloadSize;
            bit *= 2;
            this.activeTransfer.ackCount++;
        }
        // On a resend the flagged packet may have been skipped, so the last packet actually queued
        // takes the flag and delay.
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
        // The whole batch goes to the send thread as one message with what 65535. A null
        // workHandler throws IllegalStateException rather than dropping the batch.
        synchronized (sendThread) {
            Handler workHandler = sendThread.workHandler;
            if (workHandler == null) {
                throw new IllegalStateException("call begin first!");
            }
            workHandler.obtainMessage(65535, arrayList).sendToTarget();
        }
        notifyDebugMessage(LuciLog.newBuilder("Sending packets ").append(this.activeTransfer.totalSize).append(" vs ").append(this.activeTransfer.offset).toString());
    }

    public final void notifyDeviceConnected(SlaveDevice from, boolean isConnected) {
        // With no slave, a generic connection task is posted instead. Without a handler, nothing
        // is sent.
        if (from != null) {
            CtEventDispatcher.getInstance().dispatchDeviceConnected(this.handler, this.listeners, from.getDeviceID(), isConnected);
        } else {
            Objects.requireNonNull(CtEventDispatcher.getInstance());
            if (this.handler != null) {
                this.handler.post(new ConnectionNotifyTask(this.listeners, isConnected));
            }
        }
    }
}
