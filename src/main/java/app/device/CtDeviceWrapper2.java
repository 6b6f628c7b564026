package app.device;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.connection.ConnectionState;
import app.dallevo.DeviceCommand;
import app.dallevo.SxfiDevice;
import app.device2.MultiCallback;
import app.device2.TaskDispatcher;
import app.head.HeadDataTypes;
import app.events.DeviceEventListener;
import app.firmware.FirmwareVersion;
import app.pelvibex.ButtonFunction;
import app.pelvibex.CommandCode;
import app.pelvibex.OutputDevice;
import app.pelvibex.PacketDispatcher;
import app.pelvibex.PressState;
import app.transfer.TransferTask;
import app.usb.UsbDeviceTransport;
import logging.Logger;
import sxfi.device.SXFIDeviceManager;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIFirmwareInfo;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The session with one connected SXFI device: owns its CT device (app.dallevo.SxfiDevice), keeps
 * what the device reported, and runs the events the app starts on it (0 none, 2 initial
 * personalization setup, 3 head profile, 4 headphone data, 5 firmware update, 6 SXFI on/off,
 * 7 button state query, 8 EQ gains). Each send marks the pending DeviceCommand; the response
 * tasks check it with isExpectedCommandResponse and carry the event on.
 */
public final class CtDeviceWrapper2 {
    public final app.device.SxfiDevice device;
    public final app.device.SxfiDevice sxfiDevice;
    public SxfiDevice ctDevice;
    public final CtDeviceWrapper ctDeviceListener;
    public final String deviceName;
    public final String address;
    public String cacheKey;
    public final SXFIProductTransport transport;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ConcurrentHashMap.KeySetView<DeviceEventListener, Boolean> listeners = ConcurrentHashMap.newKeySet();

    // session and event state
    public int activeEvent;
    /** The event the running transfer belongs to (2 setup, 3 head profile, 4 headphone data, 5 firmware). */
    public int activeFlow;
    public int eventFlag;
    public boolean eventReady;
    public boolean initialized;
    public boolean connected;
    public boolean ctConnected;
    public boolean linkReady;
    public boolean isConnected;
    public boolean ready;
    /** 1 once the device's last event completed (SXFIDeviceManager.isActiveDeviceEventRunning), 0 while one runs. */
    public int sessionState;
    public ConnectionState connectionState = ConnectionState.DISCONNECTED;
    public DeviceCommand pendingCommand;
    public DeviceEventListener sessionCallback;
    public DeviceEventListener listener;
    /** The front screen's callback (BaseActivity.sessionCallback): firmware and transfer results go to it. */
    public MultiCallback callback;
    public OnCompleteListener productRegistrationListener = new ProductStatusListener(0, this);
    public boolean allowSend = true;
    public boolean usbPending;
    public boolean updating;
    public boolean isStopped;

    // what the device reported
    /** The USB product id of the device (0 for other transports). */
    public int deviceId;
    public int productId;
    public String productCode;
    public String authId;
    public String activeMac;
    public String headphoneId;
    public String fwVersionString;
    public FirmwareVersion firmwareVersion;
    public ArrayList supportedCommands;
    public ArrayList supportedModes = new ArrayList();
    public ArrayList<String> supportedWirelessCommands;
    public ArrayList wirelessCommands;
    public ArrayList relayCommands;
    public ArrayList relayDevices = new ArrayList();
    public ArrayList sxfiFeatures;
    public ArrayList speakerOutputTargets;
    public ArrayList supportedChannels;
    public ArrayList modeChannelList;
    public ArrayList multiModeHeadProfiles;
    public ArrayList mvVersionList = new ArrayList();
    public ArrayList headProfileList;
    public ArrayList outputMasks;
    public OutputDevice outputTarget;
    public OutputDevice audioOutputConfig;
    public Object headProfileData;
    public boolean effectEnabled;
    public boolean sxfiEnabled;
    public boolean sxfiReady;
    public boolean sxfiCertValid;
    public boolean sxfiButtonSupported;
    public boolean hwPlusSupported;
    public boolean hwPlusRequested;
    public boolean pcgSupported;
    public boolean multiHeadProfileSupported;
    public boolean defaultHeadProfileExist;
    public Boolean malcolmSupported;
    public boolean malcolmPending;
    public boolean geqReady;
    public boolean synchronousMode;
    public boolean autoConnectEnabled;
    public boolean chargerConnected;
    public boolean phoneChargingSupported;
    public boolean batteryCheckEnabled;
    public boolean batteryCheckNeeded;
    public boolean earbudReady;
    public boolean earbudInfoPending;
    public boolean modeAvailable;
    public boolean modeFailed;
    public boolean modeFlag;
    public boolean shouldShowSxfiModePrompt;
    public String activeMode;
    public String activeModeChannel;
    public String selectedMode;
    public String registerMode;
    public int superXfiIndex = -1;
    public int playPauseIndex = -1;
    public int nextTrackIndex = -1;
    public int prevTrackIndex = -1;

