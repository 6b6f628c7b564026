/*
 * Shows a full-screen pager of intro or walkthrough pages, chosen by a string extra in the
 * launching intent. onCreate maps that string to a list of page ids, gives the pager adapter its
 * own copy, and shows the tabs only when there is more than one page. In the two intro modes that
 * include the video page, onResume and onPause reach that page's fragment through the adapter.
 * They carry the video position across pauses, and they pause app playback while the video is in
 * front and restart it on leaving. On back, the intro-complete mode returns an OK result; every
 * other mode returns -99.
 */
package com.fennolor.apps.superxfiplayer.activities;

import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.PagerSelectionListener;

import app.login.WizardPageFragment;

import app.playback.PlaybackManager;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.fennolor.apps.superxfiplayer.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.sdk.AppUtils;

import app.albums.WalkthroughPagerAdapter;

public class WalkthroughActivity extends BaseActivity {

    /**
     * Read from the "WalkthroughActivity.FRAGMENT_TYPE" extra; every lifecycle method switches on
     * it, and it is also passed to the adapter as its page type.
     */
    public String fragmentType;
    public WalkthroughPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public ArrayList<Integer> pageIds;

    /**
     * Playback position of the intro video, saved from the video page in onPause and handed back
     * to it in onResume.
     */
    public int videoPosition = 0;
    /**
     * Set when onResume paused app playback for the video, so that onPause knows to restart it;
     * cleared once restarted.
     */
    public boolean videoPlaying = false;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The title and fullscreen window features are requested before setContentView, because
        // window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_walkthrough);
        snackbarEnabled = false;
        if (getIntent().getExtras() != null) {
            fragmentType = getIntent().getExtras().getString("WalkthroughActivity.FRAGMENT_TYPE");
        }

        viewPager = findViewById(R.id.walkthrough_view_pager);
        tabLayout = findViewById(R.id.walkthrough_tablayout);

        if (pageIds != null) {
            pageIds.clear();
        } else {
            pageIds = new ArrayList<>();
        }
        // The full intro gets ids 0–4 and video-only just 4. Both info-only modes get 0–3 and
        // differ only in the pageType the adapter receives. The walkthrough gets 10–13, or 10–12
        // without the activation page, and each completion mode gets a single id. An unrecognised
        // mode leaves the list empty.
        switch (fragmentType) {
            case "WizardFragment_AppIntroFull":
                pageIds.add(0);
                pageIds.add(1);
                pageIds.add(2);
                pageIds.add(3);
                pageIds.add(4);
                // Only the full intro gets the page-change listener and an offscreen limit of 4;
                // with five pages this keeps every page alive while swiping, including the video
                // page at position 4.
                viewPager.addOnPageChangeListener(pageChangeListener);
                viewPager.setOffscreenPageLimit(4);
                break;
            case "WizardFragment_AppIntroVideoOnly":
                pageIds.add(4);
                break;
            case "WizardFragment_AppIntroInfoOnly":
            case "WizardFragment_AppIntroInfoOnlyNoHeadMapping":
                pageIds.add(0);
                pageIds.add(1);
                pageIds.add(2);
                pageIds.add(3);
                break;
            case "WizardFragment_AppIntroComplete":
                pageIds.add(5);
                break;
            case "WizardFragment_SkipAppIntroComplete":
                pageIds.add(6);
                break;
            case "WizardFragment_AppWalkthrough":
                pageIds.add(10);
                pageIds.add(11);
                pageIds.add(12);
                pageIds.add(13);
                break;
            case "WizardFragment_AppWalkthroughNoActivationPage":
                pageIds.add(10);
                pageIds.add(11);
                pageIds.add(12);
                break;
            default:
                break;
        }

        pagerAdapter = new WalkthroughPagerAdapter(getSupportFragmentManager());
        // The adapter gets a separate list filled by copying pageIds, so later changes to pageIds
        // do not change what the pager shows.
        ArrayList<Integer> adapterPageIds = new ArrayList<>();
        pagerAdapter.pageIds = adapterPageIds;
        pagerAdapter.pageType = fragmentType;
        adapterPageIds.clear();
        if (pageIds != null && !pageIds.isEmpty()) {
            adapterPageIds.addAll(pageIds);
        }
        // Tell the pager's observers that the page list has changed
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager, false);
        // Tabs appear only in multi-page modes; single-page modes such as video-only or the
        // completion screens hide them.
        if (pagerAdapter.pageIds.size() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    public final PagerSelectionListener pageChangeListener = new PagerSelectionListener(this, 1);

    @Override
    public final void onResume()
    {
        super.onResume();
        switch (fragmentType) {
            case "WizardFragment_AppIntroVideoOnly":
            case "WizardFragment_AppIntroFull":
                // The video page sits at position 4 in the full intro (its fifth page, id 4) and
                // at position 0 when it is the only page.
                int position = fragmentType.equals("WizardFragment_AppIntroFull") ? 4 : 0;
                WizardPageFragment pageFragment =
                        (WizardPageFragment) pagerAdapter.instantiateItem(
                                viewPager, position);
                // The saved position is restored even when another page is in view; the video is
                // started only when its page is current.
                pageFragment.setVideoPosition(videoPosition);
                if (viewPager.getCurrentItem() == position) {
                    if (pageFragment.videoView != null &&
                            !pageFragment.videoView.isPlaying()) {
                        pageFragment.videoView.start();
                    }

                    // App audio is paused only if it was playing, and videoPlaying records this so
                    // that onPause restarts only what was paused here.
                    if (PlaybackManager.getInstance().isPlaying()) {
                        PlaybackManager.getInstance().pause2();
                        videoPlaying = true;
                    }
                }
                break;
            case "WizardFragment_AppWalkthrough":
                AppUtils.logScreenView(this, "WalkthroughView");
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPause()
    {
        switch (fragmentType) {
            case "WizardFragment_AppIntroVideoOnly":
            case "WizardFragment_AppIntroFull":
                int position = fragmentType.equals("WizardFragment_AppIntroFull") ? 4 : 0;
                WizardPageFragment page =
                        (WizardPageFragment) pagerAdapter.instantiateItem(
                                viewPager, position);
                videoPosition =
                        page.videoView != null ? page.videoView.getCurrentPosition() : 0;
                // Playback is restarted only when leaving from the video page, and only if
                // onResume paused it.
                if (viewPager.getCurrentItem() == position && videoPlaying) {
                    PlaybackManager.getInstance().startPlayback();
                    videoPlaying = false;
                }
                break;
            default:
                break;
        }
        super.onPause();
    }

    @Override
    public final void onBackPressed()
    {
        switch (fragmentType) {
            // Only the intro-complete mode sets RESULT_OK with two integer extras; the result is
            // set before finish so that the caller receives it.
            case "WizardFragment_AppIntroComplete":
                Intent resultIntent = new Intent();
                resultIntent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_HPC_ID", 0);
                resultIntent.putExtra("com.fennolor.apps.superxfiplayer.REQUEST_CODE_KEY", 2);
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            default:
                // All other modes report result code -99 to the caller, then take the default back
                // behaviour.
                setResult(-99);
                super.onBackPressed();
                break;
        }
    }

}
