/*
 * Declares a Retrofit call that POSTs a Gson JSON object to the relative path appdebuglogs with an
 * x-appid header, expecting a JSON reply.
 */
package com.fennolor.sxfireadyhostsdk;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AppDebugLogApi {
    @POST(value="appdebuglogs")
    @Headers(value={"Accept: application/json", "Content-Type: application/json"})
    Call<com.google.gson.JsonObject> postDebugLogs(@Header(value="x-appid") String appId,
                            @Body com.google.gson.JsonObject body);
}
