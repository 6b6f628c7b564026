/*
 * Shows one artist's albums in a grid, loaded through a LoaderManager. onCreateView sizes the grid
 * from a column-count resource. onActivityCreated builds the adapter with the ARTIST_ID argument
 * and starts the loader. The loader callbacks fill or clear the adapter and toggle the empty and
 * progress views. Unlike the track list screens, it never touches the shared playlist.
 */
package app.login;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.apps.superxfiplayer.R;

import app.albums.AlbumAdapter2;
import app.library.AlbumListLoader;
import logging.Logger;
import app.util2.MiscUtils;

import java.util.List;

public class ArtistAlbumListFragment extends Fragment  implements LoaderManager.LoaderCallbacks {

    private static final String TAG = "ArtistAlbumListFragment";

    public RecyclerView recyclerView;
    public AlbumAdapter2 adapter;
    public RelativeLayout emptyView;
    public View progressView;
    /**
     * Read in onCreateView and used for both the grid layout manager and the adapter.
     */
    public int columnCount;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_grid_list_artist_album, container, false);

        // Retrieve the number of album columns from the config file
        columnCount = getResources().getInteger(R.integer.album_col_num);

        // Set up the recycler view.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));

        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_view);

        progressView = rootView.findViewById(R.id.progressbar_layout);
        // Starts in the not-loaded state until the loader delivers albums.
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        // flag the base lifecycle callback as called
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // ARTIST_ID from the arguments goes to the adapter here, and to the loader in
        // onCreateLoader.
        if (getArguments() != null)
            adapter = new AlbumAdapter2(getActivity(), columnCount, getArguments().getLong("ARTIST_ID"));
        // Set the recycler view's adapter
        recyclerView.setAdapter(adapter);

        // Loader ID -1; initLoader returns any existing loader with that ID instead of starting a
        // fresh load.
        LoaderManager.getInstance(this)
                .initLoader(-1, null, this);
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle loaderArgs) {
        Logger.log(TAG,"onCreateLoader");
        // Loads the albums for ARTIST_ID, which reads as 0 if the key is absent; the first
        // argument of -1 is passed as it stands.
        return new AlbumListLoader(getActivity(), -1, getArguments().getLong("ARTIST_ID"));
    }

    @Override
    public final void onLoadFinished(Loader loader, Object o) {
        List queueTracks = (List) o;

        Logger.log(TAG,"onLoadFinished - data size: " + queueTracks.size() , true);

        // The adapter and the empty view are both driven from this single result; a zero-size list
        // shows the empty view alongside the loaded grid.
        adapter.setItems(queueTracks);
        MiscUtils.showOrHideWithFade(true, recyclerView, progressView);

        if (queueTracks.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        Logger.log(TAG,"onLoaderReset");
        // Clears the adapter with null and returns to the not-loaded state, so no albums from the
        // reset loader remain shown.
        adapter.setItems(null);
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);
        emptyView.setVisibility(View.INVISIBLE);
    }

}
