package com.fennolor.libs.devicemanager.ctcomm;

import android.content.Context;
import android.os.Handler;

import com.fennolor.libs.devicemanager.base.IDevice;
import com.fennolor.libs.devicemanager.usb.UsbDev;

import g.CounterNotifier;
import g.CtPacket;
import g.CtRequest;
import g.Dispatcher;
import g.ElapsedNotifier;
import g.IntNotifier;
import g.ModeNotifier;
import g.NameNotifier;
import g.SlaveState;
import g.StringNotifier;

import h.DeviceListener;

import j.DebugThread;

import io.netty.util.internal.ConcurrentSet;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

/**
 * State and response handling for one connected device and the slave devices reached through it.
 * Listener notifications are posted to the main looper through handler.
 */
public class CtDevice
{
    public final IDevice                device;
    public int                          currentChannel                          = 1;

    /**
     * These four strings collect multi-packet string responses. Each is null between responses and
     * is reset to null once its final packet has been posted.
     */
    public String                       deviceKey;
    public String                       deviceName2;
    public String                       deviceName3;
    public String                       deviceTag;

    public final Object                 lock                                    = new Object();
    public DebugThread                  debugThread;
    public ScheduledFuture<?>           timeoutFuture                           = null;

    public boolean                      ignoreResponse                          = false;

    public ArrayList<CtDeviceConstant.TVBoxControlEnum> tvBoxControls;
    public ArrayList<CtDeviceConstant.MultiPacketCommandControlEnum> multiPacketControls;

    public ArrayList<CtDeviceConstant.OperationMode> operationModes             = new ArrayList<>();

    public boolean                      enabled                                 = false;
    public boolean                      isStateEApplied                         = false;
    public boolean                      isStateFApplied                         = false;
    public boolean                      isReady;

    public boolean                      isDebugModeOn                           = false;
    public boolean                      featureEnabled                          = false;

    public boolean                      pendingFlag                             = false;
    public Runnable                     pendingRunnable;
    public int                          retryCount;
    public int                          batteryLevel;

    public Integer                      playbackState;
    public Integer                      balanceLevel;

    public boolean                      closing                                 = false;

    public ArrayList<PlaybackDeviceSlave> slaves                                = new ArrayList<>();
    public int                          activeDeviceId                          = -1;

    public final ControlInfoHolder      controlInfos                            = new ControlInfoHolder();
    /**
     * Concurrent collections, so parameter values and listeners can be read and changed from other
     * threads while notifiers run.
     */
    public final ConcurrentHashMap<MalcolmParam.ParamID, Float> paramValues     = new ConcurrentHashMap<>();
    public final ConcurrentSet<DeviceListener> listeners                        = new ConcurrentSet<>();

    public final Handler                handler;
    public SendThread                   channel;
    public DataTransfer                 activeTransfer                          = null;
    public long                         lastActivityTime;
    public CtResponse.StatusResponse    statusResponse;

    /**
     * Immutable value holder; every field is set once in the constructor.
     */
    public static class DeviceIdentity {
        public final CtDeviceConstant.Model    model;
        public final CtDeviceConstant.Vendor   vendor;
        public final int                       channel;
        public final int                       revision;

        public DeviceIdentity(CtDeviceConstant.Model m, CtDeviceConstant.Vendor v, int c, int r) {
            model = m;
            vendor = v;
            channel = c;
            revision = r;
        }
    }

    /**
     * Decodes one SD card response packet and notifies listeners. The last argument to
     * NameNotifier and StringNotifier is 0 for playback results and 1 for recording results.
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
            // Any operation code not listed above is rejected before any state changes.
            throw new IllegalArgumentException("Unsupported operation: " + op.value);
        }

        // Copies the continuation flag onto the channel under the channel's own monitor. True
        // means more packets of this response follow.
        synchronized (channel) {
            channel.retrying = flag.flagValue;
        }

        // String responses may span several packets; they are collected until the flag clears
        if (flag instanceof CtResponse.ProductNameResponse) {
            // The first fragment starts from an empty string. Fragments "ab" (flag set) then "cd"
            // (flag clear) give "abcd".
            deviceName2 = deviceName2 == null ? "" : deviceName2;
            CtResponse.ProductNameResponse svr = (CtResponse.ProductNameResponse) flag;
            deviceName2 += svr.stringValue;

            if (!flag.flagValue) {
                handler.post(new NameNotifier(listeners, deviceName2, 0));
                // Cleared so the next response does not append to this one.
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

    public CtDevice(IDevice dev, Context context) {
        // Bound to the main looper, so every notifier posted below runs on the UI thread.
        handler	= new Handler(context.getMainLooper());
        this.device	= dev;
    }

    /**
     * A negative transport size means no limit. For example, a transport of 64 with 100 required
     * gives 64, and a transport of -1 gives 100.
     */
    public static int clampToTransportSize(CtDevice inst, int pktSize) {
        int transportSize = inst.device.getTransportSize();
        int required = inst.getPacketSize(pktSize);

        return (transportSize > -1) ? Math.min(transportSize, required) : required;
    }

    /**
     * Waits up to millis for wakeWaiters, or indefinitely if millis is 0. The monitor must be held
     * for wait(), or it throws IllegalMonitorStateException. Wakeups can be spurious, so callers
     * cannot assume a notify happened.
     */
    public static void waitOnLock(CtDevice inst, long millis) throws InterruptedException {
        synchronized (inst.lock) {
            inst.lock.wait(millis);
        }
    }

