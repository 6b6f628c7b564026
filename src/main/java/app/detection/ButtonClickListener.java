/*
 * Handles clicks on EarMappingActivity buttons, chosen by action code. Code 0 asks for
 * confirmation before the camera setup in CameraDialogClickListener runs, and any other code acts
 * as a back press.
 */
package app.detection;

import androidx.appcompat.app.AlertDialog;
import android.hardware.Camera;
import android.view.View;

import com.fennolor.apps.earrecognizer.EarMappingActivity;

import app.ui.callbacks.DialogActionListener2;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final EarMappingActivity activity;

    public ButtonClickListener(EarMappingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void onClick(View v) {
        String dialogMessage;
        switch (this.action) {
            case 0: {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
                dialogMessage = activity.getResources().getString(2131886407);
                // The title resource depends on the current camera: the front camera gets a
                // different string from any other facing.
                if (activity.cameraView.getCameraFacingType() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    dialogMessage = activity.getResources().getString(2131886406);
                }

                String dialogContinue = activity.getResources().getString(2131886405);
                dialog.setTitle(dialogMessage);
                dialog.setMessage(dialogContinue);
                // Action 2 matches no explicit case in CameraDialogClickListener, so the positive
                // button runs that class's default branch, the camera setup.
                dialog.setPositiveButton(2131886747,
                        new CameraDialogClickListener(activity, 2));
                dialog.setNegativeButton(2131886744, new DialogActionListener2(22));
                dialog.show();
                break;
            }
            default:
                this.activity.onBackPressed();
        }

    }
}
