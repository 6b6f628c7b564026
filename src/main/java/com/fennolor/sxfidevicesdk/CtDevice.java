/*
 * Wraps a device connection (an a_2 base built from a q3.b_2 device object and an Android Context)
 * and turns parsed device responses into listener notifications. Construction registers one
 * anonymous n3.a_2 listener with the shared n3.y parser. Each of its callbacks first calls
 * isSendCommandRespMatched with the command it expects and drops the response when that fails;
 * otherwise it stores the response config in mConfig and posts a runnable carrying the values to
 * mHandler for mListeners. While mIsInitialSetup is set, the setup-related callbacks instead
 * record capability fields and call queryNextInitialSetupCmd to move through INITIAL_SETUP_CMDS,
 * sometimes naming a later command to jump to. The public request methods forward to the
 * superclass, and their answers come back through that listener.
 */
package com.fennolor.sxfidevicesdk;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

import n3.f_2;
import n3.g;
import n3.n_2;
import n3.p_2;
import n3.q_2;
import n3.r;
import n3.s_2;
import n3.t_2;
import n3.u_2;
import n3.v_2;
import n3.w;

import o3.a0_2;
import o3.c0_2;
import o3.d1_2;
import o3.e0_2;
import o3.e_2;
import o3.f0_2;
import o3.h0_2;
import o3.i0_2;
import o3.i_2;
import o3.j_2;
import o3.l0_2;
import o3.m_2;
import o3.n0_2;
import o3.p0_2;
import o3.t0_2;
import o3.x_2;
import o3.y;
import o3.z0_2;

@Keep
public class CtDevice extends a_2 {

    // SXFI Device
    private static final String TAG = CtDevice.class.getSimpleName();

    /**
     * Holds one head profile blob for transferHeadProfileData, together with a size computed once
     * in the constructor. The array reference is stored as given and returned as is by
     * getHeadProfileData, so later changes the caller makes to the array show through.
     */
    @Keep
    public static class HeadProfileDataObj {
        private final byte[] mHeadProfileData;

        private final int mMetaDataSize;

        public HeadProfileDataObj(byte[] pHeadProfileData) {
            mHeadProfileData = pHeadProfileData;
            // The size is the value y2.a_2.g returns for arguments 4 and 4, cast to int, plus 8.
            // For example, a read value of 120 gives 128.
            mMetaDataSize = (int)y2.a_2.g(mHeadProfileData, 4, 4)+4+4;  // stored metadata size plus 8 leading bytes
        }

        public byte[] getHeadProfileData() {
            return mHeadProfileData;
        }
        public int getMetaDataSize() { return mMetaDataSize; }
    }

    /**
     * Ordered initial setup sequence, built as an anonymous ArrayList subclass filled by an
     * instance initializer. The response callbacks below walk it in this order: passthrough
     * support, passthrough for specific commands, protocol version, max payload, multipacket
     * support, multipacket enable state get and set, capabilities, supported controls, then
     * synchronous mode get and set. The list is public and mutable, and it is shared by all
     * instances.
     */
    public static final ArrayList<p_2> INITIAL_SETUP_CMDS = new ArrayList<p_2>() {
        {
            add(p_2.GET_SXFI_COMMAND_PASSTHROUGH_SUPPORT);
            add(p_2.GET_USE_PASSTHROUGH_FOR_SPECIFIC_COMMANDS);
            add(p_2.GET_PROTOCOL_VER);
            add(p_2.GET_MAX_PAYLOAD_SIZE);
            add(p_2.GET_MULTI_PACKET_CMD_CONTROL_SUPPORT);
            add(p_2.GET_MULTI_PACKET_CMD_ENABLE_STATE);
            add(p_2.SET_MULTI_PACKET_CMD_ENABLE_STATE);
            add(p_2.GET_SXFI_CAPABILITIES);
            add(p_2.GET_SXFI_SUPPORTED);
            add(p_2.GET_SYNCHRONOUS_MODE);
            add(p_2.SET_SYNCHRONOUS_MODE);
        }
    };

