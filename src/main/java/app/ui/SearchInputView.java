/*
 * Search view bound to a host activity that serves as its own close listener. Collapsing it drops
 * the host's back handler and clears the query before the usual collapse.
 */
package app.ui;

import app.ui.callbacks.BaseActivity;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

public final class SearchInputView extends SearchView implements SearchView.OnCloseListener {
    public FragmentActivity host;
    public SearchInputView pairedView;
    public MenuItem menuItem;

    @Override
    public final void onActionViewCollapsed() {
        BaseActivity baseActivity = (BaseActivity) this.host;
        // Drops the handler that focus gave the host, so back presses reach the activity again.
        baseActivity.backHandler = null;
        // false clears the text without submitting it as a query.
        setQuery("", false);
        super.onActionViewCollapsed();
    }

    /**
     * Its own close listener: false keeps SearchView's default of clearing the text and closing.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    public SearchInputView(FragmentActivity host) {
        super(host);
    }
}
