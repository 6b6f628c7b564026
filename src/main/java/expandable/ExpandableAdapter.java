/*
 * Shows grouped data in a RecyclerView as one flat list of header and child rows. ExpandableList
 * holds the groups, their expanded flags and the position arithmetic, and the adapter asks it for
 * the row count and for each position's group and child. Subclasses only create and fill the two
 * kinds of holder.
 */
package expandable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import expandableholder.ExpandableChildViewHolder;
import expandableholder.ExpandableGroupViewHolder;
import expandablemodel.ExpandableGroup;

/**
 * A RecyclerView adapter over groups whose children show while the group is expanded. Groups
 * start collapsed; a click on a header, or toggleGroup, flips its group.
 */
public abstract class ExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ExpandableGroupViewHolder.GroupClickListener {
    private static final int TYPE_GROUP = 2;
    private static final int TYPE_CHILD = 1;

    public final ExpandableList expandableList;

    public ExpandableAdapter(List groups) {
        this.expandableList = new ExpandableList(groups);
    }

    public abstract ExpandableGroupViewHolder onCreateGroupViewHolder(ViewGroup parent);

    public abstract ExpandableChildViewHolder onCreateChildViewHolder(ViewGroup parent);

    public abstract void onBindGroupViewHolder(ExpandableGroupViewHolder holder, ExpandableGroup group);

    public abstract void onBindChildViewHolder(ExpandableChildViewHolder holder, ExpandableGroup group, int childIndex);

    @Override
    public final int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public final int getItemViewType(int position) {
        // getPosition returns child -1 for a header, so a negative child means a group row.
        return expandableList.getPosition(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            ExpandableGroupViewHolder holder = onCreateGroupViewHolder(parent);
            // Only group holders get this adapter as their click listener, which turns a clicked
            // position into a group toggle.
            holder.clickListener = this;
            return holder;
        }
        return onCreateChildViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = expandableList.getPosition(position);
        ExpandableGroup group = (ExpandableGroup) expandableList.groups.get(at[0]);
        if (at[1] < 0) {
            ExpandableGroupViewHolder groupHolder = (ExpandableGroupViewHolder) holder;
            onBindGroupViewHolder(groupHolder, group);
            // Holders are recycled, so every bind sets the header's expanded or collapsed look
            // from the current flag.
            if (expandableList.expandedGroupIndexes[at[0]]) {
                groupHolder.expand();
            } else {
                groupHolder.collapse();
            }
        } else {
            onBindChildViewHolder((ExpandableChildViewHolder) holder, group, at[1]);
        }
    }

    @Override
    public final void onGroupClick(int position) {
        toggleGroup(expandableList.getPosition(position)[0]);
    }

    /** Expands the group when collapsed, collapses it when expanded. */
    public final boolean toggleGroup(ExpandableGroup group) {
        // The group must be in the list, because indexOf gives -1 for an unknown group, which then
        // fails on the flag array.
        return toggleGroup(expandableList.groups.indexOf(group));
    }

    private boolean toggleGroup(int index) {
        boolean expand = !expandableList.expandedGroupIndexes[index];
        int header = expandableList.getFlatPosition(index);
        int children = ((ExpandableGroup) expandableList.groups.get(index)).items.size();
        // The flag flips before the notify calls so that the item count already includes or drops
        // the children when the RecyclerView reads it. For example, with group 0 expanded with 2
        // items and group 1 collapsed with 3, toggling group 1 gives header 3 and inserts rows 4
        // to 6.
        expandableList.expandedGroupIndexes[index] = expand;
        notifyItemChanged(header);
        if (expand) {
            notifyItemRangeInserted(header + 1, children);
        } else {
            notifyItemRangeRemoved(header + 1, children);
        }
        return expand;
    }
}