    // retries and deferred steps
    public int retryCount;
    public int retryCounter;
    public int queryRetryCount;
    public int modeRetryCount;
    public int rrRetryCount;
    public boolean queryCompleted;
    public boolean queryFailed;
    public boolean queryPending;
    public final DeviceActionTask modeQueryTask = new DeviceActionTask(this, 1);
    public final DeviceActionTask getMultiRrModeEnableTask = new DeviceActionTask(this, 11);
    public final DeviceActionTask retryTask = new DeviceActionTask(this, 9);
    public final DeviceActionTask relayConnectedDevicesTask = new DeviceActionTask(this, 3);
    public final DeviceActionTask connectTimeoutTask = new DeviceActionTask(this, 4);
    public final DeviceActionTask earbudConnectionInfoTask = new DeviceActionTask(this, 6);
    public final DeviceActionTask authIdRetryTask = new DeviceActionTask(this, 7);
    public final DeviceActionTask activeModeChannelTask = new DeviceActionTask(this, 9);
    public final DeviceActionTask headProfileRetryTask = new DeviceActionTask(this, 0);
    public final DeviceActionTask sxfiFeaturesRetryTask = new DeviceActionTask(this, 10);
    /** Asks the cloud for the head profile data again (TaskDispatcher, while the SDK answers 104). */
    public final Runnable retryRunnable = () -> sendHeadProfileToDevice(1);
    public boolean fwWarningShown;
    public boolean headphoneSent;
    public boolean userProfileSent;

    // firmware
    public SXFIFirmwareInfo firmwareInfo;
    public List<SXFIFirmwareInfo> firmwareInfoList;
    public boolean firmwareInfoLoaded;
    public boolean firmwareUpdateRequired;
    public boolean fwCheckDone;
    public boolean fwCheckInProgress;
    public boolean suppressContinue;
    public String requestedFwVersion;
    public int nextFwAction;
    public Object updateCheckResult;

    // transfers and personalization
    public final ArrayList<TransferTask> transferTasks = new ArrayList<>();
    public int transferKind = 1;
    public int totalFileCount;
    public boolean typeOneTransferred;
    public String formatName;
    public Object hpCompData;
    public boolean hpCompExpected;
    public boolean hpCompReceived;
    public boolean isPersonalizing;
    public boolean isPersonalizationInformed;
    public int personalizationPercentage;
    public int basePersonalizationPercentage;
    public long personalizingStartTime;
    public int progressPercent;
    public boolean personalizationRequired;
    public boolean personalizationPending;
    public boolean personalizationReady;
    public int personalizationState;
    public String personalizationDeviceId;
    public boolean pendingPersonalization;
    public boolean setupRequired;
    public String setupInfoId;

    public CtDeviceWrapper2(app.device.SxfiDevice device, String name) {
        this.device = device;
        this.sxfiDevice = device;
        this.deviceName = name;
        this.transport = device.transport;
        this.address = device.uniqueId;
        this.cacheKey = device.uniqueId;
        this.ctDeviceListener = new CtDeviceWrapper(this);
        if (device.productInfo instanceof UsbDeviceTransport) {
            this.deviceId = ((UsbDeviceTransport) device.productInfo).productId;
            this.productId = this.deviceId;
        }
        if (device.productInfo != null) {
            this.ctDevice = new SxfiDevice(device.productInfo, Common.appContext);
            this.ctDevice.listeners.add(this.ctDeviceListener);
        }
    }

