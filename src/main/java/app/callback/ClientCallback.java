package app.callback;

import android.util.Log;

import app.ble.BluzManager;

/**
 * The iBluz client's result callback for its owner, chosen by kind. Kind 2 serves BluzManager: the
 * reply to the supported-feature query (sent as 0x5102, answered under the device key group 0x41)
 * carries the feature mask in arg1 (low word) and arg2 (high word), and opens mLatchGetFlag.
 */
public final class ClientCallback {
    public final int kind;
    public final Object owner;

    public ClientCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public final void onReply(int key, int arg1, byte[] data, int arg2) {
        switch (this.kind) {
            case 2: {
                if (key != 0x4102) {
                    return;
                }
                BluzManager manager = (BluzManager) this.owner;
                manager.mSupportFeature = (arg1 & 0xFFFFFFFFL) | ((long) arg2 << 32);
                Log.i("BluzManager", "support feature " + manager.mSupportFeature);
                if (manager.mLatchGetFlag != null) {
                    manager.mLatchGetFlag.countDown();
                }
                return;
            }
            default:
                return;
        }
    }
}
