/*
 * Picker screen listing region groups from MessengerStub in an expandable list with a search
 * field. onCreateView only finds views and attaches the search watcher and editor-action listener.
 * onActivityCreated then builds the adapter, marks the starting dial code taken from the
 * arguments, expands every group and reveals the list in place of the progress view. A row tap is
 * handled by RegionItemViewHolder, which reaches this fragment through selectionListener.
 */
package app.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.apps.superxfiplayer.R;

import java.util.ArrayList;

import expandablemodel.ExpandableGroup;
import app.device2.MultiCallback;
import app.hpeq.EditorActionListener;
import app.hpeq.SearchTextWatcher;
import app.util2.MiscUtils;

public class RegionListFragment extends Fragment {
    public View emptyState;
    public RegionListAdapter adapter;
    public final SearchTextWatcher searchWatcher = new SearchTextWatcher(2, this);
    public RecyclerView regionList;
    public View progressView;
    public EditText searchInput;
    public final EditorActionListener editorActionListener = new EditorActionListener(1, this);
    public final MultiCallback selectionListener = new MultiCallback(15, this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xfi_fragment_phone_region_list, container, false);
        this.searchInput = view.findViewById(R.id.et_region_search);
        this.searchInput.addTextChangedListener(this.searchWatcher);
        this.searchInput.setOnEditorActionListener(this.editorActionListener);
        this.regionList = view.findViewById(R.id.list_region);
        this.regionList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.emptyState = view.findViewById(R.id.empty_text);
        this.progressView = view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Before onActivityCreated there is no adapter and nothing is stored; otherwise the
        // per-group expanded flags go into the bundle.
        if (this.adapter != null) {
            bundle.putBooleanArray("expandable_recyclerview_adapter_expand_state_map", (boolean[]) this.adapter.expandableList.expandedGroupIndexes);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setHasOptionsMenu(true);
        ArrayList regions = (ArrayList) MessengerStub.getInstance().regionGroups;
        String tgt_code = null;
        Bundle bndl = getArguments();
        // With no arguments, or no such key, the code stays null and no row is highlighted.
        if (bndl != null) {
            tgt_code = bndl.getString("PhoneRegionListFragment$BUNDLE_STARTING_DIAL_CODE");
        }
        this.adapter = new RegionListAdapter(regions);
        this.adapter.selectedDialCode = tgt_code;
        // Must come before setAdapter so the first child holders already get this listener as
        // their owner.
        this.adapter.listener = selectionListener;
        this.regionList.setAdapter(this.adapter);
        // Each group is toggled once right after attaching, so a list built collapsed opens with
        // every group expanded.
        for (int i = 0; i < regions.size(); i++) {
            this.adapter.toggleGroup((ExpandableGroup) regions.get(i));
        }
        MiscUtils.showOrHideWithFade(true, this.regionList, this.progressView);
    }
}