    public static boolean isExpectedCommandResponse(CtDeviceWrapper2 wrapper, DeviceCommand command, String tag) {
        if (wrapper.pendingCommand != command) {
            Logger.log("CtDeviceWrapper", tag + "> not the expected response, waiting for " + wrapper.pendingCommand, true);
            return false;
        }
        return true;
    }

    /** The reply to command came: nothing is pending any more. */
    public static void notifyTransferProgress(CtDeviceWrapper2 wrapper, DeviceCommand command) {
        if (wrapper.pendingCommand == command) {
            wrapper.pendingCommand = null;
        }
    }

    /**
     * A personalization's success is told once its head profile went (its transfer, kind 3, ran)
     * and no transfer is left; a failure is told at once (TransferSetResultTask).
     */
    public static boolean isReadyToHandlePersonalizationResult(CtDeviceWrapper2 wrapper) {
        return wrapper.transferTasks.isEmpty() && wrapper.transferKind == 3;
    }

    public final String getDeviceName() {
        return this.deviceName;
    }

    public final String getFirmwareVersionString() {
        return this.fwVersionString;
    }

    public final ArrayList getHeadProfileList() {
        return this.headProfileList;
    }

    public final boolean isSxfiHwPlusDevice() {
        return this.device.isHardwarePlus();
    }

    public final boolean isPendingDisconnect() {
        return this.isStopped;
    }

    /** A head profile is ready to send when the user has a global (active) head profile. */
    public static boolean isHeadProfileReady() {
        return SXFIAccountMgr.getInstance().getGlobalHeadProfile() != null;
    }

    public final boolean isSxfiCertified() {
        return this.sxfiCertValid;
    }

    public final boolean isSxfiCertNotRequiredOrValid() {
        return !this.device.isHardware() || this.sxfiCertValid;
    }

    public final void registerCtDeviceInfoListener(DeviceEventListener l) {
        if (l != null) {
            this.listeners.add(l);
        }
    }

    public final void unregisterCtDeviceInfoListener(DeviceEventListener l) {
        if (l != null) {
            this.listeners.remove(l);
        }
    }

    public final void setConnectionState(ConnectionState state) {
        this.connectionState = state;
    }

    public final void setIsPersonalizing(String deviceId, boolean personalizing) {
        this.isPersonalizing = personalizing;
        this.personalizationDeviceId = deviceId;
        if (personalizing) {
            this.personalizingStartTime = SystemClock.elapsedRealtime();
            this.isPersonalizationInformed = false;
        }
    }

    public final void setSxfiEnabled(boolean enabled) {
        this.sxfiEnabled = enabled;
    }

    public final void setSynchronousMode(boolean enabled) {
        this.synchronousMode = enabled;
        send(DeviceCommand.SET_SYNCHRONOUS_MODE, CommandCode.SET_SYNCHRONOUS_MODE, Boolean.valueOf(enabled));
    }

    // ---- sending ----

    /** Marks command pending and sends code; false when there is no CT device or link. */
    public final boolean send(DeviceCommand command, CommandCode code, Object... args) {
        if (this.ctDevice == null) {
            Logger.log("CtDeviceWrapper", "send " + command + "> CtDevice is NULL!", true);
            return false;
        }
        this.pendingCommand = command;
        return this.ctDevice.sendCommand(code, args);
    }

    public final void sendQueryProductInfo() {
        send(DeviceCommand.GET_GENERAL_INFO, CommandCode.GET_GENERAL_INFO);
    }

    public final void sendQueryFirmwareVer() {
        send(DeviceCommand.GET_FW_VERSION, CommandCode.GET_FW_VER, Integer.valueOf(0));
    }

    public final void sendQueryFirmwareVerString() {
        send(DeviceCommand.GET_FW_VER_STR, CommandCode.GET_FW_VER_STR);
    }

