/*
 * Holds a signed-in user's account data: name and country, consent, owned products, activation and
 * trial state, and a UserHeadProfileSet with the master profile and the mapped and measured
 * profile lists. Construction immediately schedules a TrialExpiryCheckTask on TaskExecutor with
 * this object, and isTrialPeriodExpired reads mTrialExpiryState alongside the activation status.
 * Readiness is a flag plus one-shot listeners, which wait in a synchronized set until
 * setReadyToUse fires and clears them. When either profile list is replaced, the generation
 * already known for each profile ID is copied onto the new profiles.
 */
package com.fennolor.xfial;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sdk.core.internal.TaskExecutor;
import sdk.core.internal.TrialExpiryCheckTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Keep
public class SXFIUserInfo {
    public static final String TAG = "SXFIUserInfo";

    public String mUserID;
    public boolean mIsVerified;
    public String mFirstName;
    public String mLastName;
    public String mCountry;
    public boolean mIsConsented;
    public boolean mIsUsingDisplayId;
    /**
     * May be null; addProductToUser creates the list on first use.
     */
    public List<UserProduct> mProducts;
    public String mActivationStatus;
    public long mTrialExpiry;
    /**
     * Field initializers run before the constructor body, so the PENDING check there always passes
     * and every new instance schedules one trial check.
     */
    public int mTrialExpiryState = TRIAL_EXPIRY_STATE_PENDING;

    public UserHeadProfileSet mUserHPC;

    public boolean isReadyToUse;
    /**
     * Listeners waiting for setReadyToUse; as a HashSet, it keeps only one copy of equal
     * listeners.
     */
    public final Set<UserDataReadyListener> mUserDataReadyToUseListener = Collections.synchronizedSet(new HashSet<>());

    /**
     *  User Activation Status
     */
    public final static String ACTIVATION_STATUS_NO = "no";
    public final static String ACTIVATION_STATUS_YES = "yes";
    public final static String ACTIVATION_STATUS_TRIAL = "trial";

    public final static int TRIAL_EXPIRY_STATE_PENDING = 0;
    public final static int TRIAL_EXPIRY_STATE_EXPIRED = 1;
    public final static int TRIAL_EXPIRY_STATE_VALID = 2;


    /**
     * Both constructors keep only the key argument as productId. addProductToUser passes its
     * productId as that key, and that is the value its duplicate check compares.
     */
    public static class UserProduct{
        public String productId;
        public UserProduct(String id, String key
        ){
            this.productId = key;
        }

        public UserProduct(String id, String key, String info){
            this.productId = key;
        }
    }

    public static class UserHeadProfileSet {
        public String masterProfileID;
        public long masterProfileDate;
        public List<SXFIHeadProfileInfo> recentProfileList;
        /**
         * Starts as an empty list, unlike recentProfileList, which is whatever the constructor
         * receives.
         */
        public List<SXFIHeadProfileInfo> personalProfileList  = new ArrayList<>();

        public UserHeadProfileSet(String mastProf, long mastProfDate, List<SXFIHeadProfileInfo> recProf){
            masterProfileID = mastProf;
            masterProfileDate = mastProfDate;
            recentProfileList = recProf;
        }

        public long getMasterProfileDate() {
            return masterProfileDate;
        }

        public String getMasterProfileID() {
            return masterProfileID;
        }

        public List<SXFIHeadProfileInfo> getRecentProfileList() {
            return recentProfileList;
        }
    }

    public interface UserDataReadyListener {
        void onUserDataReady();
    }

    public SXFIUserInfo(@NonNull String userID
            , boolean isVerified
            , String first
            , String last
            , String country
            , boolean isConsented
            , List<UserProduct> productList
            , String status
            , long trialExpiry
            , UserHeadProfileSet userHPProfileList
            , boolean isUsingDisplayId
    ){
        mUserID = userID;
        mIsVerified = isVerified;
        mFirstName = first;
        mLastName = last;
        mCountry = country;
        mIsConsented = isConsented;
        mProducts = productList;
        mActivationStatus = status;
        mTrialExpiry = trialExpiry;
        mUserHPC = userHPProfileList;
        mIsUsingDisplayId = isUsingDisplayId;
        isReadyToUse = false;
        if(mTrialExpiryState == TRIAL_EXPIRY_STATE_PENDING){
            checkTrialExpiryState();
        }
    }

    /**
     * Locks the same set that setReadyToUse iterates and clears, so an add cannot interleave with
     * a notification pass; a listener added after readiness waits for the next setReadyToUse call.
     */
    public void addUserDataReadyToUseListener(UserDataReadyListener listener){
        synchronized (mUserDataReadyToUseListener){
            mUserDataReadyToUseListener.add(listener);
        }
    }

