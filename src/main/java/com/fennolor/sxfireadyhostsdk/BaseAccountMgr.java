/*
 * Keeps one shared account manager that decrypts a license file, hands the application context and
 * license values to the other SDK singletons, and tracks the signed-in user across app starts.
 * initialize must finish first, because getAccountStatus returns 100 only after it, and
 * user-facing calls such as logout, querySupportedProducts and loginWithQRCode check that value
 * before doing anything. Every login ends in startSync. That covers a user restored from
 * preferences, one passed in an intent to handleLoginIntent, and one made by loginWithUserToken.
 * startSync walks syncUserData through numbered steps, each of which starts one asynchronous
 * request, and handleSyncError resumes or stops the chain from a step's status code. When no step
 * is left, markReadyToUse fires the ready listeners once, and handleUserLoggedOutOrExpired resets
 * this state for the next user. Listener sets are iterated and cleared while holding the set's own
 * lock.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;

import download.DownloadCompletion;
import app.media.notification.PlaybackControlReceiver;
import app.enums.EnumMappings;

import com.fennolor.sxfireadyhostsdk.interfaces.OnCloudDbgMsgListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnQRCodeGeneratorListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnQRCodeScannerListener;
import com.fennolor.sxfireadyhostsdk.interfaces.SXFIAccountMgrStatusCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.fennolor.sxfireadyhostsdk.interfaces.OnAccountVerificationListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnUserLoginCompleteListener;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: getInstance builds the instance lazily, the constructor throws once an instance
 * exists, and clone throws, so the account state below lives in one object shared by its callers.
 */
public final class BaseAccountMgr {

    /**
     * Set to true at the start of initialize, before the license is read; only the
     * missing-license-file path sets it back to false.
     */
    public static boolean isInitialized;
    /**
     * Re-entry guard for initialize: while it is true, a second call returns at once without doing
     * anything.
     */
    public static boolean isInitializing;
    /**
     * Volatile so that the unlocked null check in getInstance sees an instance fully built by
     * another thread.
     */
    public static volatile BaseAccountMgr instance;
    public Context appContext;
    public com.google.gson.Gson jsonConverter;
    /**
     * Decrypted license bytes. getAccountStatus reports 404 while this is null or empty, so every
     * status-checked method then refuses to run.
     */
    public byte[] licenseBytes;
    /**
     * The current user, or null when there is none. initialize restores or migrates it,
     * loginWithUserToken replaces it, and handleUserLoggedOutOrExpired sets it to null.
     */
    public SXFIUserInfo userInfo;
    public SXFIQRCodeGenerator qrCodeGenerator;
    public boolean qrLoginInProgress;
    /**
     * Receiver for the account-changed broadcast action. It is registered when initialize restores
     * a logged-in user or a user logs in, and unregistered in handleUserLoggedOutOrExpired.
     */
    public final PlaybackControlReceiver accountChangedReceiver = new PlaybackControlReceiver(1);
    /**
     * Gate for the sync chain: syncUserData does nothing while it is false. startSync sets it, and
     * handleSyncError clears it on any status except 100, setting it again only to skip a failed
     * step.
     */
    public boolean userDataSyncing = false;
    /**
     * Makes markReadyToUse act once per login; handleUserLoggedOutOrExpired resets it.
     */
    public boolean readyToUse = false;
    /**
     * When true, the next markReadyToUse clears it and completes QR generation with status 100.
     */
    public boolean qrGenerationPending = false;
    public final AtomicBoolean qrGenerating = new AtomicBoolean();
    public final AtomicBoolean logoutInProgress = new AtomicBoolean();
    /**
     * Keeps sync step 8 from sending a second head map config request; it is cleared at sign-out.
     */
    public boolean headMapSyncInProgress = false;
    public boolean productListLoaded = false;
    public SXFIHeadProfileInfo cachedHeadProfile = null;
    public int pendingStatusCode = -1;
    /**
     * Callbacks told about the active user and the app config status. markReadyToUse also locks
     * this set while it updates the user's ready state.
     */
    public final Set accountStatusCallbacks = SdkUtils.createSyncSet();
    public final Set<QuerySupportedProductListener> supportedProductListeners = SdkUtils.createSyncSet();
    public final Set readyListeners = SdkUtils.createSyncSet();
    public final Set<OnCompleteListener> userInfoListeners = SdkUtils.createSyncSet();
    public final Set<OnUserLoginCompleteListener> loginListeners = SdkUtils.createSyncSet();
    public final Set refreshListeners = SdkUtils.createSyncSet();
    public final Set profileListeners = SdkUtils.createSyncSet();
    public final Set headMapListeners = SdkUtils.createSyncSet();
    public final Set cloudListeners = SdkUtils.createSyncSet();
    public final Set syncListeners = SdkUtils.createSyncSet();
    public final Set customDataListeners = SdkUtils.createSyncSet();
    public final Set sharedDataListeners = SdkUtils.createSyncSet();
    public final Set accountChangeListeners = SdkUtils.createSyncSet();
    public final Set deviceListeners = SdkUtils.createSyncSet();
    public final Set<OnAccountVerificationListener> firmwareListeners = SdkUtils.createSyncSet();
    public final Set statusListeners = SdkUtils.createSyncSet();
    public final Set cacheListeners = SdkUtils.createSyncSet();
    public final Set errorListeners = SdkUtils.createSyncSet();
    public final Set retryListeners = SdkUtils.createSyncSet();
    public final Set tokenListeners = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnAccountVerificationListener> passcodeListeners = SdkUtils.createSyncSet();
    public final Set resetListeners = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnGetActiveHeadProfileCompleteListener> activeHeadProfileListeners = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener> addProductCallbacks = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnGetAppDataFeatureListener> appDataFeatureListeners = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener> deleteAccountCallbacks = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener> emailVerificationCallbacks = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnGetAppDataGEQListener> geqListeners = SdkUtils.createSyncSet();
    public final Set headProfileCheckListeners = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnAccountVerificationListener> passcodeCallbacks = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener> passwordChangedCallbacks = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnQueryUserExistsCompleteListener> queryUserExistsCallbacks = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener> resetMailerListeners = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener> resetPasswordListeners = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnAccountVerificationListener> resetPasswordTokenCallbacks = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener> setGeqListeners = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener> setProfileListeners = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnAppDataLastUpdateQueryListener> updateTimeListeners = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener> verificationListeners = SdkUtils.createSyncSet();
    public final Set<com.fennolor.sxfireadyhostsdk.interfaces.OnAccountVerificationListener> verifyEmailCallbacks = SdkUtils.createSyncSet();
    /**
     * handleQRGenerationComplete calls each listener here once and then empties the set, so a
     * listener must be added again for the next generation.
     */
    public final Set qrGeneratorListeners;
    /**
     * loginWithQRCode adds its listener here before sending the scanned code.
     */
    public final Set qrScannerListeners;
    public final Set logoutListeners;
    public final Set productListeners;
    /**
     * Version strings passed unchanged to both head profile downloads in
     * checkHeadProfileDownloads; they are not parsed here.
     */
    public final ArrayList supportedVersions;
    /**
     * Sample rates passed with the versions to the head profile downloads. initialize accepts only
     * these two output rates without logging error 108.
     */
    public final ArrayList supportedSampleRates;
    public OnCloudDbgMsgListener cloudDebugListener;
    /**
     * Helper objects, each holding this manager. initialize registers statusHelper as a
     * CloudApiManager user client and headMapConfigCallback as a custom data observer.
     * productListCallback receives supported-product results, userDataCallback the result of sync
     * step 1, headMapCallback step 7, and qrScanCallback joins the account clients for a QR login.
     */
    public final CallbackDispatcher headProfileHelper;
    public final ListenerNotifier userCallbackHelper;
    public final ServerResponseHandler statusHelper;
    public final NotifyTask productHelper;
    public final MrrUpdateCallback headMapCallback;
    public final UserProfileResultHandler cloudHelperX;
    public final HeadphoneQueryHandler productListCallback;
    public final FeatureConfigHandler customDataCallback;
    public final GeqResultNotifier sharedDataCallback;
    public final HeadProfileDownloadCallback userDataCallback;
    public final VerificationCodeCallback productCallback;
    public final LoginManager headProfileCallback;
    public final QrScanCallback qrScanCallback;
    public final URLGatewayManager cloudStatusCallback;
    public final HeadMapConfigSyncHandler headMapConfigCallback;

