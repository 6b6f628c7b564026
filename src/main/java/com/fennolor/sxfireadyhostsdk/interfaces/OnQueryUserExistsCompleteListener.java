package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

/**
 * <code>OnQueryUserExistsCompleteListener</code>
 */
@Keep
public interface OnQueryUserExistsCompleteListener {
    /**
     * Callback for the operation is completed
     * 
     * @param status         Will be {@link SXFIStatusCode#SUCCESS} if query the user status successfully.
     * @param userIdType     Will be {@link UserIdType#EMAIL}
     * @param isExist        true if the corresponding passed in user id is registered
     */
    void onQueryComplete(int status, String userIdType, boolean isExist, SXFIServerErrorInfo errorInfo);
}
