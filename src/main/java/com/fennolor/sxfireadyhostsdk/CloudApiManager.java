/*
 * Acts as the single, process-wide client for a user-account cloud service. It covers
 * registration, password and social login, passcode and email verification, password reset, user
 * data, head-profile cluster updates and one replaceable WebSocket. Each request method first
 * checks the network, and when offline it calls the matching method on a listener set with status
 * -1 and returns; otherwise it gets a Retrofit UserApi and a Gson body from the static builders,
 * labels an ApiRequestInfo trace from the call's request, and enqueues the call with a callback
 * that receives this manager and the inputs. The static parsers turn a response's results object
 * into ProfileRecord, ProfilePair and head-profile lists. Listener sets are synchronized sets that
 * notifying code also locks while iterating, and the network check reads the context field, which
 * starts null and is only assigned from outside this class.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.os.Handler;

import a2.ActionClickListener;


import com.fennolor.sxfireadyhostsdk.enums.SocialLoginAccessType;


import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Singleton that owns the listener sets and request state; getInstance creates the one instance,
 * while the constructor guard and clone refuse further copies.
 */
public final class CloudApiManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * threads that skip the lock.
     */
    public static volatile CloudApiManager instance = null;
    /**
     * Read by MiscUtils.isNetworkAvailable in every request method and by MiscUtils.getCountryCode
     * in both register methods; nothing in this class assigns it.
     */
    public Context context = null;
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, which is
     * the first getInstance caller; on a thread without a Looper that constructor throws.
     */
    public final Handler handler = new Handler();

    /**
     * The current socket from connectWebSocket; it is swapped and compared under this manager's
     * monitor, so listener callbacks can tell the current socket from a replaced one.
     */
    public okhttp3.WebSocket webSocket;

    /**
     * Raw-typed set that the notifying loops cast to CloudResultListener; addUserClient and every
     * notifier lock the set itself, so iteration never overlaps an add.
     */
    public final Set userClients = SdkUtils.createSyncSet();
    public final Set<UserProfileResultHandler> headProfileClients = SdkUtils.createSyncSet();
    public final Set<CallbackDispatcher> authClients = SdkUtils.createSyncSet();
    public final Set<AccountResultHandler> thirdPartyClients = SdkUtils.createSyncSet();
    /**
     * Raw-typed set that sendOtpVerificationCode casts to VerificationCodeCallback when notifying;
     * setHeadProfileCluster also takes its lock on the offline path.
     */
    public final Set otpClients = SdkUtils.createSyncSet();
    public final Set<NotifyTask> sessionClients = SdkUtils.createSyncSet();
    public final Set<QrScanCallback> accountClients = SdkUtils.createSyncSet();

    public int retryCount = 0;
    public int errorCount = 0;
    public boolean fetchingUserData = false;
    public boolean connected = false;
    public boolean loggingIn = false;
    public boolean registering = false;

    /**
     * The unlocked test skips synchronization once the instance exists, and the second test inside
     * the lock stops two racing first callers from each building an instance.
     */
    public static CloudApiManager getInstance() {
        if (instance == null) {
            synchronized (CloudApiManager.class) {
                if (instance == null) {
                    instance = new CloudApiManager();
                }
            }
        }
        return instance;
    }

    public CloudApiManager() {
        SdkUtils.createSyncSet();
        Collections.synchronizedSet(new HashSet());
        // This guard only fires after getInstance has stored an instance; from then on any direct
        // construction fails with a RuntimeException.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Refusing clone keeps a second manager with its own listener sets from appearing.
        throw new CloneNotSupportedException();
    }

    /* =========================
       OTP Verification Code
       ========================= */
    public final void sendOtpVerificationCode(final String contactNo) {

        // Offline path: every OTP listener gets status -1, nulls and false, and no request is
        // made; holding the set's lock keeps it from changing during the loop.
        if (!MiscUtils.isNetworkAvailable(this.context)) {
            // Need to notify the clients.
            synchronized (this.otpClients) {
                for (VerificationCodeCallback client: ((Set<VerificationCodeCallback>) this.otpClients)) {
                    client.onSendVerificationCodeDone(-1, null, null, null, false);
                }
            }
            return;
        }

        RetrofitMgr retMgr = RetrofitMgr.getInstance();
        retrofit2.Retrofit ret = retMgr.getRetrofit();

        // Retrofit builds a fresh UserApi proxy on each call; this request goes to the host of
        // RetrofitMgr's default Retrofit.
        UserApi userApi = (UserApi) ret.create(UserApi.class);
        com.google.gson.JsonObject contentParam = new com.google.gson.JsonObject();
        contentParam.addProperty("phone", contactNo);

        // SdkUtils.cachedToken goes as the first argument of every UserApi call in this class.
        retrofit2.Call<Void> call = userApi.sendPasscode(SdkUtils.cachedToken, contentParam);

        // call.request() only returns the HTTP request Retrofit built, without sending it, so its
        // URL and method can label the trace before enqueue.
        okhttp3.Request response = call.request();
        ApiRequestInfo trace = new ApiRequestInfo("performSendOTPVerificationCode", response.url().toString(), response.method());

        // enqueue sends the request asynchronously and returns at once; the outcome reaches
        // listeners only through CloudApiCallback2, which is given this manager, the trace, the
        // phone number and 0.
        call.enqueue(new CloudApiCallback2(this, trace, contactNo, 0));
    }

    /* =========================
       Login / Auth Flow
       ========================= */
    public final void login(final String contactNo, final String password, final String primaryContact) {

        // Offline, each auth listener gets onLoginResult with -1 and the contactNo passed in, with
        // every other value null.
        if (!MiscUtils.isNetworkAvailable(this.context)) {
            // Need to notify the clients.
            synchronized (this.authClients) {
                for (CallbackDispatcher client: ((Set<CallbackDispatcher>) this.authClients)) {
                    client.onLoginResult(-1, false, contactNo, null, null, null, null, null);
                }
            }
            return;
        }

        RetrofitMgr retMgr = RetrofitMgr.getInstance();

        retrofit2.Retrofit ret = retMgr.getRetrofit();

        // Call login here
        UserApi userApi = (UserApi) ret.create(UserApi.class);
        com.google.gson.JsonObject param = new com.google.gson.JsonObject();
        // primaryContact must be non-null, since equalsIgnoreCase is called on it; "EMAIL" sends
        // contactNo as email, while any other value, such as "sms", sends it as phone.
        if (primaryContact.equalsIgnoreCase("email")) {
            param.addProperty("email", contactNo);
        } else {
            param.addProperty("phone", contactNo);
        }
        // Gson's addProperty writes a null password as JSON null rather than leaving the key out.
        param.addProperty("password", password);

        retrofit2.Call<Void> call = userApi.login(SdkUtils.cachedToken, param);

        okhttp3.Request response = call.request();
        ApiRequestInfo trace = new ApiRequestInfo("performLogin", response.url().toString(), response.method());

        // CloudApiCallback5 receives the contact, password and primaryContact with the trace and
        // 5.
        call.enqueue(new CloudApiCallback5(this, trace, contactNo, password, primaryContact, 5));
    }

    /* =========================
       Registration Flow
       ========================= */
    public final void register(final String contactNo, final String password, final String appId, final String accessType, final String oauthCode, final String consentPromo,
                               final String primaryContact, final String otpCode, final String oauthUserId, final String openId) {

        // Offline, auth listeners get onRegisterResult with -1, the contact and the raw oauthCode,
        // before the filtering below.
        if (!MiscUtils.isNetworkAvailable(this.context)) {
            // Need to notify the clients.
            synchronized (this.authClients) {
                for (CallbackDispatcher client: ((Set<CallbackDispatcher>) this.authClients)) {
                    client.onRegisterResult(-1, false, contactNo, oauthCode, null, null, null, null);
                }
            }
            return;
        }

        String countryCode = MiscUtils.getCountryCode(this.context);
        // Only a two-letter code is sent: "US" passes, while null, "" or "USA" log Error (110) and
        // leave country out of the body.
        if (countryCode == null || countryCode.length() != 2) {
            SdkUtils.logError("CloudAPIUserMgr", "Error (110).");
            countryCode = null;
        }

        // The social login values are only sent along with an access type
        String oauthUserIdArg;
        String openIdArg;
        String oauthCodeArg;
        // With a null or empty accessType all three social values go as null even if the caller
        // supplied them; for example accessType "" with oauthCode "abc" passes null as the code.
        if (accessType != null && !accessType.isEmpty()) {
            oauthCodeArg = oauthCode;
            oauthUserIdArg = oauthUserId;
            openIdArg = openId;
        } else {
            oauthCodeArg = null;
            oauthUserIdArg = null;
            openIdArg = null;
        }

        // Constant platform label passed to createUser as its third argument.
        final String outState = "Android";

        RetrofitMgr retMgr = RetrofitMgr.getInstance();

        retrofit2.Retrofit ret = retMgr.getRetrofit();

        UserApi userApi = (UserApi) ret.create(UserApi.class);
        // The body holds contact, password, country, consent and passcode; appId, accessType and
        // the filtered social values travel as separate createUser arguments.
        com.google.gson.JsonObject regPayload = buildRegisterBody(contactNo, password, countryCode, consentPromo, primaryContact, otpCode);

        retrofit2.Call<com.google.gson.JsonObject> call = userApi.createUser(SdkUtils.cachedToken, appId, outState, accessType, oauthUserIdArg, oauthCodeArg,
                openIdArg, regPayload);

        okhttp3.Request response = call.request();
        ApiRequestInfo trace = new ApiRequestInfo("performRegister", response.url().toString(), response.method());

        // The callback receives the filtered social values, not the raw ones, along with every
        // other input.
        call.enqueue(new ApiRequestCallback(this, trace, contactNo, password, appId, accessType, oauthCodeArg, consentPromo, primaryContact, otpCode,
                oauthUserIdArg, openIdArg));
    }

    /* =========================
       Third Party Registration
       ========================= */
    public final void register3rdParty(final String contactNo, final String password, final String appId, final String accessType, final String oauthCode, final String consentPromo,
                                       final String primaryContact, final String otpCode, final String oauthUserId, final String openId, final boolean useFallback) {

        // Offline, third-party listeners get onSignUpComplete with -1, the contact and the raw
        // oauthCode.
        if (!MiscUtils.isNetworkAvailable(this.context)) {
            // Need to notify the clients.
            synchronized (this.thirdPartyClients) {
                for (AccountResultHandler client: ((Set<AccountResultHandler>) this.thirdPartyClients)) {
                    client.onSignUpComplete(-1, false, contactNo, oauthCode, null, null, null);
                }
            }
            return;
        }

        String countryCode = MiscUtils.getCountryCode(this.context);
        // Same two-letter country rule as register, logging Error (123) instead.
        if (countryCode == null || countryCode.length() != 2) {
            SdkUtils.logError("CloudAPIUserMgr", "Error (123).");
            countryCode = null;
        }

        // The social login values are only sent along with an access type
        String oauthUserIdArg;
        String openIdArg;
        String oauthCodeArg;
        if (accessType != null && !accessType.isEmpty()) {
            oauthCodeArg = oauthCode;
            oauthUserIdArg = oauthUserId;
            openIdArg = openId;
        } else {
            oauthCodeArg = null;
            oauthUserIdArg = null;
            openIdArg = null;
        }

        final String outState = "Android";

        // useFallback picks ApiUrls.stagingApiUrl over ApiUrls.productionApiUrl, and
        // getRetrofitForHost supplies a Retrofit for that host instead of the default one.
        String cloudUrl = ApiUrls.productionApiUrl;
        if (useFallback) {
            cloudUrl = ApiUrls.stagingApiUrl;
        }

        RetrofitMgr retMgr = RetrofitMgr.getInstance();

        retrofit2.Retrofit ret = retMgr.getRetrofitForHost(cloudUrl);

        UserApi userApi = (UserApi) ret.create(UserApi.class);
        com.google.gson.JsonObject regPayload = buildRegisterBody(contactNo, password, countryCode, consentPromo, primaryContact, otpCode);

        retrofit2.Call<com.google.gson.JsonObject> call = userApi.createUser(SdkUtils.cachedToken, appId, outState, accessType, oauthUserIdArg, oauthCodeArg,
                openIdArg, regPayload);

        okhttp3.Request response = call.request();
        ApiRequestInfo trace = new ApiRequestInfo("perform3rdPartyRegister", response.url().toString(), response.method());

        // Apart from the host, the only input that differs from register's callback is
        // useFallback, which UserAuthCallback also receives.
        call.enqueue(new UserAuthCallback(this, trace, contactNo, password, appId, accessType, oauthCodeArg, consentPromo, primaryContact, otpCode,
                oauthUserIdArg, openIdArg, useFallback));
    }

    /* =========================
       User Exists Check
       ========================= */
    public final void queryUserExists(final String inputVal, final String primaryContact, RegionCheckCallback callback) {

        // Offline, both the registered user listeners and the per-call callback get
        // onFlaggedRegionResult with -1; a null callback is skipped.
        if (!MiscUtils.isNetworkAvailable(this.context)) {
            // Need to notify the clients.
            synchronized (this.userClients) {
                for (CloudResultListener client: ((Set<CloudResultListener>) this.userClients)) {
                    client.onFlaggedRegionResult(-1, false, inputVal, false, null, null, null);
                }
            }

            if (callback != null) {
                callback.onFlaggedRegionResult(-1, false, inputVal, false, null, null, null);
            }
            return;
        }

        String email = null;
        String phone = null;
        // Exactly one of email and phone is non-null: "phone" in any case selects phone, and every
        // other value selects email; primaryContact must not be null.
        if (primaryContact.equalsIgnoreCase("phone")) {
            phone = inputVal;

        } else {
            email = inputVal;
        }

        RetrofitMgr retMgr = RetrofitMgr.getInstance();
        retrofit2.Retrofit ret = retMgr.getRetrofit();

        UserApi userApi = (UserApi) ret.create(UserApi.class);

        retrofit2.Call<com.google.gson.JsonObject> call = userApi.checkUserExists(SdkUtils.cachedToken, email, phone);

        okhttp3.Request response = call.request();
        ApiRequestInfo trace = new ApiRequestInfo("performQueryIsUserExists", response.url().toString(), response.method());

        // This CloudApiCallback5 constructor takes the input, the per-call callback and
        // primaryContact, a different overload from the one login uses.
        call.enqueue(new CloudApiCallback5(this, trace, inputVal, callback, primaryContact));
    }

    /* =========================
       Social Login
       ========================= */
    public final void loginSocial(final String email, final String accessType, final String token,
                                  final String userId, final String openId) {

        // Offline, failure reaches auth listeners through onLoginResult, the same method as
        // password login, with the email as the contact.
        if (!MiscUtils.isNetworkAvailable(this.context)) {
            // Need to notify the clients.
            synchronized (this.authClients) {
                for (CallbackDispatcher client: ((Set<CallbackDispatcher>) this.authClients)) {
                    client.onLoginResult(-1, false, email, null, null, null, null, null);
                }
            }
            return;
        }

        RetrofitMgr retMgr = RetrofitMgr.getInstance();
        retrofit2.Retrofit ret = retMgr.getRetrofit();

        UserApi userApi = (UserApi) ret.create(UserApi.class);
        // The body is assembled by buildSocialLoginBody, which drops empty identifiers but always
        // writes access and oauthToken.
        com.google.gson.JsonObject loginPayload = buildSocialLoginBody(email, accessType, token, userId, openId);

        retrofit2.Call<Void> call = userApi.tokenLogin(SdkUtils.cachedToken, loginPayload);

        okhttp3.Request response = call.request();
        ApiRequestInfo trace = new ApiRequestInfo("performLoginSocial", response.url().toString(), response.method());

        // CloudApiRequest receives every social input as passed, since no accessType filtering
        // happens on this path.
        call.enqueue(new CloudApiRequest(this, trace, email, accessType, token, userId, openId));
    }

    /* =========================
       Email Verification Mailer
       ========================= */
    public final void sendEmailVerificationMailer(final String email) {

        // Offline, user listeners get onStringResult with -1 and the email in the fourth position.
        if (!MiscUtils.isNetworkAvailable(this.context)) {
            // Need to notify the clients.
            synchronized (this.userClients) {
                for (CloudResultListener client : ((Set<CloudResultListener>) this.userClients)) {
                    client.onStringResult(-1, null, null, email, false);
                }
            }
            return;
        }

        RetrofitMgr retMgr = RetrofitMgr.getInstance();

        retrofit2.Retrofit ret = retMgr.getRetrofit();

        UserApi userApi = (UserApi) ret.create(UserApi.class);
        com.google.gson.JsonObject regParam = new com.google.gson.JsonObject();
        regParam.addProperty("email", email);

        retrofit2.Call<Void> call = userApi.verifyEmail(SdkUtils.cachedToken, regParam);

        okhttp3.Request response = call.request();
        ApiRequestInfo trace = new ApiRequestInfo("performEmailVerificationMailerReq", response.url().toString(), response.method());

        // Same callback class as sendOtpVerificationCode, given 5 and the email in place of the
        // phone number.
        call.enqueue(new CloudApiCallback2(this, trace, email, 5));
    }

    /* =========================
       Email Verification Using Passcode
       ========================= */
    public final void verifyEmailUsingPasscode(final String email, final String passcode) {

        // Offline, user listeners get onOutcomeResult with -1, false and nulls.
        if (!MiscUtils.isNetworkAvailable(this.context)) {
            // Need to notify the clients.
            synchronized (this.userClients) {
                for (CloudResultListener client : ((Set<CloudResultListener>) this.userClients)) {
                    client.onOutcomeResult(-1, false, null, null);
                }
            }
            return;
        }

        RetrofitMgr retMgr = RetrofitMgr.getInstance();

        retrofit2.Retrofit ret = retMgr.getRetrofit();

        UserApi userApi = (UserApi) ret.create(UserApi.class);
        com.google.gson.JsonObject regParam = new com.google.gson.JsonObject();
        regParam.addProperty("email", email);
        // Email and passcode go together in the body; a null passcode is written as JSON null.
        regParam.addProperty("passcode", passcode);

        retrofit2.Call<Void> call = userApi.updateEmailPasscode(SdkUtils.cachedToken, regParam);

        okhttp3.Request response = call.request();
        ApiRequestInfo trace = new ApiRequestInfo("performVerifyEmailUsingPasscodeReq", response.url().toString(), response.method());

        call.enqueue(new CloudApiCallback(this, trace, email, passcode, 2));
    }

    /* =========================
       Password Reset Trigger
       ========================= */

    public final void requestPasswordReset(final String email, final String phone, final retrofit2.Retrofit requestRetrofit, final boolean fallbackProd) {
        // Offline, onRegionResult gets -1 both as status and as its third argument.
        if (!MiscUtils.isNetworkAvailable(this.context)) {
            // Need to notify the clients.
            synchronized (this.userClients) {
                for (CloudResultListener client: ((Set<CloudResultListener>) this.userClients)) {
                    client.onRegionResult(-1, false, -1, null, null, null, null);
                }
            }
            return;
        }

        // The caller supplies the Retrofit and so picks the host; fallbackProd is only carried
        // into the callback.
        UserApi userApi = (UserApi) requestRetrofit.create(UserApi.class);

        com.google.gson.JsonObject regParam = new com.google.gson.JsonObject();
        regParam.addProperty("email", email);
        // Both keys are always present; whichever of email and phone is null is sent as JSON null.
        regParam.addProperty("phone", phone);

        retrofit2.Call<com.google.gson.JsonObject> call = userApi.requestResetPasscode(SdkUtils.cachedToken, regParam);

        okhttp3.Request response = call.request();
        ApiRequestInfo trace = new ApiRequestInfo("performPasswordResetReq", response.url().toString(), response.method());

        // CommandPacket handles all three password-reset requests, which pass it 1, 0 and 2 as the
        // last argument.
        call.enqueue(new CommandPacket(this, trace, email, phone, fallbackProd, 1));
    }

    /* =========================
       Password Reset Mailer
       ========================= */
    public final void requestPasswordResetMailer(final String value, final String primaryContact, final retrofit2.Retrofit requestRetrofit, final boolean fallbackProd) {

        // Offline, user listeners get onRegionNameResult with -1 and the value passed in.
        if (!MiscUtils.isNetworkAvailable(this.context)) {
            // Need to notify the clients.
            synchronized (this.userClients) {
                for (CloudResultListener client: ((Set<CloudResultListener>) this.userClients)) {
                    client.onRegionNameResult(-1, false, value, null, null, null);
                }
            }
            return;
        }

        UserApi userApi = (UserApi) requestRetrofit.create(UserApi.class);
        com.google.gson.JsonObject regParam = new com.google.gson.JsonObject();

        // We need to distinguish phone and email here as prerequisite to create the request object
        if (primaryContact.equalsIgnoreCase("email")) {
            regParam.addProperty("email", value);
        } else {
            regParam.addProperty("phone", value);
        }

        retrofit2.Call<Void> call = userApi.resetPassword(SdkUtils.cachedToken, regParam);

        okhttp3.Request response = call.request();
        ApiRequestInfo trace = new ApiRequestInfo("performPasswordResetMailerReq", response.url().toString(), response.method());

        // Here CommandPacket's two strings are the value and primaryContact, whereas
        // requestPasswordReset passes email and phone.
        call.enqueue(new CommandPacket(this, trace, value, primaryContact, fallbackProd, 0));
    }

    /* =========================
       Password Reset with Token
       ========================= */
    public final void resetPasswordWithToken(final String token, final String newPassword, final retrofit2.Retrofit requestRetrofit, final boolean fallbackProd) {
        // Offline, user listeners get onDataResult with -1, nulls and false.
        if (!MiscUtils.isNetworkAvailable(this.context)) {
            // Need to notify the clients.
            synchronized (this.userClients) {
                for (CloudResultListener client: ((Set<CloudResultListener>) this.userClients)) {
                    client.onDataResult(-1, null, null, null, false);
                }
            }
            return;
        }

        UserApi userApi = (UserApi) requestRetrofit.create(UserApi.class);
        com.google.gson.JsonObject regParam = new com.google.gson.JsonObject();
        regParam.addProperty("newPassword", newPassword);

        // The token travels as its own setResetPassword argument, separate from the body, which
        // holds only newPassword.
        retrofit2.Call<Void> call = userApi.setResetPassword(SdkUtils.cachedToken, token, regParam);

        okhttp3.Request response = call.request();
        ApiRequestInfo trace = new ApiRequestInfo("performResetPasswordWithToken", response.url().toString(), response.method());

        call.enqueue(new CommandPacket(this, trace, token, newPassword, fallbackProd, 2));
    }

    /* =========================
       Verify Email Passcode
       ========================= */
    public final void verifyEmailPasscode(final String email) {

        // Offline, user listeners get onIntResult with -1 for both status and the third argument.
        if (!MiscUtils.isNetworkAvailable(this.context)) {
            // Need to notify the clients.
            synchronized (this.userClients) {
                for (CloudResultListener client: ((Set<CloudResultListener>) this.userClients)) {
                    client.onIntResult(-1, false, -1, null, null);
                }
            }
            return;
        }
        RetrofitMgr retMgr = RetrofitMgr.getInstance();
        retrofit2.Retrofit ret = retMgr.getRetrofit();

        UserApi userApi = (UserApi) ret.create(UserApi.class);
        com.google.gson.JsonObject regParam = new com.google.gson.JsonObject();
        regParam.addProperty("email", email);

        retrofit2.Call<com.google.gson.JsonObject> call = userApi.requestEmailPasscode(SdkUtils.cachedToken, regParam);

        okhttp3.Request response = call.request();
        ApiRequestInfo trace = new ApiRequestInfo("performVerifyEmailPasscodeReq", response.url().toString(), response.method());

        // CloudApiCallback2 again, this time given 6.
        call.enqueue(new CloudApiCallback2(this, trace, email, 6));
    }

    /* =========================
       Verify Reset Password Passcode
       ========================= */
    public final void verifyResetPasswordPasscode(final String email, final String phone, final String code, final retrofit2.Retrofit requestRetrofit, final boolean fallbackProd) {

        // Offline, user listeners get onNamedResult with -1 and nulls.
        if (!MiscUtils.isNetworkAvailable(this.context)) {
            // Need to notify the clients.
            synchronized (this.userClients) {
                for (CloudResultListener client: ((Set<CloudResultListener>) this.userClients)) {
                    client.onNamedResult(-1, false, null, -1, null, null, null);
                }
            }
            return;
        }

        UserApi userApi = (UserApi) requestRetrofit.create(UserApi.class);
        com.google.gson.JsonObject regParam = new com.google.gson.JsonObject();
        regParam.addProperty("email", email);
        regParam.addProperty("phone", phone);
        // The body holds email, phone and passcode together, with nulls written as JSON null.
        regParam.addProperty("passcode", code);

        retrofit2.Call<com.google.gson.JsonObject> call = userApi.requestPasswordReset(SdkUtils.cachedToken, regParam);

        okhttp3.Request response = call.request();
        ApiRequestInfo trace = new ApiRequestInfo("performVerifyResetPasswordPasscode", response.url().toString(), response.method());

        // PasswordResetCallback receives fallbackProd first, then email, phone and code.
        call.enqueue(new PasswordResetCallback(this, trace, fallbackProd, email, phone, code));
    }


    /* =========================
       Get User Info
       ========================= */
    public final void getUserData(final String userId, final String userRegion) {

        // While fetchingUserData is true, calls return silently, with no request and no listener
        // notification; nothing in this class sets the flag back to false, and ApiCallbackHandler
        // receives this manager with the trace.
        if (!this.fetchingUserData) {
            if (!MiscUtils.isNetworkAvailable(this.context)) {
                // Need to notify the clients.
                synchronized (this.userClients) {
                    for (CloudResultListener client: ((Set<CloudResultListener>) this.userClients)) {
                        client.onObjectResult(-1, false, null, null);
                    }
                }
                // The offline return comes before the flag is set, so a failed network check
                // leaves later calls free to try again.
                return;
            }

            // Set before the request is built, so a second call made while this one is in flight
            // does nothing.
            this.fetchingUserData = true;
            // The UserApi comes from SdkUtils.loadCachedObject, given the class and userRegion,
            // rather than from RetrofitMgr.
            UserApi userApi = (UserApi) SdkUtils.loadCachedObject(UserApi.class, userRegion);

            retrofit2.Call<com.google.gson.JsonObject> call = userApi.getUser(SdkUtils.cachedToken, userId);

            okhttp3.Request response = call.request();
            ApiRequestInfo trace = new ApiRequestInfo("performGetUserData", response.url().toString(), response.method());

            call.enqueue(new ApiCallbackHandler(this, trace, userId));
        }
    }

    /* =========================
       Set HeadProfile Cluster
       ========================= */
    public final void setHeadProfileCluster(String userId, SXFIHeadProfileInfo headProfile, List recentProfiles, String userRegion) {

        // Offline, head-profile listeners get onUserHeadProfileResult with -1, while the
        // otpClients lock is held around that loop as well.
        if (!MiscUtils.isNetworkAvailable(this.context)) {
            synchronized (this.otpClients) {
                synchronized (this.headProfileClients) {
                    for (final UserProfileResultHandler client : (Set<UserProfileResultHandler>) this.headProfileClients) {
                        client.onUserHeadProfileResult(-1, false, null, null, null);
                    }
                }
            }
            return;
        }

        // headProfile must be non-null; its ID and date become the body's id and date.
        String sxUserId = headProfile.getID();
        long sxTimestamp = headProfile.getDate();
        boolean addRecent = false;

        UserApi userApi = (UserApi) SdkUtils.loadCachedObject(UserApi.class, userRegion);
        com.google.gson.JsonObject headPayload = buildHeadProfileBody(sxUserId, sxTimestamp, recentProfiles);

        retrofit2.Call<com.google.gson.JsonObject> call = userApi.updateHeadProfileCluster(SdkUtils.cachedToken, userId, headPayload);

        // addRecent depends only on null: an empty list still picks the WithRecent label, although
        // buildHeadProfileBody writes no recent array for it.
        if (recentProfiles != null) {
            addRecent = true;
        }

        String action = "performSetUserHeadProfileClusterID";
        if (addRecent) {
            action = "performSetUserHeadProfileClusterIDWithRecent";
        }

        okhttp3.Request response = call.request();
        ApiRequestInfo trace = new ApiRequestInfo(action, response.url().toString(), response.method());

        // CloudRequestCallback is given the headProfile object itself, not only its ID and date.
        call.enqueue(new CloudRequestCallback(this, headProfile, trace));
    }

    /* =========================
       Set Third Party HeadProfileCluster (3rdParty headprofile)
       ========================= */
    public final void setThirdPartyHeadProfileCluster(final String userId, final SXFIHeadProfileInfo headProfile, final List recentProfiles,
                                                      final String host) {
        // These run before the network check, so a null headProfile throws even when offline.
        final String sxUserId = headProfile.getID();
        final long sxTimestamp = headProfile.getDate();

        // Offline, third-party listeners get onAccountChangeComplete with -1, false and null.
        if (!MiscUtils.isNetworkAvailable(this.context)) {
            // Need to notify the clients.
            synchronized (this.thirdPartyClients) {
                for (AccountResultHandler client: ((Set<AccountResultHandler>) this.thirdPartyClients)) {
                    client.onAccountChangeComplete(-1, false, null);
                }
            }
            return;
        }

        RetrofitMgr retMgr = RetrofitMgr.getInstance();

        // The host comes from the caller rather than from ApiUrls.
        retrofit2.Retrofit ret = retMgr.getRetrofitForHost(host);

        UserApi userApi = (UserApi) ret.create(UserApi.class);
        com.google.gson.JsonObject headPayload = buildHeadProfileBody(sxUserId, sxTimestamp, recentProfiles);

        retrofit2.Call<com.google.gson.JsonObject> call = userApi.updateHeadProfileCluster(SdkUtils.cachedToken, userId, headPayload);

        String action = "performSet3rdPartyUserHeadProfileClusterID";
        // As in setHeadProfileCluster, any non-null list, even an empty one, selects the
        // WithRecent label.
        if (recentProfiles != null) {
            action = "performSet3rdPartyUserHeadProfileClusterIDWithRecent";
        }

        okhttp3.Request response = call.request();
        ApiRequestInfo trace = new ApiRequestInfo(action, response.url().toString(), response.method());

        // ApiCallbackHandler is built here with 3, a different constructor from the one
        // getUserData calls with a userId.
        call.enqueue(new ApiCallbackHandler(this, trace, 3));
    }

    /* =========================
       WebSocket Connection
       ========================= */
    public final void connectWebSocket(final String wsUrl) {

        // A new OkHttpClient is created on every connect, before the URL is checked for null.
        okhttp3.OkHttpClient baseClient = new okhttp3.OkHttpClient();
        okhttp3.Request.Builder retBuilder = new okhttp3.Request.Builder();

        if (wsUrl == null) {
            throw new NullPointerException("url == null");
        }
        String newUrlStr;
        if (wsUrl.regionMatches(true, 0, "ws:", 0, 3)) {
            newUrlStr = "http:" + wsUrl.substring(3);
        } else if (wsUrl.regionMatches(true, 0, "wss:", 0, 4)) {
            newUrlStr = "https:" + wsUrl.substring(4);
        } else {
            newUrlStr = wsUrl;
        }
        retBuilder.url(newUrlStr);
        String appId = SdkUtils.cachedToken;
        // The x-appid header carries the same SdkUtils.cachedToken that REST calls pass as their
        // first argument.
        retBuilder.header("x-appid", appId);

        okhttp3.Request response = retBuilder.build();

        // The socket's close and failure handling lives in ActionClickListener (kind 13 target);
        // the handler of its messages is not in this tree.
        final ActionClickListener socketHandler = new ActionClickListener(new AnalyticsManager2(this, 13, wsUrl));
        // Only closing and failure are overridden; the WebSocketListener base methods for open and
        // incoming messages do nothing, so frames received here are not handled.
        okhttp3.WebSocketListener socketListener = new okhttp3.WebSocketListener() {
            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                // A socket that a later connect replaced closes without telling the handler.
                synchronized (CloudApiManager.this) {
                    // The identity test takes the same monitor as the swap below, so it sees
                    // either the old or the new socket and never a half-finished replacement.
                    if (webSocket != CloudApiManager.this.webSocket) return;
                }
                // The handler runs after the lock is released, so the manager's monitor is not
                // held while it works.
                socketHandler.onStopCommand(code);
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, okhttp3.Response response) {
                synchronized (CloudApiManager.this) {
                    if (webSocket != CloudApiManager.this.webSocket) return;
                }
                // Non-Exception throwables, such as Errors, are wrapped so onRequestError always
                // gets an Exception; OkHttp passes a null response when no HTTP response arrived.
                socketHandler.onRequestError(t instanceof Exception ? (Exception) t : new Exception(t), response);
            }
        };

        // newWebSocket adds the upgrade headers (Upgrade, Connection, Sec-WebSocket-Key/Version 13)
        // and starts the call.
        okhttp3.WebSocket previous;
        // newWebSocket starts connecting at once, so creating and storing the socket under one
        // lock makes an early callback wait on the monitor until this.webSocket names the new
        // socket, instead of being taken for a stale one.
        synchronized (this) {
            okhttp3.WebSocket connector = baseClient.newWebSocket(response, socketListener);
            previous = this.webSocket;

            this.webSocket = connector;
        }
        if (previous != null) {
            // The old socket is closed with 1000, the normal-closure code, after the lock is
            // released; its later onClosing sees another current socket and returns early.
            previous.close(1000, null);
        }
    }

    /* =========================
       Factory Methods
       ========================= */
    public static com.google.gson.JsonObject buildRegisterBody(final String contactNo, final String password, final String location,
                                           final String consentPromo, final String primaryContact,
                                           final String otpCode) {

        com.google.gson.JsonObject cloudPayload = new com.google.gson.JsonObject();

        // A null or empty contactNo leaves out the email, the phone and the passcode.
        if (contactNo != null && !contactNo.isEmpty()) {
            // primaryContact must be non-null when contactNo is set; only "email" in any case
            // omits the passcode, and every other value sends phone plus otpCode.
            if (primaryContact.equalsIgnoreCase("email")) {
                cloudPayload.addProperty("email", contactNo);

            } else {
                cloudPayload.addProperty("phone", contactNo);
                cloudPayload.addProperty("passcode", otpCode);
            }
        }
        cloudPayload.addProperty("password", password);
        // location is the country the register methods have already checked; null omits the key.
        if (location != null) {
            cloudPayload.addProperty("country", location);
        }
        // consentPromo must be non-null and is matched case-sensitively: "true" gives true, while
        // "True" or "yes" give false.
        Boolean valueBoolean = consentPromo.equals("true") ? Boolean.TRUE : Boolean.FALSE;
        cloudPayload.addProperty("consentPromo", valueBoolean);

        return cloudPayload;
    }

    public static com.google.gson.JsonObject buildSocialLoginBody(final String email, final String accessType, final String oauthToken,
                                              final String oauthUserId, final String openId) {
        com.google.gson.JsonObject casterPayload = new com.google.gson.JsonObject();

        // email, oauthUserId and openId are sent only when non-empty, while access and oauthToken
        // are always written, as JSON null when null.
        if (email != null && !email.isEmpty()) {
            casterPayload.addProperty("email", email);
        }
        if (oauthUserId != null && !oauthUserId.isEmpty()) {
            casterPayload.addProperty("oauthUserId", oauthUserId);
        }
        if (openId != null && !openId.isEmpty()) {
            casterPayload.addProperty("openId", openId);
        }
        casterPayload.addProperty("access", accessType);
        casterPayload.addProperty("oauthToken", oauthToken);

        return casterPayload;
    }

    public static com.google.gson.JsonObject buildHeadProfileBody(final String sxUserId, final long sxTimestamp, final List eqProfiles) {

        com.google.gson.JsonObject profileParam = new com.google.gson.JsonObject();
        // id and date are always set; recent is added only for a non-null, non-empty list.
        profileParam.addProperty("id", sxUserId);
        profileParam.addProperty("date", sxTimestamp);

        if (eqProfiles != null && !eqProfiles.isEmpty()) {
            com.google.gson.JsonArray profileResults = new com.google.gson.JsonArray();
            // Each element must be an SXFIHeadProfileInfo or the cast throws ClassCastException;
            // desc is left out of an entry whose description is null.
            for (final SXFIHeadProfileInfo info : (List<SXFIHeadProfileInfo>) eqProfiles) {
                SXFIHeadProfileInfo headPro = (SXFIHeadProfileInfo) info;
                com.google.gson.JsonObject rp = new com.google.gson.JsonObject();

                rp.addProperty("id", headPro.getID());
                rp.addProperty("date", headPro.getDate());
                if (headPro.getDescription() != null) {
                    rp.addProperty("desc", headPro.getDescription());
                }
                profileResults.add(rp);
            }
            profileParam.add("recent", profileResults);
        }

        return profileParam;
    }

    /* =========================
       Response Parser - parseHeadProfileCluster
       ========================= */
    public static ProfilePair parseHeadProfileCluster(final com.google.gson.JsonObject params) {
        try {
            ProfilePair sxProfile = null;

            // Returns null when results has no headProfileCluster object, the same value a
            // JsonParseException produces.
            com.google.gson.JsonObject response = params.getAsJsonObject("results");
            com.google.gson.JsonObject clusterObj = response.getAsJsonObject("headProfileCluster");
            if (clusterObj != null) {
                String sxUserId = SdkUtils.getStringFromJson("id", clusterObj);
                long sxTimestamp = SdkUtils.getLongFromJson("date", clusterObj);
                // The cluster's own entry starts with a null description; only recent entries
                // carry descriptions.
                SXFIHeadProfileInfo cachedHeadProfile = new SXFIHeadProfileInfo(sxUserId, null, sxTimestamp);

                ArrayList<SXFIHeadProfileInfo> coreHeadProfileList = new ArrayList<SXFIHeadProfileInfo>();
                com.google.gson.JsonArray headArray = clusterObj.getAsJsonArray("recent");

                int q = 0;
                // At most ten recent entries are read: with 15 in the array, q stops at 10 and
                // indexes 0 to 9 are kept.
                while (headArray != null && q < headArray.size()) {
                    if (q == 10) {
                        break;
                    }

                    String headUserId = SdkUtils.getStringFromJson("id", headArray.get(q).getAsJsonObject());
                    String headDesc = SdkUtils.getStringFromJson("desc", headArray.get(q).getAsJsonObject());
                    long headDate = SdkUtils.getLongFromJson("date", headArray.get(q).getAsJsonObject());
                    SXFIHeadProfileInfo cloudHead = new SXFIHeadProfileInfo(headUserId, headDesc, headDate);
                    coreHeadProfileList.add(cloudHead);

                    // When a recent entry equals the cluster entry by SXFIHeadProfileInfo.equals,
                    // that entry, with its description, replaces the description-less one; a later
                    // match overrides an earlier one.
                    if (cloudHead.equals(cachedHeadProfile)) {
                        cachedHeadProfile = cloudHead;
                    }

                    q += 1;
                }

                sxProfile = new ProfilePair(12, false);
                sxProfile.headProfile = cachedHeadProfile;
                sxProfile.recentProfiles = coreHeadProfileList;
            }

            return sxProfile;

        } catch (final com.google.gson.JsonParseException ex) {
            SdkUtils.logError("CloudAPIUserMgr", "Exception caught (134).");
            ex.printStackTrace();

            return null;
        }
    }

    /* =========================
       Response Parser - parseUserInfo
       ========================= */
    public static ProfileRecord parseUserInfo(final CloudApiManager manager, final com.google.gson.JsonObject jsonObj) {
        try {
            com.google.gson.JsonObject rp = jsonObj.getAsJsonObject("results");
            SdkUtils.logCloudDebug("CloudAPIUserMgr", "dataResult >" + rp);

            String uName = SdkUtils.getStringFromJson("email", rp);
            boolean isDisplayId = false;
            // The user name falls back from email to phone to displayId; usesDisplayId becomes
            // true whenever both email and phone are null or empty, even if displayId is empty
            // too.
            if (uName == null || uName.isEmpty()) {
                uName = SdkUtils.getStringFromJson("phone", rp);
            }
            if (uName == null || uName.isEmpty()) {
                uName = SdkUtils.getStringFromJson("displayId", rp);
                isDisplayId = true;
            }

            boolean userVerified = SdkUtils.getBooleanFromJson("verified", rp);
            String userFName = SdkUtils.getStringFromJson("firstName", rp);
            String userLName = SdkUtils.getStringFromJson("lastName", rp);
            String userCountry = SdkUtils.getStringFromJson("country", rp);

            com.google.gson.JsonObject consentObj = rp.getAsJsonObject("consent");
            // Promo consent stays false when the consent object is absent.
            boolean userConsentPromo = false;
            if (consentObj != null) {
                userConsentPromo = SdkUtils.getBooleanFromJson("promo", consentObj);
            }

            ArrayList<TokenWrapper> userProducts = new ArrayList<TokenWrapper>();
            com.google.gson.JsonArray prodArray = rp.getAsJsonArray("products");

            // Each product becomes a TokenWrapper holding only its code; a missing products array
            // logs Error (132) and leaves the list empty.
            if (prodArray != null) {
                int i = 0;
                while (i < prodArray.size()) {
                    SdkUtils.getStringFromJson("name", prodArray.get(i).getAsJsonObject());
                    String prodCode = SdkUtils.getStringFromJson("code", prodArray.get(i).getAsJsonObject());
                    SdkUtils.getStringFromJson("id", prodArray.get(i).getAsJsonObject());

                    TokenWrapper tw = new TokenWrapper(prodCode);
                    userProducts.add(tw);
                    i += 1;
                }
            } else {
                SdkUtils.logError("CloudAPIUserMgr", "Error (132).");
            }

            // Without an activate object the status stays "no" and the expiry 0.
            String userActiStatus = "no";
            long userActiExpiry = 0l;
            com.google.gson.JsonObject activateObj = rp.getAsJsonObject("activate");

            if (activateObj != null) {
                userActiStatus = SdkUtils.getStringFromJson("status", activateObj);
                userActiExpiry = SdkUtils.getLongFromJson("expiry", activateObj);
            }

            // Both sub-parsers reread the whole response from its results object; headProfilePair
            // is null when there is no cluster, and oauthAccounts is null if parseOAuthList hits a
            // JsonParseException.
            ProfilePair equalObj = parseHeadProfileCluster(jsonObj);
            ArrayList oauthObj = parseOAuthList(jsonObj);

            ProfileRecord rec = new ProfileRecord();
            rec.userName = uName;
            rec.verified = userVerified;
            rec.firstName = userFName;
            rec.lastName = userLName;
            rec.country = userCountry;
            rec.consentPromo = userConsentPromo;
            rec.products = userProducts;
            rec.activateStatus = userActiStatus;
            rec.activateExpiry = userActiExpiry;
            rec.headProfilePair = equalObj;
            rec.usesDisplayId = isDisplayId;
            rec.oauthAccounts = oauthObj;

            return rec;

        } catch (final com.google.gson.JsonParseException ex) {
            // A JsonParseException anywhere above yields null rather than a partly filled record.
            SdkUtils.logError("CloudAPIUserMgr", "Exception caught (133).");
            ex.printStackTrace();

            return null;
        }
    }

    /* =========================
       Response Parser - parseOAuthList
       ========================= */
    public static ArrayList parseOAuthList(final com.google.gson.JsonObject params) {
        ArrayList oauthList = new ArrayList();
        try {
            com.google.gson.JsonObject response = params.getAsJsonObject("results");
            // oauth is read as an object keyed by access type, so size() counts its keys, known or
            // not.
            com.google.gson.JsonObject oauthArray = response.getAsJsonObject("oauth");

            if (oauthArray != null) {
                int i = 0;
                // One pass per key: with oauth holding two known access types, index 0 takes the
                // first of them in getAllCases order and index 1 the second.
                while (i < oauthArray.size()) {
                    String key = "";
                    String value = "";

                    // For each index, the access types are scanned in the order getAllCases
                    // returns them, and the scan stops at the key present in oauthArray whose
                    // position among the present keys matches the index. An
                    // entry is added only when its userId is non-empty.
                    String[] accessCases = SocialLoginAccessType.getAllCases().toArray(new String[0]);
                    int found = 0;
                    for (String access: accessCases) {
                        key = access;
                        com.google.gson.JsonObject accessDict = oauthArray.getAsJsonObject(key);
                        if (accessDict != null) {
                            // found counts the present keys passed over; at i = 1 the first
                            // present key raises found to 1 and is skipped, and the second is
                            // used.
                            if (found < i) {
                                found += 1;
                                continue;
                            }
                            value = SdkUtils.getStringFromJson("userId", accessDict);
                            // userId must be non-null for length(); an empty userId adds nothing
                            // for this index, yet the scan still stops at the break below.
                            if (value.length() > 0 && key.length() > 0) {
                                SdkUtils.getStringFromJson("openId", accessDict);
                                TokenHolder th = new TokenHolder(value);
                                oauthList.add(th);
                            }
                            // The scan ends at the chosen key whether or not an entry was added;
                            // if oauth holds keys outside getAllCases, the higher indexes find no
                            // key and add nothing.
                            break;
                        }

                    }
                    i += 1;
                }

            } else {
                SdkUtils.logCloudDebug("CloudAPIUserMgr", "parseOAuthInfo> no outh");
            }

            // The list is empty when oauth is absent, and null is returned only on a
            // JsonParseException.
            return oauthList;


        } catch (final com.google.gson.JsonParseException ex) {
            SdkUtils.logError("CloudAPIUserMgr", "parseUserProductList> JsonParseException caught!");
            ex.printStackTrace();

            return null;
        }
    }

    /* =========================
       Response Parser - parseIsExistResult
       ========================= */
    public static boolean parseIsExistResult(final CloudApiManager manager, final com.google.gson.JsonObject jsonObj) {
        try {
            com.google.gson.JsonObject rp = jsonObj.getAsJsonObject("results");
            // Returns results.isExist; a JsonParseException also gives false, so it cannot be told
            // apart from a user who does not exist.
            return SdkUtils.getBooleanFromJson("isExist", rp);

        } catch (final com.google.gson.JsonParseException ex) {
            SdkUtils.logError("CloudAPIUserMgr", "Exception caught (139).");
            ex.printStackTrace();

            return false;
        }
    }

    /* =========================
       Response Parser - parseHeadProfileClusters
       ========================= */
    public static ArrayList parseHeadProfileClusters(final CloudApiManager manager, final com.google.gson.JsonObject params) {
        // allHeadProfiles keeps every parsed entry, sortedHeadProfiles is the returned list in its
        // final order, and vdlClusters holds descriptions already represented.
        ArrayList allHeadProfiles = new ArrayList();
        ArrayList sortedHeadProfiles = new ArrayList();
        ArrayList vdlClusters = new ArrayList();

        try {
            com.google.gson.JsonObject response = params.getAsJsonObject("results");
            com.google.gson.JsonArray rawArray = response.getAsJsonArray("headProfileClusters");

            if (rawArray != null) {
                int i = 0;
                while (i < rawArray.size()) {
                    String headID = SdkUtils.getStringFromJson("id", rawArray.get(i).getAsJsonObject());
                    String headDesc = SdkUtils.getStringFromJson("desc", rawArray.get(i).getAsJsonObject());
                    // The date comes from createdAt here, not from the date key the single-cluster
                    // parser reads, and mrrVer is read as a long.
                    long headDate = SdkUtils.getLongFromJson("createdAt", rawArray.get(i).getAsJsonObject());
                    long osType = SdkUtils.getLongFromJson("mrrVer", rawArray.get(i).getAsJsonObject());

                    SXFIHeadProfileInfo unifiedProfile = new SXFIHeadProfileInfo(headID, headDesc, headDate, 0L, "1", osType);
                    allHeadProfiles.add(unifiedProfile);
                    // Version 1 entries come first, in array order, and each of their descriptions
                    // is recorded once.
                    if (osType == 1) {
                        sortedHeadProfiles.add(unifiedProfile);
                        if (!vdlClusters.contains(headDesc)) {
                            vdlClusters.add(headDesc);
                        }
                    }
                    i += 1;
                }

                // Add old cluster ver 0
                long verOffset = 0;
                // verOffset starts at 0 and drops to -1 after one pass, so this loop runs exactly
                // once and handles version 0 entries; entries with any other version never reach
                // the result.
                while (verOffset > -1) {
                    ArrayList note = new ArrayList();
                    for (SXFIHeadProfileInfo hp: (ArrayList<SXFIHeadProfileInfo>) allHeadProfiles) {
                        SXFIHeadProfileInfo hpReg = (SXFIHeadProfileInfo) hp;
                        // A version 0 entry is kept only if no version 1 entry shares its
                        // description; for example A(desc x, v1), B(desc x, v0), C(desc y, v0) and
                        // D(desc y, v0) give [A, C, D].
                        if (hpReg.getMRRVer() == verOffset && !vdlClusters.contains(hpReg.getDescription())) {
                            sortedHeadProfiles.add(hpReg);
                            if (!note.contains(hpReg.getDescription())) {
                                note.add(hpReg.getDescription());
                            }
                        }
                    }
                    // Descriptions seen in this pass join vdlClusters only afterwards, so several
                    // version 0 entries with one description all stay, as C and D do above.
                    vdlClusters.addAll(note);
                    verOffset -= 1;
                }
            }

            return sortedHeadProfiles;


        } catch (final com.google.gson.JsonParseException ex) {
            SdkUtils.logError("CloudAPIUserMgr", "Exception caught (135).");
            ex.printStackTrace();

            // On a JsonParseException the entries sorted so far are returned instead of null.
            return sortedHeadProfiles;
        }
    }

    /* =========================
       Listener add and removal Mgmt
       ========================= */
    public final void addSessionClient(final NotifyTask listener) {
        synchronized (this.sessionClients) {
            // Adding is idempotent: a listener already present is not added again, and an error is
            // logged instead.
            if (!this.sessionClients.contains(listener)) {
                this.sessionClients.add(listener);

            } else {
                SdkUtils.logError("CloudAPIUserMgr", "Client is already registered before (150).");
            }
        }
    }

    public final void removeSessionClient(final NotifyTask listener) {
        synchronized (this.sessionClients) {
            // Removing a listener that is absent leaves the set unchanged and only logs an error.
            if (!this.sessionClients.contains(listener)) {
                SdkUtils.logError("CloudAPIUserMgr", "Client is already registered before (151).");

            } else {
                this.sessionClients.remove(listener);
            }
        }
    }

    public final void addAccountClient(final QrScanCallback listener) {
        synchronized (this.accountClients) {
            if (!this.accountClients.contains(listener)) {
                this.accountClients.add(listener);
            } else {
                SdkUtils.logError("CloudAPIUserMgr", "Client is already registered before (152).");
            }
        }
    }

    public final void removeAccountClient(final QrScanCallback listener) {
        synchronized (this.accountClients) {
            // Same absent-listener rule as removeSessionClient, with its own log code.
            if (!this.accountClients.contains(listener)) {
                SdkUtils.logError("CloudAPIUserMgr", "Client is already registered before (153).");

            } else {
                this.accountClients.remove(listener);
            }
        }
    }

    public final void addThirdPartyClient(final AccountResultHandler listener) {
        synchronized (this.thirdPartyClients) {
            if (!this.thirdPartyClients.contains(listener)) {
                this.thirdPartyClients.add(listener);
            } else {
                SdkUtils.logError("CloudAPIUserMgr", "Client is already registered before (154).");
            }
        }
    }

    public final void removeThirdPartyClient(final AccountResultHandler listener) {
        synchronized (this.thirdPartyClients) {
            if (!this.thirdPartyClients.contains(listener)) {
                SdkUtils.logError("CloudAPIUserMgr", "Client is already registered before (155).");

            } else {
                this.thirdPartyClients.remove(listener);
            }
        }
    }

    public final void addUserClient(final CloudResultListener listener) {
        synchronized (this.userClients) {
            if (!this.userClients.contains(listener)) {
                this.userClients.add(listener);

            } else {
                // A duplicate add here is logged at debug level, whereas the other add methods log
                // it as an error.
                SdkUtils.logCloudDebug("CloudAPIUserMgr", "Client is already registered before (142).");
            }
        }
    }

    public final void addHeadProfileClient(final UserProfileResultHandler listener) {
        synchronized (this.headProfileClients) {
            if (!this.headProfileClients.contains(listener)) {
                this.headProfileClients.add(listener);
            } else {
                SdkUtils.logError("CloudAPIUserMgr", "Client is already registered before (144).");
            }
        }
    }

    public final void addAuthClient(final CallbackDispatcher listener) {
        synchronized (this.authClients) {
            if (!this.authClients.contains(listener)) {
                this.authClients.add(listener);

            } else {
                SdkUtils.logError("CloudAPIUserMgr", "Client is already registered before (146).");
            }
        }
    }

    public final void removeAuthClient(final CallbackDispatcher listener) {
        synchronized (this.authClients) {
            if (!this.authClients.contains(listener)) {
                SdkUtils.logError("CloudAPIUserMgr", "Client is already registered before (147).");

            } else {
                this.authClients.remove(listener);
            }
        }
    }
}
