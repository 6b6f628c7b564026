package com.fennolor.xfial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import androidx.annotation.Keep;
import android.util.Log;

import sxfi.shared.common.util.AccountUtils;

import com.fennolor.xfial.interfaces.OnAppDataLastUpdateQueryListener;
import com.fennolor.xfial.interfaces.OnCompleteListener;
import com.fennolor.xfial.interfaces.OnDownloadFWDataCompleteListener;
import com.fennolor.xfial.interfaces.OnGetActiveHeadProfileCompleteListener;
import com.fennolor.xfial.interfaces.OnGetAppDataGEQListener;
import com.fennolor.xfial.interfaces.OnGetDataCompleteListener;
import com.fennolor.xfial.interfaces.OnGetFWListCompleteListener;
import com.fennolor.xfial.interfaces.OnGetHeadProfileListCompleteListener;
import com.fennolor.xfial.interfaces.OnQRCodeGeneratorListener;
import com.fennolor.xfial.interfaces.OnQRCodeScannerListener;
import com.fennolor.xfial.interfaces.OnQueryUserExistsCompleteListener;
import com.fennolor.xfial.interfaces.OnUserLoginCompleteListener;
import com.fennolor.xfial.interfaces.QuerySupportedHeadphonesListener;
import com.fennolor.xfial.interfaces.SXFIAccountStatusCallback;

import sxfi.internal.core.ThirdPartyAccountManager;
import sxfi.internal.core.ActiveHeadProfileReadyListener;
import sxfi.internal.core.MappedHeadProfilesReadyListener;
import sxfi.internal.core.MeasuredHeadProfilesReadyListener;
import sxfi.internal.core.DeviceDataManager;
import sxfi.internal.core.BaseSXFIAccountManager;
import sxfi.internal.core.UserSessionManager;
import sxfi.internal.core.ServerConfig;

import java.io.File;
import java.util.List;

/**
 * Entry point for the SXFI account management functions.
 * 
 */
@Keep
public class SXFIAccountManager {
    
    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a
     * reference to a half-built instance.
     */
    public static volatile SXFIAccountManager sSXFIAccountManager;
    
    //==============================================================
    /**
     * Factory method to get the singleton instance of SXFIAccountManager.
     * 
     * @return singleton instance of SXFIAccountManager
     */
    public static SXFIAccountManager getInstance() {
        // The unsynchronized first check keeps later calls lock-free; the second check, under the
        // lock, stops two threads that both saw null from each creating an instance.
        if (sSXFIAccountManager == null) {//check 1st
            synchronized (SXFIAccountManager.class) {
                if (sSXFIAccountManager == null) {//check 2nd
                    // The field is still null while this constructor runs, so its own check
                    // passes; any later direct construction throws.
                    sSXFIAccountManager = new SXFIAccountManager();
                }
            }
        }
        
        return sSXFIAccountManager;
    }
    
    //==============================================================    
    /**
     * Protect SXFIAccountManager singleton during serialization.
     * 
     * @return singleton instance of SXFIAccountManager
     */
    public SXFIAccountManager readResolve() {
        return getInstance();
    }
    
    //==============================================================
    /**
     * Protect SXFIAccountManager singleton from cloning.
     * 
     * @throws CloneNotSupportedException always
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        //Because clone does not call constructor, the constructor's protection cannot protect cloning. 
        //Therefore clone need to be override and throw out an exception here.
        throw new CloneNotSupportedException();
    }

    //==============================================================
    /**
     * Protect SXFIAccountManager singleton from being instantiated a second time.
     *
     */
    public SXFIAccountManager() {
        //Check if already instantiate
        if (sSXFIAccountManager != null)
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
    }
    
    //==============================================================
    /**
     * Common initialization that must be called at the beginning.
     * 
     * @param context: Application Context
     * @param appKey: application key
     */
    public void initialize(Context context, String appKey) {
        // Other methods in this class report 107 while the Base manager's context is still null,
        // so that manager is set up here together with the other two.
        BaseSXFIAccountManager.getInstance().initialize(context, appKey);

        ThirdPartyAccountManager.getInstance().initialize(context);

        DeviceDataManager.getInstance().initialize(context);
    }

    /**
     * Common initialization that must be called at the beginning.
     * 
     * @param context: Application Context
     * @param appKey: application key
     */
    public void initialize(Context context, byte[] appKey) {
        // Same sequence as the String overload; only the form of the app key differs.
        BaseSXFIAccountManager.getInstance().initialize(context, appKey);

        ThirdPartyAccountManager.getInstance().initialize(context);

        DeviceDataManager.getInstance().initialize(context);
    }
    
    //==============================================================
    /**
     * Register SXFI product.
     * 
     * @param product_id: Software product id 
     * @param product_code: Software product code 
     * @param product_name: Software product name
     */
    public void registerSXFIProduct(String product_id, String product_code, String product_name, OnCompleteListener listener) {
        /* Register product */
        BaseSXFIAccountManager.getInstance().registerSXFIProduct(product_id, product_code, product_name, listener);
    }

