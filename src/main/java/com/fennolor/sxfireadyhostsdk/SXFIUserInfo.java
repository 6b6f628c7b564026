/*
 * Holds one user's account state for the SDK: identity, tokens, head profiles, custom EQ bands,
 * firmware feature flags and head-map config. The update methods fill this state in piece by
 * piece, and most of them set a matching completion flag that the is...Retrieved getters read.
 * initCachedData clears those six flags and restoreFlagsToUseCachedData sets them all. The
 * one-shot StatusListener set is notified through setReadyToUse or informUserLoggedOut and then
 * emptied. The SXFIUserStatusCallback set gets data-ready, error and expiry events, and the last
 * two also empty it.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.util.Patterns;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.interfaces.SXFIUserStatusCallback;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Keep tells code shrinkers to leave this class and its members intact, so names reached by
 * reflection or serialization survive.
 */
@Keep
public class SXFIUserInfo {
    private static final String TAG = "SXFIUserInfo";

    /**
     * Raw account ID; updateUserInfo overwrites it with the record's userName only when the record
     * does not use a display ID.
     */
    private String mUserID;
    /**
     * Filled from userName when the record uses a display ID; getFriendlyUserID falls back to it
     * when mUserID is neither an email nor a plus-prefixed phone number.
     */
    private String mUserDisplayID;
    private String mFirstName;
    private String mLastName;
    private String mCountry;
    /**
     * Stays null until setUserRegion is called, and getUserRegion then returns null.
     */
    private RegionType mRegionType;
    /**
     * Set from the last profile record and exposed through isNoValidEmailOrMobile; false until
     * updateUserInfo runs.
     */
    private boolean mIsUsingDisplayId;
    private boolean mIsVerified;
    private boolean mIsConsented;
    /**
     * Null or empty is reported as ACTIVATION_STATUS_NO by getUserActivationStatus.
     */
    private String mActivationStatus;
    /**
     * Written by updateUserToken or updateOEMTokens and nulled by setUserExpired.
     */
    private String mCurrentUserToken;
    private String mAuthOEMDeviceToken;
    /**
     * Holds the session token passed to updateURLResource; getURLResource returns it only when
     * OkHttp can parse it as an HTTP URL.
     */
    private String mUrlResource;
    /**
     * The refresh loops rebind this to the equal entry of the measured or mapped list, so it can
     * be the same object as a list element.
     */
    private SXFIHeadProfileInfo mActiveHeadProfile;
    private List<TokenHolder> mSocialLogin;
    private List<TokenWrapper> mProducts;
    private List<SXFIHeadProfileInfo> mMappedHeadProfiles;
    private List<SXFIHeadProfileInfo> mMeasuredHeadProfiles;

    /**
     * The caller's array reference is stored and returned as is, so edits made by either side show
     * up in both places.
     */
    private float[] mCustomGEQBands;
    private ArrayList<SXFIFirmwareVersion> mSpecialFWBuilds;
    private ArrayList<SXFIFirmwareVersion> mMinFWBuilds;
    /**
     * Defaults to true in the constructor until updateUserHeadMapConfig supplies a value.
     */
    private boolean mHeadMapConfigEnabled;
    private long mHeadMapConfigUpdatedDate;

    //Custom Feature fields below
    private long mAppDataFeatureTimestamp;
    /**
     * These feature fields are written only by updateUserCustomFeatureData and stay at Java
     * defaults before that.
     */
    private boolean mFeaturePrevFW;
    private int mFeaturePrevFwCount;
    private boolean mFeatureDebugStatus;
//===============================================================================================================

    public static final String ACTIVATION_STATUS_TRIAL = "trial";
    public static final String ACTIVATION_STATUS_YES = "yes";
    public static final String ACTIVATION_STATUS_NO = "no";
    /**
     * Legal although the constant is declared below, because static final int constants are
     * inlined at compile time.
     */
    private int mLoginStatus = LOGIN_STATUS_NOT_LOGGED_IN;
    /**
     * Written by updateUserInfo and by updateUserActivationStatus, which ignores a zero expiry.
     */
    public long mTrialExpiry;
    /**
     * updateUserInfo triggers checkTrialExpiryState only while this is PENDING;
     * isTrialPeriodExpired needs it to equal EXPIRED.
     */
    public int mTrialExpiryState = TRIAL_EXPIRY_STATE_PENDING;

