/*
 * Handles the wireless-audio-device-type reply for each wrapper whose device passes
 * isExpectedCommandResponse. Types 0 and 1 let the query sequence continue at once. Any other
 * type, during activeEvent 2 and when the device lists the connection-info command, builds that
 * request and queues it on the device's command thread. In every other case the wrapper is left as
 * it is after progress is reported.
 */
package app.dallevo;

import app.pelvibex.CommandCode;
import a2.ActionClickListener;
import app.pelvibex.WirelessCommand;
import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.device2.MultiCallback;
import app.enums.EnumMappings;
import logging.Logger;

import java.util.ArrayList;
import java.util.Set;

public final class WirelessAudioTypeTask implements Runnable {
    public final Set<CtDeviceWrapper> callbacks;
    public final int deviceType;
    public final boolean isSuccess;
    public final boolean isTimeOut;

    public WirelessAudioTypeTask(int deviceType, Set<CtDeviceWrapper> callbacks, boolean isSuccess, boolean isTimeOut) {
        this.callbacks = callbacks;
        this.deviceType = deviceType;
        this.isSuccess = isSuccess;
        this.isTimeOut = isTimeOut;
    }

    @Override
    public void run() {
        for (CtDeviceWrapper wrapper : callbacks) {
            wrapper.getClass();
            Logger logger = Logger.getInstance();
            StringBuilder append = new StringBuilder("CtDeviceListener> onGetWirelessAudioDeviceType> isSuccess: ").append(isSuccess).append(", isTimeOut: ");
            EnumMappings.appendAndLog(append, isTimeOut, logger);
            CtDeviceWrapper2 ctDeviceWrapper = wrapper.device;
            if (CtDeviceWrapper2.isExpectedCommandResponse(ctDeviceWrapper, DeviceCommand.GET_WIRELESS_AUDIO_DEVICE_TYPE, "onGetWirelessAudioDeviceType")) {
                // A true result from checkAndHandleEndEvent, given isTimeOut, drops the reply
                // before progress is reported.
                if (ctDeviceWrapper.checkAndHandleEndEvent(isTimeOut)) {
                    continue;
                }
                CtDeviceWrapper2.notifyTransferProgress(ctDeviceWrapper, DeviceCommand.GET_WIRELESS_AUDIO_DEVICE_TYPE);
                // deviceType carries the reply's value; isSuccess is only logged.
                if (deviceType == 0 || deviceType == 1) {
                    ctDeviceWrapper.continueAfterDeviceType();
                } else {
                    // Other device types need the device connection info before continuing
                    ArrayList<String> commands = ctDeviceWrapper.supportedWirelessCommands;
                    // Without the command in the list, or outside activeEvent 2, nothing further
                    // happens for this wrapper.
                    if (commands != null && commands.contains(WirelessCommand.GET_DEVICE_CONNECTION_INFO) && ctDeviceWrapper.activeEvent == 2) {
                        if (ctDeviceWrapper.ctDevice != null) {
                            String str = "CtDeviceWrapper> sendGetDeviceConnectionInfo> getDeviceConnectionInfo";
                            Logger.getInstance().log(str);
                            // pendingCommand is set before any of the checks below, so it changes
                            // even when no request ends up queued.
                            ctDeviceWrapper.pendingCommand = DeviceCommand.GET_DEVICE_CONNECTION_INFO;
                            SxfiDevice wirelessCtDevice = ctDeviceWrapper.ctDevice;
                            if (wirelessCtDevice.commandThread != null) {
                                // A missing command thread, a null from fromCodes or a request
                                // without target stops quietly: no log and no enqueue.
                                CommandCode commandCode = CommandCode.fromCodes((byte) 118, (byte) 2);
                                if (commandCode != null) {
                                    int maxPayloadSize = wirelessCtDevice.getMaxPayloadSize();
                                    // The request is built for this device's id, session and
                                    // maximum payload size; its target holds the byte-array chunks
                                    // handed to CommandRequest2.
                                    MultiCallback multiCallback = ActionClickListener.getInstance4().buildRequest(commandCode, wirelessCtDevice.deviceId, maxPayloadSize, wirelessCtDevice.session);
                                    if (multiCallback != null && multiCallback.target != null) {
                                        CommandRequest2 commandRequest2 = new CommandRequest2(commandCode, (byte[][]) multiCallback.target);
                                        wirelessCtDevice.commandThread.enqueue(commandRequest2);
                                    }
                                }
                            }
                        } else {
                            Logger.logWithTag("CtDeviceWrapper", "sendGetDeviceConnectionInfo> CtDevice is NULL!", true);
                        }
                    }
                }
            }
        }
    }
}
