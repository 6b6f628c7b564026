/*
 * Handles dialog buttons for EarMappingActivity, chosen by action code. Code 0 opens this app's
 * system settings page, 1 asks for the camera permission again, and any other code reconfigures
 * the camera and resets the capture screen; the 2 passed by ButtonClickListener is one such code.
 * The reconfigure path picks a preview size, calls setupCamera and updates views for the resulting
 * facing. It then clears the three result lists and restarts the activity's timeout on
 * mainHandler.
 */
package app.detection;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Size;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.fennolor.apps.earrecognizer.EarMappingActivity;

import java.util.List;

import logging.Logger;

public final class CameraDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final EarMappingActivity activity;

    public CameraDialogClickListener(EarMappingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch(this.action) {
            case 0:
                dialog.dismiss();
                // The package URI built by Uri.fromParts points the settings screen at this app's
                // own entry.
                this.activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", this.activity.getPackageName(), null)));
                return;
            case 1:
                dialog.dismiss();
                // 1001 is the request code that the permission result is reported back with to the
                // activity.
                ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.CAMERA"}, 1001);
                return;
            default:
                try {
                    List<Size> previews = this.activity.cameraView.getSupportedPreviewSizes();
                    Logger.info("EarMappingActivity", "---Supported Camera Resolution---");
                    boolean hasFullHD = false;
                    for (Size size : previews) {
                        Logger.info("EarMappingActivity", "width: " + size.getWidth() + " height: " + size.getHeight());
                        // Only an exact 1920x1080 entry counts; 1920x1200, for example, does not.
                        // If no exact match is listed, setup falls back to 1280x720.
                        if (size.getWidth() == 1920
                                && size.getHeight() == 1080) {
                            hasFullHD = true;
                        }
                    }

                    if (this.activity.cameraView.setupCamera(hasFullHD ? 1920 : 1280, hasFullHD ? 1080 : 720, true)) {
                        boolean isFrontCam = this.activity.cameraView.getCameraFacingType() == Camera.CameraInfo.CAMERA_FACING_FRONT;
                        // The orientation image is shown only when a swap is possible and the new
                        // camera is not the front one. Otherwise it is hidden and deselected.
                        if (this.activity.cameraView.canSwapCamera && !isFrontCam) {
                            this.activity.setViewsVisibilityOnUi(View.VISIBLE, this.activity.orientationImage);
                        } else {
                            this.activity.setViewsVisibilityOnUi(View.INVISIBLE, this.activity.orientationImage);
                            this.activity.orientationImage.setSelected(false);
                        }

                        this.activity.recognizerManager.cameraFacing = this.activity.cameraView.getCameraFacingType();
                        // uiState, the cameraFacing copy in recognizerManager and the overlay
                        // bracket are updated only when setup succeeds.
                        this.activity.uiState = 5;
                        this.activity.updateOverlayBracket();
                    } else {
                        this.activity.showCameraErrorDialog();
                    }

                    // The steps from here on run whether or not setup succeeded, and each reads
                    // the facing again after setupCamera. Ear state becomes 1 for the front camera
                    // and 0 otherwise. Then the phase, layout and density updates run, and the
                    // face and ear results are cleared.
                    if (this.activity.cameraView.getCameraFacingType() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        this.activity.setEarState(1);
                    } else {
                        this.activity.setEarState(0);
                    }

                    boolean isFront = this.activity.cameraView.getCameraFacingType() == Camera.CameraInfo.CAMERA_FACING_FRONT;
                    this.activity.updatePhaseUi(isFront);
                    this.activity.resetUiViews(isFront);
                    this.activity.updateCameraIndicatorLayout();
                    this.activity.scaleUiDensity(isFront);
                    if (this.activity.faceResults != null) {
                        this.activity.faceResults.clear();
                    }

                    if (this.activity.leftEarResults != null) {
                        this.activity.leftEarResults.clear();
                    }

                    if (this.activity.rightEarResults != null) {
                        this.activity.rightEarResults.clear();
                    }
                } catch (NullPointerException ignored) {
                    Logger.warn("EarMappingActivity", "mSwapCameraClickListener> null pointer caught!");
                    ignored.printStackTrace();
                    return;
                }

                if (this.activity.mainHandler == null) {
                    return;
                }

                try {
                    // removeCallbacksAndMessages(null) drops every pending callback and message on
                    // mainHandler, not only the timeout. timeoutRunnable is then posted again
                    // 300000 ms ahead, which is five minutes.
                    this.activity.mainHandler.removeCallbacksAndMessages(null);
                    this.activity.mainHandler.postDelayed(this.activity.timeoutRunnable, 300000L);
                } catch (NullPointerException e) {
                    Logger.warn("EarMappingActivity", "mSwapCameraClickListener> null pointer caught!");
                    e.printStackTrace();
                }

        }
    }
}
