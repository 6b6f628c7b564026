/*
 * Holds one user's account details, tokens, head-profile lists, product list, feature settings and
 * trial state, filled in piece by piece as cloud results arrive. Most update methods store one
 * result and raise a matching completion flag, which the is...Retrieved and is...Completed getters
 * expose. Whenever a head-profile list changes, its entries are refreshed from ProfileGenCache and
 * ProfileCacheParser, and the active profile is re-pointed at the matching list entry.
 * setReadyToUse notifies one-shot ready listeners and the status callbacks, while setUserExpired
 * clears the credentials and notifies those callbacks.
 */
package com.fennolor.sxficlientsdk;

import android.util.Log;
import android.util.Patterns;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.interfaces.SXFIUserStatusCallback;

import e8.ResourceUrlChecker;

import h0.ConcurrentSetFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import n.CloudDataLoader;
import n.ProfileGenCache;
import n.UserDataLoader;

@Keep
public class SXFIUserInfo {

    public static final String TAG = "SXFIUserInfo";

    public String mUserID;
    public String mUserDisplayID;
    public String mFirstName;
    public String mLastName;
    public boolean mIsVerified;
    public boolean mIsUsingDisplayId;
    public String mCountry;
    public boolean mIsConsented;
    /**
     * Starts at LOGIN_STATUS_NOT_LOGGED_IN. It moves to LOGGED_IN only when a non-empty token is
     * supplied, and to EXPIRED only through setUserExpired.
     */
    public int mLoginStatus = LOGIN_STATUS_NOT_LOGGED_IN;
    public String mCurrentUserToken;

    /* start - recent HP list */
    public SXFIHeadProfileInfo mActiveHeadProfile;
    /**
     * Starts as an empty list so the refresh loop can run before any cloud data arrives.
     * updateUserInfo or updateUserRecentHPCList may later replace it with whatever list they are
     * given, including null.
     */
    public List<SXFIHeadProfileInfo> mMappedHeadProfiles = new ArrayList<>();
    /* end - recent HP list */

    /* start - measured HP list */
    public List<SXFIHeadProfileInfo> mMeasuredHeadProfiles = new ArrayList<>();
    /* end - measured HP list */

    /* user products list */
    public List<ProductInfo> mProducts = new ArrayList<>();
    /* end - user products list */

    /* features */
    public float[] mCustomGEQBands;

    /* custom feature */
    public long mAppDataFeatureTimestamp;
    public boolean mFeaturePrevFW;
    public int mFeaturePrevFwCount;
    public boolean mFeatureDebugStatus;
    public ArrayList<SXFIFirmwareVersion> mSpecialFWBuilds;
    public ArrayList<SXFIFirmwareVersion> mMinFWBuilds;

    /* Activation / Trial */
    public String mActivationStatus;
    public long mTrialExpiry;
    /**
     * Stays PENDING until the asynchronous trial check reports a different state while the
     * activation status is "trial". Only while it is PENDING does updateUserInfo start that check.
     */
    public int mTrialExpiryState = TRIAL_EXPIRY_STATE_PENDING;
    public static final int TRIAL_EXPIRY_STATE_PENDING = 0;
    public static final int TRIAL_EXPIRY_STATE_EXPIRED = 1;
    public static final int TRIAL_EXPIRY_STATE_VALID = 2;

    /* Headmap config */
    public boolean mHeadMapConfigEnabled = true;
    public long mHeadMapConfigUpdatedDate = 0;

    public boolean mIsActiveUser = false;

    /* SXFI Region Type */
    public RegionType mRegionType;

    public List<SocialLoginInfo> mSocialLogin;
    public boolean isOEMUser = false;

    /* url resource */
    public String mAuthOEMDeviceToken = null;
    public String mUrlResource;

    /**
     * A value of -1 is always in the past, so isResourceUrlExpired reports true until a non-null
     * URL has been stored.
     */
    public long mResourceUrlExpired = -1;

    /* cloud interfaces completed flags */
    public boolean mIsCloudGetUserDataCompleted = false;
    public boolean mIsCloudGetPersonalListCompleted = false;
    public boolean mIsCloudCheckMRRVersionCompleted = false;
    public boolean mIsCloudGetUserCustomGEQCompleted = false;
    public boolean mIsCloudGetUserCustomFeatureCompleted = false;
    public boolean mIsCloudGetUserHeadMapConfigCompleted = false;

