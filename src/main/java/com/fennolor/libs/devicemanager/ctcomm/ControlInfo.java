/*
 * Describes one audio control of a device: its type, what it supports (volume, mute, source,
 * recording, custom name, dB levels), its channel count and its volume range both in raw steps and
 * in dB. The first constructor records only the capabilities and marks every range field -1. The
 * second copies the capabilities from an existing ControlInfo and takes the ranges from a
 * sparse-entries response entry, so the range is filled in by building a new object, as all fields
 * are final. Type maps a numeric control code to a named kind.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public class ControlInfo {
    public final Type type;
    public final boolean hasVolume;
    public final boolean hasMute;
    public final boolean isSource;
    public final boolean isRecording;
    public final boolean hasCustomName;
    public final boolean isdBLevel;
    public final int numChannels;
    public final int maxVolume;
    public final int minVolume;
    public final int volumeStepSize;
    public final float maxVolume_dB;
    public final float minVolume_dB;
    public final float volumeStepSize_dB;

    public ControlInfo(Type type, boolean hasVolume, boolean hasMute, boolean isSource, boolean isRecording, boolean hasCustomName, boolean isdBLevel, int numChannels) {
        this.type = type;
        this.hasVolume = hasVolume;
        this.hasMute = hasMute;
        this.isSource = isSource;
        this.isRecording = isRecording;
        this.hasCustomName = hasCustomName;
        this.isdBLevel = isdBLevel;
        this.numChannels = numChannels;
        // A value of -1 in any range field means the range is not yet known. These fields get real
        // values only through the second constructor.
        this.maxVolume = -1;
        this.minVolume = -1;
        this.volumeStepSize = -1;
        this.maxVolume_dB = -1;
        this.minVolume_dB = -1;
        this.volumeStepSize_dB = -1;
    }

    /**
     * Both arguments must be non-null. The source is left unchanged, and the result combines its
     * flags with the entry's raw and dB limits.
     */
    public ControlInfo(ControlInfo source, CtResponse.SparseEntriesResponse.Entry entry) {
        this.type = source.type;
        this.hasVolume = source.hasVolume;
        this.hasMute = source.hasMute;
        this.isSource = source.isSource;
        this.isRecording = source.isRecording;
        this.hasCustomName = source.hasCustomName;
        this.isdBLevel = source.isdBLevel;
        this.numChannels = source.numChannels;
        this.maxVolume = entry.maxValue;
        this.minVolume = entry.minValue;
        this.volumeStepSize = entry.stepSize;
        this.maxVolume_dB = entry.maxDb;
        this.minVolume_dB = entry.minDb;
        this.volumeStepSize_dB = entry.stepSizeDb;
    }

    @Override
    public String toString() {
        return "type: " + type + ", hasVol: " + hasVolume
                + ", hasMute: " + hasMute + ", isSource: " + isSource + ", isRecording: " + isRecording
                + ", hasCustomName: " + hasCustomName + ", isdBLevel: " + isdBLevel
                + ", numChannels: " + numChannels + ", maxVolume: " + maxVolume + ", minVolume: " + minVolume + ", volumeStepSize: " + volumeStepSize
                + ", maxVolume_dB: " + maxVolume_dB + ", minVolume_dB: " + minVolume_dB + ", volumeStepSize_dB: " + volumeStepSize_dB;
    }

    @Keep
    public enum Type {
        /**
         * Each constant holds its numeric code in value, and find looks the code up.
         */
        UNDEFINED(0x00),
        SPEAKER_LEVEL(0x01),
        HEADPHONE_LEVEL(0x02),
        MIC_INPUT_LEVEL(0x03),
        LINE_INPUT_LEVEL(0x04),
        WUH_REC_LEVEL(0x05),
        USB_INPUT_LEVEL(0x06),
        BLUETOOTH_INPUT_LEVEL(0x07),
        ROOM_CALIBRATION_LEVEL(0x08),
        SPDIF_INPUT_LEVEL(0x09),
        AUX_INPUT_LEVEL(0x0A),
        SMART_DEVICE_INPUT_LEVEL(0x0B),
        EXTERNAL_MIC_INPUT_LEVEL(0x0C);

        ;

        public final int value;
        Type(int value) {
            this.value = value;
        }

        /**
         * find scans the values in declaration order. find(0x0A) returns AUX_INPUT_LEVEL, while
         * any code outside 0x00 to 0x0C, such as 0x0D, throws IllegalArgumentException.
         */
        static public Type find(int value) {
            for (Type channelNum : Type.values()) {
                if (channelNum.value == value) {
                    return channelNum;
                }
            }
            throw new IllegalArgumentException("Unsupported type: " + value);
        }
    }
}