    /**
     * Builds every listener set, list and helper first, then throws if an instance already exists.
     * A direct constructor call made after getInstance has run therefore fails.
     */
    public BaseAccountMgr() {
        Collections.synchronizedSet(new HashSet<>());
        qrGeneratorListeners = Collections.synchronizedSet(new HashSet<>());
        qrScannerListeners = SdkUtils.createSyncSet();
        logoutListeners = SdkUtils.createSyncSet();
        productListeners = SdkUtils.createSyncSet();
        supportedVersions = new ArrayList<>(Arrays.asList(new String[]{"MV  0002.0", "MV  05.1.2", "MV  0007.1"}));
        supportedSampleRates = new ArrayList<>(Arrays.asList(new Integer[]{Integer.valueOf(48000), Integer.valueOf(44100)}));
        cloudDebugListener = null;
        headProfileHelper = new CallbackDispatcher(0, this);
        userCallbackHelper = new ListenerNotifier(0, this);
        statusHelper = new ServerResponseHandler(1, this);
        productHelper = new NotifyTask(this);
        headMapCallback = new MrrUpdateCallback(this);
        cloudHelperX = new UserProfileResultHandler(this);
        productListCallback = new HeadphoneQueryHandler(this);
        customDataCallback = new FeatureConfigHandler(this);
        sharedDataCallback = new GeqResultNotifier(this);
        userDataCallback = new HeadProfileDownloadCallback(this, 0);
        productCallback = new VerificationCodeCallback(this);
        headProfileCallback = new LoginManager(this, 0);
        qrScanCallback = new QrScanCallback(this);
        cloudStatusCallback = new URLGatewayManager(1, this);
        headMapConfigCallback = new HeadMapConfigSyncHandler(this);
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    /**
     * Sends a user's head map enabled flag with no status or login check, and needs
     * SdkUtils.cachedToken, which only initialize fills. The flag is wrapped twice: for enabled
     * true, the body is {"dataStr":"{\"isEnabled\":true}"}, with the inner object serialized as a
     * string. The call is queued and this returns at once; CustomDataCallback receives the
     * response together with the user token.
     */
    public static void setHeadMapEnabled(SXFIUserInfo sXFIUserInfo, boolean enabled) {
        CloudCustomDataMgr cloudCustomDataMgr = CloudCustomDataMgr.getInstance();
        String token = sXFIUserInfo.getUserToken();
        String url = sXFIUserInfo.getURLResource();
        AppDataApi appDataApi = (AppDataApi) RetrofitMgr.getInstance().getRetrofitForHost(url).create(AppDataApi.class);
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        data.addProperty("isEnabled", enabled);
        body.addProperty("dataStr", data.toString());
        retrofit2.Call<Void> call = appDataApi.updateHeadmapConfig(SdkUtils.cachedToken, token, body);
        okhttp3.Request rsp = call.request();
        // ApiRequestInfo records the call name, URL and HTTP method for the callback; every
        // request queued in this class is paired with one.
        ApiRequestInfo trace = new ApiRequestInfo("performSetHeadMapAppData", rsp.url().toString(), rsp.method());
        call.enqueue(new CustomDataCallback(cloudCustomDataMgr, trace, token, 2));
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two instances.
     */
    public static BaseAccountMgr getInstance() {
        if (instance == null) {
            synchronized (BaseAccountMgr.class) {
                if (instance == null) {
                    instance = new BaseAccountMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Status gate for the public methods: 107 until initialize has set the context, 404 when the
     * license was not decrypted or is empty, otherwise whatever MiscUtils.getStatusCode returns.
     * Callers proceed only on 100; otherwise they pass this code to their listener or return null
     * or false.
     */
    public final int getAccountStatus() {
        Context context = this.appContext;
        if (context == null) {
            return 107;
        }
        byte[] bArr = this.licenseBytes;
        return (bArr != null && bArr.length != 0) ? MiscUtils.getStatusCode() : 404;
    }

    /**
     * Ends a QR generation: clears qrGenerating, gives each waiting listener the status and the
     * current userInfo (null when no user exists), then empties the set so each listener fires
     * once.
     */
    public final void handleQRGenerationComplete(final int statusCode) {
        SdkUtils.logCloudDebug("BaseSXFIAccountMgr", SdkUtils.resolveResourceString(statusCode, "handleQRGenerationComplete> "));
        this.qrGenerating.set(false);
        synchronized (qrGeneratorListeners) {
            for (OnQRCodeGeneratorListener qRCodeGeneratorListener : (Set<OnQRCodeGeneratorListener>) qrGeneratorListeners) {
                qRCodeGeneratorListener.onComplete(statusCode, userInfo);
            }
            qrGeneratorListeners.clear();
        }
    }

    /**
     * Resumes the sync chain after step syncType reports statusCode, and does nothing unless a
     * user exists and a sync is running. 100 moves on to the next pending step, and 102 marks the
     * user ready with 102 and stops. 111 expires and signs out the user. Any other code stops the
     * chain at step 1 and otherwise skips the failed step and continues.
     */
    public final void handleSyncError(int statusCode, int syncType) {
        if (this.userInfo != null && this.userDataSyncing) {
            if (this.userDataSyncing) {
                // userDataSyncing stays true only for 100; every other branch stops the chain
                // unless it sets the flag again, as the final branch does.
                this.userDataSyncing = statusCode == 100;
            }
            if (statusCode == 100) {
                // The finished step's number is passed on as the errorType that syncUserData
                // weighs each step against through isNewerPriority.
                syncUserData(syncType);
                return;
            } else if (statusCode == 102) {
                // The user's ready state takes 102 here, but markReadyToUse still calls its ready
                // listeners with 100.
                markReadyToUse(statusCode);
                return;
            } else if (statusCode == 111) {
                // The user is flagged expired before the sign-out clears all user state.
                this.userInfo.setUserExpired();
                handleUserLoggedOutOrExpired();
                return;
            } else if (syncType == 1) {
                // A failed step 1 is not skipped: the chain stays stopped with userDataSyncing
                // false, and the user is flagged as having hit an error.
                this.userInfo.setUserEncounteredError();
                return;
            } else {
                // Any other failure opens the gate again and goes on with the failed step's
                // number, as on success, so one failing request does not hold back the remaining
                // steps or the ready state.
                this.userDataSyncing = true;
                syncUserData(syncType);
                return;
            }
        }
    }

    /**
     * Copying the singleton is refused with CloneNotSupportedException.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Sets the SDK up from the encrypted license file at path str. The order is: re-entry guards,
     * cache version check, gateway choice, license decrypt and parse, package-name check, HTTP
     * client setup, handing the context and license values to the other managers, the head profile
     * cache file, the cached user, and finally resuming that user's session. Failures in the
     * license steps log an error code and return early; only a missing file clears appContext so
     * the call can be made again.
     */
    public final void initialize(Context context, String str) {
        if (this.appContext != null) {
            // appContext is only set in this method, so once a first call has passed this guard,
            // any later call is refused with 104.
            SdkUtils.logError("BaseSXFIAccountMgr", "Has been initialized before (104).");
            return;
        }
        if (isInitializing) {
            return;
        }
        isInitializing = true;
        isInitialized = true;
        this.appContext = context.getApplicationContext();
        EffectsManager effectsManager = EffectsManager.getInstance();
        Context applicationContext = context.getApplicationContext();
        if (effectsManager.context == null) {
            effectsManager.context = applicationContext.getApplicationContext();
        }
        this.jsonConverter = new com.google.gson.Gson();
        Context prefsContext = this.appContext;
        boolean isCacheDeleted;
        // A changed preference version invalidates everything cached before
        if (7 != prefsContext.getSharedPreferences("LibSXFIPreferencesFileApp_" + prefsContext.getPackageName(), 0)
                .getInt("LibSXFI_CachedPrefVersion", 0)) {
            // Example: on a first install the stored version reads as the default 0. All caches
            // are then cleared, 7 is written back, and isCacheDeleted makes the cache step below
            // extract the bundled asset again.
            LocalCacheStore.clearAllCache(prefsContext);
            SharedPreferences.Editor editor = prefsContext.getSharedPreferences("LibSXFIPreferencesFileApp_"
                    + prefsContext.getPackageName(), 0).edit();
            editor.putInt("LibSXFI_CachedPrefVersion", 7);
            editor.apply();
            isCacheDeleted = true;
        } else {
            isCacheDeleted = false;
        }
        SdkUtils.logCloudDebug("BaseSXFIAccountMgr", EnumMappings.appendBoolean("isCacheDeleted: ", isCacheDeleted), true);
        LocalCacheStore cacheStore = LocalCacheStore.getInstance();
        Context gatewayContext = this.appContext;
        // A gateway choice saved in the app preferences wins; when none is saved, the current
        // SdkUtils.useProductionGateway value is kept.
        SdkUtils.useProductionGateway = gatewayContext.getSharedPreferences(new StringBuilder("LibSXFIPreferencesFileApp_").append(gatewayContext.getPackageName()).toString(), 0)
                .getBoolean("LibSXFI_CachedServerConnection", SdkUtils.useProductionGateway);
        File file = new File(str);
        // Rolls back both flags and the context, so getAccountStatus returns 107 again and
        // initialize can be called with a correct path.
        if (!file.exists()) {
            isInitializing = false;
            isInitialized = false;
            this.appContext = null;
            SdkUtils.logError("BaseSXFIAccountMgr", "Error (105).");
            return;
        }
        byte[] q = MiscUtils.readFileBytes(file.getPath());
        // A null decrypt result skips all setup below and ends at error 107. licenseBytes then
        // stays null, so getAccountStatus reports 404.
        byte[] bArr = SXFICryptoLib.decryptBuffer(this.appContext, q);
        this.licenseBytes = bArr;
        if (bArr != null) {
            String str2 = new String(bArr);
            try {
                // AppID, ProductAuthID and ProductAuthKey are required: getString throws
                // JSONException when one is absent, which ends initialization. The optString
                // fields give an empty string when absent, so a license without PackageName fails
                // the package check below.
                JSONObject str3 = new JSONObject(str2);
                String license = str3.getString("AppID");
                String id = str3.getString("ProductAuthID");
                String key = str3.getString("ProductAuthKey");
                String maker = str3.optString("AppMaker");
                String profileId = str3.optString("ClientID");
                String lic = str3.optString("PackageName");
                String pkgToUse = this.appContext.getPackageName();
                SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "Lic: " + lic + ", App: " + pkgToUse, true);
                // The license applies only to the app whose package name it carries. On a match
                // its values go into SdkUtils statics: AppID becomes cachedToken, which every
                // request built in this class sends, and ProductAuthID and ProductAuthKey become
                // cachedAppId and cachedSessionId.
                SdkUtils.pendingCacheWrite = lic.equals(pkgToUse);
                if (SdkUtils.pendingCacheWrite) {
                    SdkUtils.cachedToken = license;
                    SdkUtils.cachedRegionCode = maker;
                    SdkUtils.cachedProfileId = profileId;
                    SdkUtils.cachedAppId = id;
                    SdkUtils.cachedSessionId = key;
                    SdkUtils.cachedUserId = lic;
                } else {
                    // Returns before the HTTP client, the other managers and the cached user are
                    // set up.
                    SdkUtils.logError("BaseSXFIAccountMgr", "Error (209).");
                    SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "License package name does not match the app's package name.", true);
                    return;
                }
            } catch (JSONException ex) {
                isInitializing = false;
                ex.printStackTrace();
                return;
            } catch (NullPointerException npr) {
                isInitializing = false;
                SdkUtils.logError("BaseSXFIAccountMgr", "Null Pointer caught (106).");
                npr.printStackTrace();
                return;
            }
            // The device output rate is read through AudioManager. A rate other than 48000 or
            // 44100 only logs 108, and setup continues.
            int fsn = Integer.parseInt(((AudioManager) this.appContext.getSystemService("audio"))
                    .getProperty("android.media.property.OUTPUT_SAMPLE_RATE"));
            if (fsn != 48000 && fsn != 44100) {
                SdkUtils.logError("BaseSXFIAccountMgr", "Not supported (108).");
            }
            SdkUtils.configureLibraryCountry(this.appContext);
            RetrofitMgr retrofitMgr = RetrofitMgr.getInstance();
            com.google.gson.Gson b4 = new com.google.gson.Gson();
            // The shared Retrofit manager gets a Gson converter and one OkHttp client with
            // 30-second connect, read and write timeouts. handleUserLoggedOutOrExpired later
            // cancels GET calls through this client's dispatcher.
            retrofitMgr.factory = retrofit2.converter.gson.GsonConverterFactory.create(b4);
            okhttp3.OkHttpClient.Builder t = new okhttp3.OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            t.connectTimeout(30, unit);
            t.readTimeout(30, unit);
            t.writeTimeout(30, unit);
            retrofitMgr.client = t.build();
            EffectsManager authEffectsManager = EffectsManager.getInstance();
            String authId = SdkUtils.cachedAppId;
            String authKey = SdkUtils.cachedSessionId;
            // The ProductAuthID and ProductAuthKey values cached above are handed to
            // EffectsManager as keyName and keyIv.
            authEffectsManager.keyName = authId;
            authEffectsManager.keyIv = authKey;
            URLGatewayManager urlGatewayManager = URLGatewayManager.getInstance();
            Context gatewayManagerContext = this.appContext;
            // The null check keeps a context set earlier on the URL gateway manager.
            if ((Context) urlGatewayManager.context == null) {
                urlGatewayManager.context = gatewayManagerContext;
            }
            CloudApiManager.getInstance().context = this.appContext;
            // statusHelper joins the CloudApiManager user clients, the set that sync step 6 tells
            // -1 when it finds no network.
            CloudApiManager.getInstance().addUserClient(this.statusHelper);
            CloudCustomDataMgr cloudCustomDataMgr = CloudCustomDataMgr.getInstance();
            HeadMapConfigSyncHandler configCallback = this.headMapConfigCallback;
            // The head map config observer is added once; a repeated add only logs an error.
            synchronized (cloudCustomDataMgr.observers) {
                if (!cloudCustomDataMgr.observers.contains(configCallback)) {
                    cloudCustomDataMgr.observers.add(configCallback);
                } else {
                    SdkUtils.logError("CloudAPICustomDataMgr",
                            "registerHeadMapConfigCloudListener> client is already registered before.");
                }
            }
            CloudDebugManager cloudDebugManager = CloudDebugManager.getInstance();
            Context paramContext = this.appContext;
            cloudDebugManager.context = paramContext.getApplicationContext();
            // CloudDebugManager's own response handler is registered as a user client beside
            // statusHelper.
            CloudApiManager.getInstance().addUserClient(cloudDebugManager.serverResponseHandler);
            HeadProfileManager headProfileManager = HeadProfileManager.getInstance();
            headProfileManager.context = this.appContext;
            LocalCacheStore demoCacheStore = LocalCacheStore.getInstance();
            Context demoContext = headProfileManager.context;
            // Demo mode is read from the app preferences into a static flag on HeadProfileManager;
            // it defaults to false.
            HeadProfileManager.debugMode = demoContext.getSharedPreferences(new StringBuilder("LibSXFIPreferencesFileApp_").append(demoContext.getPackageName()).toString(), 0)
                    .getBoolean("LibSXFI_CachedIsDemoMode", false);
            SXFIDeviceManager productManager = SXFIDeviceManager.getInstance();
            Context paramContext2 = this.appContext;
            String id2 = SdkUtils.cachedAppId;
            String key2 = SdkUtils.cachedSessionId;
            // The device manager gets the context and both license auth values, is set to use its
            // bundled supported-device data, and then builds its product mappings.
            productManager.context = paramContext2;
            productManager.clientId = id2;
            productManager.clientSecret = key2;
            productManager.useBundledSuppDevices = true;
            productManager.initProductMappings();
            UserStateMgr userStateMgr = UserStateMgr.getInstance();
            Context context3 = this.appContext;
            // UserStateMgr gets its context and its Gson converter only on its first setup.
            if ((Context) userStateMgr.context == null) {
                userStateMgr.context = context3;
                userStateMgr.jsonConverter = new com.google.gson.Gson();
            }
            // BaseDeviceDataMgr receives the application context in its field named listener.
            BaseDeviceDataMgr.getInstance().listener = this.appContext;
            AnalyticsManager.getInstance().context = this.appContext;
            AnalyticsManager2.getInstance().context = this.appContext;
            SXFIFirmwareMgr.getInstance().context = this.appContext;
            CloudCustomDataMgr customDataMgr = CloudCustomDataMgr.getInstance();
            Context customDataContext = this.appContext;
            if (customDataMgr.context == null) {
                customDataMgr.context = customDataContext;
            }
            HeadProfileManager headProfileCacheMgr = HeadProfileManager.getInstance();
            Context cacheContext = this.appContext;
            headProfileCacheMgr.context = cacheContext;
            // The head profile cache lives in sxfi.bin inside the external files directory data,
            // which is created when it is missing.
            File externalFilesDir = cacheContext.getExternalFilesDir("data");
            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdir();
            }
            File cacheFile = new File(externalFilesDir.getPath() + File.separator + "sxfi.bin");
            // When sxfi.bin is missing, a zero-length file is written so that initCache gets an
            // existing path; a write failure is only printed.
            if (!cacheFile.exists()) {
                byte[] emptyBytes = new byte[0];
                try {
                    FileOutputStream stream = new FileOutputStream(cacheFile, false);
                    stream.write(emptyBytes, 0, 0);
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The profile counts are read only when initCache returns 0. After a cache version
            // change, the bundled asset is extracted first. The master head profile, head profile
            // and headphone counts go into the rank field of the matching HeadProfileType
            // constants.
            if (SXFICacheMgrLib.initCache(cacheFile.getPath()) == 0) {
                if (isCacheDeleted) {
                    MiscUtils.extractAssetToCache(cacheContext);
                }
                int masterHeadProfileCount = SXFICacheMgrLib.getMasterHeadProfileCount();
                HeadProfileType.MASTER_HEAD_PROFILE.rank = masterHeadProfileCount;
                int headProfileCount = SXFICacheMgrLib.getHeadProfileCount();
                HeadProfileType.HEAD_PROFILE.rank = headProfileCount;
                int headphoneCount = SXFICacheMgrLib.getHeadphoneCount();
                HeadProfileType.HEADPHONE.rank = headphoneCount;
            }
            Context userContext = this.appContext;
            com.google.gson.Gson gson = this.jsonConverter;
            SXFIUserInfo cachedUser;
            // The user saved as JSON in the user preferences is restored. A parse failure logs 102
            // and removes the entry, so the next start does not fail on it again.
            try {
                String json = userContext.getSharedPreferences("LibSXFIPreferencesFileUser_" + userContext.getPackageName(), 0)
                        .getString("LibSXFI_CachedBaseSXFIAccountMgrUserData", null);
                if (json != null) {
                    cachedUser = (SXFIUserInfo) gson.fromJson(json, new CacheMgr$3().getType());
                } else {
                    cachedUser = null;
                }
            } catch (Exception e) {
                SdkUtils.logError("CacheMgr", "Exception caught (102).");
                e.printStackTrace();
                SharedPreferences.Editor editor = userContext.getSharedPreferences("LibSXFIPreferencesFileUser_"
                        + userContext.getPackageName(), 0).edit();
                editor.remove("LibSXFI_CachedBaseSXFIAccountMgrUserData");
                editor.apply();
                cachedUser = null;
            }
            this.userInfo = cachedUser;
            if (cachedUser != null) {
                // A restored user starts out not ready; the sync chain or the offline path below
                // sets it ready again.
                cachedUser.clearReadyToUse();
            }
            if (this.userInfo == null) {
                // Migrate a login stored in the older access-token format
                LocalCacheStore instance12 = LocalCacheStore.getInstance();
                Context ctx1 = this.appContext;
                String str5 = ctx1.getSharedPreferences(new StringBuilder("LibSXFIPreferencesFileUser_")
                        .append(ctx1.getPackageName()).toString(), 0).getString("LibSXFI_LoginEmailAccessToken", null);
                // Example: an old token abc becomes a user with that token and the URL stored
                // under LibSXFI_CachedServerURLToUseabc. Both old entries are then removed, so
                // this migration runs once.
                if (str5 != null) {
                    SdkUtils.logError("BaseSXFIAccountMgr", "Error (214).");
                    LocalCacheStore instance13 = LocalCacheStore.getInstance();
                    Context ctx3 = this.appContext;
                    String cachedServerURL0 = ctx3.getSharedPreferences(new StringBuilder("LibSXFIPreferencesFileUser_").append(ctx3.getPackageName()).toString(), 0)
                            .getString("LibSXFI_CachedServerURLToUse".concat(str5), null);
                    this.userInfo = new SXFIUserInfo(null, str5, cachedServerURL0);
                    LocalCacheStore instance14 = LocalCacheStore.getInstance();
                    Context ctx5 = this.appContext;
                    SharedPreferences.Editor editor = ctx5.getSharedPreferences(new StringBuilder("LibSXFIPreferencesFileUser_").append(ctx5.getPackageName()).toString(), 0).edit();
                    editor.remove("LibSXFI_LoginEmailAccessToken");
                    editor.apply();
                    LocalCacheStore instance15 = LocalCacheStore.getInstance();
                    Context ctx7 = this.appContext;
                    SharedPreferences.Editor editor2 = ctx7.getSharedPreferences(new StringBuilder("LibSXFIPreferencesFileUser_").append(ctx7.getPackageName()).toString(), 0).edit();
                    editor2.remove("LibSXFI_CachedServerURLToUse".concat(str5));
                    editor2.apply();
                }
            }
            SXFIUserInfo sXFIUserInfo2 = this.userInfo;
            if (sXFIUserInfo2 != null) {
                // initCachedData runs for either a restored or a migrated user.
                sXFIUserInfo2.initCachedData();
            }
            // Only a logged-in user gets the broadcast receiver and a resumed session. At API
            // level 34 and above, registerReceiver needs an export flag; 2 is
            // Context.RECEIVER_EXPORTED.
            if (isUserLoggedIn()) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.fennolor.sxfi.account.CHANGED");
                if (Build.VERSION.SDK_INT >= 34) {
                    this.appContext.registerReceiver(this.accountChangedReceiver, intentFilter, 2);
                } else {
                    this.appContext.registerReceiver(this.accountChangedReceiver, intentFilter);
                }
                // Online, the full sync chain runs. Offline, the user is announced, its flags are
                // restored to use cached data, and it is marked ready with 100 right away,
                // followed by the head profile downloads.
                if (MiscUtils.isNetworkAvailable(this.appContext)) {
                    startSync();
                } else {
                    SXFIUserInfo sXFIUserInfo3 = this.userInfo;
                    if (sXFIUserInfo3 != null) {
                        notifyActiveUser(sXFIUserInfo3);
                        this.userInfo.restoreFlagsToUseCachedData();
                        markReadyToUse(100);
                        checkHeadProfileDownloads(this.userInfo);
                    }
                }
            }
            isInitializing = false;
            return;
        }
        // Reached only when decryptBuffer returned null for the license.
        isInitializing = false;
        SdkUtils.logError("BaseSXFIAccountMgr", "Error (107).");
    }

    /**
     * Logs in the user carried by an intent from another app. The token extra is decrypted when
     * the app version extra is non-empty and used as it is otherwise; an empty or undecryptable
     * token ends the call. When both the version and the region are present, the region picks the
     * gateway. A signed-in user is then logged out first, with AuthCompleteCallback holding the
     * new token, email and task; otherwise loginWithUserToken runs directly.
     */
    public final void handleLoginIntent(Intent intent, ProfileRecord personalizeTask) {
        if (getAccountStatus() != 100) {
            SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (900).");
            return;
        }
        if (intent != null) {
            Context context = this.appContext;
            String userToken = intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_TOKEN");
            String appVersion = intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_APP_VERSION");
            if (userToken != null) {
                // The token is only decrypted when the sending app reports its version
                if (appVersion != null && !appVersion.isEmpty()) {
                    if (userToken.isEmpty()) {
                        SdkUtils.logCloudDebug("MiscUtils", "decryptString> cannot be null or empty", true);
                        userToken = null;
                    } else {
                        // ISO_8859_1 turns each char from 0 to 255 into the byte of the same
                        // value, which recovers the encrypted bytes; the decrypted result is then
                        // read as UTF-8.
                        byte[] bytes = userToken.getBytes(StandardCharsets.ISO_8859_1);
                        if (bytes != null && bytes.length > 0 && context != null) {
                            byte[] decrypted = SXFICryptoLib.decryptBuffer(context, bytes);
                            if (decrypted != null) {
                                userToken = new String(decrypted, StandardCharsets.UTF_8);
                            } else {
                                userToken = null;
                            }
                        } else {
                            userToken = null;
                        }
                    }
                }
            } else {
                userToken = null;
            }
            if (userToken != null) {
                String stringExtra2 = intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_EMAIL");
                SdkUtils.logCloudDebug("MiscUtils", "handleUserRegion>");
                // The version extra is read again here; it holds the same value as appVersion
                // above.
                String regionAppVersion = intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_APP_VERSION");
                String userRegion = intent.getStringExtra("com.fennolor.apps.superxfiplayer.EXTRA_USER_REGION");
                SdkUtils.logCloudDebug("MiscUtils", ("addNewLoginResultFromSXFIApp> appVersion: " + regionAppVersion));
                SdkUtils.logCloudDebug("MiscUtils", "addNewLoginResultFromSXFIApp> userRegion: " + userRegion);
                if (regionAppVersion != null && !regionAppVersion.isEmpty() && userRegion != null && !userRegion.isEmpty()) {
                    RegionType chinaRegion = RegionType.CN;
                    String region;
                    // Only CN, in any letter case, selects the China gateway; any other non-empty
                    // region, for example US, selects the global one.
                    if (!userRegion.equalsIgnoreCase(chinaRegion.toString())) {
                        SdkUtils.logCloudDebug("MiscUtils", "switch to Global gateway");
                        region = RegionType.GLOBAL.toString();
                    } else {
                        SdkUtils.logCloudDebug("MiscUtils", "switch to China gateway");
                        region = chinaRegion.toString();
                    }
                    SdkUtils.switchGateway(region);
                }
                if (isUserLoggedIn()) {
                    logout(new AuthCompleteCallback(this, userToken, stringExtra2, personalizeTask));
                    return;
                }
                loginWithUserToken(userToken, stringExtra2, personalizeTask);
            }
        }
    }

    /**
     * Reports supported products through productListCallback rather than calling listener
     * directly, once the status, login and URL checks pass; those checks answer listener with the
     * status, 104 or 118. After listener joins supportedProductListeners, the first case that
     * applies wins. The order is: the list in memory, the cached list when offline, -1 when
     * offline with no cache, a cached list under a day old, a server status check for an older
     * cache, and a full fetch when nothing is cached.
     */
    public final void querySupportedProducts(QuerySupportedProductListener listener) {
        int accountStatus = getAccountStatus();
        if (accountStatus != 100) {
            SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (937).");
            listener.onQuerySupportedProducts(accountStatus, null, null);
            return;
        }
        boolean ready = isUserLoggedIn();
        if (!ready) {
            SdkUtils.logError("BaseSXFIAccountMgr", "Error (195).");
            listener.onQuerySupportedProducts(104, null, null);
            return;
        }
        String urlResource = this.userInfo.getURLResource();
        if (urlResource != null && !urlResource.isEmpty()) {
            Set set = supportedProductListeners;
            synchronized (set) {
                supportedProductListeners.add(listener);
            }
            SXFIDeviceManager productManager = SXFIDeviceManager.getInstance();
            SXFIUserInfo currentUser = this.userInfo;
            HeadphoneQueryHandler callback = this.productListCallback;
            String userToken = currentUser.getUserToken();
            String userUrlResource = currentUser.getURLResource();
            String authOEMDeviceToken = currentUser.getAuthOEMDeviceToken();
            ArrayList productInfoList = productManager.productInfoList;
            if (productInfoList != null && !productInfoList.isEmpty()) {
                // 200 with the list already held in memory; no cache read or request is made.
                callback.notifyHeadphoneQueryResult(200, false, productManager.productInfoList, null, null);
                return;
            }
            String cachedProductList = LocalCacheStore.getProductList(productManager.context);
            if (!MiscUtils.isNetworkAvailable(productManager.context)) {
                SdkUtils.logError("CloudAPIProductMgr", "Error. No network connection (102).");
                if (cachedProductList != null) {
                    SdkUtils.logCloudDebug("CloudAPIProductMgr", "Using cached product list", true);
                    productManager.loadCachedProductList(productManager.context, cachedProductList);
                    callback.notifyHeadphoneQueryResult(200, false, productManager.productInfoList, null, null);
                    return;
                }
                SdkUtils.logError("CloudAPIProductMgr", "Error. No network connection (102).");
                callback.notifyHeadphoneQueryResult(-1, false, null, null, null);
                return;
            }
            if (cachedProductList != null) {
                LocalCacheStore cacheStore = LocalCacheStore.getInstance();
                Context productContext = productManager.context;
                long lastCached = productContext.getSharedPreferences(new StringBuilder("LibSXFIPreferencesFileProduct_").append(productContext.getPackageName()).toString(), 0)
                        .getLong("LibSXFI_CachedProductListStatus_LastUpdatedLocalCached", 0L);
                // Example: a list cached 23 hours ago gives 82,800,000 ms, within the 86,400,000
                // ms of one day, so it is used as it is. A stored time of 0 means no timestamp was
                // saved, so the cache is checked with the server.
                long elapsed = System.currentTimeMillis() - lastCached;
                // A cache younger than one day is used as it is
                if (lastCached != 0L && elapsed <= 86400000L) {
                    SdkUtils.logCloudDebug("CloudAPIProductMgr", "Using cached product list", true);
                    productManager.loadCachedProductList(productManager.context, cachedProductList);
                    callback.notifyHeadphoneQueryResult(200, false, productManager.productInfoList, null, null);
                    return;
                }
                SdkUtils.logCloudDebug("CloudAPIProductMgr", "we have a cache, check with server if it is the latest one", true);
                LocalCacheStore updatedCacheStore = LocalCacheStore.getInstance();
                Context updatedContext = productManager.context;
                // The stored server update time of the cached list is loaded into
                // cachedProductListUpdatedAt before the status request is sent.
                productManager.cachedProductListUpdatedAt = updatedContext.getSharedPreferences(new StringBuilder("LibSXFIPreferencesFileProduct_").append(updatedContext.getPackageName())
                        .toString(), 0).getLong("LibSXFI_CachedProductList_LastUpdated", 0L);
                synchronized (productManager.productListListeners) {
                    productManager.productListListeners.add(callback);
                }
                // The network is checked again after the callback has joined the listener set.
                // Every queued listener then gets -1, and the set is emptied.
                if (!MiscUtils.isNetworkAvailable(productManager.context)) {
                    synchronized (productManager.productListListeners) {
                        for (HeadphoneQueryHandler productListener : (Set<HeadphoneQueryHandler>) productManager.productListListeners) {
                            productListener.notifyHeadphoneQueryResult(-1, false, null, null, null);
                        }
                        productManager.productListListeners.clear();
                    }
                    return;
                }
                // With a request already in flight, the callback simply stays in the listener set
                // and no second request is sent.
                if (productManager.productListLoading) {
                    return;
                }
                productManager.productListLoading = true;
                retrofit2.Call<com.google.gson.JsonObject> call = ((HeadphoneApi) SdkUtils.loadCachedObject(HeadphoneApi.class, userUrlResource))
                        .getProductListStatus(SdkUtils.cachedToken, userToken, authOEMDeviceToken);
                okhttp3.Request response = call.request();
                ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetProductListStatus", response.url().toString(), response.method());
                call.enqueue(new CloudApiCallback5(productManager, apiCallTrace, userToken, authOEMDeviceToken,
                        userUrlResource, 4));
                return;
            }
            SdkUtils.logCloudDebug("CloudAPIProductMgr", "we have a cache, check with server if it is the latest one", true);
            synchronized (productManager.productListListeners) {
                productManager.productListListeners.add(callback);
            }
            // With no cache at all, the full product list is fetched for the queued callback.
            productManager.fetchProductList(userToken, authOEMDeviceToken, userUrlResource);
            return;
        }
        SdkUtils.logError("BaseSXFIAccountMgr", "Error (196).");
        listener.onQuerySupportedProducts(118, null, null);
    }

    /**
     * Starts two head profile downloads for a user, both given the supported sample rates and
     * versions. The first is the master data of the user's active profile when that profile has an
     * ID, answered by LoginManager. The second is the global head profile, answered by
     * HeadProfileDownloadCallback. A null user only logs.
     */
    public final void checkHeadProfileDownloads(SXFIUserInfo sXFIUserInfo) {
        if (sXFIUserInfo == null) {
            SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "checkAllHeadProfileDownloadRequiredAndApply> no valid user");
            return;
        }
        SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "checkAllHeadProfileDownloadRequiredAndApply> " + sXFIUserInfo.getUserID());
        SXFIHeadProfileInfo activeSXFIHeadProfile = sXFIUserInfo.getActiveSXFIHeadProfile();
        ArrayList versions = supportedVersions;
        ArrayList sampleRates = supportedSampleRates;
        if (activeSXFIHeadProfile != null && activeSXFIHeadProfile.getID() != null) {
            HeadProfileManager.getInstance().getMasterHeadProfileData(SdkUtils.cachedAppId, sXFIUserInfo,
                    activeSXFIHeadProfile, sampleRates, versions, -1, 0, null, new LoginManager(this, 1));
        }
        SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "downloadGlobalHeadProfile>");
        HeadProfileManager headProfileManager = HeadProfileManager.getInstance();
        String str2 = SdkUtils.cachedAppId;
        HeadProfileDownloadCallback headProfileDownloadCallback = new HeadProfileDownloadCallback(this, 1);
        SXFIHeadProfileInfo globalHeadProfile = headProfileManager.cachedGlobalProfile;
        // Without a cached global profile, its info is fetched first and DownloadCompletion then
        // requests its master data; with one cached, the master data is requested straight away.
        if (globalHeadProfile == null) {
            headProfileManager.getGlobalHeadProfileInfo(sXFIUserInfo, new DownloadCompletion(headProfileManager, str2,
                    sXFIUserInfo, sampleRates, versions, headProfileDownloadCallback));
            return;
        }
        headProfileManager.getMasterHeadProfileData(str2, sXFIUserInfo, globalHeadProfile, sampleRates, versions, -1, 0,
                null, headProfileDownloadCallback);
    }

    /**
     * Starts a session from a token with no status check of its own. It registers the
     * account-changed receiver, creates the user from str2 and str, applies the personalize task
     * when one is given, saves the user to the cache, and starts the sync.
     */
    public final void loginWithUserToken(String str, String str2, ProfileRecord personalizeTask) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fennolor.sxfi.account.CHANGED");
        int sdkInt = Build.VERSION.SDK_INT;
        PlaybackControlReceiver receiver = this.accountChangedReceiver;
        if (sdkInt >= 34) {
            this.appContext.registerReceiver(receiver, intentFilter, 2);
        } else {
            this.appContext.registerReceiver(receiver, intentFilter);
        }
        SXFIUserInfo sXFIUserInfo = this.userInfo = new SXFIUserInfo(str2, str);
        if (personalizeTask != null) {
            sXFIUserInfo.updateUserInfo(this.appContext, personalizeTask);
        }
        LocalCacheStore.saveUserInfo(this.appContext, this.jsonConverter, this.userInfo);
        // Setting lastQueryTime to -1 makes sync step 5 request the product JSON list status again
        // for this user.
        UserStateMgr.getInstance().lastQueryTime = -1L;
        startSync();
    }

