package com.fennolor.libs.devicemanager.ctcomm;

import android.os.Handler;

import com.fennolor.libs.devicemanager.base.IDevice;
import com.fennolor.libs.devicemanager.usb.UsbDev;

import protocol.CtNotifier;
import protocol.CtPacket;
import protocol.CtRequest;
import protocol.ExtendedPlaybackSlave;
import protocol.ListenerNotifyTask;
import protocol.ProgressTask;
import protocol.ReceiveResultTask;
import protocol.SetupRetryTask;
import protocol.SlaveDisconnectTask;
import protocol.TransferResultTask;

import listener.DeviceListener;
import util.ByteTransform;

import io.netty.util.internal.ConcurrentSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ScheduledFuture;

public class CtDevice {

    public FileResume fileResume;
    public int retryCount;
    public boolean connecting;
    public final Handler handler;
    public SendThread channel;
    public final IDevice device;
    public ScheduledFuture<?> timeoutFuture = null;
    public boolean debugEnabled;
    public byte[] responseBuffer;
    public boolean ignoreResponse = false;
    public boolean busy = false;

    public int currentChannel = 1;
    public ArrayList<CtDeviceConstant.OperationMode> operationModes = new ArrayList<>();
    public boolean enabled = false;
    public int dataOffset;
    public boolean busy2 = false;
    public ArrayList<PlaybackDeviceSlave> slaves = new ArrayList<PlaybackDeviceSlave>();
    public int deviceState;
    public int activeDeviceId = -1;
    public ArrayList<CtDeviceConstant.RelayControlEnum> relayControls;
    public ArrayList<CtDeviceConstant.SXFIControlEnum> sxfiControls;
    public ArrayList<CtDeviceConstant.WirelessAudioControlEnum> wirelessAudioControls;

    public Integer cachedMax;

    public DataTransfer currentTransfer;

    public final ControlInfoHolder controlInfos =
            new ControlInfoHolder();

    public final ConcurrentSet<DeviceListener> listeners = new ConcurrentSet<>();
    public DataTransfer activeTransfer = null;

    /**
     * Result of file transfer
     */
    public CtDeviceConstant.DataTransferResult transferResult =
            CtDeviceConstant.DataTransferResult.UNDETERMINED;

