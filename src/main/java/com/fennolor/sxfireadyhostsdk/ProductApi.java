/*
 * Declares three Retrofit GET endpoints under the productjsons path, each taking the app id in the
 * x-appid header. The two octet-stream calls also send a product auth id header and query filters.
 */
package com.fennolor.sxfireadyhostsdk;

/**
 * fetchMacRange and fetchProducts ask for octet-stream and return the raw okhttp3.ResponseBody body. fetchStatus
 * asks for JSON and returns q_2, the type the callbacks cast response bodies to.
 */
public interface ProductApi {

	/**
	 * Retrofit omits a query parameter whose argument is null, so macAddr and data can each be
	 * left out.
	 */
	@retrofit2.http.GET("productjsons/macrange")
	@retrofit2.http.Headers({"Accept: application/octet-stream", "Content-Type: application/json"})
	abstract retrofit2.Call<okhttp3.ResponseBody> fetchMacRange(@retrofit2.http.Header("x-appid") String appid, @retrofit2.http.Header("x-product-auth-id") String authid,
			@retrofit2.http.Query("macAddr") String macaddr, @retrofit2.http.Query("data") String data);

	/**
	 * Takes only the app id; no product auth header is sent.
	 */
	@retrofit2.http.GET("productjsons/status")
	@retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    abstract retrofit2.Call<com.google.gson.JsonObject> fetchStatus(@retrofit2.http.Header("x-appid") String s);

	/**
	 * Any of the ten query filters may be null, and Retrofit then drops it, so a caller can filter
	 * by any subset of type, maker, model, names, MAC address and data.
	 */
	@retrofit2.http.GET("productjsons")
	@retrofit2.http.Headers({"Accept: application/octet-stream", "Content-Type: application/json"})
	abstract retrofit2.Call<okhttp3.ResponseBody> fetchProducts(@retrofit2.http.Header("x-appid") String appid, @retrofit2.http.Header("x-product-auth-id") String authid,
			@retrofit2.http.Query("type") String type, @retrofit2.http.Query("typeByLicense") String typeByLicense, @retrofit2.http.Query("maker") String maker, @retrofit2.http.Query("model") String model,
			@retrofit2.http.Query("appId") String appIdQuery, @retrofit2.http.Query("btName") String btName, @retrofit2.http.Query("usbName") String usbName, @retrofit2.http.Query("bleName") String bleName,
			@retrofit2.http.Query("macAddr") String macAddr, @retrofit2.http.Query("data") String data);
}
