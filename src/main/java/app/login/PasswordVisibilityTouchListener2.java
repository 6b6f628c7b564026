/*
 * Reveals a password field while its toggle icon is held and masks it again when the icon is
 * released. The icon's view id picks passcodeInput or confirmInput in the fragment. Action 0
 * (ACTION_DOWN) removes the transformation method, and 1 (ACTION_UP) or ACTION_CANCEL restores a
 * PasswordTransformationMethod. After each switch the cursor moves to the end of the text. Every
 * touch event is consumed.
 */
package app.login;

import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fennolor.apps.superxfiplayer.R;

import logging.Logger;

public final class PasswordVisibilityTouchListener2 implements View.OnTouchListener {

    public final NewPasswordFragment fragment;
    /**
     * The toggle passed at construction decides which field changes. The view argument of onTouch
     * is not used.
     */
    public final ImageView toggleView;

    public PasswordVisibilityTouchListener2(NewPasswordFragment newPasswordFragment, ImageView imageView) {
        this.fragment = newPasswordFragment;
        this.toggleView = imageView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Logger.debug("NewPasswordFragment", "OnTouchListener");
        int action = motionEvent.getAction();
        View v = this.toggleView;
        NewPasswordFragment passwordFragment = this.fragment;

        // Show plain text while pressed, mask again on release or cancel
        if (action == 0) {
            if (v.getId() == R.id.ibt_toggle_passcode) {
                passwordFragment.passcodeInput.setTransformationMethod(null);
                EditText editText = passwordFragment.passcodeInput;
                editText.setSelection(editText.getText().length());
            } else if (v.getId() == R.id.ibt_toggle_confirm) {
                passwordFragment.confirmInput.setTransformationMethod(null);
                EditText editText2 = passwordFragment.confirmInput;
                editText2.setSelection(editText2.getText().length());
            }
        } else if (action == 1 || action == MotionEvent.ACTION_CANCEL) {
            if (v.getId() == R.id.ibt_toggle_passcode) {
                passwordFragment.passcodeInput.setTransformationMethod(new PasswordTransformationMethod());
                EditText editText3 = passwordFragment.passcodeInput;
                editText3.setSelection(editText3.getText().length());
            } else if (v.getId() == R.id.ibt_toggle_confirm) {
                passwordFragment.confirmInput.setTransformationMethod(new PasswordTransformationMethod());
                EditText editText4 = passwordFragment.confirmInput;
                editText4.setSelection(editText4.getText().length());
            }
        }
        // Returning true consumes every event, including moves, so the toggle never gets a click
        // from these touches.
        return true;
    }
}
