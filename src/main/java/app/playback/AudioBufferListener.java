/*
 * Receives buffer-reception updates from the SXFIProcess audio pipeline and only logs each one,
 * with its isReceiving flag, under the PlaybackManager tag.
 */
package app.playback;

import com.fennolor.sxfireadyhostsdk.SXFIProcess;

import app.enums.EnumMappings;

import logging.Logger;

// ══════════════════════════════════════════════════════════════════════════════
// AudioBufferListener
// ══════════════════════════════════════════════════════════════════════════════
public final class AudioBufferListener implements SXFIProcess.SXFIAudioBufferListener {

    @Override
    public final void onReceivedUpdate(final boolean isReceiving) {
        Logger.d("PlaybackManager", EnumMappings.appendBoolean("mSXFIAudioBufferListener> onReceivedUpdate> isReceiving: ", isReceiving));
    }
}
