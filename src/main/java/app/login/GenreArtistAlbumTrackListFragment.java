/*
 * Shows the tracks for an album, artist and genre taken from the fragment arguments as a vertical
 * list. The adapter is created in onActivityCreated before the loader starts. When the loader
 * delivers, the track list is first handed to the current play queue and then to the adapter, and
 * the empty hint shows for zero tracks. onLoaderReset clears the adapter and returns the views to
 * their starting state.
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

import app.albums.SongListAdapter;
import app.library.TrackListLoader;
import logging.Logger;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.ui.ItemDecorator;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.R;

import java.util.List;

public class GenreArtistAlbumTrackListFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    public RecyclerView recyclerView;
    public SongListAdapter trackAdapter;
    public RelativeLayout emptyView;
    public View progressView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_album_detail, container, false);
        recyclerView = rootView.findViewById(R.id.song_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new ItemDecorator(this.getActivity(), R.drawable.list_divider_56dp));
        emptyView = rootView.findViewById(R.id.tv_hints_empty);
        progressView = rootView.findViewById(R.id.pb_loading);
        // Called with false here and with true in onLoadFinished, the same pair of states
        // onLoaderReset switches back between.
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);
        return rootView;

    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        final List tracks = (List) data;

        Logger.debug("GenreArtistAlbumTrackListFragment", "onLoadFinished - data size: "+ tracks.size(), true);

        // The play queue is a field of the PlaybackManager singleton and may be null; then the
        // tracks only reach the adapter.
        final PlayQueue playQueue = PlaybackManager.getInstance().playlist;
        if(playQueue != null) {
            // Done before the adapter update, so the queue holds the same album track list that
            // the screen shows.
            playQueue.setAlbumTracks(tracks);
        }

        trackAdapter.setItems(tracks);
        MiscUtils.showOrHideWithFade(true, recyclerView, progressView);
        if(tracks.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        Logger.debug("GenreArtistAlbumTrackListFragment", "onLoaderReset");
        // Null clears the adapter's list while the loader's data is released.
        trackAdapter.setItems(null);
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);
        emptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle loaderArgs) {
        Logger.debug("GenreArtistAlbumTrackListFragment", "onCreateLoader");
        final FragmentActivity activity = this.getActivity();
        final Bundle args = getArguments();
        // The three ids go to the loader in album, artist, genre order; a missing key reads as 0.
        final long albumId = args.getLong("ALBUM_ID");
        final long artistId = args.getLong("ARTIST_ID");
        final long genreId = args.getLong("GENRE_ID");
        return new TrackListLoader(activity, albumId, artistId, genreId);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // The adapter does not depend on the arguments, so it is always created and attached
        // before loading starts.
        trackAdapter = new SongListAdapter(this.getActivity(), "Genres_Artist_Album_Songs");
        recyclerView.setAdapter(trackAdapter);

        // start loading the track list
        LoaderManager.getInstance(this).initLoader(-1, null, this);
    }
}
