/*
 * Shows a password field as plain text only while its eye icon is held down. A press removes the
 * field's transformation method, and lifting the finger or a cancelled gesture puts a new
 * PasswordTransformationMethod back. After either switch the cursor is moved to the end of the
 * text. The id picks the field, read from the fragment at event time: 0 is the first field, 1 the
 * second, and any other value the third.
 */
package app.login;

import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public final class PasswordVisibilityTouchListener3 implements View.OnTouchListener {

    public final CredentialsFragment fragment;
    /**
     * Any value other than 0 or 1 falls through to the third field, so an id of 2 and an id of 7
     * behave alike.
     */
    public final int id;

    public PasswordVisibilityTouchListener3(CredentialsFragment fragment, int index) {
        this.id = index;
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (id) {
            case 0:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fragment.firstPasswordField.setTransformationMethod(null);
                        fragment.firstPasswordField.setSelection(fragment.firstPasswordField.getText().length());
                        break;
                    // Cancel is handled like a lift, so a gesture taken over by a parent view
                    // still masks the text again instead of leaving it shown.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        fragment.firstPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                        fragment.firstPasswordField.setSelection(fragment.firstPasswordField.getText().length());
                        break;
                }
                break;
            case 1:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fragment.secondPasswordField.setTransformationMethod(null);
                        fragment.secondPasswordField.setSelection(fragment.secondPasswordField.getText().length());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        fragment.secondPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                        fragment.secondPasswordField.setSelection(fragment.secondPasswordField.getText().length());
                        break;
                }
                break;
            default:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fragment.thirdPasswordField.setTransformationMethod(null);
                        fragment.thirdPasswordField.setSelection(fragment.thirdPasswordField.getText().length());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        fragment.thirdPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                        fragment.thirdPasswordField.setSelection(fragment.thirdPasswordField.getText().length());
                        break;
                }
                break;
        }
        // Returning true for ACTION_DOWN is what makes the view deliver the matching UP or CANCEL
        // to this listener. Other actions, such as moves, change nothing.
        return true;
    }
}
