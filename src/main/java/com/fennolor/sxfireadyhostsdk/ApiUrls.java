package com.fennolor.sxfireadyhostsdk;

public abstract class ApiUrls
{
    /**
     * apiBaseUrl and redirectUrl are computed once at class load from useProductionGateway.
     * Reassigning these fields later does not update them.
     */
    public static String stagingApiUrl = "https://api-gateway-staging.cloud-vendor.example/v1";
    public static String productionApiUrl = "https://api-gateway.cloud-vendor.example/v1";

    /** base url of the API gateway, chosen by the production flag */
    public static String apiBaseUrl = SdkUtils.useProductionGateway
            ? productionApiUrl
            : stagingApiUrl;

    /**
     * null means no override. The URL fields below also start as null until assigned.
     */
    public static String apiBaseUrlOverride = null;

    /** production redirect url */
    public static String usersRedirectUrl = "https://users.cloud-vendor.example/redirect/";

    /** staging redirect url */
    public static String usersStagingRedirectUrl = "https://users-staging.cloud-vendor.example/redirect/";

    /** redirect url, chosen by the production flag */
    public static String redirectUrl = (SdkUtils.useProductionGateway)
            ? usersRedirectUrl
            : usersStagingRedirectUrl;

    public static String sharedDataUrl = null;

    public static String websocketUrl = null;

    public static String qrLoginUrl = null;

    /** Regional (CN or global) gateway and users redirect URLs, set by SdkUtils.switchGateway. */
    public static String sGatewayApiUri = null;
    public static String sProductionGatewayApiUri = null;
    public static String sStagingGatewayApiUri = null;
    public static String sLastFailedGatewayApiUri = null;
    public static String sUsersRedirectUri = null;
    public static String sProductionUsersRedirectUri = null;
    public static String sStagingUsersRedirectUri = null;

    /** The region gateways the *3rdParty calls pick from (SdkUtils.getGatewayUrl). */
    public static String cnGatewayUrl = "https://api-gateway.cn.example/v1";
    public static String cnStagingGatewayUrl = "https://api-gateway-staging.cn.example/v1";
    public static String globalGatewayUrl = "https://api-gateway.global.example/v1";
    public static String globalStagingGatewayUrl = "https://api-gateway-staging.global.example/v1";
}
