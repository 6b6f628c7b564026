/*
 * Retrofit service interface for the head profile cluster endpoints. Each call sends the app id,
 * auth token and device auth as request headers. Relative paths resolve against the base URL of
 * the Retrofit instance that creates the service.
 */
package com.fennolor.sxfireadyhostsdk;

public interface HeadProfileApi {

    /**
     * Returns JSON; ids is sent in the query string as a single string value.
     */
    @retrofit2.http.GET("headprofileclusters/updatedat")
    @retrofit2.http.Headers({
                    "Accept: application/json",
                    "Content-Type: application/json"
             })
    retrofit2.Call<com.google.gson.JsonObject> getHeadProfileUpdatedAt(@retrofit2.http.Header("x-appid") String appId,
                                           @retrofit2.http.Header("x-auth") String authToken,
                                           @retrofit2.http.Header("x-device-auth") String enhancedAuth,
                                           @retrofit2.http.Query("ids") String query);
    
    /**
     * Returns the raw ResponseBody so the caller can stream the binary cluster. headProfileId
     * fills the path segment and variantParams is added as a query.
     */
    @retrofit2.http.GET("headprofileclusters/rr/{head_profile_id}")
    @retrofit2.http.Headers({
                    "Accept: application/octet-stream",
                    "Content-Type: application/json"
             })
    retrofit2.Call<okhttp3.ResponseBody> downloadHeadProfileCluster(@retrofit2.http.Header("x-appid") String appId,
                                            @retrofit2.http.Header("x-auth") String authToken,
                                            @retrofit2.http.Header("x-device-auth") String enhancedAuth,
                                            @retrofit2.http.Header("x-product-auth-id") String productId,
                                            @retrofit2.http.Path("head_profile_id") String headProfileId,
                                            @retrofit2.http.Query("variantParams") String variant);
    
    /**
     * index=0 is fixed in the path and Retrofit appends demo after it, giving for example
     * headprofileclusters?index=0&demo=1.
     */
    @retrofit2.http.GET("headprofileclusters?index=0")
    @retrofit2.http.Headers({
                    "Accept: application/json",
                    "Content-Type: application/json"
             })
    retrofit2.Call<com.google.gson.JsonObject> getHeadProfileClusters(@retrofit2.http.Header("x-appid") String appId,
                                          @retrofit2.http.Header("x-auth") String authToken,
                                          @retrofit2.http.Header("x-device-auth") String enhancedAuth,
                                          @retrofit2.http.Query("demo") int demo);

}
