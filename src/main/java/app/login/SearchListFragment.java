package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.albums.SongListAdapter;
import app.device2.MultiCallback;
import app.menu.ExpandListenerAdapter;
import app.ui.FocusListener;
import app.ui.ItemDecorator;
import app.ui.SearchInputView;
import app.ui.callbacks.TaggedDelegate;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;

import widget.QueryTextListener;

/**
 * Search results list, with a search box placed in the options menu.
 */
public class SearchListFragment extends Fragment implements QueryTextListener {
    public static final int defaultMode = 0;

    public RecyclerView deviceList;

    public SongListAdapter deviceAdapter;

    public SearchInputView searchView;

    public MenuItem searchMenuItem;

    public RelativeLayout emptyLayout;

    public String pendingQuery = null;

    public View rootView;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(2131492972, container, false);
        this.deviceList = rootView.findViewById(2131297085);
        this.deviceList.setLayoutManager(new LinearLayoutManager(1));
        ItemDecorator decoration = new ItemDecorator(this.getActivity(), 2131231424);
        this.deviceList.i(decoration);
        this.emptyLayout = rootView.findViewById(2131296878);
        View emptyView = rootView.findViewById(2131297121);
        MiscUtils.showOrHideWithFade(true, this.deviceList, emptyView);

        return rootView;
    }

    @Override
    public final void D() {
        O_3 = true;
    }

    @Override
    public final void w() {
        O_3 = true;
        X();
        FragmentActivity owner = this.getActivity();
        if (owner != null) {
            // This needs the host to be a NoDetailViewActivity, otherwise the cast throws
            // ClassCastException.
            this.deviceAdapter = new SongListAdapter(owner, queryListener);
            this.deviceList.setAdapter(this.deviceAdapter);
            NoDetailViewActivity activity = (NoDetailViewActivity) owner;
            // Applied in B only if it is non-empty by the time the menu is built.
            this.pendingQuery = activity.searchFilter;
        }
    }

    @Override
    public final void B(Menu menu) {
        this.searchMenuItem = menu.add(2131886155);
        FragmentActivity activity = getActivity();
        SearchInputView searchView1 = this.searchView;
        MenuItem searchMenuItem = this.searchMenuItem;
        searchView1 = new SearchInputView(activity);
        searchView1.host = activity;
        searchView1.outer = searchView1;
        searchView1.setQueryHint(activity.getString(2131886449));
        searchView1.menuItem = searchMenuItem;
        searchMenuItem.setIcon(2131231251);
        // 9 is SHOW_AS_ACTION_IF_ROOM (1) combined with SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW (8).
        searchMenuItem.setShowAsAction(9);
        // The search view acts as its own close listener.
        searchView1.setOnCloseListener(searchView1);
        searchView1.setOnQueryTextFocusChangeListener(new FocusListener(0, searchView1));
        searchMenuItem.setActionView(searchView1);
        this.searchView = searchView1;
        searchView1.setOnQueryTextListener(this);
        // The view is expanded first, then filled without submitting, because false only sets the
        // text.
        this.searchMenuItem.expandActionView();
        if (this.pendingQuery != null && !this.pendingQuery.isEmpty()) {
            this.searchView.setQuery(this.pendingQuery, false);
        }
        // Attached after the initial expansion, so expandListener doesn't see that first
        // expansion.
        this.searchMenuItem.setOnActionExpandListener(new ExpandListenerAdapter(expandListener));
    }

    /**
     * Field initializers run at construction, before w hands queryListener to the adapter.
     */
    public final MultiCallback queryListener = new MultiCallback(9, this);
    public final TaggedDelegate expandListener = new TaggedDelegate(11, this);
}
