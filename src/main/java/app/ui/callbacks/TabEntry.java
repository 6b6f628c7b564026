/*
 * Holds one main-screen tab: its title, the activity that owns it, and the loader id its fragment
 * receives.
 */
package app.ui.callbacks;

import com.fennolor.apps.superxfiplayer.activities.MainActivity;

public final class TabEntry {
    public final MainActivity activity;
    public final int loaderId;
    public final String title;

    public TabEntry(MainActivity mainActivity, String str, int i) {
        this.activity = mainActivity;
        this.title = str;
        this.loaderId = i;
    }
}
