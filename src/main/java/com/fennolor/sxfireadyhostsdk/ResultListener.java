/*
 * Passes a request result to the account manager as a sync error tagged 4, after mapping it with
 * MiscUtils.mapErrorCode, but only while a user is signed in.
 */
package com.fennolor.sxfireadyhostsdk;

public final class ResultListener implements RequestResultListener {
    public final BaseAccountMgr accountMgr;

    public ResultListener(BaseAccountMgr accountMgr) {
        this.accountMgr = accountMgr;
    }

    // RequestResultListener implementation
    @Override
    public final void onResult(int i, ApiRequestInfo requestInfo, SXFIServerErrorInfo errorInfo, String s, boolean cachedData) {
        // With userInfo null the result is dropped and handleSyncError is not called.
        if (this.accountMgr.userInfo != null) {
            final int errorCode = MiscUtils.mapErrorCode(this.accountMgr.appContext, i, cachedData);
            this.accountMgr.handleSyncError(errorCode, 4);
        }
    }
}
