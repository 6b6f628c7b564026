/*
 * Handles a button of the camera permission dialog shown by ScanQRCodeFragment. The action fixed
 * at construction decides whether it opens the app's system settings page or asks for camera
 * permission again.
 */
package app.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class PermissionClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ScanQRCodeFragment fragment;

    public PermissionClickListener(ScanQRCodeFragment scanQRCodeFragment, int i) {
        this.action = i;
        this.fragment = scanQRCodeFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ScanQRCodeFragment scanQRCodeFragment;
        int action;
        action = this.action;
        scanQRCodeFragment = this.fragment;
        // Both branches dismiss the dialog first. Action 0 builds a package URI from the
        // activity's package name and opens the app details settings screen with it. Any other
        // value requests CAMERA again with request code 1003, and the fragment's permission-result
        // callback receives that code.
        switch (action) {
            case 0:
                dialogInterface.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", scanQRCodeFragment.getActivity().getPackageName(), null));
                scanQRCodeFragment.startActivity(intent);
                return;
            default:
                dialogInterface.dismiss();
                scanQRCodeFragment.requestPermissions(new String[] {"android.permission.CAMERA"}, 1003);
                return;
        }
    }
}
