/*
 * Receives the results of account cloud calls (sign-up, login, user info, personal head-profile
 * list, account change) and turns each into an SDK error code and listener notifications on the
 * object held in target. Each result method maps the HTTP code and success flag through
 * MiscUtils.mapErrorCode and refines the generic code 101 from the server's errorType where it
 * can. It then calls every listener in the matching list under that list's lock and clears the
 * list, so each registration hears one result. For kind 0, a successful user-info result starts a
 * personal-list request, and a successful personal-list result pushes the head-profile cluster
 * with firmwareCallback registered. The stub methods have empty bodies.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.content.Intent;

import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnUserLoginCompleteListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One callback class whose behaviour is chosen by kind. Each method acts only for the kinds it
 * lists and ignores the rest. target is cast to HostSdkState for kinds 0 to 3 and to
 * UserAccountManager for kind 4, so a mismatched pair throws ClassCastException.
 */
public final class AccountResultHandler {
    /**
     * Selects which result methods act and how target is cast: 1 is sign-up, 2 and 4 are login, 0
     * is user info and personal list, and 3 is account change.
     */
    public final int kind;
    public final Object target;

    public AccountResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Acts for kind 1 only. It unregisters the state's headProfileCallback from CloudApiManager,
     * maps the result to a code, and hands an SXFIUserInfo built from userId, token and region to
     * every login listener. The user info is built and sent even when the code reports failure, so
     * listeners must check the code first.
     */
    public void onSignUpComplete(int httpResCode, boolean msgResIsSuccess,
                                 String userId,
                                 String access_token, String errorType,
                                 SXFIServerErrorInfo errorInfo,
                                 RegionType region) {
        switch (kind) {
            case 1:
                CloudApiManager.getInstance().removeThirdPartyClient(((HostSdkState) target).headProfileCallback);
                int errorCode = MiscUtils.mapErrorCode(((HostSdkState) target).context, httpResCode, msgResIsSuccess);
                // Only the generic 101 is refined, and a null or empty errorType leaves it at 101.
                // For example, 101 with "DuplicatedUser" becomes 114, while "ValidationError" or
                // any unlisted string stays 101.
                if (errorCode == 101) {
                    if (errorType != null && !errorType.isEmpty()) {
                        switch (errorType) {
                            case "DuplicatedUser":
                                errorCode = 114;
                                break;
                            case "InvalidOauthAccessType":
                                errorCode = 116;
                                break;
                            case "InvalidOauthToken":
                                errorCode = 115;
                                break;
                            case "InvalidMobileNumber":
                                errorCode = 119;
                                break;
                            case "UnsupportedCountry":
                                errorCode = 120;
                                break;
                            case "InvalidPasscode":
                                errorCode = 122;
                                break;
                            case "PasscodeExpired":
                                errorCode = 123;
                                break;
                            case "ValidationError":
                            default:
                                errorCode = 101;
                        }
                    }
                }
                SXFIUserInfo userInfo = new SXFIUserInfo(userId, access_token);
                userInfo.setUserRegion(region);
                // Clearing after the loop means each registered listener hears only this one
                // result.
                synchronized (((HostSdkState) target).loginListeners) {
                    for (OnUserLoginCompleteListener listener : ((HostSdkState) target).loginListeners) {
                        listener.onComplete(errorCode, userInfo, errorInfo);
                    }
                    ((HostSdkState) target).loginListeners.clear();
                }
                break;
            default:
        }
    }

    public final void onSignUpStub(int r, boolean b, String s, String s1, String s2, SXFIServerErrorInfo se, RegionType region) {}