    public void checkTrialExpiryState(){
        // Returns at once; the check runs as a task on TaskExecutor with this object.
        TaskExecutor.getInstance().execute(new TrialExpiryCheckTask(this));
    }

    public void clearReadyToUse() {
        isReadyToUse = false;
    }

    public long getUserMasterHeadProfileDate() {
        long result = 0;
        if(mUserHPC != null){
            result = mUserHPC.getMasterProfileDate();
        }
        return result;
    }

    public String getUserMasterHeadProfileID() {
        String result = null;
        if(mUserHPC != null){
            result = mUserHPC.getMasterProfileID();
        }
        return result;
    }

    public List<SXFIHeadProfileInfo> getUserPersonalHPCList() {
        List<SXFIHeadProfileInfo> result = null;
        if(mUserHPC != null){
            result = mUserHPC.personalProfileList;
        }
        return result;
    }

    public List<SXFIHeadProfileInfo> getUserRecentHPCList() {
        List<SXFIHeadProfileInfo> result = null;
        if(mUserHPC != null){
            result = mUserHPC.getRecentProfileList();
        }
        return result;
    }

    @Nullable
    public SXFIHeadProfileInfo getActiveSXFIHeadProfile(){
        // Searches the mapped (recent) list before the measured (personal) list, so a match in the
        // recent list wins. Matching needs an exact, case-sensitive ID plus an equal date, which
        // is stricter than SXFIHeadProfileInfo.equals. Returns null when there is no set, no
        // master ID or no match.
        SXFIHeadProfileInfo result = null;
        if(mUserHPC != null){
            final String ID = getUserMasterHeadProfileID();
            final long date = getUserMasterHeadProfileDate();
            if(ID != null){
                List<SXFIHeadProfileInfo> userMappedList = getUserRecentHPCList();
                if (userMappedList != null) {
                    for (SXFIHeadProfileInfo profile : userMappedList) {
                        if (ID.equals(profile.getID()) && date == profile.getDate()) {
                            return profile;
                        }
                    }
                }
                List<SXFIHeadProfileInfo> userMeasuredList = getUserPersonalHPCList();
                for (SXFIHeadProfileInfo profile : userMeasuredList) {
                    if (ID.equals(profile.getID()) && date == profile.getDate()) {
                        return profile;
                    }
                }
            }
        }
        return result;
    }

    @Nullable
    public List<SXFIHeadProfileInfo> getMappedProfileList(){
        return getUserRecentHPCList();
    }

    @Nullable
    public List<SXFIHeadProfileInfo> getMeasuredProfileList(){
        return getUserPersonalHPCList();
    }

    public String getUserActivationStatus(){
        // A null or empty stored status reads as ACTIVATION_STATUS_NO.
        String result = ACTIVATION_STATUS_NO;
        if(mActivationStatus != null && !mActivationStatus.isEmpty()){
            result = mActivationStatus;
        }
        return result;
    }

    public String getUserID() {
        return mUserID;
    }

    public long getUserTrialExpiryTime() { return mTrialExpiry; }

    public boolean isHeadmappingRequired() {
        // Unlike the other head-profile accessors, this one needs mUserHPC to be set.
        return (mUserHPC.getMasterProfileID() == null);
    }

    public boolean isNoValidEmailOrMobile(){
        return mIsUsingDisplayId;
    }

    public boolean isTrialPeriodExpired() {
        // True only for trial users whose state is EXPIRED; PENDING and VALID both give false, as
        // does any non-trial status.
        return (getUserActivationStatus().equalsIgnoreCase(ACTIVATION_STATUS_TRIAL))
            && (mTrialExpiryState == TRIAL_EXPIRY_STATE_EXPIRED);
    }

    public boolean isUserDataReadyToUse() {
        return isReadyToUse;
    }

    public boolean isVerified(){
        return mIsVerified;
    }

    /**
     * Returns true when the product was added. A productId already in the list gives false and
     * leaves the list unchanged, and a null list is replaced by a new one holding just this
     * product. productId must be non-null.
     */
    public boolean addProductToUser(String name, String productId){
        boolean result = false;
        if(mProducts != null){
            boolean isSame = false;
            for (UserProduct product : mProducts) {
                if(productId.equals(product.productId)){
                    isSame = true;
                    break;
                }
            }
            if(!isSame){
                mProducts.add(new UserProduct(name, productId)); ;
                result = true;
            }
        }
        else{
            mProducts = new ArrayList<>();
            mProducts.add(new UserProduct(name, productId));
            result = true;
        }
        return result;
    }