    /**
     * super(...) runs before instance field initializers, and mSXFIDevParseCmdListener is assigned
     * right after it returns, so the listener is already non-null when the body below adds it.
     */
    public CtDevice(@NonNull q3.b_2 pDeviceIO, @NonNull Context pContext) {
        super(pDeviceIO, pContext);

        // register the command parse listener once
        n3.y vParser = n3.y.b();
        // The parser's b flag marks that a listener set is installed. When it is already true,
        // this instance's listener is not added, so responses keep reaching the listener
        // registered earlier until reset() clears the flag.
        if (!vParser.b) {
            // A fresh set replaces whatever a_5 held, so after this branch the parser holds
            // exactly this one listener.
            HashSet<n3.a_2> vListeners = new HashSet<>();
            vParser.a_5 = vListeners;
            // Locking on the new set makes the contains and add pair atomic with respect to any
            // other code that synchronizes on the same set object.
            synchronized (vListeners) {
                if (!vParser.a_5.contains(mSXFIDevParseCmdListener)) {
                    vParser.a_5.add(mSXFIDevParseCmdListener);
                }
            }
            vParser.b = true;
        }
    }

    /**
     * Removes the parser's listener set and clears its flag, but only when a set is installed. It
     * does not check which instance registered the set. Afterwards the next CtDevice constructed
     * installs its own listener.
     */
    public void reset() {
        n3.y vParser = n3.y.b();
        if (vParser.b) {
            vParser.a_5 = null;
            vParser.b = false;
        }
    }

    // implements n3.a_2
    private final n3.a_2 mSXFIDevParseCmdListener = new n3.a_2() {
        // Every callback in this listener follows one pattern: isSendCommandRespMatched rejects a
        // response that does not answer the expected command, an accepted response overwrites
        // mConfig, and the payload is posted to mHandler for mListeners. When mHandler is null,
        // the result is dropped. Several runnable classes are shared between callbacks and told
        // apart only by their last int argument: o3.f_2 gets 0 here, while GET_AUTH_ID uses 1.
        @Override
        public void n(@NonNull String pVersionString, @Nullable n3.d_2 pConfig) {
            // firstly, check request and response match
            if (!isSendCommandRespMatched(p_2.GET_FW_VER_STR)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new o3.f_2(mListeners, pVersionString, false, 0));
            }
        }

