/*
 * Retrofit service for a firmware endpoint with two GET calls, and each call sends the same three
 * auth headers (app id, auth token, device token) that the caller passes every time.
 * downloadFirmware puts the firmware id into the path and returns the raw body as a ResponseBody,
 * so large binaries can be streamed. queryVendorUpdateInfo always sends vendorUpdateInfo=1 and
 * returns the JSON reply as a Gson JsonObject. Retrofit leaves out any query parameter whose value
 * is null. Both methods return unexecuted Call objects, so the caller decides whether to execute
 * or enqueue them.
 */
package com.fennolor.sxfireadyhostsdk;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FirmwareService {

    // Download Firmware Data
    @GET("firmwares/{fw_id}")
    @Headers({
            "Accept: application/octet-stream",
            "Content-Type: application/json"
    })
    public Call<ResponseBody> downloadFirmware(@Header("x-appid") final String appId,
                                               @Header("x-auth") final String authToken,
                                               @Header("x-device-auth") final String deviceToken,
                                               @Path("fw_id") final String fwId);

    // Query Vendor Info for Firmware
    @GET("firmwares?vendorUpdateInfo=1")
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    public Call<com.google.gson.JsonObject> queryVendorUpdateInfo(@Header("x-appid") final String appId,
                                              @Header("x-auth") final String authToken,
                                              @Header("x-device-auth") final String deviceToken,
                                              @Query("productId") final String productId,
                                              @Query("verCode") final String versionCode,
                                              @Query("requestVerCode") final String requestVerCode,
                                              @Query("releaseNote") final String releaseNote);

}
