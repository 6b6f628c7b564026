/*
 * Receives the outcome of setting the active head profile for one tapped row and always dismisses
 * the adapter's progress dialog first. On 100 it redraws all rows and forwards the tapped view and
 * position to the adapter's listener; 102 shows a blocking locked-account dialog, 104 and 111 an
 * info dialog, 109 a rate-limit toast, and every other code, including 101, a generic error toast.
 */
package headprofile.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

import app.util2.MiscUtils;

import headprofile.callback.ResultListener;

public final class ProfileResultCallback implements ResultListener {
  public final HeadProfileAdapter owner;
  public final View view;
  public final int position;

  public ProfileResultCallback(HeadProfileAdapter owner, View view, int position) {
    super();
    this.owner = owner;
    this.view = view;
    this.position = position;
  }

  @Override
  public final void onResult(int statusCode, SXFIServerErrorInfo errorInfo) {
    HeadProfileAdapter adapter = owner;
    adapter.dismissDialog();
    FragmentActivity activity;
    switch(statusCode) {
      case 100:
        adapter.notifyDataSetChanged();
        adapter.listener.onItemClick(view, position);
        break;
      case 101:
      case 103:
      case 105:
      case 106:
      case 107:
      case 108:
      case 110:
      // The listed codes share the default branch; in a Java switch the order of case labels does
      // not affect which branch runs.
      default:
        activity = adapter.activity;
        MiscUtils.showToast(activity, activity.getString(R.string.error_generic_text), false);
        break;
      case 102:
        activity = adapter.activity;
        String title = activity.getString(R.string.account_locked_title);
        MiscUtils.showBlockingDialog(activity, title, activity.getString(R.string.account_locked_content), true);
        break;
      case 104:
      case 111:
        activity = adapter.activity;
        MiscUtils.showInfoDialog(activity);
        break;
      case 109:
        activity = adapter.activity;
        MiscUtils.showToast(activity, MiscUtils.getRateLimiterErrorMessage(errorInfo), false);
        break;
    }

  }
}
