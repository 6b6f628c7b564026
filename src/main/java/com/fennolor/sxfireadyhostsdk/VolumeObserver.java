/*
 * Watches for content changes and, when the music stream volume has moved, sends the matching gain
 * from EffectsManager.GAIN_TABLE to the processing library. The volume read in the constructor
 * seeds lastVolume, so the first change is measured against the volume at registration.
 */
package com.fennolor.sxfireadyhostsdk;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public final class VolumeObserver extends ContentObserver
{

    public final AudioManager audioManager;

    public int lastVolume;

    public VolumeObserver(AudioManager audioManager, Handler handler)
    {
        super(handler);
        this.audioManager = audioManager;
        lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public final void onChange(boolean selfChange)
    {
        super.onChange(selfChange);

        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int diff = lastVolume - current;
        // Notifications that leave the volume unchanged are ignored.
        if (diff != 0) {
            lastVolume = current;
            EffectsManager mgr = EffectsManager.getInstance();
            int volume = lastVolume;

            // clamp the volume step to the range of the gain table
            if (volume < 0) {
                SdkUtils.logError("EffectsManager", "Error (125).");
                volume = 0;
            }
            float[] gains = EffectsManager.GAIN_TABLE;
            if (volume >= 15) {
                SdkUtils.logError("EffectsManager", "Error (126).");
                volume = 14;
            }
            // counter holds the clamped index last sent, so steps that clamp to the same index
            // send nothing new; for example, 15 and then 16 both clamp to 14.
            if (mgr.counter != volume) {
                mgr.counter = volume;
                SXFIProcessLib.setParamFloat(918534, gains[volume]);
            }
        }
    }
} // end class VolumeObserver
