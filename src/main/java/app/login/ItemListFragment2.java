/*
 * Shows the artists of the current play queue in a vertical list with dividers, plus separate
 * empty and loading placeholders. onCreateView builds the views in their loading state, onStart
 * attaches a fresh adapter and picks the starting state, and refreshList reloads the items later.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.albums.MainListAdapter;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.ui.ItemDecorator;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.R;

public class ItemListFragment2 extends Fragment {
    public View rootView;

    public RecyclerView recyclerView;
    public MainListAdapter adapter;
    public RelativeLayout emptyLayout;
    public View loadingView;

    /**
     * showOrHideWithFade gets false here; onStart and refreshList pass true once there is
     * something to show.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.item_list_fragment_layout2, container, false);

        this.recyclerView = rootView.findViewById(R.id.common_listview);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        this.recyclerView.addItemDecoration(new ItemDecorator(getActivity(), R.drawable.full_divider));

        this.emptyLayout = rootView.findViewById(R.id.empty_state_container);
        this.loadingView = rootView.findViewById(R.id.load_state_container);
        MiscUtils.showOrHideWithFade(false, this.recyclerView, this.loadingView);

        return rootView;
    }

    /**
     * Relies on onStart having created adapter, and does nothing before onCreateView has run. When
     * the queue is null, the items stay as they are, but the list is still switched to its shown
     * state.
     */
    public void refreshList() {
        if (rootView == null) {
            return;
        }

        final PlayQueue playqueue = PlaybackManager.getInstance().playlist;
        if (playqueue != null) {
            adapter.setItems(playqueue.getArtists());
            if (playqueue.getArtists().isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the space of the empty placeholder in the
                // layout.
                emptyLayout.setVisibility(View.INVISIBLE);
            }
        }
        MiscUtils.showOrHideWithFade(true, this.recyclerView, this.loadingView);
    }

    @Override
    public void onStart() {
        super.onStart();

        requireView();

        // A new adapter replaces the old one on every start, so items shown before a stop come
        // back only when the queue has artists.
        adapter = new MainListAdapter(getActivity(), 1);
        recyclerView.setAdapter(adapter);

        final PlayQueue playqueue = PlaybackManager.getInstance().playlist;
        if (playqueue != null && !playqueue.getArtists().isEmpty()) {

            MiscUtils.showOrHideWithFade(true, this.recyclerView, this.loadingView);
            adapter.setItems(playqueue.getArtists());

        } else if (playqueue != null && playqueue.repeatEnabled) {
            // With no artists in the queue, repeatEnabled decides between showing the empty
            // placeholder and staying in the loading state of the last branch.
            emptyLayout.setVisibility(View.VISIBLE);
            MiscUtils.showOrHideWithFade(true, this.recyclerView, this.loadingView);
        } else {
            MiscUtils.showOrHideWithFade(false, this.recyclerView, this.loadingView);
        }
    }
}
