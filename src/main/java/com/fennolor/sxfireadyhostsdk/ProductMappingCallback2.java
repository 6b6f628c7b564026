/*
 * Finishes one product-mapping request. onResponse first removes the request key from the parser's
 * pending set. It then passes the stored product key, type and listener, together with the
 * response data, to the parser's static handler.
 */
package com.fennolor.sxfireadyhostsdk;

public final class ProductMappingCallback2 extends SdkUtils {
    public final SXFIProductMappingParser mgr;
    public final String requestKey;
    public final String productKey;
    public final String productType;
    public final SXFIProductMappingListener mappingListener;

    public ProductMappingCallback2(SXFIProductMappingParser sXFIProductMappingParser, String str, String str2, String str3, SXFIProductMappingListener sXFIProductMappingListener) {
        this.mgr = sXFIProductMappingParser;
        this.requestKey = str;
        this.productKey = str2;
        this.productType = str3;
        this.mappingListener = sXFIProductMappingListener;
    }

    public final void onResponse(byte[] bArr, String str, int i, boolean z, SXFIServerErrorInfo sXFIServerErrorInfo) {
        SXFIProductMappingParser sXFIProductMappingParser = this.mgr;
        // Removal comes first, so the handler already sees this request as no longer pending.
        sXFIProductMappingParser.pendingRequestKeys.remove(this.requestKey);
        SXFIProductMappingParser.handleProductMappingResponse(sXFIProductMappingParser, this.productKey, this.productType, this.mappingListener, bArr, str, i, z, sXFIServerErrorInfo);
    }
}
