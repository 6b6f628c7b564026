/*
 * Lists the tracks of one album filtered by artist, loaded through a LoaderManager. Views are set
 * up in onCreateView, and the adapter and loader are started in onActivityCreated. onLoadFinished
 * writes the result into the adapter and into the shared playlist's album tracks, and
 * onLoaderReset clears the list. The loader receives both ALBUM_ID and ARTIST_ID, and the adapter
 * is tagged Artists_Album_Songs.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.apps.superxfiplayer.R;

import app.albums.SongListAdapter;
import app.library.TrackListLoader;
import logging.Logger;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.ui.ItemDecorator;
import app.util2.MiscUtils;

import java.util.List;

public class ArtistAlbumTrackListFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    private static final String TAG = "ArtistAlbumTrackListFragment";

    public RecyclerView recyclerView;
    public SongListAdapter adapter;
    public RelativeLayout emptyView;
    public View progressView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_track_list_artist_album, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.track_list_artist_album);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Row dividers use the same drawable as the plain album track list.
        recyclerView.addItemDecoration(
                new ItemDecorator(getActivity(), R.drawable.abc_list_divider_holo_light));

        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_view);

        progressView = rootView.findViewById(R.id.progressbar_layout);
        // Starts in the not-loaded state until onLoadFinished runs.
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        // flag the base lifecycle callback as called
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // The adapter receives a context string, Artists_Album_Songs, which differs from the
        // Albums_Songs string used by AlbumTrackListFragment.
        adapter = new SongListAdapter(getActivity(), "Artists_Album_Songs");

        recyclerView.setAdapter(adapter);
        // Loader ID -1 with no args; an existing loader with that ID is reused instead of a new
        // one being created.
        LoaderManager.getInstance(this)
                .initLoader(-1, null, this);
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle loaderArgs) {
        Logger.log(TAG,"onCreateLoader");
        // Requires ALBUM_ID and ARTIST_ID in the arguments, because Bundle.getLong returns 0 for a
        // missing key. The last argument of -1 is passed as it stands.
        return new TrackListLoader(getActivity(), getArguments().getLong("ALBUM_ID"),
                getArguments().getLong("ARTIST_ID"), -1);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object o) {
        List queueTracks = (List) o;

        Logger.log(TAG,"onLoadFinished - data size: " + queueTracks.size() , true);

        PlayQueue playlist = PlaybackManager.getInstance().playlist;

        // Each completed load replaces the playlist's album tracks with this artist-filtered list,
        // when a playlist exists.
        if (playlist != null)
            playlist.setAlbumTracks(queueTracks);

        adapter.setItems(queueTracks);
        MiscUtils.showOrHideWithFade(true, recyclerView, progressView);

        // An empty result shows the empty view over the loaded, but empty, list.
        if (queueTracks.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public final void onLoaderReset(Loader loader) {
        Logger.log(TAG,"onLoaderReset");
        // Clears the rows and returns to the not-loaded state when the loader resets.
        adapter.setItems(null);
        MiscUtils.showOrHideWithFade(false, recyclerView, progressView);
        emptyView.setVisibility(View.INVISIBLE);
    }
}
