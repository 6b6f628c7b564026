/*
 * Reveals a masked text field while a finger rests on the control and masks it again on release or
 * cancel. Mode 0 acts on fragment.passwordField and any other mode acts on fragment.signUpEmail.
 * onTouch returns true for every event, which consumes the touch, so the view's own touch and
 * click handling does not run for it.
 */
package app.login;

import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;

public final class PasswordVisibilityTouchListener implements View.OnTouchListener {

    public final int mode;
    public final LoginFragment fragment;

    public PasswordVisibilityTouchListener(LoginFragment fragment_, int mode_) {
        this.mode = mode_;
        this.fragment = fragment_;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final LoginFragment fragment = this.fragment;
        switch (mode)
        {
            case 0:
            {
                // Only exact ACTION_DOWN, ACTION_UP and ACTION_CANCEL change the field. ACTION_MOVE
                // and the others leave it as it is.
                int option = motionEvent.getAction();
                if (option == MotionEvent.ACTION_DOWN)
                {
                    //show password
                    fragment.passwordField.setTransformationMethod(null);
                    // A null transformation method shows the raw characters. The caret is then
                    // placed at the end of the text, for example at index 8 for an 8-character
                    // password.
                    fragment.passwordField.setSelection(fragment.passwordField.getText().length());
                }
                else if (option == MotionEvent.ACTION_UP || option == MotionEvent.ACTION_CANCEL)
                {
                    //hide password
                    fragment.passwordField.setTransformationMethod(new PasswordTransformationMethod());
                    // Installing a new PasswordTransformationMethod masks the text again, and the
                    // caret is moved back to the end.
                    fragment.passwordField.setSelection(fragment.passwordField.getText().length());
                }
                break;
            }

            default:
            {
                // This repeats the mode 0 sequence on the sign-up email field: shown on
                // ACTION_DOWN, masked on ACTION_UP or ACTION_CANCEL.
                int option = motionEvent.getAction();
                if (option == MotionEvent.ACTION_DOWN)
                {
                    //show password
                    fragment.signUpEmail.setTransformationMethod(null);
                    fragment.signUpEmail.setSelection(fragment.signUpEmail.getText().length());
                }
                else if (option == MotionEvent.ACTION_UP || option == MotionEvent.ACTION_CANCEL)
                {
                    //hide password
                    fragment.signUpEmail.setTransformationMethod(new PasswordTransformationMethod());
                    fragment.signUpEmail.setSelection(fragment.signUpEmail.getText().length());
                }
                break;
            }
        }

        // Returning true even for ignored actions keeps the following events of the gesture coming
        // to this listener.
        return true;
    }

}
