package com.fennolor.sxfireadyhostsdk;

import android.content.Context;

import java.util.Objects;
import java.util.Set;

/**
 * Singleton that starts social logins and user-exists queries through CloudApiUserManager.
 */
public final class UserAccountManager {
    public static volatile UserAccountManager instance = null;
    public boolean autoRetry = true;
    public F2.v_2 callbackHolder = null;
    public RegionType compatRegion = null;
    public Context context = null;
    public N0.i info = null;
    public boolean isEnabled = true;
    public boolean isLoggingIn = false;
    public boolean isProcessing = false;
    public boolean isSocialLogin = false;
    public final Set listeners = SdkUtils.createSyncSet();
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
     * Double-checked creation; the constructor throws if an instance already exists.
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
        CloudApiUserManager cloudManager = CloudApiUserManager.getInstance();
        // loginListener is registered before the network check, so it also hears the offline
        // failure.
        cloudManager.addThirdPartyClient(this.loginListener);
        // Offline: every third-party client gets status -1 with null result fields, and no request
        // is sent.
        if (!MiscUtils.isNetworkAvailable(cloudManager.context)) {
            synchronized (cloudManager.thirdPartyClients) {
                for (AccountResultHandler client : (Set<AccountResultHandler>) cloudManager.thirdPartyClients) {
                    client.onLoginComplete(-1, false, uuid, null, null, null, region2);
                }
            }
            return;
        }
        String serverUrl = SdkUtils.getGatewayUrl(isSSL, region2);
        UserApi userApi = (UserApi) RetrofitMgr.getInstance().getRetrofitForHost(serverUrl).l(UserApi.class);
        l5.q_2 requestBody = CloudApiUserManager.buildSocialLoginBody(uuid, email, phone, firstName, lastName);
        a7.c_2<Void> apiCall = userApi.tokenLogin(SdkUtils.cachedToken, requestBody);
        O6.B_2 rsp = apiCall.l();
        ApiCallTrace post = new ApiCallTrace("perform3rdPartyLoginSocial", rsp.a.i, rsp.b);
        apiCall.b(new SocialLoginCallback(cloudManager, post, uuid, 2));
    }

    public final void queryUserExists(String userIdOrPhone, String firstName, String accountType, boolean isSSL, RegionType region2) {
        Objects.toString(region2);
        CloudApiUserManager cloudManager = CloudApiUserManager.getInstance();
        ThirdPartyLoginTask taskHandler = new ThirdPartyLoginTask(this, firstName, accountType, isSSL);
        // Offline: all user clients get -1, and taskHandler is told directly as well, since this
        // method does not register it with cloudManager.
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
        // "phone" in any letter case sends the value as the phone number with email null. Any
        // other type, including an unknown one, sends it as the email. A null accountType throws
        // NullPointerException.
        if (accountType.equalsIgnoreCase("phone")) {
            phoneNo = userIdOrPhone;
        } else {
            phoneNo = null;
            email = userIdOrPhone;
        }
        String serverUrl = SdkUtils.getGatewayUrl(isSSL, region2);
        UserApi userApi = (UserApi) RetrofitMgr.getInstance().getRetrofitForHost(serverUrl).l(UserApi.class);
        a7.c_2<l5.q_2> apiCall = userApi.checkUserExists(SdkUtils.cachedToken, email, phoneNo);
        O6.B_2 rsp = apiCall.l();
        ApiCallTrace post = new ApiCallTrace("performQueryIsUserExists", rsp.a.i, rsp.b);
        apiCall.b(new CloudApiCallback(cloudManager, post, userIdOrPhone, taskHandler, 1));
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
