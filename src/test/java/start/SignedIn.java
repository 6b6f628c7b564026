/*
 * Puts the SDK's singletons into a signed-in state by writing their fields directly. as() sets the
 * cached token, licence bytes, application context and user. online() saves eleven cloud clients
 * and contexts into one array, then replaces them with a fresh Gson, an OkHttp client and the
 * given context. clear() stops the launch's gateway, writes the saved values back and empties what
 * as() set. clear() dereferences Start.gateway, so a launch or Start.startServices must come
 * first.
 */
package start;

import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.SdkUtils;
import org.robolectric.RuntimeEnvironment;

/** The state a passed licence check and a login leave in the SDK, set and cleared by a test's own call. */
public final class SignedIn {
    private SignedIn() {
    }

    /**
     * Fills the fields without any licence or login call, using Robolectric's Application as the
     * manager's context.
     */
    public static void as(SXFIUserInfo user) {
        SdkUtils.pendingCacheWrite = true;
        SdkUtils.cachedToken = "test-app-id";
        BaseAccountMgr mgr = BaseAccountMgr.getInstance();
        mgr.appContext = RuntimeEnvironment.getApplication();
        mgr.licenseBytes = new byte[] {1};
        mgr.userInfo = user;
    }

    /** The SDK's cloud clients before online() set them, put back by clear(); null when online() was not called. */
    private static Object[] clients;

    /** The cloud client set-up BaseAccountMgr.initialize does after the licence check, towards the launch's gateway. */
    public static void online(android.content.Context context) {
        com.fennolor.sxfireadyhostsdk.RetrofitMgr retrofit = com.fennolor.sxfireadyhostsdk.RetrofitMgr.getInstance();
        // The array's positions are the contract with clear(): 0 to 2 are the Retrofit parts, 3 is
        // the converter and 4 to 10 are the managers' contexts. Reordering one side without the
        // other restores values into the wrong fields.
        clients = new Object[] {retrofit.factory, retrofit.client, retrofit.defaultRetrofit, BaseAccountMgr.getInstance().jsonConverter,
            com.fennolor.sxfireadyhostsdk.CloudApiManager.getInstance().context, com.fennolor.sxfireadyhostsdk.HeadProfileManager.getInstance().context,
            com.fennolor.sxfireadyhostsdk.URLGatewayManager.getInstance().context, com.fennolor.sxfireadyhostsdk.AnalyticsManager.getInstance().context,
            com.fennolor.sxfireadyhostsdk.AnalyticsManager2.getInstance().context, com.fennolor.sxfireadyhostsdk.CloudCustomDataMgr.getInstance().context,
            com.fennolor.sxfireadyhostsdk.SXFIDeviceManager.getInstance().context};
        retrofit.factory = retrofit2.converter.gson.GsonConverterFactory.create(new com.google.gson.Gson());
        retrofit.client = new okhttp3.OkHttpClient();
        retrofit.defaultRetrofit = null;
        // the analytics URL an earlier session asked another gateway for
        com.fennolor.sxfireadyhostsdk.ApiUrls.websocketUrl = null;
        BaseAccountMgr.getInstance().jsonConverter = new com.google.gson.Gson();
        com.fennolor.sxfireadyhostsdk.CloudApiManager.getInstance().context = context;
        com.fennolor.sxfireadyhostsdk.HeadProfileManager.getInstance().context = context;
        com.fennolor.sxfireadyhostsdk.URLGatewayManager.getInstance().context = context;
        com.fennolor.sxfireadyhostsdk.AnalyticsManager.getInstance().context = context;
        com.fennolor.sxfireadyhostsdk.AnalyticsManager2.getInstance().context = context;
        com.fennolor.sxfireadyhostsdk.CloudCustomDataMgr.getInstance().context = context;
        com.fennolor.sxfireadyhostsdk.SXFIDeviceManager.getInstance().context = context;
    }

    /** Stops the cloud stand-in the launch started and clears the state again. */
    public static void clear() {
        Start.gateway.stop();
        // The saved fields are put back only after online() has run; otherwise clients is null and
        // they keep their values.
        if (clients != null) {
            com.fennolor.sxfireadyhostsdk.RetrofitMgr retrofit = com.fennolor.sxfireadyhostsdk.RetrofitMgr.getInstance();
            retrofit.factory = clients[0];
            retrofit.client = clients[1];
            retrofit.defaultRetrofit = clients[2];
            BaseAccountMgr.getInstance().jsonConverter = (com.google.gson.Gson) clients[3];
            com.fennolor.sxfireadyhostsdk.CloudApiManager.getInstance().context = (android.content.Context) clients[4];
            com.fennolor.sxfireadyhostsdk.HeadProfileManager.getInstance().context = (android.content.Context) clients[5];
            // No cast here or on the next two lines, since these assignments compile only if those
            // context fields take Object.
            com.fennolor.sxfireadyhostsdk.URLGatewayManager.getInstance().context = clients[6];
            com.fennolor.sxfireadyhostsdk.AnalyticsManager.getInstance().context = clients[7];
            com.fennolor.sxfireadyhostsdk.AnalyticsManager2.getInstance().context = clients[8];
            com.fennolor.sxfireadyhostsdk.CloudCustomDataMgr.getInstance().context = (android.content.Context) clients[9];
            com.fennolor.sxfireadyhostsdk.SXFIDeviceManager.getInstance().context = (android.content.Context) clients[10];
            com.fennolor.sxfireadyhostsdk.ApiUrls.websocketUrl = null;
            // Nulled so that a second clear() without a new online() skips the restore.
            clients = null;
        }
        // These lines run whether or not online() was called, undoing what as() set.
        SdkUtils.pendingCacheWrite = false;
        SdkUtils.cachedToken = null;
        BaseAccountMgr.getInstance().licenseBytes = null;
        BaseAccountMgr.getInstance().userInfo = null;
    }
}
