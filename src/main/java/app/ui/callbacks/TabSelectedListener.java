package app.ui.callbacks;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import app.image.MessageFormatter;

import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;

/** Tab selection listener that logs the chosen music category or moves the attached pager. */
public final class TabSelectedListener implements o4.d_2 {

    public final KeyEvent.Callback target;
    public final int kind;

    public TabSelectedListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * kind 0 logs an analytics category for MainActivity tabs. Kind 1 moves a ViewPager, and any
     * other kind a ViewPager2, to tab.b.
     */
    @Override
    public final void a(o4.g_2 tab) {
        switch (kind) {
            case 0 -> {
                CharSequence text = tab.a;
                if (text == null) {
                    return;
                }
                String label = text.toString();
                MainActivity main = (MainActivity) target;
                String category;
                // Matching against the localized tab titles keeps the logged category independent
                // of language. An unrecognised label logs "Songs", and a null label logs nothing.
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
                // With no analytics instance, the selection is not logged.
                if (Common.getAnalytics() != null) {
                    Bundle bundle = MessageFormatter.createBundle("category", category);
                    Common.getAnalytics().logEvent("music_category", bundle);
                }
            }
            case 1 -> {
                ((ViewPager) target).setCurrentItem(tab.b);
            }
            default -> {
                int pos = tab.b;
                ViewPager2 pager2 = (ViewPager2) target;
                Object pagerState = pager2.w.b;
                pager2.b(pos);
            }
        }
    }
}
