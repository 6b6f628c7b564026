package com.fennolor.libs.devicemanager.ctcomm;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import androidx.annotation.Keep;

import com.fennolor.libs.devicemanager.base.IDevice;
import com.fennolor.libs.devicemanager.base.LibraryConfig;
import protocol.Command;
import protocol.CommandFragmenter;
import protocol.ConnectionModeRunnable;
import protocol.CtDeviceSlave;
import protocol.CtPacket;
import protocol.ListenerNotifier;
import protocol.PassthroughRequest;
import protocol.TransferStartRunnable;

import callback.DeviceCallback;
import debug.DebugThread;
import util.HexUtil;

import io.netty.util.internal.ConcurrentSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

public class CtDevice {
    public static final boolean commonLib = LibraryConfig.COMMON;
    public Runnable pendingRunnable;
    public DebugThread debugThread;
    public long lastActivityTime;
    public SendThread channel;
    public int connectionIndex;
    public Integer pendingValue;
    public boolean started;
    public DataTransfer lastTransfer;
    public int pendingCount;
    public String productName;
    public byte[] responseBuffer;
    public boolean released;
    public ArrayList<CtDeviceConstant$SXFIControlEnum> sxfiControls;
    public ArrayList<CtDeviceConstant$WirelessAudioControlEnum> wirelessAudioControls;
    public int hash;
    public ArrayList<CtDeviceConstant$MultiPacketCommandControlEnum> multiPacketCommandControls;
    public int type;
    public ArrayList<CtDeviceConstant$RelayControlEnum> relayControls;
    public ArrayList<CtDeviceConstant$TVBoxControlEnum> tvBoxControls;
    public ScheduledFuture<?> scheduledTask = null;
    public boolean ignoreResponse = false;
    public boolean busy = false;
    public int currentMode = 1;
    public ArrayList<CtDeviceConstant$OperationMode> operationModes = new ArrayList<>();
    public boolean enabled = false;
    public boolean active = false;
    public boolean connecting = false;
    public boolean aborted = false;
    public boolean upgrading = false;
    public boolean ready = false;
    public boolean stateApplied = false;
    public boolean suspended = false;
    public int activeDeviceId = -1;
    public final ControlInfoHolder controlInfoHolder = new ControlInfoHolder();
    public final ConcurrentHashMap<MalcolmParam.ParamID, Float> paramValues = new ConcurrentHashMap<>();
    public final ConcurrentSet<DeviceCallback> listeners = new ConcurrentSet<>();
    public DataTransfer activeTransfer = null;
    public List<DataTransfer> pendingRequests = new ArrayList<>();
    public CtDeviceConstant$DataTransferResult transferResult = CtDeviceConstant$DataTransferResult.UNDETERMINED;
    public final Handler handler;
    public final IDevice device;

    public static class ControlInfoHolder {
        public final ConcurrentHashMap<Integer, ControlInfo> controlInfoMap;

        public ControlInfoHolder() {
            CtDeviceConstant$QueryProgressType type = CtDeviceConstant$QueryProgressType.NOT_DONE;
            controlInfoMap = new ConcurrentHashMap<>();
        }
    }

