package app.login;

import androidx.activity.OnBackPressedCallback;

import app.log.Logger;

/**
 * Back callback that only logs, enabled or not by the constructor flag.
 */
public final class PasswordBackCallback extends OnBackPressedCallback {
    @Override
    public final void a() {
        Logger.debug("NewPasswordFragment", "OnBackPressedCallback");
    }

    public PasswordBackCallback(boolean z) {
        super(z);
    }
}
