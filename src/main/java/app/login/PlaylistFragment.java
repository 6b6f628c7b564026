/*
 * Lists the play queue's selected tracks. If the queue already holds a selection, the adapter is
 * filled at once. Otherwise a loader, whose id comes from the fragment_loaderId argument, loads
 * tracks; the result fills an empty selection and the adapter. MiscUtils.showOrHideWithFade
 * switches between the list and the progress view: false before data, true once items are set.
 */
package app.login;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.albums.MainListAdapter;
import app.library.PlaylistLoader;
import logging.Logger;
import app.playback.PlaybackManager;
import app.playback.PlayQueue;
import app.playback.Track;
import app.ui.ItemDecorator;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.R;

import java.util.List;

public class PlaylistFragment extends Fragment implements LoaderManager.LoaderCallbacks {
	public RecyclerView recyclerView;
	public RelativeLayout emptyView;
	public View progressView;
	public MainListAdapter adapter;

	@Override // androidx.fragment.app.Fragment
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recyclerview_list, container, false);
		this.recyclerView = (RecyclerView) view.findViewById(R.id.list_recyclerview);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
		this.recyclerView.addItemDecoration(new ItemDecorator(getActivity(), R.drawable.divider));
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
		this.adapter = new MainListAdapter(getActivity(), 2);
		this.recyclerView.setAdapter(this.adapter);
		PlayQueue plm = PlaybackManager.getInstance().playlist;
		// A null queue or an empty selection triggers a load. The loader starts only with
		// audio-read permission and arguments present; otherwise the screen stays in the no-data
		// state.
		if (plm == null || plm.selectedTracks.isEmpty()) {

			MiscUtils.showOrHideWithFade(false,
					this.recyclerView, this.progressView);

			FragmentActivity activity = getActivity();
			if (activity != null && MiscUtils.hasAudioReadPermission(activity)) {
				Bundle arguments = this.getArguments();
				if (arguments != null) {
					// initLoader reuses an existing loader with this id, so a recreated fragment
					// gets the cached result instead of reloading.
					LoaderManager.getInstance(this).initLoader(arguments.getInt("fragment_loaderId"), null, this);
				}
			}
		} else {

			MiscUtils.showOrHideWithFade(true,
					this.recyclerView, this.progressView);

			this.adapter.setItems(plm.selectedTracks);
		}
	}

	/**
	 * Reloads only when a queue and arguments both exist, and must run on the main thread;
	 * otherwise it throws IllegalStateException.
	 */
	public void restartLoader() {
		if (PlaybackManager.getInstance().playlist != null) {
			Bundle arguments = this.getArguments();
			if (arguments != null) {
				LoaderManager loaderManager = LoaderManager.getInstance(this);
				int i = arguments.getInt("fragment_loaderId");
				if (Looper.getMainLooper() != Looper.myLooper()) {
					throw new IllegalStateException("restartLoader must be called on the main thread");
				}
				// The old loader for this id, if any, is destroyed while the new one is installed.
				loaderManager.restartLoader(i, null, this);
			}
		}
	}

	@Override // LoaderCallbacks
	public Loader onCreateLoader(int id, Bundle loaderArgs) {
		Logger.info("PlaylistFragment", "onCreateLoader");
		// Only the id from the arguments gets a PlaylistLoader; any other id gets null.
		return this.getArguments().getInt("fragment_loaderId") == id
				? new PlaylistLoader(getActivity())
				: null;
	}

	@Override // LoaderCallbacks
	public void onLoadFinished(Loader loader, Object data) {
		List<Track> dataResult = (List<Track>) data;
		Logger.info("PlaylistFragment", "onLoadFinished - data size: " + dataResult.size(), true);
		PlayQueue plm = PlaybackManager.getInstance().playlist;
		// The loaded list becomes the selection only while the selection is empty, so an existing
		// selection is kept even though the screen shows the loaded list.
		if (plm != null && plm.selectedTracks.isEmpty()) {
			plm.selectedTracks = dataResult;
		}
		this.adapter.setItems(dataResult);
		MiscUtils.showOrHideWithFade(true,
				this.recyclerView, this.progressView);
		int size = dataResult.size();
		// A result of size 0 makes the empty page visible; size 3 hides it.
		this.emptyView.setVisibility(size == 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override // LoaderCallbacks
	public void onLoaderReset(Loader loader) {
		Logger.info("PlaylistFragment", "onLoaderReset");

		// On reset the adapter gets null and the screen returns to the no-data state.
		this.adapter.setItems(null);
		MiscUtils.showOrHideWithFade(false, this.recyclerView, this.progressView);
		this.emptyView.setVisibility(View.INVISIBLE);
	}


}
