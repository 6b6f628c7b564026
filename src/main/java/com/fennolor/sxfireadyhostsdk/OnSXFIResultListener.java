/*
 * Declares one result callback carrying error code, flag, text, JSON and debug info.
 */
package com.fennolor.sxfireadyhostsdk;

public interface OnSXFIResultListener {
   void onResult(int netErrorCode, boolean businessError, String result, String jsonData, ApiRequestInfo debugHelper);
}
