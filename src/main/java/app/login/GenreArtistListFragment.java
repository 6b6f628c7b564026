package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.albums.GenreArtistAdapter;
import app.library.ArtistListLoader;
import app.loader.LoaderCallbacks;
import app.loader.content.LoaderResult;
import app.loader.support.LoaderManagerHelper;
import logging.Logger;
import app.ui.ItemDecorator;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.R;

import java.util.List;

/**
 * Artists in one genre, filled by ArtistListLoader.
 */
public class GenreArtistListFragment extends Fragment implements LoaderCallbacks {
    public RecyclerView recyclerView;
    public GenreArtistAdapter artistAdapter;
    public RelativeLayout emptyView;
    public View progressView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_genre_artist_list, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(RecyclerView.VERTICAL));
        recyclerView.i(new ItemDecorator(this.h(), R.drawable.ab_divider));
        emptyView = rootView.findViewById(R.id.tv_hints_empty);
        progressView = rootView.findViewById(R.id.pb_loading);
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);
        return rootView;
    }

    @Override
    public final void w() {
        super.w();

        X();

        final Bundle args = g;
        if(args != null) {
            // A missing GENRE_ID reads as 0.
            final long genreId = args.getLong("GENRE_ID");
            artistAdapter = new GenreArtistAdapter(this.h(), genreId);
            recyclerView.setAdapter(artistAdapter);
        }

        // start loading the artist list
        LoaderManagerHelper.of(this).initLoader(-1, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onLoadFinished(Object data) {
        final List artists = (List) data;

        Logger.debug("GenreArtistListFragment", "onLoadFinished - data size: "+ artists.size(), true);

        // The hint and the list visibility are set after the items, from the same list.
        artistAdapter.setItems(artists);
        MiscUtils.showOrHideWithFade(true, recyclerView, progressView);

        // The hint shows only for an empty result. INVISIBLE keeps its space.
        if(artists.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onLoaderReset() {
        Logger.debug("GenreArtistListFragment", "onLoaderReset");
        // Reset clears the items and returns to the creation state.
        artistAdapter.setItems(null);
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);
        emptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final LoaderResult onCreateLoader(int id) {
        Logger.debug("GenreArtistListFragment", "onCreateLoader");
        final FragmentActivity activity = this.h();
        final Bundle args = g;
        final long genreId = args.getLong("GENRE_ID");
        final ArtistListLoader loader = new ArtistListLoader(activity);
        // genreId is set on the loader before it is returned.
        loader.genreId = genreId;
        return loader;
    }
}
