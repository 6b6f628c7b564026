/*
 * Holds single-bit masks for a feature bitfield, one bit per feature from bit 0 to bit 21; a
 * feature is present when (features & MASK) != 0.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public class CtDeviceConstant$MalcolmFeatureMask {

    /**
     * Flags combine with OR; for example SURROUND with GRAPHICS_EQ gives 0x01 | 0x40 = 0x41.
     */
    public static final int MALCOLM_FEATURE_SURROUND = 0x01;
    public static final int MALCOLM_FEATURE_CRYSTALIZER = 0x02;
    public static final int MALCOLM_FEATURE_SVM = 0x04;
    public static final int MALCOLM_FEATURE_XBASS = 0x08;
    public static final int MALCOLM_FEATURE_BASS_MANAGEMENT = 0x10;
    public static final int MALCOLM_FEATURE_DIALOG_PLUS = 0x20;
    public static final int MALCOLM_FEATURE_GRAPHICS_EQ = 0x40;
    public static final int MALCOLM_FEATURE_VOICE_FX = 0x80;
    public static final int MALCOLM_FEATURE_MIC_SVM = 0x100;
    public static final int MALCOLM_FEATURE_NOISE_CANCELLATION = 0x200;
    public static final int MALCOLM_FEATURE_AEC = 0x400;
    public static final int MALCOLM_FEATURE_VOICE_FOCUS = 0x800;
    public static final int MALCOLM_FEATURE_PROFILES = 0x1000;
    public static final int MALCOLM_FEATURE_DOLBY_D = 0x2000;
    public static final int MALCOLM_FEATURE_DOLBY_D_DRC = 0x4000;
    public static final int MALCOLM_FEATURE_BT_FAREND_NOISE_REDUCTION = 0x8000;
    /**
     * The masks from here on need more than 16 bits, so the field needs at least 22 bits, and
     * every mask still fits in a positive int.
     */
    public static final int MALCOLM_FEATURE_DUALMIC_END_FIRING = 0x10000;
    public static final int MALCOLM_FEATURE_SPK_CALIBRATION_SUPPORT = 0x20000;
    public static final int MALCOLM_FEATURE_MIC_EQ = 0x40000;
    public static final int MALCOLM_FEATURE_OPTIONAL_SPK = 0x80000;
    public static final int MALCOLM_FEATURE_SVM_PLUS = 0x100000;
    public static final int MALCOLM_FEATURE_SURROUND_V2 = 0x200000;
}
