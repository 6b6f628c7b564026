package expandablemodel;

import java.util.List;

/**
 * A titled group of child items shown as one expandable section of a list.
 */
public class ExpandableGroup {
    public final String title;
    public final List items;

    public ExpandableGroup(String title, List items) {
        this.title = title;
        this.items = items;
    }
}
