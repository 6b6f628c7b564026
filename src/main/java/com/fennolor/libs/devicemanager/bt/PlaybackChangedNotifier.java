/*
 * Runnable posted on the manager's Handler that tells one listener whether a device's audio is
 * playing, as derived from A2DP or headset audio broadcasts.
 */
package com.fennolor.libs.devicemanager.bt;

import com.fennolor.libs.devicemanager.base.IDevManagerListener;

public class PlaybackChangedNotifier implements Runnable {
    public final IDevManagerListener listener;
    public final BtDevice device;
    public final boolean isPlaying;

    public PlaybackChangedNotifier(IDevManagerListener listener, BtDevice device, boolean isPlaying) {
        this.listener = listener;
        this.device = device;
        this.isPlaying = isPlaying;
    }

    @Override
    public void run() {
        listener.onDevicePlaybackStateChanged(device, isPlaying);
    }
}
