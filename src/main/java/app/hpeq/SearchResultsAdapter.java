/*
 * RecyclerView adapter that flattens maker groups into one list of group headers followed by their
 * HostDeviceEntry rows. Each change (expanding, filtering, a header click) calls rebuildRows,
 * which scans every group against the lower-cased filter text and the expandedGroups set, and then
 * notifyDataSetChanged redraws all rows. A header click opens or closes its group. A headphone
 * click forces HpeqEffectManager to make that headphone active, redraws the list so the check mark
 * moves, and passes the view and position on to clickListener.
 */
package app.hpeq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ItemTypeProvider;

import com.fennolor.apps.superxfiplayer.R;

import expandablemodel.ExpandableGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The supported headphones grouped by maker. add(group) expands a group; filter(text) keeps the
 * rows whose name or maker contains the text. A row click makes that headphone the active one.
 */
public final class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view types are -1 for group headers and 0 for headphone rows; getItemViewType picks one
     * by the row's class.
     */
    private static final int TYPE_GROUP = -1;
    private static final int TYPE_ITEM = 0;

    public final Context context;
    public final LayoutInflater inflater;
    /**
     * The list is held as given and read again on each rebuild, so a change to it shows after the
     * next refresh, filter or add.
     */
    public final List groups;
    public final ItemTypeProvider clickListener;
    /**
     * The groups the user has opened; this set is kept apart from rows, so it survives filtering
     * and rebuilds.
     */
    public final HashSet<ExpandableGroup> expandedGroups = new HashSet<>();
    /** Flattened visible rows: ExpandableGroup headers and HostDeviceEntry rows. */
    public final ArrayList rows = new ArrayList();
    /**
     * Stored trimmed and lower-cased in the default locale; an empty string means no filter.
     */
    public String filterText = "";

    public SearchResultsAdapter(Context context, List groups, ItemTypeProvider clickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.clickListener = clickListener;
        // The rows are built at once, so getItemCount is correct before the first bind.
        rebuildRows();
    }

    /** Expands the group, showing its headphones. */
    public final void add(ExpandableGroup group) {
        expandedGroups.add(group);
        rebuildRows();
        notifyDataSetChanged();
    }

    public final void filter(String text) {
        // Example: "  Pro " becomes "pro" and matches any name or maker that contains it in any
        // case; null, or text that is only spaces, gives an empty filter that shows everything.
        filterText = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
        rebuildRows();
        notifyDataSetChanged();
    }

    /** The number of headphone rows that pass the filter. */
    public final int getResultCount() {
        // Only HostDeviceEntry rows count, not headers. Rows of collapsed groups are not in rows,
        // so with an empty filter and all groups closed the count is 0.
        int count = 0;
        for (Object row : rows) {
            if (row instanceof HostDeviceEntry) {
                count++;
            }
        }
        return count;
    }

    public final void refresh() {
        rebuildRows();
        notifyDataSetChanged();
    }

    /** Position of the row with this headphone name, or -1. */
    public final int indexOfName(String name) {
        if (name == null) {
            return -1;
        }
        // The search runs over the visible rows, so the index found can be used directly as an
        // adapter position.
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.get(i);
            if (row instanceof HostDeviceEntry && ((HostDeviceEntry) row).name.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private boolean matches(HostDeviceEntry entry) {
        if (filterText.isEmpty()) {
            return true;
        }
        // Name and maker are lower-cased in the same locale as filterText, which makes the match
        // case-insensitive; a null maker never matches.
        Locale locale = Locale.getDefault();
        return entry.name.toLowerCase(locale).contains(filterText)
                || (entry.maker != null && entry.maker.toLowerCase(locale).contains(filterText));
    }

    private void rebuildRows() {
        // Rebuilt from scratch each time. Example: with filter "pro" and a collapsed group of
        // three rows of which one matches, the header and that one row appear.
        rows.clear();
        for (Object item : groups) {
            ExpandableGroup group = (ExpandableGroup) item;
            ArrayList matching = new ArrayList();
            for (Object child : group.items) {
                if (matches((HostDeviceEntry) child)) {
                    matching.add(child);
                }
            }
            // A group with no matching child is dropped, header included; with an empty filter
            // this happens only to a group that has no items.
            if (matching.isEmpty()) {
                continue;
            }
            rows.add(group);
            // While searching every group is open, so all results are visible.
            if (expandedGroups.contains(group) || !filterText.isEmpty()) {
                rows.addAll(matching);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof ExpandableGroup ? TYPE_GROUP : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            // Anonymous subclasses are used because RecyclerView.ViewHolder is abstract; the child
            // views are looked up by id at bind time.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_headphone_group, parent, false)) { };
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_headphone, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof ExpandableGroup) {
            final ExpandableGroup group = (ExpandableGroup) row;
            ((TextView) holder.itemView.findViewById(R.id.headphone_group_title)).setText(group.title);
            holder.itemView.setOnClickListener(view -> {
                // A header click opens or closes its group.
                if (!expandedGroups.remove(group)) {
                    expandedGroups.add(group);
                }
                // refresh rebuilds rows, so the group's children appear or disappear below the
                // header.
                refresh();
            });
            return;
        }
        final HostDeviceEntry entry = (HostDeviceEntry) row;
        ((TextView) holder.itemView.findViewById(R.id.text_view_01b4)).setText(entry.name);
        // The check mark and activated state come from the manager's current name on each bind,
        // not from a stored flag, so any redraw brings them up to date.
        boolean selected = entry.name.equalsIgnoreCase(HpeqEffectManager.getInstance().hcpDeviceName);
        holder.itemView.setActivated(selected);
        ImageView check = holder.itemView.findViewById(R.id.headphone_selected_icon);
        // INVISIBLE keeps the icon's space, so the row layout does not shift when the selection
        // changes.
        check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(view -> {
            // The position is read at click time, because the holder may have been rebound to
            // another row since; it can be RecyclerView.NO_POSITION while a layout is pending.
            int adapterPosition = holder.getAdapterPosition();
            // force=true skips the manager's unchanged check, so setActiveProduct is sent even
            // when this headphone is already active.
            HpeqEffectManager.getInstance().setActiveDeviceWithCallback(entry.name, true, null);
            // hcpDeviceName has already changed synchronously by this point, before
            // setActiveProduct reports back, so the redraw moves the check mark to the clicked
            // row.
            notifyDataSetChanged();
            if (clickListener != null) {
                clickListener.onItemClick(view, adapterPosition);
            }
        });
    }
}