    public final void sendQueryDeviceSerialNumber() {
        send(DeviceCommand.GET_SERIAL_NUM, CommandCode.GET_SERIAL_NUM);
    }

    public final void sendQueryDeviceProdAuthId() {
        send(DeviceCommand.GET_AUTH_ID, CommandCode.GET_AUTH_ID);
    }

    public final void sendSXFICertificateQuery() {
        send(DeviceCommand.GET_SXFI_CERTIFICATE, CommandCode.GET_SXFI_CERT);
    }

    public final void sendQuerySuperXFiControlInfo() {
        send(DeviceCommand.QUERY_CAPABILITIES, CommandCode.GET_SXFI_CAPABILITIES);
    }

    public final void sendGetSXFIFeatures() {
        send(DeviceCommand.GET_SXFI_FEATURES, CommandCode.GET_SXFI_FEATURES);
    }

    public final void querySubFeatureSupport() {
        send(DeviceCommand.GET_MALCOLM_FEATURE_SUPPORT, CommandCode.GET_MALCOLM_FEATURE_SUPPORT);
    }

    public final void sendQuerySpeakerOutputTarget() {
        send(DeviceCommand.SPEAKER_OUTPUT_TARGET, CommandCode.GET_SPEAKER_OUTPUT_TARGET);
    }

    public final void sendGetActiveAudioOutputConfig() {
        send(DeviceCommand.GET_ACTIVE_AUDIO_OUTPUT_CONFIG, CommandCode.GET_ACTIVE_AUDIO_OUTPUT_CONFIG);
    }

    public final void sendGetActiveAudioConfigOutput() {
        sendGetActiveAudioOutputConfig();
    }

    public final void requestActiveAudioOutputConfig() {
        sendGetActiveAudioOutputConfig();
    }

    public final void sendGetEarbudConnectionInfo() {
        this.earbudInfoPending = true;
        send(DeviceCommand.GET_EARBUD_CONNECTION_INFO, CommandCode.GET_EARBUD_CONNECTION_INFO);
    }

    public final void sendGetMultiModeHeadProfileEnable() {
        send(DeviceCommand.GET_MULTI_RR_MODE_ENABLE, CommandCode.GET_MULTI_MODE_HEAD_PROFILE_ENABLE);
    }

    public final void checkMultiModeHeadProfileEnable() {
        sendGetMultiModeHeadProfileEnable();
    }

    public final void sendGetMultiModeHeadProfileSelection() {
        send(DeviceCommand.GET_MULTI_MODE_HEAD_PROFILE_SELECTION, CommandCode.GET_MULTI_MODE_HEAD_PROFILE_SELECTION);
    }

    public final void sendGetSupportedMultiModeChannel(ArrayList channels) {
        if (channels == null || channels.isEmpty()) {
            return;
        }
        send(DeviceCommand.GET_SUPPORTED_MULTI_RR_MODE_CHANNEL, CommandCode.GET_SUPPORTED_HEAD_PROFILE_MODE_CHANNEL, channels);
    }

    public final void sendQueryActiveMultiModeProfile() {
        send(DeviceCommand.GET_ACTIVE_MULTI_RR_MODE_CHANNEL, CommandCode.GET_ACTIVE_MULTI_MODE_HEAD_PROFILE_CHANNEL);
    }

    public final void sendSetActiveMultiMode(String mode) {
        this.selectedMode = mode;
        // the mode set is the active one from now on; a failed set asks the headset again
        this.activeModeChannel = mode;
        send(DeviceCommand.SET_ACTIVE_MULTI_RR_MODE, CommandCode.SET_ACTIVE_MULTI_MODE_HEAD_PROFILE, mode);
    }

    public final void sendQueryRelayDeviceControlSupport() {
        send(DeviceCommand.GET_RELAY_DEV_CONTROL_SUPPORT, CommandCode.GET_RELAY_DEVICE_CONTROL_SUPPORT);
    }

    public final void sendExitConnectionMode() {
        send(DeviceCommand.SET_CONNECTION_MODE, CommandCode.EXIT_CONNECTION_MODE);
    }

    public final void sendGetButtonState() {
        sendQueryGetHWButton();
    }

