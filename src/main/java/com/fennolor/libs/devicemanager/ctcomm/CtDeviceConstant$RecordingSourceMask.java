package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Bits differ from PlaybackMonitoringSourceMask: MIC_IN is 0x02 here but 0x04 there, so the two
 * masks are not interchangeable.
 */
@Keep
public class CtDeviceConstant$RecordingSourceMask {

    /**
     * All input source in recording source
     */
    public static final int RECORDING_SOURCE_ALL_RECORDING = 0x01;

    /**
     * MIC in source in recording source
     */
    public static final int RECORDING_SOURCE_MIC_IN = 0x02;

    /**
     * AUX in source in recording source
     */
    public static final int RECORDING_SOURCE_AUX_IN = 0x04;

    /**
     * Bluetooth input source in recording source
     */
    public static final int RECORDING_SOURCE_BLUETOOTH_IN = 0x08;

    /**
     * SPDIF input source in recording source
     */
    public static final int RECORDING_SOURCE_SPDIF_IN = 0x10;

    /**
     * USB host input source in recording source
     */
    public static final int RECORDING_SOURCE_USB_HOST = 0x20;

    /**
     * What U hear input source in recording source
     */
    public static final int RECORDING_SOURCE_WHAT_U_HEAR = 0x40;
}