    public boolean mIsReadyToUse;
    /**
     * One-shot listeners: setReadyToUse and informUserLoggedOut each notify every entry and then
     * empty the set, so a listener must re-register to be told again.
     */
    public final Set<UserDataReadyListener> mUserDataReadyToUseListener = ConcurrentSetFactory.newConcurrentSet();

    /**
     * Status callbacks remain registered after onUserDataReady. The error and expiry notifications
     * clear the set once they have called every callback.
     */
    public final Set<SXFIUserStatusCallback> mSXFIUserStatusListener = ConcurrentSetFactory.newConcurrentSet();

    public static final int LOGIN_STATUS_EXPIRED = 1;
    public static final int LOGIN_STATUS_LOGGED_IN = 2;

    public static final int LOGIN_STATUS_NOT_LOGGED_IN = 0;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. The int product fits below 2^31
     * before it is widened to long.
     */
    public static final long RESOURCE_URL_EXPIRY_EXTENSION_TIME = 24 * 60 * 60 * 1000;

    public static final String ACTIVATION_STATUS_YES = "yes";
    public static final String ACTIVATION_STATUS_NO = "no";
    public static final String ACTIVATION_STATUS_TRIAL = "trial";

    public SXFIUserInfo(String userId, String token) {
        this(userId, token, null);
    }

    /**
     * updateUserToken runs first, so a non-empty token marks the user logged in. A null
     * urlResource leaves the URL expiry at -1.
     */
    public SXFIUserInfo(String userID, String token, String urlResource) {
        mUserID = userID;
        updateUserToken(token);
        updateURLResource(urlResource);
    }

    /**
     * The callback is installed on the shared CloudDataLoader before the TrialExpiryTask runs, and
     * the state arrives asynchronously. The new state is stored only while the activation status
     * is exactly "trial" and differs from the current state, so a user who is not on trial keeps
     * PENDING.
     */
    public void checkTrialExpiryState() {
        CloudDataLoader loader = CloudDataLoader.getInstance();
        loader.setCallback(new CloudDataLoader.CloudDataCallback() {

            @Override
            public void onTrialExpiredStateRetrieved(int state) {
                if (!ACTIVATION_STATUS_TRIAL.equals(SXFIUserInfo.this.mActivationStatus)
                    || SXFIUserInfo.this.mTrialExpiryState == state) {
                    /* either user status is not yet trial or same state as before */
                    return;
                }

                SXFIUserInfo.this.mTrialExpiryState = state;
            }
        });
        loader.new TrialExpiryTask().execute();
    }

    /**
     * Marks the user as OEM even when oemToken is empty. In that case the login status is left as
     * it was, because only a non-empty OEM device token raises it to LOGGED_IN.
     */
    public void updateOEMTokens(String token, String oemToken) {
        // This is used for login (oem token).
        isOEMUser = true;

        mCurrentUserToken = token;

        // This is used for call to get an url resource (oemToken is
        // authOEMDeviceToken).
        mAuthOEMDeviceToken = oemToken;

        if (oemToken != null
            && !oemToken.isEmpty()) {
            mLoginStatus = LOGIN_STATUS_LOGGED_IN;
        }
    }

