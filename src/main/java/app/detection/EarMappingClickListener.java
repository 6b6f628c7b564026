/*
 * One click listener serves several EarMappingActivity controls, and the code i picks the action.
 * The actions are: start a capture step, move on to head-mapping prediction, rescan one of the
 * three captures, toggle the torch, or choose the left or right ear. Each branch writes the
 * activity's fields directly (uiState, result lists, bitmaps, recognizer counters). It then asks
 * the activity to refresh views or to post a null frame to its worker. Visibility values follow
 * Android's View constants: 0 visible, 4 invisible but laid out, 8 gone.
 */
package app.detection;

import android.os.Bundle;
import android.view.View;

import com.fennolor.apps.earrecognizer.EarMappingActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;

import app.image.MessageFormatter;

import java.util.ArrayList;

public final class EarMappingClickListener implements View.OnClickListener {
    public final int i;

    public final EarMappingActivity activity;

    public EarMappingClickListener(EarMappingActivity activity, int i) {
        this.i = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        EarMappingActivity earMappingActivity = this.activity;
        switch (this.i) {
            // Code 0 sets uiState 8 and ear state 3, hides the result layout and orientation
            // image, and hides the flash icon while keeping its space.
            case 0:
                earMappingActivity.uiState = 8;
                earMappingActivity.setViewsVisibilityOnUi(8, earMappingActivity.resultLayout);
                earMappingActivity.setEarState(3);
                earMappingActivity.postFrameToWorker(null);
                earMappingActivity.setViewsVisibilityOnUi(8, earMappingActivity.orientationImage);
                earMappingActivity.setViewsVisibilityOnUi(4, earMappingActivity.flashIcon);
                return;
            case 1:
                // Until all three result lists (right ear, face, left ear) exist, this click only
                // advances to the next capture step.
                if (earMappingActivity.rightEarResults == null || earMappingActivity.faceResults == null || earMappingActivity.leftEarResults == null) {
                    earMappingActivity.advanceCaptureStep();
                    return;
                }
                // Saves the current uiState in consecutiveFrames, because
                // ProfileSetCompleteListener copies it back on success or on a toast-reported
                // failure; only then is state 4 entered.
                earMappingActivity.consecutiveFrames = earMappingActivity.uiState;
                earMappingActivity.uiState = 4;
                // headMappingFinished blocks a second prediction; ProfileSetCompleteListener sets
                // it back to false when the profile upload fails with a message.
                if (earMappingActivity.headMappingFinished) {
                    return;
                }
                earMappingActivity.performHMappingPrediction();
                return;
            case 2:
                // Both outcomes currently do nothing
                if (earMappingActivity.statusText.getText().equals(earMappingActivity.getString(2131886349))) {
                    return;
                } else {
                    return;
                }
            case 3: {
                // recognizerManager.type chooses the capture to discard. Type 0 clears the right
                // ear, 1 and 2 the head, and 3 the left ear. Any other type clears nothing but
                // still runs the common reset below with the default source label "Right Ear".
                int type = earMappingActivity.recognizerManager.type;
                String str = "Right Ear";
                if (type != 0) {
                    if (type != 1 && type != 2) {
                        if (type == 3) {
                            earMappingActivity.setImageBitmapOnUi(null, earMappingActivity.leftEarImage);
                            earMappingActivity.setViewsEnabledOnUi(false, earMappingActivity.leftEarImage);
                            earMappingActivity.setViewsVisibilityOnUi(0, earMappingActivity.leftEarLabel);
                            earMappingActivity.leftEarResults = new ArrayList<>();
                            earMappingActivity.rightEarBitmap = null;
                            str = "Left Ear";
                        }
                    } else {
                        earMappingActivity.setImageBitmapOnUi(null, earMappingActivity.faceImage);
                        earMappingActivity.setViewsEnabledOnUi(false, earMappingActivity.faceImage);
                        earMappingActivity.setViewsVisibilityOnUi(0, earMappingActivity.faceLabel);
                        // For a head rescan, a ViewStateRunnable over the left and right ear
                        // buttons, built with true and 0, is posted to the UI thread.
                        earMappingActivity.runOnUiThread(new ViewStateRunnable(new View[]{earMappingActivity.leftButton, earMappingActivity.rightButton}, true, 0));
                        earMappingActivity.faceResults = new ArrayList<>();
                        earMappingActivity.leftEarBitmap = null;
                        str = "Head";
                    }
                } else {
                    earMappingActivity.setImageBitmapOnUi(null, earMappingActivity.rightEarImage);
                    earMappingActivity.setViewsEnabledOnUi(false, earMappingActivity.rightEarImage);
                    earMappingActivity.setViewsVisibilityOnUi(0, earMappingActivity.rightEarLabel);
                    earMappingActivity.rightEarResults = new ArrayList<>();
                    earMappingActivity.faceBitmap = null;
                }
                // These steps run for every type, after the chosen capture has been cleared.
                earMappingActivity.updateHintVisibility();
                earMappingActivity.updateWaitingText();
                RecognizerManager recognizerManager = earMappingActivity.recognizerManager;
                // Zeroes the recognizer's stable-frame count and clears its initialized flag, so
                // its counters start fresh for the rescanned target.
                recognizerManager.stableFrames = 0;
                recognizerManager.initialized = false;
                earMappingActivity.uiState = 5;
                earMappingActivity.resetState();
                // Analytics is optional: the rescan event, tagged with the source label chosen
                // above, is logged only when an analytics instance exists.
                if (Common.getAnalytics() != null) {
                    Bundle bundle = MessageFormatter.bundleOf("source", str);
                    Common.getAnalytics().logEvent("headmap_rescan", bundle);
                }
                return;
            }
            case 4:
                // The branch is chosen from the view's torchOn flag. setCameraTorch changes that
                // flag only when flash is supported and the request succeeds, but the icon's
                // selected state is flipped regardless.
                if (earMappingActivity.cameraView.torchOn) {
                    earMappingActivity.cameraView.setCameraTorch(false);
                    earMappingActivity.flashIcon.setSelected(false);
                    return;
                } else {
                    earMappingActivity.cameraView.setCameraTorch(true);
                    earMappingActivity.flashIcon.setSelected(true);
                    return;
                }
            case 5:
                // Codes 5 and 6 set ear state 1 or 2 and select the matching button while
                // deselecting the other, so exactly one button stays selected.
                earMappingActivity.setEarState(1);
                earMappingActivity.leftButton.setSelected(true);
                earMappingActivity.rightButton.setSelected(false);
                return;
            case 6:
                earMappingActivity.setEarState(2);
                earMappingActivity.leftButton.setSelected(false);
                earMappingActivity.rightButton.setSelected(true);
                return;
            case 7:
                // Code 7 matches code 0 except that it uses uiState 6 and ear state 0.
                earMappingActivity.uiState = 6;
                earMappingActivity.setViewsVisibilityOnUi(8, earMappingActivity.resultLayout);
                earMappingActivity.setEarState(0);
                earMappingActivity.postFrameToWorker(null);
                earMappingActivity.setViewsVisibilityOnUi(8, earMappingActivity.orientationImage);
                earMappingActivity.setViewsVisibilityOnUi(4, earMappingActivity.flashIcon);
                return;
            default:
                // Any other code sets uiState 7 and restarts capture for the selected ear: 2 if
                // the right button is selected, otherwise 1. Unlike codes 0 and 7, it leaves the
                // result layout as it is.
                earMappingActivity.uiState = 7;
                if (earMappingActivity.rightButton.isSelected()) {
                    earMappingActivity.setEarState(2);
                } else {
                    earMappingActivity.setEarState(1);
                }
                earMappingActivity.setViewsVisibilityOnUi(8, earMappingActivity.orientationImage);
                earMappingActivity.setViewsVisibilityOnUi(4, earMappingActivity.flashIcon);
                earMappingActivity.postFrameToWorker(null);
                return;
        }
    }
}