    /**
     * Subcommands without a case here are ignored.
     */
    public final void handleTvBoxResponse(CtPacket packet) {
        switch (packet.data[0]) {
            case 0x00:{
                // Supported TV box control operations
                int len = packet.data[1] + 2;
                CtResponse.TVBoxStatusResponse response = new CtResponse.TVBoxStatusResponse(packet.data, len);

                int status = response.levelValue;
                // Keeps the copy in bounds: the count must fit in the bytes after the two-byte
                // header. A bad count drops the whole packet and leaves the previous list in
                // place.
                if (status < 0 || status > packet.data.length - 2) {
                    break;
                }
                byte[] controlList = new byte[status];

                System.arraycopy(packet.data, 2, controlList, 0, controlList.length);
                // Replaces the previous list rather than appending. Unknown codes are skipped, so
                // the list can be shorter than the count.
                tvBoxControls = new ArrayList<>();

                for(int i = 0; i < status; ++i){
                    switch (controlList[i]){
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

            // new String uses the platform default charset. A 0x00 0x00 pair is reported as null
            // instead of a string.
            case 0x02: {
                // Current language as a two-byte code; all zero means none
                byte[] controlList = new byte[2];
                System.arraycopy(packet.data, 1, controlList, 0, controlList.length);

                String output;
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
                    // All-zero slots are skipped, so the list can hold fewer codes than announced.
                    if (!((buffer[0] == 0) && (buffer[1] == 0))){
                        stringsControlList.add(new String(buffer));
                    }
                }
                Dispatcher.getInstance().dispatchNames(handler, listeners, stringsControlList, false, deviceID);
            } break;

        }
    }

    /**
     * A positive id marks that slave not ready and inactive. Any other id clears the master's
     * flags and judges the master's own values.
     */
    public final void updateSlaveState(int stateId) {
        Integer volLevel = 0;
        Integer revision = 0;

        SlaveState slave = null;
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

        // The null checks must come before the comparisons, because unboxing a null Integer
        // throws. A connection is reported only for a volume of at least 1 and a revision of at
        // least 0x10. An id with no matching SlaveState reports not connected with a null slave.
        if (volLevel == null || volLevel < 1 || revision == null || revision < 0x10) {
            notifyDeviceConnected(slave, false);

        } else {
            notifyDeviceConnected(slave, true);
        }
    }

    /**
     * A positive deviceID addresses a slave; otherwise the master state is used. Follow-up
     * requests are sent only while the target is ready.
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
                        // The follow-up is sent at most once per flag. A repeat packet breaks out
                        // before the stored list below is replaced.
                        if (slave.getRequested) {
                            break;
                        }
                        slave.getRequested = true;
                    } else {
                        if (isStateEApplied) {
                            break;
                        }
                        isStateEApplied = true;
                    }

                    // Without support for reading the enable state, the sequence goes straight to
                    // sendMode. Otherwise the enable state is requested first.
                    if (!_multiPacketList.contains(CtDeviceConstant.MultiPacketCommandControlEnum.GET_MULTIPACKET_ENABLE_STATE)) {
                        sendMode(deviceID);

                    } else {
                        if (channel != null) {
                            CtRequest request = new CtRequest.Basic(1, 1);
                            request.slaveId = deviceID;
                            channel.send(request, false, false);
                        }
                    }
                }

                // Stored even when not ready, so a later enable-state packet can check what is
                // supported.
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

                    // Enables multi-packet mode only when it is reported off and setting it is
                    // supported. If the supported list never arrived, controls is null and
                    // sendMode runs instead.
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

                // Only the master's state is kept in isDebugModeOn.
                if (slave == null) {
                    isDebugModeOn = state;
                }
            } break;
        }
    }

    /**
     * Linear search that returns the first slave with a matching id, or null if none matches.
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

    public final void startSession() {
        enabled = true;
        // instanceof is already false for null. Only UsbDev devices enable the feature.
        featureEnabled = (device != null && device instanceof UsbDev);

        sendSensorValue(-1);
    }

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
                    // Unrecognized mode codes reach listeners as null.
                    mode = null;
                }

                Dispatcher.getInstance().dispatchOperationMode(handler, listeners, mode, false, deviceID);
            } break;

            case 0x02: {
                // Possible operation modes; collected until the last packet arrives
                CtResponse.MuteLevelResponse response = new CtResponse.MuteLevelResponse(packet.data, (packet.data[2] & 0x7F) + 4);

                int status = response.level;
                // The count must fit in the bytes after the four-byte header. data[4+i] is read as
                // a signed byte.
                if (status < 0 || status > packet.data.length - 4) {
                    break;
                }

                for (int i = 0; i < status; ++i) {
                    int output = packet.data[4+i];
                    CtDeviceConstant.OperationMode mode;
                    if (output == 0x00) {
                        mode = CtDeviceConstant.OperationMode.NORMAL_MODE;
                        // Modes build up across packets in operationModes, and duplicates are
                        // kept.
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

                    // Listeners get a copy, so the clear below does not empty the list they
                    // received.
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
     * Requires activeTransfer to be non-null. For example, an ackCount of 3 is sent as 2. The
     * request is addressed to activeTransfer.resultCode.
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

    public final void handlePlaybackInfoResponse(CtPacket packet, int deviceID) {
        switch (packet.data[0]) {
            case 0x01: {
                CtResponse.SpeakerTargetResponse response = new CtResponse.SpeakerTargetResponse(packet.data, 5);

                Dispatcher.getInstance().dispatchSpeakerTargets(handler, listeners, response.targetList, true, false, deviceID);
            } break;
        }
    }

    /**
     * The branch depends on activeTransfer.resultCode, not on cursor. A positive code checks the
     * connected flag of the slave found by cursor; otherwise the master's isReady is returned.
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
     * Wakes at most one thread blocked in waitOnLock. If no thread is waiting, the notify is lost.
     */
    public final void wakeWaiters() {
        synchronized (lock) {
            lock.notify();
        }
    }
}
