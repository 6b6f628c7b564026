/*
 * Builds an ad view from the fragment arguments. The ad type picks a launch or banner layout, and
 * the campaign ID selects an entry from the AdsManager list. When an entry matches, its image is
 * assigned through a pre-draw listener, and a click listener is attached if it has a click URL.
 * The image bitmap is cleared when the view is destroyed.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.firebase.AdsItem;
import com.fennolor.apps.superxfiplayer.firebase.AdsManager;
import com.fennolor.apps.superxfiplayer.utils.ImagePreDrawListener;

public class AdsFragment extends Fragment {

    /**
     * Set during onCreateView, and its bitmap is cleared in onDestroyView.
     */
    public ImageView adsImageView;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragment_view           = null;
        // The default of 1 means the banner layout; only an explicit 0 selects the launch layout.
        int adsType                  = 1;
        String selectedAds_defaultId = null;
        AdsItem selectedAds          = null;
        Bundle bundle                = getArguments();


        // Without arguments no layout is inflated and null is returned, so the fragment has no
        // view.
        if (bundle != null) {

            adsType = bundle.getInt("AdsFragmentPage_Ads_Type", 1);

            if (adsType == 0) {
                fragment_view  = inflater.inflate(R.layout.fragment_ads_launch, container, false);
                adsImageView = (ImageView) fragment_view.findViewById(R.id.Button);
            }
            else {
                fragment_view  = inflater.inflate(R.layout.fragment_ads_banner, container, false);
                adsImageView = (ImageView) fragment_view.findViewById(R.id.imageview_ads_banner);
            }

            selectedAds_defaultId = bundle.getString("AdsFragmentPage_Campaign_ID");

            if (selectedAds_defaultId != null) {
                // A linear search in which the first entry whose campaignId equals the argument
                // wins, so duplicate IDs resolve to the earliest one in the list. If nothing
                // matches, the image view is left empty and has no click handler.
                for (AdsItem adsItem : AdsManager.getInstance().adsList) {
                    if (adsItem.campaignId.equals(selectedAds_defaultId)) {
                        selectedAds = adsItem;
                        break;
                    }
                }
            }

            if (selectedAds != null) {
                if (adsType == 0) {
                    // The image path goes to a pre-draw listener instead of being set directly.
                    // The launch layout uses the launch image, and every other type uses the
                    // banner image.
                    adsImageView.getViewTreeObserver().addOnPreDrawListener(
                            new ImagePreDrawListener(adsImageView, selectedAds.getLaunchImagePath()));
                }
                else {
                    adsImageView.getViewTreeObserver().addOnPreDrawListener(
                            new ImagePreDrawListener(adsImageView, selectedAds.getBannerImagePath()));
                }


                // Ads with a null or empty onClickUrl stay non-clickable.
                if (selectedAds.onClickUrl != null && !selectedAds.onClickUrl.isEmpty()) {
                    adsImageView.setOnClickListener(new AdClickListener(this,adsType,selectedAds));
                }
            }
        }
        return fragment_view;
    }


    @Override
    public final void onDestroyView()
    {
        if (adsImageView != null) {
            // Drops the bitmap reference held by the image view before the view hierarchy is torn
            // down.
            adsImageView.setImageBitmap(null);
        }
        // flag the base lifecycle callback as called
        super.onDestroyView();
    }


}
