/*
 * Receives the account manager's result for fetching the active head profile and updates the
 * owning HeadProfileFragment. On status 100 it clears the adapter's selection, copies the user's
 * mapped profile list, sorts it and reloads the adapter with a trailing divider. Codes 102, 109
 * and the rest are logged and shown as a locked-account dialog, a rate-limit toast or a generic
 * error toast. Whatever the status, a progress dialog that is still showing is then dismissed and
 * dropped.
 */
package headprofile.ui;

import app.ui.callbacks.TaggedDelegate;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetActiveHeadProfileCompleteListener;

import logging.Logger;

import app.util2.MiscUtils;

import analytics.crash.ReportComparator;

import java.util.ArrayList;
import java.util.Collections;

public final class ActiveProfileListener implements OnGetActiveHeadProfileCompleteListener {
  public ActiveProfileListener(TaggedDelegate owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void onGetHeadProfile(int resultCode, SXFIHeadProfileInfo headProfile, SXFIServerErrorInfo errorInfo) {
    String TAG = "UserHPCListFragment";
    // The cast requires owner.target to hold a HeadProfileFragment; any other object throws
    // ClassCastException.
    HeadProfileFragment fragment = (HeadProfileFragment)this.owner.target;
    switch (resultCode) {
      case 100:
        HeadProfileAdapter adapter = fragment.adapter;
        int previousPosition = adapter.selectedPosition;
        // Selection is reset before the notify so that the old row rebinds without its selected
        // icon.
        adapter.selectedPosition = -1;
        adapter.notifyItemChanged(previousPosition);
        // Copying into a new ArrayList lets the sort run without reordering the list held by the
        // user object.
        ArrayList profiles = new ArrayList(SXFIAccountMgr.getInstance().getSXFIUser(null).getMappedProfileList());
        Collections.sort(profiles, new ReportComparator(7));
        fragment.adapter.setProfiles(profiles, true);
        break;
      case 102:
        Logger.error(TAG, "onSetUserHeadProfileClusterID> Failed! statusCode: " + resultCode);
        MiscUtils.showBlockingDialog(
                fragment.getActivity(), fragment.getString(R.string.account_locked_title), fragment.getString(R.string.account_locked_content), true);
        break;
      case 109:
        Logger.error(TAG, "onSetUserHeadProfileClusterID> Failed! statusCode: " + resultCode);
        FragmentActivity activity = fragment.getActivity();
        String message = MiscUtils.getRateLimiterErrorMessage(errorInfo);
        MiscUtils.showToast(activity, message, false);
        break;
      default:
        Logger.error(TAG, "onSetUserHeadProfileClusterID> Failed! statusCode: " + resultCode);
        MiscUtils.showToast(fragment.getActivity(), fragment.getString(R.string.error_generic_text), false);
    }

    Dialog progressDialog = fragment.progressDialog;
    if (progressDialog != null && progressDialog.isShowing()) {
      fragment.progressDialog.dismiss();
      fragment.progressDialog = null;
    }
  }

  public final TaggedDelegate owner;
}
