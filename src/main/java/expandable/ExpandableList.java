package expandable;

import java.util.List;

import expandablemodel.ExpandableGroup;

/**
 * Groups with their expanded flags, and the mapping between list positions and a group header
 * or a child of an expanded group.
 */
public final class ExpandableList {
    public final List groups;
    /** One flag a group, in group order; saved and restored by the screens. */
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List groups) {
        this.groups = groups;
        this.expandedGroupIndexes = new boolean[groups.size()];
    }

    private int rowCount(int group) {
        return expandedGroupIndexes[group] ? ((ExpandableGroup) groups.get(group)).items.size() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += rowCount(i);
        }
        return count;
    }

    /** {group, child} of a list position; child is -1 for the group header. */
    public int[] getPosition(int position) {
        int left = position;
        for (int i = 0; i < groups.size(); i++) {
            int rows = rowCount(i);
            if (left < rows) {
                return new int[]{i, left - 1};
            }
            left -= rows;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    /** The list position of a group's header. */
    public int getFlatPosition(int group) {
        int position = 0;
        for (int i = 0; i < group; i++) {
            position += rowCount(i);
        }
        return position;
    }
}
