/*
 * Handles two events for HeadProfileFragment: a profile row selection and the result of loading
 * the head profile list. A selection redraws the adapter and logs a headmap_select analytics event
 * when analytics exist. For the list result, 100 hands off to onProfileListLoaded, 125 asks a
 * BaseActivity host to check the store version, and any other status fades in the error view and
 * sets a retry handler.
 */
package headprofile.ui;

import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.ViewClickListener2;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetHeadProfileListCompleteListener;

import app.image.MessageFormatter;

import app.util2.MiscUtils;

import app.listeners.ItemTypeProvider;

import logging.Logger;

import java.util.List;

public final class ProfileListListener implements ItemTypeProvider, OnGetHeadProfileListCompleteListener {
  public ProfileListListener(HeadProfileFragment owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void onItemClick(View view, int position) {
    this.owner.adapter.notifyDataSetChanged();
    // Analytics may be absent; the adapter has already been redrawn by then, so only the event is
    // skipped.
    if(Common.getAnalytics() == null){
      return;
    }

    String eventName = "headmap_select";
    Common.getAnalytics().logEvent(eventName, null);
  }

  @Override
  public void onGetHeadProfileList(int statusCode, List profiles, SXFIServerErrorInfo errorInfo) {
    int HTTP_ERROR_VERSION_OUT_OF_DATE = 125;
    String TAG = "UserHPCListFragment";
    Logger.log(TAG, MessageFormatter.concat(statusCode, "mPersonalProfileListQueryListener> status: "));

    HeadProfileFragment fragment = this.owner;
    if (statusCode != 100) {
      if (statusCode != HTTP_ERROR_VERSION_OUT_OF_DATE) {
        Logger.error(TAG, "mPersonalProfileListQueryListener> status: " + statusCode);
        MiscUtils.showOrHideWithFade(true, fragment.errorView, fragment.contentView);
        // Each failure installs a new retry listener, replacing the one from the previous failure.
        fragment.retryButton.setOnClickListener(new ViewClickListener2(18, this));
      } else {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof BaseActivity) {
          ((BaseActivity)activity).checkAppStoreVersion();
        }
      }
    } else {
      fragment.onProfileListLoaded();
    }
  }

  public final HeadProfileFragment owner;
}
