package com.fennolor.sxfireadyhostsdk;

public interface LicenseApi
{
    /**
     * statusOnly=1 is fixed in the path. The app id is sent twice: as the x-appid header and as
     * the appId query.
     */
    @c7.f("licenses?statusOnly=1")

    @c7.k_2({ "Accept: application/json", "Content-Type: application/json" })
    a7.c_2<l5.q_2> getLicenses(
            @c7.i("x-appid") String appIdOauth,
            @c7.t_2("appId") String appIdCloud,
            @c7.t_2("maker") String maker,
            @c7.t_2("model") String model);
}
