/*
 * Gives CtDeviceListener a base that does nothing: every callback in the class has an empty body,
 * so a caller extends it, overrides only the device events it needs, and every other event is
 * dropped without effect. The class holds no fields and no state, so calls can come in any order
 * and any number of times without changing anything. Many callbacks come in pairs that differ only
 * by a trailing int sequence (or cmdTaskID) argument. The two bodies of each pair are independent,
 * and neither forwards to the other.
 */
package com.fennolor.libs.devicemanager.ctcomm.base.impl;

import androidx.annotation.Keep;

import com.fennolor.libs.devicemanager.ctcomm.ControlInfo;
import com.fennolor.libs.devicemanager.ctcomm.CtAudioOutputConfig;
import com.fennolor.libs.devicemanager.ctcomm.CtDevice;
import com.fennolor.libs.devicemanager.ctcomm.CtDeviceConstant;
import com.fennolor.libs.devicemanager.ctcomm.CtSensorFusionData;
import com.fennolor.libs.devicemanager.ctcomm.CtSensorRawData;
import com.fennolor.libs.devicemanager.ctcomm.FileResume;
import com.fennolor.libs.devicemanager.ctcomm.MalcolmParam;
import com.fennolor.libs.devicemanager.ctcomm.PlaybackDeviceSlave;

import listener.CtDeviceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

@Keep
public abstract class CtDeviceListenerImpl implements CtDeviceListener
{

    //=======================================================================================================
    // Connection Control/Status
    //=======================================================================================================

    @Override
    public void onConnectStatus(boolean connected)
    {
    }
    /**
     * Empty, like onConnectStatus above. Nothing here records whether the device is connected, so
     * a subclass that tracks link state has to override both methods and keep that state itself.
     */
    @Override
    public void onDisconnectStatus(boolean connected)
    {
    }

    /**
     * The three flags arrive separately and are all discarded. The base sets no rule for combining
     * success, isAlive and isAck, so that is left to the override.
     */
    @Override
    public void OnGetSlavesAliveState(boolean success, boolean isAlive, boolean isAck)
    {
    }

    /**
     * The support list is neither stored nor changed here, so this base holds no reference to it
     * after the call returns.
     */
    @Override
    public void OnGetRelayControlSupport(ArrayList<CtDeviceConstant.RelayControlEnum> support, boolean isAck)
    {
    }

    /**
     * OnGetConnectionMode has two overloads, with and without channelID, and each has its own
     * empty body. A subclass that overrides only the three-argument form never sees calls made
     * through the two-argument one.
     */
    @Override
    public void OnGetConnectionMode(CtDeviceConstant.ConnectionModeEnum mode, boolean isSlaveMode, int channelID)
    {
    }

    @Override
    public void OnGetConnectionMode(CtDeviceConstant.ConnectionModeEnum mode, boolean isSlaveMode)
    {
    }

    /**
     * Same split as OnGetConnectionMode: to catch both kinds of call, the channelID form and the
     * plain form of OnExitConnectionMode must each be overridden.
     */
    @Override
    public void OnExitConnectionMode(boolean isSlaveMode, boolean isAck, int channelID)
    {
    }

    @Override
    public void OnExitConnectionMode(boolean isSlaveMode, boolean isAck)
    {
    }

    //=======================================================================================================
    // Command Dispatch Control/Callback
    //=======================================================================================================

    @Override
    public void onControlRequest(boolean send)
    {
    }

    /**
     * Only an isOK flag is passed, so this call alone cannot tell which setting the ack belongs
     * to. Any matching to an earlier request is up to the override.
     */
    @Override
    public void onCommitSettingAck(boolean isOK)
    {
    }

    @Override
    public void onFactoryResetAck(boolean isOK)
    {
    }

    /**
     *
     * @param feature feature flag value
     */
    @Override
    public void onHardwareControlFeature(int feature)
    {
    }

    public void onUnavailableFeature(CtDeviceConstant.UnavailableFeatureType type, int unavailableValue)
    {
    }

