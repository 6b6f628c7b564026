/*
 * Shows the unexpired ads full screen in a ViewPager2, with a tab strip as page indicator, and can
 * open on the campaign named in the launch intent. onCreate fills the adapter from AdsManager and
 * logs one impression per ad. It then uses autoSlideHandler to post slideRunnable after 3 seconds
 * when there are several pages, and timeoutRunnable after 15 seconds in every case. onDestroy
 * clears that handler, so the delayed callbacks only run while the activity exists.
 */
package com.fennolor.apps.superxfiplayer.activities;

import app.albums.AdsPagerAdapter;

import app.sdk.AppUtils;

import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DeferredActionRunnable;
import app.ui.callbacks.DispatchRunnable;
import app.ui.callbacks.ViewClickDispatcher;

import app.ui.TabConfigurator;

import com.google.android.material.tabs.TabLayoutMediator;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.firebase.AdsItem;
import com.fennolor.apps.superxfiplayer.firebase.AdsManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class AdsFullscreenActivity extends BaseActivity {
    public static final int START_INDEX = 0;
    public ViewPager2 viewPager;
    public AdsPagerAdapter adsPagerAdapter;
    public TabLayout tabLayout;
    public TabLayoutMediator indicatorController;
    public final Handler autoSlideHandler = new Handler();
    public final DeferredActionRunnable slideRunnable = new DeferredActionRunnable(0, this);
    public final DispatchRunnable timeoutRunnable = new DispatchRunnable(0, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.layout_ads_fullscreen);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        ((ImageView) findViewById(R.id.imgClose)).setOnClickListener(closeClickListener);

        ArrayList<AdsItem> list = AdsManager.getInstance().removeExpiredAds();
        adsPagerAdapter = new AdsPagerAdapter(getSupportFragmentManager(), getLifecycle(), 0);
        adsPagerAdapter.setData(list);
        // finish() only schedules the close; the rest of onCreate still runs on the empty adapter.
        if (adsPagerAdapter.ads.isEmpty()) {
            finish();
        }
        viewPager.setAdapter(adsPagerAdapter);

        if (indicatorController == null) {
            indicatorController = new TabLayoutMediator(tabLayout, viewPager, new TabConfigurator(1));
            indicatorController.attach();
        }

        // One impression event is logged per ad in the adapter as soon as the screen is created,
        // not as each page is shown.
        for (AdsItem ad : (ArrayList<AdsItem>) adsPagerAdapter.ads) {
            AppUtils.logAdCampaign("advertisement_full_impression", ad.campaignId);
        }

        String startAdCampaignId = getIntent().getStringExtra("EXTRA_FirebaseManager.AdsItemCampaignId");
        if (startAdCampaignId != null && !startAdCampaignId.isEmpty()) {
            final AdsManager adsManager2 = AdsManager.getInstance();
            // position of the requested campaign, -1 if not found
            int index = -1;
            // Linear search by campaign id in AdsManager's adsList, where the first match wins;
            // for example, ids [a, b, c] and the extra "b" give index 1.
            for (int i = 0; i < adsManager2.adsList.size(); i++) {
                if (((AdsItem) adsManager2.adsList.get(i)).campaignId.equals(startAdCampaignId)) {
                    index = i;
                    break;
                }
            }
            // Only positions 0 through 4 are applied; a match at 5 or later, or no match, leaves
            // the pager on its first page.
            if ((index != -1) && (index < 5)) {
                viewPager.setCurrentItem(index);
            }
        }

        // With a single page nothing is scheduled to slide, and the indicator is hidden.
        if (adsPagerAdapter.getItemCount() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
            autoSlideHandler.postDelayed(slideRunnable, 3000);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        // Posted whatever the page count, 15000 ms after creation.
        autoSlideHandler.postDelayed(timeoutRunnable, 15000);
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message on this handler, so neither
        // delayed runnable fires after the activity is gone.
        autoSlideHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * This initialiser runs when the instance is built, before onCreate, so the listener is
     * non-null when onCreate attaches it to imgClose.
     */
    public final ViewClickDispatcher closeClickListener = new ViewClickDispatcher(0, this);
}
