/*
 * Gives device callbacks empty default bodies, so a subclass overrides only the results it needs,
 * and any callback left alone silently drops its result. Only onGetDefaultHeadProfileExist is
 * abstract, so every concrete listener must implement at least that one. Results arrive as plain
 * arguments, with outcome flags such as success, ack and timeout instead of exceptions. Several
 * callbacks also pass SDK value types such as FileResume, CtSensorFusionData and CtSensorRawData.
 */
package com.fennolor.sxfidevicesdk;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import n3.e_2;
import n3.f_2;
import n3.g;
import n3.h_2;
import n3.i_2;
import n3.j_2;
import n3.k_2;
import n3.l_2;
import n3.m_2;
import n3.o;
import n3.q_2;
import n3.r;
import n3.s_2;
import n3.t_2;
import n3.u_2;
import n3.v_2;
import n3.w;
import n3.x_2;

@Keep
abstract public class CtDeviceListenerImpl implements d_2 {
    @Override
    public void onConnectStatus(boolean result) {}

    public void onDataRead(byte[] data, int readSize) {}

    @Override
    public void onDeleteHeadphone(boolean ack, boolean success) {}

    @Override
    public void onDeviceInfoV2AuthenticationIDQuery(String authenticationID, boolean success) {}

    @Override
    public void onDeviceInfoV2DeviceClassQuery(int deviceClass, boolean success) {}

    @Override
    public void onDeviceInfoV2FirmwareStringQuery(String firmwareString, boolean success) {}

    @Override
    public void onDeviceInfoV2FirmwareVersionQuery(int major, j_2 type, int revision, boolean success) {}

    @Override
    public void onDeviceInfoV2GeneralInfoQuery(int integrationTime, int reportRate, int relay, int cIRModel, int SAT, boolean success) {}

    @Override
    public void onDeviceInfoV2SXFICertificateQuery(boolean validated, byte[] bytes, boolean success) {}

    @Override
    public void onDeviceInfoV2SerialNumberQuery(String serialNumber, boolean success) {}

    @Override
    public void onDisconnectStatus(boolean result) {}

    @Override
    public void onExitConnectionMode(boolean ack, boolean timeout) {}

    @Override
    public void onFactoryResetAck(boolean success) {}

    @Override
    public void onFileTransferStarted(i_2 currentTransferType) {}

    @Override
    public void onGetActiveAudioOutputConfig(boolean success, f_2 activeAudioOutputConfig, boolean timeout) {}

    @Override
    public void onGetActiveHeadphoneInfo(boolean success, String brand, String model, boolean timeout) {}

    @Override
    public void onGetActiveMultiRRModeChannel(boolean success, String multiRRModeChannels, boolean timeout) {}

    @Override
    public void onGetBTMacAddr(String btMacAddr, boolean success, boolean timeout) {}

    @Override
    public void onGetChargingStatus(boolean success, boolean isCharging, boolean isSelfChargePresent, boolean timeout) {}

    @Override
    public void onGetConnectionMode(e_2 connectionMode, boolean success) {}

    @Override
    public void onGetHeadTrackingEnable(boolean success, boolean isEnable, boolean timeout) {}

    @Override
    public void onGetHeadTrackingVersion(int version, boolean success, boolean timeout) {}

    @Override
    public void onGetLicenseVersion(int num, boolean isTierViolated, boolean success) {}

    @Override
    public void onGetMultiRRModeEnable(boolean success, ArrayList<String> channels, boolean timeout) {}

    /**
     * Declared abstract even though it overrides an interface method, so a subclass will not
     * compile until it supplies a body.
     */
    @Override
    public abstract void onGetDefaultHeadProfileExist(boolean success, boolean isDefaultProfileExist, boolean timeout);

    @Override
    public void onGetDeviceConnectionInfo(x_2 deviceType, HashMap<String, String> deviceInfo, boolean success, boolean timeout) {}

    @Override
    public void onGetPersonalMacAddress(String macAddress, boolean isChecksumMatch, boolean success) {}

    @Override
    public void onGetRelayConnectedDevices(ArrayList<n3.c_2> connectedDevice, boolean success) {}

    @Override
    public void onGetRelayControlSupport(ArrayList<o> relayControlSupport, boolean timeout) {}

    @Override
    public void onGetSXFIControlSupport(ArrayList<q_2> sxfiControlSupport, boolean timeout) {}

    @Override
    public void onGetSXFIEnabledState(boolean success, boolean enabled, boolean timeout) {}

    @Override
    public void onGetSXFIProductionEnum(ArrayList<t_2> sxfiProductionSupportedOperation, boolean success, boolean timeout) {}

    @Override
    public void onGetSpeakerOutputTarget(ArrayList<u_2> speakerOutputTarget, boolean success, boolean timeout) {}

    public void onGetSupportedAudioOutputConfig(boolean success, ArrayList<f_2> supportedAudioOutputConfig, boolean timeout) {}

