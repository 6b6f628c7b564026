/*
 * Passes a supported-products query status to the account manager as a sync error tagged 3.
 */
package com.fennolor.sxfireadyhostsdk;

import java.util.ArrayList;

/**
 * Listener for receiving supported products query response
 */
public final class SupportedProductsListener implements QuerySupportedProductListener {
    public final BaseAccountMgr accountMgr;

    public SupportedProductsListener(BaseAccountMgr accountMgr) {
        this.accountMgr = accountMgr;
    }

    // QuerySupportedProductListener implementation
    @Override
    public final void onQuerySupportedProducts(int i, ArrayList arrayList, SXFIServerErrorInfo errorInfo) {
        // Unlike ResultListener, this neither checks userInfo nor maps the code, so the status
        // arrives unchanged, and the product list and error info are not forwarded.
        this.accountMgr.handleSyncError(i, 3);
    }
}
