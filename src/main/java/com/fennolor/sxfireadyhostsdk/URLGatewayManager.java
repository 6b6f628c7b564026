/*
 * Fetches service URLs from the cloud gateway and reads named URLs out of its JSON replies. Both
 * fetch methods first check the network through the context field and report -1 to the listener at
 * once when it is down. Otherwise they build a Retrofit call with SdkUtils.cachedToken, record the
 * request's URL and method in an ApiRequestInfo trace and enqueue it with a callback that holds
 * this manager. The static parse methods each pull one key from results.urls. A shared instance
 * comes from getInstance, while the two-argument constructor makes instances whose kind and
 * context the caller sets.
 */
package com.fennolor.sxfireadyhostsdk;

import android.app.Activity;
import android.content.Context;

public final class URLGatewayManager implements SXFIOAuthLoginListener
{
    /**
     * The fetch methods cast this to Context and the login callback casts it to BaseAccountMgr, so
     * it must be of the type the called method needs; the no-argument constructor leaves it null.
     */
    public Object context;

    /**
     * 0 when built by the no-argument constructor; in clone, 0 makes the call throw.
     */
    public final int kind;
    /**
     * singleton
     */
    public static volatile URLGatewayManager instance;

    /**
     * Double-checked locking: the volatile read lets callers skip the lock once instance is set,
     * and the second check inside the lock keeps two threads from both creating an instance.
     */
    public static URLGatewayManager getInstance()
    {
        if (instance == null)
        {
            synchronized (URLGatewayManager.class)
            {
                if (instance == null)
                {
                    URLGatewayManager thiz = new URLGatewayManager();
                    if (instance != null)
                    {
                        throw new RuntimeException("Use getInstance() method to get the singleton instance.");
                    }
                    else
                    {
                        instance = thiz;
                    }
                }
            }
        }
        return instance;
    }

    /** Reads the analytics url from results.urls of the gateway response. */
    public static String parseAnalyticsUrl(URLGatewayManager manager, com.google.gson.JsonObject response)
    {
        try
        {
            // Gson returns null for a missing member, so a reply without urls makes the method
            // return null; a JsonParseException is caught and also yields null.
            com.google.gson.JsonObject urls = response.getAsJsonObject("results").getAsJsonObject("urls");
            if (urls != null)
            {
                return SdkUtils.getStringFromJson("analytics", urls);
            }
        }
        catch (com.google.gson.JsonParseException e)
        {
            SdkUtils.logError("CloudAPIURLGatewayMgr", "Exception caught (104).");
            e.printStackTrace();
        }
        return null;
    }

    /** Reads the QR login url from results.urls of the gateway response. */
    public static String parseQrLoginUrl(URLGatewayManager manager, com.google.gson.JsonObject response)
    {
        try
        {
            // Same lookup as parseAnalyticsUrl, reading the qrlogin key.
            com.google.gson.JsonObject urls = response.getAsJsonObject("results").getAsJsonObject("urls");
            if (urls != null)
            {
                return SdkUtils.getStringFromJson("qrlogin", urls);
            }
        }
        catch (com.google.gson.JsonParseException e)
        {
            SdkUtils.logError("CloudAPIURLGatewayMgr", "Exception caught (103).");
            e.printStackTrace();
        }
        return null;
    }

    /** Reads the OAuth url from results.urls of the gateway response. */
    public static String parseOAuthUrl(URLGatewayManager manager, com.google.gson.JsonObject response)
    {
        try
        {
            // Same lookup as parseAnalyticsUrl, reading the oauth key.
            com.google.gson.JsonObject urls = response.getAsJsonObject("results").getAsJsonObject("urls");
            if (urls != null)
            {
                return SdkUtils.getStringFromJson("oauth", urls);
            }
        }
        catch (com.google.gson.JsonParseException e)
        {
            SdkUtils.logError("CloudAPIURLGatewayMgr", "parseSXFIOAuthURL> JsonParseException caught!");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        // Objects of kind 0, including the one getInstance creates, refuse cloning; any other kind
        // falls through to Object.clone.
        switch (kind)
        {
            case 0: throw new CloneNotSupportedException();
            default:

        }
        return super.clone();
    }

    public URLGatewayManager()
    {
        this.kind = 0;
    }

    public URLGatewayManager(
            int i,
            Object obj)
    {
        this.kind = i;
        this.context = obj;
    }

    public void fetchAnalyticsAndQrLoginUrls(OnSXFIResultListener result)
    {
        // With no network the listener gets -1 and nulls synchronously and no request is made;
        // with a null listener the call just returns.
        if (!MiscUtils.isNetworkAvailable((Context ) context))
        {
            if (result != null)
            {
                result.onResult(
                        -1,
                        false,
                        null,
                        null,
                        null);
            }
            return;
        }

        retrofit2.Call<com.google.gson.JsonObject> call = RetrofitMgr.getInstance()
                .getRetrofit()
                .create(UserApi.class)
                .getBaseUrls(SdkUtils.cachedToken);

        // call.request() builds the request without sending it, so its URL and method can go into
        // the trace before the call is enqueued.
        okhttp3.Request outcome = call.request();
        ApiRequestInfo apiCall = new ApiRequestInfo(
                "performGetAnalyticsAndQRLoginWebsocketUrls", outcome.url().toString(), outcome.method());
        // enqueue runs the call asynchronously; the result reaches the listener through
        // CloudRequestCallback, created with kind 1.
        call.enqueue(new CloudRequestCallback(this, apiCall, result, 1));
    }

    public void fetchUrlResource(String urlLabel, HeadProfileDownloadCallback listener)
    {
        if (!MiscUtils.isNetworkAvailable((Context)context))
        {
            if (listener != null)
            {
                listener.onQueryComplete(-1,
                        false,
                        null,
                        null);
            }
            return;
        }

        // urlLabel goes into the request and, later, into the callback; the third argument is left
        // null.
        retrofit2.Call<com.google.gson.JsonObject> apiCall = RetrofitMgr.getInstance()
                .getRetrofit()
                .create(UserApi.class)
                .getUserBaseUrls(SdkUtils.cachedToken, urlLabel, null);

        okhttp3.Request outcome = apiCall.request();
        ApiRequestInfo request = new ApiRequestInfo(
                "performGetURLResource", outcome.url().toString(), outcome.method());
        // Unlike the other fetch, this uses CloudApiCallback with kind 0 and hands it the label as
        // well.
        apiCall.enqueue(new CloudApiCallback(this, request, urlLabel, listener, 0));
    }

    @Override
    public void
    onSXFIOAuthLoginLaunchSXFIApp(
            Activity activity,
            int account,
            String which,
            boolean cloud,
            boolean isLogin)
    {
        BaseAccountMgr manager = (BaseAccountMgr) context;

        // Delegates to the LoginManager singleton, passing every argument on unchanged.
        LoginManager auth = LoginManager.getInstance();

        auth.startUserLogin(
                activity,
                account,
                which,
                cloud,
                isLogin);
    }
}
