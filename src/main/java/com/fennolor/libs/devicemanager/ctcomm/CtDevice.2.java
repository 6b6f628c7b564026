package com.fennolor.libs.devicemanager.ctcomm;

import android.os.Handler;
import comm.CtCommand;
import comm.CtPacket;
import comm.DeviceIdentityNotifier;
import comm.EventDispatcher;
import comm.McuInfoNotifier;
import comm.PlaybackSlave;
import comm.StringNotifier;
import device.DeviceType;
import manager.SacDevManager;
import settings.Prefs;
import util.LuciLog;

import io.netty.util.internal.ConcurrentSet;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the state of one connected device; per-slave flags live on the PlaybackSlave found by
 * sender id, and device-level flags are used when no slave matches.
 */
public class CtDevice {
    public SendThread channel;
    public Integer playbackState;
    public String deviceName;
    public DeviceIdentity deviceIdentity;
    public ArrayList<CtDeviceConstant$SXFIControlEnum> sxfiControls;
    public boolean ignoreResponse = false;
    public int currentChannel = 1;
    public boolean enabled = false;
    public boolean aborted = false;
    public boolean busy2 = false;
    public boolean featureEnabled = false;
    public boolean pendingFlag = false;
    public boolean syncModePreferred = false;
    public boolean closing = false;
    public int targetDevice = -1;
    public final ConcurrentSet<SacDevManager> listeners = new ConcurrentSet<>();
    public ConcurrentHashMap<Integer, McuInfo> mcuInfos = new ConcurrentHashMap<>();
    public final Handler handler;

    public static class McuInfo {
        public final int major;
        public final int minor;
        public final int build;
        public final CtDeviceConstant$MCUType mcuType;

        public McuInfo(int major2, int minor2, int build2, CtDeviceConstant$MCUType mcuType2) {
            this.major = major2;
            this.minor = minor2;
            this.build = build2;
            this.mcuType = mcuType2;
        }
    }

    public static class DeviceIdentity {
        public final CtDeviceConstant$Model model;
        public final CtDeviceConstant$Vendor vendor;
        public final int channel;
        public final int revision;

        public DeviceIdentity(CtDeviceConstant$Model model2, CtDeviceConstant$Vendor vendor2, int channel2, int revision2) {
            this.model = model2;
            this.vendor = vendor2;
            this.channel = channel2;
            this.revision = revision2;
        }
    }

