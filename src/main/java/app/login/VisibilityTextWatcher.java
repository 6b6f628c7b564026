/*
 * A text watcher for CredentialsFragment that shows a password toggle only while its field holds
 * text. The mode given at construction picks which of three toggles it controls, so each field
 * needs its own instance. Only onTextChanged acts.
 */
package app.login;

import android.text.Editable;
import android.text.TextWatcher;

public final class VisibilityTextWatcher implements TextWatcher {
    public final int mode;
    public final CredentialsFragment owner;

    public VisibilityTextWatcher(CredentialsFragment credentialsFragment, int i) {
        this.mode = i;
        this.owner = credentialsFragment;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        int action;
        action = this.mode;
        switch (action) {}
    }

    @Override
    public final void beforeTextChanged(
            CharSequence charSequence, int i, int i2, int i3) {
        int action;
        action = this.mode;
        switch (action) {}
    }

    @Override
    public final void onTextChanged(
            CharSequence charSequence, int i, int i2, int i3) {
        int action;
        action = this.mode;
        // Modes 0 and 1 drive the first and second toggles, and any other value drives the third.
        // A null or empty sequence hides the toggle with visibility 8, so it takes no space. For
        // example, deleting the last character hides the toggle, and typing one character shows it
        // again.
        switch (action) {
            case 0:
                CredentialsFragment credentialsFragment = this.owner;
                if (charSequence != null && charSequence.length() > 0) {
                    credentialsFragment.firstPasswordToggle.setVisibility(0);
                } else {
                    credentialsFragment.firstPasswordToggle.setVisibility(8);
                }
                break;
            case 1:
                CredentialsFragment credentialsFragment2 = this.owner;
                if (charSequence != null && charSequence.length() > 0) {
                    credentialsFragment2.secondPasswordToggle.setVisibility(0);
                } else {
                    credentialsFragment2.secondPasswordToggle.setVisibility(8);
                }
                break;
            default:
                CredentialsFragment credentialsFragment3 = this.owner;
                if (charSequence != null && charSequence.length() > 0) {
                    credentialsFragment3.thirdPasswordToggle.setVisibility(0);
                } else {
                    credentialsFragment3.thirdPasswordToggle.setVisibility(8);
                }
                break;
        }
    }
}
