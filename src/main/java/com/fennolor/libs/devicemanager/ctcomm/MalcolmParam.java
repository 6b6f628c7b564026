/*
 * Names the tunable settings of a voice input module and a playback module as integer IDs built
 * from a module byte and a command byte, and pairs one such ID with a float value. On/off settings
 * are carried as floats: create(ParamID, boolean) maps true to 1.0 and false to 0.0, and isEnabled
 * checks for exactly 1.0. The mode constants are likewise plain floats passed through
 * create(ParamID, float). getModuleID and getCommandID split an ID back into its module byte and
 * command byte.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

import com.fennolor.libs.devicemanager.base.LibraryConfig;

@Keep
public class MalcolmParam {
    public static final String TAG = "MalcolmParam";
    public static final boolean DBG = LibraryConfig.COMMON;

    /**
     * These two module IDs are the ones every ParamID is built from; getModuleID reads the module
     * from the high byte of an ID.
     */
    public static final int VOICE_INPUT_MANAGER = 0x95;
    public static final int PLAYBACK_MANAGER = 0x96;

    @Keep
    public static final float DISABLED_VALUE = 0.0f;
    @Keep
    public static final float ENABLED_VALUE = 1.0f;

    // CMSS-3D
    public static final float CMSS_3D_MODE_OFF = 0.0f;
    public static final float CMSS_3D_MODE_WIDE = 1.0f;
    public static final float CMSS_3D_MODE_ULTRAWIDE = 2.0f;

    // SVM++
    public static final float SVM_PLUS_MODE_AUTO = 0.0f;
    public static final float SVM_PLUS_MODE_NIGHT = 1.0f;

    // SVM
    public static final float SVM_MODE_NORMAL = 0.0f;
    public static final float SVM_MODE_LOUD = 1.0f;
    public static final float SVM_MODE_NIGHT = 2.0f;

    @Keep
    public enum ParamID {
        /**
         * Each ID is built once, when the enum class loads, by calling makeID with its module and
         * command numbers.
         */
        AEC_ENABLE(makeID(VOICE_INPUT_MANAGER, 0x00)),
        MIC_SVM_ENABLE(makeID(VOICE_INPUT_MANAGER, 0x2C)),
        MIC_SVM_STRENGTH(makeID(VOICE_INPUT_MANAGER, 0x2D)),
        NOISE_REDUCTION_ENABLE(makeID(VOICE_INPUT_MANAGER, 0x04)),
        VOICE_FOCUS_ENABLE(makeID(VOICE_INPUT_MANAGER, 0x06)),
        VOICE_FOCUS_MIC_DISTANCE(makeID(VOICE_INPUT_MANAGER, 0x07)),
        VOICE_FOCUS_WEDGE_ANGLE(makeID(VOICE_INPUT_MANAGER, 0x08)),
        VOICE_FX_ENABLE(makeID(VOICE_INPUT_MANAGER, 0x0A)),
        CMSS_3D_ENABLE(makeID(PLAYBACK_MANAGER, 0x00)),
        CMSS_3D_IMMERSION(makeID(PLAYBACK_MANAGER, 0x01)),
        DIALOG_PLUS_ENABLE(makeID(PLAYBACK_MANAGER, 0x02)),
        DIALOG_PLUS_STRENGTH(makeID(PLAYBACK_MANAGER, 0x03)),
        SVM_ENABLE(makeID(PLAYBACK_MANAGER, 0x04)),
        SVM_STRENGTH(makeID(PLAYBACK_MANAGER, 0x05)),
        SVM_MODE(makeID(PLAYBACK_MANAGER, 0x06)),
        CRYSTALIZER_ENABLE(makeID(PLAYBACK_MANAGER, 0x07)),
        CRYSTALIZER_LEVEL(makeID(PLAYBACK_MANAGER, 0x08)),
        GRAPHIC_EQ_ENABLE(makeID(PLAYBACK_MANAGER, 0x09)),
        GRAPHIC_EQ_PREAMP_GAIN(makeID(PLAYBACK_MANAGER, 0x0A)),
        GRAPHIC_EQ_BAND_0_GAIN(makeID(PLAYBACK_MANAGER, 0x0B)),
        GRAPHIC_EQ_BAND_1_GAIN(makeID(PLAYBACK_MANAGER, 0x0C)),
        GRAPHIC_EQ_BAND_2_GAIN(makeID(PLAYBACK_MANAGER, 0x0D)),
        GRAPHIC_EQ_BAND_3_GAIN(makeID(PLAYBACK_MANAGER, 0x0E)),
        GRAPHIC_EQ_BAND_4_GAIN(makeID(PLAYBACK_MANAGER, 0x0F)),
        GRAPHIC_EQ_BAND_5_GAIN(makeID(PLAYBACK_MANAGER, 0x10)),
        GRAPHIC_EQ_BAND_6_GAIN(makeID(PLAYBACK_MANAGER, 0x11)),
        GRAPHIC_EQ_BAND_7_GAIN(makeID(PLAYBACK_MANAGER, 0x12)),
        GRAPHIC_EQ_BAND_8_GAIN(makeID(PLAYBACK_MANAGER, 0x13)),
        GRAPHIC_EQ_BAND_9_GAIN(makeID(PLAYBACK_MANAGER, 0x14)),
        BASS_MANAGEMENT_ENABLE(makeID(PLAYBACK_MANAGER, 0x15)),
        BASS_MANAGEMENT_CROSSOVER_FREQ(makeID(PLAYBACK_MANAGER, 0x16)),
        XBASS_CROSSOVER_FREQ(makeID(PLAYBACK_MANAGER, 0x17)),
        XBASS_ENABLE(makeID(PLAYBACK_MANAGER, 0x18)),
        XBASS_STRENGTH(makeID(PLAYBACK_MANAGER, 0x19)),
        SPEAKER_EQ_ENABLE(makeID(PLAYBACK_MANAGER, 0x1F)),
        SVM_PLUS_MODE(makeID(PLAYBACK_MANAGER, 0x70)),
        CMSS_3D_MODE(makeID(PLAYBACK_MANAGER, 0x71)),

        ;
        public final int value;
        ParamID(int value) {
            this.value = value;
        }

        /**
         * find scans the values linearly and throws IllegalArgumentException for an ID that no
         * constant has.
         */
        static public ParamID find(int id) {
            for (ParamID paramID : ParamID.values()) {
                if (paramID.value == id) {
                    return paramID;
                }
            }
            throw new IllegalArgumentException("Unsupported ID: " + id);
        }
    }

    public final ParamID ID;
    public final float value;

    public MalcolmParam(ParamID id, float value) {
        this.ID = id;
        this.value = value;
    }

    /**
     * true becomes ENABLED_VALUE (1.0) and false becomes DISABLED_VALUE (0.0).
     */
    public static MalcolmParam create(ParamID id, boolean value) {
        return create(id, value ? ENABLED_VALUE : DISABLED_VALUE);
    }

    public static MalcolmParam create(ParamID id, float value) {
        return new MalcolmParam(id, value);
    }

    /**
     * The (byte) casts keep only the low 8 bits of each argument, and the command byte is passed
     * to toInt first.
     */
    public static int makeID(int moduleID, int commandID) {
        return CtResponse.toInt((byte) commandID, (byte) moduleID);
    }

    /**
     * For id 0x9607, (0x9607 & 0xff00) >> 8 gives 0x96, the playback module.
     */
    public static int getModuleID(int id) {
        return (id & 0xff00) >> 8;
    }

    /**
     * For id 0x9607 the mask leaves 0x07.
     */
    public static int getCommandID(int id) {
        return id & 0x00ff;
    }

    /**
     * Enum constants are singletons, so comparing by reference is enough.
     */
    public boolean isSameID(ParamID id) {
        return id == this.ID;
    }

    /**
     * The float comparison is exact: 0.5 or 2.0 gives false, and so does any value other than
     * exactly 1.0.
     */
    public boolean isEnabled() {
        return this.value == ENABLED_VALUE;
    }

    @Override
    public String toString() {
        return this.ID + ": " + this.value;
    }
}
