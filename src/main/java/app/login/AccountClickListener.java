/*
 * Handles clicks on the account screen's buttons, with the action number given at construction
 * picking the branch. 0 opens the change-password screen, 1 asks to confirm logout, 2 opens the QR
 * code scanner, and any other value asks to confirm account deletion. Both screens open in
 * FullScreenActivity, which is told which fragment to show through the FRAGMENT_TYPE extra. The
 * confirmation dialogs do no server work themselves; their positive buttons hand off to
 * AccountDialogListener, with type 0 for logout or 1 for delete, and that listener starts the
 * request.
 */
package app.login;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.activities.FullScreenActivity;

import app.ui.callbacks.DialogActionListener2;

public final class AccountClickListener implements View.OnClickListener {
    /**
     * Fixed for the lifetime of the listener; only 0, 1 and 2 have their own branch, and every
     * other value means delete.
     */
    public final int action;
    public final AccountFragment owner;

    public AccountClickListener(AccountFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        final AccountFragment f = this.owner;
        switch (action) {
            case 0/*mChangePasswordClickListener*/: {
                Intent intent = new Intent(f.getActivity(),
                        FullScreenActivity.class);
                intent.putExtra("FullScreenActivity.FRAGMENT_TYPE", "ChangePasswordFragment");
                Activity activity = f.getActivity();
                // When the fragment is detached, the click does nothing.
                if (activity != null) {
                    activity.startActivity(intent);
                }
                return;
            }
            case 1/*mLogoutClickListener*/: {
                FragmentActivity activity = f.getActivity();

                // No dialog is shown when the fragment has no activity.
                if (activity != null) {
                    MaterialAlertDialogBuilder d = new MaterialAlertDialogBuilder(activity);
                    String title = f.getString(2131886132);
                    d.setTitle(title);
                    d.setMessage(f.getString(2131886131));
                    // Cancelable, so back dismisses the dialog without starting the logout.
                    d.setCancelable(true);
                    d.setPositiveButton(f.getString(2131886130),
                            new AccountDialogListener(f, 0));
                    d.setNegativeButton(f.getString(2131886124),
                            new DialogActionListener2(8));
                    AlertDialog dialog = d.create();
                    dialog.show();
                    // getButton returns the button only once the dialog has been shown, so the
                    // color is set after show(); called earlier it would return null.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                            f.getResources().getColor(2131099685)
                    );
                }
                return;
            }
            case 2/*mScanQRCodeClickListener*/: {
                Intent intent = new Intent(f.getActivity(),
                        FullScreenActivity.class);
                intent.putExtra("FullScreenActivity.FRAGMENT_TYPE", "ScanQRCodeFragment");
                // Started through the fragment itself rather than through its activity as in case
                // 0.
                f.startActivity(intent);
                return;
            }
            default/*mDeleteClickListener*/: {
                FragmentActivity activity = f.getActivity();

                if (activity != null) {
                    MaterialAlertDialogBuilder d = new MaterialAlertDialogBuilder(activity);
                    String title = f.getString(2131886127);
                    d.setTitle(title);
                    d.setMessage(f.getString(2131886126));
                    d.setCancelable(true);
                    d.setPositiveButton(f.getString(2131886125),
                            new AccountDialogListener(f, 1));
                    d.setNegativeButton(f.getString(2131886124),
                            new DialogActionListener2(9));
                    AlertDialog dialog = d.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                            f.getResources().getColor(2131099685));
                }
                return;
            }
        }
    }
}