    public static final int LOGIN_STATUS_NOT_LOGGED_IN = 0; // Not logged in
    public static final int LOGIN_STATUS_EXPIRED = 1; // Token is expired
    public static final int LOGIN_STATUS_LOGGED_IN = 2; // Logged in with a token

    private static final int TRIAL_EXPIRY_STATE_PENDING = 0;
    private static final int TRIAL_EXPIRY_STATE_EXPIRED = 1;
    private static final int TRIAL_EXPIRY_STATE_VALID = 2;
    /**
     * 24 × 60 × 60 × 1000 ms, added to the current time in renewResourceUrlExpired.
     */
    private static final long RESOURCE_URL_EXPIRY_EXTENSION_TIME = 86400000L;   // 24 hours
    private boolean mIsActiveUser;
    /**
     * Completion flags; the constructor and initCachedData set all six to false, and
     * restoreFlagsToUseCachedData sets all six to true.
     */
    private boolean mIsCloudGetUserDataCompleted;
    private boolean mIsCloudGetPersonalListCompleted;
    private boolean mIsCloudCheckMRRVersionCompleted;
    private boolean mIsCloudGetUserCustomGEQCompleted;
    private boolean mIsCloudGetUserCustomFeatureCompleted;
    private boolean mIsCloudGetUserHeadMapConfigCompleted;

    /**
     * Set true only in setReadyToUse; updateUserInfo and clearReadyToUse reset it.
     */
    private boolean mIsReadyToUse;
    /**
     * Epoch millis after which the resource URL counts as expired; -1 makes isResourceUrlExpired
     * true until a session token arrives.
     */
    private long mResourceUrlExpired;

    /**
     * Set true by updateOEMTokens and not reset anywhere in this class.
     */
    private boolean isOEMUser = false;
//===============================================================================================================

    private final Set<StatusListener> mUserDataReadyToUseListener =
            SdkUtils.createSyncSet();

    /**
     * Transient, so Java serialization leaves it null after a round trip; that is why every method
     * using it first recreates it when null.
     */
    private transient Set<SXFIUserStatusCallback> mSXFIUserStatusListener =
            SdkUtils.createSyncSet();

    /**
     * With no session token, mUrlResource stays null and mResourceUrlExpired stays -1, so the URL
     * reads as expired.
     */
    public SXFIUserInfo(String userID, String userToken) {
        this(userID, userToken, null);
    }

    /**
     * Plain fields are reset before the token helpers run. updateUserToken marks the user logged
     * in only for a non-empty token, and updateURLResource starts the 24-hour window only for a
     * non-null session token.
     */
    public SXFIUserInfo(String userID, String userToken, String sxfiSessionToken) {
        mIsReadyToUse = false;
        mHeadMapConfigUpdatedDate = 0L;
        mHeadMapConfigEnabled = true;
        mProducts = new ArrayList<>();
        mMappedHeadProfiles = new ArrayList<>();
        mMeasuredHeadProfiles = new ArrayList<>();

        mResourceUrlExpired = -1;

        mIsCloudGetUserDataCompleted = false;
        mIsCloudGetPersonalListCompleted = false;
        mIsCloudCheckMRRVersionCompleted = false;
        mIsCloudGetUserCustomGEQCompleted = false;
        mIsCloudGetUserHeadMapConfigCompleted = false;
        mIsCloudGetUserCustomFeatureCompleted = false;

        mUserID = userID;
        updateUserToken(userToken);
        updateURLResource(sxfiSessionToken);
    }

    /**
     * Error callbacks fire once and the set is then emptied, so anyone still interested must
     * register again.
     */
    public void setUserEncounteredError() {
        informOnUserEncounteredError();
    }

