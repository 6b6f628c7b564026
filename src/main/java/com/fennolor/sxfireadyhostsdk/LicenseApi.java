/*
 * Retrofit interface that queries license status and returns the JSON reply as a Gson JsonObject.
 */
package com.fennolor.sxfireadyhostsdk;

public interface LicenseApi
{
    /**
     * statusOnly=1 is fixed; appId, maker and model become query parameters and appIdOauth the
     * x-appid header.
     */
    @retrofit2.http.GET("licenses?statusOnly=1")

    @retrofit2.http.Headers({ "Accept: application/json", "Content-Type: application/json" })
    retrofit2.Call<com.google.gson.JsonObject> getLicenses(
            @retrofit2.http.Header("x-appid") String appIdOauth,
            @retrofit2.http.Query("appId") String appIdCloud,
            @retrofit2.http.Query("maker") String maker,
            @retrofit2.http.Query("model") String model);
}
