/*
 * Runs one device-reply result on a handler thread, with kind choosing the handler and payload
 * carrying that reply's data. Each handler walks the listener set, skips devices not awaiting this
 * command or whose end-event handling consumed the reply, reports transfer progress, then moves
 * the device's connect flow forward according to its activeEvent. The Malcolm feature handler also
 * builds graphic EQ parameters from the last-used preset and queues them to the device, split into
 * several packets when one payload cannot hold them all. The certificate handler checks the SXFI
 * certificate against the active device's Bluetooth names and can bypass the check for excluded
 * MAC addresses.
 */
package app.dallevo;

import a2.ActionClickListener;
import app.pelvibex.GraphicEqControl;
import app.pelvibex.GraphicEqSetting;
import app.pelvibex.CommandCode;
import app.pelvibex.HeadProfileCommand;
import app.pelvibex.OutputDevice;
import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.device.DeviceActionTask;
import app.device.ProductConfig;
import app.device.SxfiDevice;
import app.device2.MultiCallback;
import app.equalizer.EQUtils;
import app.equalizer.EqEffectManager;
import app.equalizer.EqPreset;
import app.sdk.StringUtils;
import app.ui.callbacks.TaggedDelegate;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;
import app.pelvibex.EqBandTable;
import app.events.DeviceEventListener;
import logging.Logger;
import app.util.ActionResolver;
import app.enums.EnumMappings;

