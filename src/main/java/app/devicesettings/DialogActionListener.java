/*
 * Routes a dialog button press to one of five actions chosen by type, working on the object passed
 * in as data. The actions are: starting background work for the device settings screen, finishing
 * the password screen's activity, sending a back press from the scan screen, acting on a
 * verification failure, or resuming barcode capture. The dialog is dismissed before acting in
 * every type except 0 and the capture type.
 */
package app.devicesettings;

import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DeferredActionRunnable;

import app.login.NewPasswordFragment;
import app.login.ScanQRCodeFragment;
import app.login.VerificationPinCodeFragment;

import app.util2.MiscUtils;

import com.journeyapps.barcodescanner.CaptureManager;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import logging.Logger;

/**
 * The type decides what data must be. Type 0 expects a DeviceActionClickListener, 1 a
 * NewPasswordFragment, 2 a ScanQRCodeFragment and 3 a VerificationPinCodeFragment. Any other type
 * expects a CaptureManager, whose scanning is resumed. A mismatch throws ClassCastException.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final Object data;
    public final int type;

    public DialogActionListener(int i, Object obj) {
        this.type = i;
        this.data = obj;
    }

    /**
     * Does nothing when the fragment has no device. Otherwise it shows the loading dialog on a
     * BaseActivity host and runs DeferredActionRunnable type 6 on a new thread, passing this
     * listener.
     */
    private void onForgetConfirmed() {
        DeviceSettingsFragment deviceSettingsFragment = ((DeviceActionClickListener) this.data).owner;
        if (deviceSettingsFragment.device != null) {
            FragmentActivity activity = deviceSettingsFragment.getActivity();
            if (activity != null) {
                ((BaseActivity) activity).showLoadingDialog(true, true);
            }
            new Thread(new DeferredActionRunnable(6, this)).start();
        }
    }

    /**
     * Dismisses the dialog, then finishes the fragment's activity, skipping the finish when the
     * fragment is detached.
     */
    private void onLoginCancelled(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        Activity activity = ((NewPasswordFragment) this.data).getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Dismisses the dialog, then sends a back press to the scan fragment's activity.
     */
    private void onScanCancelled(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        ((ScanQRCodeFragment) this.data).getActivity().onBackPressed();
    }

    /**
     * Only the change-password type restarts login, with an empty string and true; every other
     * type just dismisses the dialog.
     */
    private void onVerificationFailed(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        VerificationPinCodeFragment verificationPinCodeFragment = (VerificationPinCodeFragment) this.data;
        Logger.debug("VerificationPinCodeFragment", "showNextPageAfterMaximumVerificationFailed >" + verificationPinCodeFragment.verificationType);
        if (verificationPinCodeFragment.verificationType.equals("VERIFICATION_CHANGE_PASSWORD")) {
            MiscUtils.startLoginActivity("", true);
        } else {
            verificationPinCodeFragment.verificationType.equals("VERIFICATION_USER_ACCOUNT");
        }
    }

    /**
     * Resumes the barcode library's capture manager that was passed in as data.
     */
    private void onCaptureAction() {
        ((CaptureManager) this.data).onResume();
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                onForgetConfirmed();
                break;
            case 1:
                onLoginCancelled(dialogInterface);
                break;
            case 2:
                onScanCancelled(dialogInterface);
                break;
            case 3:
                onVerificationFailed(dialogInterface);
                break;
            default:
                onCaptureAction();
                break;
        }
    }
}
