/*
 * Drives the drawer arrow, the action-bar up indicator and its accessibility description from
 * drawer events, and for each host screen type it refreshes a menu, schedules or cancels one of
 * the host's runnables and logs ad impressions. kind picks the host class: 0 is MainActivity, 1 is
 * NoDetailViewActivity and any other value is TopDetailViewActivity. Every callback casts host to
 * that class, so a mismatched kind and host throws ClassCastException. syncState sets the arrow
 * and description from the drawer's current open state rather than from an event. indicatorEnabled
 * decides which icon the action bar gets: the arrow drawable while it is true, and homeIcon after
 * showIndicator has cleared it.
 */
package app.ui.callbacks;

import app.sdk.AppUtils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;
import com.fennolor.apps.superxfiplayer.firebase.AdsItem;

/**
 * Drawer toggle that also pauses and resumes the banner auto-scroll of the hosting activity.
 */
public final class DrawerToggleHelper implements DrawerLayout.DrawerListener {

    public final ActionBarDrawerToggle.Delegate delegate;
    public final DrawerLayout drawerLayout;
    public final int openDescriptionRes;
    public final int closeDescriptionRes;
    public final DrawerArrowDrawable arrowDrawable;
    public Drawable homeIcon;
    /**
     * Latches after the first missing-navigation warning, so setActionBarIcon logs that warning at
     * most once per instance.
     */
    public boolean warningShown;
    /**
     * True while the action bar is meant to show arrowDrawable; showIndicator clears it, after
     * which setHomeIconRes applies a new icon at once and syncState no longer sets the icon.
     */
    public boolean indicatorEnabled;
    public final BaseActivity host;
    /**
     * 0, 1 or any other value, matching the casts made in each drawer callback.
     */
    public final int kind;
    public View.OnClickListener navigationClickListener;

    public DrawerToggleHelper(BaseActivity host, BaseActivity activity, DrawerLayout drawerLayout, Toolbar toolbar, int kind) {
        this.kind = kind;
        this.host = host;
        this.indicatorEnabled = true;
        this.warningShown = false;

        // Resource ids for the open and close descriptions: the open one is set after the drawer
        // closes, and the close one after it opens.
        int openRes = 2131886706;
        int closeRes = 2131886705;
        // Both branches take the delegate from activity, not host; only when a toolbar exists is
        // its navigation click routed to a ViewClickListener2 built with code 23 and this helper.
        if (toolbar != null) {
            this.delegate = activity.getDrawerToggleDelegate();
            toolbar.setNavigationOnClickListener(new ViewClickListener2(23, this));
        } else {
            this.delegate = activity.getDrawerToggleDelegate();
        }
        this.drawerLayout = drawerLayout;
        this.openDescriptionRes = openRes;
        this.closeDescriptionRes = closeRes;
        // Needs delegate to be assigned first, as does the next line; homeIcon starts as the
        // theme's up indicator until setHomeIconRes replaces it.
        this.arrowDrawable = new DrawerArrowDrawable(this.delegate.getActionBarThemedContext());
        this.homeIcon = this.delegate.getThemeUpIndicator();
    }

    @Override
    public final void onDrawerStateChanged(int state) {
        // Dragging (1) and settling (2) both trigger the refresh, so one swipe can refresh more
        // than once; idle (0) does nothing.
        switch (kind) {
            case 0 -> {
                if (state == 2 || state == 1) {
                    MainActivity m = (MainActivity) host;
                    int id = MainActivity.LOADER_ID;
                    m.refreshNavigationMenu();
                }
            }
            case 1 -> {
                if (state == 2 || state == 1) {
                    NoDetailViewActivity n = (NoDetailViewActivity) host;
                    int fl = NoDetailViewActivity.defaultFlag;
                    n.refreshMenuHeader();
                }
            }
            default -> {
                if (state == 2 || state == 1) {
                    TopDetailViewActivity a = (TopDetailViewActivity) host;
                    a.updateAccountMenu();
                }
            }
        }
    }

    @Override
    public final void onDrawerSlide(View drawerView, float v) {
        // Clamps the slide offset to 0..1 before setArrowProgress, so an offset of 1.2 becomes
        // exactly 1.0 and turns the arrow's mirror on.
        setArrowProgress(Math.min(1.0f, Math.max(0.0f, v)));
    }

