/*
 * Declares the Retrofit endpoints for per-user app data. Each method returns an unexecuted Call
 * whose relative path is resolved against the base URL of the Retrofit instance that creates the
 * proxy. Every user-data call sends the x-appid and x-auth headers, and the version lookup sends
 * only x-appid. GET calls read the JSON response into a JsonObject, and POST calls send a
 * JsonObject body.
 */
package com.fennolor.sxfireadyhostsdk;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AppDataApi {
    /**
     * Call<Void> means a successful response yields no parsed body, so the caller must still
     * execute or enqueue the Call and check the HTTP status itself.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("appdata/user/geq_config")
    Call<Void> updateGeqConfig(@Header("x-appid") String appId,
                               @Header("x-auth") String token, @Body JsonObject request);

    /**
     * The updatedAt=1 query is fixed inside the path string, so it is sent on every call and
     * cannot be varied. The differently named parameters still fill the same two headers.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("appdata/user/headmap_config?updatedAt=1")
    Call<JsonObject> getHeadmapConfigUpdatedAt(@Header("x-appid") String sessionId,
                                               @Header("x-auth") String authorization);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("appdata/user/geq_config")
    Call<JsonObject> getGeqConfig
            (@Header("x-appid") String appId, @Header("x-auth") String token);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("appdata/user/headmap_config")
    Call<JsonObject> getHeadmapConfig(@Header("x-appid") String userId,
                                      @Header("x-auth") String authorization);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("appdata/user/features?updatedAt=1")
    Call<JsonObject> getFeaturesUpdatedAt(@Header("x-appid") String userId,
                                          @Header("x-auth") String token);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("appdata/user/geq_config?updatedAt=1")
    Call<JsonObject> getGeqConfigUpdatedAt(@Header("x-appid") String appId,
                                           @Header("x-auth") String token);

    /**
     * Same path as getHeadmapConfig but sent as POST. The JsonObject body is serialized by
     * whichever converter the Retrofit instance was built with.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("appdata/user/headmap_config")
    Call<Void> updateHeadmapConfig
            (@Header("x-appid") String appId, @Header("x-auth") String authCode,
             @Body JsonObject jsonObject);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("appdata/user/features")
    Call<JsonObject> getFeatures(@Header("x-appid") String sessionId,
                                 @Header("x-auth") String token);

    /**
     * Only x-appid is sent here, with no x-auth header.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("appdata/APPSTORE_VERSION")
    Call<JsonObject> getAppVersion(@Header("x-appid") String appId);
}
