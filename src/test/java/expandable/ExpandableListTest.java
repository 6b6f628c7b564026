package expandable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import expandablemodel.ExpandableGroup;

/** Position mapping of the region picker's expandable list (phone sign-up). */
public class ExpandableListTest {

    private static ExpandableList regions() {
        List<ExpandableGroup> groups = Arrays.asList(
                new ExpandableGroup("A", Arrays.asList("Albania +355", "Algeria +213")),
                new ExpandableGroup("B", Arrays.asList("Bahrain +973")),
                new ExpandableGroup("C", Arrays.asList("Canada +1", "Chile +56", "China +86")));
        return new ExpandableList(groups);
    }

    @Test
    public void collapsedGroupsShowOnlyTheirHeaders() {
        ExpandableList list = regions();
        assertEquals(3, list.getVisibleItemCount());
        assertArrayEquals(new int[]{1, -1}, list.getPosition(1));
        assertEquals(2, list.getFlatPosition(2));
    }

    @Test
    public void expandedGroupsShowTheirChildrenAfterTheHeader() {
        ExpandableList list = regions();
        list.expandedGroupIndexes[0] = true;
        list.expandedGroupIndexes[2] = true;
        // A, Albania, Algeria, B, C, Canada, Chile, China
        assertEquals(8, list.getVisibleItemCount());
        assertArrayEquals(new int[]{0, -1}, list.getPosition(0));
        assertArrayEquals(new int[]{0, 1}, list.getPosition(2));
        assertArrayEquals(new int[]{1, -1}, list.getPosition(3));
        assertArrayEquals(new int[]{2, 2}, list.getPosition(7));
        assertEquals(4, list.getFlatPosition(2));
    }
}