    public final void dispatchNotification(CtPacket packet) {
        int n;
        switch (packet.payload[0]) {
            case 0x00: // relay control support
                n = packet.payload[1];
                CtResponse.Notification supportNoti =
                        new CtResponse.Notification(packet.payload, 2 + n);
                int supportCount = Math.max(0, Math.min(supportNoti.count,
                        packet.payload.length - 2));
                byte[] b = new byte[supportCount];
                System.arraycopy(packet.payload, 2, b, 0, supportCount);
                relayControls = new ArrayList<>();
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
                CtResponse.Notification slaveNoti =
                        new CtResponse.Notification(packet.payload, 2 + n * 2);
                ArrayList<PlaybackDeviceSlave> reset = new ArrayList<>();
                for (PlaybackDeviceSlave slave : slaveNoti.slaves) {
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
                slaves = slaveNoti.slaves;
                CtNotifier.getInstance().notifySlavesChanged(handler, listeners, slaves, false);
                for (PlaybackDeviceSlave slave : reset) {
                    int slaveID = slave.getDeviceID();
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

    public final void handleTransferPacket(CtPacket packet, int channelIndex) {

        byte leader = packet.payload[0];
        int cmd = packet.getCommandGroup();

        if (cmd == 0x98 && leader == 0x09) {
            if (transferResult == CtDeviceConstant.DataTransferResult.FAIL) {
                notifyDebugMessage(
                        "File transfer has already timeout, 0x09 response just received");
                return;
            }
            CtResponse.TransferResultResponse response = new CtResponse.TransferResultResponse(packet.payload);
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
            if (!connecting) {
                return;
            }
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
                if (channelIndex != activeTransfer.resultCode) {
                    return;
                }

                if (activeTransfer.matchesState(2)) {
                    CtResponse.StatusResponse response =
                            new CtResponse.StatusResponse(
                                    packet.payload);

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
                    if (response.valueA < 0) {
                        activeTransfer.transferStatus =
                                CtDeviceConstant.DataTransferStatus.FAILED;
                        handler.post(new ReceiveResultTask(this,
                                activeTransfer.hash, false,
                                null, channelIndex));
                        return;
                    }
                    activeTransfer.data = new byte[response.valueA];
                    activeTransfer.packetIndex = 0;
                    activeTransfer.windowSize = response.flagByte;
                    activeTransfer.windowCount = 0;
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
                                        activeTransfer.bytesTransferred);
                        activeTransfer.packetIndex++;
                        activeTransfer.bytesTransferred += block.copiedLength;
                        activeTransfer.windowCount++;
                        transferComplete =
                                (activeTransfer.windowCount
                                        >= activeTransfer.windowSize);
                        handler.post(
                                new ProgressTask(
                                        this,
                                        activeTransfer.hash,
                                        activeTransfer.bytesTransferred,
                                        activeTransfer
                                                .data
                                                .length));
                    }
                    if (transferComplete) {
                        for (int i = 0; i < activeTransfer.windowCount; i++) {
                        }
                        CtRequest req;

                        req =
                                new CtRequest.ReceiveStatusRequest(
                                        4,
                                        0,
                                        activeTransfer.ackCode,
                                        activeTransfer.bytesTransferred,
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

                    CtResponse.ReceiveEndResponse response = new CtResponse.ReceiveEndResponse(packet.payload);
                    CtRequest request = new CtRequest.AckRequest(5, 0, packet.getApplicationType()
                            == 0x5b
                            , 0);
                    request.expectResponse = false;

                    request.channelIndex = activeTransfer.resultCode;
                    channel.send(request, false,
                            false);
                    if (activeTransfer.bytesTransferred >= activeTransfer.windowCount) {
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
            if (nextStage
                    != activeTransfer.state
                    && activeTransfer.state != 6) {
                notifyDebugMessage(
                        "response stage don't match with current stage.... ignore response");
                if (nextStage == 4
                        && activeTransfer.state == 5) {
                    CtRequest req = new CtRequest.ShiftRequest(
                            5,
                            activeTransfer.bytesTransferred,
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
                if (!(payload[0] == -104 && payload[1] == -128)) {
                    retryCount = 0;
                    activeTransfer.state = 3;
                    CtResponse.SendSetupResponse response =
                            (CtResponse.SendSetupResponse) CtResponse.Parser.parse(
                                    payload);
                    activeTransfer.windowSize = response.flagByte + 1;
                    int maxPacketSize = getPacketSize(activeTransfer.resultCode);
                    activeTransfer.packetSize =
                            Math.min(maxPacketSize, response.countValue);
                    int d = device.getTransportSize();
                    if (!device.isReliableTransport() && d > -1) {
                        activeTransfer.packetSize = Math.min(d,
                                activeTransfer.packetSize);
                    }
                    int packetSize = activeTransfer.packetSize
                            - getCommandTimeout(
                            activeTransfer.resultCode);
                    activeTransfer.packetCount =
                            (int) (activeTransfer.data.length
                                    / packetSize)
                                    + 1;
                    activeTransfer.packetIndex = 0;
                    byte[] a = Arrays.copyOfRange(payload, 1, 5);
                    ByteTransform.reverse(a);
                    int next = ByteTransform.toInt(a, 0);
                    int resumeOffset = 0;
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

                    if (resumeOffset > 0) {
                        activeTransfer.bytesTransferred =
                                resumeOffset;
                        int totalSent =
                                resumeOffset
                                        / packetSize;
                        activeTransfer.packetIndex = totalSent;
                        activeTransfer.ackedPackets = totalSent;
                    }
                    int length = activeTransfer.packetSize;

                    if (activeTransfer.resultCode
                            > -1) {
                        length -= 2;
                    }

                    CtRequest req =
                            new CtRequest.SendSetupRequest(
                                    3,
                                    activeTransfer.data.length,
                                    activeTransfer.bytesTransferred,
                                    activeTransfer.checksum,
                                    (byte)
                                            activeTransfer.windowSize,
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
                                    + activeTransfer.packetCount);
                } else if (payload[3] == 0) {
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
                CtResponse.StatusResponse response =
                        new CtResponse.StatusResponse(packet.payload);
                if (response.isUnlocked()) {
                    activeTransfer.state = 4;
                    // Start transfer

                    sendDataPackets(-1, false);
                } else if (activeTransfer.setupRetries > 0) {
                    activeTransfer.setupRetries--;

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
                                            .transferType),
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
                if (timeoutFuture != null) {
                    timeoutFuture.cancel(true);
                }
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

                    if (resp.stage != 4) {
                        return;
                    } else {
                        ignoreResponse = true;
                        notifyDebugMessage("RetryBreak=true");
                    }

                    notifyDebugMessage("Transfer send done");

                    switch (resp.result) {
                        case (byte) 0x00:
                            if (busy) {
                                activeTransfer.ackedPackets +=
                                        activeTransfer.windowSize;
                                activeTransfer.packetIndex +=
                                        activeTransfer.windowSize;

                            }

                            currentTransfer =
                                    copyTransfer(activeTransfer);
                            activeTransfer.bytesTransferred =
                                    activeTransfer.packetIndex
                                            * (activeTransfer.packetSize - getCommandTimeout(activeTransfer.resultCode));

                            notifyDebugMessage(
                                    "NextByteNumber="
                                            + resp.nextByteNumber
                                            + " DataTransmitted="
                                            + activeTransfer.bytesTransferred
                                            + "/"
                                            + activeTransfer.data.length);

                            if (activeTransfer.bytesTransferred
                                    > activeTransfer.data.length) {
                                activeTransfer.bytesTransferred =
                                        activeTransfer.data.length;
                            }

                            if (activeTransfer.knownLength > 0
                                    && activeTransfer.bytesTransferred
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

                            activeTransfer.sendTimes.add(
                                    System.currentTimeMillis() * 1d);

                            final int progress =
                                    activeTransfer.packetIndex
                                            * activeTransfer.packetSize;

                            handler.post(new ProgressTask(
                                    this,
                                    activeTransfer.hash,
                                    progress > activeTransfer.data.length ? activeTransfer.data.length : progress,
                                    activeTransfer.data.length));

                            if (activeTransfer.state
                                    == 6) {
                                startTimeoutTimer();
                            }

                            activeTransfer.state = 5;

                            if (activeTransfer.bytesTransferred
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
                                            activeTransfer.bytesTransferred,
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

                    if (activeTransfer.bytesTransferred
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
}
