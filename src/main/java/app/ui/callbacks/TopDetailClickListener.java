/*
 * Click listener for TopDetailViewActivity whose action is fixed by kind: 0 opens
 * NoDetailViewActivity, passing "ManageAccountFragment" under the fragment-type extra key, and any
 * other value behaves like the back button.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;

public final class TopDetailClickListener implements View.OnClickListener {
    public final int kind;
    public final TopDetailViewActivity activity;

    public TopDetailClickListener(final TopDetailViewActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                // The intent is built from the activity's stored activityContext, but the activity
                // itself starts it.
                final Intent intent = new Intent(activity.activityContext, NoDetailViewActivity.class);
                intent.putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "ManageAccountFragment");
                activity.startActivity(intent);
                break;
            }
            default: {
                // Every kind other than 0, negative values included, takes this path.
                activity.onBackPressed();
                break;
            }
        }
    }
}
