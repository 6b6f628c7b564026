/*
 * Shows the current play queue's filtered tracks and marks the track that is playing.
 * onActivityCreated fills the list from the queue once; refreshItems reloads it later, and
 * selectCurrentItem updates the selected state of the holders the adapter keeps. Both read the
 * PlaybackManager singleton, and refreshItems needs onCreateView to have run, which it checks
 * through rootView.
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

import app.albums.MusicListAdapter;
import app.albums.SongViewHolder2;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.ui.ItemDecorator;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.R;

import java.util.ArrayList;

public class ItemListFragment extends Fragment {
    public RecyclerView recyclerView;
    public MusicListAdapter itemAdapter;
    public RelativeLayout emptyView;
    public View progressView;
    /**
     * Kept as a field so refreshItems can tell whether the view exists yet.
     */
    public View rootView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_item_list, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new ItemDecorator(this.getActivity(), R.drawable.ab_divider));
        emptyView = rootView.findViewById(R.id.tv_hints_empty);
        progressView = rootView.findViewById(R.id.pb_loading);
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);
        return rootView;
    }

    public final void refreshItems() {
        // Calls before onCreateView return here without touching the list views.
        if(rootView == null)// there is no view at all
        {
            return;
        }

        final PlayQueue playQueue = PlaybackManager.getInstance().playlist;
        if(playQueue != null) {
            // The filtered list is fetched twice, once to fill the adapter and once for the empty
            // check.
            itemAdapter.replaceItems(playQueue.getFilteredTracks());
            if (playQueue.getFilteredTracks().isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.INVISIBLE);
            }
        }
        // Runs even with no play queue, so the list is shown whether or not the adapter was
        // updated.
        MiscUtils.showOrHideWithFade(true, recyclerView, progressView);
    }

    @SuppressWarnings("unchecked")
    public final void selectCurrentItem() {
        final MusicListAdapter adapter = this.itemAdapter;
        if(adapter != null) {
            // Holders are matched by song id against this current track id.
            final long currentTrackId = PlaybackManager.getInstance().currentTrackId;
            // mark only the holder of the current track as selected
            for(SongViewHolder2 holder : (ArrayList<SongViewHolder2>) adapter.firstItemHolders) {
                if(holder.songId == currentTrackId) {
                    MusicListAdapter.updateSongState(holder, true);
                    // currentIndicator changes only on a match. If the current track has no bound
                    // holder, it keeps its old value.
                    adapter.currentIndicator = holder.playingIndicator;
                } else {
                    MusicListAdapter.updateSongState(holder, false);
                }
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // The adapter is first created here; before this step selectCurrentItem finds it null and
        // does nothing.
        itemAdapter = new MusicListAdapter(getActivity(), 1);
        recyclerView.setAdapter(itemAdapter);
        final PlayQueue playQueue = PlaybackManager.getInstance().playlist;
        // Trace: no queue keeps the state set by onCreateView; an empty queue with repeatEnabled
        // shows the list and the empty hint; an empty queue without it keeps the starting state;
        // otherwise the filtered tracks fill the adapter.
        if(playQueue == null || playQueue.getFilteredTracks().isEmpty()) {
            if(playQueue != null && playQueue.repeatEnabled) {
                emptyView.setVisibility(View.VISIBLE);
                MiscUtils.showOrHideWithFade(true, recyclerView, progressView);
            } else {
                MiscUtils.showOrHideWithFade(false, recyclerView, progressView);
            }
        } else {
            MiscUtils.showOrHideWithFade(true, recyclerView, progressView);
            itemAdapter.replaceItems(playQueue.getFilteredTracks());
        }
    }
}
