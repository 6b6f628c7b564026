/*
 * Callback for one API request outcome: the status, request trace, server error info, response
 * text and a flag for a cached result.
 */
package com.fennolor.sxfireadyhostsdk;

public interface RequestResultListener {
   void onResult(int status, ApiRequestInfo trace, SXFIServerErrorInfo errorInfo, String response, boolean fromCache);
}
