/*
 * Posted work that casts the OutputRouter's target to ManageMyDevicesFragment and makes its
 * my-devices adapter redraw; the target must be that fragment and its deviceAdapter must already
 * exist.
 */
package app.devicesettings;

import app.ui.callbacks.OutputRouter;

// Refreshes the fragment's my-devices list adapter.
public final class ListRefreshRunnable implements Runnable
{
    public final int caseId;
    public final OutputRouter owner;

    public ListRefreshRunnable(OutputRouter owner, int caseId)
    {
        this.caseId = caseId;
        this.owner  = owner;
    }

    @Override
    public final void run()
    {
        // Every case id takes the same path, so the id given to the constructor does not change
        // the result.
        switch (this.caseId)
        {
            case 0:
                ((ManageMyDevicesFragment) this.owner.target).deviceAdapter.notifyDataSetChanged();
                break;
            default:
                ((ManageMyDevicesFragment) this.owner.target).deviceAdapter.notifyDataSetChanged();
                break;
        }
    }
}
