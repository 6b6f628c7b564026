package app.ui;

import app.ui.callbacks.BaseActivity;

import android.view.MenuItem;

import androidx.fragment.app.v_2;

import widget.CollapsibleView;
import widget.ResultCallback;

public final class SearchInputView extends ResultCallback implements CollapsibleView {
    public v_2 host;
    public SearchInputView pairedView;
    public MenuItem menuItem;

    @Override
    public final void onViewCollapsed() {
        // Drops the back handler installed on focus, so back no longer routes here once collapsed.
        // Then it empties the query and restores the saved IME options.
        BaseActivity baseActivity = (BaseActivity) this.host;
        baseActivity.backHandler = null;
        setQuery("", false);
        setQuery("", false);
        clearFocus();
        setIconifiedState(true);
        this.queryTextView.setImeOptions(this.savedImeOptions);
        this.expandedInActionView = false;
    }

    public SearchInputView(v_2 host) {
        super(host);
    }
}
