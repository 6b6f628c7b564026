/*
 * Forwards SXFI button state changes to MiniPlayerFragment.updateSxfiIcon. The fragment registers
 * it in onStart and removes it in onStop.
 */
package app.login;

import sxfi.device.ConnectionListener;

public final class SxfiStateListener implements ConnectionListener {

    public final MiniPlayerFragment fragment;

    public SxfiStateListener(MiniPlayerFragment miniPlayerFragment) {
        this.fragment = miniPlayerFragment;
    }

    @Override
    public final void onStateChanged(boolean z) {
        this.fragment.updateSxfiIcon(z);
    }
}