    public void setReadyToUse() {
        // The flag is set before listeners run, so each listener sees the data as ready; the set
        // is then cleared so each registered listener is called once.
        isReadyToUse = true;
        synchronized (mUserDataReadyToUseListener){
            for (UserDataReadyListener listener :  mUserDataReadyToUseListener){
                listener.onUserDataReady();
            }
            mUserDataReadyToUseListener.clear();
        }
    }

    @Override
    public String toString() {
        // Lists only identity, verification, name, country and consent; products, activation and
        // head profiles are left out.
        StringBuilder result = new StringBuilder();
        result.append("User Data --------- Start\n");
        result.append("User ID: ");
        result.append(mUserID);
        result.append("\n");
        result.append("IsVerified: ");
        result.append(mIsVerified);
        result.append("\n");
        result.append("First Name: ");
        result.append(mFirstName);
        result.append("\n");
        result.append("Last Name: ");
        result.append(mLastName);
        result.append("\n");
        result.append("Country: ");
        result.append(mCountry);
        result.append("\n");
        result.append("Consent: ");
        result.append(mIsConsented);
        result.append("\n");
        result.append("User Data --------- End\n");

        return result.toString();
    }

    public void updateUserActivationStatus(String status, long trialExpiry) {
        mActivationStatus = status;
        // A trialExpiry of 0 keeps the stored expiry, while the status is always replaced, even by
        // null, which getUserActivationStatus then reads as no.
        if(trialExpiry != 0){
            mTrialExpiry = trialExpiry;
        }
    }

    public void updateUserMasterHeadProfileDate(long date) {
        // Without a head profile set the update is dropped.
        if(mUserHPC != null){
            mUserHPC.masterProfileDate = date;
        }
    }

    public void updateUserMasterHeadProfileID(String id) {
        if (mUserHPC != null) {
            mUserHPC.masterProfileID = id;
        }
    }

    public void updateUserPersonalHPCList(List<SXFIHeadProfileInfo> list){
        if (mUserHPC != null) {
            // Example: the previous list holds p1 with generation 2P and the new list holds p1
            // with 1, so the new p1 is changed to 2P. For a repeated ID only the first previous
            // entry counts. The new list's objects are changed in place and the list is stored as
            // given. With no previous entries it is stored untouched, and list must be non-null
            // when there are previous entries.
            List<SXFIHeadProfileInfo> prev = mUserHPC.personalProfileList;
            if(prev != null && !prev.isEmpty()) {
                // keep the profile generation already known for each profile ID
                HashMap<String, String> genProfileMap = new HashMap<>();
                for (SXFIHeadProfileInfo profilePrev : mUserHPC.personalProfileList) {
                    if (genProfileMap.containsKey(profilePrev.getID())) {
                        continue;
                    }
                    genProfileMap.put(profilePrev.getID(), profilePrev.getProfileGen());
                }
                for (SXFIHeadProfileInfo profileNew : list) {
                    if(genProfileMap.containsKey(profileNew.getID())){
                        profileNew.updateProfileGen(genProfileMap.get(profileNew.getID()));
                    }
                }
            }
            mUserHPC.personalProfileList = list;
        }
    }

    public void updateUserRecentHPCList(List<SXFIHeadProfileInfo> list){
        if (mUserHPC != null) {
            // Same generation carry-over as for the personal list, applied to the recent (mapped)
            // list; ID matching is exact and case-sensitive.
            List<SXFIHeadProfileInfo> prev = mUserHPC.recentProfileList;
            if(prev != null && !prev.isEmpty()) {
                // keep the profile generation already known for each profile ID
                HashMap<String, String> genProfileMap = new HashMap<>();
                for (SXFIHeadProfileInfo profilePrev : mUserHPC.recentProfileList) {
                    if (genProfileMap.containsKey(profilePrev.getID())) {
                        continue;
                    }
                    genProfileMap.put(profilePrev.getID(), profilePrev.getProfileGen());
                }
                for (SXFIHeadProfileInfo profileNew : list) {
                    if(genProfileMap.containsKey(profileNew.getID())){
                        profileNew.updateProfileGen(genProfileMap.get(profileNew.getID()));
                    }
                }
            }
            mUserHPC.recentProfileList = list;
        }
    }

    public void updateUserProductList(List<UserProduct> productList){
        // Replaces the list as given, with no duplicate check, unlike addProductToUser.
        mProducts = productList;
    }

};
