package com.fennolor.sxfireadyhostsdk;

import java.util.ArrayList;

/**
 * Receives the answer to a supported products (headphones) query: the status code, the list of
 * SXFIProductInfo on success, and the server's error info on failure.
 */
public interface QuerySupportedProductListener {
    void onQuerySupportedProducts(int statusCode, ArrayList productList, SXFIServerErrorInfo errorInfo);
}
