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
    @c7.b_2("users/me/token")
    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    a7.c_2<Void> deleteToken(@c7.i("x-appid") String appId, @c7.i("x-auth") String auth);

    @c7.b_2("users/me")
    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    a7.c_2<Void> deleteUser(@c7.i("x-appid") String appId, @c7.i("x-auth") String auth);

    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.o_2("oauth/token")
    a7.c_2<Void> requestOAuthToken(@c7.i("x-appid") String appId, @c7.a_2 l5.q_2 body);

    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.o_2("users")
    a7.c_2<l5.q_2> createUser(@c7.i("x-appid") String appId, @c7.t_2("prodName") String prodName, @c7.t_2("prodCode") String prodCode, @c7.t_2("access") String access, @c7.t_2("oauthUserId") String oauthUserId, @c7.t_2("oauthToken") String oauthToken, @c7.t_2("openId") String openId, @c7.a_2 l5.q_2 body);

    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.o_2("users/password/reset")
    a7.c_2<Void> resetPassword(@c7.i("x-appid") String appId, @c7.a_2 l5.q_2 body);

    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.o_2("users/me/qr/token")
    a7.c_2<l5.q_2> createQrToken(@c7.i("x-appid") String appId, @c7.i("x-auth") String auth, @c7.a_2 l5.q_2 body);

    /**
     * x-qr-token is sent together with x-auth, so a user token is needed as well.
     */
    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.o_2("users/me/qrlogin")
    a7.c_2<Void> qrLogin(@c7.i("x-appid") String appId, @c7.i("x-auth") String auth, @c7.i("x-qr-token") String qrToken, @c7.a_2 l5.q_2 body);

    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.o_2("users/verifyEmail")
    a7.c_2<Void> verifyEmail(@c7.i("x-appid") String appId, @c7.a_2 l5.q_2 body);

    /**
     * mrrVer is a primitive long, so a value is always supplied and cannot be left out with null.
     */
    @c7.f("users/me/personalheadprofilecluster")
    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    a7.c_2<l5.q_2> getPersonalHeadProfileCluster(@c7.i("x-appid") String appId, @c7.i("x-auth") String auth, @c7.t_2("mrrVer") long mrrVer);

    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.o_2("users/tokenlogin")
    a7.c_2<Void> tokenLogin(@c7.i("x-appid") String appId, @c7.a_2 l5.q_2 body);

    @c7.f("users/isexist")
    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    a7.c_2<l5.q_2> checkUserExists(@c7.i("x-appid") String appId, @c7.t_2("email") String email, @c7.t_2("phone") String phone);

    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.p_2("users/me/headprofilecluster")
    a7.c_2<l5.q_2> updateHeadProfileCluster(@c7.i("x-appid") String appId, @c7.i("x-auth") String auth, @c7.a_2 l5.q_2 body);

    /**
     * Same path as requestPasswordReset, but with a different annotation, an extra x-reset-pw
     * header and no typed body. Changing one path does not move the other.
     */
    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.p_2("users/resetpw/token")
    a7.c_2<Void> setResetPassword(@c7.i("x-appid") String appId, @c7.i("x-reset-pw") String resetToken, @c7.a_2 l5.q_2 body);

    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.o_2("passcodes/send")
    a7.c_2<Void> sendPasscode(@c7.i("x-appid") String appId, @c7.a_2 l5.q_2 body);

    @c7.f("users/me")
    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    a7.c_2<l5.q_2> getUser(@c7.i("x-appid") String appId, @c7.i("x-auth") String auth);

    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.o_2("users/login")
    a7.c_2<Void> login(@c7.i("x-appid") String appId, @c7.a_2 l5.q_2 body);

    /**
     * Same path as requestEmailPasscode. Only the annotation and return type differ.
     */
    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.p_2("users/verifyEmail/passcode")
    a7.c_2<Void> updateEmailPasscode(@c7.i("x-appid") String appId, @c7.a_2 l5.q_2 body);

    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.o_2("users/verifyEmail/passcode")
    a7.c_2<l5.q_2> requestEmailPasscode(@c7.i("x-appid") String appId, @c7.a_2 l5.q_2 body);

    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.o_2("users/resetpw/passcode")
    a7.c_2<l5.q_2> requestResetPasscode(@c7.i("x-appid") String appId, @c7.a_2 l5.q_2 body);

    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.o_2("users/resetpw/token")
    a7.c_2<l5.q_2> requestPasswordReset(@c7.i("x-appid") String appId, @c7.a_2 l5.q_2 body);

    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.p_2("users/me/product")
    a7.c_2<l5.q_2> updateProduct(@c7.i("x-appid") String appId, @c7.i("x-auth") String auth, @c7.a_2 l5.q_2 body);

    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    @c7.p_2("users/me/password")
    a7.c_2<Void> changePassword(@c7.i("x-appid") String appId, @c7.i("x-auth") String auth, @c7.a_2 l5.q_2 body);

    /**
     * Also needs x-device-auth, while getBaseUrls below needs only x-appid.
     */
    @c7.f("urls/me/base")
    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    a7.c_2<l5.q_2> getUserBaseUrls(@c7.i("x-appid") String appId, @c7.i("x-auth") String auth, @c7.i("x-device-auth") String deviceAuth);

    @c7.f("urls/base")
    @c7.k_2({"Accept: application/json", "Content-Type: application/json"})
    a7.c_2<l5.q_2> getBaseUrls(@c7.i("x-appid") String appId);
}
