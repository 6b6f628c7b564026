/*
 * Supplies the pages of a walkthrough or intro wizard to a ViewPager. The caller sets pageIds and
 * pageType; getCount reports one page per id, and getItem builds a WizardPageFragment whose
 * arguments carry that page's id and the shared page type. Both fields must be set before the
 * pager first asks for its count, since getCount reads pageIds directly.
 */
package app.albums;

import app.login.WizardPageFragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import logging.Logger;

public final class WalkthroughPagerAdapter extends FragmentStatePagerAdapter {


    /**
     * Must be one of the eight wizard type names listed in getItem, or no fragment is produced.
     */
    public String pageType;
    public ArrayList pageIds;

    public WalkthroughPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public final int getCount() {
        return pageIds.size();
    }

      @Override
      public final Fragment getItem(int position) {
          // getItem returns null when pageIds is null or empty, and also after logging a warning
          // for an unrecognised type.
          if(pageIds != null && (!pageIds.isEmpty()))
          {
              switch (pageType) {
                  case "WizardFragment_AppWalkthrough":
                  case "WizardFragment_AppIntroInfoOnly":
                  case "WizardFragment_AppIntroVideoOnly":
                  case "WizardFragment_AppIntroInfoOnlyNoHeadMapping":
                  case "WizardFragment_AppIntroFull":
                  case "WizardFragment_AppWalkthroughNoActivationPage":
                  case "WizardFragment_AppIntroComplete":
                  case "WizardFragment_SkipAppIntroComplete":
                      // Entries are unboxed from Integer, so pageIds must hold Integers; for
                      // example pageIds [3, 7] gives the page at position 1 the id 7.
                      int currentpageId = (Integer) pageIds.get(position);
                      Logger.logInfo("WizardFragment", "newInstance", true);
                      WizardPageFragment wizardPageFragment = new WizardPageFragment();
                      Bundle bundle = new Bundle();
                      bundle.putInt("WizardFragmentPage_ID", ((Integer) currentpageId).intValue());
                      bundle.putString("WizardFragmentPage_Type", pageType);
                      wizardPageFragment.setArguments(bundle);
                      return wizardPageFragment;
                  default:
                      Logger.logWarning("WalkthroughFragmentStatePagerAdapter", "getItem> page type is unrecognized!");
                      break;
              }
          }
          return null;
      }
}
