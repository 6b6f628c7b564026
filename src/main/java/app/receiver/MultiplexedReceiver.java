/*
 * One BroadcastReceiver class serves many unrelated owners. The int mode, fixed at construction,
 * picks which branch of onReceive runs, and target holds the owner that this branch casts to and
 * acts on. Most branches check the broadcast's action and read its extras. They then either change
 * the owner's state directly or pass the work to the owner's handler, executor or methods. The
 * caller must pair each mode with a target of the type its branch casts to, or onReceive throws
 * ClassCastException. Only the mode-0 branch, finalize and getInstance run inside
 * CrashShieldHandler guards.
 */
package app.receiver;

import androidx.appcompat.app.AlertDialog;
import app.measurement.AppMeasurementConstants;
import app.measurement.AppMeasurementRuntime;
import app.measurement.Logger;
import app.measurement.TaskExecutor;

import android.app.Dialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import app.ble.BleConnection;
import app.ble.DeviceEventListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DeferredActionRunnable;
import app.ui.callbacks.DeviceEventRunnable;
import app.ui.callbacks.FinishActivityListener;
import app.ui.callbacks.FlagDispatch;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.content.ContextCompat;
import app.device.SxfiDevice;
import app.ble.gatt.BleGattClient;
import host.BroadcastHost;
import app.login.LoginFragment;
import sxfi.device.DeviceListener;
import sxfi.device.DeviceManager;
import app.transport.BaseDevice;
import app.bluetooth.BluetoothProfileHolder;
import app.bluetooth.BtDevice;
import app.bluetooth.ServiceUuidFilter;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import app.ble2.BleManager;
import com.facebook.appevents.InternalAppEventsLogger;
import app.sdk.StringUtils;
import com.facebook.FacebookSdk;
import app.util2.MiscUtils;
import net.lingala.zip4j.ZipFile;
import com.fennolor.apps.earrecognizer.EarMappingActivity;
import com.fennolor.apps.superxfiplayer.firebase.AdsManager;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import com.facebook.CustomTabActivity;
import com.facebook.CustomTabMainActivity;
import com.google.android.gms.internal.measurement.K3_2;

