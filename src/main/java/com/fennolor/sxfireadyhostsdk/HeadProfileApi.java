package com.fennolor.sxfireadyhostsdk;

/**
 * All three calls send x-appid, x-auth and x-device-auth headers.
 */
public interface HeadProfileApi {

    @c7.f("headprofileclusters/updatedat")
    @c7.k_2({
                    "Accept: application/json",
                    "Content-Type: application/json"
             })
    a7.c_2<l5.q_2> getHeadProfileUpdatedAt(@c7.i("x-appid") String appId,
                                           @c7.i("x-auth") String authToken,
                                           @c7.i("x-device-auth") String enhancedAuth,
                                           @c7.t_2("ids") String query);
    
    /**
     * head_profile_id is placed into the path. This call also sends x-product-auth-id and asks for
     * octet-stream.
     */
    @c7.f("headprofileclusters/rr/{head_profile_id}")
    @c7.k_2({
                    "Accept: application/octet-stream",
                    "Content-Type: application/json"
             })
    a7.c_2<O6.J> downloadHeadProfileCluster(@c7.i("x-appid") String appId,
                                            @c7.i("x-auth") String authToken,
                                            @c7.i("x-device-auth") String enhancedAuth,
                                            @c7.i("x-product-auth-id") String productId,
                                            @c7.s_2("head_profile_id") String headProfileId,
                                            @c7.t_2("variantParams") String variant);
    
    /**
     * index=0 is fixed in the path; demo is added as another query value.
     */
    @c7.f("headprofileclusters?index=0")
    @c7.k_2({
                    "Accept: application/json",
                    "Content-Type: application/json"
             })
    a7.c_2<l5.q_2> getHeadProfileClusters(@c7.i("x-appid") String appId,
                                          @c7.i("x-auth") String authToken,
                                          @c7.i("x-device-auth") String enhancedAuth,
                                          @c7.t_2("demo") int demo);

}
