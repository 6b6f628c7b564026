/*
 * Reacts to each edit in a text field, with mode picking the screen. Mode 0 serves
 * NewPasswordFragment and shows each field's visibility toggle only while that field has text. Any
 * other mode drives a six-field VerificationPinCodeFragment. There it keeps one digit per field,
 * moves focus forward as digits are typed, and posts the fragment's keyboardRunnable once
 * getPinCode reaches six characters. Only onTextChanged does any work.
 */
package app.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.widgets.LockEditText;

import logging.Logger;

public final class FieldTextWatcher implements TextWatcher {

    /**
     * 0 selects the password-screen branch, and every other value selects the PIN branch. The
     * fragment field is cast to the matching fragment type.
     */
    public final int mode;
    public final Fragment fragment;
    public final EditText input;

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (mode) {
            case 0:
                Logger.debug("NewPasswordFragment", "onTextChanged length >" + this.input.getText().length());
                // Each field is matched by view id, so a watcher on a field with a different id
                // changes nothing.
                if (this.input.getId() == R.id.etbx_new_passcode) {
                    NewPasswordFragment newPasswordFragment = (NewPasswordFragment) this.fragment;
                    if (newPasswordFragment.passcodeToggle != null) {
                        newPasswordFragment.passcodeToggle.setVisibility(this.input.getText().length() > 0 ? View.VISIBLE : View.GONE);
                    }
                }
                if (this.input.getId() == R.id.etbx_confirm_passcode) {
                    NewPasswordFragment newPasswordFragment2 = (NewPasswordFragment) this.fragment;
                    if (newPasswordFragment2.confirmToggle != null) {
                        newPasswordFragment2.confirmToggle.setVisibility(this.input.getText().length() > 0 ? View.VISIBLE : View.GONE);
                        return;
                    }
                    return;
                }
                return;
            default:
                VerificationPinCodeFragment verificationPinCodeFragment = (VerificationPinCodeFragment) this.fragment;
                View progressBar = verificationPinCodeFragment.progressBar;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Every edit resets maxResends to 3 and cancels any queued keyboardRunnable, so a
                // code that is no longer complete is not acted on.
                verificationPinCodeFragment.maxResends = 3;
                verificationPinCodeFragment.timerHandler.removeCallbacks(verificationPinCodeFragment.keyboardRunnable);
                int length = charSequence.length();
                LockEditText editText = (LockEditText) this.input;
                // Keep only the last typed digit in a single-digit field
                if (length >= 2) {
                    // The last character is kept. Typing 4 into a field holding 7 gives "74",
                    // which is length 2, so v is "4".
                    String v = charSequence.toString().substring(charSequence.length() - 1, charSequence.length());
                    // When the PIN was marked invalid and the edited field has that numeric id,
                    // every field is cleared and the new digit restarts entry in the first field.
                    if (verificationPinCodeFragment.pinInvalid && editText.getId() == 2131296981) {
                        verificationPinCodeFragment.clearPinFields(Boolean.TRUE);
                        verificationPinCodeFragment.pinDigit1.setText(v);
                    } else {
                        // setText fires this watcher again, this time with length 1, so that
                        // nested call does the focus move. The selection then puts the cursor
                        // after the digit.
                        editText.setText(v);
                        editText.setSelection(editText.getText().length());
                    }
                }

                if (editText.getText().toString().length() > 0) {
                    // Focus moves from edit1 through edit5 to the next field. edit6 has no next
                    // field, so focus stays there.
                    if (editText.getId() == R.id.edit1) {
                        verificationPinCodeFragment.pinDigit2.requestFocus();
                    } else if (editText.getId() == R.id.edit2) {
                        verificationPinCodeFragment.pinDigit3.requestFocus();
                    } else if (editText.getId() == R.id.edit3) {
                        verificationPinCodeFragment.pinDigit4.requestFocus();
                    } else if (editText.getId() == R.id.edit4) {
                        verificationPinCodeFragment.pinDigit5.requestFocus();
                    } else if (editText.getId() == R.id.edit5) {
                        verificationPinCodeFragment.pinDigit6.requestFocus();
                    }
                    // The progress bar is shown and keyboardRunnable is posted only when all six
                    // digits are present. A shorter code returns without posting.
                    if (verificationPinCodeFragment.getPinCode().length() == 6) {
                        View progress = verificationPinCodeFragment.progressBar;
                        if (progress != null) {
                            progress.setVisibility(View.VISIBLE);
                        }
                        verificationPinCodeFragment.timerHandler.post(verificationPinCodeFragment.keyboardRunnable);
                        return;
                    }
                    return;
                }
                // An empty field after the edit, such as after a deletion, calls clearPinFields
                // with FALSE.
                verificationPinCodeFragment.clearPinFields(Boolean.FALSE);
        }
    }

    public FieldTextWatcher(Fragment fragment, EditText editText, int i) {
        this.mode = i;
        this.fragment = fragment;
        this.input = editText;
    }
}
