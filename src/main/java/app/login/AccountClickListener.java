package app.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.activities.FullScreenActivity;

import alert.AlertDialog2;
import alert.AlertParams;
import app.ui.callbacks.DialogButtonListener;
import builders.AlertDialogBuilder;

/**
 * action 0 opens change password, 1 confirms logout and 2 opens the QR scanner. Any other value
 * confirms deletion.
 */
public final class AccountClickListener implements View.OnClickListener {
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
                Intent intent = new Intent(f.h(),
                        FullScreenActivity.class);
                intent.putExtra("FullScreenActivity.FRAGMENT_TYPE", "ChangePasswordFragment");
                Activity activity = f.h();
                // This branch skips the start when detached. The QR branch calls the fragment's
                // own startActivity instead.
                if (activity != null) {
                    activity.startActivity(intent);
                }
                return;
            }
            case 1/*mLogoutClickListener*/: {
                FragmentActivity activity = f.h();

                if (activity != null) {
                    AlertDialogBuilder d = new AlertDialogBuilder(activity);
                    String title = f.getString(2131886132);
                    AlertParams params = (AlertParams) d.params;
                    params.title = title;
                    params.message = f.getString(2131886131);
                    params.cancelable = true;
                    // Confirming logout hands off to AccountDialogListener with type 0. Cancelling
                    // goes to a separate listener.
                    d.setPositiveButton(f.getString(2131886130),
                            new AccountDialogListener(f, 0));
                    d.setNegativeButton(f.getString(2131886124),
                            new DialogButtonListener(8));
                    AlertDialog2 dialog = d.create();
                    dialog.show();
                    // The positive button is recolored after show().
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                            f.n().getColor(2131099685)
                    );
                }
                return;
            }
            case 2/*mScanQRCodeClickListener*/: {
                Intent intent = new Intent(f.h(),
                        FullScreenActivity.class);
                intent.putExtra("FullScreenActivity.FRAGMENT_TYPE", "ScanQRCodeFragment");
                f.startActivity(intent);
                return;
            }
            default/*mDeleteClickListener*/: {
                FragmentActivity activity = f.h();

                if (activity != null) {
                    AlertDialogBuilder d = new AlertDialogBuilder(activity);
                    String title = f.getString(2131886127);
                    AlertParams params = (AlertParams) d.params;
                    params.title = title;
                    params.message = f.getString(2131886126);
                    params.cancelable = true;
                    // Confirming deletion hands off to AccountDialogListener with type 1.
                    d.setPositiveButton(f.getString(2131886125),
                            new AccountDialogListener(f, 1));
                    d.setNegativeButton(f.getString(2131886124),
                            new DialogButtonListener(9));
                    AlertDialog2 dialog = d.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                            f.n().getColor(2131099685));
                }
                return;
            }
        }
    }
}
