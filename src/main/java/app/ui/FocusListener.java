/*
 * Handles focus changes in three ways, chosen by kind. Kind 0 gives a search view's host a back
 * handler when the view gains focus. Kind 1 refreshes a text field's end icon state, and every
 * other kind turns that icon on or off to match focus.
 */
package app.ui;

import app.dispatch.DispatchAdapter;
import app.ui.callbacks.BaseActivity;
import com.google.android.material.textfield.TextInputLayout;

import android.view.View;

public final class FocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        switch (this.kind) {
            case 0:
                SearchInputView searchInputView = (SearchInputView) this.target;
                // Only gaining focus acts; losing focus leaves the handler in place until the
                // search view collapses and clears it.
                if (z) {
                    ((BaseActivity) searchInputView.host).backHandler = new DispatchAdapter(11, searchInputView);
                    return;
                }
                return;
            case 1:
                TextInputLayout inputFieldController = (TextInputLayout) this.target;
                inputFieldController.refreshEndIconDrawableState();
                return;
            default:
                // For kind 1 and above, target must be a TextInputLayout or the cast fails.
                TextInputLayout textFieldController = (TextInputLayout) this.target;
                // Material's dropdown end icon follows the focus.
                textFieldController.setEndIconActivated(z);
                return;
        }
    }
}
