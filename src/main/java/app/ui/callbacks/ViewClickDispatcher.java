package app.ui.callbacks;

import app.dialogs.DialogController;
import app.login.FullScreenDialogFragment;
import app.login.HeadMappingHintFragment;
import app.receiver.LoginDialog;
import app.textfield.InputFieldController;
import app.textfield.PasswordFieldController;
import app.textfield.ViewController;
import headprofile.ui.HeadProfileAdapter;
import headprofile.ui.HeadProfileFragment;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.activities.AdsFullscreenActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

/**
 * Click handler selected by mode. Any mode other than 0 to 8 falls to the default case, which
 * casts the target to PasswordFieldController.
 */
public final class ViewClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ViewClickDispatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        case 5: {
            HeadProfileAdapter adapter = ((HeadProfileFragment) target).adapter;
            // The old position is read before the reset so that row can be redrawn. -1 means
            // nothing is selected.
            int position = adapter.selectedPosition;
            adapter.selectedPosition = -1;
            adapter.notifySelectionChanged(position);
            break;
        }
        case 6: {
            com.google.android.material.datepicker.j_2 _this = (com.google.android.material.datepicker.j_2) target;
            _this.g0();
            throw null;
        }
        case 4: {
            DialogController dialogController = (DialogController) target;
            dialogController.onActionClick();
            break;
        }
        case 7: {
            InputFieldController inputController = (InputFieldController) target;
            EditText editText = inputController.editText;
            if (editText != null) {
                Editable editable = editText.getText();
                if (editable != null) {
                    // Clearing the editable and then calling refreshState lets the controller
                    // react to the empty field. Without an EditText the click does nothing.
                    editable.clear();
                }
                inputController.refreshState();
            }
            break;
        }
        case 8: {
            ViewController viewController = (ViewController) target;
            viewController.performAction();
            break;
        }
        case 1: {
            LoginDialog loginDialog = (LoginDialog) target;
            loginDialog.cancel();
            break;
        }
        case 0: {
            AdsFullscreenActivity adsActivity = (AdsFullscreenActivity) target;
            int startIndex = AdsFullscreenActivity.START_INDEX;
            adsActivity.finish();
            break;
        }
        case 2: {
            HeadMappingHintFragment _this = (HeadMappingHintFragment) target;
            FragmentActivity activity = _this.getActivity();
            // Head mapping starts only when the fragment is hosted by NoDetailViewActivity and its
            // launcher is set. Otherwise the click is ignored.
            if (activity instanceof NoDetailViewActivity) {
                ActivityResultLauncher launcher = ((NoDetailViewActivity) activity).activityResultLauncher;
                if (launcher != null) {
                    SXFIAccountMgr.getInstance().startHeadMappingProcess(launcher);
                }
            }
            break;
        }
        case 3: {
            FullScreenDialogFragment dialogFragment = (FullScreenDialogFragment) target;
            dialogFragment.dismissInternal(false, false);
            break;
        }
        default: {
            PasswordFieldController passwordController = (PasswordFieldController) target;
            TextView textView = passwordController.passwordField;
            if (textView != null) {
                // The cursor is saved before swapping the transformation and restored afterwards,
                // so showing or hiding the password keeps its place. The value is -1 when there is
                // no selection, and then it is not restored.
                int selectionEnd = textView.getSelectionEnd();
                // A masked field becomes plain text. Any other state, including plain text,
                // becomes masked.
                if (passwordController.passwordField != null
                        && (passwordController.passwordField.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                    passwordController.passwordField.setTransformationMethod(null);
                } else {
                    passwordController.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (selectionEnd >= 0) {
                    passwordController.passwordField.setSelection(selectionEnd);
                }
                passwordController.refreshState();
            }
            break;
        }
        }
    }
}
