/*
 * One object that pairs a delegate with an integer kind and implements many unrelated callback
 * interfaces. Each callback casts the delegate to the type it needs and works on it, so a wrapper
 * must be built around the delegate that matches the callbacks it will receive; a mismatch fails
 * with ClassCastException. The constructors fix the kind, either from an argument or from the
 * constructor chosen. Among the methods, only onHeadphoneSelectionChanged, toString and logEvent
 * read kind to choose a branch; the rest depend on the delegate's runtime type alone.
 */
package app.device.model;

import app.ui.callbacks.TaggedDelegate;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.ViewClickListener2;

import app.crypto.CipherEngine;
import app.crypto.CipherProvider;
import app.measurement.AppMeasurementRuntime;
import app.measurement.LogEventTask;
import app.measurement.MeasurementService;
import app.measurement.ScionClient;

import sxfi.device.SXFIDeviceManager;
import sxfi.device.LeAudioConnectionManager;

import app.equalizer.EqualizerFragment;

import app.hpeq.SearchResultsHost;
import app.hpeq.HpeqEffectManager;
import app.hpeq.HeadphoneSelectionFragment;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import headprofile.ui.HeadProfileFragment;
import headprofile.ui.HeadProfileAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.pelvibex.ButtonFunction;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.ContentInfo;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

import com.android.installreferrer.api.InstallReferrerClient;
import com.facebook.FacebookSdk;
import com.facebook.internal.InstallReferrerUtil;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import com.android.installreferrer.api.ReferrerDetails;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIProductMapping;
import com.fennolor.sxfireadyhostsdk.SXFIProductMappingListener;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetHeadProfileListCompleteListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.ui.ValueChangedListener;
import app.listeners.ItemTypeProvider;
import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.util2.MiscUtils;
import logging.Logger;
import androidx.recyclerview.widget.RecyclerView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

/**
 * Shared callback holder; {@code kind} selects which behaviour applies to {@code delegate}.
 */