    public final void handleResponse2(CtPacket packet, Command command, int slaveIndex) {
        CtResponse.ModeInfoResponse response = new CtResponse.ModeInfoResponse(packet.payload);
        boolean unlocked = response.isUnlocked();
        int flag = response.flagByte;
        int delayed = 1;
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
            if (runnable != null && unlocked) {
                handler.removeCallbacks(runnable);
            }
            if (delayed != 0) {
                // The device asked for the response to be handled later
                response.getHexString();
                long delay = response.retryDelay;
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

    public final void notifyDebugMessage(String message) {
        if (debugThread == null) {
            (debugThread = new DebugThread()).start();
        }
        ConcurrentSet<DeviceCallback> set = listeners;
        for (DeviceCallback callback : set) {
            callback.OnDeviceDebugMsg(message);
        }
    }

    public final void processPacket(byte[] data, int length, int slaveIndex) {
        if (length < 0) {
            return;
        }
        int size = length > data.length ? data.length : length;
        byte[] remainder = null;
        PlaybackDeviceSlave slave;
        if (slaveIndex > 0) {
            slave = findSlave(slaveIndex);
        } else {
            slave = null;
        }
        boolean awaitingAck = slave instanceof CtDeviceSlave ? ((CtDeviceSlave) slave).awaitingAck : enabled;
        int headerSize = 3;
        if (awaitingAck && data.length >= 3 && data[1] == 111 && data[2] == 0) {
            updateSlaveState(slaveIndex);
            wakeWaiters();
            return;
        }
        byte marker = data[0];
        int fragmenterFlags = CommandFragmenter.flags;
        // Acknowledgement of a fragment that was sent last
        if ((marker == -34 ? 1 : 0) != 0) {
            byte[] sent = channel.sendBuffer;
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
        if ((packet.getHeader() != 90 && packet.getHeader() != 91 ? 0 : 1) == 0) {
            packet.getHeader();
            return;
        }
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
                command.describe();
                Integer.toHexString(command.subCommand);
                handleResponse(packet, command, slaveIndex);
                if (commandId == 152) {
                    wakeWaiters();
                }
            } else if (pending instanceof PassthroughRequest) {
                ListenerNotifier notifier = ListenerNotifier.getInstance();
                Handler mainHandler = handler;
                ConcurrentSet<DeviceCallback> set = listeners;
                notifier.notifyRawData(mainHandler, set, data, true, false, 0);
                wakeWaiters();
            }
        }
        // Several responses may arrive in one buffer; handle the rest
        int consumed = packet.getPayloadLength() + (packet.isExtended() ? 4 : headerSize);
        int remaining = size - consumed;
        if (remaining > 0) {
            remainder = new byte[remaining];
            System.arraycopy(data, consumed, remainder, 0, remaining);
        }
        if (remainder != null) {
            processPacket(remainder, remaining, slaveIndex);
        }
    }

    public final void sendRawCommand(int[] values) {
        if (channel == null) {
            return;
        }
        Arrays.toString(values);
        Command.RawCommand command = new Command.RawCommand(values);
        channel.send(command, false, true);
    }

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

    public final void cancelCurrent() {
        sendVolume(-1);
    }

    public final void sendReset(int value) {
        if (channel == null) {
            return;
        }
        Command.ResetCommand command = new Command.ResetCommand(2, 2);
        command.value = value;
        command.slaveIndex = -1;
        channel.send(command, false, false);
    }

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
            ConcurrentSet<DeviceCallback> set = listeners;
            if (mainHandler != null) {
                mainHandler.post(new ConnectionModeRunnable(set, mode, false, slaveIndex));
            }
        }
    }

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
                FirmwareVersion version = new FirmwareVersion(response.buildNumber, response.revision);
                ListenerNotifier.getInstance().notifyVersionInfo(handler, listeners, response.majorVersion, version, response.patchVersion, false, slaveIndex);
            }
        } else {
            CtResponse.MeterResponse response = new CtResponse.MeterResponse(packet.payload);
            ListenerNotifier.getInstance().notifyMeter(handler, listeners, response.meterId, response.leftValue, response.rightValue, response.leftPeak, response.rightPeak, false, slaveIndex);
        }
    }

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
                    if (available >= 5 && data[3] == -36) {
                        hasSlave = 1;
                    } else {
                        hasSlave = 0;
                    }
                    if (hasSlave != 0) {
                        activeDeviceId = data[4];
                    }
                    int lastFragment = (data[2] & 0x80) >> 7;
                    int chunkLength = available - 3;
                    if (hasSlave != 0) {
                        chunkLength -= 2;
                    }
                    if (responseBuffer == null) {
                        responseBuffer = new byte[0];
                    }
                    byte[] buffered = responseBuffer;
                    int totalLength = buffered.length + chunkLength;
                    byte[] combined = new byte[totalLength];
                    System.arraycopy(buffered, 0, combined, 0, buffered.length);
                    if (hasSlave != 0) {
                        System.arraycopy(data, 5, combined, responseBuffer.length, chunkLength);
                    } else {
                        System.arraycopy(data, 3, combined, responseBuffer.length, chunkLength);
                    }
                    responseBuffer = combined;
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
                    handleFragment(inner, innerLength, sourceSlave);
                }
            } else {
                processPacket(data, length, slaveIndex);
            }
        }
    }

    public final int getCommandTimeout(int slaveIndex) {
        int timeout;
        if (isSlaveActive(slaveIndex)) {
            timeout = 8;
        } else {
            timeout = 6;
        }
        return activeTransfer.resultCode > -1 ? timeout + 2 : timeout;
    }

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
            pendingRequests.remove(0);
        }
    }

    @Keep
    public static class GraphicEqualizer {
        public boolean mbEQEnable;
        public float mfEQPreAmpdB;
        public float[] mfEQBanddB = new float[10];
    }

    public class SendThread extends HandlerThread {
        public Handler handler;
        public Object pendingCommand;
        public boolean retrying;
        public byte[] sendBuffer = new byte[3];

        // Sends a command split into fragments, waiting for each to be acknowledged when a response is expected
        public static void sendFragmented(SendThread thread, Command command) {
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
                packet[1] = (byte) ((fragmenter.connectionIndex & 0xff) << 6 | fragment & 0x3f);
                packet[2] = (byte) ((fragment == fragmenter.fragmentCount - 1 ? 128 : 0) | chunk & 0x7f);
                System.arraycopy(fragmenter.command.toBytes(), offset, packet, 3, chunk);
                char[] digits = HexUtil.HEX_DIGITS;
                HexUtil.hexDump(packet, packetLength);
                byte[] sent = thread.sendBuffer;
                System.arraycopy(packet, 0, sent, 0, sent.length);
                int slave = command.slaveIndex;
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
                    if (SystemClock.elapsedRealtime() - start < waitTime) {
                        retries = 0;
                        Arrays.fill(thread.sendBuffer, (byte) 0);
                        fragment++;
                        continue;
                    }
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
            boolean quiet = CtDevice.commonLib;
            command.describe();
            synchronized (thread) {
                thread.retrying = false;
            }
            synchronized (thread) {
                thread.pendingCommand = command;
            }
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
                            if (active != null
                                    && (command instanceof Command.TransferControlCommand && command.subCommand == 6 && ((Command.TransferControlCommand) command).flags == 64 ? 1 : 0) != 0) {
                                active.transferStatus = CtDeviceConstant$DataTransferStatus.ABORTED;
                                current.handleTransferStatus();
                            }
                            if (command.expectsResponse) {
                                thread.outerDevice().device.SuspendReadThread(false);
                                while (true) {
                                    boolean quietWait = CtDevice.commonLib;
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
                if (isRetry == 0) {
                    break;
                }
            }
        }
    }
}
