/*
 * Routes account callbacks by the integer kind to a manager held as an untyped target: kind 0
 * handles registration results for a BaseAccountMgr, and kind 1 handles login results for a
 * CloudDebugManager. Both paths run in the same order. They send the request trace to the optional
 * debug listener, unregister the manager's auth client from CloudApiManager, map the status
 * through MiscUtils.mapErrorCode, and refine the code from the server error string. They then
 * notify and clear the manager's listener set under its lock. The login path can instead start one
 * retry through another gateway, using the manager's enabled flag and saved RetrofitMgr to
 * remember that a retry is under way.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Intent;

import com.fennolor.sxfireadyhostsdk.interfaces.OnCloudDbgMsgListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnUserLoginCompleteListener;

import java.util.Set;

/**
 * kind selects the behaviour. 0 expects a CloudDebugManager target and acts only in
 * onRegisterResult. 1 expects a CloudDebugManager target and acts only in onLoginResult. Every
 * other pairing does nothing.
 */
public final class CallbackDispatcher {
    /**
     * Selects the branch taken in each callback; fixed at construction.
     */
    public final int kind;
    /**
     * Cast to the concrete manager only inside the matching branch, so a wrong type shows up as a
     * ClassCastException when the callback fires, not at construction.
     */
    public final Object target;

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void onRegisterResult(int registrationStatus, boolean gigyaLinkRequired, String email, String userToken, String errorCode, ProfileRecord requestInfo, ApiRequestInfo trace, SXFIServerErrorInfo info) {
        switch (kind) {
            case 0:
                BaseAccountMgr manager = (BaseAccountMgr) this.target;
                OnCloudDbgMsgListener debugListener = manager.cloudDebugListener;
                if (debugListener != null)
                    debugListener.onCloudDebugMsg(trace != null ? trace.toString() : "onRegister> no network call, data might have been retrieved previously\n");
                CloudApiManager.getInstance().removeAuthClient(manager.headProfileHelper);
                // Only 100 and 101 are acted on below; any other mapped code reaches the listeners
                // unchanged.
                int result = MiscUtils.mapErrorCode(manager.appContext, registrationStatus, gigyaLinkRequired);

                // On 100 the token and email are packed into an Intent and handed to
                // handleLoginIntent with the profile record before the listeners are told.
                if (result == 100) {
                    Intent intent = new Intent();
                    intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", userToken);
                    intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_EMAIL", email);
                    manager.handleLoginIntent(intent, requestInfo);
                } else if (result == 101) {
                    // Refines a generic 101 from the server's error string; a null or empty
                    // string, ValidationError or an unlisted string leave it at 101. For example
                    // errorCode "PasscodeExpired" turns 101 into 123.
                    if (errorCode != null && !errorCode.isEmpty()) {
                        switch (errorCode) {
                            case "ValidationError":
                                break;
                            case "DuplicatedUser":
                                result = 114;
                                break;
                            case "InvalidOauthToken":
                                result = 115;
                                break;
                            case "InvalidOauthAccessType":
                                result = 116;
                                break;
                            case "InvalidMobileNumber":
                                result = 119;
                                break;
                            case "UnsupportedCountry":
                                result = 120;
                                break;
                            case "InvalidPasscode":
                                result = 122;
                                break;
                            case "PasscodeExpired":
                                result = 123;
                                break;
                        }
                    }
                }

                // Every listener gets the same result, userInfo and error info while the set is
                // locked. The set is then emptied, so each waiting caller is answered once and
                // later requests must register again.
                synchronized (manager.logoutListeners) {
                    for (OnUserLoginCompleteListener r : (Set<OnUserLoginCompleteListener>) manager.logoutListeners) {
                        r.onComplete(result, manager.userInfo, info);
                    }
                    manager.logoutListeners.clear();
                }

                break;
            case 1:
                break;
        }
    }

