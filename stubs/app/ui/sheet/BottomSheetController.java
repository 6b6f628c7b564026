// Stands in for Material's private BottomSheetBehavior state-settling tracker (the sheet and its target state); DeferredActionRunnable case 23 (no project code builds that kind).
package app.ui.sheet;

public final class BottomSheetController {
    public boolean flag;
    public Object sheet;
    public int target;
}
