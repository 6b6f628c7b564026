/*
 * Handles the delete key in one of the six PIN digit fields of VerificationPinCodeFragment. After
 * an invalid PIN it clears every field; otherwise it moves back to the previous field when the
 * current one is already empty.
 */
package app.login;

import android.view.KeyEvent;
import android.view.View;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.widgets.LockEditText;

public final class PinKeyListener implements View.OnKeyListener {
    public final VerificationPinCodeFragment owner;
    public final LockEditText pinEditText;

    public PinKeyListener(final VerificationPinCodeFragment owner,
                          final LockEditText editText) {
        this.owner = owner;
        this.pinEditText = editText;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

        // This branch ignores the key action. Because clearPinFields resets pinInvalid, only the
        // first delete event after an invalid PIN clears everything.
        if (owner.pinInvalid && keyCode == KeyEvent.KEYCODE_DEL) {
            // user selected given pin as incorrect , but now he/she
            // has overwrite with new ping
            owner.clearPinFields(true);
            return false;
        }

        // on DEL onKeyDown
        if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // An empty field has nothing left to delete, so the previous field is focused and
            // emptied. The first field has no previous one and is not handled.
            if (pinEditText.getText().toString().length() == 0) {
                // set the focus on the previous edit text
                if (pinEditText.getId() == R.id.edit2) {
                    owner.pinDigit1.setText(null);
                    owner.pinDigit1.requestFocus();
                } else if (pinEditText.getId() == R.id.edit3) {
                    owner.pinDigit2.requestFocus();
                    owner.pinDigit2.setText(null);
                } else if (pinEditText.getId() == R.id.edit4) {
                    owner.pinDigit3.requestFocus();
                    owner.pinDigit3.setText(null);
                } else if (pinEditText.getId() == R.id.edit5) {
                    owner.pinDigit4.requestFocus();
                    owner.pinDigit4.setText(null);
                } else if (pinEditText.getId() == R.id.edit6) {
                    owner.pinDigit5.requestFocus();
                    owner.pinDigit5.setText(null);
                }
                return false;
            }
        }
        // Every path returns false, so the field still processes the key itself.
        return false;
    }
}
