/*
 * Runs after the user confirms in the account dialogs: type 0 logs out and any other type deletes
 * the account. Both paths call logOutAccounts and show the fragment's progress dialog before the
 * server request. The result of that request arrives in AccountCallback, which closes the dialog.
 */
package app.login;

import android.content.DialogInterface;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

import app.util2.MiscUtils;
import sxfi.device.SXFIDeviceManager;

public final class AccountDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0 means logout; AccountClickListener passes 1 for delete.
     */
    public final int listenerType;

    public final AccountFragment owner;

    public AccountDialogListener(AccountFragment owner, int listenerType) {
        this.listenerType = listenerType;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        final AccountFragment f = this.owner;
        switch (listenerType) {
            case 0/*mLogoutClickListener*/: {
                MiscUtils.logOutAccounts();
                f.showProgressDialog();

                // Only logout turns firmware debug mode off and resets the pending setup count before the
                // server call. The type 2 callback reaches the logout branch of AccountCallback.
                SXFIDeviceManager dm = SXFIDeviceManager.getInstance();
                ((Common) Common.appContext).setFwDebugMode(false);
                dm.pendingSetupCount = 0;
                SXFIAccountMgr.getInstance().logout(new AccountCallback(f, 2));
                return;
            }
            default/*mDeleteClickListener*/: {
                MiscUtils.logOutAccounts();
                f.showProgressDialog();

                // The which argument is never read, so any button wired to this listener starts
                // the request.
                SXFIAccountMgr.getInstance().deleteAccount(new AccountCallback(f, 1));
                return;
            }
        }
    }
}