    /**
     * Handles one response. A positive from selects a PlaybackSlave whose ready/synchronous flags
     * replace this device's enabled/featureEnabled for the whole call; any other from uses the
     * device-level flags.
     */
    public final void dispatchResponse(CtPacket rsp, int from) {
        boolean featured;
        boolean syncMode;
        PlaybackSlave slave = null;
        PlaybackDeviceSlave _slave;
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
        // Type-0 responses advance the slave state before the per-code handling, so a case below
        // can advance it a second time for the same response.
        if (rsp.getType() == 0 && featured) {
            updateSlaveState(from);
        }
        switch (rsp.data[0]) {
            case 0:
                // When featured, the first code-0 response sends ModeCommand(1, 1) back to the
                // sender and later ones return without sending. The guard flag is set even if
                // channel is null, so a skipped send is never retried.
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
                // Outside the featured path the same response is parsed with a fixed length of 7
                // and reported as head profile info.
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
                // The count is parsed with length data[1] + 2, then checked against the bytes
                // after the 2-byte header: with data.length 10, counts 0..8 are accepted and 9
                // drops the response silently.
                int size = new CtResponse.SuperXFiControl(rsp.data, rsp.data[1] + 2).NumOperationSupported;
                if (size < 0 || size > rsp.data.length - 2) {
                    return;
                }
                byte[] supportedBytes = new byte[size];
                System.arraycopy(rsp.data, 2, supportedBytes, 0, size);
                ArrayList<CtDeviceConstant$SXFIControlEnum> sxficontrols = new ArrayList<>();
                for (int j = 0; j < size; j++) {
                    // Codes without a case (1, 8, 22, above 23, and bytes of 128 or more, which
                    // Java reads as negative) are skipped, so the list can be shorter than size.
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
                // Same one-shot guard as code 0, using busyA or busy2. A repeated capability
                // response is not forwarded to listeners either.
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
                    // The synchronous-mode query goes out only when sync mode is wanted and the
                    // device lists GET_SYNCHRONOUS_MODE; otherwise the slave state advances at
                    // once.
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
                // Only device-level responses replace sxfiControls. Code 9 reads this list even
                // for slave responses, so slave capabilities never take part in that decision.
                if (slave == null) {
                    this.sxfiControls = sxficontrols;
                }
                return;
            }
            case 3:
                // Length is four bytes per entry plus the 2-byte header: data[1] = 3 gives 14.
                EventDispatcher.instance().dispatchModeFormats(handler, this.listeners, true, new CtResponse.SuperXFiControl(rsp.data, rsp.data[1] * 4 + 2).modeFormatsEnabled, false, from);
                return;
            case 5:
                EventDispatcher.instance().dispatchActiveChannel(handler, this.listeners, true, new CtResponse.SuperXFiControl(rsp.data, 2).activeChannel, false, from);
                return;
            case 6:
                CtResponse.SuperXFiControl rsp2 = new CtResponse.SuperXFiControl(rsp.data, 65);
                EventDispatcher.instance().dispatchHeadphoneInfo(handler, this.listeners, true, rsp2.hpID, rsp2.fileID, false, from);
                return;
            case 9:
                CtResponse.SuperXFiControl rsp3 = new CtResponse.SuperXFiControl(rsp.data, 2);
                // Synchronous mode is switched on only if the device advertised
                // SET_SYNCHRONOUS_MODE, Prefs allows it, it is not already on, and it was not set
                // before. In every other case the slave state advances instead.
                if (featured && syncMode) {
                    if (this.sxfiControls == null || !this.sxfiControls.contains(CtDeviceConstant$SXFIControlEnum.SET_SYNCHRONOUS_MODE) || !Prefs.isEnabled() || rsp3.isSynchronousMode || rsp3.isSetBefore) {
                        updateSlaveState(from);
                    } else {
                        setSynchronousMode(true);
                    }
                }
                if (slave != null) {
                    Prefs.isEnabled();
                    return;
                }
                // These device-level copies are stored only for responses without a matching
                // slave.
                this.pendingFlag = rsp3.isSynchronousMode;
                this.syncModePreferred = Prefs.isEnabled();
                this.closing = rsp3.isSetBefore;
                return;
            case 11:
                // The parsed object is discarded; only the static fields read below are
                // dispatched.
                new CtResponse.SuperXFiControl(rsp.data, 2);
                // Report once every expected mode-channel response has arrived, then reset the collected state
                if (++CtCommand.ModeCommand.receivedCount == CtCommand.ModeCommand.expectedCount) {
                    // The counters and collected maps are static, so responses from every CtDevice
                    // add to the same count until it matches.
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
            default:
                return;
        }
    }

    /**
     * Every sender here is a no-op when no channel is attached, and addresses the command with
     * target -1 rather than a slave id.
     */
    public final void requestStatus() {
        if (this.channel != null) {
            CtCommand cmd = new CtCommand.QueryCommand();
            cmd.target = -1;
            this.channel.send(cmd, false, false);
        }
    }

    public void sendHardwareButton(CtDeviceConstant$HardwareButtonID buttonID, CtDeviceConstant$HardwareButtonState buttonState) {
        if (this.channel != null) {
            CtCommand cmd = new CtCommand.HardwareButtonCommand(buttonID, buttonState);
            cmd.target = -1;
            this.channel.send(cmd, false, false);
        }
    }

    /**
     * Sends mode command 10 with value 1 to enable and 0 to disable.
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
     * Parses a payload for the command it answers. A null cmd is ignored, and cmd must be a
     * ReceiveCommand or the cast throws. queryType 0 sets the identity, 1 stores MCU info, 2
     * stores the name, and any other value is ignored.
     */
    public final void processPayload(CtPacket rsp, CtCommand cmd) {
        DeviceType undefinedType = DeviceType.UNDEFINED;
        if (cmd == null) {
            return;
        }
        int queryType = ((CtCommand.ReceiveCommand) cmd).queryType;
        if (queryType == 0) {
            byte[] data = rsp.data;
            int headerSize = CtResponse.ProfileHeader.size;
            CtResponse.BaseProfileResponse profileResp;
            // Only 4-byte (base) and 16-byte (extended) profile payloads are accepted; any other
            // size throws IllegalArgumentException.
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
                int typeId = extRsp.flagValue;
                DeviceType[] types = DeviceType.values();
                DeviceType type;
                int i = 0;
                // Linear search for the DeviceType whose typeId equals flagValue. With no match,
                // type stays UNDEFINED and the model keeps its UNDEFINED default.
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
                CtDeviceConstant$Vendor v = CtDeviceConstant$Vendor.find(extRsp.heightValue);
                CtDeviceConstant$Vendor undefinedVendor = CtDeviceConstant$Vendor.UNDEFINED;
                // The identity is stored before the handler check, so it is kept even when no
                // listener notification can be posted.
                this.deviceIdentity = new DeviceIdentity(m2, v, extRsp.countA, extRsp.countB);
                postHandler = handler;
                if (postHandler == null) {
                    return;
                }
                notifier = new DeviceIdentityNotifier(this.listeners, this.deviceIdentity);
            } else {
                // Base payloads carry no type or vendor, so the model is looked up under
                // USB_DEVICE_ID and the vendor is UNDEFINED.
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
            CtResponse.ProfileResponse profileRsp = new CtResponse.ProfileResponse(rsp.data);
            McuInfo mcuInfo = new McuInfo(profileRsp.valueB, profileRsp.valueC, profileRsp.valueD, CtDeviceConstant$MCUType.find(profileRsp.valueE));
            // Keyed by valueA; a later report with the same key replaces the earlier entry.
            this.mcuInfos.put(profileRsp.valueA, mcuInfo);
            if (handler != null) {
                handler.post(new McuInfoNotifier(this.listeners, profileRsp.valueA, mcuInfo));
            }
        } else if (queryType == 2) {
            this.deviceName = new CtResponse.StringPayloadResponse(rsp.data).mContent;
            if (handler != null) {
                handler.post(new StringNotifier(this.listeners, this.deviceName, 1));
            }
        }
    }
}
