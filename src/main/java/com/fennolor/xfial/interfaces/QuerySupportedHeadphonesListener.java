/*
 * Callback receiving an OpStatusCode result with SXFIHeadphoneInfo entries, typed as a concrete
 * ArrayList rather than List.
 */
package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

import com.fennolor.xfial.SXFIHeadphoneInfo;

import java.util.ArrayList;

@Keep
public interface QuerySupportedHeadphonesListener {

    void onQuerySupportedHeadphones(int opStatusCode, ArrayList<SXFIHeadphoneInfo> arrayList);
}