    /** Asks for the state of the SXFI hardware button (0x26/0x08). */
    public final void sendQueryGetHWButton() {
        if (this.superXfiIndex < 0) {
            send(DeviceCommand.GET_HW_BTN_SUPPORT, CommandCode.GET_HW_BTN_SUPPORT);
            return;
        }
        send(DeviceCommand.GET_HW_BTN_STATE, CommandCode.GET_HW_BTN, ButtonFunction.SUPERXFI);
    }

    /** Maps the SXFI button on (single press) or off (0x26/0x07). */
    public final void sendSetButtonState(boolean enabled) {
        send(DeviceCommand.SET_HW_BTN_STATE, CommandCode.SET_HW_BTN, ButtonFunction.SUPERXFI, enabled ? PressState.ON_OR_PRESSED : PressState.OFF);
    }

    public final void sendSxfiButtonState() {
        sendSetButtonState(this.sxfiEnabled);
    }

    public final void sendSetSXFIEnableState() {
        send(DeviceCommand.SET_SXFI_ENABLED_STATE, CommandCode.SET_SXFI_ENABLED_STATE, Boolean.valueOf(this.sxfiEnabled));
    }

    public final void sendHeadProfileToDevice(int kind) {
        sendHeadProfileToDevice(kind, new Object[0]);
    }

    public final void sendHeadProfileToDevice(int kind, boolean force) {
        if (force) {
            this.transferKind = 1;
        }
        sendHeadProfileToDevice(kind, new Object[0]);
    }

    /** Queues the head profile files (the SDK's SXFIDeviceData list, or one file's bytes) and sends them. */
    public final void sendHeadProfileToDevice(int kind, byte[] data, ArrayList list) {
        ArrayList payloads = new ArrayList();
        if (list != null) {
            for (Object item : list) {
                payloads.add(item instanceof com.fennolor.sxfireadyhostsdk.SXFIDeviceData
                        ? ((com.fennolor.sxfireadyhostsdk.SXFIDeviceData) item).getData() : item);
            }
        }
        if (payloads.isEmpty() && data != null) {
            payloads.add(data);
        }
        if (!payloads.isEmpty()) {
            addTransferTask(new TransferTask(2, null, payloads));
        }
        sendHeadProfileToDevice(kind, new Object[0]);
    }

    /**
     * Starts the head profile transfer (kind 3 continues a running one): the head profile tasks
     * queued go to the device through the 0x98 file transfer.
     */
    public final void sendHeadProfileToDevice(int kind, Object[] extra) {
        Logger.log("CtDeviceWrapper", "sendHeadProfileToDevice> kind: " + kind, true);
        if (this.ctDevice == null) {
            return;
        }
        if (kind == 1) {
            // first the user's head profile data, per channel layout and sampling rate, from the
            // cloud through the SDK: TaskDispatcher queues what comes and sends it on as kind 4
            SXFIAccountMgr.getInstance().getHeadProfileData(this.authId, HeadDataTypes.dataTypes, HeadDataTypes.sampleRates, -1, null, true, new TaskDispatcher(0, this));
            return;
        }
        // kind 3: the personalization's progress over its files (TransferProgressTask)
        this.transferKind = 3;
        this.totalFileCount = TransferTask.countTotal(this.transferTasks);
        startTransferTask();
    }

    /**
     * Asks the cloud for the active headphone's data (hcp3) through the SDK: the MultiCallback
     * queues what comes as a kind 5 transfer and sends it (eventFlag 1, events 2 and 4); in event 2
     * the head profile follows. Until that transfer fails the headphone data counts as in place
     * (hpCompExpected), which a personalization's success needs.
     */
    public final void sendHeadphoneToDevice() {
        this.headphoneSent = true;
        this.hpCompExpected = true;
        this.eventFlag = 1;
        this.formatName = "hcp3";
        SXFIAccountMgr.getInstance().getHeadphoneData(this.authId, this.headphoneId, this.formatName, new MultiCallback(3, this));
    }

    public final void sendUserProfile() {
        this.userProfileSent = true;
        startTransferTask();
    }