import java.io.File;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * Receiver shared by several owners: {@code mode} selects the handling in
 * {@link #onReceive(Context, Intent)} and {@code target} holds the owning object.
 */
public final class MultiplexedReceiver extends BroadcastReceiver {
    /**
     * Static instance returned by getInstance; the read is skipped, giving null, while the crash
     * shield marks this class as crashing.
     */
    public static MultiplexedReceiver instance;
    /**
     * Owner object for the chosen mode; onReceive casts it to the type that mode expects, such as
     * Context for 0, AppMeasurementRuntime for 2 or DeviceManager for 3.
     */
    public final Object target;
    /**
     * Branch selector for onReceive; values 0 to 13 have their own cases, and any other value
     * falls to the default branch.
     */
    public final int mode;

    /**
     * Binds the receiver to the measurement runtime, so mode 2 handles the trigger and batch
     * broadcasts.
     */
    public MultiplexedReceiver(AppMeasurementRuntime runtime) {
        super();
        this.mode = 2;
        this.target = runtime;
    }

    /**
     * Mode 0 stores the application context rather than the given Context, so the receiver never
     * holds, for example, an Activity passed in; finalize later unregisters through this same
     * context.
     */
    public MultiplexedReceiver(Context context) {
        super();
        this.mode = 0;
        Context ctx = context.getApplicationContext();
        // Kotlin null check: a null application context throws here instead of failing later in
        // onReceive or finalize.
        Intrinsics.checkNotNullExpressionValue(ctx, "context.applicationContext");
        this.target = ctx;
    }

    /**
     * General form used by all other owners; nothing checks that target matches the cast mode
     * performs in onReceive.
     */
    public MultiplexedReceiver(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
    }

    public static final MultiplexedReceiver getInstance() {
        // Returns null without touching the field while the crash shield has flagged this class.
        if (CrashShieldHandler.isObjectCrashing(MultiplexedReceiver.class)) {
            return null;
        }
        try {
            return instance;
        } catch (Throwable v0) {
            CrashShieldHandler.handleThrowable(v0, MultiplexedReceiver.class);
            return null;
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Only mode 0 has a LocalBroadcastManager registration to undo; every other mode just runs
        // the default finalizer. Mode 0 does not call super.finalize.
        if (this.mode != 0) {
            super.finalize();
            return;
        }
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return;
        }
        try {
            if (CrashShieldHandler.isObjectCrashing(this)) {
                return;
            }
            try {
                // Stop listening for local broadcasts once this receiver is collected
                Context ctx = (Context) this.target;
                // The LocalBroadcastManager is looked up from the stored application context, so
                // unregistering reaches the same manager instance that context maps to.
                LocalBroadcastManager helper = LocalBroadcastManager.getInstance(ctx);
                Intrinsics.checkNotNullExpressionValue(helper, "getInstance(applicationContext)");
                helper.unregisterReceiver(this);
            } catch (Throwable v0) {
                // Failures while unregistering are passed to the crash shield rather than escaping
                // from finalize.
                CrashShieldHandler.handleThrowable(v0, this);
            }
        } catch (Throwable v0_2) {
            CrashShieldHandler.handleThrowable(v0_2, this);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only the battery branch (mode 13) assigns this flag.
        boolean z = false;
        switch (this.mode) {
            case 0: {
                if (CrashShieldHandler.isObjectCrashing(this)) {
                    return;
                }
                try {
                    // A new event logger is built for each broadcast from the receiving context.
                    InternalAppEventsLogger analyticsLogger = new InternalAppEventsLogger(context, null);
                    String eventName = intent != null ? intent.getStringExtra("event_name") : null;
                    // The name gets a "bf_" prefix; if the intent or its event_name extra is
                    // missing, string concatenation yields "bf_null".
                    String prefixedName = "bf_" + eventName;
                    Bundle bundle2 = intent != null ? intent.getBundleExtra("event_args") : null;
                    Bundle bundle3 = new Bundle();
                    // A missing event_args bundle leaves keys null, so an event with an empty
                    // parameter bundle is still built.
                    Set keys = bundle2 != null ? bundle2.keySet() : null;
                    if (keys != null) {
                        Iterator iterator = keys.iterator();
                        while (iterator.hasNext()) {
                            // Keep only safe characters and trim leading/trailing spaces and dashes
                            String key = (String) iterator.next();
                            Intrinsics.checkNotNullExpressionValue(key, "key");
                            // Example: key "@user id!" becomes "-user id-" here, then "user id-"
                            // after the leading strip and "user id" after the trailing strip. The
                            // patterns are compiled again for every key.
                            Pattern pattern = Pattern.compile("[^0-9a-zA-Z _-]");
                            Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                            String replaceAll = pattern.matcher(key).replaceAll("-");
                            Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
                            Pattern pattern3 = Pattern.compile("^[ -]*");
                            Intrinsics.checkNotNullExpressionValue(pattern3, "compile(...)");
                            String replaceAll2 = pattern3.matcher(replaceAll).replaceAll("");
                            Intrinsics.checkNotNullExpressionValue(replaceAll2, "replaceAll(...)");
                            Pattern pattern5 = Pattern.compile("[ -]*$");
                            Intrinsics.checkNotNullExpressionValue(pattern5, "compile(...)");
                            String replaceAll3 = pattern5.matcher(replaceAll2).replaceAll("");
                            Intrinsics.checkNotNullExpressionValue(replaceAll3, "replaceAll(...)");
                            // Each value must be a String or the cast throws, and the crash shield
                            // drops the whole event. Two keys that sanitize to the same name keep
                            // only the value put last.
                            bundle3.putString(replaceAll3, (String) bundle2.get(key));
                        }
                    }
                    FacebookSdk config = FacebookSdk.INSTANCE;
                    // The bundle is built either way, but it is only logged while automatic app-event
                    // logging is enabled.
                    if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                        analyticsLogger.logEvent(prefixedName, bundle3);
                    }
                } catch (Throwable v5) {
                    CrashShieldHandler.handleThrowable(v5, this);
                }
                return;
            }
            case 1: {
                // Mode 1 reacts only to the app-ID-expired local broadcast; anything else,
                // including a null intent or action, is ignored.
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                if (!intent.getAction().equals("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED")) {
                    return;
                }
                // If the activity already shows its pending dialog, repeated expiry broadcasts do
                // not stack more dialogs.
                Dialog dialog = ((BaseActivity) this.target).pendingDialog;
                boolean showing;
                if (dialog == null) {
                    showing = false;
                } else {
                    showing = dialog.isShowing();
                }
                if (showing) {
                    return;
                }
                // The dialog cannot be cancelled, and its only button is wired to
                // FinishActivityListener with the owning activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(((BaseActivity) this.target));
                builder.setTitle(2131886200);
                builder.setMessage(2131886198);
                builder.setCancelable(false);
                builder.setPositiveButton(2131886199, new FinishActivityListener(((BaseActivity) this.target), 1));
                ((BaseActivity) this.target).pendingDialog = builder.show();
                return;
            }
            case 2: {
                AppMeasurementRuntime target = (AppMeasurementRuntime) this.target;
                // A null intent or action is logged as an error and then dropped.
                if (intent == null) {
                    Logger logger = target.logger;
                    AppMeasurementRuntime.checkInitialized(logger);
                    logger.error.log("App receiver called with null intent");
                    return;
                }
                String action = intent.getAction();
                if (action == null) {
                    Logger logger = target.logger;
                    AppMeasurementRuntime.checkInitialized(logger);
                    logger.error.log("App receiver called with null action");
                    return;
                }
                int actionType = -1;
                // A string switch done by hand: the hash narrows the choice and equals confirms
                // it. Any other action leaves actionType at -1 and reaches the unknown-action log.
                int hashCode = action.hashCode();
                if (hashCode != -1928239649) {
                    if (hashCode == 1279883384
                            && action.equals("com.google.android.gms.measurement.BATCHES_AVAILABLE")) {
                        actionType = 1;
                    }
                } else if (action.equals("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")) {
                    actionType = 0;
                }
                switch (actionType) {
                    case 0: {
                        K3_2.b();
                        // With the flag off the broadcast is dropped silently, without even the
                        // verbose log.
                        if (!target.config.isFlagEnabled(null, AppMeasurementConstants.TRIGGERS_FLAG)) {
                            return;
                        }
                        Logger logger = target.logger;
                        AppMeasurementRuntime.checkInitialized(logger);
                        logger.verbose.log("App receiver notified triggers are available");
                        TaskExecutor executor = target.executor;
                        AppMeasurementRuntime.checkInitialized(executor);
                        // The trigger work runs on the runtime's executor as
                        // DeferredActionRunnable code 15, which gets the runtime as its argument.
                        executor.execute(new DeferredActionRunnable(15, target));
                        return;
                    }
                    case 1: {
                        // Batch uploads are likewise gated by their own flag and dropped silently
                        // when it is off.
                        if (!target.config.isFlagEnabled(null, AppMeasurementConstants.SGTM_BATCH_UPLOAD)) {
                            return;
                        }
                        Logger logger = target.logger;
                        AppMeasurementRuntime.checkInitialized(logger);
                        logger.verbose.log("[sgtm] App Receiver notified batches are available");
                        TaskExecutor executor = target.executor;
                        AppMeasurementRuntime.checkInitialized(executor);
                        // Unlike the trigger case, code 16 gets this receiver, not the runtime, as
                        // its argument.
                        executor.execute(new DeferredActionRunnable(16, this));
                        return;
                    }
                    default: {
                        Logger logger = target.logger;
                        AppMeasurementRuntime.checkInitialized(logger);
                        logger.error.log("App receiver called with unknown action");
                        return;
                    }
                }
            }
            case 3: {
                String action = intent.getAction();
                // The state extra is read before the action is checked; it decides below whether
                // line-in is reported as connected or disconnected.
                int event = intent.getExtras().getInt("state");
                if (!action.equals("android.intent.action.HEADSET_PLUG")) {
                    return;
                }
                DeviceManager manager = (DeviceManager) this.target;
                // State 0 reports the existing line-in device as disconnected, found through
                // findDevice; state 1 reports a new one. Other values change nothing.
                switch (event) {
                    case 0: {
                        logging.Logger.info("DeviceManager", "Line-In onDeviceDisconnected>");
                        DeviceManager.onDeviceDisconnected(manager, DeviceManager.findDevice(manager, null, SXFIProductTransport.LINE_IN));
                        return;
                    }
                    case 1: {
                        logging.Logger.info("DeviceManager", "Line-In onDeviceConnected>");
                        SxfiDevice lineInDevice = new SxfiDevice(null, SXFIProductTransport.LINE_IN, null);
                        // The product mapping is queried on the new device before the manager is
                        // told it is connected.
                        lineInDevice.queryProductMapping(true, true, false, false);
                        DeviceManager.onDeviceConnected(manager, lineInDevice);
                        return;
                    }
                }
                return;
            }
            case 4: {
                String action2 = intent.getAction();
                LoginFragment fragment = (LoginFragment) this.target;
                // Any broadcast other than a login result, including one with a null action, only
                // dismisses the progress dialog.
                if (action2 != null) {
                    if (intent.getAction().equals("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_WECHAT_LOGIN_RESULT")) {
                        Context context2 = fragment.getContext();
                        if (context2 != null) {
                            // The login-result receiver is registered for one use: it is
                            // unregistered as soon as a result arrives, if the fragment still has
                            // a context.
                            LocalBroadcastManager.getInstance(context2).unregisterReceiver(fragment.gmailLoginCallback);
                        }
                        if (intent.getBooleanExtra("is_success", false)) {
                            String unionId = intent.getStringExtra("unionid");
                            String openId = intent.getStringExtra("openid");
                            String accessToken = intent.getStringExtra("access_token");
                            intent.getStringExtra("refresh_token");
                            intent.getStringExtra("scope");
                            // The social login data is saved on the fragment before the account
                            // login is started, with the "tencent" provider in both variants.
                            fragment.socialLogin = new app.login.SocialLoginInfo(null, unionId, openId, accessToken, 8);
                            // A login started by a third party uses the third-party call, which
                            // also passes useLiveServer; both report to the same callback.
                            if (!fragment.startedBy3rdParty) {
                                SXFIAccountMgr.getInstance().loginSocialAccount(null, unionId, openId, accessToken, "tencent", fragment.loginResultCallback);
                            } else {
                                SXFIAccountMgr.getInstance().loginSocialAccount3rdParty(null, unionId, openId, accessToken, "tencent", fragment.useLiveServer, fragment.loginResultCallback);
                            }
                        } else {
                            // A failed login removes the progress dialog and shows an error toast.
                            fragment.dismissProgressDialog();
                            MiscUtils.showToast(fragment.getActivity(), fragment.getString(2131886533), false);
                            return;
                        }
                    } else {
                        fragment.dismissProgressDialog();
                        return;
                    }
                } else {
                    fragment.dismissProgressDialog();
                    return;
                }
                break;
            }
            case 5: {
                String action = intent.getAction();
                // Mode 5 handles four actions in order: discovery start, device found, discovery
                // finish and data disconnect; anything else is ignored.
                boolean discoveryStarted = "android.bluetooth.adapter.action.DISCOVERY_STARTED".equals(action);
                BleConnection connection = (BleConnection) this.target;
                if (discoveryStarted) {
                    Log.v("BluzDeviceBase", "Bluetooth discovery started!");
                    connection.handler.removeCallbacks(connection.discoveryTimeout);
                    // removeCallbacks runs first, so only one timeout is ever pending; each new
                    // start moves the deadline to 13000 ms after the latest start.
                    connection.handler.postDelayed(connection.discoveryTimeout, 13000L);
                    // A request still waiting when discovery starts is cleared.
                    if (connection.pendingRequest != null) {
                        connection.clearPendingRequest();
                    }
                } else if ("android.bluetooth.device.action.FOUND".equals(action)) {
                    // Each found device is logged and passed to the listener, if one is set.
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    Log.v("BluzDeviceBase", "Bluetooth device found, " + device.getName() + ' ' + device.getAddress());
                    Log.i("BluzDeviceBase", "type:" + device.getType());
                    DeviceEventListener listener = connection.listener;
                    if (listener != null) {
                        listener.onDeviceFound(device);
                        return;
                    }
                } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
                    Log.v("BluzDeviceBase", "Bluetooth discovery finished!");
                    // A normal finish cancels the pending discovery timeout.
                    connection.handler.removeCallbacks(connection.discoveryTimeout);
                } else if ("com.actions.ibluz.data.disconnect".equals(action)) {
                    Log.v("BluzDeviceBase", "data disconnect");
                    // A data-disconnect broadcast sent by this app's own package is ignored; one
                    // from any other package disconnects this connection.
                    if (!intent.getStringExtra("package-name").equals(connection.context.getPackageName())) {
                        connection.disconnect();
                    }
                    return;
                }
                return;
            }
            case 6: {
                if (!intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETE")) {
                    return;
                }
                // A missing id reads as -1. Ids not tracked in downloadIds are ignored, so only
                // this manager's downloads are handled.
                long downloadId = intent.getLongExtra("extra_download_id", -1L);
                logging.Logger.info("FirebaseAdsManager", "onReceive> DOWNLOAD_COMPLETE downloadId: " + downloadId);
                AdsManager adsManager = (AdsManager) this.target;
                if (adsManager.downloadIds == null || !adsManager.downloadIds.contains(Long.valueOf(downloadId))) {
                    return;
                }
                // The id is removed before processing, so a repeated completion broadcast for it
                // is ignored.
                adsManager.downloadIds.remove(Long.valueOf(downloadId));
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = adsManager.downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    int statusColumn = cursor.getColumnIndex("status");
                    int titleColumn = cursor.getColumnIndex("title");
                    int status = cursor.getInt(statusColumn);
                    String filename = cursor.getString(titleColumn);
                    // Status 8 is the only value treated as success; any other status is logged as
                    // a failure and the file is left alone.
                    if (status == 8) {
                        logging.Logger.info("FirebaseAdsManager", StringUtils.concat("onReceive> download success, filename: ", filename));
                        File downloadedFile = new File(adsManager.adsDirectory, filename);
                        if (downloadedFile.exists()) {
                            logging.Logger.info("FirebaseAdsManager", StringUtils.concat("startUnzipping> unzip file: ", filename));
                            String originalFilePath = downloadedFile.getPath();
                            // The target folder is the file name up to ".zip", so "banner.zip"
                            // extracts into adsDirectory/banner. The name must contain ".zip", or
                            // substring throws.
                            File extractDirectory = new File(adsManager.adsDirectory + File.separator + filename.substring(0, filename.indexOf(".zip")));
                            try {
                                ZipFile archive = new ZipFile(originalFilePath);
                                // Encrypted archives are not extracted.
                                if (!archive.isEncrypted()) {
                                    archive.extractAll(extractDirectory.getPath());
                                } else {
                                    throw null;
                                }
                            } catch (Exception v0_1) {
                                v0_1.printStackTrace();
                            }
                            // The downloaded zip is deleted after the attempt, whether extraction
                            // worked or not.
                            new File(originalFilePath).delete();
                        } else {
                            logging.Logger.warn("FirebaseAdsManager", "startUnzipping> FAIL, " + filename + " does not exist!");
                        }
                    } else {
                        logging.Logger.warn("FirebaseAdsManager", "onReceive> download failed, status: " + status);
                    }
                }
                // The cursor is closed even when it has no rows.
                if (cursor != null) {
                    cursor.close();
                }
                // Once the last tracked download is done, the download receiver is unregistered
                // from the application context.
                if (adsManager.downloadIds.isEmpty()) {
                    logging.Logger.info("FirebaseAdsManager", "onReceive> mDownloadStatusReceiver UN-registered!");
                    adsManager.common.getApplicationContext().unregisterReceiver(adsManager.downloadReceiver);
                    return;
                }
                return;
            }
            case 7: {
                String action = intent.getAction();
                // Only adapter state changes do anything here; ACL connect and disconnect actions
                // are compared but cause no change.
                if ("android.bluetooth.adapter.action.STATE_CHANGED".equalsIgnoreCase(action)) {
                    BleManager manager = (BleManager) this.target;
                    Bundle bundle = intent.getExtras();
                    // A state broadcast without extras is ignored.
                    if (bundle == null) {
                        return;
                    }
                    int state = bundle.getInt("android.bluetooth.adapter.extra.STATE");
                    switch (state) {
                        // State 10 stops scanning and clears the device list under deviceLock,
                        // then posts FlagDispatch with false and code 4 to the manager's handler.
                        case 10: {
                            manager.stopScan();
                                ReentrantLock lock = manager.deviceLock;
                                try {
                                    lock.lock();
                                    manager.devices.clear();
                                } finally {
                                    lock.unlock();
                                }
                                manager.handler.post(new FlagDispatch(manager, false, 4));
                            break;
                        }
                        case 11:
                        // States 11 and 13 are ignored, and so is any other value.
                        case 13: {
                            break;
                        }
                        case 12: {
                            // State 12 restarts scanning and posts the same dispatch with true.
                            manager.startScan();
                            manager.handler.post(new FlagDispatch(manager, true, 4));
                            break;
                        }
                        default: {
                            bundle.getInt("android.bluetooth.adapter.extra.STATE");
                        }
                    }
                } else if (!"android.bluetooth.device.action.ACL_CONNECTED".equalsIgnoreCase(action)) {
                    "android.bluetooth.device.action.ACL_DISCONNECTED".equalsIgnoreCase(action);
                }
                return;
            }
            case 8: {
                // Mode 8 reacts only to bond changes for the device at this client's address; a
                // missing device extra is ignored.
                if (!intent.getAction().equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                    return;
                }
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1);
                if (device == null) {
                    return;
                }
                if (!device.getAddress().equals(((BleGattClient) this.target).address)) {
                    return;
                }
                // Only bond state 12 moves the client to state 6; other bond states, and a missing
                // extra read as -1, leave it unchanged.
                if (bondState == 12) {
                    ((BleGattClient) this.target).setState(6);
                }
                return;
            }
            // Mode 9 passes every broadcast to the host without looking at the action.
            case 9: {
                ((BroadcastHost) this.target).handleBroadcast();
                return;
            }
            case 10: {
                BluetoothProfileHolder holder = (BluetoothProfileHolder) this.target;
                // From Android 12 the connect permission is needed before touching Bluetooth
                if (Build.VERSION.SDK_INT >= 31
                        && ContextCompat.checkSelfPermission(holder.context, "android.permission.BLUETOOTH_CONNECT") != 0) {
                    return;
                }
                String action = intent.getAction();
                // Adapter state changes manage the cached profile proxies; ACL changes are passed
                // to handleAclChange with true or false; playback and audio changes notify
                // listeners. Any other action is ignored.
                if ("android.bluetooth.adapter.action.STATE_CHANGED".equalsIgnoreCase(action)) {
                    BluetoothProfileHolder profileHolder = (BluetoothProfileHolder) this.target;
                    Bundle extras = intent.getExtras();
                    if (extras == null) {
                        return;
                    }
                    int state = extras.getInt("android.bluetooth.adapter.extra.STATE");
                    switch (state) {
                        case 10: {
                            // With the adapter off, the HEADSET (1) and A2DP (2) proxies are
                            // closed and nulled, so refreshState can reopen them when the adapter
                            // comes back on.
                            if (profileHolder.headset != null) {
                                profileHolder.adapter.closeProfileProxy(1, profileHolder.headset);
                                profileHolder.headset = null;
                            }
                            if (profileHolder.a2dp != null) {
                                profileHolder.adapter.closeProfileProxy(2, profileHolder.a2dp);
                                profileHolder.a2dp = null;
                            }
                            // The cached bonded devices are cleared while holding that set's own
                            // lock, and listeners are then told the adapter is off through
                            // FlagDispatch with false and code 6.
                            synchronized (((BluetoothProfileHolder) this.target).bondedDevices) {
                                ((BluetoothProfileHolder) this.target).bondedDevices.clear();
                            }
                                ((BluetoothProfileHolder) this.target).handler.post(new FlagDispatch(((BluetoothProfileHolder) this.target), false, 6));
                            break;
                        }
                        case 11:
                        // States 11 and 13 are ignored, and so is any other value.
                        case 13: {
                            break;
                        }
                        // refreshState runs before the on-dispatch is posted.
                        case 12: {
                            ((BluetoothProfileHolder) this.target).refreshState();
                            ((BluetoothProfileHolder) this.target).handler.post(new FlagDispatch(((BluetoothProfileHolder) this.target), true, 6));
                            break;
                        }
                        default: {
                            extras.getInt("android.bluetooth.adapter.extra.STATE");
                        }
                    }
                } else if ("android.bluetooth.device.action.ACL_CONNECTED".equalsIgnoreCase(action)) {
                    BluetoothProfileHolder.handleAclChange(((BluetoothProfileHolder) this.target), intent, true);
                } else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equalsIgnoreCase(action)) {
                    BluetoothProfileHolder.handleAclChange(((BluetoothProfileHolder) this.target), intent, false);
                } else {
                    BluetoothDevice device;
                    BluetoothProfileHolder profileHolder;
                    boolean active;
                    // A2DP playback counts as active when the new state is 10; headset audio, in
                    // the branch below, counts as active when it is 12.
                    if ("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED".equalsIgnoreCase(action)) {
                        Bundle extras = intent.getExtras();
                        device = (BluetoothDevice) extras.getParcelable("android.bluetooth.device.extra.DEVICE");
                        int previousState = extras.getInt("android.bluetooth.profile.extra.PREVIOUS_STATE");
                        int newState = extras.getInt("android.bluetooth.profile.extra.STATE");
                        if (device != null) {
                            device.getName();
                        }
                        // A missing device or an unchanged state is ignored, so repeated identical
                        // reports notify nobody.
                        if (device == null || previousState == newState) {
                            return;
                        }
                        profileHolder = (BluetoothProfileHolder) this.target;
                        active = newState == 10;
                    } else {
                        if (!"android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED".equalsIgnoreCase(action)) {
                            return;
                        }
                        Bundle extras = intent.getExtras();
                        device = (BluetoothDevice) extras.getParcelable("android.bluetooth.device.extra.DEVICE");
                        int previousState = extras.getInt("android.bluetooth.profile.extra.PREVIOUS_STATE");
                        int newState = extras.getInt("android.bluetooth.profile.extra.STATE");
                        if (device != null) {
                            device.getName();
                        }
                        if (device == null || previousState == newState) {
                            return;
                        }
                        profileHolder = (BluetoothProfileHolder) this.target;
                        active = newState == 12;
                    }
                    // Only devices that findDevice maps to a BtDevice are reported.
                    BtDevice baseDevice = profileHolder.findDevice(device);
                    if (baseDevice != null) {
                        ConcurrentHashMap listeners = profileHolder.filters;
                        // The loop holds the filters map's lock, so the set of listeners stays
                        // fixed while they are matched.
                        synchronized (listeners) {
                            // Notify every listener whose filter matches the device
                            for (Iterator iterator = profileHolder.filters.keySet().iterator(); iterator.hasNext();) {
                                DeviceListener listener = (DeviceListener) iterator.next();
                                ServiceUuidFilter entry = (ServiceUuidFilter) profileHolder.filters.get(listener);
                                if (entry != null && entry.accepts(baseDevice)) {
                                    // Notifications are posted to the holder's handler rather than
                                    // called directly, each as DeviceEventRunnable with code 4 and
                                    // false.
                                    profileHolder.handler.post(new DeviceEventRunnable(listener, baseDevice, active, 4, false));
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 11: {
                // Mode 11 finishes the custom-tab activity on any broadcast; null context or
                // intent arguments throw first.
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                ((CustomTabActivity) this.target).finish();
                return;
            }
            case 12: {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                // The URL extra is copied into a refresh intent aimed at the same
                // CustomTabMainActivity.
                String url = intent.getStringExtra("CustomTabMainActivity.extra_url");
                Intent refreshIntent = new Intent(((CustomTabMainActivity) this.target), CustomTabMainActivity.class);
                CustomTabMainActivity.Companion staticValue = CustomTabMainActivity.Companion;
                refreshIntent.setAction("CustomTabMainActivity.action_refresh");
                refreshIntent.putExtra("CustomTabMainActivity.extra_url", url);
                refreshIntent.addFlags(603979776);
                ((CustomTabMainActivity) this.target).startActivity(refreshIntent);
                return;
            }
            case 13: {
                // Only battery broadcasts count; any other action is ignored.
                if (!"android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    return;
                }
                // A missing extra reads as -1, so it counts as on battery: -1 <= 0 gives true,
                // while any positive plugged value gives false.
                int plugged = intent.getIntExtra("plugged", -1);
                // true when the device runs on battery
                z = plugged <= 0;
                // zxing keeps its timer's handler private; the receiver runs on the main thread,
                // so the battery state is posted to the main looper as the timer's handler does.
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new FlagDispatch(this, z, 11));
                return;
            }
            default: {
                // Any mode without its own case lands here and expects an EarMappingActivity
                // target; on the app-ID-expired broadcast it shows the permission rationale.
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                if (!intent.getAction().equals("com.fennolor.apps.superxfiplayer.LOCAL_BROADCAST_APP_ID_EXPIRED")) {
                    return;
                }
                MiscUtils.showPermissionRationale((EarMappingActivity) this.target);
                return;
            }
        }
    }
}