    /**
     * Sends a scanned QR code for the logged-in user: str goes out as the JSON param field and
     * str2 as a separate argument to qrLogin. A bad status reaches the listener with a null first
     * argument. The later checks report "login" with 107, 102, 118 or 104. When the request is
     * sent, the response goes to the CloudApiManager account clients, which now include
     * qrScanCallback.
     */
    public final void loginWithQRCode(String str, String str2, OnQRCodeScannerListener qRCodeScannerListener) {
        final String authToken;
        final String urlResource;
        int accountStatus = getAccountStatus();
        if (accountStatus != 100) {
            SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (913).");
            qRCodeScannerListener.onComplete(null, accountStatus, null);
            return;
        }
        // Set before the checks; every early return below clears it again, while the paths that
        // reach the request part leave it set.
        this.qrLoginInProgress = true;
        Context context = this.appContext;
        if (context == null) {
            SdkUtils.logError("BaseSXFIAccountMgr", "Error. It is not initialized yet (129).");
            this.qrLoginInProgress = false;
            if (qRCodeScannerListener != null) {
                qRCodeScannerListener.onComplete("login", 107, null);
                return;
            }
            return;
        } else if (!MiscUtils.isNetworkAvailable(context)) {
            SdkUtils.logError("BaseSXFIAccountMgr", "Error. No network connection (130).");
            this.qrLoginInProgress = false;
            if (qRCodeScannerListener != null) {
                qRCodeScannerListener.onComplete("login", 102, null);
                return;
            }
            return;
        } else {
            authToken = this.userInfo != null ? this.userInfo.getUserToken() : null;
            urlResource = this.userInfo != null ? this.userInfo.getURLResource() : null;
            // A user without a URL resource gets 118 before the login check runs.
            if (this.userInfo != null && (urlResource == null || urlResource.isEmpty())) {
                SdkUtils.logError("BaseSXFIAccountMgr", "Error. No url resource (131).");
                this.qrLoginInProgress = false;
                if (qRCodeScannerListener != null) {
                    qRCodeScannerListener.onComplete("login", 118, null);
                    return;
                }
                return;
            } else if (!isUserLoggedIn()) {
                SdkUtils.logError("BaseSXFIAccountMgr", "Error. No logged in user (132).");
                this.qrLoginInProgress = false;
                if (qRCodeScannerListener != null) {
                    qRCodeScannerListener.onComplete("login", 104, null);
                    return;
                }
                return;
            } else {
                if (qRCodeScannerListener != null) {
                    Set set = qrScannerListeners;
                    synchronized (set) {
                        qrScannerListeners.add(qRCodeScannerListener);
                    }
                }
                CloudApiManager.getInstance().addAccountClient(this.qrScanCallback);
                CloudApiManager cloudApiManager = CloudApiManager.getInstance();
                // When the network is gone at this point, every account client, qrScanCallback
                // included, is told -1 and no request is sent.
                if (!MiscUtils.isNetworkAvailable(cloudApiManager.context)) {
                    synchronized (cloudApiManager.accountClients) {
                        for (QrScanCallback accountClient : (Set<QrScanCallback>) cloudApiManager.accountClients) {
                            accountClient.onAccountStatus(-1, false, null, null);
                        }
                    }
                    return;
                }
                UserApi userApi = (UserApi) SdkUtils.loadCachedObject(UserApi.class, urlResource);
                com.google.gson.JsonObject params = new com.google.gson.JsonObject();
                params.addProperty("param", str);
                retrofit2.Call<Void> call = userApi.qrLogin(SdkUtils.cachedToken, authToken, str2, params);
                okhttp3.Request response = call.request();
                ApiRequestInfo apiCallTrace = new ApiRequestInfo("performQRCodeScannerLogin", response.url().toString(), response.method());
                call.enqueue(new ApiCallbackHandler(cloudApiManager, apiCallTrace, 4));
            }
        }
    }

