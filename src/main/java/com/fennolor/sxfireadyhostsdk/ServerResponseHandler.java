/*
 * Routes each server result callback to the manager held in target, and each override acts only on
 * the handler types it has a case for, ignoring any other. The usual path logs the status, hands
 * the request trace (or a "no network call" note) to the manager's debug listener, maps the raw
 * code with MiscUtils.mapErrorCode, then refines it from the server's status text. It then
 * notifies every pending listener of that request under the set's lock and clears the set, so each
 * registered callback fires once per response. A mapped 111 makes most account results call
 * handleUserLoggedOutOrExpired. The two password-reset results may instead resend the request to
 * another region's gateway and return early, using manager flags to allow only one resend.
 */
package com.fennolor.sxfireadyhostsdk;

import com.fennolor.sxfireadyhostsdk.interfaces.OnAccountVerificationListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCloudDbgMsgListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnQueryUserExistsCompleteListener;

import java.util.ArrayList;
import java.util.Set;

/**
 * Dispatches {@link CloudResultListener} callbacks to the manager passed as target.
 * The handler type selects the target: 0 {@link UserAccountManager}, 1 {@link BaseAccountMgr},
 * 2 {@link HostSdkState}, 3 {@link CloudDebugManager}.
 */
public final class ServerResponseHandler
        extends CloudResultListener {
    /**
     * Cast to a concrete manager inside each case, so it must match the class that handlerType
     * selects or the cast throws ClassCastException.
     */
    public final Object target;
    /**
     * Read by every override's switch; it is fixed at construction, so one instance always serves
     * a single manager type.
     */
    public final int handlerType;

    /**
     * Stores both values with no checks; a mismatched pair only fails later, when a callback casts
     * target.
     */
    public ServerResponseHandler(int handlerType, Object target) {
        this.handlerType = handlerType;
        this.target = target;
    }

    /**
     * Result of a user-exists query; only type 1 reacts, passing the mapped status, email and
     * exists flag to the query callbacks.
     */
    @Override
    public void onFlaggedRegionResult(int errorCode, boolean isFromCache, String email, boolean exists, ApiRequestInfo apiCallTrace, SXFIServerErrorInfo polledError, RegionType region) {
        // With no default branch, any handlerType other than 1 drops this result silently.
        switch (this.handlerType) {
            case 1: {
                Set<OnQueryUserExistsCompleteListener> set;
                BaseAccountMgr mgr = (BaseAccountMgr)this.target;
                SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "onQueryIsUserExists> status: " + errorCode + " userid: " + email, true);
                OnCloudDbgMsgListener ret = mgr.cloudDebugListener;
                if (ret != null) {
                    // When apiCallTrace is null the result came without a network call, so a fixed
                    // note replaces the trace text.
                    ret.onCloudDebugMsg(apiCallTrace != null ? apiCallTrace.toString() : "onQueryIsUserExists> no network call, data might have been retrieved previously\n");
                }
                // The raw code and the cache flag are turned into the SDK status code; unlike the
                // other account results, this path has no 111 logout check.
                int statusCode2 = MiscUtils.mapErrorCode(mgr.appContext, errorCode, isFromCache);
                Set<OnQueryUserExistsCompleteListener> set2 = set = mgr.queryUserExistsCallbacks;
                // Notifying and clearing inside one synchronized block means other code that locks
                // this same set cannot add or remove a callback in between; if a callback throws,
                // the clear is skipped and the set keeps its entries.
                synchronized (set2) {
                    for (OnQueryUserExistsCompleteListener callback : mgr.queryUserExistsCallbacks) {
                        callback.onQueryComplete(statusCode2, email, exists, polledError);
                    }
                    // Clearing after dispatch empties the set, so the next response reaches only
                    // callbacks registered after this one.
                    mgr.queryUserExistsCallbacks.clear();
                }
                break;
            }
        }
    }

    /**
     * Shared by two flows: type 2 answers HostSdkState's volumeListeners and type 1 answers
     * BaseAccountMgr's reset-password-with-token callbacks.
     */
    @Override
    public void onDataResult(int errorCode, ApiRequestInfo apiCallTrace, SXFIServerErrorInfo polledError, String status, boolean isFromCache) {
        switch (this.handlerType) {
            case 2: {
                Set<OnCompleteListener> set;
                HostSdkState state = (HostSdkState)this.target;
                int rc = MiscUtils.mapErrorCode(state.context, errorCode, isFromCache);
                // Only a mapped 101 is refined from the status text: "InvalidToken" gives 127,
                // "TokenExpired" gives 126, and any other text keeps 101. The null check keeps
                // equals from being called on a missing status.
                if (rc == 101 && status != null && !status.isEmpty()) {
                    rc = status.equals("InvalidToken") ? 127 : (status.equals("TokenExpired") ? 126 : rc);
                }
                // The HostSdkState path forwards no trace to a debug listener and makes no logout
                // check before notifying.
                Set<OnCompleteListener> set2 = set = state.volumeListeners;
                synchronized (set2) {
                    for (OnCompleteListener callback : state.volumeListeners) {
                        callback.onComplete(rc, polledError);
                    }
                    state.volumeListeners.clear();
                }
                break;
            }
            case 1: {
                Set<OnCompleteListener> set;
                BaseAccountMgr mgr = (BaseAccountMgr)this.target;
                SdkUtils.logCloudDebug("BaseSXFIAccountMgr", SdkUtils.resolveResourceString(errorCode, "onResetPasswordWithToken> status: "), true);
                OnCloudDbgMsgListener ret = mgr.cloudDebugListener;
                if (ret != null) {
                    ret.onCloudDebugMsg(apiCallTrace != null ? apiCallTrace.toString() : "onResetPasswordWithToken> no network call, data might have been retrieved previously\n");
                }
                int statusCode = MiscUtils.mapErrorCode(mgr.appContext, errorCode, isFromCache);
                // Because of the else-if, a 111 triggers the local logout and reaches listeners
                // unchanged, while the token text is checked only for 101.
                if (statusCode == 111) {
                    mgr.handleUserLoggedOutOrExpired();
                } else if (statusCode == 101 && status != null && !status.isEmpty()) {
                    statusCode = status.equals("InvalidToken") ? 127 : (status.equals("TokenExpired") ? 126 : statusCode);
                }
                Set<OnCompleteListener> set2 = set = mgr.resetPasswordListeners;
                synchronized (set2) {
                    for (OnCompleteListener callback : mgr.resetPasswordListeners) {
                        callback.onComplete(statusCode, polledError);
                    }
                    mgr.resetPasswordListeners.clear();
                }
                break;
            }
        }
    }

    /**
     * Passcode-verification result carrying the user name and retry count; types 2 and 1 notify
     * different listener sets with the same callback method.
     */
    @Override
    public void onNamedResult(int errorCode, boolean isFromCache, String userName, int retryCount, String rawStatus, ApiRequestInfo apiCallTrace, SXFIServerErrorInfo polledError) {
        switch (this.handlerType) {
            case 2: {
                Set<OnAccountVerificationListener> set;
                HostSdkState state = (HostSdkState)this.target;
                SdkUtils.logCloudDebug("BaseSXFIAccountMgr3rd", SdkUtils.resolveResourceString(errorCode, "onRequestResetPasswordToken> status: "), true);
                int rc = MiscUtils.mapErrorCode(state.context, errorCode, isFromCache);
                // For a mapped 101, "PasscodeExpired" becomes 123 and "InvalidPasscode" becomes
                // 122, and any other text keeps 101. Type 2 has no 111 handling, so a 111 passes
                // through as is.
                if (rc == 101 && rawStatus != null && !rawStatus.isEmpty()) {
                    rc = rawStatus.equals("PasscodeExpired") ? 123 : (rawStatus.equals("InvalidPasscode") ? 122 : rc);
                }
                // HostSdkState's firmwareListeners are the listener set for this verification
                // result.
                Set<OnAccountVerificationListener> set2 = set = state.firmwareListeners;
                synchronized (set2) {
                    for (OnAccountVerificationListener listener : state.firmwareListeners) {
                        listener.onVerifyResetPasswordPasscode(rc, userName, retryCount, polledError);
                    }
                    state.firmwareListeners.clear();
                }
                break;
            }
            // Same refinement as type 2, except that a 111 first logs the user out and then skips
            // the passcode text check.
            case 1: {
                Set<OnAccountVerificationListener> set;
                BaseAccountMgr mgr = (BaseAccountMgr)this.target;
                SdkUtils.logCloudDebug("BaseSXFIAccountMgr", SdkUtils.resolveResourceString(errorCode, "onRequestResetPasswordToken> status: "), true);
                OnCloudDbgMsgListener ret = mgr.cloudDebugListener;
                if (ret != null) {
                    ret.onCloudDebugMsg(apiCallTrace != null ? apiCallTrace.toString() : "onRequestResetPasswordToken> no network call, data might have been retrieved previously\n");
                }
                int statusCode = MiscUtils.mapErrorCode(mgr.appContext, errorCode, isFromCache);
                if (statusCode == 111) {
                    mgr.handleUserLoggedOutOrExpired();
                } else if (statusCode == 101 && rawStatus != null && !rawStatus.isEmpty()) {
                    statusCode = rawStatus.equals("PasscodeExpired") ? 123 : (rawStatus.equals("InvalidPasscode") ? 122 : statusCode);
                }
                Set<OnAccountVerificationListener> set2 = set = mgr.resetPasswordTokenCallbacks;
                synchronized (set2) {
                    for (OnAccountVerificationListener callback : mgr.resetPasswordTokenCallbacks) {
                        callback.onVerifyResetPasswordPasscode(statusCode, userName, retryCount, polledError);
                    }
                    mgr.resetPasswordTokenCallbacks.clear();
                }
            }
        }
    }

    /**
     * Delete-account result; only type 1 handles it.
     */
    @Override
    public void onSimpleResult(int errorCode, boolean isFromCache, ApiRequestInfo apiCallTrace, SXFIServerErrorInfo polledError) {
        switch (this.handlerType) {
            case 1: {
                Set<OnCompleteListener> set;
                BaseAccountMgr mgr = (BaseAccountMgr)this.target;
                SdkUtils.logCloudDebug("BaseSXFIAccountMgr", SdkUtils.resolveResourceString(errorCode, "onDeleteAccount> status: "), true);
                OnCloudDbgMsgListener ret = mgr.cloudDebugListener;
                if (ret != null) {
                    ret.onCloudDebugMsg(apiCallTrace != null ? apiCallTrace.toString() : "onDeleteAccount> no network call, data might have been retrieved previously\n");
                }
                int statusCode2 = MiscUtils.mapErrorCode(mgr.appContext, errorCode, isFromCache);
                // Both success (100) and 111 end the local session, so a successful deletion also
                // logs the user out before the delete callbacks run.
                if (statusCode2 == 100 || statusCode2 == 111) {
                    mgr.handleUserLoggedOutOrExpired();
                }
                Set<OnCompleteListener> set2 = set = mgr.deleteAccountCallbacks;
                synchronized (set2) {
                    for (OnCompleteListener callback : mgr.deleteAccountCallbacks) {
                        callback.onComplete(statusCode2, polledError);
                    }
                    mgr.deleteAccountCallbacks.clear();
                }
                break;
            }
        }
    }

    /**
     * Result of the verification-mail request; conversationId is logged as the email.
     */
    @Override
    public void onStringResult(int errorCode, ApiRequestInfo apiCallTrace, SXFIServerErrorInfo polledError, String conversationId, boolean isFromCache) {
        switch (this.handlerType) {
            case 1: {
                Set<OnCompleteListener> set;
                // Despite its name, statusCode holds the BaseAccountMgr target here; the mapped
                // code is statusCode2.
                BaseAccountMgr statusCode = (BaseAccountMgr)this.target;
                SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "onEmailVerificationMailerRequest> status: " + errorCode + " email: " + conversationId, true);
                OnCloudDbgMsgListener ret = statusCode.cloudDebugListener;
                if (ret != null) {
                    ret.onCloudDebugMsg(apiCallTrace != null ? apiCallTrace.toString() : "onEmailVerificationMailerRequest> no network call, data might have been retrieved previously\n");
                }
                int statusCode2 = MiscUtils.mapErrorCode(statusCode.appContext, errorCode, isFromCache);
                if (statusCode2 == 111) {
                    statusCode.handleUserLoggedOutOrExpired();
                }
                Set<OnCompleteListener> set2 = set = statusCode.emailVerificationCallbacks;
                synchronized (set2) {
                    for (OnCompleteListener callback : statusCode.emailVerificationCallbacks) {
                        callback.onComplete(statusCode2, polledError);
                    }
                    statusCode.emailVerificationCallbacks.clear();
                }
                break;
            }
        }
    }

    /**
     * Passcode-request result; replyEpochSec is logged as the passcode expiry and passed unchanged
     * to each callback.
     */
    @Override
    public void onIntResult(int errorCode, boolean isFromCache, int replyEpochSec, ApiRequestInfo apiCallTrace, SXFIServerErrorInfo polledError) {
        switch (this.handlerType) {
            case 1: {
                Set<OnAccountVerificationListener> set;
                BaseAccountMgr statusCode = (BaseAccountMgr)this.target;
                SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "onEmailVerificationPasscodeRequest> status: " + errorCode + ", passcodeExpiry: " + replyEpochSec, true);
                OnCloudDbgMsgListener ret = statusCode.cloudDebugListener;
                if (ret != null) {
                    ret.onCloudDebugMsg(apiCallTrace != null ? apiCallTrace.toString() : "onEmailVerificationPasscodeRequest> no network call, data might have been retrieved previously\n");
                }
                int statusCode2 = MiscUtils.mapErrorCode(statusCode.appContext, errorCode, isFromCache);
                if (statusCode2 == 111) {
                    statusCode.handleUserLoggedOutOrExpired();
                }
                Set<OnAccountVerificationListener> set2 = set = statusCode.passcodeCallbacks;
                synchronized (set2) {
                    for (OnAccountVerificationListener callback : statusCode.passcodeCallbacks) {
                        callback.onPasscodeRequest(statusCode2, replyEpochSec, polledError);
                    }
                    statusCode.passcodeCallbacks.clear();
                }
                break;
            }
        }
    }

    /**
     * Fetched user profile; no listener set is notified here, so the outcome reaches callers only
     * through handleSyncError.
     */
    @Override
    public void onObjectResult(int errorCode, boolean isFromCache, ProfileRecord profile, ApiRequestInfo apiCallTrace) {
        switch (this.handlerType) {
            case 1: {
                BaseAccountMgr mgr = (BaseAccountMgr)this.target;
                SdkUtils.logCloudDebug("BaseSXFIAccountMgr", SdkUtils.resolveResourceString(errorCode, "onGetUserData> status: "), true);
                OnCloudDbgMsgListener ret = mgr.cloudDebugListener;
                if (ret != null) {
                    ret.onCloudDebugMsg(apiCallTrace != null ? apiCallTrace.toString() : "onGetUserData> no network call, data might have been retrieved previously\n");
                }
                int statusCode = MiscUtils.mapErrorCode(mgr.appContext, errorCode, isFromCache);
                // Only on 100 is the profile merged into userInfo and the updated object persisted
                // through LocalCacheStore; a null userInfo skips both steps and only logs an
                // error.
                if (statusCode == 100) {
                    if (mgr.userInfo != null) {
                        mgr.userInfo.updateUserInfo(mgr.appContext, profile);
                        LocalCacheStore.getInstance().saveUserInfo(mgr.appContext, mgr.jsonConverter, mgr.userInfo);
                    } else {
                        SdkUtils.logError("BaseSXFIAccountMgr", "Null pointer (217).");
                    }
                }
                // Called for every mapped status, success included, tagged with 2 so the manager
                // can tell which sync step finished.
                mgr.handleSyncError(statusCode, 2);
            }
        }
    }

    /**
     * Result of adding a product to the user; on success the user's product list and activation
     * state are refreshed before callbacks run.
     */
    @Override
    public void onProductResult(int errorCode, boolean isFromCache, UserStateMgr product, ApiRequestInfo apiCallTrace, SXFIServerErrorInfo polledError) {
        switch (this.handlerType) {
            case 1: {
                Set<OnCompleteListener> set;
                BaseAccountMgr mgr = (BaseAccountMgr)this.target;
                SdkUtils.logCloudDebug("BaseSXFIAccountMgr", SdkUtils.resolveResourceString(errorCode, "onAddProductToUser> status: "), true);
                OnCloudDbgMsgListener ret = mgr.cloudDebugListener;
                if (ret != null) {
                    ret.onCloudDebugMsg(apiCallTrace != null ? apiCallTrace.toString() : "onAddProductToUser> no network call, data might have been retrieved previously\n");
                }
                int statusCode2 = MiscUtils.mapErrorCode(mgr.appContext, errorCode, isFromCache);
                if (statusCode2 == 100) {
                    // Both userInfo and product must be non-null; otherwise only an error is
                    // logged, yet the callbacks still receive 100 below.
                    if (mgr.userInfo != null && product != null) {
                        mgr.userInfo.updateUserProductList((ArrayList)product._tokens);
                        // Activation status and expiry are updated only when the server sent
                        // status text; the product list is replaced either way.
                        if (product.authStatusText != null) {
                            mgr.userInfo.updateUserActivationStatus(product.authStatusText, product.expiry);
                        }
                        LocalCacheStore.getInstance().saveUserInfo(mgr.appContext, mgr.jsonConverter, mgr.userInfo);
                    } else {
                        SdkUtils.logError("BaseSXFIAccountMgr", "Null pointer (222).");
                    }
                } else if (statusCode2 == 111) {
                    SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "onAddProductToUser> unauthorized access, user has expired!", true);
                    mgr.handleUserLoggedOutOrExpired();
                }
                Set<OnCompleteListener> set2 = set = mgr.addProductCallbacks;
                synchronized (set2) {
                    for (OnCompleteListener callback : mgr.addProductCallbacks) {
                        callback.onComplete(statusCode2, polledError);
                    }
                    mgr.addProductCallbacks.clear();
                }
                break;
            }
        }
    }

    /**
     * Email-verification-by-passcode result; a mapped 111 logs the user out, then every
     * verifyEmailCallbacks entry is notified and the set is cleared.
     */
    @Override
    public void onOutcomeResult(int errorCode, boolean isFromCache, ApiRequestInfo apiCallTrace, SXFIServerErrorInfo polledError) {
        switch (this.handlerType) {
            case 1: {
                Set<OnAccountVerificationListener> set;
                BaseAccountMgr statusCode = (BaseAccountMgr)this.target;
                SdkUtils.logCloudDebug("BaseSXFIAccountMgr", SdkUtils.resolveResourceString(errorCode, "onVerifyEmailWithPasscode> status: "), true);
                OnCloudDbgMsgListener ret = statusCode.cloudDebugListener;
                if (ret != null) {
                    ret.onCloudDebugMsg(apiCallTrace != null ? apiCallTrace.toString() : "onVerifyEmailWithPasscode> no network call, data might have been retrieved previously\n");
                }
                int statusCode2 = MiscUtils.mapErrorCode(statusCode.appContext, errorCode, isFromCache);
                if (statusCode2 == 111) {
                    statusCode.handleUserLoggedOutOrExpired();
                }
                Set<OnAccountVerificationListener> set2 = set = statusCode.verifyEmailCallbacks;
                synchronized (set2) {
                    for (OnAccountVerificationListener callback : statusCode.verifyEmailCallbacks) {
                        callback.onVerifyEmailWithPasscode(statusCode2, polledError);
                    }
                    statusCode.verifyEmailCallbacks.clear();
                }
                break;
            }
        }
    }

    /**
     * Personal HPC list fetch; like the profile fetch, it reports only through handleSyncError and
     * notifies no listener set.
     */
    @Override
    public void onListResult(int errorCode, boolean isFromCache, ArrayList items, ApiRequestInfo apiCallTrace) {
        switch (this.handlerType) {
            case 1: {
                BaseAccountMgr mgr = (BaseAccountMgr)this.target;
                SdkUtils.logCloudDebug("BaseSXFIAccountMgr", SdkUtils.resolveResourceString(errorCode, "onGetUserPersonalHPCList> status: "), true);
                OnCloudDbgMsgListener ret = mgr.cloudDebugListener;
                if (ret != null) {
                    ret.onCloudDebugMsg(apiCallTrace != null ? apiCallTrace.toString() : "onGetUserPersonalHPCList> no network call, data might have been retrieved previously\n");
                }
                int statusCode2 = MiscUtils.mapErrorCode(mgr.appContext, errorCode, isFromCache);
                // On 100 the stored list is replaced and saved; a null userInfo is skipped without
                // any error log.
                if (statusCode2 == 100) {
                    if (mgr.userInfo != null) {
                        mgr.userInfo.updateUserPersonalHPCList(items);
                        LocalCacheStore.getInstance().saveUserInfo(mgr.appContext, mgr.jsonConverter, mgr.userInfo);
                    }
                }
                // Runs for every status, tagged with 6 to mark this sync step.
                mgr.handleSyncError(statusCode2, 6);
            }
        }
    }

    /**
     * Password-change result; it notifies passwordChangedCallbacks after any status adjustment.
     */
    @Override
    public void onStatusResult(int errorCode, boolean isFromCache, ApiRequestInfo apiCallTrace, SXFIServerErrorInfo polledError) {
        switch (this.handlerType) {
            case 1: {
                Set<OnCompleteListener> set;
                BaseAccountMgr statusCode = (BaseAccountMgr)this.target;
                SdkUtils.logCloudDebug("BaseSXFIAccountMgr", SdkUtils.resolveResourceString(errorCode, "onPasswordChanged> status: "), true);
                OnCloudDbgMsgListener ret = statusCode.cloudDebugListener;
                if (ret != null) {
                    ret.onCloudDebugMsg(apiCallTrace != null ? apiCallTrace.toString() : "onPasswordChanged> no network call, data might have been retrieved previously\n");
                }
                int statusCode2 = MiscUtils.mapErrorCode(statusCode.appContext, errorCode, isFromCache);
                if (statusCode2 == 111) {
                    statusCode.handleUserLoggedOutOrExpired();
                } else if (statusCode2 == 101 && errorCode == 400) {
                    statusCode2 = 108;
                }
                Set<OnCompleteListener> set2 = set = statusCode.passwordChangedCallbacks;
                synchronized (set2) {
                    for (OnCompleteListener callback : statusCode.passwordChangedCallbacks) {
                        callback.onComplete(statusCode2, polledError);
                    }
                    statusCode.passwordChangedCallbacks.clear();
                }
                break;
            }
        }
    }

    /**
     * Password-reset mail result; both cases may resend the request once to another region before
     * notifying, and both turn a 101 from raw 400 into 117.
     */
    @Override
    public void onRegionNameResult(int errorCode, boolean isFromCache, String userId, ApiRequestInfo apiCallTrace, SXFIServerErrorInfo polledError, RegionType region) {
        switch (this.handlerType) {
            case 3: {
                Set<ListenerNotifier> set;
                CloudDebugManager mgr = (CloudDebugManager)this.target;
                SdkUtils.logCloudDebug("UserLoginResetPasswordMgr", "onPasswordResetMailerRequest> status: " + errorCode + " userid: " + userId);
                OnCloudDbgMsgListener ret = mgr.listener;
                if (ret != null) {
                    ret.onCloudDebugMsg(apiCallTrace != null ? apiCallTrace.toString() : "onPasswordResetMailerRequest> no network call, data might have been retrieved previously\n");
                }
                int rc = MiscUtils.mapErrorCode(mgr.context, errorCode, isFromCache);
                // A raw errorCode of 400 that maps to 101 becomes 117, the only status that can
                // start the region retry below.
                if (rc == 101 && errorCode == 400) {
                    rc = 117;
                }
                // Retry needs stored verificationInfo, a 117 and a known region. If the first
                // failure came from CN, pendingInit is set, the gateway is switched with null and
                // the mail is resent using the pair stored in verificationInfo. The method then
                // returns without notifying, so listeners wait for the resent response to come
                // back here.
                if (mgr.verificationInfo != null && rc == 117 && region != null) {
                    if (region == RegionType.CN && !mgr.pendingInit) {
                        SdkUtils.switchGateway(null);
                        mgr.pendingInit = true;
                        String login = mgr.verificationInfo.key;
                        String password = mgr.verificationInfo.value;
                        // The stored value is passed before the key, the reverse of the passcode
                        // resend in onRegionResult; the final false differs from the true used by
                        // case 0.
                        CloudApiManager.getInstance().requestPasswordResetMailer(password, login, RetrofitMgr.getInstance().getRetrofit(), false);
                        return;
                    }
                    // A second 117 after a retry switches the gateway back to CN's country code
                    // before failing the listeners.
                    if (mgr.pendingInit) {
                        SdkUtils.switchGateway(RegionType.CN.getCountryCode());
                    }
                }
                // Listeners are reached only once no retry is pending, then pendingInit and
                // verificationInfo are reset so the next request may retry again.
                set = mgr.listeners;
                synchronized (set) {
                    for (ListenerNotifier l : mgr.listeners) {
                        l.notifyComplete(rc, polledError);
                    }
                    mgr.listeners.clear();
                }
                mgr.pendingInit = false;
                mgr.verificationInfo = null;
                break;
            }
            // UserAccountManager path: no trace goes to a debug listener, and the retry target is
            // computed from the failing region rather than a global gateway switch.
            case 0: {
                Set<ListenerNotifier> set;
                UserAccountManager mgr = (UserAccountManager)this.target;
                SdkUtils.logCloudDebug("UserLoginResetPassword3rdPartyMgr", "onPasswordResetMailerRequest> status: " + errorCode + " userid: " + userId);
                int statusCode = MiscUtils.mapErrorCode(mgr.context, errorCode, isFromCache);
                if (statusCode == 101 && errorCode == 400) {
                    statusCode = 117;
                }
                // Retry only when the response region equals the region the manager stored and
                // isSocialLogin is still false; setting that flag first limits each request to one
                // resend. Example: mgr.region CN, response region CN with 117, so the mail is
                // resent through the GLOBAL gateway.
                if (mgr.info != null && statusCode == 117 && region != null && mgr.region != null && mgr.region == region && !mgr.isSocialLogin) {
                    RegionType retryRegion;
                    mgr.isSocialLogin = true;
                    // CN maps to GLOBAL, and any other region, not only GLOBAL, maps to CN.
                    RegionType regionType = region == RegionType.CN ? RegionType.GLOBAL : RegionType.CN;
                    retryRegion = regionType;
                    String userKey = mgr.info.key;
                    String mailer = mgr.info.value;
                    boolean enabled = mgr.isEnabled;
                    // The resend builds a client for the gateway URL of retryRegion under the
                    // stored isEnabled flag, rather than using the default client, and returns so
                    // listeners hear only the resent outcome.
                    CloudApiManager.getInstance().requestPasswordResetMailer(mailer, userKey, RetrofitMgr.getInstance().getRetrofitForHost(SdkUtils.getGatewayUrl(enabled, retryRegion)), true);
                    return;
                }
                set = mgr.listeners;
                synchronized (set) {
                    for (ListenerNotifier l : mgr.listeners) {
                        l.notifyComplete(statusCode, polledError);
                    }
                    mgr.listeners.clear();
                }
                // After notifying, the retry flag, stored request and region are reset so a later
                // request starts fresh.
                mgr.isSocialLogin = false;
                mgr.info = null;
                mgr.region = null;
            }
        }
    }

    /**
     * Password-reset passcode request result; listeners also receive the retry time and the region
     * that answered.
     */
    @Override
    public void onRegionResult(int statusCode, boolean isFromCache, int retryTimeSecs, String maskedData, ApiRequestInfo apiCallTrace, SXFIServerErrorInfo polledError, RegionType region) {
        switch (this.handlerType) {
            case 3: {
                Set<ListenerNotifier> set;
                CloudDebugManager mgr = (CloudDebugManager)this.target;
                SdkUtils.logCloudDebug("UserLoginResetPasswordMgr", SdkUtils.resolveResourceString(statusCode, "onPasswordResetPasscodeRequest> status: "));
                OnCloudDbgMsgListener ret = mgr.listener;
                if (ret != null) {
                    ret.onCloudDebugMsg(apiCallTrace != null ? apiCallTrace.toString() : "onPasswordResetPasscodeRequest> no network call, data might have been retrieved previously\n");
                }
                int rc = MiscUtils.mapErrorCode(mgr.context, statusCode, isFromCache);
                // Only a mapped 101 whose text is exactly "ValidationError" becomes 117; other
                // text keeps 101.
                if (rc == 101 && maskedData != null && !maskedData.isEmpty() && maskedData.equals("ValidationError")) {
                    rc = 117;
                }
                // Same one-retry scheme as the mail request, guarded by initialized: a CN failure
                // switches the gateway with null and resends, and a second failure restores CN
                // before notifying.
                if (rc == 117 && mgr.resetCredentials != null && region != null) {
                    if (region == RegionType.CN && !mgr.initialized) {
                        SdkUtils.switchGateway(null);
                        mgr.initialized = true;
                        String login = mgr.resetCredentials.key;
                        String password = mgr.resetCredentials.value;
                        // Here the key is passed before the value, the reverse of the mailer
                        // resend.
                        CloudApiManager.getInstance().requestPasswordReset(login, password, RetrofitMgr.getInstance().getRetrofit(), false);
                        return;
                    }
                    if (mgr.initialized) {
                        SdkUtils.switchGateway(RegionType.CN.getCountryCode());
                    }
                }
                set = mgr.listeners;
                synchronized (set) {
                    for (ListenerNotifier l : mgr.listeners) {
                        l.onPasscodeRequest(rc, retryTimeSecs, region, polledError);
                    }
                    mgr.listeners.clear();
                }
                // Reset after notifying so the next passcode request can retry once again.
                mgr.initialized = false;
                mgr.resetCredentials = null;
                break;
            }
            case 0: {
                Set<ListenerNotifier> set;
                UserAccountManager mgr = (UserAccountManager)this.target;
                SdkUtils.logCloudDebug("UserLoginResetPassword3rdPartyMgr", SdkUtils.resolveResourceString(statusCode, "onPasswordResetPasscodeRequest> status: "));
                int rc = MiscUtils.mapErrorCode(mgr.context, statusCode, isFromCache);
                if (rc == 101 && maskedData != null && !maskedData.isEmpty() && maskedData.equals("ValidationError")) {
                    rc = 117;
                }
                // Retry only when the response region matches mgr.region and isProcessing is
                // false; CN retries against GLOBAL, any other region against CN, with isProcessing
                // set first so the resent response is delivered instead of looping.
                if (rc == 117 && mgr.callbackHolder != null && region != null && mgr.region != null && mgr.region == region && !mgr.isProcessing) {
                    RegionType retryRegion = region == RegionType.CN ? RegionType.GLOBAL : RegionType.CN;
                    mgr.isProcessing = true;
                    String login = mgr.callbackHolder.key;
                    String password = mgr.callbackHolder.value;
                    boolean enabled = mgr.isEnabled;
                    // The return leaves listeners waiting; the resent response comes back through
                    // this method with isProcessing set and is delivered to them.
                    CloudApiManager.getInstance().requestPasswordReset(login, password, RetrofitMgr.getInstance().getRetrofitForHost(SdkUtils.getGatewayUrl(enabled, retryRegion)), true);
                    return;
                }
                set = mgr.listeners;
                synchronized (set) {
                    for (ListenerNotifier l : mgr.listeners) {
                        l.onPasscodeRequest(rc, retryTimeSecs, region, polledError);
                    }
                    mgr.listeners.clear();
                }
                // Besides clearing the retry state, this case also resets isEnabled to true, which
                // the mail-request case does not do.
                mgr.isProcessing = false;
                mgr.callbackHolder = null;
                mgr.isEnabled = true;
            }
        }
    }
}