    /**
     * TreeMap keeps the mode-channel keys in ascending String order, so iteration is sorted
     * lexically, with "10" coming before "2".
     */
    @Override
    public void onGetSupportedModeChannel(boolean success, ArrayList<String> channels, TreeMap<String, Boolean> modeChannelIdList, boolean timeout) {}

    @Override
    public void onGetTransferWithResume(int status, boolean readReadyFlagEnable, byte[] readReadyFlag, i_2 transferType, h_2 dataType) {}

    @Override
    public void onGetWirelessAudioControlSupport(ArrayList<v_2> wirelessAudioControlSupport, boolean timeout) {}

    @Override
    public void onGetWirelessAudioDeviceType(w wirelessAudioDeviceType, boolean success, boolean timeout) {}

    @Override
    public void onHardwareButtonGetV2(k_2 cfg, long value, boolean timeout) {}

    @Override
    public void onHardwareButtonSetV2(boolean ack, k_2 funcID, m_2 setType, boolean success) {}

    @Override
    public void onHardwareButtonSupportV2(int count, l_2[] support, boolean timeout) {}

    @Override
    public void onMalcolmFeatureSupport(boolean success, boolean isGraphicsEQ, int channel) {}

    @Override
    public void onQueryFileTransferTypeSupport(ArrayList<Integer> fileTransferTypes, boolean timeout) {}

    @Override
    public void onSXFICommandPassthroughSupported(ArrayList<s_2> sxfiCommandPassthroughSupported, boolean timeout, boolean success) {}

    @Override
    public void onSetActiveMultiRRMode(boolean success, boolean timeout) {}

    @Override
    public void onSetEnableCalibration(boolean success, boolean timeout) {}

    @Override
    public void onSetHeadProfileTransferInfo(boolean ack, boolean success) {}

    @Override
    public void onSetHeadTrackingEnable(boolean success, boolean timeout) {}

    @Override
    public void onSetMalcolmParamsAck(boolean success, boolean timeout) {}

    @Override
    public void onSetMultiRRModeEnable(boolean success, boolean isEnabled, boolean timeout) {}

    @Override
    public void onSetResetReference(boolean success, boolean timeout) {}

    @Override
    public void onSetResetSensorFusion(boolean success, boolean timeout) {}

    @Override
    public void onSetSXFIEnabledState(boolean success, boolean enabled, boolean timeout) {}

    @Override
    public void onSetSXFIReadyPlusState(boolean success, boolean readyPlusEnabled, boolean timeout) {}

    @Override
    public void onSetSynchronousMode(boolean success, boolean timeout) {}

    @Override
    public void onSetZeroReference(boolean success, boolean timeout) {}

    @Override
    public void onSuperXFiControl(r function, boolean enabled) {}

    /**
     * The two overloads differ only by wrappedSequenceNum. Overriding one still leaves the empty
     * body on the other, so a subclass should override both if results can arrive through either.
     */
    @Override
    public void onTransferSetResult(int result, g type, i_2 transferType, boolean enableResume, int resumeOffset, long wrappedSequenceNum) {}

    @Override
    public void onTransferSetResult(int result, g type, i_2 transferType, boolean enableResume, int resumeOffset) {}

    /**
     * fileResume carries the file index, resume offset and checksum; its offset can be changed
     * through setResumeOffset by anyone holding the object.
     */
    @Override
    public void onTransferWithResumeProgress(int index, i_2 transferType, int totalSize, int userDataSize, FileResume fileResume) {}

    @Override
    public void onVerifyLicense(boolean timeOut, int num, boolean passed, boolean violated) {}

    /**
     * Either argument may be UNDEFINED, the value Model.find and Vendor.find return for IDs they
     * do not recognize.
     */
    public void onDeviceInfo(CtDeviceConstant.Model model, CtDeviceConstant.Vendor vendor, int bootVersion, int appVersion) {}

    public void onGetChannelConfiguration(boolean success, int channelConfiguration, boolean timeout) {}

    public void onGetOperationModeSupported(List<CtDeviceConstant.OperationMode> supportedMode, boolean timeout) {}

    public void onGetOperationMode(CtDeviceConstant.OperationMode mode, boolean timeout) {}

    /**
     * The sample's sequence number and timestamp were fixed from CtSensorFusionData's static state
     * when it was built, while getResetCount reads that shared state each time it is called.
     */
    public void onGetSensorFusionData(CtSensorFusionData data) {}

    /**
     * Keyed by SensorType, so the map holds at most one reading per sensor kind, and each reading
     * also carries its own sensitivity.
     */
    public void onGetSensorRawData(HashMap<CtDeviceConstant.SensorType, CtSensorRawData> rawData, int sensitivity) {}

    public void onSetOperationMode(boolean success, CtDeviceConstant.OperationMode mode, boolean ack) {}

    public void onSetSXFIActiveChannel(boolean success, int channel, boolean completed) {}

    @Override
    public void onDeviceDebugMsg(String message) {

    }
}
