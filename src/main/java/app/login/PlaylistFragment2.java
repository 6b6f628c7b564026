/*
 * Shows the current play queue as a list with swipe handling. onActivityCreated points the adapter
 * at the play queue's own list, shows the list or the empty hint, and attaches an ItemTouchHelper
 * driven by an ItemSwipeCallback over the adapter. onAttach and onResume only call their
 * superclass.
 */
package app.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.albums.SongListAdapter;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.ui.ItemDecorator;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.ItemSwipeCallback;


public class PlaylistFragment2 extends Fragment {
    public RecyclerView recyclerView;
    public SongListAdapter playlistAdapter;
    public ItemTouchHelper touchHelper;
    /**
     * Holds a reference to the queue's list, not a copy; it stays null if there is no play queue.
     */
    public java.util.ArrayList itemList;
    public RelativeLayout emptyView;
    public View progressView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fav_list, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new ItemDecorator(this.getActivity(), R.drawable.divider_style_queued));
        emptyView = rootView.findViewById(R.id.tv_hints_empty);
        progressView = rootView.findViewById(R.id.pb_loading);
        // The fade helper is not called here; onActivityCreated calls it only when the queue has
        // items.
        return rootView;
    }

    @Override
    public final void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        final PlayQueue playQueue = PlaybackManager.getInstance().playlist;
        if(playQueue != null) {
            itemList = playQueue.playQueue;
        }

        playlistAdapter = new SongListAdapter(getActivity(), this);
        recyclerView.setAdapter(playlistAdapter);
        if(itemList != null && !itemList.isEmpty()) {
            final PlayQueue currentQueue = PlaybackManager.getInstance().playlist;
            if(currentQueue != null) {
                // The adapter shares the queue's list object, so notifyDataSetChanged shows its
                // current contents and later queue changes appear on the next notify.
                playlistAdapter.items = currentQueue.playQueue;
            }
            playlistAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.INVISIBLE);
            MiscUtils.showOrHideWithFade(true, recyclerView, progressView);
        } else {
            // An empty or missing queue shows only the empty hint.
            emptyView.setVisibility(View.VISIBLE);
        }

        // The callback is given the adapter whose items the swipe gestures act on.
        final ItemSwipeCallback swipeCallback = new ItemSwipeCallback(playlistAdapter);
        touchHelper = new ItemTouchHelper(swipeCallback);

        // attach the swipe helper to the list, detaching it from a previous list first
        touchHelper.attachToRecyclerView(recyclerView);
    }
}