    /**
     * The feature int is passed through uninterpreted. The base applies no mask or lookup to it,
     * so any decoding belongs in the override.
     */
    @Override
    public void onAdvancedControlFeature(int feature)
    {
    }

    @Override
    public void onAdvancedControl2Feature(int card)
    {
    }

    /**
     * The card value is passed again next to subfeature, so an override can pair the two without
     * storing anything from onAdvancedControl2Feature.
     */
    @Override
    public void onAdvancedControl2SubFeature(int card, int subfeature)
    {
    }

    //=======================================================================================================
    // Miscellaneous
    //=======================================================================================================

    @Override
    public void onFeatureGroupSupport(boolean supported, boolean groupAnd, boolean additionalSupport, boolean enable, boolean setVoiceFeedback)
    {
    }

    @Override
    public void onBluetoothAutoConnect(boolean enable)
    {
    }

    /**
     * The Ack form adds gotValue next to status, and the base reads neither. An override decides
     * what a false in either one means.
     */
    @Override
    public void onBluetoothAutoConnectAck(boolean status, boolean gotValue)
    {
    }

    @Override
    public void OnSetHeadTrackingEnable(boolean status, boolean setValue)
    {
    }

    @Override
    public void OnSetHeadProfileTransferInfo(boolean status, boolean setValue)
    {
    }

    @Override
    public void OnSetRelayDeviceUserID(boolean setSuccess, boolean setValue)
    {
    }

    /**
     * The firmware parts arrive as separate ints, while onFirmwareVersion below gives a String,
     * and the base joins neither. An override that wants a display value builds it itself, e.g.
     * major 2 and minor 5 as "2.5".
     */
    @Override
    public void onFirmwareInfo(int hw, int model, int major, int minor, CtDeviceConstant.MCUType type)
    {
    }

    @Override
    public void onFirmwareVersion(String version)
    {
    }

    @Override
    public void onBatteryStatusSupport(int supported)
    {
    }

    /**
     * minimum and maximum are passed through unchecked and not kept. A subclass that wants to
     * scale later onBatteryLevel values has to store them, e.g. a level of 30 on a range of 0 to
     * 60 is (30 - 0) / (60 - 0), half of the range.
     */
    @Override
    public void onBatteryLevelSupport(int supported, int minimum, int maximum)
    {
    }

    @Override
    public void onBatteryLevel(int level)
    {
    }

    @Override
    public void onBatteryStatus(int status)
    {
    }

    @Override
    public void onNumChannelsControl(int channel)
    {
    }

    @Override
    public void onHardwareButtonStatusSupport(int supported)
    {
    }

    @Override
    public void onHardwareButtonSupport(int mask)
    {
    }

    @Override
    public void onHardwareButtonStatus(int mask)
    {
    }


    /**
     * supportedActions is a long, wider than the int masks above. An override that narrows it to
     * int drops the upper 32 bits.
     */
    @Override
    public void onHardwareButtonGetV2(CtDeviceConstant.HardwareButtonID ID, long supportedActions, boolean isOK, int sequence)
    {
    }

    @Override
    public void onHardwareButtonGetV2(CtDeviceConstant.HardwareButtonID ID, long supportedActions, boolean isOK)
    {
    }
    @Override
    public void onHardwareButtonGetEnableStatesV2(long enableBitMask)
    {
    }

    /**
     * supportedCount arrives next to the array and is not checked against its length. An override
     * that loops should stop at the smaller of the two, because indexing past the array's end
     * throws ArrayIndexOutOfBoundsException, and a null array throws NullPointerException.
     */
    @Override
    public void onHardwareButtonSupportV2(int supportedCount, CtDevice.HardwareButtonIDFlag[] supportedHWButtons, boolean isOk, int sequence)
    {
    }

    @Override
    public void onHardwareButtonSupportV2(int supportedCount, CtDevice.HardwareButtonIDFlag[] supportedHWButtons, boolean isOk)
    {
    }

    @Override
    public void onHardwareButtonSupportedStatesV2(int hardwareButtonID, int supportedCount, int[] supportedStates)
    {
    }

