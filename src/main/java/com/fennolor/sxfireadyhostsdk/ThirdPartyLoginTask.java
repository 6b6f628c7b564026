/*
 * Handles the answer to a region lookup for a third-party login. If the account was found in the
 * region the owner already uses, it queries the other region instead. Otherwise it sends the login
 * request to the reported region's gateway.
 */
package com.fennolor.sxfireadyhostsdk;

import java.util.Set;

/**
 * Task for handling third party login operations
 */
public final class ThirdPartyLoginTask extends CloudResultListener {

    public final UserAccountManager owner;


    public final String password;
    public final String loginType;
    public final boolean useDebugGateway;

    public ThirdPartyLoginTask(UserAccountManager owner, String password, String loginType, boolean useDebugGateway) {
        this.owner = owner;
        this.password = password;
        this.loginType = loginType;
        this.useDebugGateway = useDebugGateway;
    }

    /**
     * The parameter useDebugGateway gates the retry, while the field of the same name chooses the
     * gateway for both the retry and the login.
     */
    @Override
    public final void onFlaggedRegionResult(int statusCode, boolean timerFired, String email, boolean useDebugGateway, ApiRequestInfo apiCallTrace, SXFIServerErrorInfo sxfiServerErrorInfo, RegionType regionType) {
        int result = MiscUtils.mapErrorCode(owner.context, statusCode, timerFired);

        // retry in the other region when the current region matches the flagged one
        if (result == 100 && !useDebugGateway && regionType != null) {
            RegionType currentRegion = owner.region;
            if (currentRegion != null && currentRegion == regionType) {
                RegionType cn = RegionType.CN;
                owner.queryUserExists(email, password, loginType, this.useDebugGateway, regionType == cn ? RegionType.GLOBAL : cn);
                return;
            }
        }

        CloudApiManager manager = CloudApiManager.getInstance();
        // Offline: every registered third-party client is told -1 while the set is locked, and no
        // request is sent.
        if (!MiscUtils.isNetworkAvailable(manager.context)) {
            synchronized (manager.thirdPartyClients) {
                for (AccountResultHandler listener : (Set<AccountResultHandler>) manager.thirdPartyClients) {
                    listener.onLoginComplete(-1, false, email, null, null, null, regionType);
                }
            }
            return;
        }

        String gatewayUrl = SdkUtils.getGatewayUrl(this.useDebugGateway, regionType);
        UserApi api = (UserApi) RetrofitMgr.getInstance().getRetrofitForHost(gatewayUrl).create(UserApi.class);
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        // A loginType of "email" in any letter case sends the identifier as email; any other value
        // sends it as phone.
        body.addProperty(loginType.equalsIgnoreCase("email") ? "email" : "phone", email);
        body.addProperty("password", password);
        retrofit2.Call<Void> call = api.login(SdkUtils.cachedToken, body);
        okhttp3.Request rsp = call.request();
        ApiRequestInfo trace = new ApiRequestInfo("perform3rdPartyLogin", rsp.url().toString(), rsp.method());
        call.enqueue(new CloudApiCallback2(manager, trace, email, 1));
    }


}
