/*
 * Starts the external login activity through an Intent and handles two asynchronous cloud results
 * for the account manager held in loginMgr. startUserLogin checks the app status and fills the
 * Intent with the product name, product code and options. It then launches the Intent directly, or
 * only after confirming some activity handles it. onResult turns a QR login URL result into a web
 * socket connection or an OAuth launch, and on failure resets the pending login state.
 * onDevicesResult refreshes the head profiles and then answers and clears the pending head profile
 * check listeners.
 */
package com.fennolor.sxfireadyhostsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.fennolor.sxfireadyhostsdk.interfaces.OnCloudDbgMsgListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Singleton that starts the login activity and handles cloud results. loginMgr is cast both to
 * Context and to BaseAccountMgr, so it must be an object that is both.
 */
public final class LoginManager implements OnSXFIResultListener, OnDevicesListener
{
    /**
     * volatile so the double-checked read in getInstance sees a fully constructed manager.
     */
    public static volatile LoginManager instance;

    /**
     * 2 marks the instance made by the no-arg constructor, for which clone throws; other values
     * let clone defer to super.clone().
     */
    public final int kind;

    /**
     * Null after the no-arg constructor. It must be assigned before startUserLogin, onResult or
     * onDevicesResult, which all cast it.
     */
    public Object loginMgr;

    public static LoginManager getInstance()
    {

        if (null == instance)
        {
            synchronized (LoginManager.class)
            {

                if (null == instance)
                {
                    LoginManager inst = new LoginManager();

                    if (null != LoginManager.instance)
                    {

                        throw new RuntimeException(
                                "Use getInstance() method to get the singleton instance.");
                    }


                    LoginManager.instance = inst;
                }
            }
        }

        return LoginManager.instance;
    }
    /* end getInstance() */


    public LoginManager()
    {
        kind = 2;
    }


    public LoginManager(BaseAccountMgr accountMgr, int kind)
    {
        this.kind = kind;
        this.loginMgr = accountMgr;
    }
    /* end LoginManager() */


    public int startUserLogin(Activity originator, int reqCode, String prefillEmail,
            boolean relogin, boolean showWalkthrough)
    {
        int statusCode;
        // Any status other than 100 is returned unchanged, so callers get the same code
        // MiscUtils.getStatusCode() gave.
        statusCode = MiscUtils.getStatusCode();

        if (statusCode != 100)
        {

            SdkUtils.logError("SXFILoginManager",
                    "Error. AppAPI (900).");

            return statusCode;
        }

        Intent intentLogin;
        intentLogin = new Intent("com.fennolor.apps.superxfiplayer.ACTION_LOGIN");
        String productCode = ((Context)loginMgr).getPackageName();
        String productName;


        try
        {
            // The label lookup may throw; the package name is then used as the product name as
            // well.
            productName = ((Context)loginMgr).getPackageManager().getApplicationLabel(
                    ((Context)loginMgr).getApplicationInfo()).toString();
        } catch (Exception ex)
        {

            SdkUtils.logError("SXFILoginManager",
                    "Error (101).");

            ex.printStackTrace();

            productName = productCode;
        }

        intentLogin.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_NAME", productName);
        intentLogin.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_CODE", productCode);

        // An empty prefill is treated like null, so the extra is left out rather than sent blank.
        if ((null != prefillEmail) && !prefillEmail.isEmpty())
        {
            intentLogin.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_PREFILL_EMAIL", prefillEmail);
        }

        intentLogin.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_START_WITH_LOGIN", relogin);

        intentLogin.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_SHOW_WALKTHROUGH", showWalkthrough);

        intentLogin.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USE_LIVE_SERVER",
                             SdkUtils.useProductionGateway);

        intentLogin.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_SDK_VERSION", MiscUtils.getAppVersionName((Context)loginMgr));

        SdkUtils.logCloudDebug("SXFILoginManager",
                "Check package >" + productCode);

        // Compared case-insensitively. When the host app is itself the login app, the activity is
        // launched without first checking that it resolves.
        if (productCode.equalsIgnoreCase("com.fennolor.apps.superxfiplayer"))
        {
            //check app config status
            statusCode = MiscUtils.getStatusCode();

            if (statusCode != 100)
            {

                SdkUtils.logError("SXFILoginManager",
                        "startUserLoginFromPenguin Error. AppConfig (100).");

                return statusCode;
            }


            try
            {
                // A launch failure here is only printed, and the method still returns 100.
                originator.startActivityForResult(intentLogin, reqCode);
            } catch (Exception e)
            {
                e.printStackTrace();
            }


            statusCode = 100;
        } else
        {
            List<ResolveInfo> activityList = null;
    
            PackageManager packageManager = originator.getPackageManager();
    
            // MATCH_DEFAULT_ONLY limits the search to activities that accept implicit Intents,
            // which are the ones startActivityForResult can reach with this Intent.
            activityList = packageManager.queryIntentActivities(intentLogin, PackageManager.MATCH_DEFAULT_ONLY);
    
            if (activityList.size() > 0)
            {
                SdkUtils.logCloudDebug("SXFILoginManager",
                        "startUserLogin> activity supporting intent found!");
    
                originator.startActivityForResult(intentLogin, reqCode);
                statusCode = 100;
            } else
            {
                SdkUtils.logCloudDebug("SXFILoginManager",
                   "startUserLogin> no supporting activity found!, redirect to playstore or tencent store");
                   
                // 105 tells the caller that no installed activity handles the login Intent.
                statusCode = 105;
            }
        }