    public void unregisterSXFIUserCallback(SXFIUserStatusCallback sxfiUserStatusCallback) {
        if (mSXFIUserStatusListener == null) {
            mSXFIUserStatusListener = SdkUtils.createSyncSet();
        }

        // Locking the set itself keeps the contains check and the remove together against the
        // notify loops, which hold the same lock.
        synchronized (mSXFIUserStatusListener) {
            if (!mSXFIUserStatusListener.contains(sxfiUserStatusCallback)) {
                SdkUtils.logCloudDebug(TAG, "Client is never registered (103).");
            } else {
                mSXFIUserStatusListener.remove(sxfiUserStatusCallback);
            }
        }
    }

    /**
     * Duplicate registrations are rejected and only logged, so each callback is held at most once.
     */
    public void registerSXFIUserCallback(SXFIUserStatusCallback sxfiUserStatusCallback) {
        if (mSXFIUserStatusListener == null) {
            mSXFIUserStatusListener = SdkUtils.createSyncSet();
        }

        synchronized (mSXFIUserStatusListener) {
            if (!mSXFIUserStatusListener.contains(sxfiUserStatusCallback)) {
                // Register new status listener.
                mSXFIUserStatusListener.add(sxfiUserStatusCallback);
            } else {
                SdkUtils.logCloudDebug(TAG, "Client is already registered before (102).");
            }
        }
    }

    public void clearSXFIUserStatusCallback(){
        if (mSXFIUserStatusListener == null) {
            mSXFIUserStatusListener = SdkUtils.createSyncSet();
        }

        synchronized (mSXFIUserStatusListener) {
            mSXFIUserStatusListener.clear();
        }
    }