    //==============================================================
    /**
     * Set the server to connect to. Clears the cached head profiles, headphone compensation
     * files and preferences.
     *
     * @param liveServer if liveServer is true, will connect to live server. if liveServer is false,
     *                   will connect to staging server.
     *
     * @return status code corresponding to the API result.
     * 100 (SUCCESS) 101 (FAILED) 103 (user already logged in) 107 (not initialized)
     */
    public int setServerConnection(boolean liveServer) {
        // Checks run in a fixed order: a missing context gives 107 before login is looked at, and
        // a logged-in user gives 103 before anything is deleted.
        BaseSXFIAccountManager manager = BaseSXFIAccountManager.getInstance();
        int status;
        if (manager.context == null) {
            Log.e("BaseSXFIAccountManager", "setServerConnection> fail. BaseSXFIAccountManager is not initialized yet!");
            status = 107;
        } else if (manager.isLoggedIn()) {
            Log.e("BaseSXFIAccountManager", "setServerConnection> fail. user already logged in!");
            status = 103;
        } else {
            // getExternalFilesDir returns null when external storage is unavailable, hence the
            // null checks below.
            File headProfilesDir = manager.context.getExternalFilesDir("head_profiles");
            File headphoneCompensationDir = manager.context.getExternalFilesDir("headphone_compensation");
            try {
                if (headProfilesDir != null && headProfilesDir.exists()) {
                    // Contents are removed first because File.delete only removes an empty
                    // directory.
                    AccountUtils.deleteRecursively(headProfilesDir);
                    headProfilesDir.delete();
                }
                if (headphoneCompensationDir != null && headphoneCompensationDir.exists()) {
                    AccountUtils.deleteRecursively(headphoneCompensationDir);
                    headphoneCompensationDir.delete();
                }
            } catch (Exception e) {
                // Any delete failure returns 101 early, so cache, preferences and server choice
                // stay as they were, even though some files may already be gone.
                Log.e("BaseSXFIAccountManager",
                        "setServerConnection> fail. exception encountered when trying to deleteRecursively files!");
                e.printStackTrace();
                return 101;
            }
            // Cached data and preferences belong to the previous server, so both are wiped before
            // switching.
            manager.cache.clear();
            AccountUtils.getSharedPreferences(manager.context).edit().clear().apply();
            // The server flag is written with a fresh editor after the full clear, so the clear
            // cannot remove it.
            SharedPreferences.Editor editor = AccountUtils.getSharedPreferences(manager.context).edit();
            editor.putBoolean("LibSXFI_CachedServerConnection", liveServer);
            editor.apply();
            // Both the flag and the base URL are static, so the switch applies process-wide, not
            // to this instance alone.
            AccountUtils.useLiveServer = liveServer;
            ServerConfig.baseUrl = AccountUtils.useLiveServer
                    ? "https://api-gateway.audio-service.example/v1"
                    : "https://api-gateway-staging.audio-service.example/v1";
            // 100 is reached only after files, cache and preferences have all been cleared.
            status = 100;
        }
        return status;
    }
    //==============================================================
    /**
     * User Authentication related APIs
     *
     */
    /**
     * Check if user is logged in or not.
     * 
     * @return boolean: true, user is already logged in. false, otherwise.
     */
    public boolean isLoggedIn() {
        return BaseSXFIAccountManager.getInstance().isLoggedIn();
    }
    
    /**
     * Get the ID of the logged in user.
     * 
     * @return the user ID
     */
    public String getUserID() {
        return BaseSXFIAccountManager.getInstance().getUserID();
    }    
    
