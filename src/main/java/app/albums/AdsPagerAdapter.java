/*
 * Feeds a ViewPager2 with one AdsFragment per ad, filtered by the adapter's fixed ad type. setData
 * rebuilds the ads list from scratch and keeps only items that have a non-empty image path for
 * that type: the launch image for full-screen ads, the banner image for banners. It then notifies
 * the pager. getItemCount caps the page count at five, and createFragment builds each page from
 * the ad at its position.
 */
package app.albums;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.login.AdsFragment;

import java.util.ArrayList;
import java.util.List;

import com.fennolor.apps.superxfiplayer.firebase.AdsItem;

import logging.Logger;

public final class AdsPagerAdapter extends FragmentStateAdapter {
    private static final String TAG = "AdsFragmentStatePagerAdapter";
    /**
     * An adsType other than these two values makes setData keep no ads at all.
     */
    private static final int FRAGMENT_ADS_TYPE_FULL = 0;
    private static final int FRAGMENT_ADS_TYPE_BANNER = 1;
    // Upper bound on the number of pages shown.
    private static final int ADS_DISPLAY_LIMIT = 5;

    public final int adsType;
    public final ArrayList<AdsItem> ads = new ArrayList<>();

    public AdsPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, final int adsType) {
        super(fragmentManager, lifecycle);
        this.adsType = adsType;
    }

    @Override
    public final int getItemCount() {
        // With 8 kept ads this returns 5, so only the first five become pages; with none kept it
        // returns 0.
        return Math.min(ads.size(), ADS_DISPLAY_LIMIT);
    }

    /**
     * Clearing comes first, so a null or empty list leaves zero pages rather than the previous
     * ads.
     */
    public final void setData(List<AdsItem> adsList) {
        ads.clear();
        if (adsList != null && !adsList.isEmpty()) {
            // Only the path that matches the adapter type is checked, so a full-type adapter drops
            // an ad that has only a banner image.
            if (adsType == FRAGMENT_ADS_TYPE_FULL) {
                Logger.info(TAG, "setData> FRAGMENT_ADS_TYPE_FULL");
                for (AdsItem ad : adsList) {
                    String imagePath = ad.getLaunchImagePath();
                    if (imagePath != null && !imagePath.isEmpty()) {
                        Logger.info(TAG, "setData> add to ads list");
                        ads.add(ad);
                    } else {
                        Logger.warn(TAG, "setData> Advertisement image resource path is missing");
                    }
                }
            } else if (adsType == FRAGMENT_ADS_TYPE_BANNER) {
                Logger.info(TAG, "setData> FRAGMENT_ADS_TYPE_BANNER");
                for (AdsItem ad : adsList) {
                    String imagePath = ad.getBannerImagePath();
                    if (imagePath != null && !imagePath.isEmpty()) {
                        Logger.info(TAG, "setData> add to ads list");
                        ads.add(ad);
                    } else {
                        Logger.warn(TAG, "setData> Advertisement image resource path is missing");
                    }
                }
            }
        }
        // A full refresh is signalled even when nothing was kept, so the pager drops any existing
        // pages.
        notifyDataSetChanged();
    }

    /**
     * Each page is an AdsFragment told the ad type and the campaign id of the ad at that position.
     */
    @Override
    public final Fragment createFragment(int position) {
        AdsFragment fragment = new AdsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("AdsFragmentPage_Ads_Type", adsType);
        // position is below getItemCount, which never exceeds ads.size(), so this lookup stays in
        // range.
        bundle.putString("AdsFragmentPage_Campaign_ID", ads.get(position).campaignId);
        fragment.setArguments(bundle);
        return fragment;
    }
}
