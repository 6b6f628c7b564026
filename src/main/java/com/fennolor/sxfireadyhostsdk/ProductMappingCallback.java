/*
 * Forwards a product mapping result to SXFIProductMappingParser.handleProductMappingResponse,
 * adding the parser and listener given at construction and the cachedAppId inherited from
 * SdkUtils, with null in the slot between them.
 */
package com.fennolor.sxfireadyhostsdk;

public final class ProductMappingCallback extends SdkUtils {
    public final SXFIProductMappingListener listener;
    public final SXFIProductMappingParser mapper;

    public ProductMappingCallback(SXFIProductMappingParser mapper2, SXFIProductMappingListener listener2) {
        this.mapper = mapper2;
        this.listener = listener2;
    }

    public final void onProductMapping(byte[] picture, String brandName, int status, boolean tokenExpired, SXFIServerErrorInfo errorInfo) {
        SXFIProductMappingParser.handleProductMappingResponse(this.mapper, cachedAppId, null, this.listener, picture, brandName, status, tokenExpired, errorInfo);
    }
}