    public final void addTransferTask(TransferTask task) {
        this.transferTasks.add(task);
    }

    /** Sends the files still to go of the first queued task to the device. */
    public final void startTransferTask() {
        if (this.ctDevice == null || this.transferTasks.isEmpty()) {
            return;
        }
        TransferTask task = this.transferTasks.get(0);
        int index = task.results.size();
        byte[] data = task.getData(index);
        if (data == null) {
            task.pendingCount = 0;
            this.transferTasks.remove(0);
            handleDataTransferFailure();
            return;
        }
        this.activeFlow = this.activeEvent;
        if (task.dataType == 1) {
            // kind 2: the firmware's progress dialog (TransferProgressTask)
            this.transferKind = 2;
            this.typeOneTransferred = true;
        }
        // The task's files go to the device's queue together. The device counts their results
        // (BaseCtDevice.isMaxRetriesReached): the task's last file is flagged as the last one.
        this.ctDevice.maxRetries = task.pendingCount;
        this.ctDevice.retryCount = 0;
        this.ctDevice.transferData(task.dataType, data, 0);
        for (int i = index + 1; i < index + task.pendingCount; i++) {
            this.ctDevice.transferData(task.dataType, task.getData(i), 0);
        }
    }

    // ---- events ----

    public final void setActiveCtDeviceEvent(int event) {
        this.activeEvent = event;
        this.sessionState = 0;
        this.eventReady = this.ctDevice != null && this.ctDevice.commandThread != null;
    }

    public final void setCurrentEvent(int event) {
        this.activeEvent = event;
    }

    public final void notifyActiveEventChanged(int event) {
        this.activeEvent = event;
        notifyListenersRefresh();
    }

    public final void notifyListenersRefresh() {
        for (DeviceEventListener l : this.listeners) {
            l.onRefresh();
        }
    }

    /** Connects the CT link if it is down, else runs the active event at once. */
    public final void checkConnectingState() {
        if (this.ctDevice == null) {
            return;
        }
        if (this.ctDevice.commandThread == null) {
            connectCTProtocol();
        } else {
            proceedAfterCertCheck();
        }
    }

    public final void checkConnectingMode() {
        send(DeviceCommand.GET_CONNECTION_MODE, CommandCode.GET_CONNECTION_MODE);
    }

    public final void connectCTProtocol() {
        this.handler.post(new DeviceActionTask(this, 5));
    }

    /** Starts the initial setup event; false when there is no CT device to run it on. */
    public final boolean startInitPersonalizationSetupEvent(String caller) {
        Logger.log("CtDeviceWrapper", "startInitPersonalizationSetupEvent> " + caller, true);
        if (this.ctDevice == null) {
            return false;
        }
        this.queryCompleted = false;
        setActiveCtDeviceEvent(2);
        checkConnectingState();
        return true;
    }

    public final void startGeqGainsEvent() {
        setActiveCtDeviceEvent(8);
        checkConnectingState();
    }

    public final void startHeadProfileEvent() {
        setActiveCtDeviceEvent(3);
        checkConnectingState();
    }

    public final boolean startHeadphoneCompEvent() {
        if (this.ctDevice == null) {
            return false;
        }
        this.headphoneSent = false;
        setActiveCtDeviceEvent(4);
        checkConnectingState();
        return true;
    }

    /** After the SXFI capabilities: the firmware string (then version and update check) once, then the active headphone. */
    public final void startDeviceSecondarySetup() {
        if (this.fwCheckDone) {
            sendQueryActiveHeadphoneInfo();
        } else {
            sendQueryFirmwareVerString();
        }
    }

    /** GET_ACTIVE_HP_INFO (0x6f/0x06); its reply goes on with the Malcolm feature query. */
    public final void sendQueryActiveHeadphoneInfo() {
        send(DeviceCommand.GET_ACTIVE_HP_INFO, CommandCode.GET_ACTIVE_HP_INFO);
    }

