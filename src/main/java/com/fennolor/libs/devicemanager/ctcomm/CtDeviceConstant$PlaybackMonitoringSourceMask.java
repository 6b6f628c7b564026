package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * ALL_MONITORING 0x01 is its own bit, not the OR of the others. Bits differ from
 * RecordingSourceMask for the same source, e.g. AUX_IN is 0x08 here but 0x04 there.
 */
@Keep
public class CtDeviceConstant$PlaybackMonitoringSourceMask {

    /**
     * All input source in playback monitoring source
     */
    public static final int PLAYBACK_MONITORING_SOURCE_ALL_MONITORING = 0x01;

    /**
     * USB input source in playback monitoring source
     */
    public static final int PLAYBACK_MONITORING_SOURCE_USB_PLAYBACK = 0x02;

    /**
     * MIC input source in playback monitoring source
     */
    public static final int PLAYBACK_MONITORING_SOURCE_MIC_IN_ = 0x04;

    /**
     * AUX input source in playback monitoring source
     */
    public static final int PLAYBACK_MONITORING_SOURCE_AUX_IN = 0x08;

    /**
     * Bluetooth input source in playback monitoring source
     */
    public static final int PLAYBACK_MONITORING_SOURCE_BLUETOOTH_IN = 0x10;

    /**
     * SPDIF input source in playback monitoring source
     */
    public static final int PLAYBACK_MONITORING_SOURCE_SPDIF_IN = 0x20;

    /**
     * USB host input source in playback monitoring source
     */
    public static final int PLAYBACK_MONITORING_SOURCE_USB_HOST = 0x40;
}
