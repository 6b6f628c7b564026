package com.fennolor.sxfireadyhostsdk;

/**
 * fetchMacRange and fetchProducts ask for octet-stream and return the raw O6.J body. fetchStatus
 * asks for JSON and returns q_2, the type the callbacks cast response bodies to.
 */
public interface ProductApi {

	@c7.f("productjsons/macrange")
	@c7.k_2({"Accept: application/octet-stream", "Content-Type: application/json"})
	abstract a7.c_2<O6.J> fetchMacRange(@c7.i("x-appid") String appid, @c7.i("x-product-auth-id") String authid,
			@c7.t_2("macAddr") String macaddr, @c7.t_2("data") String data);

	@c7.f("productjsons/status")
	@c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    abstract a7.c_2<l5.q_2> fetchStatus(@c7.i("x-appid") String s);

	@c7.f("productjsons")
	@c7.k_2({"Accept: application/octet-stream", "Content-Type: application/json"})
	abstract a7.c_2<O6.J> fetchProducts(@c7.i("x-appid") String appid, @c7.i("x-product-auth-id") String authid,
			@c7.t_2("type") String type, @c7.t_2("typeByLicense") String typeByLicense, @c7.t_2("maker") String maker, @c7.t_2("model") String model,
			@c7.t_2("appId") String appIdQuery, @c7.t_2("btName") String btName, @c7.t_2("usbName") String usbName, @c7.t_2("bleName") String bleName,
			@c7.t_2("macAddr") String macAddr, @c7.t_2("data") String data);
}