        return statusCode;
    }
    /* end startUserLogin() */


    @Override
    public void onResult(int code, boolean ok, String key, String val,
                         ApiRequestInfo callTrace)
    {

        SdkUtils.logCloudDebug("BaseSXFIAccountMgr",
                "mQRLoginWSUrlListener.onQueryComplete> status: " + code +
        " qrLoginWSURL: " + val, true);

        BaseAccountMgr accountMgr = (BaseAccountMgr) this.loginMgr;
        OnCloudDbgMsgListener debugListener = accountMgr.cloudDebugListener;

        if (null != debugListener)
        {
            String szDebugInfo;

            // callTrace is null when no network call was made, so a fixed message ending in a
            // newline is sent instead.
            if (null != callTrace)
            {
                szDebugInfo = callTrace.toString();
            } else
            {
                szDebugInfo
                = "mQRLoginWSUrlListener.onQueryComplete> no network call, data might have been retrieved previously" + '\n';
            }


            debugListener.onCloudDebugMsg(szDebugInfo);
        }


        // Only a mapped code of 100 counts as success; mapErrorCode receives both the raw code and
        // ok.
        int mappedCode = MiscUtils.mapErrorCode(accountMgr.appContext, code, ok);

        if (mappedCode == 100)
        {
            // QR generation takes precedence over a pending logout when both flags are set. The
            // session client is added before the web socket to val, the URL from the result, is
            // opened.
            if (accountMgr.qrGenerating.get() && (null != ApiUrls.sharedDataUrl))
            {
                CloudApiManager.getInstance().addSessionClient(accountMgr.productHelper);

                CloudApiManager.getInstance().connectWebSocket(val);
            } else if (accountMgr.logoutInProgress.get() && (null != ApiUrls.qrLoginUrl))
            {
                OAuthLoginManager.getInstance()
                 .launchOAuthLogin(ApiUrls.qrLoginUrl);
            } else
            {

                SdkUtils.logError("BaseSXFIAccountMgr",
                        "Error (226).");
            }
            /* end if (accountMgr.qrGenerating.get() */
        }
         else
        {
            // On failure, the QR flow is finished with 307, the logout flag is cleared, and the
            // OAuth completion listener is told 307 before the OAuth manager's fields are
            // released.
            accountMgr.handleQRGenerationComplete(307);
            accountMgr.logoutInProgress.set(false);

            if (null != OAuthLoginManager.getInstance().completeListener)
            {
                OAuthLoginManager.getInstance()
                 .completeListener.onComplete(307, null);
            }

            // reset the pending OAuth login
            OAuthLoginManager oauthMgr = OAuthLoginManager.getInstance();
            oauthMgr.activity = null;
            oauthMgr.context = null;
            oauthMgr.accountMgr = null;
            oauthMgr.completeListener = null;
        }
        /* end if (mappedCode == 100) */
    }
    /* end onResult() */


    @Override
    public void onDevicesResult(int code, ArrayList devices, boolean ok)
    {

        SdkUtils.logCloudDebug("BaseSXFIAccountMgr",
                SdkUtils.resolveResourceString(code, "checkAllHeadProfileDownloadRequiredAndApply.onHeadProfileDownloadDone> httpResCode: "),
                        true);
        BaseAccountMgr accountMgr = (BaseAccountMgr) this.loginMgr;
        int mappedCode = MiscUtils.mapErrorCode(accountMgr.appContext, code, ok);

        // devices is copied into a new list, so later changes to the passed list do not reach
        // EffectsManager. The stored selection is then applied again.
        if (mappedCode == 100)
        {
            // refresh headprofile list
            EffectsManager.getInstance().headProfiles = new ArrayList<>(devices);

            // apply previously selected head profile again
            EffectsManager.getInstance().selectHeadProfile();
        } else if (mappedCode == 111)
        {
            // 111 triggers the logged-out handling; other failure codes only reach the listeners.
            accountMgr.handleUserLoggedOutOrExpired();
        }
        /* end if (mappedCode == 100) */


        // invoke clientList
        synchronized (accountMgr.headProfileCheckListeners)
        {

            // Each pending listener gets the mapped code once and the set is then emptied, so each
            // registration answers one check. The set's lock is held throughout.
            for (OnCompleteListener li : (Set<OnCompleteListener>) accountMgr.headProfileCheckListeners)
            {
                li.onComplete(mappedCode, null);
            }
            /* end for (OnCompleteListener li : listener) */


            accountMgr.headProfileCheckListeners.clear();
        }
        /* end synchronized (listener) */
    }
    /* end onDevicesResult() */


    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // the singleton instance must not be cloned
        switch (kind)
        {
            // getInstance uses the no-arg constructor, so the instance it creates has kind 2 and
            // cannot be cloned.
            case 2:
                throw new CloneNotSupportedException();
            default:
                return super.clone();
        }
    }
    /* end clone() */
}