    /**
     * Runs the step the active event starts with, once the link is up. A BLE headset's events 2, 3
     * and 5 first check its SXFI certificate; the certificate reply's handler goes on with them.
     */
    public final void proceedAfterCertCheck() {
        if (!this.sxfiCertValid && this.transport == SXFIProductTransport.BLE
                && (this.activeEvent == 2 || this.activeEvent == 3 || this.activeEvent == 5)) {
            checkSxfiCert();
            return;
        }
        switch (this.activeEvent) {
            case 2:
                sendQueryProductInfo();
                break;
            case 3:
                sendHeadProfileToDevice(1);
                break;
            case 4:
                sendQuerySuperXFiControlInfo();
                break;
            case 5:
                startFirmwareUpdate();
                break;
            case 6:
                sendSetSXFIEnableState();
                break;
            case 7:
                sendQueryGetHWButton();
                break;
            case 8:
                querySubFeatureSupport();
                break;
            default:
                break;
        }
    }

    public final void resumeAfterCertCheck() {
        proceedAfterCertCheck();
    }

    public final void completeCertCheck() {
        this.sxfiCertValid = true;
        proceedAfterCertCheck();
    }

    /** The certificate check starts with the Bluetooth MAC address (0x60/0x02); its reply asks for the certificate. */
    public final void checkSxfiCert() {
        send(DeviceCommand.GET_BT_MAC_ADDR, CommandCode.GET_BT_MAC_ADDR);
    }

    public final void onCertCheckFailed(boolean notify) {
        this.sxfiCertValid = false;
        if (notify) {
            for (DeviceEventListener l : this.listeners) {
                l.onDeviceUnsupported(this.deviceName);
            }
        }
        completeEvent(false);
    }

    /** Ends the active event: true when the reply timed out and the event was ended. */
    public final boolean checkAndHandleEndEvent(boolean timedOut) {
        if (!timedOut) {
            return false;
        }
        this.pendingCommand = null;
        completeEvent(false);
        return true;
    }

    public final void completeEvent(boolean success) {
        int event = this.activeEvent;
        this.activeEvent = 0;
        // 1: no event runs on the device, the manager may start the next one
        this.sessionState = 1;
        DeviceEventListener callback = this.sessionCallback;
        if (callback != null) {
            callback.onEventCompleted(event, success);
        }
        // and the listeners registered on the session, each once
        for (DeviceEventListener l : this.listeners) {
            if (l != callback) {
                l.onEventCompleted(event, success);
            }
        }
    }

    public final void finishFlow(boolean success) {
        this.activeFlow = 0;
        completeEvent(success);
    }

    public final void resetGeqState() {
        this.malcolmPending = false;
        this.geqReady = true;
        completeEvent(true);
    }

    public final void resetState() {
        this.pendingCommand = null;
        this.queryCompleted = false;
        this.queryFailed = false;
        this.queryPending = false;
        this.retryCount = 0;
        this.retryCounter = 0;
    }

    public final void handleCommandFailure() {
        this.pendingCommand = null;
        completeEvent(false);
    }

    public final void handleDataTransferFailure() {
        this.transferTasks.clear();
        this.transferKind = 1;
        handlePersonalizationResult(false);
    }

    public final void handlePersonalizationResult(boolean success) {
        this.isPersonalizing = false;
        setConnectionState(success ? ConnectionState.PERSONALIZING_SUCCESS : ConnectionState.CONNECTED);
        completeEvent(success);
    }

    public final void handleInitialPersonalizationResult(int code, boolean partial, boolean success) {
        this.personalizationRequired = !success;
        this.isPersonalizing = false;
        setConnectionState(success ? ConnectionState.PERSONALIZING_SUCCESS : ConnectionState.CONNECTED);
        completeEvent(success);
    }

    /** The headphone data first, then the head profile (MultiCallback, TransferSetResultTask). */
    public final void performPersonalization() {
        setIsPersonalizing(this.address, true);
        sendHeadphoneToDevice();
    }

    /** Tells the screens that personalization was interrupted (it needs the location permission). */
    public static void postPersonalizationInterruptedNotification() {
        SXFIDeviceManager.notifyPersonalizationInterrupted(SXFIDeviceManager.getInstance());
    }

    public final void onHeadProfileTransferFinished(int status, boolean success) {
        if (!success) {
            handleDataTransferFailure();
        } else {
            handlePersonalizationResult(true);
        }
    }

