/*
 * Handles a click on a dialog button in one of two modes, fixed by which constructor built it.
 * Mode 0 dismisses the dialog, turns synchronous mode off on the device wrapper, and clears the
 * async-mode prompt for the file if the checkbox is ticked. Mode 1 dismisses the dialog, clears
 * the prompt the same way, and then calls onPromptAccepted.
 */
package com.fennolor.apps.superxfiplayer.utils;

import androidx.appcompat.app.AlertDialog;
import app.device.CtDeviceWrapper2;

import android.view.View;
import android.widget.CheckBox;

public final class DialogClickListener implements View.OnClickListener {
    public final CtDeviceWrapper2 callback;
    public final AlertDialog dialog;
    public final String filePath;
    public final CheckBox checkBox;
    public final Common common;
    public final int mode;

    public DialogClickListener(AlertDialog dialog, CtDeviceWrapper2 callback, CheckBox checkBox, Common common, String originPath) {
        // The two constructors take the same values in a different order, and that order alone
        // selects the mode, so swapping to the other overload changes the behaviour.
        this.mode = 0;
        this.dialog = dialog;
        this.callback = callback;
        this.checkBox = checkBox;
        this.common = common;
        this.filePath = originPath;
    }

    public DialogClickListener(AlertDialog dialog, CheckBox checkBox, Common common, String originPath, CtDeviceWrapper2 callback) {
        this.mode = 1;
        this.dialog = dialog;
        this.checkBox = checkBox;
        this.common = common;
        this.filePath = originPath;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Any mode other than 0 takes the default branch. In mode 1 the prompt is cleared before
        // onPromptAccepted runs, while mode 0 clears it after setSynchronousMode.
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                // The device wrapper may be null and is skipped; the checkbox and Common are used
                // without a null check.
                if (this.callback != null) {
                    this.callback.setSynchronousMode(false);
                }
                if (this.checkBox.isChecked()) {
                    this.common.clearAsyncModePrompt(this.filePath);
                }
                break;
            default:
                this.dialog.dismiss();
                if (this.checkBox.isChecked()) {
                    this.common.clearAsyncModePrompt(this.filePath);
                }
                if (this.callback != null) {
                    this.callback.onPromptAccepted();
                }
        }
    }
}
