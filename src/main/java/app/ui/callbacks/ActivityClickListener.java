package app.ui.callbacks;

import android.view.View;

/**
 * Button clicks of BaseActivity's own dialogs. Kind 2 is OK of the error dialog and kind 3 OK of
 * the info dialog; each dismisses its dialog and drops it. Kinds 0 and 1 are held by BaseActivity
 * but attached to no view.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final BaseActivity host;
    public final int kind;

    public ActivityClickListener(BaseActivity host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 2:
                if (host.errorDialog != null) {
                    host.errorDialog.dismiss();
                    host.errorDialog = null;
                }
                break;
            case 3:
                if (host.promptDialog != null) {
                    host.promptDialog.dismiss();
                    host.promptDialog = null;
                }
                break;
            default:
                break;
        }
    }
}
