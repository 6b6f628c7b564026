/*
 * Callback that receives one product mapping, how many products were found, and server error info.
 */
package com.fennolor.sxfireadyhostsdk;

import androidx.annotation.Keep;

@Keep
public interface SXFIProductMappingListener {
    void onSXFIProductMapping(SXFIProductMapping sxfiProdMap, int productsCountFound, SXFIServerErrorInfo error);
}
