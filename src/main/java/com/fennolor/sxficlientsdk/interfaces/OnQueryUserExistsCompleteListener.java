/*
 * Query result with an industryType string and a boolean bTravisExists, together with status and
 * error info.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIServerErrorInfo;

@Keep
public interface OnQueryUserExistsCompleteListener {
    public void onQueryComplete(int opStatus, String industryType, boolean bTravisExists, SXFIServerErrorInfo error);
}
