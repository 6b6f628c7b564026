/*
 * Reacts to tab selection by kind: 0 maps a MainActivity tab label to an analytics category and
 * logs it, 1 moves a ViewPager, and any other value moves a ViewPager2 to the tab's position.
 * target is typed as KeyEvent.Callback, a supertype that Activity and View both implement, so one
 * field can hold any of the three targets.
 */
package app.ui.callbacks;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import app.image.MessageFormatter;

import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;

/** Tab selection listener that logs the chosen music category or moves the attached pager. */
public final class TabSelectedListener implements TabLayout.OnTabSelectedListener {

    public final KeyEvent.Callback target;
    public final int kind;

    public TabSelectedListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * kind 0 logs an analytics category for MainActivity tabs. Kind 1 moves a ViewPager, and any
     * other kind a ViewPager2, to the tab's position.
     */
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        switch (kind) {
            case 0 -> {
                CharSequence text = tab.getText();
                // A tab with no text logs nothing.
                if (text == null) {
                    return;
                }
                String label = text.toString();
                MainActivity main = (MainActivity) target;
                String category;
                // Labels are compared with the string resources in order and the first match wins;
                // an unmatched label is logged as "Songs", the same as the first resource.
                if (label.equals(main.getResources().getString(2131886191))) {
                    category = "Songs";
                } else if (label.equals(main.getResources().getString(2131886187))) {
                    category = "Albums";
                } else if (label.equals(main.getResources().getString(2131886188))) {
                    category = "Artists";
                } else if (label.equals(main.getString(2131886189))) {
                    category = "Genres";
                } else if (label.equals(main.getString(2131886190))) {
                    category = "Playlist";
                } else {
                    category = "Songs";
                }
                // Without an analytics instance the category is still computed but not logged.
                if (Common.getAnalytics() != null) {
                    Bundle bundle = MessageFormatter.createBundle("category", category);
                    Common.getAnalytics().logEvent("music_category", bundle);
                }
            }
            case 1 -> {
                ((ViewPager) target).setCurrentItem(tab.getPosition());
            }
            default -> {
                int pos = tab.getPosition();
                ViewPager2 pager2 = (ViewPager2) target;
                pager2.setCurrentItem(pos);
            }
        }
    }

    /**
     * Neither leaving nor reselecting a tab logs or moves anything.
     */
    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