    @Override
    public void onHardwareButtonEnableState(int mask)
    {
    }

    @Override
    public void onHardwareButtonSetV2(boolean status, CtDeviceConstant.HardwareButtonID ID, CtDeviceConstant.HardwareButtonState state, boolean setValue, int sequence)
    {
    }
    @Override
    public void onHardwareButtonSetV2(boolean status, CtDeviceConstant.HardwareButtonID ID, CtDeviceConstant.HardwareButtonState state, boolean setValue)
    {
    }

    @Override
    public void onHardwareButtonAck(CtDeviceConstant.HardwareButtonID hwID, CtDeviceConstant.HardwareButtonState state, boolean status)
    {
    }

    public void onAudioLevel(int channel, int level, boolean status, int sequence, float level1)
    {
    }

    @Override
    public void onAudioLevelAck(int channel, int level, boolean status, int sequence, float level1, boolean gotValue)
    {
    }

    @Override
    public void onAudioMute(int channel, boolean value)
    {
    }

    /**
     * No per-channel mute state is kept, so a subclass that mirrors mute must key its own store by
     * the channel int from both onAudioMute and this Ack.
     */
    @Override
    public void onAudioMuteAck(int channel, boolean value, boolean status)
    {
    }

    /**
     * The base never iterates controlInfos, so an empty or null array causes no failure here. An
     * override that loops over it must handle both cases.
     */
    @Override
    public void onAudioControlInfo(ControlInfo[] controlInfos)
    {
    }

    @Override
    public void onDeviceMode(CtDeviceConstant.DeviceModeID useSBXEnable, int value)
    {
    }

    @Override
    public void onDeviceModeAck(CtDeviceConstant.DeviceModeID value, boolean status)
    {
    }

    @Override
    public void onDeviceDisplayTimeAck(int hour, boolean gotValue)
    {
    }

    @Override
    public void onDeviceDisplayTime(int hour)
    {
    }

    /**
     * OnSetResetReference, OnSetZeroReference, OnSetResetSensorFusion and OnSetEnableCalibration
     * each come as a pair, with and without sequence. Because both bodies are empty, a subclass
     * has to override the form the caller uses, or both forms.
     */
    @Override
    public void OnSetResetReference(boolean status, boolean setValue, int sequence)
    {
    }
    @Override
    public void OnSetResetReference(boolean status, boolean setValue)
    {
    }

    @Override
    public void OnSetZeroReference(boolean status, boolean setValue, int sequence)
    {
    }
    @Override
    public void OnSetZeroReference(boolean status, boolean setValue)
    {
    }
    @Override
    public void OnSetResetSensorFusion(boolean status, boolean setValue, int sequence)
    {
    }
    @Override
    public void OnSetResetSensorFusion(boolean status, boolean setValue)
    {
    }

    @Override
    public void OnSetEnableCalibration(boolean success, boolean enable, int sequence)
    {
    }
    @Override
    public void OnSetEnableCalibration(boolean success, boolean enable)
    {
    }

    /**
     * A second onMalcolmParams that takes a sequence, and a four-argument onMalcolmFeatureSupport,
     * sit near the end of the class. They are far apart in the file but behave like every other
     * pair here.
     */
    @Override
    public void onMalcolmParams(MalcolmParam[] params)
    {
    }

    @Override
    public void onMalcolmFeatureSupport(boolean success, boolean gotValue, int supportedFeature)
    {
    }

    @Override
    public void onSetMalcolmParamsAck(MalcolmParam[] malcolmParams, boolean success, boolean gotValue)
    {
    }

    @Override
    public void OnGetSensorFusionData(CtSensorFusionData sensorFusionData)
    {
    }

