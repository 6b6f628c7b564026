/*
 * Adapter for the expandable region list: RegionGroup entries become header rows, and their
 * RegionInfo items become child rows showing name and dial code. When selectedDialCode is set,
 * child rows whose dial code equals it exactly are marked activated. Every child holder is given
 * the current listener as its owner when it is created, so listener must be assigned before the
 * list starts creating rows.
 */
package app.registration;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.apps.superxfiplayer.R;

import java.util.ArrayList;

import expandable.ExpandableAdapter;
import expandablemodel.ExpandableGroup;
import expandableholder.ExpandableChildViewHolder;
import expandableholder.ExpandableGroupViewHolder;
import app.device2.MultiCallback;

public final class RegionListAdapter extends ExpandableAdapter {
    public MultiCallback listener;
    public String selectedDialCode;

    @Override
    public final void onBindChildViewHolder(ExpandableChildViewHolder holder, ExpandableGroup group, int childIndex) {
        RegionItemViewHolder vh = (RegionItemViewHolder) holder;
        RegionInfo region = (RegionInfo) ((RegionGroup) group).items.get(childIndex);
        vh.nameText.setText(region.displayName);
        vh.codeText.setText(region.dialCode);
        // With no selected code the activated state is left untouched. The comparison is exact, so
        // "+44" and "+ 44" do not match.
        if (this.selectedDialCode != null) {
            boolean active = region.dialCode.equals(this.selectedDialCode);
            vh.container.setActivated(active);
            vh.nameText.setActivated(active);
            vh.codeText.setActivated(active);
        }
    }

    @Override
    public final void onBindGroupViewHolder(ExpandableGroupViewHolder holder, ExpandableGroup group) {
        RegionGroup resultArea = (RegionGroup) group;
        RegionGroupViewHolder vh = (RegionGroupViewHolder) holder;
        vh.titleView.setText(resultArea.title);
    }

    @Override
    public final ExpandableChildViewHolder onCreateChildViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xfi_item_child_region, parent, false);
        RegionItemViewHolder vh = new RegionItemViewHolder(view);
        vh.container = view.findViewById(R.id.item);
        vh.nameText = view.findViewById(R.id.region_name);
        TextView codeText = view.findViewById(R.id.tv_result_code);
        vh.codeText = codeText;
        view.setOnClickListener(vh);
        // Copied once per holder, so replacing listener later leaves existing rows with the old
        // one.
        vh.owner = this.listener;
        // 8 is View.GONE, so the secondary name view takes no space while the dial code shows.
        view.findViewById(R.id.region_name_kr).setVisibility(8);
        codeText.setVisibility(View.VISIBLE);
        return vh;
    }

    @Override
    public final ExpandableGroupViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xfi_item_group_region, parent, false);
        RegionGroupViewHolder parentViewHolder = new RegionGroupViewHolder(view);
        parentViewHolder.titleView = view.findViewById(R.id.region_group_name);
        ImageButton imageButton = view.findViewById(R.id.btn_result);
        parentViewHolder.arrowButton = imageButton;
        // Both the arrow and the whole row send clicks to the group holder. The arrow is made
        // invisible below, which leaves the row itself as the tap target.
        imageButton.setOnClickListener(parentViewHolder);
        view.setOnClickListener(parentViewHolder);
        imageButton.setVisibility(View.INVISIBLE);
        return parentViewHolder;
    }

    public RegionListAdapter(ArrayList arrayList) {
        super(arrayList);
    }
}
