/*
 * Shows the albums of one genre and artist, both taken from the fragment arguments, in a grid.
 * onCreateView sets up the views, onActivityCreated attaches the adapter and starts the loader,
 * and the loader callbacks fill or clear the adapter and switch between the list, progress and
 * empty views. The callbacks rely on the views and adapter set up by those two earlier lifecycle
 * steps.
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.albums.GenreArtistAlbumAdapter;
import app.library.AlbumListLoader;
import logging.Logger;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.R;

import java.util.List;

public class GenreArtistAlbumListFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    public RecyclerView recyclerView;
    public GenreArtistAlbumAdapter albumAdapter;
    public RelativeLayout emptyView;
    public View progressView;
    /**
     * Read once from a resource and given to both the grid layout manager and the adapter, so both
     * use the same column count.
     */
    public int columnCount;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_grid, container, false);

        columnCount = getResources().getInteger(R.integer.album_list_column_number);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columnCount);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = rootView.findViewById(R.id.tv_hints_empty);
        progressView = rootView.findViewById(R.id.pb_loading);
        // Called with false here and with true once data arrives; onLoaderReset returns to this
        // same state.
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        final Bundle args = this.getArguments();
        // Without arguments no adapter is created or attached to the list.
        if(args != null) {
            // Bundle.getLong returns 0 for a missing key, so absent ids reach the adapter as 0.
            final long genreId = args.getLong("GENRE_ID");
            final long artistId = args.getLong("ARTIST_ID");
            albumAdapter = new GenreArtistAlbumAdapter(this.getActivity(), columnCount, genreId, artistId);
            recyclerView.setAdapter(albumAdapter);
        }

        // start loading the album list
        LoaderManager.getInstance(this).initLoader(-1, null, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        final List albums = (List) data;

        Logger.debug("GenreArtistAlbumListFragment", "onLoadFinished - data size: "+ albums.size(), true);

        albumAdapter.replaceItems(albums);
        MiscUtils.showOrHideWithFade(true, recyclerView, progressView);

        // Zero albums show the empty hint; INVISIBLE, not GONE, keeps its layout space when
        // hidden.
        if(albums.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        Logger.debug("GenreArtistAlbumListFragment", "onLoaderReset");
        // Passing null drops the adapter's reference to the loader's data while that data is
        // released.
        albumAdapter.replaceItems(null);
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);
        emptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle loaderArgs) {
        Logger.debug("GenreArtistAlbumListFragment", "onCreateLoader");
        final FragmentActivity activity = this.getActivity();
        final Bundle args = getArguments();
        // Ids are read again from the arguments; loaderArgs is not used, and initLoader passes
        // null anyway.
        final long genreId = args.getLong("GENRE_ID");
        final long artistId = args.getLong("ARTIST_ID");
        return new AlbumListLoader(activity, genreId, artistId);
    }
}