public final class TypedWrapper implements SearchResultsHost, SXFIProductMappingListener, CipherProvider, ValueChangedListener,
        OnApplyWindowInsetsListener, ItemTypeProvider, OnGetHeadProfileListCompleteListener, AccessibilityViewCommand, T3.a_2, Callback {
    /**
     * Volatile, so a reference written by one thread is seen by readers on other threads.
     */
    public static volatile TypedWrapper instance;
    /**
     * Declared as Object; its real type depends on the constructor used and must match the methods
     * later called on this wrapper.
     */
    public final Object delegate;
    public final int kind;
    /**
     * Kind 4 only: receives the referrer URL when it names Facebook.
     */
    public InstallReferrerUtil.Callback referrerCallback;

    /**
     * Only the low 12 bits of v are passed to ButtonFunction.fromValue; for example 0x1005 becomes
     * 0x005, which is 5.
     */
    public TypedWrapper(int v) {
        this.kind = 25;
        this.delegate = ButtonFunction.fromValue(v & 0xFFF);
    }

    public TypedWrapper(InstallReferrerClient referrerClient, InstallReferrerUtil.Callback callback) {
        this.kind = 4;
        this.delegate = referrerClient;
        this.referrerCallback = callback;
    }

    public TypedWrapper(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * Keeps the application-wide context rather than the context passed in.
     */
    public TypedWrapper(Context context) {
        this.kind = 27;
        this.delegate = context.getApplicationContext();
    }

    public TypedWrapper(ContentInfo contentInfo) {
        this.kind = 15;
        // Calling getClass dereferences the argument, so a null ContentInfo throws
        // NullPointerException before anything is stored.
        contentInfo.getClass();
        this.delegate = contentInfo;
    }

    /**
     * The byte only selects this overload. Kind 5 gets a ConcurrentHashMap and kind 18 an okhttp
     * ConnectionPool with default settings. Every other kind gets a HashSet, which is the shape
     * VersionInfo.describe expects to lock and copy.
     */
    public TypedWrapper(int kind, byte dummy) {
        this.kind = kind;
        switch (kind) {
            case 5: {
                this.delegate = new ConcurrentHashMap();
                break;
            }
            case 18: {
                TimeUnit timeUnit = TimeUnit.MINUTES;
                this.delegate = new okhttp3.ConnectionPool();
                break;
            }
            default: {
                this.delegate = new HashSet();
                break;
            }
        }
    }

    /**
     * Wraps the error in a failed Kotlin Result, so the suspended caller resumes by throwing it.
     */
    @Override
    public void onFailure(Call call, Throwable error) {
        Object result = kotlin.ResultKt.createFailure(error);
        ((Continuation) delegate).resumeWith(result);
    }

    @Override
    public void b(n2.i callback) {
        // The executor has no core threads and at most one thread. allowCoreThreadTimeOut lets an
        // idle thread end after 15 seconds, so nothing stays alive between uses. The executor
        // itself is handed to the task together with the callback.
        androidx.emoji2.text.a_2 threadFactory = new androidx.emoji2.text.a_2("EmojiCompatInitializer");
        LinkedBlockingDeque workQueue = new LinkedBlockingDeque();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, workQueue, threadFactory);
        executor.allowCoreThreadTimeOut(true);
        executor.execute(new N2.a_2(this, callback, executor, 5));
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        // The target is the page before the current one; for example, current item 3 gives 2. The
        // view must be a ViewPager2, or the cast fails.
        int previousPosition = ((ViewPager2)view).getCurrentItem() - 1;
        ViewPager2 viewPager2 = (ViewPager2) view;
        // The page changes only when user input is enabled, but true is returned either way.
        if (viewPager2.isUserInputEnabled()) {
            viewPager2.setCurrentItem(previousPosition, true);
        }
        return true;
    }

    /**
     * Corrects {@code received} in place using {@code twoS} error-correction symbols, over the
     * field held by the delegate.
     */
    public void correctErrors(int twoS, int[] received) throws ReedSolomonException {
        // The delegate must be the GenericGF field the symbols were encoded over. Decoding
        // rewrites received in place, and the library throws ReedSolomonException when there are
        // too many errors to correct.
        new ReedSolomonDecoder((GenericGF) this.delegate).decode(received, twoS);
    }

    /**
     * Runs the delegate on the calling thread and returns only when it finishes.
     */
    public void e() {
        ((Runnable) this.delegate).run();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        BottomSheetDialog dialog = (BottomSheetDialog) delegate;
        // The dialog keeps one edge-to-edge callback on its behaviour through the insets listener
        // it sets on the sheet; the view's own inset handling is then applied.
        return androidx.core.view.ViewCompat.onApplyWindowInsets(view, insets);
    }

    /**
     * This accessor and h, m and n read the wrapped ContentInfo, so they work only on a wrapper
     * built by the ContentInfo constructor.
     */
    public int g() {
        return ((ContentInfo) this.delegate).getFlags();
    }

    public ClipData h() {
        return ((ContentInfo) this.delegate).getClip();
    }

    @Override
    public void onItemClick(View view, int position) {
        int connectionState;
        Context appContext = Common.appContext;
        HeadProfileAdapter adapter = (HeadProfileAdapter) this.delegate;
        // A list of exactly two items gives lastIndex 1 and shows the need-a-second-profile toast;
        // any other size goes on to the device checks.
        int lastIndex = adapter.items.size() - 1;
        if (lastIndex == 1) {
            MiscUtils.showToast(appContext, Common.appContext.getString(R.string.headprofile_action_need_second_profile), false);
        } else {
            // With no active device both checks are skipped and the click is forwarded. A device
            // that is updating stops the click with a toast.
            CtDeviceWrapper2 selectedSlave = SXFIDeviceManager.getInstance().activeDevice;
            if (selectedSlave != null) {
                if (selectedSlave.updating) {
                    MiscUtils.showToast(appContext, Common.appContext.getString(R.string.toast_FirmwareUpdating), false);
                    return;
                }
                // The ordinal is read only for a connected device, because the || stops on
                // !connected. A disconnected device, or one whose state ordinal is 3 or 4, blinks
                // the activity's snackbar and drops the click.
                if (!selectedSlave.connected || (connectionState = selectedSlave.connectionState.ordinal()) == 3 || connectionState == 4) {
                    FragmentActivity activity = adapter.activity;
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).blinkSnackbar();
                    }
                    return;
                }
            }
            // The click reaches the adapter's owner only after every check has passed, and only if
            // an owner is set.
            TaggedDelegate taggedDelegate = adapter.owner;
            if (taggedDelegate != null) {
                taggedDelegate.onItemClick(view, position);
            }

        }
    }

    /**
     * Resumes the suspended caller with the Response itself as its success value.
     */
    @Override
    public void onResponse(Call call, Response response) {
        ((Continuation) this.delegate).resumeWith(response);
    }

    public void refreshTabs() {
        androidx.fragment.app.FragmentManager fragmentManager = ((androidx.fragment.app.FragmentManager) this.delegate);
        // Runs queued fragment transactions right away instead of waiting for the next main-loop
        // pass.
        fragmentManager.executePendingTransactions();
    }

    public Object l(FlowCollector collector, Continuation continuation) {
        // The first commit wrapped the collector in an R8-merged transform (Z.u_2, kind 0) that is
        // in no file or library here; values pass unchanged.
        FlowCollector wrapped = collector;
        // Forwards every value the delegate flow emits straight to the given collector.
        Object result = ((Flow) this.delegate).collect(wrapped, continuation);
        // A suspension marker is passed through; any other result is replaced by Unit.INSTANCE.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    public ContentInfo m() {
        return (ContentInfo) this.delegate;
    }

    public int n() {
        return ((ContentInfo) this.delegate).getSource();
    }

    public void applyEqGains(float[] gains) {
        // Logging happens before the null check, and Arrays.toString prints "null" for a null
        // array.
        String gainsText = Arrays.toString(gains);
        Logger.debug("EqualizerFragment", "onEQValueChanged> gains: " + gainsText, true);
        if (gains != null) {
            EqualizerFragment fragment = ((EqualizerFragment) this.delegate);
            // Nothing changes when the new gains equal the current effect's gains, so repeated
            // identical callbacks are ignored.
            if (!Arrays.equals(gains, fragment.currentEffect.gains)) {
                // Revert is enabled only on the first change; later changes just keep the unsaved
                // flag set.
                if (!fragment.hasUnsavedChanges) {
                    fragment.setRevertEnabled(true);
                }
                fragment.hasUnsavedChanges = true;
                // Stores a copy, so later writes to the caller's array don't alter the effect.
                fragment.currentEffect.gains = gains.clone();
                if (fragment.bassSeekBar != null) {
                    float curVal = fragment.graphView.getBassSyncGain();
                    // Bass is clamped to the range -9 to 9; for example 12.5 becomes 9.0 and -10
                    // becomes -9.0, and the label shows one decimal in the default locale.
                    if ( curVal > 9.0f) {
                        curVal = 9.0f;
                    }
                    if (curVal < -9.0f) {
                        curVal = -9.0f;
                    }
                    fragment.currentEffect.bassGain = curVal;
                    fragment.bassSeekBar.setProgress(curVal);
                    fragment.bassValueText.setText(String.format(Locale.getDefault(), "%.1f", fragment.currentEffect.bassGain));
                }
                if (fragment.trebleSeekBar != null) {
                    float curVal = fragment.graphView.getTrebleSyncGain();
                    // Treble is clamped to the same -9 to 9 range and shown the same way as bass.
                    if (curVal > 9.0f) {
                        curVal = 9.0f;
                    }
                    if (curVal < -9.0f) {
                        curVal = -9.0f;
                    }
                    fragment.currentEffect.trebleGain = curVal;
                    fragment.trebleSeekBar.setProgress(curVal);
                    fragment.trebleValueText.setText(String.format(Locale.getDefault(), "%.1f", Float.valueOf(fragment.currentEffect.trebleGain)));
                }
            }
        }
    }

    @Override
    public void onGetHeadProfileList(int statusCode, List userList, SXFIServerErrorInfo error) {
        String message = "mRecentProfileListQueryListener> status: " + statusCode;
        Logger.debug("UserHPCListFragment", message);
        HeadProfileFragment fragment = (HeadProfileFragment) this.delegate;
        // Status 100 shows the recent profiles and status 125 asks the activity to check the app
        // store version. Any other status logs an error, fades in the error view and wires the
        // retry button to a listener of kind 17 that holds this wrapper.
        if (statusCode != 100) {
            if (statusCode != 125) {
                message = "mRecentProfileListQueryListener> status: " + statusCode;
                Logger.error("UserHPCListFragment", message);
                MiscUtils.showOrHideWithFade(true, fragment.errorView, fragment.contentView);
                fragment.retryButton.setOnClickListener(new ViewClickListener2( 17, this));
            } else {
                FragmentActivity activity = fragment.getActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).checkAppStoreVersion();
                }

            }
        } else {
            fragment.showRecentProfiles();
        }
    }

    @Override
    public void onSXFIProductMapping(SXFIProductMapping sxfiProductMapping, int resultCode, SXFIServerErrorInfo errorInfo) {
        // Only result 100 changes the active headphone. A null mapping then passes a null target
        // name, together with the device name taken from the delegate's device.
        if (resultCode == 100) {
            String targetSlaveDevName = null;
            if (sxfiProductMapping != null) {
                targetSlaveDevName = sxfiProductMapping.getRevisedName();
            }

            Logger.getInstance().log("onSXFIProductMapping> targetSlaveDevName: " + targetSlaveDevName);
            LeAudioConnectionManager connectionManager = LeAudioConnectionManager.getSlaveInstance();
            String slaveDevName = ((CtDeviceWrapper)this.delegate).device.deviceName;
            // getClass dereferences the instance, so a null slave instance throws before the
            // static call runs.
            connectionManager.getClass();
            LeAudioConnectionManager.applyActiveHeadphone(slaveDevName, targetSlaveDevName, false);
        } else {
            Logger.getInstance().log("onSXFIProductMapping> error statusCode: " + resultCode);
        }
    }

    @Override
    public Object createCipher(String algorithm) throws java.security.GeneralSecurityException {
        // Asks the delegate engine for the named algorithm, with null as its second argument.
        return ((CipherEngine) this.delegate).create(algorithm, null);
    }

    /**
     * Returns at once while the crash shield reports this object as crashing, and any Throwable
     * thrown below is passed to the crash shield instead of propagating.
     */
    public void updateInstallReferrer(int responseCode) {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return;
        }
        InstallReferrerClient referrerClient = (InstallReferrerClient)delegate;
        try {
            // In the Install Referrer library, 0 is the OK code and 2 is the feature-not-supported
            // code. Code 2 marks the referrer as updated without reading it, and any other
            // non-zero code writes nothing.
            if (responseCode != 0) {
                if (responseCode == 2) {
                    FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                            .edit()
                            .putBoolean("is_referrer_updated", true)
                            .apply();
                }
            } else {
                ReferrerDetails details;
                // If the referrer can't be read, the connection is closed and the updated flag
                // stays unset.
                try {
                    details = referrerClient.getInstallReferrer();
                } catch (RemoteException e) {
                    referrerClient.endConnection();
                    return;
                }

                String referrer = details.getInstallReferrer();
                // The referrer is stored and passed to the callback only when it contains "fb" or
                // "facebook"; the updated flag is written in either case.
                if (referrer != null && (kotlin.text.StringsKt.contains(referrer, "fb", false) || kotlin.text.StringsKt.contains(referrer, "facebook", false))) {
                    String unusedConstant = FacebookSdk.APP_EVENT_PREFERENCES;
                    FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                            .edit()
                            .putString("install_referrer", referrer)
                            .apply();
                    referrerCallback.onReceiveReferrerUrl(referrer);
                }

                FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                        .edit()
                        .putBoolean("is_referrer_updated", true)
                        .apply();
            }
            // Every path that reaches this point closes the connection.
            try {
                referrerClient.endConnection();
            } catch (Exception ignored) {
                // failing to close the referrer connection is not fatal
            }
        } catch (Throwable e) {
            CrashShieldHandler.handleThrowable(e, this);
        }
    }

    @Override
    public void onHeadphoneSelectionChanged() {
        // Kind 1 only refreshes the activity's menu header; every other kind treats the delegate
        // as the headphone selection fragment.
        switch (this.kind) {
            case 1: {
                int value = NoDetailViewActivity.defaultFlag;
                ((NoDetailViewActivity) this.delegate).refreshMenuHeader();
                break;
            }
            default: {
                Logger.debug("HPEQListFragment", "onHeadphoneSelectionChanged>");
                boolean headphoneSelectionAllowed = HpeqEffectManager.getInstance().isHeadphoneSelectionAllowed();
                HeadphoneSelectionFragment headphoneSelectionFragment = (HeadphoneSelectionFragment) this.delegate;
                // When selection is not allowed the hosting activity is finished, but the adapter
                // is still refreshed below.
                if (!headphoneSelectionAllowed) {
                    Activity activity = headphoneSelectionFragment.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                RecyclerView.Adapter adapter;
                if ((adapter = headphoneSelectionFragment.adapter) != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    public void scheduleHide() {
        EqualizerFragment fragment = (EqualizerFragment)this.delegate;
        // Removes pending messages 1 and 2, then posts 2 one second later, so each call pushes it
        // back; calls at 0 ms and 600 ms deliver it once, at about 1600 ms. Nothing happens
        // without a handler.
        if (fragment.graphHandler != null) {
            fragment.graphHandler.removeMessages(1);
            fragment.graphHandler.removeMessages(2);
            fragment.graphHandler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    @Override
    public String toString() {
        // Only kind 15 gets the ContentInfoCompat form, built from the delegate's own text; every
        // other kind falls back to Object.toString.
        switch (this.kind) {
            case 15: {
                return "ContentInfoCompat{" + this.delegate + "}";
            }
        }
        return super.toString();
    }

    public void logEvent(String appId, String name, Bundle params) {
        switch (this.kind) {
            case 8: {
                // For kind 8 a non-empty appId always throws. An empty one records an "_err" event
                // with origin "auto", stamped with the current wall-clock time.
                if (!TextUtils.isEmpty(appId)) {
                    ScionClient client = (ScionClient)this.delegate;
                    client.getClass();
                    throw new IllegalStateException("Unexpected call on client side");
                }
                ((AppMeasurementRuntime)((ScionClient) this.delegate).runtime).clock.getClass();
                ((ScionClient) this.delegate).logEvent("auto", "_err", params, true, true, System.currentTimeMillis());
                break;
            }

            default: {
                // For the other kinds an empty appId only logs a warning, and only when the
                // runtime exists. A known appId hands a LogEventTask to the service executor, so
                // the event is logged later, off this thread.
                if (TextUtils.isEmpty(appId)) {
                    AppMeasurementRuntime runtime = ((MeasurementService)this.delegate).runtime;
                    if (runtime != null) {
                        app.measurement.Logger log = runtime.logger;
                        AppMeasurementRuntime.checkInitialized(log);
                        log.warn.log(name, "AppId not known when logging event");
                    }

                } else {
                    ((MeasurementService)this.delegate).getExecutor().execute(new LogEventTask(this, appId, name, params));
                }

            }
        }

    }
}
