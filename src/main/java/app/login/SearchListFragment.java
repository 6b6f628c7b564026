/*
 * Provides a search screen over the playback queue's tracks, driven by a search view in the
 * options menu. onActivityCreated creates the adapter and takes an initial query from the host
 * activity. onCreateOptionsMenu builds the search box, expands it and fills in that query.
 * onQueryTextChange rebuilds the adapter's rows on every text change, and collapsing the search
 * box finishes the activity.
 */
package app.login;

import android.view.MenuInflater;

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
import app.ui.FocusListener;
import app.ui.ItemDecorator;
import app.ui.SearchInputView;
import app.ui.callbacks.TaggedDelegate;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;

import androidx.appcompat.widget.SearchView;

import app.albums.IdLabel;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.playback.Track;

import java.util.ArrayList;
import java.util.Locale;

public class SearchListFragment extends Fragment implements SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {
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
        this.deviceList.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        ItemDecorator decoration = new ItemDecorator(this.getActivity(), 2131231424);
        this.deviceList.addItemDecoration(decoration);
        this.emptyLayout = rootView.findViewById(2131296878);
        View emptyView = rootView.findViewById(2131297121);
        // Called with true at creation. The no-results layout, emptyLayout, is shown or hidden
        // separately by onQueryTextChange.
        MiscUtils.showOrHideWithFade(true, this.deviceList, emptyView);

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        FragmentActivity owner = this.getActivity();
        if (owner != null) {
            // The adapter is created only when attached; until then, onQueryTextChange returns
            // false without filtering.
            this.deviceAdapter = new SongListAdapter(owner, queryListener);
            this.deviceList.setAdapter(this.deviceAdapter);
            // The host is cast to NoDetailViewActivity, so this fragment only works inside that
            // activity; its searchFilter becomes the first query.
            NoDetailViewActivity activity = (NoDetailViewActivity) owner;
            this.pendingQuery = activity.searchFilter;
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.searchMenuItem = menu.add(2131886155);
        FragmentActivity activity = getActivity();
        MenuItem searchMenuItem = this.searchMenuItem;
        SearchInputView searchView = new SearchInputView(activity);
        searchView.host = activity;
        searchView.pairedView = searchView;
        searchView.setQueryHint(activity.getString(2131886449));
        searchView.menuItem = searchMenuItem;
        searchMenuItem.setIcon(2131231251);
        // COLLAPSE_ACTION_VIEW makes the item expandable and collapsible, which lets back collapse
        // it and reach onMenuItemActionCollapse.
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView.setOnCloseListener(searchView);
        searchView.setOnQueryTextFocusChangeListener(new FocusListener(0, searchView));
        searchMenuItem.setActionView(searchView);
        this.searchView = searchView;
        searchView.setOnQueryTextListener(this);
        // Expanded immediately, so the screen opens with the search box active.
        this.searchMenuItem.expandActionView();
        if (this.pendingQuery != null && !this.pendingQuery.isEmpty()) {
            // setQuery with submit false still changes the text, which calls onQueryTextChange and
            // fills the list. The text listener was set just above, so it sees this change.
            this.searchView.setQuery(this.pendingQuery, false);
        }
        // Attached after the initial expansion, so the expand listener doesn't see that first
        // expansion.
        this.searchMenuItem.setOnActionExpandListener(this);
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the expansion go ahead.
        return true;
    }

    /**
     * The screen exists only for the search, so closing the search box (back collapses it)
     * closes the screen.
     */
    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        return true;
    }

    public final MultiCallback queryListener = new MultiCallback(9, this);
    public final TaggedDelegate expandListener = new TaggedDelegate(11, this);

    /**
     * Lists the library's songs whose title or artist contains the query, ignoring case. An empty
     * query clears the list. The last query is kept in pendingQuery, and the matches are what a
     * song click copies into the play queue's search results.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
        this.pendingQuery = newText;
        SongListAdapter adapter = this.deviceAdapter;
        if (adapter == null) {
            return false;
        }
        // Example: the query "  Love " becomes "love". A track titled "Lovely Day" and a track by
        // "Glove Trio" both match, so holders gets 2 entries and items gets 4: the label with id
        // -2, the two tracks, then the label with id -1.
        ArrayList results = new ArrayList();
        PlayQueue playQueue = PlaybackManager.getInstance().playlist;
        // Locale.ROOT keeps case folding the same whatever the device locale; a Turkish locale,
        // for instance, would otherwise lowercase "I" differently.
        String query = newText == null ? "" : newText.trim().toLowerCase(Locale.ROOT);
        // A blank or whitespace-only query yields no results, which clears the list and keeps
        // emptyLayout hidden.
        if (playQueue != null && !query.isEmpty()) {
            for (Object item : playQueue.getFilteredTracks()) {
                Track track = (Track) item;
                if ((track.title != null && track.title.toLowerCase(Locale.ROOT).contains(query))
                        || (track.artist != null && track.artist.toLowerCase(Locale.ROOT).contains(query))) {
                    results.add(track);
                }
            }
        }
        // The rows are a "Songs" label, the matches and the footer row; holders keeps the
        // matches alone.
        adapter.holders.clear();
        adapter.holders.addAll(results);
        adapter.items.clear();
        if (!results.isEmpty()) {
            adapter.items.add(new IdLabel(-2, getString(R.string.tab_title_songs)));
            adapter.items.addAll(results);
            adapter.items.add(new IdLabel(-1, null));
        }
        adapter.notifyDataSetChanged();
        if (this.emptyLayout != null) {
            // emptyLayout is shown only when a non-blank query matched nothing.
            this.emptyLayout.setVisibility(results.isEmpty() && !query.isEmpty() ? View.VISIBLE : View.GONE);
        }
        return true;
    }

    /**
     * Submitting shows the same matches as typing.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        onQueryTextChange(query);
        return true;
    }
}
