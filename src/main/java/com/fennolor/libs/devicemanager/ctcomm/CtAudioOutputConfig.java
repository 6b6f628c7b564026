/*
 * Pairs an audio output configuration value with an integer channel configuration. The fields are
 * public and mutable, and each has a getter.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public class CtAudioOutputConfig {
    public CtDeviceConstant$AudioOutputConfigEnum mAudioOutputConfig;
    public int mChannelConfig;

    public CtAudioOutputConfig(CtDeviceConstant$AudioOutputConfigEnum outputConfigEnum, int channelConfig) {
        this.mAudioOutputConfig = outputConfigEnum;
        this.mChannelConfig = channelConfig;
    }

    public CtDeviceConstant$AudioOutputConfigEnum getAudioOutputConfig() {
        return mAudioOutputConfig;
    }

    public int getChannelConfig() {
        return mChannelConfig;
    }
}
