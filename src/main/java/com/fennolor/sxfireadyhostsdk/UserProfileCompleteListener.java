/*
 * Finishes a head profile update once the head profile download check reports back. On code 100 it
 * drops the stored pending profile, hands the user's active head profile to the waiting listeners
 * and broadcasts an account-changed intent. On any other code it puts the pending profile back and
 * passes the code and error info on. Both paths then notify and empty the set-profile listener
 * set.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.content.Intent;

import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetActiveHeadProfileCompleteListener;

import java.util.Set;

public final class UserProfileCompleteListener implements OnCompleteListener
{
    public final UserProfileResultHandler resultHandler;

    public UserProfileCompleteListener (
            UserProfileResultHandler resultHandler)
    {
        this.resultHandler = resultHandler;
    }

    @Override
    public final void onComplete(
            int errorType,
            SXFIServerErrorInfo errorInfo)
    {
        if (errorType == 100)
        {
            // After success the pending profile is no longer needed, so it is dropped and the
            // index reset to -1.
            resultHandler.account.cachedHeadProfile = null;
            resultHandler.account.pendingStatusCode = -1;
            synchronized (resultHandler.account.activeHeadProfileListeners)
            {
                for (OnGetActiveHeadProfileCompleteListener v : (Set<OnGetActiveHeadProfileCompleteListener>) resultHandler.account.activeHeadProfileListeners)
                {
                    v.onGetHeadProfile(100, resultHandler.account.userInfo.getActiveSXFIHeadProfile(), null);
                }
                // The set is cleared inside the lock, so each listener hears one result and must
                // register again for the next one.
                resultHandler.account.activeHeadProfileListeners.clear();
            }
            Context v = resultHandler.account.appContext;
            if (v != null)
            {
                // sends to all apps listening
                Intent intent = new Intent("com.fennolor.sxfi.account.CHANGED");
                String v2 = v.getPackageName();
                // The extra key is the action string followed by $EXTRA_SENDER_PKG, and its value
                // is this app's package name.
                intent.putExtra("com.fennolor.sxfi.account.CHANGED$" + "EXTRA_SENDER_PKG", v2);
                v.sendBroadcast(intent);
            }
        }
        else
        {
            // pendingStatusCode serves as the insertion index: with 2 the profile goes back to
            // position 2 and later entries shift up.
            if (resultHandler.account.cachedHeadProfile != null)
            {
                // puts the pending head profile back into the mapped list and saves the local cache
                resultHandler.account.userInfo.getMappedProfileList().add(resultHandler.account.pendingStatusCode, resultHandler.account.cachedHeadProfile);
                LocalCacheStore.getInstance().saveUserInfo(resultHandler.account.appContext, resultHandler.account.jsonConverter, resultHandler.account.userInfo);
                resultHandler.account.cachedHeadProfile = null;
                resultHandler.account.pendingStatusCode = -1;
            }

            synchronized (resultHandler.account.activeHeadProfileListeners)
            {
                for (OnGetActiveHeadProfileCompleteListener v : (Set<OnGetActiveHeadProfileCompleteListener>) resultHandler.account.activeHeadProfileListeners)
                {
                    v.onGetHeadProfile(errorType, null, errorInfo);
                }
                resultHandler.account.activeHeadProfileListeners.clear();
            }
        }

        // Runs after the head profile listeners on both paths, with the same code and error info.
        synchronized (resultHandler.account.setProfileListeners)
        {
            for (OnCompleteListener v : (Set<OnCompleteListener>) resultHandler.account.setProfileListeners)
            {
                v.onComplete(errorType, errorInfo);
            }
            resultHandler.account.setProfileListeners.clear();
        }
    }
}