    /**
     * pSupportedChannelMap is a TreeMap, so unless it was built with a Comparator, iteration
     * follows String natural order, e.g. "ch10" comes before "ch2", whatever order the entries
     * were put in.
     */
    @Override
    public void OnGetSupportedModeChannel(boolean ok, ArrayList<String> pSupportedModeList, TreeMap<String, Boolean> pSupportedChannelMap, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnGetSupportedModeChannel(boolean ok, ArrayList<String> pSupportedModeList, TreeMap<String, Boolean> pSupportedChannelMap, boolean gotValue)
    {
    }

    @Override
    public void OnGetMultiRRModeEnable(boolean ok, ArrayList<String> pModeList, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnGetMultiRRModeEnable(boolean ok, ArrayList<String> pModeList, boolean gotValue)
    {
    }

    @Override
    public void OnSetMultiRRModeEnable(boolean ok, boolean setValue, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnSetMultiRRModeEnable(boolean ok, boolean setValue, boolean gotValue)
    {
    }

    @Override
    public void OnGetActiveMultiRRModeChannel(boolean ok, String pActiveMode, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnGetActiveMultiRRModeChannel(boolean ok, String pActiveMode, boolean gotValue)
    {
    }

    @Override
    public void OnSetActiveMultiRRMode(boolean ok, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnSetActiveMultiRRMode(boolean ok, boolean gotValue)
    {
    }

    @Override
    public void OnGetEnableEUVolumeLimit(boolean ok, boolean enable, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnGetEnableEUVolumeLimit(boolean ok, boolean enable, boolean gotValue)
    {
    }

    @Override
    public void OnSetEnableEUVolumeLimit(boolean ok, boolean setValue, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnSetEnableEUVolumeLimit(boolean ok, boolean setValue, boolean gotValue)
    {
    }

    @Override
    public void onAudioPromptState(CtDeviceConstant.AudioPromptState flag)
    {
    }

    @Override
    public void onAudioPromptStateAck(CtDeviceConstant.AudioPromptState flag, boolean status)
    {
    }

    @Override
    public void OnSuperXFiControl( CtDevice.SuperXFiControlInfo pInfo, boolean bOK )
    {
    }

    /**
     * Here the tracking argument is named cmdTaskID rather than sequence, but the overload rule is
     * the same: the bOK-only form and this one are separate empty bodies.
     */
    @Override
    public void OnSuperXFiControl( CtDevice.SuperXFiControlInfo pInfo, boolean bOK, int cmdTaskID )
    {
    }

    /**
     * HashMap iteration order is unspecified, so an override should look up each SensorType by key
     * rather than rely on entry order. get returns null for a sensor type that has no entry.
     */
    @Override
    public void OnGetSensorRawData(HashMap<CtDeviceConstant.SensorType, CtSensorRawData> pSensorRawData, int cmdTaskID)
    {
    }

    @Override
    public void OnSetSynchronousMode(boolean ok, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnSetSynchronousMode(boolean ok, boolean gotValue)
    {
    }

    @Override
    public void OnGetHeadTrackingVersion(int version, boolean status, boolean getValue, int sequence)
    {
    }
    @Override
    public void OnGetHeadTrackingVersion(int version, boolean status, boolean getValue)
    {
    }

    @Override
    public void OnGetChannelConfiguration(boolean success, int channelConfig, boolean gotValue, int sequence)
    {
    }
    @Override
    public void OnGetChannelConfiguration(boolean success, int channelConfig, boolean gotValue)
    {
    }

    @Override
    public void OnGetSupportedFeaturesMode(boolean success, ArrayList<String> pSupportedModeList, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnGetSupportedFeaturesMode(boolean success, ArrayList<String> pSupportedModeList, boolean gotValue)
    {
    }

    @Override
    public void OnGetActiveFeatureMode(boolean success, String pActiveMode, boolean canSwitchArray, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnGetActiveFeatureMode(boolean success, String pActiveMode, boolean canSwitchArray, boolean gotValue)
    {
    }

    @Override
    public void OnSetActiveFeatureMode(boolean ok, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnSetActiveFeatureMode(boolean ok, boolean gotValue)
    {
    }

    @Override
    public void OnGetSpeakerOutputTarget(ArrayList<CtDeviceConstant.SpeakerOutputTargetSelectionControl> pSpeakerOutputTargetSelectionControl, boolean success, boolean status, int sequence)
    {
    }

    @Override
    public void OnGetSpeakerOutputTarget(ArrayList<CtDeviceConstant.SpeakerOutputTargetSelectionControl> pSpeakerOutputTargetSelectionControl, boolean success, boolean status)
    {
    }

    @Override
    public void OnDeleteHeadphone(boolean ok, boolean status, int sequence)
    {
    }

    @Override
    public void OnDeleteHeadphone(boolean ok, boolean status)
    {
    }

    @Override
    public void OnGetActiveHeadphoneInfo(boolean ok, String activeHeadphone, String headphoneInfo, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnGetActiveHeadphoneInfo(boolean ok, String activeHeadphone, String headphoneInfo, boolean gotValue)
    {
    }

    /**
     * transferData arrives as a raw byte[] next to its type and status enums, and the base neither
     * parses nor stores it. An override that keeps the bytes beyond the call can copy them with
     * Arrays.copyOf, so the copy stays independent of the array it was given.
     */
    @Override
    public void OnGetTransferWithResume(int bufferID, boolean status, byte[] transferData, CtDeviceConstant.DataTransferTypeIDEnum transferDataType, CtDeviceConstant.DataTransferStatus transferStatus, int sequence)
    {
    }

    @Override
    public void OnGetTransferWithResume(int bufferID, boolean status, byte[] transferData, CtDeviceConstant.DataTransferTypeIDEnum transferDataType, CtDeviceConstant.DataTransferStatus transferStatus)
    {
    }

    @Override
    public void OnGetSXFIControlSupport(ArrayList<CtDeviceConstant.SXFIControlEnum> pSXFIControlSupport, boolean success, int sequence)
    {
    }

    @Override
    public void OnGetSXFIControlSupport(ArrayList<CtDeviceConstant.SXFIControlEnum> pSXFIControlSupport, boolean success)
    {
    }

    @Override
    public void OnSetSXFIActiveChannel(boolean ok, int channel, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnSetSXFIActiveChannel(boolean ok, int channel, boolean gotValue)
    {
    }

    /**
     * Unlike most callbacks here, the TV box callbacks come only in a form without a sequence
     * argument, so one override per method catches every call.
     */
    @Override
    public void OnSetTVBoxInputSource(boolean status, boolean gotValue)
    {
    }
    @Override
    public void OnGetTVBoxInputSource(CtDeviceConstant.TVBoxInputSource inputSource, boolean status, boolean gotValue)
    {
    }

    @Override
    public void OnGetTVBoxControlSupport(ArrayList<CtDeviceConstant.TVBoxControlEnum> pTVBoxControlSupport, boolean success)
    {
    }

    @Override
    public void OnGetTVBoxSourcePlaybackFormat(CtDeviceConstant.TVBoxPlaybackFormat inputSource, CtDeviceConstant.TVBoxVideoResolution outputResolution, int horizontalRefreshRate, int verticalRefreshRate, String info, boolean success, boolean gotValue)
    {
    }

    /**
     * OnTransferSetResult has four overloads, formed by including or leaving out long maxBuffer
     * and int sequence, so catching every result means overriding all four. Java chooses between
     * the two five-argument forms by static type: an int fifth argument selects the int sequence
     * form, and a long selects maxBuffer.
     */
    @Override
    public void OnTransferSetResult(int bufferID, CtDeviceConstant.DataTransferResult transferResult, CtDeviceConstant.DataTransferTypeIDEnum dataTypeID, boolean status, long maxBuffer, int sequence)
    {
    }

    @Override
    public void OnTransferSetResult(int bufferID, CtDeviceConstant.DataTransferResult transferResult, CtDeviceConstant.DataTransferTypeIDEnum dataTypeID, boolean status, int sequence)
    {
    }

    @Override
    public void OnTransferSetResult(int bufferID, CtDeviceConstant.DataTransferResult transferResult, CtDeviceConstant.DataTransferTypeIDEnum dataTypeID, boolean status, long maxBuffer)
    {
    }

    @Override
    public void OnTransferSetResult(int bufferID, CtDeviceConstant.DataTransferResult transferResult, CtDeviceConstant.DataTransferTypeIDEnum dataTypeID, boolean status)
    {
    }

    @Override
    public void OnFileTransferStarted(CtDeviceConstant.DataTransferTypeIDEnum dataTypeID, int sequence)
    {
    }

    @Override
    public void OnFileTransferStarted(CtDeviceConstant.DataTransferTypeIDEnum dataTypeID)
    {
    }

    /**
     * Both chunk counts are ints passed unchecked. An override that computes a percentage should
     * use floating point, e.g. 3 of 8 gives 3 * 100.0 / 8 = 37.5, while int 3 / 8 * 100 gives 0. A
     * totalChunkSize of zero needs a guard before dividing.
     */
    @Override
    public void OnTransferWithResumeProgress(int bufferID, CtDeviceConstant.DataTransferTypeIDEnum resumeDataTypeID, int currentChunkSize, int totalChunkSize, FileResume fileResume, int sequence)
    {
    }

    @Override
    public void OnTransferWithResumeProgress(int bufferID, CtDeviceConstant.DataTransferTypeIDEnum resumeDataTypeID, int currentChunkSize, int totalChunkSize, FileResume fileResume)
    {
    }

    @Override
    public void OnGetLanguageControlSupport(ArrayList<CtDeviceConstant.LanguageControlEnum> pLanguageControlSupport, boolean success, int sequence)
    {
    }

    @Override
    public void OnGetLanguageControlSupport(ArrayList<CtDeviceConstant.LanguageControlEnum> pLanguageControlSupport, boolean success)
    {
    }

    @Override
    public void OnGetCurrentActiveLanguage(String pActiveLanguage, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnGetCurrentActiveLanguage(String pActiveLanguage, boolean gotValue)
    {
    }

    @Override
    public void OnSetCurrentActiveLanguage(boolean ok, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnSetCurrentActiveLanguage(boolean ok, boolean gotValue)
    {
    }

    @Override
    public void OnQueryLanguageSupported(ArrayList<String> pSupportedLanguage, boolean ok, int sequence)
    {
    }

    @Override
    public void OnQueryLanguageSupported(ArrayList<String> pSupportedLanguage, boolean ok)
    {
    }

    public void onDataRead(byte[] data, int size)
    {
    }

    @Override
    public void onDeviceInfo(CtDeviceConstant.Model prodID, CtDeviceConstant.Vendor venID, int ver1, int ver2)
    {
    }

    @Override
    public void onSDCardPlaybackMode(CtDeviceConstant.SDCardPlaybackMode playbackMode)
    {
    }

    /**
     * Both sizes are longs. Used space is totalSpace minus availableSpace, e.g. 32000 and 12000
     * give 20000, and doing this in long avoids int overflow for large values.
     */
    @Override
    public void onSDCardMemoryInfo(long totalSpace, long availableSpace)
    {
    }

    @Override
    public void onSDCardRecordingFileInfo(String recordingFileInfo)
    {
    }

    @Override
    public void onSDCardRecordingFolderName(String recordingFolderName)
    {
    }

    @Override
    public void onSDCardRecordingElapseTime(int recordingFileElapseTime)
    {
    }

    @Override
    public void onSDCardRecordingRemainingTime(int recordingFileRemainingTime)
    {
    }

    @Override
    public void onSDCardPlaybackFileInfo(String playbackFileInfo)
    {
    }

    @Override
    public void onSDCardPlaybackFolderName(String playbackFolderName)
    {
    }

    @Override
    public void onSDCardPlaybackElapseTime(int playbackFileElapseTime)
    {
    }

    @Override
    public void OnGetRelayConnectedDevices(ArrayList<PlaybackDeviceSlave> connectedDevicesInfo, boolean ok)
    {
    }

    public void OnGetRelayDeviceProductName(int channelID, String productName, boolean ok, boolean gotValue)
    {
    }

    @Override
    public void OnGetSupportedAudioOutputConfig(boolean status, ArrayList<CtAudioOutputConfig> supportedAudioOutputList, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnGetSupportedAudioOutputConfig(boolean status, ArrayList<CtAudioOutputConfig> supportedAudioOutputList, boolean gotValue)
    {
    }

    @Override
    public void OnGetActiveAudioOutputConfig(boolean status, CtAudioOutputConfig pActiveAudoOutputConfig, boolean gotValue, int sequence)
    {
    }

    @Override
    public void OnGetActiveAudioOutputConfig(boolean status, CtAudioOutputConfig pActiveAudoOutputConfig, boolean gotValue)
    {
    }

    @Override
    public void OnRebootRelayDevice(boolean ok, boolean gotValue)
    {
    }

    @Override
    public void OnResetAllSlavesDevices(boolean ok, boolean gotValue)
    {
    }

    @Override
    public void OnResetSlaveUSB(int channelID, boolean ok, boolean gotValue)
    {

    }

    /**
     * The keys of deviceInfo are not defined in this class. get returns null for any absent key,
     * so an override checks the result before using it.
     */
    @Override
    public void onGetDeviceConnectionInfo(CtDeviceConstant.WirelessAudioOperationMode operationMode, HashMap<String, String> deviceInfo, boolean ok, boolean gotValue, int sequence)
    {

    }
    @Override
    public void onGetDeviceConnectionInfo(CtDeviceConstant.WirelessAudioOperationMode operationMode, HashMap<String, String> deviceInfo, boolean ok, boolean gotValue)
    {

    }

    @Override
    public void onGetWirelessAudioDeviceType(CtDeviceConstant.WirelessAudioDeviceType deviceType, boolean ok, boolean gotValue, int sequence)
    {

    }

    @Override
    public void onGetWirelessAudioDeviceType(CtDeviceConstant.WirelessAudioDeviceType deviceType, boolean ok, boolean gotValue)
    {

    }

    @Override
    public void OnGetWirelessAudioControlSupport(ArrayList<CtDeviceConstant.WirelessAudioControlEnum> pWirelessAudioControlSupport, boolean ok)
    {

    }

    /**
     * Each onDeviceInfoV2 query callback below splits one result into typed arguments plus
     * isSuccess, and each comes with and without sequence, so the same two-form rule applies to
     * all of them.
     */
    @Override
    public void onDeviceInfoV2GeneralInfoQuery(int infoPropertyFlag, int hardwareRevision, int productID, int vendorID, int reserved, boolean isSuccess, int sequence)
    {

    }
    @Override
    public void onDeviceInfoV2GeneralInfoQuery(int infoPropertyFlag, int hardwareRevision, int productID, int vendorID, int reserved, boolean isSuccess)
    {

    }

    @Override
    public void onDeviceInfoV2FirmwareStringQuery( String firmwareString, boolean isSuccess, int sequence) {

    }

    @Override
    public void onDeviceInfoV2FirmwareStringQuery( String firmwareString, boolean isSuccess) {

    }

    @Override
    public void onDeviceInfoV2DeviceClassQuery( int deviceClass, boolean isSuccess, int sequence) {

    }

    @Override
    public void onDeviceInfoV2DeviceClassQuery( int deviceClass, boolean isSuccess) {

    }

    @Override
    public void onDeviceInfoV2FirmwareVersionQuery(int firmwareFlags, CtDevice.FirmwareVersion firmwareVersion, int microSeconds, boolean isSuccess, int sequence) {

    }

    @Override
    public void onDeviceInfoV2FirmwareVersionQuery(int firmwareFlags, CtDevice.FirmwareVersion firmwareVersion, int microSeconds, boolean isSuccess) {

    }

    @Override
    public void onDeviceInfoV2AuthenticationIDQuery(String authenticationID, boolean isSuccess, int sequence) {

    }

    @Override
    public void onDeviceInfoV2AuthenticationIDQuery(String authenticationID, boolean isSuccess) {

    }

    @Override
    public void onDeviceInfoV2SerialNumberQuery( String serialNumber, boolean isSuccess, int sequence) {

    }

    @Override
    public void onDeviceInfoV2SerialNumberQuery( String serialNumber, boolean isSuccess) {

    }

    /**
     * The parameter names differ from the three-argument version earlier. Java matches overloads
     * by parameter types only, so an override may use either set of names.
     */
    @Override
    public void onMalcolmFeatureSupport(boolean isSuccess, boolean gotValue, int malcolmFeature, int sequence) {

    }

    @Override
    public void onMalcolmParams(MalcolmParam[] malcolmParams, int sequence) {

    }

    @Override
    public void OnExchangeAppDeviceDescriptor( boolean bSuccess, String deviceDescriptor, boolean bGotAckFromDevice)
    {
    }

    @Override
    public void OnDirect( byte[] directData, boolean bSuccess, boolean bGotAckFromDevice)
    {
    }

    /**
     * The keys are boxed Integers, so an int passed to get is autoboxed, and a key with no entry
     * returns null.
     */
    @Override
    public void OnGetRelayDeviceUserID(HashMap<Integer,String> productInfo , boolean ok, boolean gotValue)
    {
    }

    /**
     * This overload and the OnDirect one after it pair with the two forms declared just above,
     * separated from them by OnGetRelayDeviceUserID. Each pair still needs both forms overridden
     * to catch every call.
     */
    @Override
    public void OnExchangeAppDeviceDescriptor( boolean bSuccess, String deviceDescriptor, boolean bGotAckFromDevice, int sequence)
    {
    }

    @Override
    public void OnDirect( byte[] directData, boolean bSuccess, boolean bGotAckFromDevice, int sequence)
    {
    }

    /**
     * Per-channel counterparts of onConnectStatus and onDisconnectStatus. The base keeps no
     * per-channel connection table, so these two neither read nor update any shared value.
     */
    @Override
    public void onSlaveConnectStatus( int channelID, boolean connected) {}

    @Override
    public void onSlaveDisconnectStatus( int channelID, boolean disconnected) {}

    @Override
    public void OnDeviceDebugMsg(String debugMsg) {}
    @Override
    public void OnGetChargingStatus(boolean isForceBoxCharging, boolean gotValue, boolean isCharging, boolean fullCharged) {}

    /**
     * Takes a List rather than the ArrayList used elsewhere, so an override can rely only on List
     * methods unless it casts.
     */
    @Override
    public void OnGetOperationModeSupported( List<CtDeviceConstant.OperationMode> modeSupported, boolean status, int sequence) {}

    @Override
    public void OnGetOperationModeSupported( List<CtDeviceConstant.OperationMode> modeSupported, boolean status) {}

    @Override
    public void OnGetOperationMode(CtDeviceConstant.OperationMode operationMode, boolean status) {}

    @Override
    public void OnGetOperationMode(CtDeviceConstant.OperationMode operationMode, boolean status, int sequence) {}

    @Override
    public void OnSetOperationMode(boolean status, CtDeviceConstant.OperationMode operationMode ,boolean enable, int sequence) {}

    @Override
    public void OnSetOperationMode(boolean status, CtDeviceConstant.OperationMode operationMode ,boolean enable) {}

    @Override
    public void OnSetAudioDelay(boolean status, boolean value) {}

    @Override
    public void OnGetAudioDelay(CtDeviceConstant.TVBoxAudioDelayMode audioDelayMode, int delayMilliseconds, boolean status) {}

    @Override
    public void OnGetSourceInputOutputName(String inputName, String outputName, boolean enable, boolean gotAckFromDevice) {}

    @Override
    public void OnGetHeadTrackingEnable(boolean success, boolean enable, boolean setValue, int sequence) {}

    @Override
    public void OnGetHeadTrackingEnable(boolean success, boolean enable, boolean setValue) {}

    /**
     * These sequence overloads pair with OnSetHeadTrackingEnable and OnSetHeadProfileTransferInfo
     * near the top of the class. Overriding only those earlier two-argument forms leaves calls
     * that carry a sequence unhandled.
     */
    @Override
    public void OnSetHeadTrackingEnable( boolean status, boolean setValue, int sequence) {}

    @Override
    public void OnSetHeadProfileTransferInfo( boolean status, boolean setValue, int sequence) {}
}
