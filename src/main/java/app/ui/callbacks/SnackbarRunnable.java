/*
 * Shows an indefinite snackbar on the host activity's content view: variant 0 shows the
 * firmware-updating message and any other variant shows the lost-connection message. Both branches
 * reuse the activity's single snackbar while it is still shown or queued, changing only its text
 * and duration, and otherwise create a new one with the dark primary background.
 */
package app.ui.callbacks;

import com.google.android.material.snackbar.Snackbar;

import com.fennolor.apps.superxfiplayer.R;

public final class SnackbarRunnable implements Runnable {
    public final BaseActivity host; public final int variant;
    public SnackbarRunnable(BaseActivity host, int variant) {
        this.variant = variant; this.host = host;
    }
    @Override
    public final void run() {
        switch (variant) {
            case 0: {
                BaseActivity host = this.host;
                // A new snackbar is made only when none is shown or queued, so a second banner is
                // never stacked over the first.
                if (host.snackbar == null || !host.snackbar.isShownOrQueued()) {
                    host.snackbar = Snackbar.make(host.findViewById(android.R.id.content),
                            host.getString(R.string.firmware_updating_withdots), Snackbar.LENGTH_INDEFINITE);
                    host.snackbar.getView().setBackgroundColor(host.getColor(R.color.colorPrimaryDark));
                } else {
                    host.snackbar.setText(host.getString(R.string.firmware_updating_withdots));
                    host.snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                }
                // Only the firmware variant sets bannerEnabled; the lost-connection branch leaves
                // it as it is.
                host.bannerEnabled = true;
                host.snackbar.show();
                break;
            }
            default: {
                BaseActivity host = this.host;
                if (host.snackbar == null || !host.snackbar.isShownOrQueued()) {
                    host.snackbar = Snackbar.make(host.findViewById(android.R.id.content),
                            host.getString(R.string.device_lost_connection), Snackbar.LENGTH_INDEFINITE);
                    host.snackbar.getView().setBackgroundColor(host.getColor(R.color.colorPrimaryDark));
                } else {
                    host.snackbar.setText(host.getString(R.string.device_lost_connection));
                    host.snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                }
                host.snackbar.show();
            }
        }
    }
}
