/*
 * Routes the result of an asynchronous account request back to the NewPasswordFragment reached
 * through the owner's target. Each mode hides the loading dialog first. A result code of 100 then
 * opens the confirm dialog with the stored value, and any other code goes to the fragment's
 * server-error handling.
 */
package app.login;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

import app.ui.callbacks.ViewClickListener2;

public final class AccountCompleteListener implements OnCompleteListener {

    public final int mode;
    public final ViewClickListener2 owner;
    public final String value;

    public AccountCompleteListener(ViewClickListener2 viewClickListener2, String str, int i) {
        this.mode = i;
        this.owner = viewClickListener2;
        this.value = str;
    }

    @Override
    public final void onComplete(int i, SXFIServerErrorInfo errorInfo) {
        switch (this.mode) {
            case 0:
                // The dialog is hidden before the code is checked, so it closes on success and on
                // failure alike.
                NewPasswordFragment.hideLoadingDialog((NewPasswordFragment) owner.target);
                // Only code 100 counts as success, and value is the string given at construction.
                // Any other code, together with the server error info, goes to handleServerError.
                if (i == 100) {
                    ((NewPasswordFragment) owner.target).showConfirmDialog(value);
                } else {
                    ((NewPasswordFragment) owner.target).handleServerError(i, errorInfo);
                }
                break;
            default:
                NewPasswordFragment.hideLoadingDialog((NewPasswordFragment) owner.target);
                if (i == 100) {
                    ((NewPasswordFragment) owner.target).showConfirmDialog(value);
                } else {
                    ((NewPasswordFragment) owner.target).handleServerError(i, errorInfo);
                }
                break;
        }
    }
}
