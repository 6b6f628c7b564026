/*
 * Lists the artists of the genre whose id is in the fragment arguments. The views start with the
 * fade helper called with false, onActivityCreated attaches an adapter built from the genre id and
 * starts the loader, and the loader is an ArtistListLoader whose sourceId is that same genre id.
 * Loaded artists replace the adapter items, the list is shown, and the empty hint appears only for
 * zero artists.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.albums.GenreArtistAdapter;
import app.library.ArtistListLoader;
import logging.Logger;
import app.ui.ItemDecorator;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.R;

import java.util.List;

public class GenreArtistListFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    public RecyclerView recyclerView;
    public GenreArtistAdapter artistAdapter;
    public RelativeLayout emptyView;
    public View progressView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_genre_artist_list, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new ItemDecorator(this.getActivity(), R.drawable.ab_divider));
        emptyView = rootView.findViewById(R.id.tv_hints_empty);
        progressView = rootView.findViewById(R.id.pb_loading);
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        final Bundle args = getArguments();
        // No arguments means no adapter is attached; the loader is still started.
        if(args != null) {
            final long genreId = args.getLong("GENRE_ID");
            artistAdapter = new GenreArtistAdapter(this.getActivity(), genreId);
            recyclerView.setAdapter(artistAdapter);
        }

        // start loading the artist list
        LoaderManager.getInstance(this).initLoader(-1, null, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        final List artists = (List) data;

        Logger.debug("GenreArtistListFragment", "onLoadFinished - data size: "+ artists.size(), true);

        artistAdapter.setItems(artists);
        MiscUtils.showOrHideWithFade(true, recyclerView, progressView);

        // INVISIBLE, not GONE, keeps the hint's layout space when there are artists.
        if(artists.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        Logger.debug("GenreArtistListFragment", "onLoaderReset");
        // Null empties the adapter while the loader's data is released, and the fade helper goes
        // back to false until new data arrives.
        artistAdapter.setItems(null);
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);
        emptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle loaderArgs) {
        Logger.debug("GenreArtistListFragment", "onCreateLoader");
        final FragmentActivity activity = this.getActivity();
        final Bundle args = getArguments();
        final long genreId = args.getLong("GENRE_ID");
        final ArtistListLoader loader = new ArtistListLoader(activity);
        // Assigned before returning, so the loader already has the genre id when the LoaderManager
        // starts it.
        loader.sourceId = genreId;
        return loader;
    }
}