    /**
     * Each callback is wrapped in try/catch so one throwing listener does not stop the rest;
     * unlike the error and expiry paths, the set is kept afterwards.
     */
    private void informOnUserDataReady() {
        if (mSXFIUserStatusListener == null) {
            mSXFIUserStatusListener = SdkUtils.createSyncSet();
        }

        synchronized (mSXFIUserStatusListener) {
            for (SXFIUserStatusCallback callback : mSXFIUserStatusListener) {
                if (null != callback) {
                    try {
                        callback.onUserDataReady();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void informOnUserEncounteredError() {
        if (mSXFIUserStatusListener == null) {
            mSXFIUserStatusListener = SdkUtils.createSyncSet();
        }

        synchronized (mSXFIUserStatusListener) {
            for (SXFIUserStatusCallback callback : mSXFIUserStatusListener) {
                if (null != callback) {
                    try {
                        callback.onUserEncounteredError();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // Clearing inside the same lock means no callback added during the loop can survive to
            // get a stale error later.
            mSXFIUserStatusListener.clear();
        }
    }

    private void informSXFIUserExpired() {
        if (mSXFIUserStatusListener == null) {
            mSXFIUserStatusListener = SdkUtils.createSyncSet();
        }

        synchronized (mSXFIUserStatusListener) {
            for (SXFIUserStatusCallback callback : mSXFIUserStatusListener) {
                if (null != callback) {
                    try {
                        callback.onUserExpired();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // After expiry all status callbacks are dropped, matching the error path.
            mSXFIUserStatusListener.clear();
        }
    }

    public void setUserRegion(RegionType regionType){
        mRegionType = regionType;
    }

    public String getUserToken() {
        return mCurrentUserToken;
    }

    public String getUserCountry(){return mCountry;}

    /**
     * The switch has no default, so a null region or any enum constant besides GLOBAL and CN
     * yields null.
     */
    public String getUserRegion() {
        if (mRegionType != null) {
            switch (mRegionType) {
                case GLOBAL:
                    return "GLOBAL";
                case CN:
                    return "CN";
            }
        }
        return null;
    }

    /**
     * Returns the friendly form, not the raw ID; use getRealUserID for the stored value.
     */
    public String getUserID() {
        return getFriendlyUserID();
    }

    public String getRealUserID() {
        return mUserID;
    }

    /**
     * The email check comes first. A phone value must match Patterns.PHONE and also start with +
     * and a non-zero digit followed by 1 to 14 digits: "+15550100" passes that prefix pattern,
     * while "5550100" fails it and the display ID, which may be null, is returned.
     */
    public String getFriendlyUserID() {
        String userID;

        if (mUserID != null && Patterns.EMAIL_ADDRESS.matcher(mUserID).matches()) {
            userID = mUserID;
        } else if (mUserID != null && Patterns.PHONE.matcher(mUserID).matches()
                && Pattern.compile("^\\+[1-9]\\d{1,14}").matcher(mUserID).matches()) {
            // Phone number with a country prefix
            userID = mUserID;
        } else {
            userID = mUserDisplayID;
        }

        return userID;
    }

    public boolean isVerified() {
        return mIsVerified;
    }

    public List<TokenHolder> getSocialLogin() {
        return mSocialLogin;
    }

    public String getUserMasterHeadProfileID() {
        if (mActiveHeadProfile != null) {
            return mActiveHeadProfile.getID();
        }

        return null;
    }

    /**
     * Prefers a non-empty description. Otherwise a positive profile date is formatted as month
     * abbreviation, day, year, "at", then 12-hour time with AM/PM in the default locale. Null when
     * both are missing or no profile is active.
     */
    public String getActiveSXFIHeadProfileDesc() {
        if (mActiveHeadProfile != null) {
            String headProfileDesc = mActiveHeadProfile.getDescription();
            long headProfileDate = mActiveHeadProfile.getDate();

            if (headProfileDesc == null || headProfileDesc.isEmpty()) {
                if (headProfileDate > 0) {
                    // A new formatter is built per call because SimpleDateFormat is not
                    // thread-safe.
                    SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.getDefault());
                    Date date = new Date(headProfileDate);
                    headProfileDesc = formatter.format(date);
                } else {
                    headProfileDesc = null;
                }
            } else {
                headProfileDesc = mActiveHeadProfile.getDescription();
            }

            return headProfileDesc;
        }

        return null;
    }

    public SXFIHeadProfileInfo getActiveSXFIHeadProfile() {
        return mActiveHeadProfile;
    }

    public List<SXFIHeadProfileInfo> getMappedProfileList() {
        return mMappedHeadProfiles;
    }

    public List<SXFIHeadProfileInfo> getMeasuredProfileList() { return mMeasuredHeadProfiles; }

    public float[] getUserCustomGEQBands() {
        return mCustomGEQBands;
    }

    public String getUserActivationStatus() {
        // Example: status null or "" returns "no", while "trial" is returned unchanged.
        return mActivationStatus != null && !mActivationStatus.isEmpty() ? mActivationStatus : ACTIVATION_STATUS_NO;
    }

    public String getAuthOEMDeviceToken() {
        return mAuthOEMDeviceToken;
    }

    /**
     * Compares ignoring case and skips null or empty stored tokens; a null argument never matches
     * because equalsIgnoreCase(null) is false.
     */
    public boolean isSocialLoginSame(String socialLoginToken) {
        List<TokenHolder> socialLogins = getSocialLogin();
        if (socialLogins != null) {
            for (TokenHolder tokenHolder : socialLogins) {
                if (tokenHolder.token != null && !tokenHolder.token.isEmpty() && tokenHolder.token.equalsIgnoreCase(socialLoginToken)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Copies the profile record into this object, keeping the record's list references rather than
     * copies. Head profiles are replaced only when the record carries a profile pair, otherwise
     * the previous ones are kept. The method then refreshes both profile lists, marks user data as
     * fetched, and clears readiness so setReadyToUse must run again.
     */
    public void updateUserInfo(Context context, ProfileRecord profileRecord) {
        mIsUsingDisplayId = profileRecord.usesDisplayId;

        // userName goes into exactly one of the two ID fields, so the other one keeps whatever it
        // held before.
        if (mIsUsingDisplayId) {
            mUserDisplayID = profileRecord.userName;
        } else {
            mUserID = profileRecord.userName;
        }

        mIsVerified = profileRecord.verified;
        mFirstName = profileRecord.firstName;
        mLastName = profileRecord.lastName;
        mCountry = profileRecord.country;
        mIsConsented = profileRecord.consentPromo;
        mProducts = profileRecord.products;
        mActivationStatus = profileRecord.activateStatus;
        mTrialExpiry = profileRecord.activateExpiry;

        ProfilePair config = profileRecord.headProfilePair;
        if (config != null) {
            mActiveHeadProfile = (SXFIHeadProfileInfo) config.headProfile;
            // The cast requires recentProfiles to be an ArrayList at runtime, or a
            // ClassCastException is thrown here.
            mMappedHeadProfiles = (ArrayList<SXFIHeadProfileInfo>) config.recentProfiles;
        }

        mSocialLogin = profileRecord.oauthAccounts;

        // Runs after the new active profile is set, so it can be rebound to the refreshed list
        // entry. Mapped runs last, so a profile found in both lists ends up pointing at the mapped
        // entry.
        updateMeasuredProfilesInfoIfNecessary();
        updateMappedProfilesInfoIfNecessary();
        mIsCloudGetUserDataCompleted = true;
        mIsReadyToUse = false;

        // The trial check runs only while the state is still pending, so repeated profile updates
        // do not start it again.
        if (mTrialExpiryState == TRIAL_EXPIRY_STATE_PENDING) {
            checkTrialExpiryState(context);
        }
    }

    /**
     * Re-applies cached generation and timestamp data to both lists, then marks the version check
     * done; isBasicUserInfoRetrieved needs this flag and the user-data flag.
     */
    public void handleCheckMRRVersionComplete() {
        updateMeasuredProfilesInfoIfNecessary();
        updateMappedProfilesInfoIfNecessary();

        mIsCloudCheckMRRVersionCompleted = true;
    }

    public void updateUserCustomGEQData(float[] customGEQBands) {
        mCustomGEQBands = customGEQBands;

        mIsCloudGetUserCustomGEQCompleted = true;
    }

    /**
     * The completion flag is set before the fields, so a reader on another thread may briefly see
     * the flag with old values.
     */
    public void updateUserCustomFeatureData(long appDataTimestamp, boolean featurePrevFW, int featurePrevFwCount,
                                            boolean featureDebugStatus, ArrayList<SXFIFirmwareVersion>
                                                    specialFWBuilds, ArrayList<SXFIFirmwareVersion> minFWBuilds) {
        mIsCloudGetUserCustomFeatureCompleted = true;

        mAppDataFeatureTimestamp = appDataTimestamp;
        mFeaturePrevFW = featurePrevFW;
        mFeaturePrevFwCount = featurePrevFwCount;
        mFeatureDebugStatus = featureDebugStatus;
        mSpecialFWBuilds = specialFWBuilds;
        mMinFWBuilds = minFWBuilds;
    }

    public void updateUserHeadMapConfig(boolean headMapConfigEnable, long headMapConfigUpdDate) {
        mHeadMapConfigEnabled = headMapConfigEnable;

        mIsCloudGetUserHeadMapConfigCompleted = true;
        mHeadMapConfigUpdatedDate = headMapConfigUpdDate;
    }

    /**
     * Unlike the personal list update, this sets no completion flag.
     */
    public void updateUserRecentHPCList(List<SXFIHeadProfileInfo> mappedHeadProfileList) {
        mMappedHeadProfiles = mappedHeadProfileList;

        updateMappedProfilesInfoIfNecessary();
    }

    /**
     * The personal list counts as retrieved only after its entries are refreshed from cache.
     */
    public void updateUserPersonalHPCList(List<SXFIHeadProfileInfo> personalHeadProfileList) {
        mMeasuredHeadProfiles = personalHeadProfileList;

        updateMeasuredProfilesInfoIfNecessary();

        mIsCloudGetPersonalListCompleted = true;
    }

    public void updateUserProductList(List<TokenWrapper> products) {
        mProducts = products;
    }

    /**
     * A null or empty status is ignored entirely. A zero expiry keeps the previous one: ("trial",
     * 0) changes the status but keeps mTrialExpiry.
     */
    public void updateUserActivationStatus(String status, long expiry) {
        if (status == null || status.isEmpty()) {
            return;
        }

        mActivationStatus = status;

        if (expiry != 0) {
            mTrialExpiry = expiry;
        }
    }

    /**
     * Deduplicates by productId only and needs mProducts to be a non-null list that accepts add,
     * since updateUserInfo and updateUserProductList store caller lists directly.
     */
    public void addProductToUser(String itemId, String productId) {
        if(!isProductAddedToUser(productId)) {
            mProducts.add(new TokenWrapper(productId));
        }
    }

    public boolean isProductAddedToUser(String productId) {
        if(mProducts != null) {
            for (TokenWrapper productWrap : mProducts) {
                // productId is dereferenced, so a null id throws as soon as the list has any
                // entry.
                if (productId.equals(productWrap.token)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A null or empty token leaves the login status as it was; it never moves the user out of
     * logged-in.
     */
    public void updateUserToken(String userToken) {
        mCurrentUserToken = userToken;

        if (mCurrentUserToken != null && !mCurrentUserToken.isEmpty()) {
            mLoginStatus = LOGIN_STATUS_LOGGED_IN;
        }
    }

    /**
     * Login status here depends on the device token, not the auth token, which is stored even when
     * null.
     */
    public void updateOEMTokens(String authToken, String deviceToken) {
        isOEMUser = true;
        mCurrentUserToken = authToken;
        mAuthOEMDeviceToken = deviceToken;

        if (mAuthOEMDeviceToken != null && !mAuthOEMDeviceToken.isEmpty()) {
            mLoginStatus = LOGIN_STATUS_LOGGED_IN;
        }
    }

    public void updateURLResource(String sessionToken) {
        mUrlResource = sessionToken;

        if(mUrlResource != null) {
            renewResourceUrlExpired();
        }
    }

    private void renewResourceUrlExpired() {
        mResourceUrlExpired = System.currentTimeMillis() + RESOURCE_URL_EXPIRY_EXTENSION_TIME;
    }

    /**
     * Returns null for a null or empty value, or when HttpUrl.parse rejects it, for example a
     * non-http scheme. Expiry is not checked here; isResourceUrlExpired is separate.
     */
    public String getURLResource() {
        if (mUrlResource != null && !mUrlResource.isEmpty()) {
            try  {
                // Only hand out the resource URL if it can be parsed
                String resourcesURL = mUrlResource;
                okhttp3.HttpUrl urlChecker = okhttp3.HttpUrl.parse(resourcesURL);

                if (urlChecker != null) {
                    return mUrlResource;
                }
            } catch (IllegalStateException e) {
                SdkUtils.logError(TAG, "Exception caught (100).");
                e.printStackTrace();
            }
        }

        return null;
    }

    public boolean isResourceUrlExpired() {
        // Strictly greater, so the exact expiry millisecond still counts as valid.
        return System.currentTimeMillis() > mResourceUrlExpired;
    }

    public void setIsActiveUser(boolean isActiveUser) {
        mIsActiveUser = isActiveUser;
    }

    /**
     * Tokens are cleared before the callbacks run, so callbacks already see the expired state; the
     * callback set is then emptied.
     */
    public void setUserExpired() {
        mLoginStatus = LOGIN_STATUS_EXPIRED;
        mCurrentUserToken = null;
        mUrlResource = null;
        mAuthOEMDeviceToken = null;

        informSXFIUserExpired();
    }

    public void checkTrialExpiryState(Context context) {
        // Hands the context and a callback bound to this user to the ToStringHelper singleton.
        ToStringHelper.getInstance().setContextAndCallback(context, new AnalyticsQueryCallback(1, this));
    }

    /**
     * The flag is raised before any listener runs, so listeners see the data as ready. One-shot
     * StatusListeners get the result and are removed, then the status callbacks get
     * onUserDataReady and stay registered.
     */
    public void setReadyToUse(int result) {
        mIsReadyToUse = true;

        synchronized (mUserDataReadyToUseListener) {
            for (StatusListener statusListener : mUserDataReadyToUseListener) {
                if (null != statusListener) {
                    try {
                        statusListener.onResult(result);
                    } catch (Exception e){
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
     * True when no profile is active or the active one has no ID.
     */
    public boolean isHeadmappingRequired() {
        return mActiveHeadProfile == null
                || mActiveHeadProfile.getID() == null;
    }

    /**
     * A null listener is logged and ignored. A listener added after setReadyToUse has run waits
     * for the next setReadyToUse or informUserLoggedOut, so check isUserDataReadyToUse first.
     */
    public void addUserDataReadyToUseListener(StatusListener statusListener) {
        if (statusListener == null) {
            SdkUtils.logError(TAG, "Null pointer (101).");
            return;
        }

        synchronized (mUserDataReadyToUseListener) {
            mUserDataReadyToUseListener.add(statusListener);
        }
    }

    /**
     * Pending ready-listeners get onDone instead of a result and are dropped, so none of them
     * waits forever after logout.
     */
    public void informUserLoggedOut() {
        synchronized (mUserDataReadyToUseListener) {
            for (StatusListener statusListener : mUserDataReadyToUseListener) {
                if (null != statusListener) {
                    try {
                        statusListener.onDone();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            mUserDataReadyToUseListener.clear();
        }
    }

    public void updateUserActiveHeadProfile(SXFIHeadProfileInfo headProfileInfo) {
        mActiveHeadProfile = headProfileInfo;
    }

    //Success Flag===========================================================
    public void initCachedData() {
        // After this, every is...Retrieved check reports false until each update method runs
        // again.
        mIsCloudGetUserDataCompleted = false;
        mIsCloudGetPersonalListCompleted = false;
        mIsCloudCheckMRRVersionCompleted = false;
        mIsCloudGetUserCustomGEQCompleted = false;
        mIsCloudGetUserHeadMapConfigCompleted = false;
        mIsCloudGetUserCustomFeatureCompleted = false;
    }

    public void restoreFlagsToUseCachedData() {
        // Marks all six fetches as done, so every retrieval check passes without new update calls.
        mIsCloudGetUserDataCompleted = true;
        mIsCloudGetPersonalListCompleted = true;
        mIsCloudCheckMRRVersionCompleted = true;
        mIsCloudGetUserCustomGEQCompleted = true;
        mIsCloudGetUserHeadMapConfigCompleted = true;
        mIsCloudGetUserCustomFeatureCompleted = true;
    }

    public boolean isActiveUser() {
        return mIsActiveUser;
    }

    public boolean isBasicUserInfoRetrieved() {
        // Basic info needs both the user data and the version-check step.
        return mIsCloudGetUserDataCompleted && mIsCloudCheckMRRVersionCompleted;
    }

    public boolean isUserCustomGEQRetrieved() {
        return mIsCloudGetUserCustomGEQCompleted;
    }

    public boolean isUserCustomFeatureRetrieved() {
        return mIsCloudGetUserCustomFeatureCompleted;
    }

    public boolean isUserHeadMapConfigRetrieved() {
        return mIsCloudGetUserHeadMapConfigCompleted;
    }

    public boolean isUserMeasuredProfilesRetrieved() {
        return mIsCloudGetPersonalListCompleted;
    }

    public boolean isCloudGetUserDataCompleted() {
        return mIsCloudGetUserDataCompleted;
    }

    public boolean isCloudCheckMRRVersionCompleted() {
        return mIsCloudCheckMRRVersionCompleted;
    }
    //=============================================================================================

    public int getLoginStatus() {
        return mLoginStatus;
    }

    public boolean isLoggedIn() {
        // An expired status counts as not logged in, the same as never logged in.
        return getLoginStatus() == LOGIN_STATUS_LOGGED_IN;
    }

    //Custom Feature Methods
    public long getAppDataFeatureTimestamp(){
        return mAppDataFeatureTimestamp;
    }
    public boolean isFeaturePrevFW() {
        return mFeaturePrevFW;
    }
    public ArrayList<SXFIFirmwareVersion> getSpecialFWBuilds() {
        return mSpecialFWBuilds;
    }
    public int getFeaturePrevFwCount() {
        return mFeaturePrevFwCount;
    }
    public boolean isFeatureDebugStatus() { return mFeatureDebugStatus; }
    public ArrayList<SXFIFirmwareVersion> getMinFWBuilds() {
        return mMinFWBuilds;
    }
//===============================================

    //Custom HeadMap Configs Methods
    public boolean isUserHeadMapConfigEnabled() {
        return mHeadMapConfigEnabled;
    }
    public long getHeadMapConfigUpdatedDate() {
        return mHeadMapConfigUpdatedDate;
    }
//===============================================

    public boolean isNoValidEmailOrMobile(){
        // Returns whether the last profile record used a display ID instead of a real ID.
        return mIsUsingDisplayId;
    }

    public boolean isTrialPeriodExpired() {
        // Both parts must hold: a status of "trial" in any letter case and the expiry state
        // EXPIRED. A null status reads as "no" and gives false.
        return getUserActivationStatus().equalsIgnoreCase(ACTIVATION_STATUS_TRIAL) && mTrialExpiryState == TRIAL_EXPIRY_STATE_EXPIRED;
    }

    public long getUserTrialExpiryTime() {
        return mTrialExpiry;
    }

    /**
     * For each measured profile, the cached generation from HeadProfileManager is applied only
     * when it is non-null. The cache timestamp is written every time, overwriting the old value.
     */
    public void updateMeasuredProfilesInfoIfNecessary() {
        if (mMeasuredHeadProfiles != null) {
            for (SXFIHeadProfileInfo sxfiHeadProfileInfo: mMeasuredHeadProfiles) {
                final String originalHeadId = sxfiHeadProfileInfo.getID();
                final String oldProfGen = HeadProfileManager.getInstance().checkWithProfileCache(originalHeadId);
                final long oldProfileTimestamp = SXFICacheMgrLib.getProfileTimestamp(originalHeadId);

                if (oldProfGen != null) {
                    sxfiHeadProfileInfo.updateProfileGen(oldProfGen);
                }

                sxfiHeadProfileInfo.updateLastUpdatedAt(oldProfileTimestamp);

                // Equality uses SXFIHeadProfileInfo.equals, so an equal but distinct object
                // replaces the active profile reference.
                if (sxfiHeadProfileInfo.equals(mActiveHeadProfile)) {
                    mActiveHeadProfile = sxfiHeadProfileInfo;
                }
            }
        }
    }

    /**
     * Same refresh as for measured profiles, but over the mapped list; callers run it second, so
     * it takes precedence for the active profile.
     */
    public void updateMappedProfilesInfoIfNecessary() {
        if (mMappedHeadProfiles != null) {
            for (SXFIHeadProfileInfo sxfiHeadProfileInfo: mMappedHeadProfiles) {
                final String originalHeadId = sxfiHeadProfileInfo.getID();
                final String oldProfGen = HeadProfileManager.getInstance().checkWithProfileCache(originalHeadId);
                final long oldProfileTimestamp = SXFICacheMgrLib.getProfileTimestamp(originalHeadId);

                if (oldProfGen != null) {
                    sxfiHeadProfileInfo.updateProfileGen(oldProfGen);
                }

                sxfiHeadProfileInfo.updateLastUpdatedAt(oldProfileTimestamp);

                if (sxfiHeadProfileInfo.equals(mActiveHeadProfile)) {
                    mActiveHeadProfile = sxfiHeadProfileInfo;
                }
            }
        }
    }

    @Override
    public String toString() {
        // Prints only identity, verification, country and consent; tokens, products and profiles
        // are not included.
        return "User Data --------- Start\n" +
                "User ID: " + mUserID + "\n" +
                "IsVerified: " + mIsVerified + "\n" +
                "First Name: " + mFirstName + "\n" +
                "Last Name: "+ mLastName + "\n" +
                "Country: " + mCountry + "\n" +
                "Consent: " + mIsConsented +
                "\n" + "User Data --------- End\n";
    }
}
