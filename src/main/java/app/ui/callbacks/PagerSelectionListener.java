/*
 * Handles ViewPager page selection for one of two host activities chosen by kind: 0 means
 * NowPlayingActivity, any other value WalkthroughActivity. The scroll and state-change callbacks
 * and the private helpers have empty bodies, so only onPageSelected has an effect.
 */
package app.ui.callbacks;

import app.login.WizardPageFragment;

import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.activities.WalkthroughActivity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

@SuppressWarnings("all")
public final class PagerSelectionListener implements ViewPager.OnPageChangeListener {
    public final int kind;
    public final BaseActivity host;

    public PagerSelectionListener(final BaseActivity host, final int kind) {
        this.kind = kind;
        this.host = host;
    }

    private void onPageFocused(final int position) {
    }

    private void onPageDeselected(final int position) {
    }

    private void onScrollLeft(int position, float mOffset) {
    }

    private void onScrollRight(int position, float mOffset) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(final int i) {
    }

    @Override
    public void onPageSelected(final int i) {
        // host is cast per kind, so a host of the wrong type throws ClassCastException on the
        // first selection.
        switch (kind) {
            case 0: {
                NowPlayingActivity activity = (NowPlayingActivity) host;
                activity.showTitleTemporarily((String) activity.pageTitles.get(i));
                // Exactly one indicator, the one at position i, ends up selected; if i is beyond
                // the indicator count, none is.
                for (int j = 0; j < activity.tabIndicators.size(); j++) {
                    if (j == i) {
                        ((android.view.View) activity.tabIndicators.get(j)).setSelected(true);
                    } else {
                        ((android.view.View) activity.tabIndicators.get(j)).setSelected(false);
                    }
                }
                break;
            }
            default: {
                final WalkthroughActivity activity = (WalkthroughActivity) host;
                // Fetches the page at position 4 from the adapter, which must hold a
                // WizardPageFragment there or the cast fails. Example: selecting page 2 pauses its
                // video when it can pause; selecting page 4 starts it when not already playing.
                final Fragment fragment0 = (Fragment) activity.pagerAdapter.instantiateItem(activity.viewPager, 4);
                if (i != 4) {
                    final WizardPageFragment fragment = (WizardPageFragment) fragment0;
                    if (fragment.videoView != null && fragment.videoView.canPause()) {
                        fragment.videoView.pause();
                    }
                } else {
                    final WizardPageFragment fragment = (WizardPageFragment) fragment0;
                    if (fragment.videoView != null && !fragment.videoView.isPlaying()) {
                        fragment.videoView.start();
                    }
                }
                break;
            }
        }
    }
}
