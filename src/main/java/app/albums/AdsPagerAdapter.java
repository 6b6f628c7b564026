package app.albums;

import androidx.fragment.app.J;

import java.util.ArrayList;
import java.util.List;

import com.fennolor.apps.superxfiplayer.firebase.AdsItem;

import logging.Logger;

public final class AdsPagerAdapter extends androidx.viewpager2.adapter.c_2 {
    private static final String TAG = "AdsFragmentStatePagerAdapter";
    private static final int FRAGMENT_ADS_TYPE_FULL = 0;
    private static final int FRAGMENT_ADS_TYPE_BANNER = 1;
    // Upper bound on the number of pages shown.
    private static final int ADS_DISPLAY_LIMIT = 5;

    public final int adsType;
    public final ArrayList<AdsItem> ads = new ArrayList<>();

    /**
     * adsType is expected to be FRAGMENT_ADS_TYPE_FULL (0) or FRAGMENT_ADS_TYPE_BANNER (1).
     */
    public AdsPagerAdapter(J fragmentManager, androidx.lifecycle.t_2 lifecycle, final int adsType) {
        super(fragmentManager, lifecycle);
        this.adsType = adsType;
    }

    @Override
    public final int a() {
        // At most five pages even when more ads are kept. For example, 8 valid ads still give 5.
        return Math.min(ads.size(), ADS_DISPLAY_LIMIT);
    }

    /**
     * The list is always cleared first, so null or empty input leaves no ads. Full ads need a
     * launch image path, and banner ads need a banner image path. Ads without one are skipped with
     * a warning. Any other adsType keeps nothing.
     */
    public final void setData(List<AdsItem> adsList) {
        ads.clear();
        if (adsList != null && !adsList.isEmpty()) {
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
        // Runs on every path, including empty input.
        d();
    }
}
