/*
 * Declares the cloud user service's REST endpoints for Retrofit, which generates the
 * implementation from these annotations. Every method sends the app ID in x-appid along with fixed
 * JSON Accept and Content-Type headers, and the calls under users/me and urls/me also send a
 * session value in x-auth. A method only builds a retrofit2.Call: nothing is sent until it is
 * executed or enqueued, and a Call runs only once, so a retry needs clone() or a new call. Paths
 * are relative and resolve against the base URL of the Retrofit instance that creates the service.
 */
package com.fennolor.sxfireadyhostsdk;

public interface UserApi {
    /**
     * Methods typed retrofit2.Call<Void> have no typed body, so any result they yield must come from the
     * status or headers.
     */
    @retrofit2.http.DELETE("users/me/token")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    retrofit2.Call<Void> deleteToken(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth);

    /**
     * Same headers as deleteToken, but it targets the user resource itself rather than its token.
     */
    @retrofit2.http.DELETE("users/me")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    retrofit2.Call<Void> deleteUser(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth);

    /**
     * Sends no x-auth; everything besides the app ID travels in the JSON body.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("oauth/token")
    retrofit2.Call<Void> requestOAuthToken(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body com.google.gson.JsonObject body);

    /**
     * The query parameters are appended in declaration order ahead of the JSON body; with prodName
     * "A", access "B" and the rest null, the URL ends users?prodName=A&access=B.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users")
    retrofit2.Call<com.google.gson.JsonObject> createUser(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Query("prodName") String prodName, @retrofit2.http.Query("prodCode") String prodCode, @retrofit2.http.Query("access") String access, @retrofit2.http.Query("oauthUserId") String oauthUserId, @retrofit2.http.Query("oauthToken") String oauthToken, @retrofit2.http.Query("openId") String openId, @retrofit2.http.Body com.google.gson.JsonObject body);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/password/reset")
    retrofit2.Call<Void> resetPassword(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body com.google.gson.JsonObject body);

    /**
     * Authorized by x-auth and returns a JsonObject, while qrLogin, which presents a QR token,
     * returns Void.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/me/qr/token")
    retrofit2.Call<com.google.gson.JsonObject> createQrToken(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Body com.google.gson.JsonObject body);

    /**
     * The QR token goes in the x-qr-token header, while x-auth still carries the caller's own
     * session.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/me/qrlogin")
    retrofit2.Call<Void> qrLogin(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Header("x-qr-token") String qrToken, @retrofit2.http.Body com.google.gson.JsonObject body);

    /**
     * Sends no x-auth, and the path is distinct from the users/verifyEmail/passcode endpoints.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/verifyEmail")
    retrofit2.Call<Void> verifyEmail(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body com.google.gson.JsonObject body);

    /**
     * mrrVer is a primitive long, so it is always in the query string, e.g. mrrVer=0 when 0 is
     * passed.
     */
    @retrofit2.http.GET("users/me/personalheadprofilecluster")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    retrofit2.Call<com.google.gson.JsonObject> getPersonalHeadProfileCluster(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Query("mrrVer") long mrrVer);

    /**
     * Sends no x-auth header, and like login it has no typed response body.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/tokenlogin")
    retrofit2.Call<Void> tokenLogin(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body com.google.gson.JsonObject body);

    /**
     * Both lookups are query parameters; passing null for one leaves only the other, e.g.
     * users/isexist?phone=123.
     */
    @retrofit2.http.GET("users/isexist")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    retrofit2.Call<com.google.gson.JsonObject> checkUserExists(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Query("email") String email, @retrofit2.http.Query("phone") String phone);

    /**
     * Writes to headprofilecluster, a different path from the personalheadprofilecluster that
     * getPersonalHeadProfileCluster reads.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.PUT("users/me/headprofilecluster")
    retrofit2.Call<com.google.gson.JsonObject> updateHeadProfileCluster(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Body com.google.gson.JsonObject body);

    /**
     * Authorized by a reset token in x-reset-pw rather than x-auth; the same path with POST is
     * requestPasswordReset.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.PUT("users/resetpw/token")
    retrofit2.Call<Void> setResetPassword(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-reset-pw") String resetToken, @retrofit2.http.Body com.google.gson.JsonObject body);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("passcodes/send")
    retrofit2.Call<Void> sendPasscode(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body com.google.gson.JsonObject body);

    /**
     * Needs only x-appid and x-auth; the user record comes back as a JsonObject.
     */
    @retrofit2.http.GET("users/me")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    retrofit2.Call<com.google.gson.JsonObject> getUser(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth);

    /**
     * With no typed body, a session token can come back only in a header; CloudApiCallback2 types
     * 1 and 2 read x-auth from successful responses.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/login")
    retrofit2.Call<Void> login(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body com.google.gson.JsonObject body);

    /**
     * Shares its path with requestEmailPasscode; only the HTTP method, PUT here, tells them apart,
     * and this one returns no body.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.PUT("users/verifyEmail/passcode")
    retrofit2.Call<Void> updateEmailPasscode(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body com.google.gson.JsonObject body);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/verifyEmail/passcode")
    retrofit2.Call<com.google.gson.JsonObject> requestEmailPasscode(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body com.google.gson.JsonObject body);

    /**
     * Uses users/resetpw/passcode, which is distinct from the users/resetpw/token path used by
     * requestPasswordReset and setResetPassword.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/resetpw/passcode")
    retrofit2.Call<com.google.gson.JsonObject> requestResetPasscode(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body com.google.gson.JsonObject body);

    /**
     * Returns a JsonObject, unlike the Void PUT that setResetPassword sends to the same path.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.POST("users/resetpw/token")
    retrofit2.Call<com.google.gson.JsonObject> requestPasswordReset(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Body com.google.gson.JsonObject body);

    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.PUT("users/me/product")
    retrofit2.Call<com.google.gson.JsonObject> updateProduct(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Body com.google.gson.JsonObject body);

    /**
     * Authorized by the session in x-auth, unlike setResetPassword, which uses x-reset-pw.
     */
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    @retrofit2.http.PUT("users/me/password")
    retrofit2.Call<Void> changePassword(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Body com.google.gson.JsonObject body);

    /**
     * Adds an x-device-auth header; a null deviceAuth leaves it out.
     */
    @retrofit2.http.GET("urls/me/base")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    retrofit2.Call<com.google.gson.JsonObject> getUserBaseUrls(@retrofit2.http.Header("x-appid") String appId, @retrofit2.http.Header("x-auth") String auth, @retrofit2.http.Header("x-device-auth") String deviceAuth);

    /**
     * Needs only x-appid, so it requires no session or device credential.
     */
    @retrofit2.http.GET("urls/base")
    @retrofit2.http.Headers({"Accept: application/json", "Content-Type: application/json"})
    retrofit2.Call<com.google.gson.JsonObject> getBaseUrls(@retrofit2.http.Header("x-appid") String appId);
}
