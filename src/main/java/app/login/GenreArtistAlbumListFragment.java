package app.login;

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
import app.loader.LoaderCallbacks;
import app.loader.content.LoaderResult;
import app.loader.support.LoaderManagerHelper;
import logging.Logger;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.R;

import java.util.List;

/**
 * Album grid for a genre and artist ID pair, filled by AlbumListLoader.
 */
public class GenreArtistAlbumListFragment extends Fragment implements LoaderCallbacks {
    public RecyclerView recyclerView;
    public GenreArtistAlbumAdapter albumAdapter;
    public RelativeLayout emptyView;
    public View progressView;
    public int columnCount;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_grid, container, false);

        // The grid and the adapter get the same column count, so their layouts agree.
        columnCount = n().getInteger(R.integer.album_list_column_number);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        final GridLayoutManager layoutManager = new GridLayoutManager(columnCount);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = rootView.findViewById(R.id.tv_hints_empty);
        progressView = rootView.findViewById(R.id.pb_loading);
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);
        return rootView;
    }

    @Override
    public final void w() {
        super.w();

        X();

        final Bundle args = this.g;
        if(args != null) {
            // getLong returns 0 for a missing key, so an absent ID is passed on as 0.
            final long genreId = args.getLong("GENRE_ID");
            final long artistId = args.getLong("ARTIST_ID");
            albumAdapter = new GenreArtistAlbumAdapter(this.h(), columnCount, genreId, artistId);
            recyclerView.setAdapter(albumAdapter);
        }

        // start loading the album list
        LoaderManagerHelper.of(this).initLoader(-1, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onLoadFinished(Object data) {
        final List albums = (List) data;

        Logger.debug("GenreArtistAlbumListFragment", "onLoadFinished - data size: "+ albums.size(), true);

        albumAdapter.replaceItems(albums);
        MiscUtils.showOrHideWithFade(true, recyclerView, progressView);

        // The hint shows only for an empty result. INVISIBLE keeps its layout space.
        if(albums.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onLoaderReset() {
        Logger.debug("GenreArtistAlbumListFragment", "onLoaderReset");
        // Reset returns to the creation state: no items, list hidden, hint off.
        albumAdapter.replaceItems(null);
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);
        emptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final LoaderResult onCreateLoader(int id) {
        Logger.debug("GenreArtistAlbumListFragment", "onCreateLoader");
        final FragmentActivity activity = this.h();
        // The IDs are read from the Bundle again, not from the adapter. Both must use the same
        // keys.
        final Bundle args = g;
        final long genreId = args.getLong("GENRE_ID");
        final long artistId = args.getLong("ARTIST_ID");
        return new AlbumListLoader(activity, genreId, artistId);
    }
}
