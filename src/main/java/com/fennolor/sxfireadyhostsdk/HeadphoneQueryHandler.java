/*
 * Delivers a supported-headphone query result to the account manager's waiting listeners. The
 * cloud status is first mapped to an SDK error code with MiscUtils.mapErrorCode, where HTTP 401
 * becomes 111, and a debug message is sent if a debug listener is set. A 111 result then triggers
 * the logged-out handling. Each registered QuerySupportedProductListener gets the mapped code, the
 * list and the server error, and the set is then emptied, so each registration receives one
 * result.
 */
package com.fennolor.sxfireadyhostsdk;

import java.util.ArrayList;

/**
 * Helper class to handle headphone query result.
 */
public final class HeadphoneQueryHandler {
    public final BaseAccountMgr accountMgr;

    public HeadphoneQueryHandler(BaseAccountMgr accountMgr) {
        this.accountMgr = accountMgr;
    }

    // Notify query headphone result
    public final void notifyHeadphoneQueryResult(int statusCode, boolean hasCachedData,
                                                 ArrayList headphoneList, ApiRequestInfo info, SXFIServerErrorInfo error) {
        // Write log
        SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "onQuerySupportedHeadphones> " + statusCode + ", headphoneList: " + headphoneList, true);

        // Map cloud status code to SDK error code
        final int errorCode = MiscUtils.mapErrorCode(this.accountMgr.appContext, statusCode, hasCachedData);
        // A null info means no network call was made for this result, so a fixed text saying so is
        // sent instead of the request details.
        if (this.accountMgr.cloudDebugListener != null) {
            this.accountMgr.cloudDebugListener.onCloudDebugMsg((info != null)? info.toString() : "onQuerySupportedHeadphones> no network call, data might have been retrieved previously\n");
        }

        // Handle an unauthorised session
        if (errorCode == 111)
            this.accountMgr.handleUserLoggedOutOrExpired();

        // Inform headphone query handlers
        synchronized (this.accountMgr.supportedProductListeners) {
            // Iterating and clearing under the same lock keeps a listener added by another thread
            // during delivery from being removed without having been notified.
            for (QuerySupportedProductListener h : this.accountMgr.supportedProductListeners) {
                h.onQuerySupportedProducts(errorCode, headphoneList, error);
            }
            // Clearing after delivery makes registrations one-shot; a caller must register again
            // before the next query to get its result.
            this.accountMgr.supportedProductListeners.clear();
        }
    }
}
