package app.devicesettings;

import app.ui.callbacks.ActivityEventHandler;

import adapter.BaseAdapter;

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
        // Both ids do the same refresh. owner.owner must be a ManageMyDevicesFragment. The null
        // check lets this run before w() assigns deviceAdapter.
        switch (this.caseId)
        {
            case 0:
            {
                BaseAdapter deviceAdapter = ((ManageMyDevicesFragment) this.owner.owner).deviceAdapter;
                if (deviceAdapter != null)
                {
                    deviceAdapter.notifyChanged();
                }
                break;
            }
            default:
            {
                BaseAdapter deviceAdapter = ((ManageMyDevicesFragment) this.owner.owner).deviceAdapter;
                if (deviceAdapter != null)
                {
                    deviceAdapter.notifyChanged();
                }
                break;
            }
        }
    }
}