    /**
     * Start the head mapping screen of the companion app, or open its store page
     * when the app is not installed.
     * 
     * @param activity: activity that starts the head mapping screen
     * @param request_code: request code for startActivityForResult
     * 
     * @return status code corresponding to the API result.
     * 100 (SUCCESS) 104 (no user logged in) 105 (companion app not installed) 107 (not initialized)
     */
    public int startHeadMappingProcess(Activity activity, int request_code) {
        BaseSXFIAccountManager manager = BaseSXFIAccountManager.getInstance();
        int status;
        // Unlike startUserLogin, this also requires a logged-in user; 104 is reported without
        // logging anything.
        if (manager.context == null) {
            Log.e("BaseSXFIAccountManager",
                    "startHeadMappingProcess> fail. BaseSXFIAccountManager is not initialized yet!");
            status = 107;
        } else if (!manager.isLoggedIn()) {
            // Nothing is launched without a logged-in user, because the user token goes into the
            // intent below.
            status = 104;
        } else {
            // The explicit package limits resolution to the companion app, so the query below can
            // only find that app's activity.
            Intent intent = new Intent("com.fennolor.apps.superxfiplayer.ACTION_HEADMAPPING");
            intent.setPackage("com.fennolor.apps.superxfiplayer");
            String appName;
            try {
                // The label lookup can fail; the package name is then used as the product name
                // instead.
                appName = manager.context.getPackageManager().getApplicationLabel(manager.context.getApplicationInfo()).toString();
            } catch (Exception e) {
                Log.e("BaseSXFIAccountManager", "Unable to retrieve app name, using package name instead.");
                e.printStackTrace();
                appName = manager.context.getPackageName();
            }
            // The token and URL resource travel with the intent, as does the server flag, so the
            // companion app is told which server this library is set to use.
            String userToken = UserSessionManager.getInstance().getUserToken();
            intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_NAME", appName);
            intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_CODE", manager.context.getPackageName());
            intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN", userToken);
            intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USE_LIVE_SERVER", AccountUtils.useLiveServer);
            intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_URL_RESOURCE_TO_USE", AccountUtils.getUrlResource(manager.context, userToken));
            // An empty result means the companion app is absent or cannot handle this action, and
            // the user is sent to a store page instead.
            if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                // Status 100 only means the screen was started; the outcome arrives later in the
                // activity's onActivityResult under request_code.
                activity.startActivityForResult(intent, request_code);
                status = 100;
            } else {
                try {
                    // The first attempt is pinned to the Play Store package; if it cannot be
                    // started, the catch opens a web store page with no package set, so any
                    // browser may handle it.
                    Intent storeIntent = new Intent("android.intent.action.VIEW");
                    storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.fennolor.apps.superxfiplayer"));
                    storeIntent.setPackage("com.android.vending");
                    activity.startActivity(storeIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent storeIntent = new Intent("android.intent.action.VIEW");
                    storeIntent.setData(Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.fennolor.apps.superxfiplayer"));
                    activity.startActivity(storeIntent);
                }
                // 105 is returned even though a store page was opened; the caller gets no activity
                // result to wait for.
                status = 105;
            }
        }
        return status;
    }

    /**
     * Start the login screen of the companion app, or open its store page
     * when the app is not installed.
     *
     * @param activity: activity that starts the login screen
     * @param request_code: request code for startActivityForResult
     * @param prefillEmail: email to prefill, ignored when null or empty
     * @param startWithLogin: whether to start with the login screen
     * @param showWalkthrough: whether to show the walkthrough
     *
     * @return status code corresponding to the API result.
     * 100 (SUCCESS) 105 (companion app not installed) 107 (not initialized)
     */
    public int startUserLogin(Activity activity, int request_code, String prefillEmail, boolean startWithLogin, boolean showWalkthrough) {
        // Unlike head mapping, login needs no existing session, so only initialization is checked
        // and no user token is sent.
        BaseSXFIAccountManager manager = BaseSXFIAccountManager.getInstance();
        int status;
        if (manager.context == null) {
            Log.e("BaseSXFIAccountManager", "startUserLogin> fail. BaseSXFIAccountManager is not initialized yet!");
            status = 107;
        } else {
            Intent intent = new Intent("com.fennolor.apps.superxfiplayer.ACTION_LOGIN");
            intent.setPackage("com.fennolor.apps.superxfiplayer");
            String appName;
            try {
                appName = manager.context.getPackageManager().getApplicationLabel(manager.context.getApplicationInfo()).toString();
            } catch (Exception e) {
                Log.e("BaseSXFIAccountManager", "Unable to retrieve app name, using package name instead.");
                e.printStackTrace();
                appName = manager.context.getPackageName();
            }
            intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_NAME", appName);
            intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_PRODUCT_CODE", manager.context.getPackageName());
            // A null or empty email leaves the extra out altogether instead of sending a blank
            // value.
            if (prefillEmail != null && !prefillEmail.isEmpty()) {
                intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_PREFILL_EMAIL", prefillEmail);
            }
            intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_START_WITH_LOGIN", startWithLogin);
            intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_SHOW_WALKTHROUGH", showWalkthrough);
            // The server flag is passed so the companion app is told which server this library
            // uses.
            intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_USE_LIVE_SERVER", AccountUtils.useLiveServer);
            if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                // As with head mapping, 100 means the screen was launched, not that the user is
                // logged in.
                activity.startActivityForResult(intent, request_code);
                status = 100;
            } else {
                // Same two-step store fallback as in startHeadMappingProcess.
                try {
                    Intent storeIntent = new Intent("android.intent.action.VIEW");
                    storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.fennolor.apps.superxfiplayer"));
                    storeIntent.setPackage("com.android.vending");
                    activity.startActivity(storeIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent storeIntent = new Intent("android.intent.action.VIEW");
                    storeIntent.setData(Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.fennolor.apps.superxfiplayer"));
                    activity.startActivity(storeIntent);
                }
                status = 105;
            }
        }
        return status;
    }
    
    //==============================================================    
    /**
     * Get the data of user
     * @param onCompleteListener, a callback listener for firing once the user data has been retrieved
     * @return SXFIUserInfo of the user
     */
    public SXFIUserInfo getSXFIUser(OnCompleteListener onCompleteListener) {
        return BaseSXFIAccountManager.getInstance().getSXFIUser(onCompleteListener);
    }
    
    //==============================================================
    /**
     * Get the URL resource to use for the current user token.
     * 
     * @return string for the url resource.
     */
    public String getUserURLResource(){
        // The context is read directly; before initialize it is null and reaches getUrlResource as
        // is.
        return AccountUtils.getUrlResource(BaseSXFIAccountManager.getInstance().context, getUserToken());
    }
    
    //==============================================================
    /**
     * To set the new login result data that has been received from the new login screen.
     * 
     * @param data: successful login result data that is received from the new login screen.
     */
    public void setNewLoginResultData(Intent data) {
        BaseSXFIAccountManager.getInstance().setNewLoginResultData(data);
    }
    
    //==============================================================
    /**
     * User Authentication related APIs
     * 
     * Login Direct process 
     * 
     * @param userId,
     * @param password, plaintext password as a string
     * @param locale, locale language string for language localization.
     * @param loginListener, a callback listener for firing once login has been completed
     */
    public void loginDirect(String userId, String password, String locale, OnUserLoginCompleteListener loginListener){
        BaseSXFIAccountManager.getInstance().loginDirect(userId, password, locale, loginListener);
    }
    
    //==============================================================
    /**
     * User Authentication related APIs
     *
     * Login Social process
     *
     * @param identityProvider,
     * @param identityToken,
     * @param userIDorEmail,
     * @param firstName,
     * @param lastName,
     * @param loginListener, a callback listener for firing once login has been completed
     */
    public void loginSocial(String identityProvider,
                             String identityToken,
                             String userIDorEmail,
                             String firstName,
                             String lastName,
                             OnUserLoginCompleteListener loginListener){
        BaseSXFIAccountManager.getInstance().loginSocial(identityProvider, identityToken, userIDorEmail, firstName, lastName, loginListener);
    }
    
    //==============================================================
    /**
     * User Authentication related APIs
     * 
     * Register Direct process 
     * 
     * @param userId,
     * @param password, plaintext password as a string
     * @param firstName,
     * @param lastName,
     * @param locale, locale language string for language localization.
     * @param subscribeUpdates, 
     *        true = user wants to receive updates by email. 
     *        false = otherwise.       
     * @param registerListener, a callback listener for firing once register has been completed
     */
    public void registerDirect(String userId,
                            String password,
                            String firstName,
                            String lastName,
                            String locale,
                            boolean subscribeUpdates,
                            OnUserLoginCompleteListener registerListener){
        
        BaseSXFIAccountManager.getInstance().registerDirect(userId, password, firstName, lastName, locale, subscribeUpdates, registerListener);
    }
    
    //==============================================================
    /**
     * User Authentication related APIs
     * 
     * Register Social process 
     * 
     * @param identityProvider,
     * @param identityToken,
     * @param userIDorEmail,
     * @param firstName,
     * @param lastName,
     * @param locale, locale language string for language localization.
     * @param subscribeUpdates, 
     *        true = user wants to receive updates by email. 
     *        false = otherwise.       
     * @param registerListener, a callback listener for firing once register has been completed
     *        
     */
    public void registerSocial(String identityProvider,
                            String identityToken,
                            String userIDorEmail,
                            String firstName,
                            String lastName,
                            String locale,
                            boolean subscribeUpdates,
                            OnUserLoginCompleteListener registerListener){
        
        BaseSXFIAccountManager.getInstance().registerSocial(identityProvider, identityToken, userIDorEmail, firstName, lastName, locale, subscribeUpdates, registerListener);
    }
    
    //==============================================================
    /**
     * User Authentication related APIs
     * 
     * Request to send a verification code to the user email.
     * 
     * @param emailAddress, 
     * @param requestSendVerificationCodeListener, a callback listener for firing once request send verification code has been completed
     */
    public void requestSendVerificationCode(String emailAddress, OnCompleteListener requestSendVerificationCodeListener){

        BaseSXFIAccountManager.getInstance().requestSendVerificationCode(emailAddress, requestSendVerificationCodeListener);
    }
    
    //==============================================================
    /**
     * User Authentication related APIs
     * 
     * Query whether a user ID is already registered.
     * 
     * @param userID, 
     * @param locale, locale language string for language localization.
     * @param queryUserExistsListener, a callback listener for firing once query user exist has been completed
     */
    public void queryUserIdAlreadyRegistered(String userID, String locale, OnQueryUserExistsCompleteListener queryUserExistsListener){
        BaseSXFIAccountManager.getInstance().queryUserIdAlreadyRegistered(userID, locale, queryUserExistsListener);
    }
    
    //==============================================================
    /**
     * User Authentication related APIs
     * 
     * Request the password reset email to be sent to the user.
     * 
     * @param userID, 
     * @param locale, locale language string for language localization.
     * @param requestResetPasswordMailerListener, a callback listener for firing once the request has been completed
     *
     */
    public void requestResetPasswordMailer(String userID, String locale, OnCompleteListener requestResetPasswordMailerListener){
        BaseSXFIAccountManager.getInstance().requestResetPasswordMailer(userID, locale, requestResetPasswordMailerListener);
    }
    
    //==============================================================
    /**
     * User Authentication related APIs
     * 
     * Change password of the user account.
     * 
     * @param currentPassword,
     * @param newPassword,
     * @param changePasswordListener, a callback listener for firing once change password has been completed
     *
     */
    public void changePassword(String currentPassword, String newPassword, OnCompleteListener changePasswordListener){
        BaseSXFIAccountManager.getInstance().changePassword(currentPassword, newPassword, changePasswordListener);
    }
    
    //==============================================================
    /**
     * User Authentication related APIs
     * 
     * Log out the current user account on the device.
     * 
     * @param logoutListener, a callback listener for firing once log out has been completed
     */
    public void logout(OnCompleteListener logoutListener) {
        BaseSXFIAccountManager.getInstance().logout(logoutListener);
    }
    
    //==============================================================
    /**
     * User Authentication related APIs
     * 
     * Delete the user account.
     * 
     * @param deleteAccountListener, a callback listener for firing once delete account has been completed
     */
    public void deleteAccount(OnCompleteListener deleteAccountListener) {
        BaseSXFIAccountManager.getInstance().deleteAccount(deleteAccountListener);
    }
    
    //==============================================================
    /**
     * User Authentication related APIs
     * 
     * Request the account verification email to be sent to the user.
     * 
     * @param requestAccountVerificationListener, a callback listener for firing once request account verification email has been completed
     */
    public void requestAccountVerificationEmail(OnCompleteListener requestAccountVerificationListener) {
        BaseSXFIAccountManager.getInstance().requestAccountVerificationEmail(requestAccountVerificationListener);
    }
    //==============================================================
    /**
     * Generates the QR code for user logging in.
     *
     * @param productId: product id
     * @param bitmapSize: size of the QR code bitmap
     * @param qrCodeGeneratorListener: receives the generated QR code
     */
    public void generateQRCodeForLogin(int productId, float[] bitmapSize, OnQRCodeGeneratorListener qrCodeGeneratorListener) {
        BaseSXFIAccountManager.getInstance().generateQRCodeForLogin(productId, bitmapSize, qrCodeGeneratorListener);
    }
    //==============================================================
    /**
     * Stop generating the QR code for login.
     */
    public void stopGenerateQRCodeForLogin() {
        BaseSXFIAccountManager.getInstance().stopGenerateQRCodeForLogin();
    }

    //==============================================================
    /**
     * Process the qr code string received after user scans the code.
     * @param qrCode: qr code string  value scanned.
     * @param qrCodeScannerlistener: onComplete(String type, int status);
     *        306 with "login" while a login QR code is being handled,
     *        305 with "unknown" for a code that is not a login code.
     */
    public void processQRCode(String qrCode, final OnQRCodeScannerListener qrCodeScannerlistener) {
        BaseSXFIAccountManager manager = BaseSXFIAccountManager.getInstance();
        int status;
        String type;
        // While a QR login is in progress, every scan is answered with 306 and "login" without
        // being parsed, whatever it holds.
        if (manager.qrLoginInProgress) {
            status = 306;
            type = "login";
        } else {
            // the first four characters hold the code type, the rest its content
            String prefix = qrCode.length() >= 4 ? qrCode.substring(0, 4) : qrCode;
            // A string shorter than four characters becomes the whole prefix, leaving content
            // empty. Example: "LGN abc" gives prefix "LGN " and content "abc"; "LGN" gives prefix
            // "LGN" and content "", which does not match below. A null qrCode throws
            // NullPointerException.
            String content = qrCode.substring(prefix.length());
            // The trailing space is part of the four-character type and must match.
            if (prefix.equals("LGN ")) {
                // This path returns without calling the listener here; processLoginQRCode is
                // handed the listener to report the outcome.
                manager.processLoginQRCode(content, qrCodeScannerlistener);
                return;
            }
            status = 305;
            type = "unknown";
        }
        // Every path that did not return above reports exactly once here; the listener must be
        // non-null.
        qrCodeScannerlistener.onComplete(type, status);
    }

    //==============================================================
    /**
     * User Authentication related APIs
     * 
     * Change the active head profile
     * 
     * @param activeSXFIHeadProfileInfo,
     * @param onSetActiveSXFIHeadProfileCompleteListener, a callback listener for firing once change of active head profile has been completed
     *                                 
     */
    public void setUserActiveHeadProfile(SXFIHeadProfileInfo activeSXFIHeadProfileInfo, OnCompleteListener onSetActiveSXFIHeadProfileCompleteListener) {
        BaseSXFIAccountManager.getInstance().setUserActiveHeadProfile(activeSXFIHeadProfileInfo, onSetActiveSXFIHeadProfileCompleteListener);
    }

    //==============================================================
    public void set3rdUserActiveHeadProfile(String sxfiUserID, String appCustomUserID, SXFIHeadProfileInfo activeSXFIHeadProfileInfo, OnCompleteListener onSet3rdUserActiveSXFIHeadProfileCompleteListener) {
        // Third-party users go through ThirdPartyAccountManager, not the Base manager used by
        // setUserActiveHeadProfile.
        ThirdPartyAccountManager.getInstance().set3rdUserActiveHeadProfile(sxfiUserID, appCustomUserID, activeSXFIHeadProfileInfo, onSet3rdUserActiveSXFIHeadProfileCompleteListener);
    }

    //==============================================================
    /**
     * Remove a mapped head profile.
     *
     * @param sXFIHeadProfileInfo, head profile to remove
     * @param onGetActiveSXFIHeadProfileCompleteListener, a callback listener for firing once removal has been completed
     */
    public void removeMappedProfile(SXFIHeadProfileInfo sXFIHeadProfileInfo, OnGetActiveHeadProfileCompleteListener onGetActiveSXFIHeadProfileCompleteListener) {
        BaseSXFIAccountManager.getInstance().removeMappedProfile(sXFIHeadProfileInfo, onGetActiveSXFIHeadProfileCompleteListener);
    }

    //==============================================================
    /**
     * User Authentication related APIs
     * 
     * Get the active head profile of user
     * 
     * @param onGetActiveSXFIHeadProfileCompleteListener, a callback listener for firing once get the active head profile of user has been completed
     *        First parameter: status code
     *                         100 (SUCCESS) 104 (no user) 107 (not initialized) 118 (no URL resource)
     *        Second parameter: the active SXFIHeadProfileInfo, null on failure
     */
    public void getUserActiveHeadProfile(OnGetActiveHeadProfileCompleteListener onGetActiveSXFIHeadProfileCompleteListener) {
        BaseSXFIAccountManager manager = BaseSXFIAccountManager.getInstance();
        int status;
        // Status order: 107 if not initialized, then 104 if there is no user info, then 118 if the
        // URL resource is null or empty.
        if (manager.context == null) {
            Log.e("BaseSXFIAccountManager",
                    "getUserActiveHeadProfile> fail. BaseSXFIAccountManager is not initialized yet!");
            status = 107;
        } else {
            SXFIUserInfo userInfo = UserSessionManager.getInstance().getUserInfo();
            if (userInfo == null) {
                status = 104;
            } else {
                String userToken = UserSessionManager.getInstance().getUserToken();
                // A user object alone is not enough: without a non-empty URL resource no profile
                // is returned and 118 is reported.
                String urlResource = AccountUtils.getUrlResource(manager.context, userToken);
                if (urlResource != null && !urlResource.isEmpty()) {
                    // When user data is not ready yet, a listener is queued and this method
                    // returns; the callback then fires later from that listener, not from here.
                    if (!userInfo.isUserDataReadyToUse()) {
                        userInfo.addUserDataReadyToUseListener(new ActiveHeadProfileReadyListener(manager, onGetActiveSXFIHeadProfileCompleteListener, userInfo));
                        return;
                    }
                    // Data that is already ready is answered at once with 100 and the user's
                    // active profile.
                    onGetActiveSXFIHeadProfileCompleteListener.onGetHeadProfile(100, userInfo.getActiveSXFIHeadProfile());
                    return;
                }
                status = 118;
            }
        }
        // Every failure ends here with a null profile, so callers must check the status before
        // using it.
        onGetActiveSXFIHeadProfileCompleteListener.onGetHeadProfile(status, null);
    }
    
    //==============================================================
    /**
     * User Authentication related APIs
     * 
     * Get mapped profiles list
     * 
     * @param onGetSXFIHeadProfileListCompleteListener, a callback listener for firing once get mapped profiles list has been completed
     *        First parameter: status code
     *                         100 (SUCCESS) 104 (no user) 107 (not initialized) 118 (no URL resource)
     *        Second parameter: List of SXFIHeadProfileInfo, null on failure
     */
    public void getUserMappedHeadProfilesList(OnGetHeadProfileListCompleteListener onGetSXFIHeadProfileListCompleteListener) {
        BaseSXFIAccountManager manager = BaseSXFIAccountManager.getInstance();
        int status;
        // Same checks and order as getUserActiveHeadProfile.
        if (manager.context == null) {
            Log.e("BaseSXFIAccountManager",
                    "getUserMappedHeadProfilesList> fail. BaseSXFIAccountManager is not initialized yet!");
            status = 107;
        } else {
            SXFIUserInfo userInfo = UserSessionManager.getInstance().getUserInfo();
            if (userInfo == null) {
                status = 104;
            } else {
                String userToken = UserSessionManager.getInstance().getUserToken();
                String urlResource = AccountUtils.getUrlResource(manager.context, userToken);
                if (urlResource != null && !urlResource.isEmpty()) {
                    // As with the active profile, a user whose data is not ready gets a queued
                    // listener, and the callback fires later.
                    if (!userInfo.isUserDataReadyToUse()) {
                        userInfo.addUserDataReadyToUseListener(new MappedHeadProfilesReadyListener(manager, onGetSXFIHeadProfileListCompleteListener, userInfo));
                        return;
                    }
                    // Mapped profiles come from the user's recent HPC list.
                    onGetSXFIHeadProfileListCompleteListener.onGetHeadProfileList(100, userInfo.getUserRecentHPCList());
                    return;
                }
                status = 118;
            }
        }
        // Failures pass a null list, not an empty one.
        onGetSXFIHeadProfileListCompleteListener.onGetHeadProfileList(status, null);
    }
    
    //==============================================================
    /**
     * User Authentication related APIs
     * 
     * Get measured profiles list
     * 
     * @param onGetSXFIHeadProfileListCompleteListener, a callback listener for firing once get measured profiles list has been completed
     *        First parameter: status code
     *                         100 (SUCCESS) 104 (no user) 107 (not initialized) 118 (no URL resource)
     *        Second parameter: List of SXFIHeadProfileInfo, null on failure
     */
    public void getUserMeasuredHeadProfilesList(OnGetHeadProfileListCompleteListener onGetSXFIHeadProfileListCompleteListener) {
        BaseSXFIAccountManager manager = BaseSXFIAccountManager.getInstance();
        int status;
        // Same checks, order and deferred callback as getUserMappedHeadProfilesList.
        if (manager.context == null) {
            Log.e("BaseSXFIAccountManager",
                    "getUserMeasuredHeadProfilesList> fail. BaseSXFIAccountManager is not initialized yet!");
            status = 107;
        } else {
            SXFIUserInfo userInfo = UserSessionManager.getInstance().getUserInfo();
            if (userInfo == null) {
                status = 104;
            } else {
                String userToken = UserSessionManager.getInstance().getUserToken();
                String urlResource = AccountUtils.getUrlResource(manager.context, userToken);
                if (urlResource != null && !urlResource.isEmpty()) {
                    if (!userInfo.isUserDataReadyToUse()) {
                        userInfo.addUserDataReadyToUseListener(new MeasuredHeadProfilesReadyListener(manager, onGetSXFIHeadProfileListCompleteListener, userInfo));
                        return;
                    }
                    // Measured profiles come from the personal HPC list, not the recent one used
                    // for mapped profiles.
                    onGetSXFIHeadProfileListCompleteListener.onGetHeadProfileList(100, userInfo.getUserPersonalHPCList());
                    return;
                }
                status = 118;
            }
        }
        // Failures pass a null list.
        onGetSXFIHeadProfileListCompleteListener.onGetHeadProfileList(status, null);
    }
    //==============================================================
    //==============================================================
    /**
     * User app data and settings related APIs
     *
     * Cache app data GEQ
     *
     * @param productId,
     * @param geqGains,
     * @param geqLastUpdateTime,
     * @param rawGEQLastUpdateTime,
     * @param cacheAppDataGEQLastUpdateTimeListener, a callback listener for firing once caching has been completed
     *
     */
    public void cacheAppDataGEQ(final String productId, final float[] geqGains, final float geqLastUpdateTime, final float rawGEQLastUpdateTime, OnCompleteListener cacheAppDataGEQLastUpdateTimeListener) {
        BaseSXFIAccountManager.getInstance().cacheAppDataGEQ(productId, geqGains, geqLastUpdateTime, rawGEQLastUpdateTime, cacheAppDataGEQLastUpdateTimeListener);
    }
    //==============================================================
    //==============================================================
    /**
     * User app data and settings related APIs
     * 
     * Get app data GEQ of the user account.
     * 
     * @param getAppDataGEQListener, a callback listener for firing once get app data GEQ has been completed
     */
    
    public void getAppDataGEQ(OnGetAppDataGEQListener getAppDataGEQListener) {
        BaseSXFIAccountManager.getInstance().getAppDataGEQ(getAppDataGEQListener);
    }

    //==============================================================
    //==============================================================
    /**
     * User app data and settings related APIs
     * 
     * Get the last update time of the GEQ setting of the user account.
     * 
     * @param getAppDataGEQLastUpdateTimeListener, a callback listener for firing once the query has been completed
     */
    public void queryAppDataGEQLastUpdateTime(OnAppDataLastUpdateQueryListener getAppDataGEQLastUpdateTimeListener) {
        BaseSXFIAccountManager.getInstance().queryAppDataGEQLastUpdateTime(getAppDataGEQLastUpdateTimeListener);
    }
    
    //==============================================================
    //==============================================================
    /**
     * Audio Product Registration related APIs
     * 
     * Get supported headphones
     * 
     * @param querySupportedHeadphonesListener, a callback listener for firing once getting supported headphones happens
     */
    public void getSupportedHeadphones(QuerySupportedHeadphonesListener querySupportedHeadphonesListener) {
        BaseSXFIAccountManager.getInstance().getSupportedHeadphones(querySupportedHeadphonesListener);
    }
    
    //==============================================================
    /**
     * Set the active headphone.
     * 
     * @param headphoneIndex: headphone to set as active
     */
    public void setActiveHeadphone(SXFIHeadphoneInfo headphoneIndex, OnCompleteListener setActiveHeadphoneListener) {
        BaseSXFIAccountManager.getInstance().setActiveHeadphone(headphoneIndex, setActiveHeadphoneListener);
    }
    
    //==============================================================
    /**
     * Device Compensation related APIs
     * 
     * Get headphone data 
     * 
     * @param compensationModelName,
     * @param sXFIHeadphoneID,
     * @param deviceDataIdList,
     * @param getHeadphoneDataListener, a callback listener for firing once getting headphone data happens
     *                         
     */
    public void getHeadphoneData(String compensationModelName, String sXFIHeadphoneID, String deviceDataIdList, OnGetDataCompleteListener getHeadphoneDataListener) {
        // The ID string is passed through; the other overload takes it from an SXFIHeadphoneInfo
        // instead.
        DeviceDataManager.getInstance().getHeadphoneData(compensationModelName, sXFIHeadphoneID, deviceDataIdList, getHeadphoneDataListener);
    }

    public void getHeadphoneData(String compensationModelName, SXFIHeadphoneInfo sXFIHeadphoneInfo, String deviceDataIdList, OnGetDataCompleteListener getHeadphoneDataListener) {
        // A null headphone info sends a null ID downstream; this overload does no other checking.
        String headphoneId = null;
        if (sXFIHeadphoneInfo != null){
            headphoneId = sXFIHeadphoneInfo.getID();
        }

        DeviceDataManager.getInstance().getHeadphoneData(compensationModelName, headphoneId, deviceDataIdList, getHeadphoneDataListener);
    }
    //==============================================================
    /**
     * Device Compensation related APIs
     * 
     * Get head profile data 
     * 
     * @param dataIdList,
     * @param headProfileNameList,
     * @param modelId,
     * @param getHeadProfileDataListener, a callback listener for firing once getting head profile data happens
     *                         
     */
    public void getHeadProfileData(String dataIdList, List<String> headProfileNameList, int modelId, OnGetDataCompleteListener getHeadProfileDataListener) {
        DeviceDataManager.getInstance().getHeadProfileData(dataIdList, headProfileNameList, modelId, getHeadProfileDataListener);
    }
    
    //==============================================================
    public void loginDirect3rdParty(String sxfiUserID, String emailToLogIn, String pwdToLogIn, boolean subscribeServerInfo, OnUserLoginCompleteListener loginListener) {
        // The 3rdParty login and registration calls all go to ThirdPartyAccountManager, not the
        // Base manager.
        ThirdPartyAccountManager.getInstance().loginDirect3rdParty(sxfiUserID, emailToLogIn, pwdToLogIn, subscribeServerInfo, loginListener);
    }

    public void loginSocial3rdParty(String identityProviderFromLogIn, String tokenForLogin, String emailFromLogIn, String firstNameFromLogIn,String lastNameFromLogIn, boolean subscribeServerInfo, OnUserLoginCompleteListener loginListener) {
        ThirdPartyAccountManager.getInstance().loginSocial3rdParty(identityProviderFromLogIn, tokenForLogin, emailFromLogIn, firstNameFromLogIn, lastNameFromLogIn, subscribeServerInfo, loginListener);
    }

    public void registerDirect3rdParty(String emailToRegister, String pwdToRegister, String firstNameFromSignUp, String lastNameFromSignUp, String countryLocaleCode, boolean agreeToPolicy, boolean subscribeUpdates, OnUserLoginCompleteListener signupListener) {
        ThirdPartyAccountManager.getInstance().registerDirect3rdParty(emailToRegister, pwdToRegister, firstNameFromSignUp, lastNameFromSignUp, countryLocaleCode, agreeToPolicy, subscribeUpdates, signupListener);
    }

    public void registerSocial3rdParty(String identityProviderFromSignUp, String tokenForSignup, String emailFromSignup, String firstNameFromSignUp, String lastNameFromSignUp, String countryLocaleCode, boolean agreeToPolicy, boolean subscribeUpdates, OnUserLoginCompleteListener signupListener) {
        ThirdPartyAccountManager.getInstance().registerSocial3rdParty(identityProviderFromSignUp, tokenForSignup, emailFromSignup, firstNameFromSignUp, lastNameFromSignUp, countryLocaleCode, agreeToPolicy, subscribeUpdates, signupListener);
    }
    
    //==============================================================
    /**
     * Firmware download related APIs
     * 
     * Get FW list for a product and its current firmware version
     * 
     * @param productId: Product ID
     * @param currentFirmwareVersion: Current version of the firmware
     * @param getFWListByProductAndVersionListener, a callback listener for firing once the firmware list has been retrieved
     *                          
     */
    public void getFWListByProductAndVersion(String productId, String currentFirmwareVersion, OnGetFWListCompleteListener getFWListByProductAndVersionListener){
        // Firmware calls go through DeviceDataManager, like the compensation data calls above.
        DeviceDataManager.getInstance().getFWListByProductAndVersion(productId, currentFirmwareVersion, getFWListByProductAndVersionListener);
    }
    //==============================================================
    /**
     * Firmware download related APIs
     * 
     * Download firmware data
     * 
     * @param sxfiFwInfo: firmware to download
     * @param onDownloadFWDataCompleteListener, a callback listener for firing once downloading firmware data is complete
     */
    public void downloadFirmware(SXFIFirmwareInfo sxfiFwInfo, OnDownloadFWDataCompleteListener onDownloadFWDataCompleteListener){
        DeviceDataManager.getInstance().downloadFirmware(sxfiFwInfo, onDownloadFWDataCompleteListener);
    }
    
    //==============================================================
    /**
     * Register SXFI Account status callback.
     * 
     * @param listener
     */
    public void registerSXFIAccountStatusCallback(SXFIAccountStatusCallback listener){
        BaseSXFIAccountManager.getInstance().registerSXFIAccountStatusCallback(listener);
    }
    
    //==============================================================
    /**
     * Unregister SXFI Account status callback.
     * 
     * @param listener
     */
    public void unregisterSXFIAccountStatusCallback(SXFIAccountStatusCallback listener){
        BaseSXFIAccountManager.getInstance().unregisterSXFIAccountStatusCallback(listener);
    }

    public String getUserToken() {
        // Read from UserSessionManager directly rather than through the Base manager.
        return UserSessionManager.getInstance().getUserToken();
    }
    
}