    public void onLoginResult(int code, boolean expirationStatus, String userId, String userToken, String errorCode, ApiRequestInfo trace, SXFIServerErrorInfo info, RegionType region) {
        switch (kind) {
            case 0:
                break;
            case 1:
                CloudDebugManager manager = (CloudDebugManager) this.target;
                OnCloudDbgMsgListener debugListener = manager.listener;
                if (debugListener != null)
                    debugListener.onCloudDebugMsg(trace != null ? trace.toString() : "onLogin> no network call, data might have been retrieved previously\n");
                CloudApiManager.getInstance().removeAuthClient(manager.callbackDispatcher);
                int res = MiscUtils.mapErrorCode(manager.context, code, expirationStatus);

                // Only a mapped 101 is refined. A raw 400 first becomes 108, then a known error
                // string overrides it: code 400 with "UserNotFound" ends as 117, while code 400
                // with an unlisted string stays 108.
                switch (res) {
                    case 101:
                        if (code == 400) {
                            res = 108;
                        }
                        if (errorCode != null && !errorCode.isEmpty()) {
                            switch (errorCode) {
                                case "InvalidOauthToken":
                                    res = 115;
                                    break;
                                case "InvalidOauthAccessType":
                                    res = 116;
                                    break;
                                case "UserNotFound":
                                    res = 117;
                                    break;
                            }
                        }
                        break;
                }

                if (res == 117) {
                    // user not found in CN: retry once through the default gateway
                    if (manager.retrofitMgr != null
                            && region != null
                            && region == RegionType.CN
                            && !manager.enabled) {
                        // The gateway is switched before the dispatcher is re-registered and the
                        // request resent, so the retried loginSocial goes through the gateway
                        // chosen for null.
                        SdkUtils.switchGateway(null);
                        // Marks the retry as taken; if its result is 117 again the guard fails,
                        // and the CN gateway is restored below instead of looping.
                        manager.enabled = true;
                        RetrofitMgr c = manager.retrofitMgr;
                        // The saved social-login arguments are read back from RetrofitMgr's fields
                        // as Strings and passed to loginSocial in a different order: uid,
                        // gwRegion, email, accessToken, accessTokenSecret.
                        String uid = (String) c.factory;
                        String accessToken = (String) c.client;
                        String accessTokenSecret = (String) c.defaultRetrofit;
                        String email = (String) c.namedRetrofit;
                        String gwRegion = (String) c.callback;
                        CloudApiManager apiManager = CloudApiManager.getInstance();
                        // Re-adds the dispatcher removed above so it receives the retry's result.
                        apiManager.addAuthClient(manager.callbackDispatcher);
                        apiManager.loginSocial(uid, gwRegion, email, accessToken, accessTokenSecret);
                        // Returning here leaves the listener set untouched, so callers are
                        // answered only after the retry completes.
                        return;
                    }
                    // With enabled set, the retry gateway is active, so CN's country code is
                    // switched back in before the final 117 is reported.
                    if (manager.enabled) {
                        SdkUtils.switchGateway(RegionType.CN.getCountryCode());
                    }
                }

                synchronized (manager.listeners) {
                    for (ListenerNotifier r : (Set<ListenerNotifier>) manager.listeners) {
                        r.onLoginComplete(res, userId, userToken, info, region);
                    }
                    manager.listeners.clear();
                }

                // Resetting the flag and saved arguments after notifying lets the next login start
                // with a fresh retry allowance.
                manager.enabled = false;
                manager.retrofitMgr = null;
                break;
        }
    }

    /**
     * onRegionUpdate and onSessionUpdate have empty bodies whatever the kind.
     */
    public final void onRegionUpdate(int code, boolean timerFired, String userId, String userToken, String errorCode, ProfileRecord requestInfo, ApiRequestInfo trace, SXFIServerErrorInfo info) {

    }

    public final void onSessionUpdate(int code, boolean timerFired, String userId, String userToken, String errorCode, ApiRequestInfo trace, SXFIServerErrorInfo info, RegionType region) {

    }
}