    /**
     * Acts for kind 0 only. A code other than 100 goes to every user-info listener, and the list
     * is then cleared. On 100 no listener is called here. Instead, the cached userInfo is updated
     * and, if it has a resource host, the personal head-profile list is requested with the user's
     * token.
     */
    public void onUserInfoComplete(int httpResCode, boolean msgResIsSuccess,
                                   ProfileRecord userInfoMessage,
                                   SXFIServerErrorInfo errorInfo) {
        switch (kind) {
            case 0:
                int errorCode = MiscUtils.mapErrorCode(((HostSdkState) target).context, httpResCode, msgResIsSuccess);
                if (errorCode != 100) {
                    synchronized (((HostSdkState) target).userInfoListeners) {
                        for (OnCompleteListener listener : ((HostSdkState) target).userInfoListeners) {
                            listener.onComplete(errorCode, errorInfo);
                        }
                        ((HostSdkState) target).userInfoListeners.clear();
                    }
                    break;
                }

                // With no cached userInfo, an empty resource, or a request already in flight, the
                // method ends without notifying anyone.
                if (((HostSdkState) target).userInfo != null) {
                    ((HostSdkState) target).userInfo.updateUserInfo(((HostSdkState) target).context, userInfoMessage);
                    String accessToken = ((HostSdkState) target).userInfo.getUserToken();
                    String resource = ((HostSdkState) target).userInfo.getURLResource();

                    if (resource != null && !resource.isEmpty()) {
                        final CloudApiManager cloudApiManager = CloudApiManager.getInstance();
                        // The registering flag blocks a second concurrent personal-list request
                        // and is set just before enqueueing.
                        if (!cloudApiManager.registering) {
                            // Without network no request is made. Every registered third-party
                            // client instead gets onPersonalListComplete with code -1 and failure,
                            // so each completes through its own failure handling.
                            if (!MiscUtils.isNetworkAvailable(cloudApiManager.context)) {
                                cloudApiManager.registering = false;
                                synchronized (cloudApiManager.thirdPartyClients) {
                                    for (AccountResultHandler handler : cloudApiManager.thirdPartyClients) {
                                        handler.onPersonalListComplete(-1, false, accessToken, null, null);
                                    }
                                }
                            } else {
                                cloudApiManager.registering = true;
                                // Retrofit is built for the user's resource host. The request's
                                // URL and method are captured in ApiRequestInfo for tracing before
                                // enqueue, and the callback carries the access token.
                                retrofit2.Call<com.google.gson.JsonObject> apiCall = ((UserApi) RetrofitMgr.getInstance().getRetrofitForHost(resource).create(UserApi.class))
                                        .getPersonalHeadProfileCluster(SdkUtils.cachedToken, accessToken, 1L);
                                okhttp3.Request request = apiCall.request();
                                ApiRequestInfo trace = new ApiRequestInfo("perform3rdPartyGetUserPersonalList", request.url().toString(), request.method());
                                apiCall.enqueue(new CloudApiCallback2(cloudApiManager, trace, accessToken, 3));
                            }
                        }
                    }
                }
                break;
            default:
        }
    }

    public final void onUserInfoStub(int r, boolean b, ProfileRecord userInfoMessage, SXFIServerErrorInfo se) {}

    public final void onPersonalListStub(int r, boolean b, String s, ArrayList l, SXFIServerErrorInfo se) {}

