/*
 * Logs account-manager status callbacks under a tag chosen by the kind given at construction: 0
 * and 1 select two activity tags, and any other value selects a fragment tag. Neither callback
 * reads its argument or changes state; each writes one info line.
 */
package app.ui.callbacks;

import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.SXFIAccountMgrStatusCallback;

import logging.Logger;

public final class AccountStatusListener implements SXFIAccountMgrStatusCallback {

    /**
     * Set once in the constructor and switched on by both callbacks, so an unknown value falls to
     * the default tag rather than failing.
     */
    public final int kind;

    public AccountStatusListener(int i) {
        this.kind = i;
    }

    @Override // com.fennolor.sxfireadyhostsdk.interfaces.SXFIAccountMgrStatusCallback
    public final void onActiveSXFIUser(SXFIUserInfo sXFIUserInfo) {
        switch (this.kind) {
            case 0:
                Logger.info("NoDetailViewActivity", "onActiveSXFIUser> ");
                return;
            case 1:
                Logger.info("TopDetailViewActivity", "onActiveSXFIUser> ");
                return;
            default:
                Logger.info("UserHPCListFragment", "onActiveSXFIUser> ");
                return;
        }
    }

    @Override // com.fennolor.sxfireadyhostsdk.interfaces.SXFIAccountMgrStatusCallback
    public final void onAppConfigStatus(int i) {
        switch (this.kind) {
            case 0:
                Logger.info("NoDetailViewActivity", "onActiveSXFIUser> ");
                return;
            case 1:
                Logger.info("TopDetailViewActivity", "onAppConfigStatus> ");
                return;
            default:
                Logger.info("UserHPCListFragment", "onAppConfigStatus> ");
                return;
        }
    }
}