        @Override
        public void V(boolean pSuccess, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.FACTORY_RESET)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new h0_2(mListeners, true));
            }
        }

        // i_2 with selector 0 carries the enabled and ready flags. GET_DEFAULT_HEAD_PROFILE_EXIST
        // reuses i_2 with selector 1 for its two existence flags.
        @Override
        public void G(boolean pEnabled, boolean pIsReady, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_SXFI_STATE)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new i_2(mListeners, pEnabled, pIsReady, false, 0));
            }
        }

        @Override
        public void P(boolean pEnabled, boolean pIsReady, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.SET_SXFI_STATE)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new o3.l_2(mListeners, pEnabled, pIsReady, false));
            }
        }

        // SET_SXFI_READY_PLUS_STATE answers carry the same enabled and ready pair as
        // SET_SXFI_STATE, but they go to o3.p_2 instead of o3.l_2.
        @Override
        public void U(boolean pEnabled, boolean pIsReady, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.SET_SXFI_READY_PLUS_STATE)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new o3.p_2(mListeners, pEnabled, pIsReady, false));
            }
        }

        @Override
        public void o(@NonNull String pAuthID, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_AUTH_ID)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new o3.f_2(mListeners, pAuthID, false, 1));
            }
        }

        @Override
        public void Q(boolean pSuccess, @Nullable Integer pRealValue, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_MALCOLM_FEATURE_SUPPORT)) {
                return;
            } else {
                mConfig = pConfig;
            }

            // Unlike the other callbacks, mHandler is not null-checked here. It is handed to the
            // c_2.a() object together with the listeners, the possibly null pRealValue and
            // pSuccess, which decides how to deliver them.
            c_2.a().b(mHandler, mListeners, pRealValue, pSuccess, false);
        }

        @Override
        public void v(boolean pSuccess, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.SET_MALCOLM_PARAM)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new e0_2(mListeners, true, false));
            }
        }

        @Override
        public void K(int pMaxPayloadSize, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_MAX_PAYLOAD_SIZE)) {
                return;
            } else {
                mConfig = pConfig;
            }

            mMaxPayloadSize = pMaxPayloadSize;
            // Payload sizes above 256 set the two-byte payload flag. For example, 256 gives false,
            // while 257 or 512 give true.
            mbIsUse2BytesPayload = mMaxPayloadSize > 256;
            // This response is never posted to listeners. During setup it advances the chain;
            // outside setup it only updates the two fields above.
            if (mIsInitialSetup) {
                queryNextInitialSetupCmd(null, 0);
            }
        }

        @Override
        public void N(boolean pMainDevice, @Nullable f_2 pData, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_ACTIVE_AUDIO_OUTPUT_CONFIG)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                // o3.a_2 is shared through its last argument: 0 for the active audio output
                // config, 1 for the certificate and 3 for the active multi head profile mode
                // channel. GET_AUDIO_WIRELESS_DEVICE_TYPE uses a four-argument constructor
                // instead.
                mHandler.post(new o3.a_2(mListeners, pMainDevice, pData, false, 0));
            }
        }

        @Override
        public void z(boolean pIsCharging, boolean pIsWiredConnected, boolean pIsFullyCharged, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_CHARGING_STATUS)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                // The runnable takes wired, fully charged, then charging, which is not the
                // callback's charging-first order. Keep the arguments in this order when editing.
                mHandler.post(new c0_2(mListeners, pIsWiredConnected, pIsFullyCharged, pIsCharging, false));
            }
        }

        @Override
        public void X(@NonNull ArrayList<Integer> pDataIds, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.FILE_TRANSFER_TYPE_SUPPORT)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                // y is shared by three callbacks, with selector 0 for relay control support, 1 for
                // relay connected devices and 2 for the file transfer types here.
                mHandler.post(new y(mListeners, pDataIds, false, 2));
            }
        }

        @Override
        public void j(@NonNull n3.e_2 pConnectionMode, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_CONNECTION_MODE)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new m_2(mListeners, pConnectionMode, false, 1));
            }
        }

        @Override
        public void R(int pProtocolVersion, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_PROTOCOL_VER)) {
                return;
            } else {
                mConfig = pConfig;
            }

            // The protocol version is only recorded for the base class and never posted to
            // listeners; during setup the chain moves on to the next entry.
            mProtocolVersion = pProtocolVersion;
            if (mIsInitialSetup) {
                queryNextInitialSetupCmd(null, 0);
            }
        }

        @Override
        public void Z(@NonNull ArrayList<n3.o> pCtDeviceRelayDeviceControlEnums, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_RELAY_DEVICE_CONTROL_SUPPORT)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new y(mListeners, pCtDeviceRelayDeviceControlEnums, false, 0));
            }
        }

        @Override
        public void L(@NonNull ArrayList<n3.c_2> pCtDeviceRelayConnectedDevices, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_RELAY_CONNECTED_DEVICES)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new y(mListeners, pCtDeviceRelayConnectedDevices, false, 1));
            }
        }

        @Override
        public void A(@Nullable ArrayList<n_2> pCtDeviceMultipacketCommandControlEnums, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_MULTI_PACKET_CMD_CONTROL_SUPPORT)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mIsInitialSetup) {
                // if already received once, ignore this
                if (mIsInitialSetupMultipacketControlSupportReceived) {
                    return;
                } else {
                    mIsInitialSetupMultipacketControlSupportReceived = true;
                }

                // if get is not supported, we check capabilities
                // else query get next
                boolean isGetMultipacketMissing = (pCtDeviceMultipacketCommandControlEnums == null ||
                        !pCtDeviceMultipacketCommandControlEnums.contains(n_2.GET_MULTIPACKET_ENABLE_STATE));

                // Example: a list that holds GET_MULTIPACKET_ENABLE_STATE passes null, continuing
                // in list order to GET_MULTI_PACKET_CMD_ENABLE_STATE. A null list, or one without
                // that entry, jumps to GET_SXFI_CAPABILITIES and skips both enable state steps.
                queryNextInitialSetupCmd(
                        isGetMultipacketMissing ? p_2.GET_SXFI_CAPABILITIES : null,
                        0);
            }
            // Assigned after the chain step, and on every accepted response outside setup. E reads
            // it to learn whether SET_MULTIPACKET_ENABLE_STATE is supported.
            mMultipacketCommandControlEnums = pCtDeviceMultipacketCommandControlEnums;
        }

        @Override
        public void E(boolean pIsEnabled, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_MULTI_PACKET_CMD_ENABLE_STATE)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mIsInitialSetup) {
                // if already received once, ignore this
                if (mIsInitialSetupMultipacketGetEnableStateReceived) {
                    return;
                } else {
                    mIsInitialSetupMultipacketGetEnableStateReceived = true;
                }

                // if set is supported and not enabled yet, query set next
                // else we check capabilities
                boolean isSetMultipacketNeeded = (mMultipacketCommandControlEnums != null &&
                        mMultipacketCommandControlEnums.contains(n_2.SET_MULTIPACKET_ENABLE_STATE) &&
                        !pIsEnabled);

                // Example: the support list contains SET_MULTIPACKET_ENABLE_STATE and the device
                // reports disabled, so null is passed and the set command follows. If the device
                // is already enabled, or the stored list is null or lacks SET, the chain jumps to
                // GET_SXFI_CAPABILITIES.
                queryNextInitialSetupCmd(
                        isSetMultipacketNeeded ? null : p_2.GET_SXFI_CAPABILITIES,
                        0);
            }
            // Stored on every accepted response outside setup, but only on the first response
            // during setup, because duplicates return above.
            mIsMultipacketStateEnabled = pIsEnabled;
        }

        @Override
        public void T(boolean pIsEnabled, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.SET_SYNCHRONOUS_MODE)) {
                return;
            } else {
                mConfig = pConfig;
            }

            mIsSynchronousMode = pIsEnabled;
            // On USB initial setup, SET_SYNCHRONOUS_MODE is the last entry of INITIAL_SETUP_CMDS.
            // Its answer advances the chain and returns early, so listeners are not told.
            // Otherwise e_2 with selector 5 reports it; e_2 also serves head profile transfer info
            // (0), exit connection mode (1) and active multi head profile mode (6).
            if (mIsInitialSetup && mIsUSBInitialSetup) {
                queryNextInitialSetupCmd(null, 0);
                return;
            }

            if (mHandler != null) {
                mHandler.post(new e_2(mListeners, pIsEnabled, false, 5));
            }
        }

        @Override
        public void l(boolean pIsFactoryResetEnabled, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_USE_PASSTHROUGH_FOR_SPECIFIC_COMMANDS)) {
                return;
            } else {
                mConfig = pConfig;
            }

            // Overwrites the value C derived from the passthrough list, since this command comes
            // after it in the setup order.
            mIsFactoryResetSupported = pIsFactoryResetEnabled;
            if (mIsInitialSetup) {
                queryNextInitialSetupCmd(null, 0);
            }
        }

        @Override
        public void H(@NonNull ArrayList<u_2> pCtDeviceSpeakerOutputTargetEnums, boolean pIsDisabledOutputForTestMode, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_SPEAKER_OUTPUT_TARGET)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new f0_2(mListeners, pCtDeviceSpeakerOutputTargetEnums, pIsDisabledOutputForTestMode, false));
            }
        }

        @Override
        public void J(@NonNull String pMacAddress, boolean pIsMacAddressValid, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_BT_MAC_ADDR)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new o3.b_2(mListeners, pMacAddress, pIsMacAddressValid, false, 1));
            }
        }

        @Override
        public void B(int pSXFICtDeviceClass, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_DEVICE_CLASS)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new o3.q_2(mListeners, pSXFICtDeviceClass, false));
            }
        }

        @Override
        public void O(int pLicenseVersion, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.QUERY_LICENSE_VERSION)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new d1_2(mListeners, pLicenseVersion, true, false));
            }
        }

        @Override
        public void b(boolean pIsSuccess, int pLicenseInfo, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.VERIFY_LICENSE)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new j_2(mListeners, pIsSuccess, pLicenseInfo, true, false));
            }
        }

        @Override
        public void Y(@NonNull ArrayList<t_2> pProductionSupportedOps, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_SXFI_PRODUCTION_SUPPORTED_OPERATIONS)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new i0_2(mListeners, pProductionSupportedOps, true, false, 1));
            }
        }

        @Override
        public void x(boolean pIsSuccess, @NonNull w pCtDeviceSXFIWirelessDevices, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_AUDIO_WIRELESS_DEVICE_TYPE)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new o3.a_2(mListeners, pCtDeviceSXFIWirelessDevices, true, false));
            }
        }

        @Override
        public void C(@Nullable ArrayList<s_2> pSXFICommandsPassthroughEnums, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_SXFI_COMMAND_PASSTHROUGH_SUPPORT)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mIsInitialSetup) {
                // defining true if SXFI_COMMAND_PASSTHROUGH & GET_USE_PASSTHROUGH_FOR_SPECIFIC_COMMANDS is included
                boolean isPassthroughSupported = (pSXFICommandsPassthroughEnums != null) && pSXFICommandsPassthroughEnums.contains(s_2.SXFI_COMMAND_PASSTHROUGH) && pSXFICommandsPassthroughEnums.contains(s_2.GET_USE_PASSTHROUGH_FOR_SPECIFIC_COMMANDS);
                // A null list counts as factory reset supported. A non-null list needs both
                // SXFI_COMMAND_PASSTHROUGH and GET_USE_PASSTHROUGH_FOR_SPECIFIC_COMMANDS, so a
                // list holding only one of them gives false.
                if (pSXFICommandsPassthroughEnums == null)
                    mIsFactoryResetSupported = true;
                else
                    mIsFactoryResetSupported = isPassthroughSupported;

                // When both entries are present, null keeps list order and
                // GET_USE_PASSTHROUGH_FOR_SPECIFIC_COMMANDS is asked next. Otherwise the chain
                // jumps to GET_PROTOCOL_VER, so l is never reached and the value set above stays.
                queryNextInitialSetupCmd(isPassthroughSupported ? null : p_2.GET_PROTOCOL_VER,
                        0);
                return;
            }
            // During setup the list only drives the chain. i0_2 with selector 0 is posted only
            // outside setup, while selector 1 carries production supported operations.
            if (mHandler != null) {
                mHandler.post(new i0_2(mListeners, pSXFICommandsPassthroughEnums, true, false, 0));
            }
        }

        @Override
        public void k(@Nullable ArrayList<v_2> pCtDeviceAudioWirelessControlSupportEnums, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_AUDIO_WIRELESS_CONTROL_SUPPORT)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new n0_2(mListeners, pCtDeviceAudioWirelessControlSupportEnums, false));
            }
        }

        @Override
        public void a(@NonNull ArrayList<q_2> pCtDeviceSXFIControlEnums, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_SXFI_SUPPORTED)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mIsInitialSetup) {
                // if already received once, ignore this
                if (mIsInitialSetupQuerySXFIControlSupportedReceived) {
                    return;
                } else {
                    mIsInitialSetupQuerySXFIControlSupportedReceived = true;
                }

                // query sync mode next only on USB setup with sync mode support
                boolean isQuerySync = (mIsUSBInitialSetup &&
                                        pCtDeviceSXFIControlEnums.contains(q_2.GET_SYNCHRONOUS_MODE));
                // The second argument is 0 only on USB setup when GET_SYNCHRONOUS_MODE is listed,
                // and 2 in every other case. Because of the && short-circuit, the contains check
                // runs only on USB setup.
                queryNextInitialSetupCmd(null, isQuerySync ? 0 : 2);
            }
            // F reads this list to check SET_SYNCHRONOUS_MODE support, and
            // getSXFIControlSupportedOperations returns it. During setup only the first response
            // stores it.
            mSXFIControlEnums = pCtDeviceSXFIControlEnums;
        }

        @Override
        public void r(int pVersionType, int pMajor, int pMinor, int pBuild, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_FW_VER)) {
                return;
            } else {
                mConfig = pConfig;
            }

            // Minor and build go into n3.j_2, while the version type and the major number are
            // passed to p0_2 alongside it.
            n3.j_2 vVersion = new n3.j_2(pMinor, pBuild);
            if (mHandler != null) {
                mHandler.post(new p0_2(mListeners, pVersionType, vVersion, pMajor, false));
            }
        }

        @Override
        public void t(boolean pSuccess, @NonNull p_2 pCommand, @Nullable g pPayloadTransfer, @Nullable n3.d_2 pConfig, @Nullable Object... pArgs) {
            // The expected command comes from the response itself, so any transfer command the
            // parser reports is checked against the last request. Accepted results, with their
            // variable arguments, go to processTransferWithResumeSupport instead of a runnable.
            if (!isSendCommandRespMatched(pCommand)) {
                return;
            } else {
                mConfig = pConfig;
            }

            processTransferWithResumeSupport(pSuccess, pCommand, pPayloadTransfer, pArgs);
        }

        @Override
        public void y(boolean pSuccess, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.SET_MULTI_PACKET_CMD_ENABLE_STATE)) {
                return;
            } else {
                mConfig = pConfig;
            }

            // During setup the chain advances whether pSuccess is true or false. Outside setup
            // nothing is posted, so listeners never see this result.
            if (mIsInitialSetup) {
                // if already received once, ignore this
                if (mIsInitialSetupMultipacketSetEnableStateReceived) {
                    return;
                } else {
                    mIsInitialSetupMultipacketSetEnableStateReceived = true;
                }

                queryNextInitialSetupCmd(null, 0);
            }
        }

        @Override
        public void d(boolean pIsSuccess, @NonNull n3.x_2 pCtDeviceType, @NonNull HashMap<String, String> pDeviceDetails, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_DEVICE_CONNECTION_INFO)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new z0_2(mListeners, pCtDeviceType, pDeviceDetails, true, false));
            }
        }

        @Override
        public void W(boolean pSuccess, int pButton, int pAction, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.SET_HW_BTN)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new x_2(pButton, pAction, mListeners, pSuccess, false));
            }
        }

        @Override
        public void I(int pButton, long pAction, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_HW_BTN)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                // The action arrives here as a long, and a0_2 takes the button before mListeners.
                // The SET_HW_BTN answer instead passes button and action as ints to x_2.
                mHandler.post(new a0_2(pButton, mListeners, pAction, false));
            }
        }

        @Override
        public void u(int pCount, @NonNull n3.l_2[] pHardwareButtons, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_HW_BTN_SUPPORT)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new o3.u_2(mListeners, pCount, pHardwareButtons, false));
            }
        }

        @Override
        public void M(boolean pIsHeadProfileExist, boolean pIsActiveHeadProfileExist, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_DEFAULT_HEAD_PROFILE_EXIST)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new i_2(mListeners, pIsHeadProfileExist, pIsActiveHeadProfileExist, false, 1));
            }
        }

        @Override
        public void s(boolean pIsMultiHeadProfileEnable, @NonNull ArrayList<String> pModeChannels, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_MULTI_HEAD_PROFILE_MODE_ENABLE)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new o3.b_2(mListeners, pIsMultiHeadProfileEnable, pModeChannels));
            }
        }

        @Override
        public void S(boolean pSuccess, @NonNull String pModeChannel, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_ACTIVE_MULTI_HEAD_PROFILE_MODE_CHANNEL)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new o3.a_2(mListeners, pSuccess, pModeChannel, false, 3));
            }
        }

        @Override
        public void F(boolean pIsSUUsbInitiated, boolean pPreviouslyUsbInitiated, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_SYNCHRONOUS_MODE)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mIsInitialSetup && mIsUSBInitialSetup) {
                // set sync mode next only on Huawei phones where it was never set
                boolean isQuerySuUsbInited = (mSXFIControlEnums != null &&
                                                mSXFIControlEnums.contains(q_2.SET_SYNCHRONOUS_MODE)) &&
                                                (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") &&
                                                        (pIsSUUsbInitiated == false &&
                                                            pPreviouslyUsbInitiated == false));

                // 0 is passed only when SET_SYNCHRONOUS_MODE is in mSXFIControlEnums,
                // Build.MANUFACTURER equals the literal above ignoring case, and both
                // pIsSUUsbInitiated and pPreviouslyUsbInitiated are false. For example, a matching
                // phone with either flag true passes 1.
                queryNextInitialSetupCmd(null, isQuerySuUsbInited ? 0 : 1);
            }

            // These three fields are updated whether or not the setup branch ran. Outside setup
            // this response is recorded without notifying listeners.
            mIsSynchronousMode = pIsSUUsbInitiated;
            mIsPhoneHuaweiDevice = Build.MANUFACTURER.equalsIgnoreCase("HUAWEI");
            mIsSyncModeSetBefore = pPreviouslyUsbInitiated;
        }

        @Override
        public void e(@NonNull String pPersonalMacAddress, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_PERSONAL_MAC_ADDRESS)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new o3.b_2(mListeners, pPersonalMacAddress, true, false, 0));
            }
        }

        @Override
        public void q(boolean pSuccess, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.EXIT_CONNECTION_MODE)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new e_2(mListeners, pSuccess, false, 1));
            }
        }

        @Override
        public void p(boolean pSuccess, @NonNull ArrayList<String> pModeChannels, @NonNull TreeMap<String, Boolean> pModeChannelStates, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_SUPPORTED_HEAD_PROFILE_MODE_CHANNEL)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                // t0_2 is shared through its last argument: 1 for supported mode channels with
                // their state map, and 0 for the active head profile ID and name.
                mHandler.post(new t0_2(mListeners, pSuccess, pModeChannels, pModeChannelStates, false, 1));
            }
        }

        @Override
        public void g(boolean pSuccess, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.SET_HEAD_PROFILE_TRANSFER_INFO)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new e_2(mListeners, pSuccess, false, 0));
            }
        }

        @Override
        public void h(boolean pSuccess, @NonNull String pCtDeviceHeadProfileCUID, @NonNull String pCtDeviceHeadProfileName, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_ACTIVE_HP_INFO)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new t0_2(mListeners, pSuccess, pCtDeviceHeadProfileCUID, pCtDeviceHeadProfileName, false, 0));
            }
        }

        @Override
        public void D(@NonNull String pSerialNumber, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_SERIAL_NUM)) {
                return;
            }
            mConfig = pConfig;

            if (mHandler != null) {
                mHandler.post(new m_2(mListeners, pSerialNumber, false, 0));
            }
        }

        @Override
        public void f(boolean pSuccess, @Nullable byte[] pCertificate, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_SXFI_CERT)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new o3.a_2(mListeners, pSuccess, pCertificate, false, 1));
            }
        }

        @Override
        public void i(boolean pSuccess, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.SET_ACTIVE_MULTI_HEAD_PROFILE_MODE)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new e_2(mListeners, pSuccess, false, 6));
            }
        }

        @Override
        public void m(@Nullable r pCapabilities, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_SXFI_CAPABILITIES)) {
                return;
            } else {
                mConfig = pConfig;
            }

            // The first capabilities response during setup advances the chain and returns, so
            // pCapabilities is neither stored nor posted then; later duplicates are ignored.
            // Outside setup it is posted through l0_2.
            if (mIsInitialSetup) {
                // if already received once, ignore this
                if (mIsInitialSetupQuerySXFICapabilitiesReceived) {
                    return;
                } else {
                    mIsInitialSetupQuerySXFICapabilitiesReceived = true;
                }

                queryNextInitialSetupCmd(null, 0);
                return;
            }

            if (mHandler != null) {
                mHandler.post(new l0_2(mListeners, pCapabilities, false));
            }
        }

        @Override
        public void w(int pValue1, int pValue2, int pValue3, int pValue4, int pValue5, @Nullable n3.d_2 pConfig) {
            if (!isSendCommandRespMatched(p_2.GET_GENERAL_INFO)) {
                return;
            } else {
                mConfig = pConfig;
            }

            if (mHandler != null) {
                mHandler.post(new o3.v_2(mListeners, pValue1, pValue2, pValue3, pValue4, pValue5, false));
            }
        }

        @Override
        public void c(@Nullable n3.d_2 pConfig) {
            // Acks skip the response match check and leave mConfig unchanged; they only reach
            // notifyAck.
            notifyAck();
        }
    };

    /**
     * The public methods from here on forward to the same-named a_2 methods and return their
     * boolean, which is decided there. Any device answer arrives later through the listener above.
     */
    @Override
    public boolean getDeviceConnectionInfo() {
        return super.getDeviceConnectionInfo();
    }

    @Override
    public boolean querySuperXFiInfo() {
        return super.querySuperXFiInfo();
    }

    @Override
    public boolean getChargingStatus() {
        return super.getChargingStatus();
    }

    @Override
    public boolean getSXFIEnabledState() {
        return super.getSXFIEnabledState();
    }

    /**
     * Not an override: the capital L in this name differs from setSXFIReadyPlusState, which it
     * forwards to, so callers must use this exact spelling.
     */
    public boolean setSXFIReadyPLusState(boolean pReady) {
        return super.setSXFIReadyPlusState(pReady);
    }

    @Override
    public boolean setSynchronousMode(boolean pValue) {
        return super.setSynchronousMode(pValue);
    }

    @Override
    public boolean getSpeakerOutputTarget() {
        return super.getSpeakerOutputTarget();
    }

    @Override
    public boolean getSXFIProductionSupportedOperations() {
        return super.getSXFIProductionSupportedOperations();
    }

    /**
     * Returns the same list object callback a stored, so callers see that list directly. Before
     * any GET_SXFI_SUPPORTED response is accepted, it holds whatever the base class holds in
     * mSXFIControlEnums.
     */
    public ArrayList<q_2> getSXFIControlSupportedOperations() {
        return mSXFIControlEnums;
    }

    @Override
    public boolean getRelayDeviceControlSupport() {
        return super.getRelayDeviceControlSupport();
    }

    @Override
    public boolean getRelayConnectedDevices() {
        return super.getRelayConnectedDevices();
    }

    @Override
    public boolean getSXFICommandPassthroughSupported() {
        return super.getSXFICommandPassthroughSupported();
    }

    @Override
    public boolean factoryReset() {
        return super.factoryReset();
    }

    @Override
    public boolean getAudioWirelessDeviceType() {
        return super.getAudioWirelessDeviceType();
    }

    @Override
    public boolean queryBTMacAddr() {
        return super.queryBTMacAddr();
    }

    @Override
    public void getHeadProfileMetaData() { super.getHeadProfileMetaData(); }

    @Override
    public void transferUserProfile(UserProfileStruct pUserProfileStruct) {
        super.transferUserProfile(pUserProfileStruct);
    }

    @Override
    public boolean setActiveMultiRRMode(String pModeChannel) {
        return super.setActiveMultiRRMode(pModeChannel);
    }

    @Override
    public boolean getActiveMultiRRModeChannel() {
        return super.getActiveMultiRRModeChannel();
    }

    @Override
    public boolean getSupportedModeChannel(ArrayList<String> pModeChannel) {
        return super.getSupportedModeChannel(pModeChannel);
    }

    @Override
    public boolean getMultiHeadProfileModeEnable() {
        return super.getMultiHeadProfileModeEnable();
    }

    @Override
    public void transferSXFIDataImg(@NonNull String pImgFilePath) {
        super.transferSXFIDataImg(pImgFilePath);
    }

    @Override
    public void transferHeadphoneData(@NonNull byte[] pHeadProfileXmlData) {
        super.transferHeadphoneData(pHeadProfileXmlData);
    }

    @Override
    public void updateFirmware(@NonNull String pFirmwareFilePath) {
        super.updateFirmware(pFirmwareFilePath);
    }

    @Override
    public void transferLicense(@NonNull String pLicenseFilePath) {
        super.transferLicense(pLicenseFilePath);
    }

    @Override
    public boolean verifyLicense(int pReservedValue) {
        return super.verifyLicense(pReservedValue);
    }

    @Override
    public boolean queryLicenseVersion() {
        return super.queryLicenseVersion();
    }

    @Override
    public boolean getHardwareButtonV2(n3.k_2 pHardwareButton) {
        return super.getHardwareButtonV2(pHardwareButton);
    }

    @Override
    public boolean setHardwareButtonV2(n3.k_2 pHardwareButton, n3.m_2 pAction) {
        return super.setHardwareButtonV2(pHardwareButton, pAction);
    }

    @Override
    public boolean deleteHeadphone(@NonNull String pProfileUUID) {
        return super.deleteHeadphone(pProfileUUID);
    }

    @Override
    public boolean queryHardwareButtonSupportV2() {
        return super.queryHardwareButtonSupportV2();
    }

    @Override
    public boolean setHeadProfileTransferInfo(@NonNull byte[] pIdData) {
        return super.setHeadProfileTransferInfo(pIdData);
    }

    @Override
    public boolean getDefaultHeadProfileExist() {
        return super.getDefaultHeadProfileExist();
    }

    /**
     * Each HeadProfileDataObj carries its blob and its precomputed metadata size. The start index
     * and FileResume are passed through unchanged to the base class.
     */
    @Override
    public void transferHeadProfileData(@NonNull HeadProfileDataObj[] pDataList, int pStartIndexPerSmallestIdSplit, FileResume fileResume) {
        super.transferHeadProfileData(pDataList, pStartIndexPerSmallestIdSplit, fileResume);
    }

    @Override
    public boolean getActiveHeadphoneInformation() {
        return super.getActiveHeadphoneInformation();
    }

    @Override
    public boolean setMalcolmParams(n3.b_2[] pParamsList) {
        return super.setMalcolmParams(pParamsList);
    }

    @Override
    public boolean getActiveAudioOutputConfig() {
        return super.getActiveAudioOutputConfig();
    }

    @Override
    public boolean getPersonalMacAddress() {
        return super.getPersonalMacAddress();
    }

    @Override
    public boolean getAudioWirelessControlSupport() {
        return super.getAudioWirelessControlSupport();
    }

    @Override
    public boolean getQueryFileTypeSupport() {
        return super.getQueryFileTypeSupport();
    }

    @Override
    public boolean queryMalcolmFeatureSupport() {
        return super.queryMalcolmFeatureSupport();
    }

    @Override
    public boolean getSXFICertificateQuery() {
        return super.getSXFICertificateQuery();
    }

    @Override
    public boolean setSXFIEnabledState(boolean pEnabled) {
        return super.setSXFIEnabledState(pEnabled);
    }

    @Override
    public boolean getDeviceInfoV2General() {
        return super.getDeviceInfoV2General();
    }

    @Override
    public boolean getDeviceInfoV2SerialNumber() {
        return super.getDeviceInfoV2SerialNumber();
    }

    @Override
    public boolean getDeviceInfoV2AuthenticationID() {
        return super.getDeviceInfoV2AuthenticationID();
    }

    @Override
    public boolean getDeviceInfoV2FirmwareVersionString() {
        return super.getDeviceInfoV2FirmwareVersionString();
    }

    @Override
    public boolean getDeviceInfoV2FirmwareVersion(int pVersionType) {
        return super.getDeviceInfoV2FirmwareVersion(pVersionType);
    }

    @Override
    public boolean getDeviceInfoV2DeviceClass() {
        return super.getDeviceInfoV2DeviceClass();
    }

    /**
     * Holds the last value written by C during setup or by l, whichever ran later; C writes true
     * when the passthrough list is null.
     */
    public boolean isFactoryResetSupported() {
        return mIsFactoryResetSupported;
    }

    /**
     * Passes the caller's list to the base class and returns whatever list it returns; whether the
     * argument itself is filled in is decided there.
     */
    @Override
    public ArrayList<String> getAllModeChannels(ArrayList<String> pModeChannel) {
        return super.getAllModeChannels(pModeChannel);
    }
}
