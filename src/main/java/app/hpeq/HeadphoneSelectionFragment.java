/*
 * Screen that shows HpeqEffectManager's headphone groups with a search field, a retry button and
 * progress, error and empty views. onCreateView finds the views and attaches the search and retry
 * listeners. onActivityCreated either reports already-loaded groups at once through
 * supportedProductsCallback, or fades in the progress view, puts that callback in the manager's
 * single pendingCallback slot and starts a cloud query. onResume registers deviceStateListener;
 * onPause passes it to the manager's unregister call and empties the pending slot only while it
 * still holds this screen's callback.
 */
package app.hpeq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device2.MultiCallback;
import app.sdk.AppUtils;
import app.ui.callbacks.DeviceStateListener;
import app.ui.callbacks.TaggedDelegate;
import app.ui.callbacks.ViewClickListener2;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.R;

import logging.Logger;
import sxfi.device.DeviceManager;

/**
 * Headphone selection screen ("HPEQListFragment"): the cloud's supported headphones grouped by
 * maker, with a search field. Choosing one makes HpeqEffectManager apply its compensation.
 */
public class HeadphoneSelectionFragment extends Fragment {
    private static final String TAG = "HPEQListFragment";

    public RecyclerView recyclerView;
    public EditText searchField;
    /** Progress shown while the list loads. */
    public View listContainer;
    /** Error view with the retry button, shown when the list cannot be loaded. */
    public View searchClearView;
    public View retryButton;
    /** "No results" text for a search that matches nothing. */
    public View emptyView;
    public SearchResultsAdapter adapter;

    /**
     * Kept as fields so that the instance stored in the manager's pendingCallback can be
     * recognised by identity in onPause, and the same listener is passed on resume and on pause.
     */
    public final TaggedDelegate supportedProductsCallback = new TaggedDelegate(3, this);
    public final MultiCallback itemClickListener = new MultiCallback(10, this);
    public final DeviceStateListener deviceStateListener = new DeviceStateListener(10, this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "[onCreateView]");
        View view = inflater.inflate(R.layout.fragment_headphone_selection, container, false);
        recyclerView = view.findViewById(R.id.headphone_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchField = view.findViewById(R.id.headphone_search_field);
        listContainer = view.findViewById(R.id.headphone_list_progress);
        searchClearView = view.findViewById(R.id.headphone_list_error);
        retryButton = view.findViewById(R.id.headphone_list_retry_button);
        emptyView = view.findViewById(R.id.headphone_list_empty);
        // Both listeners get kind 0, the kind under which EditorActionListener serves this screen.
        searchField.addTextChangedListener(new SearchTextWatcher(0, this));
        searchField.setOnEditorActionListener(new EditorActionListener(0, this));
        retryButton.setOnClickListener(new ViewClickListener2(15, this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HpeqEffectManager manager = HpeqEffectManager.getInstance();
        // An empty list means no query has filled the groups yet (or the last query returned no
        // products), so a fresh query is started.
        if (manager.headphoneGroups.isEmpty()) {
            // The list comes from the cloud first; refreshList shows it when it arrives.
            MiscUtils.showOrHideWithFade(true, listContainer, searchClearView);
            manager.pendingCallback = supportedProductsCallback;
            manager.refreshSupportedProducts();
        } else {
            // The groups are already in memory: the callback gets success at once and no network
            // call is made.
            supportedProductsCallback.refreshList(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logScreenView(getActivity(), "HeadphoneSelectionView");
        DeviceManager.getInstance().registerDeviceInfoListener(deviceStateListener);
    }

    @Override
    public void onPause() {
        DeviceManager.getInstance().unregisterDeviceConnectionCallback(deviceStateListener);
        HpeqEffectManager manager = HpeqEffectManager.getInstance();
        // The check is by identity: another screen may have taken the slot since this one set it,
        // and that screen's callback must stay.
        if (manager.pendingCallback == supportedProductsCallback) {
            manager.pendingCallback = null;
        }
        super.onPause();
    }

    /** Scrolls the list to the headphone in effect. */
    public final void scrollToSelectedItem() {
        // Without an adapter no list is shown yet, so there is nothing to scroll to.
        if (adapter == null) {
            return;
        }
        // indexOfName compares ignoring case and returns -1 for a null name or for a row that is
        // not visible (its group is collapsed or filtered out); in that case the list does not
        // scroll.
        int position = adapter.indexOfName(HpeqEffectManager.getInstance().hcpDeviceName);
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
    }
}