import android.os.Handler;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIProductMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class LeAudioConnectionManager implements Runnable {
    /**
     * 0 means Malcolm feature support, 1 means supported mode channels, 2 means active audio
     * output config, 3 means only logging the output config, and any other value means the SXFI
     * certificate check.
     */
    public final int kind;
    /**
     * By kind: an Integer feature mask, a TreeMap of mode name to Boolean, a TaggedDelegate whose
     * target is an OutputDevice, an OutputDevice, and for any other kind the certificate bytes.
     */
    public final Object payload;

    /**
     * Always kind 0; a null mask is accepted and treated as all bits set.
     */
    public LeAudioConnectionManager(Integer features, Set listeners, boolean success, boolean timedOut) {
        this.kind = 0;
        this.payload = features;
        this.listeners = listeners;
        this.success = success;
        this.timedOut = timedOut;
    }

    /**
     * General form; the caller must give a payload whose type matches kind, or run throws
     * ClassCastException.
     */
    public LeAudioConnectionManager(Set listeners, boolean success, Object payload, boolean timedOut, int kind) {
        this.kind = kind;
        this.listeners = listeners;
        this.success = success;
        this.payload = payload;
        this.timedOut = timedOut;
    }

    /**
     * Always kind 1; only the map becomes the payload and modeList is not stored.
     */
    public LeAudioConnectionManager(Set listeners, boolean success, ArrayList modeList, TreeMap map, boolean timedOut) {
        this.kind = 1;
        this.listeners = listeners;
        this.success = success;
        this.payload = map;
        this.timedOut = timedOut;
    }

    public final Set listeners;
    public final boolean success;
    public final boolean timedOut;

    private void onMalcolmFeatureSupport() {
        Integer features = (Integer) this.payload;
        // A null mask becomes -1 (all bits set), so a missing value counts as Malcolm supported;
        // for example 72 & 64 = 64 gives true and 8 & 64 = 0 gives false.
        int mask = features != null ? features : -1;
        for (CtDeviceWrapper listener : (Set<CtDeviceWrapper>) this.listeners) {
            CtDeviceWrapper2 device = listener.device;

            DeviceCommand command = DeviceCommand.GET_MALCOLM_FEATURE_SUPPORT;
            if (!CtDeviceWrapper2.isExpectedCommandResponse(device, command, "onMalcolmFeatureSupport"))
                continue;

            // Runs after the expected-response check, so end events are handled only for devices
            // that were waiting on this command.
            if (device.checkAndHandleEndEvent(this.timedOut))
                continue;

            CtDeviceWrapper2.notifyTransferProgress(device, command);

            // A failed or timed-out reply changes nothing for the device: no flags, no EQ send and
            // no next step.
            if (this.success && !this.timedOut) {
                // bit 6 of the feature mask flags Malcolm parameter support
                device.malcolmSupported = (mask & 64) == 64;
                Logger.getInstance().info("CtDeviceListener> onMalcolmFeatureSupport> Support Malcolm Param: " +
                        device.malcolmSupported);

                // The stored product for this address is marked ready and written back to the
                // app-wide device cache.
                ProductConfig config = SXFIDeviceManager.getInstance().findMyDeviceByUniqueId(device.address);
                if (config != null) {
                    config.ready = true;
                    ((Common) Common.appContext).updateCachedDevice(config);
                }
                device.malcolmPending = false;
                // the device's EQ support is known: later EQ changes go to it (PlaybackUpdateTask)
                device.geqReady = true;
                Boolean supported = device.malcolmSupported;
                ConcurrentHashMap.KeySetView<DeviceEventListener, ?> set = device.listeners;
                // With Malcolm support, the last-used EQ preset is pushed to the device; without
                // it, a device in event 8 is reported unsupported to every event listener, its GEQ
                // state is reset and the event-2 step below is skipped.
                if (supported != null && supported) {
                    Logger.debug("CtDeviceWrapper", "prepareAndSendGEQToDevice>", true);
                    EqPreset preset = EQUtils.getLastUsedEffect(Common.appContext);
                    float[] gains = preset.gains;
                    long lastUpdated = preset.lastUpdated;
                    Logger.debug("CtDeviceWrapper", StringUtils.logThenBuilder("CtDeviceWrapper", "prepareAndSendGEQToDevice> last updated gains: " + lastUpdated,
                            new boolean[]{true}, "prepareAndSendGEQToDevice> isGEQAppDataAvailable: ")
                            .append(EqEffectManager.getInstance().appDataAvailable)
                            .toString(), true);

                    // Sending happens only if the preset was saved at least once (lastUpdated
                    // above 0) or the EQ manager has app data.
                    if (lastUpdated > 0 || EqEffectManager.getInstance().appDataAvailable) {
                        if (device.ctDevice != null) {
                            Boolean supported2 = device.malcolmSupported;
                            if (supported2 != null && supported2) {
                                // Slot 0 holds the enable control at 1.0 and each gain follows one
                                // slot later, so 10 gains make 11 settings; EqBandTable.controls
                                // must have at least as many entries as there are gains.
                                GraphicEqSetting[] graphicEqParams = new GraphicEqSetting[gains.length + 1];
                                GraphicEqControl control = GraphicEqControl.GRAPHIC_EQ_ENABLE;
                                graphicEqParams[0] = new GraphicEqSetting(control, 1.0f);
                                String str = "";

                                for (int i = 0; i < gains.length; i++) {
                                    GraphicEqControl eqControl = EqBandTable.controls[i];
                                    float gain = gains[i];
                                    graphicEqParams[i + 1] = new GraphicEqSetting(eqControl, gain);

                                    str = ActionResolver.builderOf(str)
                                            .append(String.format(Locale.getDefault(), "%.2f ", gains[i]))
                                            .toString();
                                }

                                Logger.getInstance().info("CtDeviceWrapper> sendGEQToDevice> enable: true gains: " + str);

                                BaseCtDevice ctDevice = device.ctDevice;
                                if (ctDevice.commandThread != null) {
                                    // Nothing is queued unless the device has a command thread and
                                    // this code pair maps to a command.
                                    CommandCode cmd = CommandCode.fromCodes((byte) 18, (byte) -1);

                                    if (cmd != null) {
                                        Logger.info("BaseCtDevice", "setMalcolmParams> params: " + Arrays.toString(graphicEqParams));
                                        ActionClickListener.getInstance();
                                        ActionClickListener.resetField(cmd);

                                        // Payload size falls back to 16 while the device's maximum
                                        // is unknown, and 5 is taken off before fitting 6-unit
                                        // parameters.
                                        int max;
                                        int maxPayloadSize;
                                        if (ctDevice.commandThread == null) {
                                            Logger.warn("BaseCtDevice", "getMaxPayloadSize> device not connected!");
                                            maxPayloadSize = -1;
                                        } else {
                                            Integer payloadSize = ctDevice.maxPayloadSize;

                                            if (payloadSize == null) {
                                                Logger.warn("BaseCtDevice", "getMaxPayloadSize> we will be using device's minimum payload size first as we haven't queried the max payload size from device");
                                                maxPayloadSize = 16;
                                            } else {
                                                maxPayloadSize = payloadSize;
                                            }
                                        }
                                        max = maxPayloadSize - 5;

                                        // Worked numbers: with the fallback 16, max is 11 and
                                        // maxParams is 1, so each setting travels alone; with a
                                        // reported 64, max is 59 and maxParams is 9.
                                        int maxParams = max / 6;
                                        int length = graphicEqParams.length;

                                        // When all settings fit, a single request carries the
                                        // whole array with its count; a null request or payload
                                        // queues nothing.
                                        if (length <= maxParams) {
                                            Object[] requestArgs = {graphicEqParams, length};
                                            int n9 = ctDevice.getMaxPayloadSize();
                                            MultiCallback requestResult = ActionClickListener.getInstance4()
                                                    .buildRequest(cmd, ctDevice.deviceId, n9, ctDevice.session, requestArgs);
                                            if (requestResult != null) {
                                                byte[][] payloads = (byte[][]) requestResult.target;
                                                if (payloads != null) {
                                                    CommandRequest2 packet = new CommandRequest2(cmd, payloads);
                                                    ctDevice.commandThread.enqueue(packet);
                                                }
                                            }
                                        } else {
                                            Logger.info("BaseCtDevice", "setMalcolmParams> param count larger than max allowed for device, sending in multiple packets...");

                                            // With 11 settings and maxParams 9, the first chunk
                                            // holds settings 0 to 8 and the second holds 9 and 10,
                                            // each sent as its own request in order.
                                            for (int j = 0; j < length; ) {
                                                GraphicEqSetting[] chunkArray = new GraphicEqSetting[Math.min((length - j), maxParams)];

                                                // fill chunkArray until maxParams entries or the end of the params
                                                int k;
                                                // j moves forward inside the inner loop, and k ends
                                                // as the number of entries filled, which is sent as
                                                // the chunk's count.
                                                for (k = 0; k < maxParams; ) {
                                                    int source = j + 1;
                                                    chunkArray[k] = graphicEqParams[j];
                                                    k++;
                                                    j = source;
                                                    if (source >= length) {
                                                        break;
                                                    }
                                                }

                                                Object[] chunkArgs = {chunkArray, k};
                                                int chunkPayloadSize = ctDevice.getMaxPayloadSize();
                                                MultiCallback chunkResult = ActionClickListener.getInstance4()
                                                        .buildRequest(cmd, ctDevice.deviceId, chunkPayloadSize, ctDevice.session, chunkArgs);
                                                if (chunkResult != null) {
                                                    byte[][] chunkPayloads = (byte[][]) chunkResult.target;
                                                    if (chunkPayloads != null) {
                                                        CommandRequest2 chunkPacket = new CommandRequest2(cmd, chunkPayloads);
                                                        ctDevice.commandThread.enqueue(chunkPacket);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // After a send during event 8, the GEQ state is reset to end that
                                // event.
                                if (device.activeEvent == 8) {
                                    device.resetGeqState();
                                }
                            } else if (device.modeFlag) {
                                Logger.getInstance().info("CtDeviceWrapper> sendGEQToDevice> device does not support malcolm param");
                                // Tells every event listener that this device cannot take Malcolm
                                // params, then resets the GEQ state.
                                Iterator it = set.iterator();
                                while (it.hasNext()) {
                                    DeviceEventListener l = (DeviceEventListener) it.next();
                                    l.onDeviceUnsupported(device.getDeviceName());
                                }

                                device.resetGeqState();
                            }
                        } else {
                            Logger.getInstance().info("CtDeviceWrapper> sendGEQToDevice> CtDevice is NULL!");
                        }
                    }
                } else if (device.activeEvent == 8) {
                    Logger.getInstance().info("CtDeviceWrapper> GEQ not support on current device");
                    Iterator it2 = set.iterator();
                    while (it2.hasNext()) {
                        DeviceEventListener eventListener = (DeviceEventListener) it2.next();
                        eventListener.onDeviceUnsupported(device.getDeviceName());
                    }
                    device.resetGeqState();
                    continue;
                }

                // In event 2, a logged-in account starts personalization; otherwise the initial
                // personalization result is reported as cancelled.
                if (device.activeEvent == 2) {
                    if (SXFIAccountMgr.getInstance().isLoggedIn()) {
                        Logger.getInstance().info("CtDeviceListener> just connect, there is user logged in, current RR and HP!");
                        device.performPersonalization();
                        continue;
                    } else {
                        Logger.getInstance().info("CtDeviceListener> just connect, no user logged in, cancel sending RR and HP!");
                        device.handleInitialPersonalizationResult(0, false, true);
                        continue;
                    }
                }
            }
        }
    }

    private void onGetSupportedModeChannel() {
        for (CtDeviceWrapper listener : (Set<CtDeviceWrapper>) this.listeners) {
            // No end-event check here, so a timed-out reply goes to the retry path below.
            Object payload = this.payload;
            DeviceCommand command = DeviceCommand.GET_SUPPORTED_MULTI_RR_MODE_CHANNEL;
            CtDeviceWrapper2 device = listener.device;

            if (!CtDeviceWrapper2.isExpectedCommandResponse(device, command, "OnGetSupportedModeChannel"))
                continue;

            CtDeviceWrapper2.notifyTransferProgress(device, command);
            if (this.success && !this.timedOut) {
                Logger.getInstance().info("OnGetSupportedModeChannel> ");
                TreeMap modeMap = (TreeMap) payload;
                Iterator iterator = modeMap.keySet().iterator();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // Only modes mapped to true are added, in the TreeMap's sorted key order;
                    // every value must be a non-null Boolean or unboxing throws.
                    if ((Boolean) modeMap.get(key)) {
                        Logger.getInstance().info(key);
                        device.supportedModes.add(key);
                    }
                }

                int state = device.activeEvent;
                int personalizationState = 2;
                // Event 2 next reads the head profile selection if the device supports that
                // command, otherwise the active profile; event 3 sends head profile 1 instead.
                if (state == personalizationState) {
                    if (device.supportedCommands.contains(HeadProfileCommand.GET_MULTI_MODE_HEAD_PROFILE_SELECTION)) {
                        device.sendGetMultiModeHeadProfileSelection();
                    } else {
                        device.sendQueryActiveMultiModeProfile();
                    }
                } else if (state == 3) {
                    device.sendHeadProfileToDevice(1);
                }
                continue;
            }

            // A failed reply is retried only once: the query task is re-posted 500 ms later, and
            // any pending copy is removed first so two are not queued.
            int n4 = device.modeRetryCount;
            Handler handler = device.handler;
            DeviceActionTask queryTask = device.modeQueryTask;
            if (n4 < 1) {
                device.modeRetryCount = n4 + 1;
                Logger.getInstance().info("CtDeviceListener> retry querying get supported mode channel!");
                handler.removeCallbacks(queryTask);
                handler.postDelayed(queryTask, 500L);
                continue;
            }

            // On the second failure the pending retry is cancelled, modes are marked failed, a
            // firmware update warning is shown and the event is ended as if it timed out.
            Logger.getInstance().info("CtDeviceListener> retry counter limit reached, failed to get supported mode channel");
            handler.removeCallbacks(queryTask);
            device.modeFailed = true;
            device.modeFlag = false;
            device.showFirmwareUpdateWarning();
            device.checkAndHandleEndEvent(true);
        }
    }

    private void onGetActiveAudioOutputConfig() {
        for (CtDeviceWrapper listener : (Set<CtDeviceWrapper>) this.listeners) {
            Logger logger = Logger.getInstance();
            EnumMappings.appendAndLog(new StringBuilder("CtDeviceListener OnGetActiveAudioOutputConfig> isSuccess: ").append(this.success)
                    .append(", isTimeOut: "), this.timedOut, logger);
            DeviceCommand command = DeviceCommand.GET_ACTIVE_AUDIO_OUTPUT_CONFIG;
            CtDeviceWrapper2 device = listener.device;
            if (!CtDeviceWrapper2.isExpectedCommandResponse(device, command, "onGetActiveAudioOutputConfig")
                    || device.checkAndHandleEndEvent(this.timedOut))
                continue;

            CtDeviceWrapper2.notifyTransferProgress(device, command);
            // The config is stored whenever the payload is present, even if the reply reports
            // failure.
            TaggedDelegate result = (TaggedDelegate) this.payload;
            if (result != null) {
                device.audioOutputConfig = (OutputDevice) result.target;
            }
            int state = device.activeEvent;
            // In event 2 a failure falls back to querying the speaker output target; event 6
            // continues its own flow, and any other state just finishes the query.
            if (state == 2) {
                if (this.success) {
                    device.onActiveAudioOutputConfigReady();
                    continue;
                }
                device.sendQuerySpeakerOutputTarget();
                continue;
            }
            if (state == 6) {
                device.continueAfterAudioOutputConfig();
                continue;
            }
            device.finishAudioOutputConfigQuery();
        }
    }

    private void logAudioOutputConfig() {
        // Logs once for each listener and takes no device action.
        for (CtDeviceWrapper ctDeviceWrapper : (Set<CtDeviceWrapper>) this.listeners) {
            Logger.trace("CtDeviceWrapper", "isSuccess: " + this.success + ", audioOutputConfigEnum: " + ((OutputDevice) this.payload) + ", isTimeOut: " + this.timedOut);
        }
    }

    private void onSxfiCertificateQuery() {
        for (CtDeviceWrapper listener : (Set<CtDeviceWrapper>) this.listeners) {
            Logger.debug("CtDeviceWrapper", "onDeviceInfoV2SXFICertificateQuery> isChecksumVerified: " + this.success, true);
            DeviceCommand command = DeviceCommand.GET_SXFI_CERTIFICATE;
            CtDeviceWrapper2 device = listener.device;
            if (!CtDeviceWrapper2.isExpectedCommandResponse(device, command, "onDeviceInfoV2SXFICertificateQuery")
                    || device.checkAndHandleEndEvent(this.timedOut))
                continue;

            CtDeviceWrapper2.notifyTransferProgress(device, command);
            // The MAC used is the device's activeMac, or, when that is null or empty, the active
            // playback device's address.
            SxfiDevice activeDevice = DeviceManager.getInstance().activeDevice;
            String mac = device.activeMac;
            boolean certValid;
            if (activeDevice != null) {
                if (mac == null || mac.isEmpty()) {
                    mac = activeDevice.productInfo.getAddress();
                }
                Logger.debug("CtDeviceWrapper",
                        StringUtils.concat("onDeviceInfoV2SXFICertificateQuery> device active mac: ", mac), true);
                SXFIProductMapping mapping = activeDevice.getProductMapping();
                if (mapping != null) {
                    List<String> btDetectedNames = mapping.getBTDetectedNames();
                    if (btDetectedNames != null) {
                        Iterator<String> iterator = btDetectedNames.iterator();
                        certValid = false;
                        // stop at the first Bluetooth name whose certificate checks out
                        while (iterator.hasNext()) {
                            String btName = iterator.next();
                            // Each Bluetooth name the product mapping detects is tried with the
                            // certificate bytes; only a result of 100 counts as valid.
                            certValid = SXFIAccountMgr.getInstance().isSXFICertValid((byte[]) this.payload, btName, mac) == 100;
                            Logger.debug("CtDeviceWrapper",
                                    "onDeviceInfoV2SXFICertificateQuery> classicBtName: " + btName
                                    + ", isSXFICertValid: " + certValid, true);
                            if (certValid) {
                                break;
                            }
                        }
                    } else {
                        // A null name list, a null mapping or no active device all leave the
                        // certificate invalid.
                        certValid = false;
                    }
                } else {
                    Logger.trace("CtDeviceWrapper", "onDeviceInfoV2SXFICertificateQuery> product mapping is null");
                    certValid = false;
                }
            } else {
                Logger.debug("CtDeviceWrapper",
                        "onDeviceInfoV2SXFICertificateQuery> no active playback device connected.", true);
                certValid = false;
            }
            Logger.debug("CtDeviceWrapper", EnumMappings.appendBoolean("onDeviceInfoV2SXFICertificateQuery> SXFI Cert Valid: ", certValid),
                    true);
            // An invalid result can still be overridden when this device's own product mapping
            // excludes its MAC, with colons stripped before the lookup.
            SXFIProductMapping productMapping = device.sxfiDevice.getProductMapping();
            if (!certValid && productMapping != null && mac != null) {
                Logger.debug("CtDeviceWrapper", StringUtils.concat("onDeviceInfoV2SXFICertificateQuery> mac: ", mac), true);
                if (productMapping.isExcludeSXFICertCheck(mac.replaceAll(":", ""))) {
                    Logger.debug("CtDeviceWrapper",
                            "onDeviceInfoV2SXFICertificateQuery> SXFI Cert validation to be bypassed. We will set internal flag to be valid.",
                            true);
                    certValid = true;
                } else {
                    Logger.debug("CtDeviceWrapper",
                            "onDeviceInfoV2SXFICertificateQuery> SXFI Cert validation should not be bypassed as it is not within the excluded mac address range.",
                            true);
                }
            }
            device.sxfiCertValid = certValid;
            // A valid certificate resumes the flow for events 2, 5 or 3; in other states nothing
            // further is done.
            if (certValid) {
                int state = device.activeEvent;
                if (state == 2) {
                    device.proceedAfterCertCheck();
                    continue;
                }
                if (state == 5) {
                    device.resumeAfterCertCheck();
                    continue;
                }
                if (state == 3) {
                    device.completeCertCheck();
                }
                continue;
            }
            // An invalid certificate clears sxfiReady and ends the current event as if it timed
            // out.
            device.sxfiReady = false;
            device.checkAndHandleEndEvent(true);
        }
    }

    @Override
    public final void run() {
        // Kinds 0 to 3 must match the payload types above; any other value runs the certificate
        // check, which casts the payload to bytes.
        switch (this.kind) {
            case 0:
                onMalcolmFeatureSupport();
                break;
            case 1:
                onGetSupportedModeChannel();
                break;
            case 2:
                onGetActiveAudioOutputConfig();
                break;
            case 3:
                logAudioOutputConfig();
                break;
            default:
                onSxfiCertificateQuery();
                break;
        }
    }
}
