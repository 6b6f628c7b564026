/*
 * Shows the albums of the playback manager's current play queue in a vertical RecyclerView,
 * switching between the list, a loading view and an empty-state view. onCreateView only inflates
 * the layout and looks up the views. onActivityCreated builds the adapter and fills it once.
 * updateList later refreshes it from the same shared queue.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.albums.MainListAdapter;
import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.ui.ItemDecorator;
import app.util2.MiscUtils;

public class DeviceListFragment extends Fragment {
    public View rootView;
    public RecyclerView deviceList;
    public View loadingView;
    public RelativeLayout emptyView;
    public MainListAdapter adapter;

    public DeviceListFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(
                        2131492942, viewGroup,  false);
        this.deviceList = (RecyclerView)this.rootView.findViewById(
                        2131296766);
        // Orientation 1 with no reverse layout gives a top-to-bottom vertical list.
        this.deviceList.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        this.deviceList.addItemDecoration(new ItemDecorator(this.getActivity(), 2131231424));
        this.emptyView = (RelativeLayout)this.rootView.findViewById(
                        2131296878);
        this.loadingView = this.rootView.findViewById(
                        2131296880);
        return this.rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setHasOptionsMenu(true);
        // The adapter is created here, after the views exist, and updateList relies on this having
        // run before it uses the adapter.
        this.adapter = new MainListAdapter(this.getActivity(), 0);
        this.deviceList.setAdapter(this.adapter);
        PlayQueue playlist = PlaybackManager.getInstance().playlist;
        // There are three cases. A queue with albums fills the list. An empty queue with
        // repeatEnabled shows the empty view beside the list. No queue at all, or an empty queue
        // without repeat, takes the false branch of showOrHideWithFade.
        if (playlist != null && !playlist.getAlbums().isEmpty()) {
            MiscUtils.showOrHideWithFade(true, this.deviceList, this.loadingView);
            this.adapter.setItems(playlist.getAlbums());
        } else if (playlist != null && playlist.repeatEnabled) {
            this.emptyView.setVisibility(0);
            MiscUtils.showOrHideWithFade(true, this.deviceList, this.loadingView);
        } else {
            MiscUtils.showOrHideWithFade(false, this.deviceList, this.loadingView);
        }
    }

    public final void updateList() {
        // If called before onCreateView has stored the root view, there is nothing to refresh, so
        // the call is ignored.
        if (this.rootView == null) {
            return;
        } else {
            PlayQueue playlist = PlaybackManager.getInstance().playlist;
            if (playlist != null) {
                this.adapter.setItems(playlist.getAlbums());
                // Visibility 4 hides the empty view but keeps its layout space, unlike the value 8
                // used in other screens.
                if (playlist.getAlbums().isEmpty()) {
                    this.emptyView.setVisibility(0);
                } else {
                    this.emptyView.setVisibility(4);
                }
            }
            // This runs even when the queue is null, so the list side is always selected after a
            // refresh.
            MiscUtils.showOrHideWithFade(true, this.deviceList, this.loadingView);
        }
    }
}
