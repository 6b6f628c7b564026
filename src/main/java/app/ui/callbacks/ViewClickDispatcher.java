/*
 * Performs one of ten click actions chosen by mode, with target cast to the type that mode pairs
 * with: 0 AdsFullscreenActivity, 1 Dialog, 2 HeadMappingHintFragment, 3 FullScreenDialogFragment,
 * 4 DialogController, 5 HeadProfileFragment, 6 MaterialDatePicker, 7 TextInputLayout and 8
 * AutoCompleteTextView. Mode and target are fixed at construction, so a given listener always
 * performs the same action. The actions include clearing a list selection or an input, dismissing
 * or cancelling dialogs, opening a dropdown, starting head mapping and toggling password masking.
 */
package app.ui.callbacks;

import app.dialog.DialogController;
import app.login.FullScreenDialogFragment;
import app.login.HeadMappingHintFragment;
import headprofile.ui.HeadProfileAdapter;
import headprofile.ui.HeadProfileFragment;

import android.app.Dialog;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputLayout;

import com.fennolor.apps.superxfiplayer.activities.AdsFullscreenActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

/**
 * Click handler selected by mode. Any mode other than 0 to 8 falls to the default case, which
 * casts the target to TextInputLayout (its password toggle).
 */
public final class ViewClickDispatcher implements View.OnClickListener {
    /**
     * Chooses the switch branch in onClick.
     */
    public final int mode;
    /**
     * The object acted on. Its type must match the mode.
     */
    public final Object target;

    public ViewClickDispatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        // The old position is read before the reset so the row that was selected is the one
        // redrawn. For example, selectedPosition 3 becomes -1 and row 3 is notified.
        case 5: {
            HeadProfileAdapter adapter = ((HeadProfileFragment) target).adapter;
            int position = adapter.selectedPosition;
            adapter.selectedPosition = -1;
            adapter.notifyItemChanged(position);
            break;
        }
        case 6: {
            MaterialDatePicker _this = (MaterialDatePicker) target;
            // Material's confirm button: its listeners are private to the picker. Each is handed
            // the selection, then the picker is dismissed.
            try {
                Field listenersField = MaterialDatePicker.class.getDeclaredField("onPositiveButtonClickListeners");
                listenersField.setAccessible(true);
                // Each listener receives its own getSelection call, then the picker is dismissed
                // below.
                for (Object listener : (Iterable<?>) listenersField.get(_this)) {
                    ((MaterialPickerOnPositiveButtonClickListener) listener).onPositiveButtonClick(_this.getSelection());
                }
            } catch (ReflectiveOperationException e) {
                // A reflective failure is rethrown unchecked, so the picker is not dismissed in
                // that case.
                throw new IllegalStateException(e);
            }
            _this.dismiss();
            break;
        }
        case 4: {
            DialogController dialogController = (DialogController) target;
            dialogController.onActionClick();
            break;
        }
        // Clears the field's text, then refreshes the end icon drawable state. A layout with no
        // EditText is left as is.
        case 7: {
            TextInputLayout inputController = (TextInputLayout) target;
            EditText editText = inputController.getEditText();
            if (editText != null) {
                Editable editable = editText.getText();
                if (editable != null) {
                    editable.clear();
                }
                inputController.refreshEndIconDrawableState();
            }
            break;
        }
        case 8: {
            // Material's dropdown end icon: the click opens the menu.
            android.widget.AutoCompleteTextView viewController = (android.widget.AutoCompleteTextView) target;
            viewController.showDropDown();
            break;
        }
        // cancel rather than dismiss, so any cancel listener on the dialog runs before it is
        // dismissed.
        case 1: {
            Dialog loginDialog = (Dialog) target;
            loginDialog.cancel();
            break;
        }
        case 0: {
            AdsFullscreenActivity adsActivity = (AdsFullscreenActivity) target;
            int startIndex = AdsFullscreenActivity.START_INDEX;
            adsActivity.finish();
            break;
        }
        // Head mapping starts only when the hint is hosted in NoDetailViewActivity and that
        // activity's launcher is set. Otherwise the click is ignored.
        case 2: {
            HeadMappingHintFragment _this = (HeadMappingHintFragment) target;
            FragmentActivity activity = _this.getActivity();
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
            dialogFragment.dismiss();
            break;
        }
        default: {
            TextInputLayout passwordController = (TextInputLayout) target;
            TextView textView = passwordController.getEditText();
            if (textView != null) {
                // Setting a transformation method resets the text and moves the cursor. The saved
                // selection end is restored afterwards, and only when it is 0 or more, since -1
                // means no selection.
                int selectionEnd = textView.getSelectionEnd();
                // Toggle rule: masked text becomes plain by removing the transformation, and any
                // other state becomes masked.
                if (passwordController.getEditText() != null
                        && (passwordController.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod)) {
                    passwordController.getEditText().setTransformationMethod(null);
                } else {
                    passwordController.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (selectionEnd >= 0) {
                    passwordController.getEditText().setSelection(selectionEnd);
                }
                // Refreshes the end icon so its drawable state follows the new masking.
                passwordController.refreshEndIconDrawableState();
            }
            break;
        }
        }
    }
}
