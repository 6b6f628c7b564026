/*
 * Titled group of regions shown as one expandable section of the region list.
 */
package app.registration;

import java.util.ArrayList;

import expandablemodel.ExpandableGroup;

public final class RegionGroup extends ExpandableGroup {
    public RegionGroup(String areaName, ArrayList arrayList) {
        super(areaName, arrayList);
    }
}
