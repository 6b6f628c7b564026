/*
 * Both request methods take the region and SSL choice per call, build a Retrofit client for that
 * region's gateway URL, describe the request in an ApiRequestInfo and enqueue it with a callback
 * that keeps the user identifier. When no network is available neither sends anything; they report
 * code -1 straight to CloudApiManager's listener sets, and queryUserExists also to its own
 * ThirdPartyLoginTask.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;

import java.util.Objects;
import java.util.Set;

/**
 * Singleton that starts social logins and user-exists queries through CloudApiManager.
 */
public final class UserAccountManager {
    public static volatile UserAccountManager instance = null;
    public boolean autoRetry = true;
    public StringPair callbackHolder = null;
    public RegionType compatRegion = null;
    public Context context = null;
    public StringPair info = null;
    public boolean isEnabled = true;
    public boolean isLoggingIn = false;
    public boolean isProcessing = false;
    public boolean isSocialLogin = false;
    public final Set<ListenerNotifier> listeners = SdkUtils.createSyncSet();
    public final AccountResultHandler loginListener = new AccountResultHandler(4, this);
    public RetrofitMgr retrofitMgr = null;
    public RegionType region = null;
    public final ServerResponseHandler tokenListener = new ServerResponseHandler(0, this);

    public UserAccountManager() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    /**
     * Creates the instance on the first call under a class lock; the volatile field lets later
     * callers return without locking.
     */
    public static UserAccountManager getInstance() {
        if (instance == null) {
            synchronized (CloudDebugManager.class) {
                if (instance == null) {
                    instance = new UserAccountManager();
                }
            }
        }
        return instance;
    }

    public final void performSocialLogin(String uuid, String firstName, String lastName, String phone, String email, boolean isSSL, RegionType region2) {
        CloudApiManager cloudManager = CloudApiManager.getInstance();
        // Registration comes before the network check, so loginListener is already registered when
        // the offline result below is sent.
        cloudManager.addThirdPartyClient(this.loginListener);
        if (!MiscUtils.isNetworkAvailable(cloudManager.context)) {
            synchronized (cloudManager.thirdPartyClients) {
                for (AccountResultHandler client : (Set<AccountResultHandler>) cloudManager.thirdPartyClients) {
                    // Offline result: -1 with tokenExpired false, the uuid and region echoed back
                    // and null elsewhere.
                    client.onLoginComplete(-1, false, uuid, null, null, null, region2);
                }
            }
            return;
        }
        String serverUrl = SdkUtils.getGatewayUrl(isSSL, region2);
        UserApi userApi = (UserApi) RetrofitMgr.getInstance().getRetrofitForHost(serverUrl).create(UserApi.class);
        // The argument order differs from this method's: uuid, email, phone, firstName, lastName.
        com.google.gson.JsonObject requestBody = CloudApiManager.buildSocialLoginBody(uuid, email, phone, firstName, lastName);
        // Authorized with the token currently cached in SdkUtils.
        retrofit2.Call<Void> apiCall = userApi.tokenLogin(SdkUtils.cachedToken, requestBody);
        okhttp3.Request rsp = apiCall.request();
        ApiRequestInfo post = new ApiRequestInfo("perform3rdPartyLoginSocial", rsp.url().toString(), rsp.method());
        apiCall.enqueue(new CloudApiCallback2(cloudManager, post, uuid, 2));
    }

    public final void queryUserExists(String userIdOrPhone, String firstName, String accountType, boolean isSSL, RegionType region2) {
        Objects.toString(region2);
        CloudApiManager cloudManager = CloudApiManager.getInstance();
        // Built before the network check so it receives the offline result directly and, when
        // online, is handed to the callback.
        ThirdPartyLoginTask taskHandler = new ThirdPartyLoginTask(this, firstName, accountType, isSSL);
        if (!MiscUtils.isNetworkAvailable(cloudManager.context)) {
            synchronized (cloudManager.userClients) {
                for (CloudResultListener client : (Set<CloudResultListener>) cloudManager.userClients) {
                    client.onFlaggedRegionResult(-1, false, userIdOrPhone, false, null, null, region2);
                }
            }
            taskHandler.onFlaggedRegionResult(-1, false, userIdOrPhone, false, null, null, region2);
            return;
        }
        String email = null;
        String phoneNo;
        // accountType "phone" in any letter case sends the identifier as phoneNo with email null;
        // any other type sends it as email, e.g. type "PHONE" still counts as phone, while
        // "mobile" is sent as email.
        if (accountType.equalsIgnoreCase("phone")) {
            phoneNo = userIdOrPhone;
        } else {
            phoneNo = null;
            email = userIdOrPhone;
        }
        String serverUrl = SdkUtils.getGatewayUrl(isSSL, region2);
        UserApi userApi = (UserApi) RetrofitMgr.getInstance().getRetrofitForHost(serverUrl).create(UserApi.class);
        retrofit2.Call<com.google.gson.JsonObject> apiCall = userApi.checkUserExists(SdkUtils.cachedToken, email, phoneNo);
        okhttp3.Request rsp = apiCall.request();
        // The ApiRequestInfo captures the URL and method from the built request before it is
        // enqueued.
        ApiRequestInfo post = new ApiRequestInfo("performQueryIsUserExists", rsp.url().toString(), rsp.method());
        apiCall.enqueue(new CloudApiCallback(cloudManager, post, userIdOrPhone, taskHandler, 1));
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
