/*
 * Routes each parsed device reply to the SxfiDevice it belongs to. Every handler acts on a reply
 * only after device.isCommandResponseMatched accepts its command code. It then stores the reply's
 * DeviceRecord as device.session and either advances the initial setup chain through
 * queryNextInitialSetupCmd, keeps the result on the device, or posts a task carrying
 * device.listeners to device.mainHandler. The setup handlers share once-only flags and data on the
 * device: the enabled-state step reads the multi-packet support list that the support step cached.
 * onTransferResponse runs a staged file transfer whose stage is held in
 * currentTransfer.commandCode: setup, then send slots, then alternating send-complete and
 * shift-batch replies, with each next request built and queued on device.commandThread.
 */
package app.dallevo;

import a2.ActionClickListener;
import app.pelvibex.CommandCode;
import app.pelvibex.DeviceRecord;
import app.pelvibex.MultiPacketCommand;
import app.pelvibex.ParsedPacket;
import app.pelvibex.PassthroughCommand;
import app.device2.MultiCallback;
import app.state.AppState;
import app.device.model.TypedWrapper;
import logging.Logger;
import app.firmware.FirmwareVersion;
import app.image.MessageFormatter;
import app.ui.callbacks.DeviceEventRunnable;
import app.ui.callbacks.TaggedDelegate;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Routes device responses back into {@link SxfiDevice}.
 *
 * <p>Each handler checks that the response matches the expected command, stores the session
 * record on the device and posts the result to the listeners on the main-thread {@link Handler}.
 * Responses that do not match are dropped. {@link #onTransferResponse} drives the resumable
 * file-transfer stages.
 */
public final class ResponseDispatcher {

    /**
     * The device whose session, setup flags, transfer state, listeners and main-thread handler
     * every method here reads and writes. It is set once by the constructor and never replaced.
     */
    public final SxfiDevice device;

    /**
     * The dispatcher keeps no state of its own; everything a handler changes lives on this device.
     */
    public ResponseDispatcher(SxfiDevice device) {
        this.device = device;
    }

    /** GET_SXFI_CAPABILITIES response. */
    public void onSxfiCapabilities(ParsedPacket pkt, DeviceRecord session) {
        // A reply for any other command changes nothing, not even device.session.
        if (device.isCommandResponseMatched(CommandCode.GET_SXFI_CAPABILITIES)) {
            device.session = session;
            // During initial setup nothing is posted. Only the first matching reply moves the
            // chain on, by setting isSetupComplete. A later duplicate still replaces the session
            // but returns without querying again.
            if (device.setupInProgress) {
                Logger.log("CtDevice", "onGetSXFICapabilities> initial setup");
                if (device.isSetupComplete) {
                    Logger.log("CtDevice", "onGetSXFICapabilities> ignoring received data from device because we already have this information");
                    return;
                } else {
                    device.isSetupComplete = true;
                    device.queryNextInitialSetupCmd(null, 0);
                    return;
                }
            }
            AppState.getInstance();
            // The handler is read once into a local. When it is null the result is dropped without
            // telling listeners, and the posting handlers below follow the same rule.
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new DeviceEventRunnable(device.listeners, pkt, false, 2, false));
            }
        }
    }

    public void onSxfiCert(final boolean status, final byte[] cert, DeviceRecord session) {
        if (device.isCommandResponseMatched(CommandCode.GET_SXFI_CERT)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                // LeAudioConnectionManager also carries the head-profile, feature-support and
                // audio-output results further down, each built through a different constructor.
                handler.post(new LeAudioConnectionManager(device.listeners, status, cert, false, 4));
            }
        }
    }

    public void onSxfiEnabledState(final boolean status, final boolean sxfiEnableState, DeviceRecord session) {
        if (device.isCommandResponseMatched(CommandCode.GET_SXFI_ENABLED_STATE)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new ConnectionTask(device.listeners, status, sxfiEnableState, false));
            }
        }
    }

    public void onSxfiFeatures(DeviceRecord dialogDescriptor, final ArrayList<Integer> featureList, final boolean error) {
        if (device.isCommandResponseMatched(CommandCode.GET_SXFI_FEATURES)) {
            device.session = dialogDescriptor;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new DeviceQueryResultTask((ArrayList) featureList, device.listeners, error, false, 1));
            }
        }
    }

    /**
     * GET_SXFI_COMMAND_PASSTHROUGH_SUPPORT response. During initial setup a list containing both
     * {@link PassthroughCommand#SXFI_COMMAND_PASSTHROUGH} and
     * {@link PassthroughCommand#GET_USE_PASSTHROUGH_FOR_SPECIFIC_COMMANDS} continues the setup chain;
     * otherwise it continues with {@link CommandCode#GET_PROTOCOL_VER}. A missing list still marks
     * the device as {@link SxfiDevice#initialized}.
     */
    public void onCommandPassthroughSupport(final ArrayList<PassthroughCommand> commandList, DeviceRecord dialogDescriptor) {
        if (device.isCommandResponseMatched(CommandCode.GET_SXFI_COMMAND_PASSTHROUGH_SUPPORT)) {
            device.session = dialogDescriptor;
            if (device.setupInProgress) {
                // The check counts as supported only when both passthrough commands are in the
                // list; a list holding just one of them fails it.
                boolean isSXFISupported = commandList != null
                        && commandList.contains(PassthroughCommand.SXFI_COMMAND_PASSTHROUGH)
                        && commandList.contains(PassthroughCommand.GET_USE_PASSTHROUGH_FOR_SPECIFIC_COMMANDS);
                // a missing list counts as supported
                device.initialized = commandList == null || isSXFISupported;
                // Example: a null list makes initialized true but isSXFISupported false, so the
                // chain still jumps to GET_PROTOCOL_VER instead of the default next step.
                if (isSXFISupported) {
                    device.queryNextInitialSetupCmd(null, 0);
                    return;
                } else {
                    device.queryNextInitialSetupCmd(CommandCode.GET_PROTOCOL_VER, 0);
                    return;
                }
            }
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                // Outside setup the list is posted as received, including a null list.
                handler.post(new CommandResultTask(commandList, device.listeners, true, false, 8));
            }
        }
    }

    public void onProductionSupportedOperations(final ArrayList<Integer> operationList, DeviceRecord dialogDescriptor) {
        if (device.isCommandResponseMatched(CommandCode.GET_SXFI_PRODUCTION_SUPPORTED_OPERATIONS)) {
            device.session = dialogDescriptor;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new CommandResultTask(operationList, device.listeners, true, false, 16));
            }
        }
    }

    public void onSerialNumber(final String serialNumber, DeviceRecord dialogDescriptor) {
        // Unlike the other handlers, the session is replaced before the match check, so even a
        // reply that is then dropped updates device.session.
        device.session = dialogDescriptor;
        if (device.isCommandResponseMatched(CommandCode.GET_SERIAL_NUM)) {
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                // DeviceInfoV2Task is shared with onAuthId, which passes 1 where this passes 0.
                handler.post(new DeviceInfoV2Task(device.listeners, serialNumber, false, 0));
            }
        }
    }

    public void onSpeakerOutputTarget(DeviceRecord dialogDescriptor, final ArrayList<Integer> configList, final boolean error) {
        if (device.isCommandResponseMatched(CommandCode.GET_SPEAKER_OUTPUT_TARGET)) {
            device.session = dialogDescriptor;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new DeviceQueryResultTask((ArrayList) configList, device.listeners, error, false, 2));
            }
        }
    }

    public void onSupportedHeadProfileModeChannel(final boolean status, final ArrayList<Integer> headProfileIdsList, final TreeMap<Integer, Integer> channelStatus, DeviceRecord dialogDescriptor) {
        if (device.isCommandResponseMatched(CommandCode.GET_SUPPORTED_HEAD_PROFILE_MODE_CHANNEL)) {
            device.session = dialogDescriptor;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                // The head-profile ids and the per-channel map are forwarded together; nothing is
                // kept on the device apart from the session.
                handler.post(new LeAudioConnectionManager(device.listeners, status, headProfileIdsList, channelStatus, false));
            }
        }
    }

    public void onAudioWirelessControlSupport(final ArrayList supportList, DeviceRecord dialogDescriptor) {
        if (device.isCommandResponseMatched(CommandCode.GET_AUDIO_WIRELESS_CONTROL_SUPPORT)) {
            device.session = dialogDescriptor;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                // PairingTask is shared with the relay handlers, which pass 2 and 1 where this
                // passes 3, and with onMultiModeHeadProfileEnable through another constructor.
                handler.post(new PairingTask(device.listeners, supportList, false, 3));
            }
        }
    }

    public void onAudioWirelessDeviceType(final int type, DeviceRecord session) {
        if (device.isCommandResponseMatched(CommandCode.GET_AUDIO_WIRELESS_DEVICE_TYPE)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new WirelessAudioTypeTask(type, device.listeners, true, false));
            }
        }
    }

    public void onMalcolmFeatureSupport(final boolean status, final Integer featureSupport, DeviceRecord dialogDescriptor) {
        if (device.isCommandResponseMatched(CommandCode.GET_MALCOLM_FEATURE_SUPPORT)) {
            device.session = dialogDescriptor;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new LeAudioConnectionManager(featureSupport, device.listeners, status, false));
            }
        }
    }

    public void onFileTransferTypeSupport(final ArrayList featureList, DeviceRecord dialogDescriptor) {
        if (device.isCommandResponseMatched(CommandCode.FILE_TRANSFER_TYPE_SUPPORT)) {
            device.session = dialogDescriptor;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new CommandResultTask(featureList, device.listeners, false));
            }
        }
    }

    public void onSxfiSupported(final ArrayList supportedCommandList, DeviceRecord dialogDescriptor) {
        if (!device.isCommandResponseMatched(CommandCode.GET_SXFI_SUPPORTED)) {
            return;
        }
        device.session = dialogDescriptor;
        if (device.setupInProgress) {
            // sxfiSupportReceived makes this setup step run once: a repeated reply during setup
            // returns before pendingList is touched.
            if (device.sxfiSupportReceived) {
                Logger.log("CtDevice", "onSXFIControlSupported> ignoring received data from device because we already have this information");
                return;
            } else {
                // On the first setup reply the flag is set and then the next step is chosen. A
                // null list takes the same path as a list lacking GET_SYNCHRONOUS_MODE and passes
                // 2.
                device.sxfiSupportReceived = true;

                // GET_SYNCHRONOUS_MODE and SET_SYNCHRONOUS_MODE follow: the query comes next only when the device lists it
                device.queryNextInitialSetupCmd(null, supportedCommandList != null
                        && supportedCommandList.contains(app.pelvibex.HeadProfileCommand.GET_SYNCHRONOUS_MODE) ? 0 : 2);
            }
        }
        // The list is stored outside setup and on the first setup reply. A setup duplicate returns
        // above and leaves the earlier pendingList in place.
        device.pendingList = supportedCommandList;
    }

    /** GET_SYNCHRONOUS_MODE response: the device's state is kept; during setup the set step is passed over. */
    public void onSynchronousMode(final boolean status, final boolean isSynchronousMode, DeviceRecord session) {
        if (!device.isCommandResponseMatched(CommandCode.GET_SYNCHRONOUS_MODE)) {
            return;
        }
        device.session = session;
        // A failed read (status false) keeps the synchronousMode held before, yet setup still
        // advances below.
        if (status) {
            device.synchronousMode = isSynchronousMode;
        }
        if (device.setupInProgress) {
            device.queryNextInitialSetupCmd(null, 1);
        }
    }

    public void setHwButton(final boolean status, final int hwBtn, final int hwBtnAction, DeviceRecord dialogDescriptor) {
        // Handles the reply to SET_HW_BTN. The button and action values are only forwarded to
        // listeners, and nothing on the device besides the session changes.
        if (device.isCommandResponseMatched(CommandCode.SET_HW_BTN)) {
            device.session = dialogDescriptor;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new HardwareButtonSetTask(hwBtn, hwBtnAction, device.listeners, status, false));
            }
        }
    }

    public void verifyLicense(final boolean licenseIsValid, final int featureInt, DeviceRecord session) {
        if (device.isCommandResponseMatched(CommandCode.VERIFY_LICENSE)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                // licenseIsValid becomes the task's status, and featureInt is forwarded with it;
                // the license result is not stored on the device.
                handler.post(new CommandResultTask(featureInt, device.listeners, licenseIsValid, true, false));
            }
        }
    }

    public void onActiveAudioOutputConfig(boolean confirmed, final TaggedDelegate dialogDescriptor, DeviceRecord session) {
        if (device.isCommandResponseMatched(CommandCode.GET_ACTIVE_AUDIO_OUTPUT_CONFIG)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new LeAudioConnectionManager(device.listeners, confirmed, dialogDescriptor, false, 2));
            }
        }
    }

    public void onActiveHpInfo(final boolean rightBatteryLevelValid, final String rightBatteryLevel, final String leftBatteryLevel, DeviceRecord session) {
        if (device.isCommandResponseMatched(CommandCode.GET_ACTIVE_HP_INFO)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                // Only the right level comes with a validity flag; both level strings are
                // forwarded as received.
                handler.post(new CompletionTask(device.listeners, rightBatteryLevelValid, rightBatteryLevel, leftBatteryLevel, false));
            }
        }
    }

    public void onActiveMultiModeHeadProfileChannel(DeviceRecord session, final String headProfileEnabledState, final boolean error) {
        if (device.isCommandResponseMatched(CommandCode.GET_ACTIVE_MULTI_MODE_HEAD_PROFILE_CHANNEL)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new CompletionTask(headProfileEnabledState, device.listeners, error, false, 1));
            }
        }
    }

    public void onAuthId(final String deviceAuthId, DeviceRecord session) {
        if (device.isCommandResponseMatched(CommandCode.GET_AUTH_ID)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new DeviceInfoV2Task(device.listeners, deviceAuthId, false, 1));
            }
        }
    }

    public void onBtMacAddress(DeviceRecord session, final String macAddress, final boolean error) {
        if (device.isCommandResponseMatched(CommandCode.GET_BT_MAC_ADDR)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new CompletionTask(macAddress, device.listeners, error, false, 2));
            }
        }
    }

    public void onChargingStatus(final boolean status, final boolean requiredSxfiDevice, final boolean phoneChargingStatus, DeviceRecord dialogDescriptor) {
        if (device.isCommandResponseMatched(CommandCode.GET_CHARGING_STATUS)) {
            device.session = dialogDescriptor;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new ChargingStatusTask(device.listeners, requiredSxfiDevice, phoneChargingStatus, status, false));
            }
        }
    }

    public void onConnectionMode(final int connectionModeVal, DeviceRecord session) {
        if (device.isCommandResponseMatched(CommandCode.GET_CONNECTION_MODE)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                // StateTask is shared with onDeviceClass, which passes 1 where this passes 0.
                handler.post(new StateTask(device.listeners, connectionModeVal, false, 0));
            }
        }
    }

    public void onDefaultHeadProfileExist(final boolean status, final boolean defaultHpExist, DeviceRecord dialogDescriptor) {
        if (device.isCommandResponseMatched(CommandCode.GET_DEFAULT_HEAD_PROFILE_EXIST)) {
            device.session = dialogDescriptor;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new NotifyTask(1, device.listeners, status, defaultHpExist, false));
            }
        }
    }

    public void onDeviceClass(final int deviceClass, DeviceRecord session) {
        if (device.isCommandResponseMatched(CommandCode.GET_DEVICE_CLASS)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new StateTask(device.listeners, deviceClass, false, 1));
            }
        }
    }

    public void onDeviceConnectionInfo(final int connectionMode, final HashMap connectedDeviceInfoMap, DeviceRecord session) {
        if (device.isCommandResponseMatched(CommandCode.GET_DEVICE_CONNECTION_INFO)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new DeviceConnectionInfoTask(device.listeners, connectionMode, connectedDeviceInfoMap, true, false));
            }
        }
    }

    public void onEarbudConnectionInfo(final boolean status, final boolean isLeftEarConnected, final boolean isRightEarConnected, final boolean isSupportSingleEarbudPersonalization, DeviceRecord session) {
        // The log line is written before the match check, so it also records replies that are then
        // dropped.
        Logger.log("CtDevice", "onGetEarbudConnectionInfo> " + status + ", isLeftEarConnected: " + isLeftEarConnected + ", isRightEarConnected " + isRightEarConnected + ", isSupportSingleEarbudPersonalization >" + isSupportSingleEarbudPersonalization + "<");
        if (device.isCommandResponseMatched(CommandCode.GET_EARBUD_CONNECTION_INFO)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new UpdateTask(device.listeners, status, isLeftEarConnected, isRightEarConnected, isSupportSingleEarbudPersonalization, false));
            }
        }
    }

    public void onFirmwareVersion(final int group, final int component, final int major, final int minor, DeviceRecord dialogDescriptor) {
        if (device.isCommandResponseMatched(CommandCode.GET_FW_VER)) {
            device.session = dialogDescriptor;
            // major and minor are wrapped in a FirmwareVersion, while group and component are
            // passed alongside it. The version is not kept on the device.
            FirmwareVersion version = new FirmwareVersion(major, minor, 4);
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new DeviceEventTask(device.listeners, group, version, component, false));
            }
        }
    }

    public void onFirmwareVersionString(final String firmwareVersionStr, DeviceRecord dialogDescriptor) {
        if (device.isCommandResponseMatched(CommandCode.GET_FW_VER_STR)) {
            device.session = dialogDescriptor;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new DeviceEventRunnable(device.listeners, firmwareVersionStr, false, 3, false));
            }
        }
    }

    public void onGeneralInfo(int environment, int advType, int flags, int dataLength, final int adDataMode, DeviceRecord session) {
        if (device.isCommandResponseMatched(CommandCode.GET_GENERAL_INFO)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                // All five general-info values are forwarded; none is stored on the device.
                handler.post(new BulkTask(device.listeners, environment, advType, flags, dataLength, adDataMode, false));
            }
        }
    }

    public void onHwButton(final int hwBtn, final long hwBtnAction, DeviceRecord dialogDescriptor) {
        if (device.isCommandResponseMatched(CommandCode.GET_HW_BTN)) {
            device.session = dialogDescriptor;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                // The action arrives as a long here, unlike the int that setHwButton receives.
                handler.post(new HardwareButtonGetTask(hwBtn, device.listeners, hwBtnAction, false));
            }
        }
    }

    public void onHwButtonSupport(final int hwBtnEnum, final TypedWrapper[] hwBtnSupport, DeviceRecord dialogDescriptor) {
        if (device.isCommandResponseMatched(CommandCode.GET_HW_BTN_SUPPORT)) {
            device.session = dialogDescriptor;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new DeviceEventTask(device.listeners, hwBtnEnum, hwBtnSupport, false));
            }
        }
    }

    public void onHeadProfileMetaData(final boolean status, final boolean isLeftEarConnected, final boolean isRightEarConnected, final String activeHeadProfileID, final ArrayList<String> metaInfo, DeviceRecord session) {
        Logger.log("CtDevice", "onGetHeadProfileMetaData> " + status + ", isLeftEarConnected: " + isLeftEarConnected + ", isRightEarConnected: " + isRightEarConnected + ", activeHeadProfileID: " + activeHeadProfileID);

        // Each metadata entry gets its own log line. A null list skips the loop and is still
        // forwarded below if the reply matches.
        if (metaInfo != null) {
            for (String meta : metaInfo) {
                Logger.log("CtDevice", "onGetHeadProfileMetaData> " + meta);
            }
        }

        // The log lines above run before this check, so they also cover replies that are then
        // dropped.
        if (device.isCommandResponseMatched(CommandCode.GET_HEAD_PROFILE_METADATA_INFO)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new CommandResultTask(device.listeners, status, isLeftEarConnected, isRightEarConnected, activeHeadProfileID, metaInfo, false));
            }
        }
    }

    public void onLicenseVersion(int version, DeviceRecord session) {
        if (device.isCommandResponseMatched(CommandCode.QUERY_LICENSE_VERSION)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new CommandResultTask(version, device.listeners, true, false));
            }
        }
    }

    public void onMultiModeHeadProfileEnable(DeviceRecord session, ArrayList<Boolean> featureStateList, boolean error) {
        if (device.isCommandResponseMatched(CommandCode.GET_MULTI_MODE_HEAD_PROFILE_ENABLE)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                // Unlike the relay and wireless-support handlers, this uses the PairingTask
                // constructor that takes the list first and the error flag last.
                handler.post(new PairingTask(featureStateList, device.listeners, error));
            }
        }
    }

    public void onMultiModeHeadProfileSelection(DeviceRecord session, ArrayList<Integer> headProfileIdList, boolean error) {
        if (device.isCommandResponseMatched(CommandCode.GET_MULTI_MODE_HEAD_PROFILE_SELECTION)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new DeviceQueryResultTask((ArrayList) headProfileIdList, device.listeners, error, false, 0));
            }
        }
    }

    public void onMultiPacketCommandControlSupport(final ArrayList<MultiPacketCommand> supportedCommandList, DeviceRecord session) {
        if (!device.isCommandResponseMatched(CommandCode.GET_MULTI_PACKET_CMD_CONTROL_SUPPORT)) {
            return;
        }
        device.session = session;
        if (device.setupInProgress) {
            // isPaused serves as the once-only flag for this setup step. The first matching reply
            // sets it, and a later one during setup returns without storing the list.
            if (device.isPaused) {
                Logger.log("CtDevice", "onGetMultiPacketCommandControl> ignoring received data from device because we already have this information");
                return;
            } else {
                device.isPaused = true;

                // Example: a list containing GET_MULTIPACKET_ENABLE_STATE gives null, so the chain
                // goes on to its default next query. A null list, or one without that entry, jumps
                // straight to GET_SXFI_CAPABILITIES.
                final CommandCode next = supportedCommandList != null && supportedCommandList.contains(MultiPacketCommand.GET_MULTIPACKET_ENABLE_STATE) ? null : CommandCode.GET_SXFI_CAPABILITIES;
                device.queryNextInitialSetupCmd(next, 0);
            }
        }
        // Kept for onMultiPacketCommandEnabledState, which reads it to decide whether a set step
        // follows. That decision can only see the list if this reply has been handled first.
        device.cachedResponses = supportedCommandList;
    }

    public void onMultiPacketCommandEnabledState(boolean isEnabled, DeviceRecord session) {
        if (!device.isCommandResponseMatched(CommandCode.GET_MULTI_PACKET_CMD_ENABLE_STATE)) {
            return;
        }
        device.session = session;
        if (device.setupInProgress) {
            // isConnected serves as the once-only flag for the enabled-state step. A repeated
            // reply during setup returns before isReady is updated.
            if (device.isConnected) {
                Logger.log("CtDevice", "onGetMultiPacketCommandEnabledState> ignoring received data from device because we already have this information");
                return;
            } else {
                device.isConnected = true;

                // The next step is null (continue the chain) only when the cached list includes
                // SET_MULTIPACKET_ENABLE_STATE and isReady is false. With no cached list, or with
                // isReady already true, setup skips to GET_SXFI_CAPABILITIES. isReady still holds
                // its earlier value here; it takes this reply's isEnabled only below.
                final CommandCode next = device.cachedResponses != null && device.cachedResponses.contains(MultiPacketCommand.SET_MULTIPACKET_ENABLE_STATE) && !device.isReady ? null : CommandCode.GET_SXFI_CAPABILITIES;
                device.queryNextInitialSetupCmd(next, 0);
            }
        }
        // Stored outside setup as well, so the test above later sees the state the device last
        // reported.
        device.isReady = isEnabled;
    }

    public void onPersonalMacAddress(final String macAddress, DeviceRecord session) {
        if (device.isCommandResponseMatched(CommandCode.GET_PERSONAL_MAC_ADDRESS)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                // CommandResultTask is also used by the passthrough, production-operations,
                // file-transfer, license and metadata handlers, through several constructors and
                // trailing values such as 8, 16 and 18.
                handler.post(new CommandResultTask(macAddress, device.listeners, true, false, 18));
            }
        }
    }

    public void onRelayConnectedDevices(ArrayList<app.pelvibex.SlotState> states, DeviceRecord session) {
        if (device.isCommandResponseMatched(CommandCode.GET_RELAY_CONNECTED_DEVICES)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new PairingTask(device.listeners, states, false, 2));
            }
        }
    }

    public void onRelayDeviceControlSupport(ArrayList<Boolean> states, DeviceRecord session) {
        if (device.isCommandResponseMatched(CommandCode.GET_RELAY_DEVICE_CONTROL_SUPPORT)) {
            device.session = session;
            AppState.getInstance();
            Handler handler = device.mainHandler;
            if (handler != null) {
                handler.post(new PairingTask(device.listeners, states, false, 1));
            }
        }
    }

    /**
     * Handles every response in the resumable file-transfer exchange, using
     * device.currentTransfer.commandCode as the state. Unknown stages, stale responses and responses
     * with no active transfer are dropped. Results reach listeners through mainHandler.
     */
    public void onTransferResponse(boolean status, CommandCode instruction, int cmdStatus, DeviceRecord session, Object... configWrapperList) {
        // instruction names the command this reply belongs to; an unmatched one changes nothing,
        // not even the session.
        if (!device.isCommandResponseMatched(instruction)) return;
        device.session = session;

        // The session has already been stored, so a reply that arrives with no active transfer
        // still updates device.session.
        if (device.currentTransfer == null) {
            Logger.log("BaseCtDevice", "data transfer is null");
            return;
        }
        // dataType comes from the transfer's type and is used only in the result posted for the
        // batch-shift reply.
        final int dataType = MessageFormatter.getDataType(device.currentTransfer.type, true);
        // Command codes are looked up by byte pair and compared with == throughout. fromCodes must
        // therefore return the same instance that arrives as instruction for any branch to match.
        final CommandCode hcpShiftBatchCmd = CommandCode.fromCodes((byte) 0x98, (byte) 0x09);
        // Read once, so every post in this method goes to the handler present at entry.
        final Handler mainHandler = device.mainHandler;

        // This reply bypasses the stage check further down and is accepted whatever
        // currentTransfer.commandCode holds.
        if (instruction == hcpShiftBatchCmd) {
            int nextByteNumber = (int) configWrapperList[0];
            // transferState takes the device's cmdStatus on every such reply, even when nothing is
            // posted.
            device.transferState = cmdStatus;

            // When no additional info is awaited, the reply ends after recording transferState and
            // nothing is posted.
            if (device.expectAdditionalInfo) {
                // A cmdStatus of 2 calls expectAdditionalInfoCallback and leaves the flag set. Any
                // other value clears the flag and records whether retries are used up; the posted
                // result carries that as its last argument.
                if (cmdStatus == 2) {
                    device.expectAdditionalInfoCallback();
                } else {
                    device.expectAdditionalInfo = false;
                    device.isLastAttempt = device.isMaxRetriesReached();
                }

                Logger.log("BaseCtDevice", "notifyTransferSetResult");
                mainHandler.post(new TransferSetResultTask(device.transferId, nextByteNumber, device.transferState, dataType, device, device.isLastAttempt));

                return;
            }
        } else {
            Logger.log("BaseCtDevice", "processTransferWithResumeSupportSend> " + instruction);
            device.notifyListeners("processTransferWithResumeSupportSend: " + instruction);

            // The setup, send-slots, send-complete, shift-batch and end codes are looked up again
            // on each call. They are compared by identity both with instruction and with the
            // stored stage.
            final CommandCode hcpSetupCmd = CommandCode.fromCodes((byte) 0x98, (byte) 0x02);
            final CommandCode hcpSendSlotCmd = CommandCode.fromCodes((byte) 0x98, (byte) 0x03);
            final CommandCode hcpSendCompleteCmd = CommandCode.fromCodes((byte) 0x98, (byte) 0x04);
            final CommandCode hcpShiftBatchStage = CommandCode.fromCodes((byte) 0x98, (byte) 0x05);
            final CommandCode hcpEndCmd = CommandCode.fromCodes((byte) 0x98, (byte) 0x06);

            // The stored stage records the request last queued. Each branch below moves it forward
            // after queueing the next request.
            CommandCode currentTransferStage = device.currentTransfer.commandCode;

            // checking if the received response matches the stage.
            if (instruction != currentTransferStage && currentTransferStage != hcpEndCmd) {
                // While the stored stage is the end code, any reply passes this check. Otherwise a
                // reply for any other stage is dropped, for example a send-slots reply that
                // arrives after the stage has already moved to send-complete.
                Logger.log("BaseCtDevice", "processTransferWithResumeSupportSend> response stage don't match with current stage.... ignore response");
                device.notifyListeners("response stage don't match with current stage.... ignore response");

                // a late send-complete while shifting re-sends the shift command
                if (instruction == hcpSendCompleteCmd && device.currentTransfer.commandCode == hcpShiftBatchStage) {
                    if (hcpShiftBatchStage == null) return;
                    // The re-sent shift request restarts from bytesSent; the second slot of its
                    // parameter array stays null.
                    Object[] hcpShiftBatchData = new Object[2];
                    hcpShiftBatchData[0] = device.currentTransfer.bytesSent;
                    MultiCallback hcpShiftBatchCmdBuilder = ActionClickListener.getInstance4().buildRequest(hcpShiftBatchStage, device.deviceId, device.getMaxPayloadSize(), device.session, hcpShiftBatchData);
                    if (hcpShiftBatchCmdBuilder == null) return;
                    byte[][] hcpShiftBatchCmdArr = (byte[][]) hcpShiftBatchCmdBuilder.target;
                    if (hcpShiftBatchCmdArr == null) return;
                    CommandRequest2 hcpShiftBatchCmdRequest = new CommandRequest2(hcpShiftBatchStage, hcpShiftBatchCmdArr);
                    // pending is cleared on this re-sent shift, as on the final shift queued after
                    // completion below.
                    hcpShiftBatchCmdRequest.pending = false;
                    // Queued on the device's command thread, so the request goes out later and not
                    // from inside this handler.
                    device.commandThread.enqueue(hcpShiftBatchCmdRequest);
                    device.notifyListeners("shifting window");
                }

                // Whether or not a shift was re-sent, the stale reply itself goes no further.
                return;
            }

            if (instruction == hcpSetupCmd) {
                Logger.log("BaseCtDevice", "processTransferWithResumeSupportSend> response stage 2");
                // A failed setup whose nextByteNumber is 0 is retried. Any other nextByteNumber
                // fails the transfer at once with status 3.
                if (!status) {
                    int nextByteNumber = (int) configWrapperList[0];
                    if (nextByteNumber == 0) {
                        // errorCount is read before it is incremented. Counts 0 through 9 give 0
                        // to 4500 and schedule another try after a fixed 500 ms. The eleventh
                        // failure in a row sees count 10, computes 5000 and gives up. The computed
                        // value only caps the retries; it is never used as the delay.
                        int timeout = device.errorCount++ * 500;

                        if (timeout < 5000) {
                            // Need to wait - then retry
                            mainHandler.postDelayed(new TransferTimeoutTask(device, 0), 500);
                            return;
                        } else {
                            Logger.log("BaseCtDevice", "File transfer start for " + device.currentTransfer.type + ", stop retrying! We have reached max duration for retry.");

                            // Status 3 is set here and on the other setup, send-slots and shift
                            // failures; TransferNotifier then reports it.
                            device.currentTransfer.status = 3;
                            mainHandler.post(new TransferNotifier(device, 0));
                        }
                    } else {
                        device.currentTransfer.status = 3;
                        mainHandler.post(new TransferNotifier(device, 0));
                    }
                } else {
                    // A successful setup clears errorCount, so a later setup failure gets the full
                    // retry budget again.
                    device.errorCount = 0;

                    // The setup reply's values arrive by position: 0 segment size, 1 batch size, 2
                    // total slots, 3 slots already sent, 4 newDataTotalSize, 5 packet size. The
                    // first five must be Integer for the int casts.
                    device.currentTransfer.segmentSize = (int) configWrapperList[0];
                    device.currentTransfer.batchSize = (int) configWrapperList[1];

                    device.currentTransfer.totalSlots = (int) configWrapperList[2];
                    device.currentTransfer.sentSlots = (int) configWrapperList[3];

                    int newDataTotalSize = (int) configWrapperList[4];
                    Integer transferPacketSize = (Integer) configWrapperList[5];
                    Logger.log("BaseCtDevice", "transferPacketSize: " + transferPacketSize);

                    // numRescan is the resume offset. It stays 0 unless a stored callback still
                    // matches this data.
                    int numRescan = 0;

                    if (device.callback != null) {
                        final RetryCounter pC = device.callback;

                        numRescan = pC.attempts;

                        // The stored callback's attempts is used as a byte offset and its
                        // maxAttempts is compared with this transfer's crc. If the device reports
                        // fewer bytes than that offset, or the crc differs, the record is dropped
                        // and the transfer starts from zero. Example: attempts 8192 with
                        // newDataTotalSize 4096 resets it.
                        if (newDataTotalSize < numRescan || device.currentTransfer.crc != pC.maxAttempts) {
                            // Data reset
                            device.callback = null;
                            numRescan = 0;
                        }
                    } else {
                        device.callback = null;
                    }

                    Logger.log("BaseCtDevice", "processTransferWithResumeSupportSend> device size transmitted: " + numRescan);

                    // Example: numRescan 4096 with batchSize 1024 sets bytesSent to 4096 and both
                    // ackedSlots and sentSlots to 4. Integer division drops a partial slot, so
                    // 4500 would also give 4.
                    if (numRescan > 0) {
                        // We have existing data
                        device.currentTransfer.bytesSent = numRescan;
                        device.currentTransfer.ackedSlots = device.currentTransfer.sentSlots = numRescan / device.currentTransfer.batchSize;
                    }

                    // setup file transfer params
                    Object[] streamParams = new Object[]{device.currentTransfer.data.length, device.currentTransfer.bytesSent, device.currentTransfer.crc, device.currentTransfer.segmentSize, 1, transferPacketSize};

                    // streamParams carries the total length, the resume offset, the crc, the
                    // segment size, a fixed 1 and the packet size from the reply. A null stage
                    // code, builder or byte array returns quietly, with the stage left at setup
                    // and nothing queued.
                    if (hcpSendSlotCmd == null) return;
                    MultiCallback hcpSendSlotCmdBuilder = ActionClickListener.getInstance4().buildRequest(hcpSendSlotCmd, device.deviceId, device.getMaxPayloadSize(), device.session, streamParams);
                    if (hcpSendSlotCmdBuilder == null) return;
                    byte[][] hcpSendSlotCmdArr = (byte[][]) hcpSendSlotCmdBuilder.target;
                    if (hcpSendSlotCmdArr == null) return;
                    CommandRequest2 hcpSendSlotCmdRequest = new CommandRequest2(hcpSendSlotCmd, hcpSendSlotCmdArr);
                    device.commandThread.enqueue(hcpSendSlotCmdRequest);
                    device.notifyListeners("Total byte=" + device.currentTransfer.data.length + "bytes   PacketCount=" + device.currentTransfer.totalSlots);
                    // The stage moves to send-slots only after the request is queued, so the next
                    // reply accepted is the reply to that request.
                    device.currentTransfer.commandCode = hcpSendSlotCmd;
                }
            } else if (instruction == hcpSendSlotCmd) {
                Logger.log("BaseCtDevice", "processTransferWithResumeSupportSend> response stage 3");

                // A failed send-slots reply uses up one of currentTransfer.retries and rebuilds
                // the setup request. When none are left the transfer fails with status 3.
                if (!status) {
                    if (device.currentTransfer.retries > 0) {
                        // retry from the setup stage
                        device.currentTransfer.retries--;

                        // The setup code is looked up again, and the stage is rewound only when
                        // the lookup succeeds.
                        CommandCode resetStage = CommandCode.fromCodes((byte) 0x98, (byte) 0x02);

                        if (resetStage != null) {
                            device.currentTransfer.commandCode = resetStage;
                        }

                        // The transfer's id and type are copied back onto the device, and
                        // transferState is set to 1, before the setup request is rebuilt.
                        device.transferId = device.currentTransfer.transferId;

                        device.transferType = device.currentTransfer.type;
                        device.transferState = 1;

                        // A null data array is sent as size 0.
                        int size = device.currentTransfer.data != null ? device.currentTransfer.data.length : 0;

                        // setup transfer data
                        Object[] multiPktParams = new Object[]{size, device.currentTransfer.type & 0x7f, device.isSecureMode, false, device.transportLayer.getMaxPacketSize(), device.transportLayer.isAsync(), device.currentTransfer.data};

                        // re-setup file transfer params
                        final MultiCallback multiPktCmdBuilder = ActionClickListener.getInstance4().buildRequest(resetStage, device.deviceId, device.getMaxPayloadSize(), device.session, multiPktParams);
                        // multiPktParams holds the size, the type masked to its low seven bits
                        // (0x85 becomes 0x05), the secure-mode flag, a fixed false, the
                        // transport's packet limit, its async flag and the data. A null builder
                        // returns with the stage already rewound and nothing queued.
                        if (multiPktCmdBuilder == null) return;

                        byte[][] byteList = (byte[][]) multiPktCmdBuilder.target;

                        // This retry queues a CommandRequest, while the other requests in this
                        // method use CommandRequest2.
                        CommandRequest reqCommand = new CommandRequest(resetStage, byteList);
                        device.commandThread.enqueue(reqCommand);
                    } else {
                        // this callback will transfer the result to the main thread

                        device.notifyListeners("Bummer device cannot setup");

                        device.currentTransfer.status = 3;
                        mainHandler.post(new TransferNotifier(device, 0));
                    }
                } else {
                    // On success the slots are sent using the size from configWrapperList[0] and
                    // -1 as the first argument, the same form the shift-batch path uses. The stage
                    // then moves to send-complete to wait for the device's tally.
                    device.sendDataSlots(-1, (int) configWrapperList[0], false);
                    if (hcpSendCompleteCmd != null) device.currentTransfer.commandCode = hcpSendCompleteCmd;
                }
            } else if (instruction == hcpSendCompleteCmd) {
                // Any pending timeout is cancelled before the reply is examined, even when the
                // reply is then set aside because packets are still queued.
                if (device.timeoutTask != null) {
                    device.timeoutTask.cancel(true);
                }

                // With packets still queued the reply is dropped but the stage stays at
                // send-complete, so the next send-complete reply is processed.
                if (device.currentTransfer.pendingPackets > 0) {
                    device.notifyListeners("Packets left in queue " + device.currentTransfer.pendingPackets + " but rx a send complete");
                    return;
                }

                // Send-complete values: 0 a byte status, 1 the data length per slot, 2 the next
                // byte number, 3 the missing-byte offset.
                byte fileUpdateStatus = (byte) configWrapperList[0];
                int dataLength = (int) configWrapperList[1];
                int nextByteNumber = (int) configWrapperList[2];
                int missingByteOffset = (int) configWrapperList[3];

                device.notifyListeners("RetryBreak=" + true);

                Logger.log("BaseCtDevice", "Transfer send done");
                device.notifyListeners("Transfer send done");

                // fileUpdateStatus is a signed byte, so the failure codes compared below are
                // negative; 0 is the success path.
                if (fileUpdateStatus == 0) {
                    if (device.isSendingToDevice) {
                        // The slot counters advance by one segment only when isSendingToDevice is
                        // set. Otherwise bytesSent below is computed from the unchanged sentSlots.
                        device.currentTransfer.ackedSlots += device.currentTransfer.segmentSize;
                        device.currentTransfer.sentSlots += device.currentTransfer.segmentSize;
                    }

                    // The backup is taken after the slot counters change but before bytesSent is
                    // recomputed, so it holds the new slots with the old offset.
                    device.backupTransfer = device.cloneTransfer(device.currentTransfer);

                    // Example: sentSlots 4 and dataLength 1024 give 4096. With 3000 bytes of data
                    // the clamp below lowers it to 3000.
                    device.currentTransfer.bytesSent = device.currentTransfer.sentSlots * dataLength;

                    device.notifyListeners("NextByteNumber=" + nextByteNumber + " DataTransmitted=" + device.currentTransfer.bytesSent + "/" + device.currentTransfer.data.length);

                    // clamp to the data length
                    if (device.currentTransfer.bytesSent > device.currentTransfer.data.length) {
                        device.currentTransfer.bytesSent = device.currentTransfer.data.length;
                    }

                    // If bytes sent is larger than the target there is no more data to send
                    if (device.currentTransfer.maxBytes > 0 && device.currentTransfer.bytesSent >= device.currentTransfer.maxBytes) {
                        device.notifyListeners("Data already exists...End");

                        // mark transfer as completely sent
                        device.currentTransfer.status = 5;
                        mainHandler.post(new TransferNotifier(device, 0));

                        device.expectAdditionalInfoCallback();
                    } else {
                        // The send time is appended as a double.
                        device.currentTransfer.sendTimes.add((double) System.currentTimeMillis());

                        // number of bytes sent
                        int bytesPerSlot = device.currentTransfer.sentSlots * device.currentTransfer.batchSize;

                        if (bytesPerSlot > device.currentTransfer.data.length) {
                            bytesPerSlot = device.currentTransfer.data.length;
                        }

                        mainHandler.post(new TransferProgressTask(device, device.currentTransfer.transferId, bytesPerSlot, device.currentTransfer.data.length));

                        // The device's nextByteNumber is replaced by the local offset, so the
                        // shift request asks for the batch starting at bytesSent.
                        nextByteNumber = device.currentTransfer.bytesSent;

                        Logger.log("BaseCtDevice", "Do next shift");
                        // Both outcomes still queue a shift request. On completion, status 2 is
                        // posted first and the request below is marked not pending.
                        if (device.currentTransfer.bytesSent < device.currentTransfer.data.length) {
                            device.notifyListeners("Do next shift");
                        } else {
                            Logger.log("BaseCtDevice", "Finished");
                            device.notifyListeners("Finished");

                            // mark transfer as completely sent
                            device.currentTransfer.status = 2;
                            mainHandler.post(new TransferNotifier(device, 0));

                            device.expectAdditionalInfoCallback();
                        }

                        // This does a "Transfer Batch"
                        Object[] hcpShiftBatchData = {nextByteNumber};
                        MultiCallback hcpShiftBatchCmdBuilder = ActionClickListener.getInstance4().buildRequest(hcpShiftBatchStage, device.deviceId, device.getMaxPayloadSize(), device.session, hcpShiftBatchData);
                        // A null builder or byte array returns after progress, and any completion
                        // notice, has already been posted, leaving the stage at send-complete.
                        if (hcpShiftBatchCmdBuilder == null) return;
                        byte[][] hcpShiftBatchCmdArr = (byte[][]) hcpShiftBatchCmdBuilder.target;
                        if (hcpShiftBatchCmdArr == null) return;
                        CommandRequest2 hcpShiftBatchCmdRequest = new CommandRequest2(hcpShiftBatchStage, hcpShiftBatchCmdArr);
                        if (device.currentTransfer.status == 2) {
                            hcpShiftBatchCmdRequest.pending = false;
                        }
                        device.commandThread.enqueue(hcpShiftBatchCmdRequest);
                        device.notifyListeners("shifting " + hcpShiftBatchCmdRequest.pending);
                        // The stage becomes shift-batch so the shift reply is accepted next; a
                        // null stage code leaves it at send-complete.
                        if (hcpShiftBatchStage != null) device.currentTransfer.commandCode = hcpShiftBatchStage;
                    }
                    return;
                } else if (fileUpdateStatus == 16) {
                    Logger.log("BaseCtDevice", "Device already has this stuff... cancel send");
                    // Treated like the maxBytes early stop: the additional-info callback runs,
                    // status 5 is posted and no shift request is queued.
                    device.expectAdditionalInfoCallback();

                    device.currentTransfer.status = 5;
                    mainHandler.post(new TransferNotifier(device, 0));

                    return;
                } else if (fileUpdateStatus == -127) {
                    // Missing slots are sent again from the device's offset. The stage stays at
                    // send-complete, so the next reply goes through this accounting again.
                    Logger.log("BaseCtDevice", "Missing Slots", true);

                    device.sendDataSlots(missingByteOffset, dataLength, true);

                    if (hcpSendCompleteCmd != null) device.currentTransfer.commandCode = hcpSendCompleteCmd;
                } else {
                    // This is generally a fatal error
                    switch (fileUpdateStatus) {
                        // -124, -128 and -126 set the same status 3 as the other failures. -123
                        // and -122 set 7 and 8, the statuses the shift stage sets for its own
                        // abort codes.
                        case -124:
                            Logger.log("BaseCtDevice", "HCP File Transfer Not Allowed", true);
                            device.currentTransfer.status = 3;
                            break;

                        case -128:
                            Logger.log("BaseCtDevice", "General Failure", true);
                            device.currentTransfer.status = 3;
                            break;

                        case -126:
                            Logger.log("BaseCtDevice", "Invalid metadata", true);
                            device.currentTransfer.status = 3;
                            break;

                        case -123:
                            Logger.log("BaseCtDevice", "Abort", true);
                            device.currentTransfer.status = 7;
                            break;

                        case -125:
                            Logger.log("BaseCtDevice", "RR Channel Format Not Supported", true);
                            device.currentTransfer.status = 4;
                            break;

                        case -122:
                            Logger.log("BaseCtDevice", "Abort as playback interrupted", true);
                            device.currentTransfer.status = 8;
                            break;
                    }

                    // A code outside these cases leaves status as it was, yet TransferNotifier is
                    // still posted.
                    mainHandler.post((new TransferNotifier(device, 0)));

                    return;
                }
            } else if (instruction == hcpShiftBatchStage) {
                device.notifyListeners("RetryBreak=" + true);

                // Here the status arrives as an int, not as a byte as in the send-complete reply.
                int fileUpdateStatus = (int) configWrapperList[0];
                int nextByteNumber = (int) configWrapperList[1];

                // The reply to the final shift, queued after completion, ends here because status
                // is already 2.
                if (device.currentTransfer.status == 2) return; // We are done.

                // On failure, 133 and 134 abort with statuses 7 and 8. Otherwise, if all the data
                // was already sent, the transfer is reported finished with status 2, and only a
                // real shortfall fails with status 3.
                if (!status) {
                    if (fileUpdateStatus == 133) {
                        Logger.log("BaseCtDevice", "Shift send aborted", true);
                        device.currentTransfer.status = 7;
                        mainHandler.post(new TransferNotifier(device, 0));
                    } else if (fileUpdateStatus == 134) {
                        Logger.log("BaseCtDevice", "Shift send aborted as playback interrupted", true);
                        device.currentTransfer.status = 8;
                        mainHandler.post(new TransferNotifier(device, 0));
                    } else if (device.currentTransfer.bytesSent >= device.currentTransfer.data.length) {
                        Logger.log("BaseCtDevice", "Shift Send is > data length", true);
                        device.currentTransfer.status = 2;
                        mainHandler.post(new TransferNotifier(device, 0));
                    } else {
                        Logger.log("BaseCtDevice", "Shift fail", true);
                        device.currentTransfer.status = 3;
                        mainHandler.post(new TransferNotifier(device, 0));
                    }

                    return;
                }

                Logger.log("BaseCtDevice", "Shift send next batch");

                // The next batch starts from the device's nextByteNumber, and the stage returns to
                // send-complete. The cycle of send-complete then shift repeats until the data is
                // used up.
                device.sendDataSlots(-1, nextByteNumber, false);

                if (hcpSendCompleteCmd != null) device.currentTransfer.commandCode = hcpSendCompleteCmd;
            }
        }
    }
}
