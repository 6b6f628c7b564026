/*
 * The id selects one of three EarMappingActivity jobs. Id 0 animates the head-pose marker along
 * its progress bar. Id 1 posts the stored full-frame bitmap to the worker. Any other id retries a
 * pending text-to-speech prompt. The marker job uses uiUpdateAllowed as a gate: it clears the flag
 * before animating, and the flag is set again either on the zero-movement path here or by
 * MarkerAnimatorListener when the animation ends.
 */
package app.detection;

import com.fennolor.apps.earrecognizer.EarMappingActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;

import logging.Logger;

public final class EarMappingRunnable implements Runnable {
    public final int id;

    public final EarMappingActivity activity;

    public EarMappingRunnable(EarMappingActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0: {
                EarMappingActivity earMappingActivity = this.activity;
                Logger.debug("EarMappingActivity", "updateMarkerProgressBarMarker> run> isLeft: " + earMappingActivity.markerIsLeft + ", progress: " + earMappingActivity.markerProgressValue);
                earMappingActivity.uiUpdateAllowed.set(false);
                float markerPos = earMappingActivity.markerImage.getX();
                float minX = earMappingActivity.markerProgressLeft.getX();
                float width = earMappingActivity.markerProgressLeft.getWidth() + earMappingActivity.markerProgressLeft.getX();
                float dimension = earMappingActivity.getResources().getDimension(2131166044);
                Logger.debug("EarMappingActivity", "updateMarkerProgressBarMarker> progressBarWidth: " + dimension);
                // markerProgressValue is read as a percentage of the bar length taken from a
                // dimension resource. For example, 40 with a 200-pixel bar gives an offset of 80.
                float progressOffset = (earMappingActivity.markerProgressValue / 100.0f) * dimension;
                earMappingActivity.lastHeadPoseValue = earMappingActivity.markerImage.getX();
                Logger.debug("EarMappingActivity", "updateMarkerProgressBarMarker> markerPos: " + markerPos);
                // The target X is markerStartX shifted left for the left side and right otherwise.
                // With start 300 and offset 80, left gives 220 and right gives 380.
                earMappingActivity.markerOffsetX = earMappingActivity.markerStartX + (earMappingActivity.markerIsLeft ? -progressOffset : progressOffset);
                Logger.debug("EarMappingActivity", "updateMarkerProgressBarMarker> minX: " + minX + ", maxX: " + width);
                // translationXBy moves the view relative to where it is, so the change is measured
                // from the marker's current X. A current X of 250 and a target of 220 give -30.
                float animMovementOffset = earMappingActivity.markerOffsetX - earMappingActivity.lastHeadPoseValue;
                Logger.debug("EarMappingActivity", "updateMarkerProgressBarMarker> startX: " + earMappingActivity.lastHeadPoseValue + ", endX: " + earMappingActivity.markerOffsetX);
                Logger.debug("EarMappingActivity", "updateMarkerProgressBarMarker> animMovementOffset: " + animMovementOffset);
                // With nothing to move, any running animation is cancelled and the gate is
                // reopened here instead of relying on an animation end.
                if (animMovementOffset == 0.0f) {
                    earMappingActivity.markerAnimator.cancel();
                    earMappingActivity.uiUpdateAllowed.set(true);
                    return;
                }
                Logger.debug("EarMappingActivity", "updateMarkerProgressBarMarker> animMovementOffset: " + animMovementOffset);
                // Animates for 100 ms; MarkerAnimatorListener sets uiUpdateAllowed back to true
                // when the animation ends.
                earMappingActivity.markerAnimator.setListener(earMappingActivity.markerAnimatorListener);
                earMappingActivity.markerAnimator.translationXBy(animMovementOffset).setDuration(100L).start();
                return;
            }
            case 1: {
                EarMappingActivity earMappingActivity = this.activity;
                earMappingActivity.postFrameToWorker(earMappingActivity.fullFrameBitmap);
                return;
            }
            default: {
                EarMappingActivity earMappingActivity = this.activity;
                String str = earMappingActivity.pendingVoiceRetryText;
                // Speaks only when text is pending and the app's TTS engine reports ready,
                // stopping any current utterance first; 0 as the queue mode replaces the queue.
                if (str != null && ((Common) Common.appContext).ttsReady) {
                    earMappingActivity.textToSpeech.stop();
                    // speak returns 0 on success. Any other result stores the text again and
                    // schedules voicePromptRetryRunnable one second later.
                    if (earMappingActivity.textToSpeech.speak(str, 0, null, null) != 0) {
                        earMappingActivity.pendingVoiceRetryText = str;
                        earMappingActivity.mainHandler.postDelayed(earMappingActivity.voicePromptRetryRunnable, 1000L);
                    }
                }
                earMappingActivity.pendingVoiceRetryText = null;
                return;
            }
        }
    }
}
