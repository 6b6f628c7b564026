/*
 * Shows the play queue's tracks as an album grid. onCreateView inflates the layout and sizes the
 * grid from a column-count resource. onActivityCreated creates the adapter and fills it from the
 * PlaybackManager playlist, and updateContent refreshes it later. The grid starts in its
 * not-loaded state and is switched to loaded once content is decided.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.apps.superxfiplayer.R;

import app.albums.AlbumAdapter;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.util2.MiscUtils;

public class AlbumGridFragment extends Fragment  {

    public RecyclerView recyclerView;
    public AlbumAdapter adapter;
    public RelativeLayout emptyView;
    public View progressView;
    public View rootView;

    /**
     * Read from resources in onCreateView and passed to both the grid layout manager and the
     * adapter, so the two use the same column count.
     */
    public int columnCount;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_grid_list, container, false);

        // Retrieve the number of album columns from the config file
        columnCount = getResources().getInteger(R.integer.album_col_num);

        // Set up the recycler view.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));

        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_view);

        progressView = rootView.findViewById(R.id.progressbar_layout);
        // Starts in the not-loaded state (first argument false); later calls pass true once the
        // content has been set.
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);

        return rootView;
    }

    /**
     * Refreshes the grid from the current playlist, and returns early if the view has not been
     * created yet. It relies on the adapter created in onActivityCreated. With no playlist, the
     * adapter and the empty view are left unchanged, but the grid is still switched to its loaded
     * state.
     */
    public final void updateContent() {
        if (rootView == null)
            return;

        PlayQueue playlist = PlaybackManager.getInstance().playlist;

        // Retrieve a new album list from the playlist if it exists.
        if (playlist != null) {
            adapter.setAlbums(playlist.getQueueTracks());

            // Show or hide the empty view text
            if (playlist.getQueueTracks().isEmpty())
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.INVISIBLE);
        }

        MiscUtils.showOrHideWithFade(true, recyclerView, progressView);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        // flag the base lifecycle callback as called
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Create a new list adapter for the recycler view.
        adapter = new AlbumAdapter(getActivity(), columnCount);

        // Set the recycler view's adapter
        recyclerView.setAdapter(adapter);

        PlayQueue playlist = PlaybackManager.getInstance().playlist;

        // There are three outcomes. An empty or missing playlist with repeatEnabled set shows the
        // empty view in the loaded state. Any other empty or missing playlist stays not-loaded. A
        // non-empty queue fills the adapter. repeatEnabled is read only when the playlist is
        // non-null.
        if (playlist == null || playlist.getQueueTracks().isEmpty()) {
            if (playlist != null && playlist.repeatEnabled) {
                emptyView.setVisibility(View.VISIBLE);
                MiscUtils.showOrHideWithFade(true, recyclerView, progressView);
            } else
                MiscUtils.showOrHideWithFade(false, recyclerView, progressView);
        } else {
            MiscUtils.showOrHideWithFade(true, recyclerView, progressView);
            adapter.setAlbums(playlist.getQueueTracks());
        }
    }

}