    /**
     * Compares ignoring case. Entries whose id is null or empty are skipped. A null social-login
     * list, or no match, returns false.
     */
    public boolean isSocialLoginSame(String social_id) {
        List<SocialLoginInfo> list = getSocialLogin();
        if (list != null) {
            for (SocialLoginInfo info : list) {
                if (info.socialId != null
                    && !info.socialId.isEmpty()
                    && info.socialId.equalsIgnoreCase(social_id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isUserCustomFeatureRetrieved() {
        return mIsCloudGetUserCustomFeatureCompleted;
    }

    public boolean isUserCustomGEQRetrieved() {
        return mIsCloudGetUserCustomGEQCompleted;
    }

    public boolean isCloudGetUserDataCompleted() {
        return mIsCloudGetUserDataCompleted;
    }

    public boolean isCloudCheckMRRVersionCompleted() {
        return mIsCloudCheckMRRVersionCompleted;
    }

    public boolean isUserMeasuredProfilesRetrieved() {
        return mIsCloudGetPersonalListCompleted;
    }

    public boolean isUserHeadMapConfigRetrieved() {
        return mIsCloudGetUserHeadMapConfigCompleted;
    }

    /**
     * Refreshes the measured list before the mapped list. When a profile appears in both, the
     * active profile therefore ends up pointing at the mapped entry.
     */
    public void handleCheckMRRVersionComplete() {
        updateMeasuredProfilesInfoIfNecessary();
        updateMappedProfilesInfoIfNecessary();

        mIsCloudCheckMRRVersionCompleted = true;
    }

    /**
     * The real ID is shown only if it is a full email match, or if it passes Android's phone
     * pattern and also the "+" country-code form of 2 to 15 digits with no leading zero. For
     * example, "+6512345678" qualifies, but "6512345678" has no plus sign and falls back to the
     * display ID, which may be null.
     */
    public String getFriendlyUserID() {
        if (mUserID != null
            && Patterns.EMAIL_ADDRESS.matcher(mUserID)
            .matches()) {
            return mUserID;
        } else if (mUserID != null
            && Patterns.PHONE.matcher(mUserID).matches()
            && Pattern.compile("^\\+[1-9]\\d{1,14}")
            .matcher(mUserID)
            .matches()) {
            return mUserID;
        }

        return mUserDisplayID;
    }

    /**
     * The incoming id goes into the display-ID field or the real-ID field depending on
     * usingDisplayId, so the other field keeps its old value.
     */
    public void updateUserInfo(UserDataLoader.UserInfoData info) {
        mIsUsingDisplayId = info.usingDisplayId;
        if (mIsUsingDisplayId) {
            mUserDisplayID = info.id;
        } else {
            mUserID = info.id;
        }
        mIsVerified = info.verified;
        mFirstName = info.firstName;
        mLastName = info.lastName;
        mCountry = info.country;
        mIsConsented = info.consented;
        mProducts = info.products;
        mActivationStatus = info.activationStatus;
        mTrialExpiry = info.trialExpiry;

        // When no list data came back, the current active and mapped profiles are kept rather than
        // cleared.
        if (info.lists != null) {
            mActiveHeadProfile = info.lists.activeProfile;
            mMappedHeadProfiles = info.lists.mappedProfiles;
        }

        mSocialLogin = info.socialLogin;

        // Both lists are refreshed so that cached generation and timestamp values apply to the new
        // profiles, and so the active profile becomes the list instance equal to it.
        updateMeasuredProfilesInfoIfNecessary();
        updateMappedProfilesInfoIfNecessary();

        mIsCloudGetUserDataCompleted = true;
        // Fresh user data invalidates readiness until setReadyToUse is called again.
        mIsReadyToUse = false;

        if (mTrialExpiryState == TRIAL_EXPIRY_STATE_PENDING) {
            checkTrialExpiryState();
        }
    }

    /**
     * True when there is no active profile, or when the active profile has no ID.
     */
    public boolean isHeadmappingRequired() {
        return (mActiveHeadProfile == null || mActiveHeadProfile.getID() == null);
    }

    /**
     * A non-empty description wins. Otherwise a positive timestamp in milliseconds is formatted as
     * abbreviated month, day, year, "at" and 12-hour time with AM/PM in the default locale. With
     * neither, the result is null.
     */
    public String getActiveSXFIHeadProfileDesc() {
        if (mActiveHeadProfile != null) {
            String actHpDesc = mActiveHeadProfile.getDescription();
            long actHpTs = mActiveHeadProfile.getDate();

            if (actHpDesc != null && !actHpDesc.isEmpty()) {
                return mActiveHeadProfile.getDescription();
            } else if (actHpTs > 0) {
                return new SimpleDateFormat(
                    "MMM dd, yyyy 'at' hh:mm a",
                    Locale.getDefault())
                    .format(new Date(actHpTs));
            }
        }
        return null;
    }

    public boolean isUserHeadMapConfigEnabled() {
        return mHeadMapConfigEnabled;
    }

    public long getHeadMapConfigUpdatedDate() {
        return mHeadMapConfigUpdatedDate;
    }

    /**
     * For each mapped profile, applies any cached generation (a null lookup leaves it unchanged)
     * and always overwrites its last-updated time. When an entry equals the active profile under
     * SXFIHeadProfileInfo.equals, mActiveHeadProfile is re-pointed to that list instance so both
     * share the refreshed values.
     */
    public void updateMappedProfilesInfoIfNecessary() {
        if (mMappedHeadProfiles != null) {
            for (SXFIHeadProfileInfo profile : mMappedHeadProfiles) {
                String id = profile.getID();
                String gen = ProfileGenCache.getInstance().getProfileGen(id);
                if (gen != null) {
                    profile.updateProfileGen(gen);
                }

                long timestamp = ProfileCacheParser.profile_cache_loader_getProfileTimestamp(
                    id,
                    1,
                    1);
                profile.updateLastUpdatedAt(timestamp);

                if (profile.equals(mActiveHeadProfile)) {
                    mActiveHeadProfile = profile;
                }
            }
        }
    }

    /**
     * Performs the same per-profile refresh as the mapped list, but for measured profiles. The
     * active profile is re-pointed to a matching measured entry.
     */
    public void updateMeasuredProfilesInfoIfNecessary() {
        if (mMeasuredHeadProfiles != null) {
            for (SXFIHeadProfileInfo profile : mMeasuredHeadProfiles) {
                String id = profile.getID();
                String gen = ProfileGenCache.getInstance().getProfileGen(id);
                if (gen != null) {
                    profile.updateProfileGen(gen);
                }

                long timestamp = ProfileCacheParser.profile_cache_loader_getProfileTimestamp(
                    id,
                    1,
                    1);
                profile.updateLastUpdatedAt(timestamp);

                if (profile.equals(mActiveHeadProfile)) {
                    mActiveHeadProfile = profile;
                }
            }
        }
    }

    /**
     * Each ready listener is called inside its own try block, so one throwing listener does not
     * stop the rest. The set is then emptied before the status callbacks hear onUserDataReady.
     */
    public void setReadyToUse(int keyIntflag) {

        mIsReadyToUse = true;

        /* response to all registered listeners */
        synchronized (mUserDataReadyToUseListener) {
            for (UserDataReadyListener listener : mUserDataReadyToUseListener) {
                if (listener != null) {
                    try {
                        listener.onReadyToUse(keyIntflag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            mUserDataReadyToUseListener.clear();
        }

        informOnUserDataReady();
    }

    public void clearReadyToUse() {
        mIsReadyToUse = false;
    }

    public boolean isUserDataReadyToUse() {
        return mIsReadyToUse;
    }

    /**
     * Uses the same one-shot ready listeners as setReadyToUse. They are told of logout and then
     * removed.
     */
    public void informUserLoggedOut() {
        synchronized (mUserDataReadyToUseListener) {
            for (UserDataReadyListener listener : mUserDataReadyToUseListener) {
                if (listener != null) {
                    try {
                        listener.onUserLoggedOut();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            mUserDataReadyToUseListener.clear();
        }
    }

    /**
     * Marks every fetch as done so cached data can be used as though the cloud calls had finished,
     * which also makes isBasicUserInfoRetrieved true.
     */
    public void restoreFlagsToUseCachedData() {
        mIsCloudGetUserDataCompleted = true;
        mIsCloudGetPersonalListCompleted = true;
        mIsCloudCheckMRRVersionCompleted = true;
        mIsCloudGetUserCustomGEQCompleted = true;
        mIsCloudGetUserHeadMapConfigCompleted = true;
        mIsCloudGetUserCustomFeatureCompleted = true;
    }

    public void initCachedData() {
        mIsCloudGetUserDataCompleted = false;
        mIsCloudGetPersonalListCompleted = false;
        mIsCloudCheckMRRVersionCompleted = false;
        mIsCloudGetUserCustomGEQCompleted = false;
        mIsCloudGetUserHeadMapConfigCompleted = false;
        mIsCloudGetUserCustomFeatureCompleted = false;
    }

    private void informOnUserDataReady() {
        /* response to all registered listeners */
        synchronized (mSXFIUserStatusListener) {
            for (SXFIUserStatusCallback callback : mSXFIUserStatusListener) {
                if (callback != null) {
                    try {
                        callback.onUserDataReady();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Unlike informOnUserDataReady, this clears all status callbacks after notifying them.
     */
    private void informOnUserEncounteredError() {
        /* response to all registered listeners */
        synchronized (mSXFIUserStatusListener) {
            for (SXFIUserStatusCallback callback : mSXFIUserStatusListener) {
                if (callback != null) {
                    try {
                        callback.onUserEncounteredError();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            mSXFIUserStatusListener.clear();
        }
    }

    private void informSXFIUserExpired() {
        /* response to all registered listeners */
        synchronized (mSXFIUserStatusListener) {
            for (SXFIUserStatusCallback callback : mSXFIUserStatusListener) {
                if (callback != null) {
                    try {
                        callback.onUserExpired();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            mSXFIUserStatusListener.clear();
        }
    }

    public void updateUserActiveHeadProfile(SXFIHeadProfileInfo info) {
        mActiveHeadProfile = info;
    }

    /**
     * Returns the display-friendly ID from getFriendlyUserID, which can be the display ID. Use
     * getRealUserID for the stored account ID.
     */
    public String getUserID() {

        return getFriendlyUserID();
    }

    public String getRealUserID() {
        return mUserID;
    }

    public String getUserCountry() {
        return mCountry;
    }

    public boolean isLoggedIn() {
        return (getLoginStatus() == LOGIN_STATUS_LOGGED_IN);
    }

    public boolean isVerified() {
        return mIsVerified;
    }

    /**
     * True when the account is identified by a display ID, which updateUserInfo sets from the
     * cloud's usingDisplayId flag.
     */
    public boolean isNoValidEmailOrMobile() {
        return mIsUsingDisplayId;
    }

    public String getUserToken() {
        return mCurrentUserToken;
    }

    /**
     * Get expiry time for user trial
     *
     * @return the trial expiry time
     */
    public long getUserTrialExpiryTime() {
        return mTrialExpiry;
    }

    /**
     * getUserActivationStatus never returns null, because it defaults to "no", so the
     * case-insensitive comparison always has a receiver. Both a trial status and an EXPIRED state
     * are required.
     */
    public boolean isTrialPeriodExpired() {
        return getUserActivationStatus().equalsIgnoreCase(ACTIVATION_STATUS_TRIAL) &&
            (mTrialExpiryState == TRIAL_EXPIRY_STATE_EXPIRED);
    }

    public String getUserMasterHeadProfileID() {
        if (mActiveHeadProfile != null) {
            return mActiveHeadProfile.getID();
        }
        return null;
    }

    /**
     * A null or empty stored status reads as "no".
     */
    public String getUserActivationStatus() {
        return (mActivationStatus == null || mActivationStatus.isEmpty())
            ? ACTIVATION_STATUS_NO
            : mActivationStatus;
    }

    public SXFIHeadProfileInfo getActiveSXFIHeadProfile() {
        return mActiveHeadProfile;
    }

    public float[] getUserCustomGEQBands() {
        return mCustomGEQBands;
    }

    public List<SXFIHeadProfileInfo> getMappedProfileList() {
        return mMappedHeadProfiles;
    }

    public List<SXFIHeadProfileInfo> getMeasuredProfileList() {
        return mMeasuredHeadProfiles;
    }

    public int getLoginStatus() {
        return mLoginStatus;
    }

    public boolean isFeaturePrevFW() {
        return mFeaturePrevFW;
    }

    public int getFeaturePrevFwCount() {
        return mFeaturePrevFwCount;
    }

    public boolean isFeatureDebugStatus() {
        return mFeatureDebugStatus;
    }

    public long getAppDataFeatureTimestamp() {
        return mAppDataFeatureTimestamp;
    }

    public ArrayList<SXFIFirmwareVersion> getSpecialFWBuilds() {
        return mSpecialFWBuilds;
    }

    public ArrayList<SXFIFirmwareVersion> getMinFWBuilds() {
        return mMinFWBuilds;
    }

    /**
     * A null or empty token replaces the stored token, but the login status is left as it was,
     * whether logged in, expired or not logged in.
     */
    public void updateUserToken(String token) {
        mCurrentUserToken = token;
        if (token != null
            && !token.isEmpty()) {
            mLoginStatus = LOGIN_STATUS_LOGGED_IN;
        }
    }

    /**
     * Drops every credential and the resource URL before telling status callbacks of expiry. Those
     * callbacks are then unregistered.
     */
    public void setUserExpired() {
        mLoginStatus = LOGIN_STATUS_EXPIRED;
        mCurrentUserToken = null;
        mUrlResource = null;
        mAuthOEMDeviceToken = null;
        informSXFIUserExpired();
    }

    /**
     * Unlike the personal list, this does not set any completion flag.
     */
    public void updateUserRecentHPCList(List<SXFIHeadProfileInfo> profiles) {
        mMappedHeadProfiles = profiles;

        updateMappedProfilesInfoIfNecessary();
    }

    public void updateUserPersonalHPCList(List<SXFIHeadProfileInfo> profiles) {
        mMeasuredHeadProfiles = profiles;

        updateMeasuredProfilesInfoIfNecessary();

        mIsCloudGetPersonalListCompleted = true;
    }

    public void updateUserCustomGEQData(float[] customGEQBands) {
        mCustomGEQBands = customGEQBands;

        mIsCloudGetUserCustomGEQCompleted = true;
    }

    public void updateUserHeadMapConfig(
        boolean userHeadMapConfigEnabled,
        long userHeadMapConfigUpdatedDate) {
        mHeadMapConfigEnabled = userHeadMapConfigEnabled;
        mIsCloudGetUserHeadMapConfigCompleted = true;
        mHeadMapConfigUpdatedDate = userHeadMapConfigUpdatedDate;
    }

    public void addUserDataReadyToUseListener(UserDataReadyListener listener) {
        if (listener == null) {
            Log.e(TAG, "Null pointer (101).");
            return;
        }

        synchronized (mUserDataReadyToUseListener) {
            mUserDataReadyToUseListener.add(listener);
        }
    }

    /**
     * The completion flag is set before the fields are assigned. A reader on another thread could
     * therefore see the flag before the values.
     */
    public void updateUserCustomFeatureData(
        long appDataFeatureTimestamp,
        boolean showPrevFW,
        int FeaturePrevFwCount,
        boolean debugStatus,
        ArrayList<SXFIFirmwareVersion> specialFWArrayList,
        ArrayList<SXFIFirmwareVersion> minFWArrayList) {
        mIsCloudGetUserCustomFeatureCompleted = true;

        mAppDataFeatureTimestamp = appDataFeatureTimestamp;
        mFeaturePrevFW = showPrevFW;
        mFeaturePrevFwCount = FeaturePrevFwCount;
        mFeatureDebugStatus = debugStatus;
        mSpecialFWBuilds = specialFWArrayList;
        mMinFWBuilds = minFWArrayList;
    }

    /**
     * A null or empty status is ignored entirely, expiry included. A zero expiry keeps the
     * previous expiry, so only the status changes.
     */
    public void updateUserActivationStatus(String activationStatus, long trialExpiredDate) {
        if (activationStatus != null
            && !activationStatus.isEmpty()) {
            this.mActivationStatus = activationStatus;
            if (trialExpiredDate != 0) {
                this.mTrialExpiry = trialExpiredDate;
            }
        }
    }

    public void updateUserProductList(List<ProductInfo> products) {
        mProducts = products;
    }

    /**
     * The argument must be non-null because equals is called on it. Products with a null productId
     * simply do not match.
     */
    public boolean isProductAddedToUser(String onlyProductID) {
        if (mProducts != null) {
            for (ProductInfo product : mProducts) {
                if (onlyProductID.equals(product.productId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The product list must be non-null here, because add is called on it directly.
     */
    public void addProductToUser(String productID, String productName) {
        if (!isProductAddedToUser(productName)) {
            mProducts.add(new ProductInfo(productName));
        }
    }

    /**
     * @return the isActiveUser
     */
    public boolean isActiveUser() {
        return mIsActiveUser;
    }

    /**
     * @param isActiveUser the isActiveUser to set
     */
    public void setIsActiveUser(boolean isActiveUser) {
        this.mIsActiveUser = isActiveUser;
    }

    /**
     * @return whether the basic user info has been retrieved
     */
    public boolean isBasicUserInfoRetrieved() {
        // Requires both the user-data fetch and the MRR version check to have completed.
        return mIsCloudGetUserDataCompleted && mIsCloudCheckMRRVersionCompleted;
    }

    /**
     * @return particular region type for SXFI user
     */
    public String getUserRegion() {
        // GLOBAL and CN map to their names. Any other value, or an unset region, gives null.
        if (mRegionType == null) {
            return null;
        }

        switch (mRegionType) {
            case GLOBAL:
                return "GLOBAL";
            case CN:
                return "CN";
            default:
                return null;
        }
    }

    /**
     * @param regionType region type of the user
     */
    public void setUserRegion(RegionType regionType) {
        mRegionType = regionType;
    }

    public String getAuthOEMDeviceToken() {
        return mAuthOEMDeviceToken;
    }

    public List<SocialLoginInfo> getSocialLogin() {
        return mSocialLogin;
    }

    @Override
    public String toString() {
        // Includes only account and profile fields, so tokens and URLs stay out of log output.
        StringBuilder sb = new StringBuilder();
        sb.append("User Data --------- Start")
            .append("\n")
            .append("User ID: ")
            .append(mUserID)
            .append("\n")
            .append("IsVerified: ")
            .append(mIsVerified)
            .append("\n")
            .append("First Name: ")
            .append(mFirstName)
            .append("\n")
            .append("Last Name: ")
            .append(mLastName)
            .append("\n")
            .append("Country: ")
            .append(mCountry)
            .append("\n")
            .append("Consent: ")
            .append(mIsConsented)
            .append("\n")
            .append("User Data --------- End")
            .append("\n");

        return sb.toString();
    }

    public interface UserDataReadyListener {

        void onReadyToUse(int flag);

        void onUserLoggedOut();
    }

    /**
     * Each non-null URL restarts a one-day validity window from now. Setting null leaves the old
     * expiry time as it was.
     */
    public void updateURLResource(String urlResource) {
        mUrlResource = urlResource;
        if (mUrlResource != null) {
            renewResourceUrlExpired();
        }
    }

    private void renewResourceUrlExpired() {
        mResourceUrlExpired = System.currentTimeMillis() + RESOURCE_URL_EXPIRY_EXTENSION_TIME;
    }

    public boolean isResourceUrlExpired() {
        // Compares the current time with the stored deadline. For example, a URL stored at time T
        // reports expired from T + 86,400,001 ms onwards.
        return System.currentTimeMillis() > mResourceUrlExpired;
    }

    /**
     * A null or empty URL gives null. An IllegalStateException from ResourceUrlChecker.check is
     * logged and also gives null. Otherwise, the result of equals(null) on the checker's return
     * value decides whether the stored URL is returned.
     */
    public String getURLResource() {
        String urlRes = mUrlResource;
        if (urlRes != null && !urlRes.isEmpty()) {
            try {
                if (!ResourceUrlChecker.check(mUrlResource).equals(null)) {
                    return mUrlResource;
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "Exception caught (100).");
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Adds the callback only if it is not already present, so repeated registration has no effect.
     */
    public void registerSXFIUserCallback(SXFIUserStatusCallback sxfiStatusListener) {
        /* register listener */
        synchronized (mSXFIUserStatusListener) {
            if (!mSXFIUserStatusListener.contains(sxfiStatusListener)) {
                mSXFIUserStatusListener.add(sxfiStatusListener);
            }
        }
    }

    /**
     * Removing an unregistered callback only logs an error and changes nothing.
     */
    public void unregisterSXFIUserCallback(SXFIUserStatusCallback sxfiStatusListener) {
        synchronized (mSXFIUserStatusListener) {
            if (!mSXFIUserStatusListener.contains(sxfiStatusListener)) {
                Log.e(TAG, "Client is never registered (103).");
                return;
            }
            mSXFIUserStatusListener.remove(sxfiStatusListener);
        }
    }

    public void clearSXFIUserStatusCallback() {
        synchronized (mSXFIUserStatusListener) {
            mSXFIUserStatusListener.clear();
        }
    }

    public void setUserEncounteredError() {
        informOnUserEncounteredError();
    }

    public static class ProductInfo {

        public final String productId;

        public ProductInfo(String productId) {
            this.productId = productId;
        }

        public ProductInfo(String productName, String productId, String priority) {
            super();
            this.productId = productId;
        }
    }

    public static class SocialLoginInfo {

        /**
         * isSocialLoginSame reads this field, so a null or empty value never matches.
         */
        public String socialId;

        public SocialLoginInfo(String socialId) {
            this.socialId = socialId;
        }
    }
}
