/*
 * Enables a fragment's action control only while two checkboxes are both ticked. The mode picks
 * the owner type and the partner box: mode 0 checks PrivacyFragment.privacyCheckBox, and mode 1
 * checks PrivacyFragment.termsCheckBox. Any other mode checks the agreeCheckBox of a
 * ScanQRLoginAcknowledgmentFragment. The owner is cast according to the mode, so the mode and the
 * owner must match.
 */
package app.login;

import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final Fragment owner;
    public final int mode;

    /**
     * The argument order is mode, then owner, which is the reverse of the other listeners in this
     * package.
     */
    public CheckedChangeListener(int mode, Fragment owner) {
        super();
        this.mode  = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (mode) {
            case 0: {
                final PrivacyFragment _this = (PrivacyFragment)this.owner;
                // For example, ticking this box while privacyCheckBox is already checked enables
                // actionTextView. Unticking it, or having no partner box, disables it.
                if (isChecked && _this.privacyCheckBox != null) {
                    if (_this.privacyCheckBox.isChecked()) {
                        _this.actionTextView.setEnabled(true);
                        return;
                    }
                }
                _this.actionTextView.setEnabled(false);
                break;
            }

            case 1: {
                final PrivacyFragment _this = (PrivacyFragment)this.owner;
                if (isChecked && _this.termsCheckBox != null) {
                    if (_this.termsCheckBox.isChecked()) {
                        _this.actionTextView.setEnabled(true);
                        return;
                    }
                }
                _this.actionTextView.setEnabled(false);
                break;
            }

            default: {
                // Any mode other than 0 or 1 requires an owner of this type, or the cast throws
                // ClassCastException.
                final ScanQRLoginAcknowledgmentFragment _this = (ScanQRLoginAcknowledgmentFragment)this.owner;
                if (isChecked && _this.agreeCheckBox != null) {
                    if (_this.agreeCheckBox.isChecked()) {
                        _this.continueButton.setEnabled(true);
                        return;
                    }
                }
                _this.continueButton.setEnabled(false);
                break;
            }
        }
    }
}