    /**
     * Marks the user ready once per login: the user's own ready state takes statusCode, each ready
     * listener is called with 100 and removed, and a waiting QR generation completes. If userInfo
     * is null, the null pointer is logged as 215 and readyToUse stays false, yet the listeners are
     * still called.
     */
    public final void markReadyToUse(int statusCode) {
        if (!this.readyToUse) {
            synchronized (accountStatusCallbacks) {
                try {
                    this.userInfo.setReadyToUse(statusCode);
                    this.readyToUse = true;
                } catch (NullPointerException npr) {
                    SdkUtils.logError("BaseSXFIAccountMgr", "Null pointer (215).");
                    npr.printStackTrace();
                }
            }
            Set<OnCompleteListener> listenerSet = readyListeners;
            synchronized (listenerSet) {
                for (OnCompleteListener onCompleteListener : listenerSet) {
                    onCompleteListener.onComplete(100, null);
                }
                readyListeners.clear();
            }
            if (this.qrGenerationPending) {
                this.qrGenerationPending = false;
                handleQRGenerationComplete(100);
            }
        }
    }

    /**
     * Tells each status callback which user is active; an exception from one callback is printed,
     * and the loop moves on to the next.
     */
    public final void notifyActiveUser(SXFIUserInfo userInfo) {
        synchronized (accountStatusCallbacks) {
            for (SXFIAccountMgrStatusCallback statusCb : (Set<SXFIAccountMgrStatusCallback>) accountStatusCallbacks) {
                if (statusCb != null) {
                    try {
                        statusCb.onActiveSXFIUser(userInfo);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Revokes the user's token on the server. The status, network, login and URL checks answer the
     * listener with the status, 102, 104 or 118. Otherwise the deleteToken call is queued, and its
     * result reaches AccountCompletionCallback, which wraps the listener. This method leaves
     * userInfo and the caches as they are.
     */
    public final void logout(OnCompleteListener listenerArg) {
        int accountStatus = getAccountStatus();
        if (accountStatus != 100) {
            SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (925).");
            listenerArg.onComplete(accountStatus, null);
            return;
        }
        boolean isAvailable = MiscUtils.isNetworkAvailable(this.appContext);
        if (!isAvailable) {
            SdkUtils.logError("BaseSXFIAccountMgr", "Error. No network connection (159).");
            listenerArg.onComplete(102, null);
            return;
        }
        boolean loggedIn = isUserLoggedIn();
        if (!loggedIn) {
            SdkUtils.logError("BaseSXFIAccountMgr", "Error (160).");
            listenerArg.onComplete(104, null);
            return;
        }
        final String userToken = this.userInfo.getUserToken();
        String uriToUse0 = this.userInfo.getURLResource();
        if (uriToUse0 != null && !uriToUse0.isEmpty()) {
            CloudApiManager cloudApiManager = CloudApiManager.getInstance();
            // The user ID and token are captured before the request is queued and are handed to
            // ActivityHolder with it.
            String userID = getUserID();
            AccountCompletionCallback resultCallback = new AccountCompletionCallback(this, listenerArg);
            // This second check uses CloudApiManager's context and answers -1 through the
            // completion callback.
            if (!MiscUtils.isNetworkAvailable(cloudApiManager.context)) {
                resultCallback.onLogoutResult(-1, false, null, null);
                return;
            }
            retrofit2.Call<Void> call = ((UserApi) SdkUtils.loadCachedObject(UserApi.class, uriToUse0)).deleteToken(SdkUtils.cachedToken, userToken);
            okhttp3.Request response = call.request();
            ApiRequestInfo apiCallTrace = new ApiRequestInfo("performLogout", response.url().toString(), response.method());
            call.enqueue(new ActivityHolder(apiCallTrace, userID, userToken, resultCallback));
            return;
        }
        SdkUtils.logError("BaseSXFIAccountMgr", "Error (161).");
        listenerArg.onComplete(118, null);
    }

    /**
     * Only the account status is checked, not isLoggedIn, so an expired user object is still
     * returned.
     */
    public final SXFIUserInfo getUserInfo() {
        if (getAccountStatus() != 100) {
            SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (945).");
            return null;
        }
        return this.userInfo;
    }

    /**
     * Same loop as notifyActiveUser, passing the app config status instead of the user.
     */
    public final void notifyAppConfigStatus(int statuscode) {
        synchronized (accountStatusCallbacks) {
            for (SXFIAccountMgrStatusCallback statusCb : (Set<SXFIAccountMgrStatusCallback>) accountStatusCallbacks) {
                if (statusCb != null) {
                    try {
                        statusCb.onAppConfigStatus(statuscode);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Null when the account status is not 100 or no user is logged in.
     */
    public final String getUserID() {
        if (getAccountStatus() != 100) {
            SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (918).");
            return null;
        } else if (!isUserLoggedIn()) {
            SdkUtils.logError("BaseSXFIAccountMgr", "Error. No logged in user (143).");
            return null;
        } else {
            SXFIUserInfo sXFIUserInfo = this.userInfo;
            return sXFIUserInfo != null ? sXFIUserInfo.getUserID() : null;
        }
    }

    // Runs the first pending sync step after the given one; each step continues the chain when it completes
    public final void syncUserData(final int errorType) {
        // Steps in order; each starts only when its number passes isNewerPriority against
        // errorType and its work is still open. 1 fetches the URL resource when it is missing,
        // empty or expired, and 2 gets the user data. 3 queries products when none are held, and 4
        // gets shared-data supported devices when no key is held. 5 queries the product JSON list
        // status when lastQueryTime is negative. 6 gets the personal head profile list, 7 checks
        // the MRR update date, and 8 gets the head map config. A started step returns at once.
        SXFIUserInfo sXFIUserInfo = this.userInfo;
        // Returns when no user exists or the chain has been stopped, so a completion that arrives
        // after sign-out or after a stop does nothing.
        if (sXFIUserInfo == null || !this.userDataSyncing) {
            return;
        }
        final String userToken = sXFIUserInfo.getUserToken();
        String urlResource = this.userInfo.getURLResource();
        boolean isExpired = this.userInfo.isResourceUrlExpired();
        // Example: startSync passes 0, so a user restored without a stored URL resource starts at
        // step 1, whose result goes to userDataCallback.
        if (SdkUtils.isNewerPriority(1, errorType) && (urlResource == null || urlResource.isEmpty() || isExpired)) {
            URLGatewayManager.getInstance().fetchUrlResource(userToken, this.userDataCallback);
            return;
        }
        if (SdkUtils.isNewerPriority(2, errorType) && !this.userInfo.isCloudGetUserDataCompleted()) {
            CloudApiManager.getInstance().getUserData(userToken, urlResource);
            return;
        }
        if (SdkUtils.isNewerPriority(3, errorType) && SXFIDeviceManager.getInstance().productInfoList.isEmpty()) {
            querySupportedProducts(new SupportedProductsListener(this));
            return;
        }
        if (SdkUtils.isNewerPriority(4, errorType)) {
            // Step 4, offline: with a cached key, that key and its update time are adopted and 200
            // is reported; without one, the result is -1. Online with a cached key, the server is
            // asked for the list status; with no cache, the full list is fetched. ResultListener
            // receives the outcome through the SharedDataSuppDevicesListener wrapping it.
            String sessionId = SXFIDeviceManager.getInstance().sharedDataKey;
            if (sessionId == null || sessionId.isEmpty()) {
                final SXFIDeviceManager deviceManager = SXFIDeviceManager.getInstance();
                final SXFIUserInfo sXFIUserInfo2 = this.userInfo;
                final ResultListener resultListener = new ResultListener(this);
                String str = deviceManager.sharedDataKey;
                if (str != null && !str.isEmpty()) {
                    SdkUtils.logDiagnostic("CloudAPIProductMgr", "querySharedDataSuppDevicesIfNecessary> queried previously, not necessary");
                    resultListener.onResult(200, null, null, deviceManager.sharedDataKey, false);
                    return;
                }
                final SharedDataSuppDevicesListener callback = new SharedDataSuppDevicesListener(deviceManager, resultListener);
                String urlResource2 = sXFIUserInfo2.getURLResource();
                String key = deviceManager.sharedDataKey;
                if (key != null && !key.isEmpty()) {
                    callback.onResult(200, null, null, deviceManager.sharedDataKey, false);
                    return;
                }
                String sessionKey = LocalCacheStore.getSharedDataSuppDevices(deviceManager.context);
                if (!MiscUtils.isNetworkAvailable(deviceManager.context)) {
                    if (sessionKey != null) {
                        deviceManager.lastFetchTime = LocalCacheStore.getSharedDataSuppDevicesLastUpdated(deviceManager.context);
                        deviceManager.sharedDataKey = sessionKey;
                        callback.onResult(200, null, null, sessionKey, false);
                        return;
                    }
                    SdkUtils.logError("CloudAPIProductMgr", "Exception caught (109).");
                    callback.onResult(-1, null, null, null, false);
                    return;
                }
                if (sessionKey != null) {
                    deviceManager.lastFetchTime = LocalCacheStore.getSharedDataSuppDevicesLastUpdated(deviceManager.context);
                    synchronized (deviceManager.sharedDataListeners) {
                        deviceManager.sharedDataListeners.add(callback);
                    }
                    String str2 = sXFIUserInfo2.getURLResource();
                    if (!MiscUtils.isNetworkAvailable(deviceManager.context)) {
                        synchronized (deviceManager.sharedDataListeners) {
                            for (RequestResultListener sDListener : (Set<RequestResultListener>) deviceManager.sharedDataListeners) {
                                sDListener.onResult(-1, null, null, null, false);
                            }
                            deviceManager.sharedDataListeners.clear();
                        }
                        return;
                    }
                    retrofit2.Call<com.google.gson.JsonObject> call = ((HeadphoneApi) SdkUtils.loadCachedObject(HeadphoneApi.class, str2))
                            .getSharedDataSuppDevicesStatus(SdkUtils.cachedToken);
                    okhttp3.Request response = call.request();
                    ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetSharedDataSuppDevicesStatus", response.url().toString(), response.method());
                    call.enqueue(new CloudRequestCallback(deviceManager, apiCallTrace, str2, 5));
                    return;
                }
                synchronized (deviceManager.sharedDataListeners) {
                    deviceManager.sharedDataListeners.add(callback);
                }
                deviceManager.fetchSharedDataSuppDevices(urlResource2);
                return;
            }
        }
        boolean productJsonStep = SdkUtils.isNewerPriority(5, errorType);
        String str5 = null;
        // A negative lastQueryTime, which loginWithUserToken sets, starts this step.
        if (productJsonStep && UserStateMgr.getInstance().lastQueryTime < 0L) {
            UserStateMgr userStateMgr = UserStateMgr.getInstance();
            SXFIUserInfo sXFIUserInfo3 = this.userInfo;
            AccountProductListMgr jsonListStatus = new AccountProductListMgr(this);
            if (!MiscUtils.isNetworkAvailable((Context) userStateMgr.context)) {
                jsonListStatus.onGetProductJSONListStatus(-1, false, -1L);
                return;
            }
            if (sXFIUserInfo3 != null) {
                str5 = sXFIUserInfo3.getURLResource();
            }
            // Without a URL resource the request goes to the default Retrofit instance instead of
            // the user's host.
            retrofit2.Call<com.google.gson.JsonObject> call = ((ProductApi) (str5 != null && !str5.isEmpty()
                    ? RetrofitMgr.getInstance().getRetrofitForHost(str5)
                    : RetrofitMgr.getInstance().getRetrofit()).create(ProductApi.class))
                    .fetchStatus(SdkUtils.cachedToken);
            okhttp3.Request response = call.request();
            ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetProductJSONListStatus", response.url().toString(), response.method());
            call.enqueue(new CloudRequestCallback(userStateMgr, apiCallTrace, jsonListStatus, 4));
            return;
        }
        if (SdkUtils.isNewerPriority(6, errorType) && !this.userInfo.isUserMeasuredProfilesRetrieved()) {
            CloudApiManager cloudApiManager = CloudApiManager.getInstance();
            // connected is set before the request is queued. While a personal list request is out,
            // a new pass that lands in step 6 therefore starts nothing further.
            if (!cloudApiManager.connected) {
                if (!MiscUtils.isNetworkAvailable(cloudApiManager.context)) {
                    synchronized (cloudApiManager.userClients) {
                        for (CloudResultListener cloudListener : (Set<CloudResultListener>) cloudApiManager.userClients) {
                            cloudListener.onListResult(-1, false, null, null);
                        }
                    }
                    return;
                }
                cloudApiManager.connected = true;
                retrofit2.Call<com.google.gson.JsonObject> userApiCall = ((UserApi) SdkUtils.loadCachedObject(UserApi.class, urlResource))
                        .getPersonalHeadProfileCluster(SdkUtils.cachedToken, userToken, 1L);
                okhttp3.Request response = userApiCall.request();
                ApiRequestInfo apiCallTrace = new ApiRequestInfo("performGetUserPersonalList", response.url().toString(), response.method());
                userApiCall.enqueue(new CloudApiCallback2(cloudApiManager, apiCallTrace, userToken, 4));
                return;
            }
        } else {
            if (SdkUtils.isNewerPriority(7, errorType) && !this.userInfo.isCloudCheckMRRVersionCompleted()) {
                // headMapCallback is registered before the MRR update date is requested, so it is
                // in place when the answer comes.
                HeadProfileManager.getInstance().registerListener(this.headMapCallback);
                HeadProfileManager.getInstance().getMRRLastUpdateDate(this.userInfo);
                return;
            }
            if (SdkUtils.isNewerPriority(8, errorType) && !this.userInfo.isUserHeadMapConfigRetrieved()) {
                SXFIUserInfo sXFIUserInfo4 = this.userInfo;
                // Step 8 needs a user with both a token and a URL resource.
                if (sXFIUserInfo4 == null || sXFIUserInfo4.getUserToken() == null || this.userInfo.getURLResource() == null) {
                    SdkUtils.logError("BaseSXFIAccountMgr", "There is no currently logged in user to sync");
                    return;
                }
                if (this.userInfo.isUserHeadMapConfigRetrieved()) {
                    SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "Done syncing HeadMapping Config");
                    handleSyncError(100, 8);
                    return;
                }
                // Only one head map config sync runs at a time; the flag is cleared at sign-out.
                if (this.headMapSyncInProgress) {
                    SdkUtils.logError("BaseSXFIAccountMgr", "There is ongoing sync please wait.");
                    return;
                }
                this.headMapSyncInProgress = true;
                // An update date of 0 means no config is stored, so the full config is requested;
                // otherwise only its update time is asked for. isEnabled and isLoaded mark each
                // request as sent, and a request already marked is not sent again.
                if (this.userInfo.getHeadMapConfigUpdatedDate() == 0L) {
                    SXFIUserInfo sXFIUserInfo5 = this.userInfo;
                    CloudCustomDataMgr customDataMgr = CloudCustomDataMgr.getInstance();
                    String userToken1 = sXFIUserInfo5.getUserToken();
                    String urlResource1 = sXFIUserInfo5.getURLResource();
                    if (!customDataMgr.isEnabled) {
                        customDataMgr.isEnabled = true;
                        retrofit2.Call<com.google.gson.JsonObject> call = ((AppDataApi) SdkUtils.loadCachedObject(AppDataApi.class, urlResource1))
                                .getHeadmapConfig(SdkUtils.cachedToken, userToken1);
                        okhttp3.Request response = call.request();
                        ApiRequestInfo trace = new ApiRequestInfo("performGetHeadMapAppData", response.url().toString(), response.method());
                        call.enqueue(new AppDataCallback(customDataMgr, trace, userToken1, 4));
                        return;
                    }
                } else {
                    CloudCustomDataMgr customDataMgr = CloudCustomDataMgr.getInstance();
                    String userToken2 = this.userInfo.getUserToken();
                    String urlResource2 = this.userInfo.getURLResource();
                    if (!customDataMgr.isLoaded) {
                        customDataMgr.isLoaded = true;
                        retrofit2.Call<com.google.gson.JsonObject> call = ((AppDataApi) SdkUtils.loadCachedObject(AppDataApi.class, urlResource2))
                                .getHeadmapConfigUpdatedAt(SdkUtils.cachedToken, userToken2);
                        okhttp3.Request response = call.request();
                        ApiRequestInfo trace = new ApiRequestInfo("performGetHeadMapAppDataUpdatedTime", response.url().toString(), response.method());
                        call.enqueue(new AppDataCallback(customDataMgr, trace, 3));
                        return;
                    }
                }
            } else {
                // No step is left: the user is marked ready with 100, the head profile downloads
                // start, and the chain closes.
                markReadyToUse(100);
                checkHeadProfileDownloads(this.userInfo);
                this.userDataSyncing = false;
            }
        }
    }

    /**
     * Starts the sync for the current user: the status callbacks hear about the active user first,
     * then the gate opens and the chain runs from 0.
     */
    public final void startSync() {
        SXFIUserInfo sXFIUserInfo = this.userInfo;
        if (sXFIUserInfo == null) {
            SdkUtils.logError("BaseSXFIAccountMgr", "Null pointer (216).");
            return;
        }
        notifyActiveUser(sXFIUserInfo);
        this.userDataSyncing = true;
        syncUserData(0);
    }

    public final void handleUserLoggedOutOrExpired() {
        // An expired user (setUserExpired) is signed out here too, not only a logged-in one
        if (getUserInfo() == null) {
            SdkUtils.logCloudDebug("BaseSXFIAccountMgr", "handleUserLoggedOutOrExpired> no logged in user or user has been logged out before");
            return;
        }
        // Running calls are cancelled first, then queued ones; calls with other HTTP methods keep
        // running. Each list is taken while holding the dispatcher's lock and cancelled after
        // leaving it.
        RetrofitMgr retrofitMgr = RetrofitMgr.getInstance();
        okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) retrofitMgr.client;
        if (client != null) {
            // Cancel every pending GET request of the logged out user
            okhttp3.Dispatcher dispatcher = client.dispatcher();
            List<okhttp3.Call> aList0;
            synchronized (dispatcher) {
                aList0 = dispatcher.runningCalls();
            }
            for (okhttp3.Call call : aList0) {
                if (call.request().method().equalsIgnoreCase("GET")) {
                    call.cancel();
                }
            }
            okhttp3.Dispatcher dispatcher2 = ((okhttp3.OkHttpClient) retrofitMgr.client).dispatcher();
            List<okhttp3.Call> aList1;
            synchronized (dispatcher2) {
                aList1 = dispatcher2.queuedCalls();
            }
            for (okhttp3.Call runningCall : aList1) {
                if (runningCall.request().method().equalsIgnoreCase("GET")) {
                    runningCall.cancel();
                }
            }
        }
        // The user is told it is logged out before the reference and its cached copy are dropped.
        // The bundled asset is then extracted into the cache again.
        this.userInfo.informUserLoggedOut();
        this.userInfo = null;
        LocalCacheStore.removeCachedUserInfo(this.appContext);
        MiscUtils.extractAssetToCache(this.appContext);
        // The three flags go back to false so that the next login can sync and become ready again.
        this.readyToUse = false;
        this.headMapSyncInProgress = false;
        this.userDataSyncing = false;
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // Both exceptions are only printed, so the rest of the sign-out still runs.
        try {
            this.appContext.unregisterReceiver(this.accountChangedReceiver);
        } catch (IllegalStateException ill_ex) {
            ill_ex.printStackTrace();
        } catch (IllegalArgumentException ill_ages) {
            ill_ages.printStackTrace();
        }
        // The head profiles held by EffectsManager are dropped, and a profile is selected again.
        EffectsManager.getInstance().headProfiles = null;
        EffectsManager.getInstance().selectHeadProfile();
        HeadProfileManager instance24 = HeadProfileManager.getInstance();
        // The requested profile IDs and the profile cache of HeadProfileManager are emptied so
        // that the next user starts without them.
        instance24.requestedProfileIds.clear();
        instance24.profileCache.clear();
        // CloudCustomDataMgr returns to its starting values. These include isEnabled and isLoaded,
        // which mark the head map requests of sync step 8, so the next user's config is requested
        // again.
        CloudCustomDataMgr instance16 = CloudCustomDataMgr.getInstance();
        instance16.isConnected = false;
        instance16.isUpdating = false;
        instance16.isLoaded = false;
        instance16.isEnabled = false;
        instance16.isDirty = false;
        instance16.isReady = false;
        instance16.customDataKey = null;
        instance16.scaleFactors = null;
        instance16.scaleX = 0.0F;
        instance16.scaleY = 0.0F;
        instance16.isBusy = false;
        instance16.isRefreshing = false;
        instance16.retryCount = 0;
        instance16.isPaused = false;
        instance16.firmwareVersions.clear();
        instance16.pendingFirmwareVersions.clear();
        // The library country is configured again now that no user is signed in.
        SdkUtils.configureLibraryCountry(this.appContext);
    }

    /**
     * False when the account status is not 100 or no user exists; otherwise the user object's own
     * isLoggedIn decides.
     */
    public final boolean isUserLoggedIn() {
        if (getAccountStatus() != 100) {
            SdkUtils.logError("BaseSXFIAccountMgr", "Error. AppAPI (916).");
            return false;
        }
        SXFIUserInfo sXFIUserInfo = this.userInfo;
        if (sXFIUserInfo == null) {
            return false;
        }
        return sXFIUserInfo.isLoggedIn();
    }
}
