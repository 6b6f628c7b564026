/*
 * Handles four list-carrying device responses for every CtDeviceWrapper in the listener set,
 * picked by type. Type 0 handles multi-mode head profile enable, 1 relay control support, 2 relay
 * connected devices, and any other value wireless audio control support. Each handler stores the
 * returned list on the wrapper's device and picks the next query from the list, activeEvent and
 * queryCompleted. Types 0 and 2 retry once through the device's Handler, sharing retryCounter with
 * CompletionTask. Type 2 and the default branch encode a command themselves and enqueue its
 * packets on the SxfiDevice command thread.
 */
package app.dallevo;

import app.pelvibex.CommandCode;
import app.pelvibex.HeadProfileCommand;
import a2.ActionClickListener;
import app.pelvibex.RelayCommand;
import app.pelvibex.SlotState;
import app.pelvibex.WirelessCommand;
import app.device2.MultiCallback;
import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.device.DeviceActionTask;
import app.device.PlaybackDevice;
import app.device.RetryState;
import app.enums.EnumMappings;
import app.events.DeviceEventListener;
import logging.Logger;
import sxfi.device.DeviceManager;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class PairingTask implements Runnable {
    public final int type;
    public final Set listeners;
    public final boolean success;
    public final ArrayList list;

    /**
     * This three-argument constructor always builds a type 0 task; the four-argument constructor
     * below takes the type explicitly.
     */
    public PairingTask(ArrayList list, Set set, boolean z) {
        this.type = 0;
        this.listeners = set;
        this.success = z;
        this.list = list;
    }

    @Override
    public final void run() {
        ArrayList list = this.list;
        boolean z = this.success;
        Set set = this.listeners;
        switch (type) {
            case 0:
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    CtDeviceWrapper ctDeviceWrapper = (CtDeviceWrapper) it.next();
                    ctDeviceWrapper.getClass();
                    StringBuilder builder = new StringBuilder("CtDeviceListener> onGetMultiModeHeadProfileEnable> isSuccess: ");
                    Logger logger = Logger.getInstance();
                    EnumMappings.appendAndLog(builder, z, logger);
                    DeviceCommand deviceCommand = DeviceCommand.GET_MULTI_RR_MODE_ENABLE;
                    CtDeviceWrapper2 ctDeviceWrapper2 = ctDeviceWrapper.device;
                    // Only the expected-response check guards this branch; no
                    // checkAndHandleEndEvent call does, and the flag is read as success.
                    if (CtDeviceWrapper2.isExpectedCommandResponse(ctDeviceWrapper2, deviceCommand, "onGetMultiModeHeadProfileEnable")) {
                        CtDeviceWrapper2.notifyTransferProgress(ctDeviceWrapper2, deviceCommand);
                        if (z) {
                            // On success, an empty or null list is treated as a failed query and
                            // handled in the else branch below.
                            if (list != null && list.size() > 0) {
                                ctDeviceWrapper2.headProfileList = list;
                                // This is read once here because both activeEvent branches below
                                // skip setEffectList when the selection command is supported.
                                boolean isSupportedCommand = ctDeviceWrapper2.supportedCommands.contains(HeadProfileCommand.GET_MULTI_MODE_HEAD_PROFILE_SELECTION);
                                int i = ctDeviceWrapper2.activeEvent;
                                // With activeEvent 2 or 3, every profile is expanded into mode
                                // channel names and the supported ones are requested. With 7, the
                                // effect list may be set for a PlaybackDevice and the device state
                                // is reset. Other values store the list and do nothing more.
                                if (i == 2 || i == 3) {
                                    ctDeviceWrapper2.ctDevice.getClass();
                                    // Every head profile combined with every mode channel suffix
                                    ArrayList arrayList = new ArrayList();
                                    // The result is grouped by profile. For profiles ["A","B"] and
                                    // two suffixes s1 and s2 it is A+s1, A+s2, B+s1, B+s2, so its
                                    // size is the profile count times the suffix count.
                                    for (String str : (ArrayList<String>) list) {
                                        Iterator suffixes = SxfiDevice.MODE_CHANNEL_SUFFIXES.iterator();
                                        while (suffixes.hasNext()) {
                                            arrayList.add(str + (String) suffixes.next());
                                        }
                                    }
                                    // modeChannelList and the query share the same list object.
                                    ctDeviceWrapper2.modeChannelList = arrayList;
                                    ctDeviceWrapper2.sendGetSupportedMultiModeChannel(arrayList);
                                    if (!isSupportedCommand) {
                                        ctDeviceWrapper.setEffectList(ctDeviceWrapper2.headProfileList);
                                    }
                                } else if (i == 7) {
                                    if ((DeviceManager.getInstance().activeDevice instanceof PlaybackDevice) && !isSupportedCommand) {
                                        ctDeviceWrapper.setEffectList(ctDeviceWrapper2.headProfileList);
                                    }
                                    ctDeviceWrapper2.resetState();
                                }
                            } else {
                                // With activeEvent 2, the query is marked failed and the firmware
                                // warning is shown; with 7, the hardware button query is sent. In
                                // every case the end event is then forced with true.
                                int i2 = ctDeviceWrapper2.activeEvent;
                                if (i2 == 2) {
                                    ctDeviceWrapper2.queryFailed = true;
                                    ctDeviceWrapper2.queryCompleted = false;
                                    ctDeviceWrapper2.showFirmwareUpdateWarning();
                                } else if (i2 == 7) {
                                    ctDeviceWrapper2.sendQueryGetHWButton();
                                }
                                ctDeviceWrapper2.checkAndHandleEndEvent(true);
                            }
                        } else {
                            // A failed reply retries once. A retryCounter of 0 becomes 1 and the
                            // enable task is reposted after 500 ms, replacing any pending copy. At
                            // 1, the query is marked failed, queryCompleted is cleared and the end
                            // event is forced.
                            int i3 = ctDeviceWrapper2.retryCounter;
                            Handler handler = ctDeviceWrapper2.handler;
                            DeviceActionTask deviceActionTask = ctDeviceWrapper2.getMultiRrModeEnableTask;
                            if (i3 < 1) {
                                ctDeviceWrapper2.retryCounter = i3 + 1;
                                logger.log("CtDeviceListener> retry querying get multi rr mode enable!");
                                handler.removeCallbacks(deviceActionTask);
                                handler.postDelayed(deviceActionTask, 500);
                            } else {
                                logger.log("CtDeviceListener> retry counter limit reached, failed to get multi rr mode enable");
                                handler.removeCallbacks(deviceActionTask);
                                ctDeviceWrapper2.queryFailed = true;
                                ctDeviceWrapper2.queryCompleted = false;
                                ctDeviceWrapper2.showFirmwareUpdateWarning();
                                ctDeviceWrapper2.checkAndHandleEndEvent(true);
                            }
                        }
                    }
                }
                return;
            case 1:
                Iterator it2 = set.iterator();
                while (it2.hasNext()) {
                    CtDeviceWrapper ctDeviceWrapper3 = (CtDeviceWrapper) it2.next();
                    ctDeviceWrapper3.getClass();
                    StringBuilder builder2 = new StringBuilder("CtDeviceListener> OnGetRelayControlSupport> isTimeout: ");
                    Logger logger2 = Logger.getInstance();
                    EnumMappings.appendAndLog(builder2, z, logger2);
                    DeviceCommand deviceCommand2 = DeviceCommand.GET_RELAY_DEV_CONTROL_SUPPORT;
                    CtDeviceWrapper2 ctDeviceWrapper4 = ctDeviceWrapper3.device;
                    // In this branch the success flag is logged as isTimeout and used as one. When
                    // it is true, or the list is null or lacks GET_RELAY_DEVICE_CONNECTION_STATE,
                    // sendQuerySuperXFiControlInfo runs instead of the relay query.
                    if (CtDeviceWrapper2.isExpectedCommandResponse(ctDeviceWrapper4, deviceCommand2, "OnGetRelayControlSupport")) {
                        CtDeviceWrapper2.notifyTransferProgress(ctDeviceWrapper4, deviceCommand2);
                        // The list is stored even when it is null or the flag is set.
                        ctDeviceWrapper4.relayCommands = list;
                        if (z || list == null || !list.contains(RelayCommand.GET_RELAY_DEVICE_CONNECTION_STATE)) {
                            ctDeviceWrapper4.sendQuerySuperXFiControlInfo();
                        } else if (ctDeviceWrapper4.ctDevice != null) {
                            logger2.log("CtDeviceWrapper> sendGetDeviceRelayInformation> GetRelayConnectedDevices");
                            // pendingCommand is recorded before the request is issued. With a null
                            // ctDevice neither happens, and only a log line is written.
                            ctDeviceWrapper4.pendingCommand = DeviceCommand.GET_RELAY_CONNECTED_DEVS;
                            ctDeviceWrapper4.ctDevice.getRelayConnectedDevices();
                        } else {
                            logger2.log("CtDeviceWrapper> sendGetDeviceRelayInformation> CtDevice is NULL!");
                        }
                    }
                }
                return;
            case 2:
                Iterator it3 = set.iterator();
                while (it3.hasNext()) {
                    CtDeviceWrapper ctDeviceWrapper5 = (CtDeviceWrapper) it3.next();
                    ctDeviceWrapper5.getClass();
                    StringBuilder builder3 = new StringBuilder("CtDeviceListener> OnGetRelayConnectedDevices> isTimeout: ");
                    Logger logger3 = Logger.getInstance();
                    EnumMappings.appendAndLog(builder3, z, logger3);
                    CtDeviceWrapper2 ctDeviceWrapper6 = ctDeviceWrapper5.device;
                    // As in type 1, the flag is read as a timeout. When true, the
                    // connected-devices task is retried once after 500 ms through the shared
                    // retryCounter. After that, the query is marked failed and the end event is
                    // forced.
                    if (z) {
                        int i4 = ctDeviceWrapper6.retryCounter;
                        Handler handler2 = ctDeviceWrapper6.handler;
                        DeviceActionTask deviceActionTask2 = ctDeviceWrapper6.relayConnectedDevicesTask;
                        if (i4 < 1) {
                            ctDeviceWrapper6.retryCounter = i4 + 1;
                            logger3.log("CtDeviceListener> retry querying relay connected devices!");
                            handler2.removeCallbacks(deviceActionTask2);
                            handler2.postDelayed(deviceActionTask2, 500);
                        } else {
                            logger3.log("CtDeviceListener> retry counter limit reached, failed to query relay connected devices");
                            handler2.removeCallbacks(deviceActionTask2);
                            ctDeviceWrapper6.queryFailed = true;
                            ctDeviceWrapper6.queryCompleted = false;
                            ctDeviceWrapper6.showFirmwareUpdateWarning();
                            ctDeviceWrapper6.checkAndHandleEndEvent(true);
                        }
                    } else {
                        // A null or empty list skips the merge and the listener update, but still
                        // goes on to the charging or control info query below.
                        if (list != null && list.size() > 0) {
                            Iterator it4 = list.iterator();
                            while (it4.hasNext()) {
                                SlotState slotState = (SlotState) it4.next();
                                // Entries are matched by retryCount against the slot index. The
                                // loop does not stop at a match, so with duplicate indices the
                                // last matching entry is the one updated.
                                Iterator it5 = ctDeviceWrapper6.relayDevices.iterator();
                                RetryState retryState = null;
                                while (it5.hasNext()) {
                                    RetryState retryState2 = (RetryState) it5.next();
                                    if (retryState2.retryCount == slotState.index) {
                                        retryState = retryState2;
                                    }
                                }
                                // A known slot only has its pending flag replaced, and an unknown
                                // one is appended. For example, if relayDevices holds an entry for
                                // index 1, a reply with slots 1 and 2 updates that entry and
                                // appends a new one for 2.
                                if (retryState != null) {
                                    retryState.pending = slotState.enabled;
                                } else {
                                    RetryState retryState3 = new RetryState();
                                    retryState3.retryCount = slotState.index;
                                    retryState3.pending = slotState.enabled;
                                    ctDeviceWrapper6.relayDevices.add(retryState3);
                                }
                            }
                            // Listeners receive the whole relayDevices list, not just the slots in
                            // this reply.
                            Set set2 = ctDeviceWrapper6.listeners;
                            Iterator it6 = set2.iterator();
                            while (it6.hasNext()) {
                                ((DeviceEventListener) it6.next()).onRelayDevicesUpdated(ctDeviceWrapper6.relayDevices);
                            }
                        }
                        // Follow-up queries are sent only while queryCompleted is false. When
                        // GET_CHARGING_STATUS is in relayCommands, charging status is queried;
                        // otherwise sendQuerySuperXFiControlInfo runs.
                        if (!ctDeviceWrapper6.queryCompleted) {
                            if (ctDeviceWrapper6.relayCommands.contains(RelayCommand.GET_CHARGING_STATUS)) {
                                if (ctDeviceWrapper6.ctDevice != null) {
                                    logger3.log("CtDeviceWrapper> sendQueryChargerStatus> GetChargingStatus");
                                    SxfiDevice ctDevice = ctDeviceWrapper6.ctDevice;
                                    // Encode the charging status command and queue its packets
                                    if (ctDevice.commandThread != null) {
                                        // Each step stops quietly on a null value. No command
                                        // thread, no command code, no encode result or no packets
                                        // means nothing is queued and nothing is logged.
                                        CommandCode commandCode = CommandCode.fromCodes((byte) 113, (byte) 7);
                                        if (commandCode != null) {
                                            // The encoder receives the command code, the device
                                            // ID, the value from getMaxPayloadSize and the
                                            // session. It returns the packets in its target field
                                            // as a byte[][].
                                            int sequence = ctDevice.getMaxPayloadSize();
                                            MultiCallback encodeResult = ActionClickListener.getInstance4().buildRequest(commandCode, ctDevice.deviceId, sequence, ctDevice.session);
                                            if (encodeResult != null) {
                                                byte[][] packets = (byte[][]) encodeResult.target;
                                                if (packets != null) {
                                                    // The code and its packets are wrapped together in
                                                    // one CommandRequest and handed to the command
                                                    // thread's queue rather than sent here.
                                                    CommandRequest request = new CommandRequest(commandCode, packets);
                                                    ctDevice.commandThread.enqueue(request);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    logger3.log("CtDeviceWrapper> sendQueryChargerStatus> CtDevice is NULL!");
                                }
                            } else {
                                ctDeviceWrapper6.sendQuerySuperXFiControlInfo();
                            }
                        }
                    }
                }
                return;
            default:
                Iterator it7 = set.iterator();
                while (it7.hasNext()) {
                    CtDeviceWrapper ctDeviceWrapper7 = (CtDeviceWrapper) it7.next();
                    ctDeviceWrapper7.getClass();
                    StringBuilder builder4 = new StringBuilder("CtDeviceListener> OnGetWirelessAudioControlSupport> isTimeout: ");
                    Logger logger4 = Logger.getInstance();
                    EnumMappings.appendAndLog(builder4, z, logger4);
                    DeviceCommand deviceCommand3 = DeviceCommand.GET_WIRELESS_AUDIO_CONTROL_SUPPORT;
                    CtDeviceWrapper2 ctDeviceWrapper8 = ctDeviceWrapper7.device;
                    // Unlike types 1 and 2, this branch passes the flag to checkAndHandleEndEvent
                    // and stops when it returns true.
                    if (CtDeviceWrapper2.isExpectedCommandResponse(ctDeviceWrapper8, deviceCommand3, "OnGetWirelessAudioControlSupport") && !ctDeviceWrapper8.checkAndHandleEndEvent(z)) {
                        CtDeviceWrapper2.notifyTransferProgress(ctDeviceWrapper8, deviceCommand3);
                        ctDeviceWrapper8.wirelessCommands = list;
                        // If the list lacks GET_WIRELESS_AUDIO_DEVICE_TYPE, or is null, the
                        // product auth ID query runs next. If the list has it, the type query is
                        // sent only when activeEvent is 2; any other activeEvent sends nothing.
                        if (list == null || !list.contains(WirelessCommand.GET_WIRELESS_AUDIO_DEVICE_TYPE)) {
                            ctDeviceWrapper8.sendQueryDeviceProdAuthId();
                        } else if (ctDeviceWrapper8.activeEvent == 2) {
                            if (ctDeviceWrapper8.ctDevice != null) {
                                logger4.log("CtDeviceWrapper> sendGetWirelessAudioDeviceType> getAudioWirelessDeviceType");
                                // pendingCommand is set before the request is encoded, and it
                                // stays set even if encoding stops at a null step.
                                ctDeviceWrapper8.pendingCommand = DeviceCommand.GET_WIRELESS_AUDIO_DEVICE_TYPE;
                                SxfiDevice ctDevice2 = ctDeviceWrapper8.ctDevice;
                                // Encode the wireless audio device type command and queue its packets
                                if (ctDevice2.commandThread != null) {
                                    // The request is built the same way as the charging status
                                    // request above, with its own command code.
                                    CommandCode commandCode2 = CommandCode.fromCodes((byte) 118, (byte) 1);
                                    if (commandCode2 != null) {
                                        int sequence2 = ctDevice2.getMaxPayloadSize();
                                        MultiCallback encodeResult2 = ActionClickListener.getInstance4().buildRequest(commandCode2, ctDevice2.deviceId, sequence2, ctDevice2.session);
                                        if (encodeResult2 != null) {
                                            byte[][] packets2 = (byte[][]) encodeResult2.target;
                                            if (packets2 != null) {
                                                CommandRequest request2 = new CommandRequest(commandCode2, packets2);
                                                ctDevice2.commandThread.enqueue(request2);
                                            }
                                        }
                                    }
                                }
                            } else {
                                Logger.logTagged("CtDeviceWrapper", "sendGetWirelessAudioDeviceType> CtDevice is NULL!", true);
                            }
                        }
                    }
                }
                return;
        }
    }

    /**
     * The parameter order puts the list before the flag, unlike the three-argument constructor.
     */
    public PairingTask(Set set, ArrayList list, boolean z, int i) {
        this.type = i;
        this.listeners = set;
        this.list = list;
        this.success = z;
    }
}