    /**
     * Kind 2 notifies the state's head-profile listeners. Kind 4 notifies the UserAccountManager's
     * listeners and may retry in the other region. Both refine 101, but differently: kind 2 turns
     * any HTTP 400 into 108 before reading errorType, while kind 4 lets a listed errorType win and
     * uses 108 only as the fallback. For example, 400 with "UserNotFound" gives 108 for kind 2 and
     * 117 for kind 4.
     */
    public void onLoginComplete(int httpResCode, boolean msgResIsSuccess,
                                String userId,
                                String access_token, String errorType,
                                SXFIServerErrorInfo errorInfo,
                                RegionType region) {
        switch (kind) {
            case 2:
                CloudApiManager.getInstance().removeThirdPartyClient(((HostSdkState) target).userInfoCallback);
                int errorCode = MiscUtils.mapErrorCode(((HostSdkState) target).context, httpResCode, msgResIsSuccess);
                if (errorCode == 101) {
                    if (httpResCode == 400) {
                        errorCode = 108;
                    } else if (errorType != null && !errorType.isEmpty()) {
                        switch (errorType) {
                            case "InvalidOauthToken":
                                errorCode = 115;
                                break;
                            case "InvalidOauthAccessType":
                                errorCode = 116;
                                break;
                            case "UserNotFound":
                                errorCode = 117;
                                break;
                            default:
                                break;
                        }
                    }
                }
                SXFIUserInfo userInfo = new SXFIUserInfo(userId, access_token);
                userInfo.setUserRegion(region);
                synchronized (((HostSdkState) target).headProfileListeners) {
                    for (OnUserLoginCompleteListener listener2 : ((HostSdkState) target).headProfileListeners) {
                        listener2.onComplete(errorCode, userInfo, errorInfo);
                    }
                    ((HostSdkState) target).headProfileListeners.clear();
                }
                break;
            case 4:
                CloudApiManager.getInstance().removeThirdPartyClient(((UserAccountManager) target).loginListener);
                int errorCode4 = MiscUtils.mapErrorCode(((UserAccountManager) target).context, httpResCode, msgResIsSuccess);
                RegionType resultRegion = region;
                if (errorCode4 == 101) {
                    // fallbackCode is 108 for HTTP 400 and otherwise stays 101. It applies when
                    // errorType is missing, empty or unlisted, so 500 with "Other" stays 101.
                    int fallbackCode = httpResCode == 400 ? 108 : errorCode4;
                    if (errorType != null && !errorType.isEmpty()) {
                        switch (errorType) {
                            case "InvalidOauthToken":
                                errorCode4 = 115;
                                break;
                            case "InvalidOauthAccessType":
                                errorCode4 = 116;
                                break;
                            case "UserNotFound":
                                errorCode4 = 117;
                                break;
                            default:
                                errorCode4 = fallbackCode;
                        }
                    } else {
                        errorCode4 = fallbackCode;
                    }
                }

                // An unknown user is retried once in the other region
                if (errorCode4 == 117 && region != null) {
                    UserAccountManager loginMgr = (UserAccountManager) target;
                    RetrofitMgr loginParams = loginMgr.retrofitMgr;
                    if (loginParams != null) {
                        RegionType lastRegion = loginMgr.region;
                        // The retry runs only when saved parameters exist, the failing region
                        // equals the manager's recorded region, and no retry is already running.
                        // isLoggingIn is set first, so a further 117 from the retry cannot start
                        // another one.
                        if (lastRegion != null && region == lastRegion && !loginMgr.isLoggingIn) {
                            loginMgr.isLoggingIn = true;
                            // CN swaps to GLOBAL, and any other region swaps to CN.
                            RegionType otherRegion = region == RegionType.CN ? RegionType.GLOBAL : RegionType.CN;
                            loginMgr.performSocialLogin((String) loginParams.factory, (String) loginParams.client,
                                    (String) loginParams.defaultRetrofit, (String) loginParams.namedRetrofit,
                                    (String) loginParams.callback, loginMgr.autoRetry, otherRegion);
                            // Returning here skips listener notification and the state reset, so
                            // listeners hear only the retry's outcome.
                            return;
                        }
                    }
                    // When a retry is already running, the reported region comes from the
                    // manager's stored region rather than the callback argument.
                    if (loginMgr.isLoggingIn) {
                        resultRegion = loginMgr.region;
                    }
                }

                // Listeners are notified and cleared. The retry state is then reset (isLoggingIn
                // false, autoRetry true, saved parameters and region null) so the next login
                // starts fresh.
                synchronized (((UserAccountManager) target).listeners) {
                    for (ListenerNotifier listener3 : ((UserAccountManager) target).listeners) {
                        listener3.onLoginComplete(errorCode4, userId, access_token, errorInfo, resultRegion);
                    }
                    ((UserAccountManager) target).listeners.clear();
                }

                ((UserAccountManager) target).isLoggingIn = false;
                ((UserAccountManager) target).autoRetry = true;
                ((UserAccountManager) target).retrofitMgr = null;
                ((UserAccountManager) target).region = null;
            default:
        }
    }

    public final void onLoginStub(int r, boolean b, String s, String s1, String s2, SXFIServerErrorInfo se, RegionType region) {}

