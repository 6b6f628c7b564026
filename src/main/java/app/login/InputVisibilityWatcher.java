/*
 * Shows or hides a small control on the login screen depending on whether its text field holds any
 * text. Mode 0 toggles fragment.passwordToggle and any other mode toggles
 * fragment.signInEmailClear: VISIBLE for non-empty text, GONE for empty or null. The before and
 * after callbacks and the private hooks all have empty bodies, so onTextChanged is the only
 * callback with a visible effect.
 */
package app.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public final class InputVisibilityWatcher implements TextWatcher {

    public final int mode;
    public final LoginFragment fragment;

    public InputVisibilityWatcher(LoginFragment fragment_, int mode_) {
        this.mode = mode_;
        this.fragment = fragment_;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Both cases, and the default, call the same empty hook, so mode has no effect on this
        // callback.
        switch (mode)
        {
            default:
            case 0:
                afterTextUpdate(editable);
                break;

            case 1:
                afterTextUpdate(editable);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        switch (mode)
        {
            default:
            case 0:
                beforeTextUpdate(null);
                break;

            case 1:
                beforeTextUpdate(null);
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence editable, int start, int before, int count)
    {
        final LoginFragment fragment = this.fragment;
        switch (mode)
        {
            case 0:
            {
                // Typing the first character gives length 1 and shows the toggle. Deleting the
                // last character gives length 0 and hides it.
                if (editable != null && editable.length() > 0)
                {
                    fragment.passwordToggle.setVisibility(View.VISIBLE);
                }
                else
                {
                    fragment.passwordToggle.setVisibility(View.GONE);
                }
                // The arguments are passed by position, so the hook's parameters named start,
                // count and after receive onTextChanged's start, before and count.
                onTextEditEvent(start, before, count, editable);
                break;
            }

            default:
            {
                // This is the same empty/non-empty rule as mode 0, applied to the sign-in email
                // clear control instead.
                if (editable != null && editable.length() > 0)
                {
                    fragment.signInEmailClear.setVisibility(View.VISIBLE);
                }
                else
                {
                    fragment.signInEmailClear.setVisibility(View.GONE);
                }
                onTextEditEvent(start, before, count, editable);
                break;
            }
        }
    }

    private void onTextEditEvent(int start, int count, int after, CharSequence s_)
    {
    }

    private void beforeTextUpdate(Editable s_) {
    }

    private void afterTextUpdate(Editable s_) {
    }

    private void onTextChangedEvent(int start, int count, int after, CharSequence s_)
    {
    }

}
