/*
 * Back-press callback that only logs, so while it is enabled it consumes back presses without
 * navigating.
 */
package app.login;

import androidx.activity.OnBackPressedCallback;

import logging.Logger;

public final class PasswordBackCallback extends OnBackPressedCallback {
    @Override
    public final void handleOnBackPressed() {
        Logger.debug("NewPasswordFragment", "OnBackPressedCallback");
    }

    public PasswordBackCallback(boolean z) {
        super(z);
    }
}
