/*
 * Takes the result of a head profile request for one account, removes the account's handler from
 * CloudApiManager.headProfileClients and maps the HTTP result to a status with
 * MiscUtils.mapErrorCode. With status 100 it stores the new active profile and recent list, saves
 * the cache and leaves notification to a UserProfileCompleteListener that runs after
 * checkHeadProfileDownloads. Any other status restores the pending profile, hands 111 to the
 * logged-out or expired handling, and notifies and clears the set-profile and then the active head
 * profile listener sets.
 */
package com.fennolor.sxfireadyhostsdk;


import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetActiveHeadProfileCompleteListener;

import java.util.ArrayList;
import java.util.Set;

public final class UserProfileResultHandler
{
    public final BaseAccountMgr account;

    public UserProfileResultHandler(BaseAccountMgr account)
    {
        this.account = account;
    }

    /**
     * Callback for cloud api.
     * <p>
     * Updates the user's head profile data and notifies the waiting listeners.
     */
    public final void onUserHeadProfileResult(
            int res, // http response code
            boolean hasErrorInBody,
            ProfilePair data,
            ApiRequestInfo apiCall,
            SXFIServerErrorInfo errorInfo)
    {
        if (account.cloudDebugListener != null)
        {
            account.cloudDebugListener.onCloudDebugMsg(apiCall != null ? apiCall.toString()
                    : "onSetUserHeadProfileClusterID> no network call, data might have been retrieved previously\n");
        }

        CloudApiManager userManager = CloudApiManager.getInstance();
        // The entry removed is the account's cloudHelperX, not necessarily this object; if it is
        // absent, only an error is logged.
        UserProfileResultHandler client = account.cloudHelperX;
        synchronized (userManager.headProfileClients)
        {
            if (!userManager.headProfileClients.contains(client))
            {
                SdkUtils.logError("CloudAPIUserMgr", "Client is already registered before (145).");
            }
            else
            {
                userManager.headProfileClients.remove(client);
            }
        }

        int pending = MiscUtils.mapErrorCode(
                account.appContext,
                res,
                hasErrorInBody);
        if (pending == 100)
        {
            if (account.userInfo != null)
            {
                if (data != null)
                {
                    account.userInfo.updateUserActiveHeadProfile((SXFIHeadProfileInfo) data.headProfile);
                    // updateUserRecentHPCList is called only for a non-empty list, so an empty or
                    // missing one leaves the stored list as it is.
                    ArrayList list = (ArrayList) data.recentProfiles;
                    if (list != null && !list.isEmpty())
                    {
                        account.userInfo.updateUserRecentHPCList((ArrayList) data.recentProfiles);
                    }
                    // The cache is saved only when data arrived.
                    LocalCacheStore.getInstance().saveUserInfo(account.appContext, account.jsonConverter, account.userInfo);
                }

                // the listener is notified once the head profile check is done
                UserProfileCompleteListener listener = new UserProfileCompleteListener(this);
                synchronized (account.headProfileCheckListeners)
                {
                    account.headProfileCheckListeners.add(listener);
                }
                account.checkHeadProfileDownloads(account.userInfo);
            }
            else
            {
                // With no user info nothing is saved and no listener set is touched.
                SdkUtils.logError("BaseSXFIAccountMgr", "Null pointer (224).");
            }
            return;
        }

        // Example: with pendingStatusCode 3 the cached profile is inserted at index 3 of the
        // mapped list, saved, and the index reset to -1.
        if (account.cachedHeadProfile != null)
        {
            // puts the pending head profile back into the mapped list and saves the local cache
            account.userInfo.getMappedProfileList().add(account.pendingStatusCode, account.cachedHeadProfile);
            LocalCacheStore.getInstance().saveUserInfo(account.appContext, account.jsonConverter, account.userInfo);
            account.cachedHeadProfile = null;
            account.pendingStatusCode = -1;
        }

        if (pending == 111)
        {
            // Session handling runs before any listener is told, so listeners receive 111 after it
            // has run.
            account.handleUserLoggedOutOrExpired();
        }

        // notifies completion listeners
        synchronized (account.setProfileListeners)
        {
            for (OnCompleteListener listener : (Set<OnCompleteListener>) account.setProfileListeners)
            {
                listener.onComplete(pending, errorInfo);
            }
            account.setProfileListeners.clear();
        }

        // notifies active head profile listeners
        synchronized (account.activeHeadProfileListeners)
        {
            for (OnGetActiveHeadProfileCompleteListener listener : (Set<OnGetActiveHeadProfileCompleteListener>) account.activeHeadProfileListeners)
            {
                listener.onGetHeadProfile(pending, null, errorInfo);
            }
            account.activeHeadProfileListeners.clear();
        }
    }
}
