/*
 * Routes clicks on main-activity views by an id fixed at construction. Ids 0 and 1 each open
 * NoDetailViewActivity with a fragment-type extra naming the screen to show, and any other id
 * opens the navigation drawer from its start edge.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;

import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;

public final class MainViewClickListener implements View.OnClickListener {
    public final int actionId;
    public final MainActivity activity;

    public MainViewClickListener(MainActivity mainActivity, int i) {
        this.actionId = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (this.actionId) {
            case 0:
                int i = MainActivity.LOADER_ID;
                Intent intent = new Intent(mainActivity, NoDetailViewActivity.class);
                intent.putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "r0");
                mainActivity.startActivity(intent);
                return;
            case 1:
                int i2 = MainActivity.LOADER_ID;
                // Unlike case 0, this intent takes the activity's activeInstance field as its
                // context, while the start call still goes through the activity itself.
                Intent intent2 = new Intent(mainActivity.activeInstance, NoDetailViewActivity.class);
                intent2.putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "ManageAccountFragment");
                mainActivity.startActivity(intent2);
                return;
            default:
                mainActivity.drawerLayout.openDrawer(GravityCompat.START);
                return;
        }
    }
}
