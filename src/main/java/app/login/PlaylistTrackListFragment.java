/*
 * Lists the tracks of one playlist, whose id comes from the PLAYLIST_ID argument.
 * onActivityCreated starts loader -1, and onCreateLoader configures a TrackListLoader with album,
 * artist and limit at -1 plus the playlist id. onLoadFinished copies the tracks into both the play
 * queue's playlistTracks and the adapter. applyTrackSelection marks the holder whose song id
 * matches the current track.
 */
package app.login;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.albums.MusicListAdapter;
import app.albums.PlaylistSongViewHolder;
import app.library.TrackListLoader;
import logging.Logger;
import app.playback.PlaybackManager;
import app.playback.PlayQueue;
import app.playback.Track;
import app.ui.ItemDecorator;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaylistTrackListFragment extends Fragment implements LoaderManager.LoaderCallbacks {
	public RecyclerView recyclerView;
	public RelativeLayout emptyView;
	public View progressView;
	public MusicListAdapter adapter;

	@Override // androidx.fragment.app.Fragment
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(2131492968, container, false);
		this.recyclerView = (RecyclerView) view.findViewById(R.id.playlist_song_listview);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
		this.recyclerView.addItemDecoration(new ItemDecorator(getActivity(), R.drawable.divider_content));
		this.emptyView = (RelativeLayout) view.findViewById(R.id.list_empty_page);
		this.progressView = view.findViewById(R.id.list_progress_circle);
		MiscUtils.showOrHideWithFade(false,
				this.recyclerView, this.progressView);
		return view;
	}

	@Override // androidx.fragment.app.Fragment
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		this.adapter = new MusicListAdapter(getActivity(), 0);
		this.recyclerView.setAdapter(this.adapter);

		// onCreateLoader ignores the id, so whatever id is passed here gets the same kind of
		// loader.
		LoaderManager.getInstance(this).initLoader(-1, null, this);
	}

	// marks the row of the currently playing track
	public void applyTrackSelection() {
		// With no adapter nothing happens. Every holder in firstItemHolders is updated, so
		// matching rows are marked and the rest cleared. The last matching holder's indicator
		// becomes the adapter's current indicator.
		MusicListAdapter la = this.adapter;
		if (la != null) {
			long curID = PlaybackManager.getInstance().currentTrackId;
			Iterator<PlaylistSongViewHolder> iterator = ((ArrayList<PlaylistSongViewHolder>) la.firstItemHolders).iterator();
			while (iterator.hasNext()) {
				PlaylistSongViewHolder holder = iterator.next();

				long id = holder.songId;
				if (id == curID) {
					MusicListAdapter.updatePlaylistSongState(holder, true);
					la.currentIndicator = holder.playingIndicator;
				} else {
					MusicListAdapter.updatePlaylistSongState(holder, false);
				}
			}
		}
	}

	@Override // LoaderCallbacks
	public Loader onCreateLoader(int id, Bundle loaderArgs) {
		Logger.info("PlaylistTrackListFragment", "onCreateLoader");

		FragmentActivity activity = getActivity();
		// getArguments must be non-null here. A missing PLAYLIST_ID reads as 0.
		long mPlaylistId = this.getArguments().getLong("PLAYLIST_ID");

		TrackListLoader trackListLoader = new TrackListLoader(activity);

		// Album, artist and limit all get -1, the same value as the loader id; only playlistId
		// varies per fragment.
		trackListLoader.albumId = -1L;
		trackListLoader.artistId = -1L;
		trackListLoader.trackLimit = -1L;
		trackListLoader.playlistId = mPlaylistId;

		return trackListLoader;
	}

	@Override // LoaderCallbacks
	public void onLoadFinished(Loader loader, Object data) {
		List<Track> dataResult = (List<Track>) data;
		Logger.info("PlaylistTrackListFragment", "onLoadFinished - data size: " + dataResult.size(), true);
		PlayQueue plm = PlaybackManager.getInstance().playlist;
		if (plm != null) {
			// The queue's list is cleared and refilled in place, so code holding that same list
			// object sees the new tracks. With no queue only the adapter is updated.
			ArrayList playlistTracks = plm.playlistTracks;
			playlistTracks.clear();
			playlistTracks.addAll(dataResult);
		}
		this.adapter.replaceItems(dataResult);
		MiscUtils.showOrHideWithFade(true,
				this.recyclerView, this.progressView);
		// An empty result shows the empty page.
		this.emptyView.setVisibility(dataResult.size() == 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override // LoaderCallbacks
	public void onLoaderReset(Loader loader) {
		Logger.info("PlaylistTrackListFragment", "onLoaderReset");

		// Reset passes null to replaceItems and returns to the no-data state with the empty page
		// hidden.
		this.adapter.replaceItems(null);
		MiscUtils.showOrHideWithFade(false, this.recyclerView, this.progressView);
		this.emptyView.setVisibility(View.INVISIBLE);
	}


}