    @Override
    public final void onDrawerOpened(View view) {
        switch (kind) {
            case 0 -> {
                // Only kind 0 updates the arrow and the description here; the other kinds only
                // reschedule the host's runnable and log impressions.
                setArrowProgress(1.0f);
                if (indicatorEnabled) {
                    delegate.setActionBarDescription(closeDescriptionRes);
                }
                MainActivity m = (MainActivity) host;
                if (m.adapter != null) {
                    if (m.adapter.getItemCount() > 1) {
                        // Removing before posting leaves a single pending post of the runnable,
                        // due 3000 ms after this open; with one item or none, nothing is
                        // scheduled.
                        Handler h = m.handler;
                        var r = m.fetchRunnable;
                        h.removeCallbacks(r);
                        h.postDelayed(r, 3000L);
                    }
                    if (!m.adapter.ads.isEmpty()) {
                        // Logs one impression per ad on every open, so opening the drawer three
                        // times with two ads logs six events.
                        for (AdsItem item : m.adapter.ads) {
                            AppUtils.logAdCampaign("advertisement_banner_impression", item.campaignId);
                        }
                    }
                }
            }
            case 1 -> {
                NoDetailViewActivity n = (NoDetailViewActivity) host;
                if (n.pagerAdapter != null) {
                    if (n.pagerAdapter.getItemCount() > 1) {
                        Handler h = n.handler;
                        var r = n.accountListener;
                        h.removeCallbacks(r);
                        h.postDelayed(r, 3000L);
                    }
                    if (!n.pagerAdapter.ads.isEmpty()) {
                        for (AdsItem item : n.pagerAdapter.ads) {
                            AppUtils.logAdCampaign("advertisement_banner_impression", item.campaignId);
                        }
                    }
                }
            }
            default -> {
                TopDetailViewActivity a = (TopDetailViewActivity) host;
                if (a.pagerAdapter != null) {
                    if (a.pagerAdapter.getItemCount() > 1) {
                        Handler h = a.handler;
                        var r = a.accountMenuListener;
                        h.removeCallbacks(r);
                        h.postDelayed(r, 3000L);
                    }
                    if (!a.pagerAdapter.ads.isEmpty()) {
                        for (AdsItem item : a.pagerAdapter.ads) {
                            AppUtils.logAdCampaign("advertisement_banner_impression", item.campaignId);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onDrawerClosed(View view) {
        switch (kind) {
            case 0 -> {
                setArrowProgress(0.0f);
                if (indicatorEnabled) {
                    delegate.setActionBarDescription(openDescriptionRes);
                }
                MainActivity m = (MainActivity) host;
                // Cancels the runnable scheduled on open, under the same more-than-one-item
                // condition.
                if (m.adapter != null && m.adapter.getItemCount() > 1) {
                    m.handler.removeCallbacks(m.fetchRunnable);
                }
            }
            case 1 -> {
                NoDetailViewActivity n = (NoDetailViewActivity) host;
                if (n.pagerAdapter != null && n.pagerAdapter.getItemCount() > 1) {
                    n.handler.removeCallbacks(n.accountListener);
                }
            }
            default -> {
                TopDetailViewActivity a = (TopDetailViewActivity) host;
                if (a.pagerAdapter != null && a.pagerAdapter.getItemCount() > 1) {
                    a.handler.removeCallbacks(a.accountMenuListener);
                }
            }
        }
    }

    public final void setActionBarIcon(Drawable drawable, int contentDescRes) {
        // Only the first call that finds the navigation icon hidden logs the warning; later calls
        // go straight to setting the indicator.
        if (!warningShown && !delegate.isNavigationVisible()) {
            Log.w("ActionBarDrawerToggle",
                    "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
            warningShown = true;
        }
        delegate.setActionBarUpIndicator(drawable, contentDescRes);
    }

    public final void showIndicator() {
        // Runs once: the first call swaps in homeIcon with description 0 and clears
        // indicatorEnabled, so later calls do nothing.
        if (indicatorEnabled) {
            setActionBarIcon(homeIcon, 0);
            indicatorEnabled = false;
        }
    }

    public final void setHomeIconRes(int resId) {
        // resId 0 falls back to the theme's up indicator.
        Drawable d = (resId != 0) ? drawerLayout.getResources().getDrawable(resId) : null;
        if (d == null) {
            homeIcon = delegate.getThemeUpIndicator();
        } else {
            homeIcon = d;
        }
        // Applies the new icon immediately only after showIndicator has run; before that, the icon
        // is only stored for that call.
        if (!indicatorEnabled) {
            setActionBarIcon(homeIcon, 0);
        }
    }

    public final void setArrowProgress(float v) {
        DrawerArrowDrawable arrow = arrowDrawable;
        // The vertical mirror changes only at exactly 1.0 or 0.0, so intermediate values keep the
        // last end state. For example, 1.0 then 0.5 leaves it mirrored.
        if (v == 1.0f) {
            arrow.setVerticalMirror(true);
        } else if (v == 0.0f) {
            arrow.setVerticalMirror(false);
        }
        arrow.setProgress(v);
    }

    public final void syncState() {
        // Reads only the start-side drawer; an open end-side drawer still leaves the arrow at 0.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            setArrowProgress(1.0f);
        } else {
            setArrowProgress(0.0f);
        }
        if (indicatorEnabled) {
            // Uses the close description when drawerLayout.isDrawerOpen(GravityCompat.START) is true and the open one otherwise,
            // matching the progress set above.
            int desc = drawerLayout.isDrawerOpen(GravityCompat.START) ? closeDescriptionRes : openDescriptionRes;
            setActionBarIcon(arrowDrawable, desc);
        }
    }
}