    public final void onHpCompTransferFinished(boolean success) {
        this.hpCompReceived = success;
        this.hpCompExpected = false;
        handlePersonalizationResult(success);
    }

    public final void onPromptAccepted() {
        this.shouldShowSxfiModePrompt = false;
        this.sxfiEnabled = true;
        sendSetSXFIEnableState();
    }

    public final void notifyHeadProfileNotReady() {
        for (DeviceEventListener l : this.listeners) {
            l.onProfileChecked();
        }
    }

    // steps of the initial setup, each continuing with the next query
    public final void continueAfterSerialNumber() {
        sendQueryDeviceProdAuthId();
    }

    public final void continueAfterDeviceType() {
        sendQuerySuperXFiControlInfo();
    }

    public final void continueAfterSxfiFeatures() {
        sendQuerySpeakerOutputTarget();
    }

    public final void continueAfterSpeakerOutputTarget() {
        sendGetMultiModeHeadProfileSelection();
    }

    public final void handleSpeakerOutputTarget() {
        continueAfterSpeakerOutputTarget();
    }

    public final void continueWithoutEarbudInfo() {
        this.earbudInfoPending = false;
        continueAfterSpeakerOutputTarget();
    }

    public final void continueAfterHeadProfileSelection() {
        sendQueryActiveMultiModeProfile();
    }

    public final void onActiveAudioOutputConfigReady() {
        sendQuerySpeakerOutputTarget();
    }

    public final void continueAfterAudioOutputConfig() {
        sendQuerySpeakerOutputTarget();
    }

    public final void finishAudioOutputConfigQuery() {
        completeEvent(true);
    }

    // ---- firmware ----

    /** Asks the cloud for the firmware list of this product at its current version. */
    public final void checkFirmwareUpdate() {
        this.fwCheckInProgress = true;
        this.firmwareInfo = null;
        String productKey = this.productId != 0 ? Integer.toHexString(this.productId).toUpperCase() : null;
        SXFIAccountMgr.getInstance().getFWListByProductAndVersion(productKey, this.authId, this.fwVersionString, new FwListCompleteHandler(this));
    }

    /** Starts downloading the offered firmware; false when there is none to download. */
    public final boolean startFirmwareDownload() {
        if (this.firmwareInfo == null) {
            return false;
        }
        // the update goes on to the transfer once the file is in (FwDownloadHandler)
        this.nextFwAction = 1;
        SXFIAccountMgr.getInstance().downloadFirmware(this.firmwareInfo, new FwDownloadHandler(this));
        return true;
    }

    public final void startFirmwareUpdate() {
        this.nextFwAction = 1;
        if (this.firmwareInfo == null) {
            checkFirmwareUpdate();
        } else {
            startFirmwareDownload();
        }
    }

    public final void handleFirmwareInstallResult(boolean success) {
        this.firmwareUpdateRequired = !success;
        completeEvent(success);
    }

    public final void showFirmwareUpdateWarning() {
        this.fwWarningShown = true;
        this.ctDeviceListener.notifyFirmwareState(this.fwVersionString, this.cacheKey);
    }

    /** Setup (event 2) goes on with serial number, authentication id, relay support and SXFI capabilities. */
    public final void continueSetupAfterFWUpdateCheck() {
        this.fwCheckInProgress = false;
        this.fwCheckDone = true;
        if (this.activeEvent == 2) {
            sendQueryDeviceSerialNumber();
        } else {
            completeEvent(true);
        }
    }

    public final void disconnectAndCleanupDevice() {
        this.isStopped = true;
        if (this.ctDevice != null) {
            this.ctDevice.disconnect();
            PacketDispatcher.unregister(this.ctDevice.responseDispatcher);
        }
        this.listeners.clear();
        setConnectionState(ConnectionState.DISCONNECTED);
        // the manager's session with the device ends with it (BLE callers reconnect only once none is active)
        if (SXFIDeviceManager.getInstance().activeDevice == this) {
            SXFIDeviceManager.getInstance().setActiveCtDevice(null);
        }
    }
}
