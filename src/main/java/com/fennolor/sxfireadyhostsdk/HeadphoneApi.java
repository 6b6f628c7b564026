/*
 * Retrofit interface whose methods only build calls: the caller must execute or enqueue each
 * returned Call. The relative paths resolve against the base URL of the Retrofit instance that
 * creates it. The JSON endpoints are read as a Gson JsonObject, while the compensation data comes
 * back as raw bytes.
 */
package com.fennolor.sxfireadyhostsdk;

/**
 * Product (headphone) list, headphone compensation data and the shared-data supported devices,
 * on the user's resource host. Every call sends x-appid; the user calls also send x-auth and
 * x-device-auth.
 */
public interface HeadphoneApi {
    /**
     * Retrofit leaves out any query parameter whose value is null, so data and clientId can be
     * passed as null to omit them from the URL.
     */
    @retrofit2.http.GET("products")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    retrofit2.Call<com.google.gson.JsonObject> getHeadphones(@retrofit2.http.Header("x-appid") String appId,
            @retrofit2.http.Query("data") String data, @retrofit2.http.Query("clientId") String clientId);

    @retrofit2.http.GET("products/status")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    retrofit2.Call<com.google.gson.JsonObject> getProductListStatus(@retrofit2.http.Header("x-appid") String appId,
            @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Header("x-device-auth") String deviceAuth);

    /**
     * eTag is sent as If-None-Match, so a server that still holds that version can answer 304 with
     * no body. The bytes come as a ResponseBody that the caller must read and close.
     */
    @retrofit2.http.GET("products/{id}/hcp")
    @retrofit2.http.Headers({"Accept: application/octet-stream", "Content-Type: application/json"})
    retrofit2.Call<okhttp3.ResponseBody> getHeadphoneProfile(@retrofit2.http.Header("x-appid") String appId,
            @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Header("x-device-auth") String deviceAuth,
            @retrofit2.http.Path("id") String compensationId, @retrofit2.http.Query("model") String modelId,
            @retrofit2.http.Header("If-None-Match") String eTag, @retrofit2.http.Query("config") String config);

    @retrofit2.http.GET("shareddata/devices")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    retrofit2.Call<com.google.gson.JsonObject> getSharedDataSuppDevices(@retrofit2.http.Header("x-appid") String appId);

    @retrofit2.http.GET("shareddata/devices/status")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    retrofit2.Call<com.google.gson.JsonObject> getSharedDataSuppDevicesStatus(@retrofit2.http.Header("x-appid") String appId);
}
