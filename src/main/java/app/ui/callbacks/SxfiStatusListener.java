/*
 * Routes account-manager callbacks by kind: 0 forwards them to a MainActivity, and any other value
 * updates a LibStatusState. For the state, an active user is registered with the state's user
 * callback, stored, and connecting is cleared; status 0 sets configured.
 */
package app.ui.callbacks;

import app.hpeq.HpeqEffectManager;
import app.image.MessageFormatter;
import logging.Logger;
import app.mapping.LibStatusState;

import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.SXFIAccountMgrStatusCallback;

/** Forwards SXFI account manager status changes to the main screen or the library state. */
public final class SxfiStatusListener implements SXFIAccountMgrStatusCallback {

    public final int kind;
    public final Object target;

    public SxfiStatusListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActiveSXFIUser(SXFIUserInfo userInfo) {
        switch (kind) {
            case 0 -> {
                // A null user is neither logged nor forwarded.
                if (userInfo != null) {
                    MainActivity m = (MainActivity) target;
                    int id = MainActivity.LOADER_ID;
                    StringBuilder sb = new StringBuilder("SXFIAccountMgrStatusCallback onActiveSXFIUser >");
                    sb.append(userInfo.getUserID());
                    Logger.log("MainActivity", sb.toString(), true);
                    m.handleNewUserLoggedIn(userInfo);
                }
            }
            default -> {
                Logger.log("LibSXFIManager", "onActiveSXFIUser");
                LibStatusState state = (LibStatusState) target;
                // reset runs on every call, before the new user is stored, so a null user leaves
                // only the reset state.
                state.reset();
                if (userInfo != null) {
                    // userCallback must be a UserStatusCallback, or the cast throws before
                    // anything is stored.
                    UserStatusCallback cb = (UserStatusCallback) state.userCallback;
                    userInfo.registerSXFIUserCallback(cb);
                    state.userInfo = userInfo;
                    state.connecting = false;
                    HpeqEffectManager.getInstance().refreshSupportedProducts();
                }
            }
        }
    }

    @Override
    public final void onAppConfigStatus(int i) {
        switch (kind) {
            case 0 -> {
                int id = MainActivity.LOADER_ID;
                Logger.log("MainActivity", MessageFormatter.format(i, "SXFIAccountMgrStatusCallback onAppConfigStatus >"), true);
                ((MainActivity) target).onAppConfigStatus(i);
                // Only status 0 triggers the device-mapping query, and only after the activity has
                // handled the status.
                if (i == 0) {
                    MainActivity.queryActiveDeviceMapping();
                }
            }
            default -> {
                Logger.log("LibSXFIManager", "onAppConfigStatus");
                ((LibStatusState) target).configured = (i == 0);
            }
        }
    }
}