    /**
     * Acts for kind 3 only. The cached head profile and user info are dropped whatever the result.
     * On code 100 an account-changed broadcast carrying this app's package name is sent, and every
     * user-info listener then gets the code.
     */
    public void onAccountChangeComplete(int httpResCode, boolean msgResIsSuccess,
                                        SXFIServerErrorInfo errorInfo) {
        switch (kind) {
            case 3:
                CloudApiManager.getInstance().removeThirdPartyClient(((HostSdkState) target).firmwareCallback);
                ((HostSdkState) target).headProfileInfo = null;
                ((HostSdkState) target).userInfo = null;
                int errorCode = MiscUtils.mapErrorCode(((HostSdkState) target).context, httpResCode, msgResIsSuccess);
                if (errorCode == 100) {
                    Context context = ((HostSdkState) target).context;
                    // A null context skips the broadcast but still notifies the listeners.
                    if (context != null) {
                        Intent intent = new Intent("com.fennolor.sxfi.account.CHANGED");
                        intent.putExtra("com.fennolor.sxfi.account.CHANGED$EXTRA_SENDER_PKG", context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                }
                synchronized (((HostSdkState) target).userInfoListeners) {
                    for (OnCompleteListener listener : ((HostSdkState) target).userInfoListeners) {
                        listener.onComplete(errorCode, errorInfo);
                    }
                    ((HostSdkState) target).userInfoListeners.clear();
                }
            default:
        }
    }

    public final void onSimpleResultStub(int r, boolean b, SXFIServerErrorInfo se) {}

    /**
     * Acts for kind 0 only. On code 100 it stores the fetched list in userInfo and makes sure the
     * current head profile appears among the measured or mapped profiles. It then refreshes the
     * local cache if the profile is newer and sends the cluster to the server with
     * firmwareCallback registered. Other codes go to the user-info listeners. Code 100 with no
     * cached userInfo returns without notifying anyone.
     */
    public void onPersonalListComplete(int httpResCode, boolean msgResIsSuccess,
                                       String access_token,
                                       ArrayList<SXFIHeadProfileInfo> headProfileInfoList,
                                       SXFIServerErrorInfo errorInfo) {
        switch (kind) {
            case 0:
                CloudApiManager.getInstance().removeThirdPartyClient(((HostSdkState) target).cloudInfoCallback);
                int errorCode = MiscUtils.mapErrorCode(((HostSdkState) target).context, httpResCode, msgResIsSuccess);
                if (errorCode == 100) {
                    if (((HostSdkState) target).userInfo == null) {
                        break;
                    }

                    ((HostSdkState) target).userInfo.updateUserPersonalHPCList(headProfileInfoList);

                    // Matching uses equals against the state's headProfileInfo, checking the
                    // measured list first and then the mapped list.
                    boolean matchFound = false;
                    for (SXFIHeadProfileInfo hpcInfo : ((HostSdkState) target).userInfo.getMeasuredProfileList()) {
                        if (hpcInfo.equals(((HostSdkState) target).headProfileInfo)) {
                            matchFound = true;
                            break;
                        }
                    }
                    List<SXFIHeadProfileInfo> mappedProfileList = ((HostSdkState) target).userInfo.getMappedProfileList();
                    if (!matchFound) {
                        for (SXFIHeadProfileInfo hpcInfo2 : mappedProfileList) {
                            if (hpcInfo2.equals(((HostSdkState) target).headProfileInfo)) {
                                matchFound = true;
                                break;
                            }
                        }
                    }

                    if (!matchFound) {
                        // A copy of the current profile goes to the front, so the newest entry is
                        // first.
                        mappedProfileList.add(0, new SXFIHeadProfileInfo(((HostSdkState) target).headProfileInfo));

                        // Keep at most 10 mapped profiles
                        if (mappedProfileList.size() > 10) {
                            // One entry is added per call, so a single removal keeps the cap: a
                            // list already at 10 grows to 11 and its tail entry is dropped.
                            mappedProfileList.remove(mappedProfileList.size() - 1);
                        }

                        // Refresh the cached profile when the server copy is newer
                        String hpcId = ((HostSdkState) target).headProfileInfo.getID();
                        long currLtsDate = SXFICacheMgrLib.getProfileTimestamp(hpcId);
                        long newLtsDate = ((HostSdkState) target).headProfileInfo.getLastUpdatedAt();
                        // For example, if the cache holds 1000 and the profile says 2000, the
                        // cached profile is removed and saved, and the cache timestamp is then set
                        // from getDate(). An equal or older value leaves the cache alone.
                        if (newLtsDate > currLtsDate) {
                            try {
                                if (SXFICacheMgrLib.isProfileExists(hpcId, 0, null)
                                        && SXFICacheMgrLib.removeProfile(hpcId)) {
                                    SXFICacheMgrLib.saveProfile();
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            SXFICacheMgrLib.setProfileTimestamp(hpcId, ((HostSdkState) target).headProfileInfo.getDate());
                        }
                    }

                    final CloudApiManager cloudApiManager = CloudApiManager.getInstance();
                    String userRegion = ((HostSdkState) target).userInfo.getURLResource();

                    // Registered before the request so it is in the client list when the result
                    // arrives; onAccountChangeComplete unregisters it.
                    cloudApiManager.addThirdPartyClient(((HostSdkState) target).firmwareCallback);
                    // The mapped list is sent only when this call changed it; otherwise null is
                    // passed.
                    if (!matchFound) {
                        cloudApiManager.setThirdPartyHeadProfileCluster(access_token, ((HostSdkState) target).headProfileInfo, mappedProfileList, userRegion);
                    } else {
                        cloudApiManager.setThirdPartyHeadProfileCluster(access_token, ((HostSdkState) target).headProfileInfo, null, userRegion);
                    }
                } else {
                    synchronized (((HostSdkState) target).userInfoListeners) {
                        for (OnCompleteListener listener : ((HostSdkState) target).userInfoListeners) {
                            listener.onComplete(errorCode, errorInfo);
                        }
                        ((HostSdkState) target).userInfoListeners.clear();
                    }
                }
                break;
            default:
        }
    }
}
