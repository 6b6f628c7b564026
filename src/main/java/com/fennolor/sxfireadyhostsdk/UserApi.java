package com.fennolor.sxfireadyhostsdk;

/**
 * Every call sends x-appid. Calls on users/me paths and on urls/me/base also send x-auth, and the
 * rest send no user token.
 */
public interface UserApi {
    /**
     * Methods typed a7.c_2<Void> have no typed body, so any result they yield must come from the
     * status or headers.
     */
    @retrofit2.http.DELETE("users/me/token")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    a7.c_2<Void> deleteToken(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth);

    @retrofit2.http.DELETE("users/me")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    a7.c_2<Void> deleteUser(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("oauth/token")
    a7.c_2<Void> requestOAuthToken(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body l5.q_2 body);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users")
    a7.c_2<l5.q_2> createUser(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Query("prodName") String prodName, @retrofit2.http.Query("prodCode") String prodCode, @retrofit2.http.Query("access") String access, @retrofit2.http.Query("oauthUserId") String oauthUserId, @retrofit2.http.Query("oauthToken") String oauthToken, @retrofit2.http.Query("openId") String openId, @retrofit2.http.Body l5.q_2 body);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/password/reset")
    a7.c_2<Void> resetPassword(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body l5.q_2 body);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/me/qr/token")
    a7.c_2<l5.q_2> createQrToken(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Body l5.q_2 body);

    /**
     * x-qr-token is sent together with x-auth, so a user token is needed as well.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/me/qrlogin")
    a7.c_2<Void> qrLogin(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Header("x-qr-token") String qrToken, @retrofit2.http.Body l5.q_2 body);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/verifyEmail")
    a7.c_2<Void> verifyEmail(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body l5.q_2 body);

    /**
     * mrrVer is a primitive long, so a value is always supplied and cannot be left out with null.
     */
    @retrofit2.http.GET("users/me/personalheadprofilecluster")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    a7.c_2<l5.q_2> getPersonalHeadProfileCluster(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Query("mrrVer") long mrrVer);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/tokenlogin")
    a7.c_2<Void> tokenLogin(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body l5.q_2 body);

    @retrofit2.http.GET("users/isexist")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    a7.c_2<l5.q_2> checkUserExists(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Query("email") String email, @retrofit2.http.Query("phone") String phone);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.PUT("users/me/headprofilecluster")
    a7.c_2<l5.q_2> updateHeadProfileCluster(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Body l5.q_2 body);

    /**
     * Same path as requestPasswordReset, but with a different annotation, an extra x-reset-pw
     * header and no typed body. Changing one path does not move the other.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.PUT("users/resetpw/token")
    a7.c_2<Void> setResetPassword(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-reset-pw") String resetToken, @retrofit2.http.Body l5.q_2 body);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("passcodes/send")
    a7.c_2<Void> sendPasscode(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body l5.q_2 body);

    @retrofit2.http.GET("users/me")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    a7.c_2<l5.q_2> getUser(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/login")
    a7.c_2<Void> login(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body l5.q_2 body);

    /**
     * Same path as requestEmailPasscode. Only the annotation and return type differ.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.PUT("users/verifyEmail/passcode")
    a7.c_2<Void> updateEmailPasscode(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body l5.q_2 body);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/verifyEmail/passcode")
    a7.c_2<l5.q_2> requestEmailPasscode(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body l5.q_2 body);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/resetpw/passcode")
    a7.c_2<l5.q_2> requestResetPasscode(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body l5.q_2 body);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/resetpw/token")
    a7.c_2<l5.q_2> requestPasswordReset(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body l5.q_2 body);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.PUT("users/me/product")
    a7.c_2<l5.q_2> updateProduct(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Body l5.q_2 body);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.PUT("users/me/password")
    a7.c_2<Void> changePassword(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Body l5.q_2 body);

    /**
     * Also needs x-device-auth, while getBaseUrls below needs only x-appid.
     */
    @retrofit2.http.GET("urls/me/base")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    a7.c_2<l5.q_2> getUserBaseUrls(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Header("x-device-auth") String deviceAuth);

    @retrofit2.http.GET("urls/base")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    a7.c_2<l5.q_2> getBaseUrls(@retrofit2.http.Header("x-appid") String appId);
}
