/*
 * Posted work that redraws ManageMyDevicesFragment's my-devices list, reached through an
 * ActivityEventHandler whose owner must be that fragment. Every case id does the same null-checked
 * notifyDataSetChanged, so running it before onActivityCreated has built the adapter does nothing.
 */
package app.devicesettings;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.callbacks.ActivityEventHandler;


// Refreshes the fragment's my-devices list adapter when it exists.
public final class ViewRefreshRunnable implements Runnable
{
    public final int caseId;
    public final ActivityEventHandler owner;

    public ViewRefreshRunnable(ActivityEventHandler owner, int caseId)
    {
        this.caseId = caseId;
        this.owner  = owner;
    }

    @Override
    public final void run()
    {
        switch (this.caseId)
        {
            case 0:
            {
                // The cast throws ClassCastException if the handler's owner is any other object.
                RecyclerView.Adapter deviceAdapter = ((ManageMyDevicesFragment) this.owner.owner).deviceAdapter;
                if (deviceAdapter != null)
                {
                    deviceAdapter.notifyDataSetChanged();
                }
                break;
            }
            default:
            {
                RecyclerView.Adapter deviceAdapter = ((ManageMyDevicesFragment) this.owner.owner).deviceAdapter;
                if (deviceAdapter != null)
                {
                    deviceAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }
}
