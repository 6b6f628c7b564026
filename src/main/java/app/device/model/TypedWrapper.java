package app.device.model;

import app.ui.callbacks.TaggedDelegate;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.ViewClickListener2;

import H3.R1;
import H3.X_2;
import H3.Z0_2;
import H3.t0_2;
import H3.w0_2;

import H4.e_2;

import sxfi.device.SXFIDeviceManager;
import sxfi.device.LeAudioConnectionManager;

import app.equalizer.EqualizerFragment;

import app.hpeq.SearchResultsHost;
import app.hpeq.HpeqEffectManager;
import app.hpeq.HeadphoneSelectionFragment;

import O.f;
import O.y0_2;

import headprofile.ui.HeadProfileFragment;
import headprofile.ui.HeadProfileAdapter;

import P.s_2;

import S3.h_2;

import app.pelvibex.ButtonFunction;

import a7.M_2;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.ContentInfo;
import android.view.View;

import androidx.emoji2.text.i;
import androidx.fragment.app.W_2;
import androidx.fragment.app.u_2;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import kotlin.Unit;

import com.android.installreferrer.api.ReferrerDetails;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.AnalyticsManager2;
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
public final class TypedWrapper implements SearchResultsHost, SXFIProductMappingListener, s_2, e_2, ValueChangedListener,
        f, ItemTypeProvider, OnGetHeadProfileListCompleteListener, O.s_2, T3.a_2, x6.b_2, a7.f, i,
        K.a_2 {
    public static volatile TypedWrapper instance;
    /**
     * Methods cast delegate without checking kind, so each method works only on wrappers whose
     * delegate has the type that method casts to; otherwise ClassCastException.
     */
    public final Object delegate;
    public final int kind;


    /**
     * Only the low 12 bits are passed on: 0x1234 becomes 0x234.
     */
    public TypedWrapper(int v) {
        this.kind = 25;
        this.delegate = ButtonFunction.fromValue(v & 0xFFF);
    }

    public TypedWrapper(W0.a_2 referrerClient, d1.g_2 callback) {
        this.kind = 4;
        this.delegate = referrerClient;
    }

    public TypedWrapper(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * Keeps the application context, so the wrapper does not hold on to an Activity or other
     * short-lived context passed in.
     */
    public TypedWrapper(Context context) {
        this.kind = 27;
        this.delegate = context.getApplicationContext();
    }

    public TypedWrapper(ContentInfo contentInfo) {
        this.kind = 15;
        // getClass() makes a null contentInfo throw NullPointerException here instead of later.
        contentInfo.getClass();
        this.delegate = (ContentInfo) contentInfo;
    }

    /**
     * The byte only tells this overload apart from (int, Object). Kind 5 gets a ConcurrentHashMap,
     * kind 18 an R6.f, and every other kind a HashSet.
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
                this.delegate = new R6.f();
                break;
            }
            default: {
                this.delegate = new HashSet();
                break;
            }
        }
    }

    /**
     * Failure and success (j) both end in the delegate's g; the error is first converted by
     * a.a_2.f.
     */
    @Override
    public void a(a7.c_2 call, Throwable error) {
        b6.f result = a.a_2.f(error);
        ((u6.f) delegate).g(result);
    }

    @Override
    public void b(n2.i callback) {
        androidx.emoji2.text.a_2 threadFactory = new androidx.emoji2.text.a_2("EmojiCompatInitializer");
        LinkedBlockingDeque workQueue = new LinkedBlockingDeque();
        // With no core threads and an unbounded queue, at most one worker runs, so tasks run one
        // at a time; that worker exits after 15 idle seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, workQueue, threadFactory);
        executor.allowCoreThreadTimeOut(true);
        executor.execute(new N2.a_2(this, callback, executor, 5));
    }

    @Override
    public boolean c(View view) {
        int previousPosition = ((ViewPager2)view).getCurrentItem() - 1;
        ViewPager2 viewPager2 = (ViewPager2) ((Logger) this.delegate).viewPager;
        // The page changes only when A is set, but true is returned either way.
        if (viewPager2.A) {
            viewPager2.b(previousPosition);
        }
        return true;
    }

    /**
     * Corrects {@code received} in place using {@code twoS} error-correction symbols.
     */
    public void correctErrors(int twoS, int[] received) throws C5.c_2 {
        // Runs only when delegate is a C5.a_2. Exceptions thrown before the correction loop leave
        // received unchanged.
        int[] coefficients = received;
        if (received.length == 0) {
            throw new IllegalArgumentException();
        } else {
            // Leading zero coefficients are dropped from a working copy; all zeros collapse to
            // {0}, which yields zero syndromes and no change.
            if (received.length > 1) {
                if (received[0] == 0) {
                    int firstNonZero = 1;
                    while (firstNonZero < coefficients.length) {
                        if (received[firstNonZero] != 0) {
                            break;
                        }
                        ++firstNonZero;
                    }
                    if (firstNonZero == coefficients.length) {
                        coefficients = new int[]{0};
                    } else {
                        coefficients = new int[received.length - firstNonZero];
                        System.arraycopy(received, firstNonZero, coefficients, 0, coefficients.length);
                    }
                }
            }

            int noError = 1;
            // twoS must be non-negative. When twoS is 0 no syndromes are computed and received is
            // left as is.
            int[] syndromeCoefficients = new int[twoS];
            C5.a_2 field;
            for (int syndromeIndex = 0;; ++syndromeIndex) {
                field = (C5.a_2) this.delegate;
                if (syndromeIndex >= twoS) {
                    break;
                }
                // Evaluation points come from field.a at indices g through g+twoS-1; for example,
                // g=1 and twoS=4 uses indices 1 to 4.
                int expIndex = field.g + syndromeIndex;
                int result = field.a[expIndex];
                int evaluation = 0;
                if (result == 0) {
                    int arrLen = coefficients.length;
                    // At this point only the last coefficient contributes.
                    evaluation = coefficients[(arrLen - 1)];
                } else if (result == 1) {
                    int temp = 0;
                    for (int data : coefficients) {
                        C5.a_2 defaultField = C5.a_2.h;
                        // Here every coefficient contributes unscaled, so the value is their XOR.
                        temp ^= data;
                    }
                    evaluation = temp;
                } else {
                    int temp = coefficients[0];
                    int arrLen = coefficients.length;

                    for (int o = 1; o < arrLen; ++o) {
                        temp = field.c(result, temp) ^ coefficients[o];
                    }
                    evaluation = temp;
                }

                // Syndromes are stored in reverse: with twoS=4, index 0 goes to slot 3.
                syndromeCoefficients[twoS - 1 - syndromeIndex] = evaluation;
                if (evaluation != 0) {
                    noError = 0;
                }
            }

            // Any nonzero syndrome means at least one error; otherwise nothing is touched.
            if (noError == 0) {
                C5.b_2 rOld = new C5.b_2(field, syndromeCoefficients);
                C5.b_2 rLast = field.a(twoS, 1);
                C5.b_2 r;
                // The pair is swapped when needed, so rOld always starts with the higher degree.
                if (rLast.d() >= rOld.d()) {
                    r = rOld;
                    rOld = rLast;
                    rLast = r;
                }

                C5.b_2 zero = field.c;
                C5.b_2 t = field.d;
                C5.b_2 tLast = zero;

                // The Euclidean steps stop once the remainder degree falls below twoS/2: for
                // twoS=4, below 2.
                while (rLast.d() >= twoS / 2) {
                    // Decoding fails if the divisor is zero, as the message says.
                    if (rLast.e()) {
                        throw new C5.c_2("r_{i-1} was zero");
                    }

                    r = rOld;
                    int denominatorLeadingTerm = rLast.c(rLast.d());
                    int dltInverse = field.b(denominatorLeadingTerm);
                    C5.b_2 quotient = zero;

                    while (r.d() >= rLast.d() && !r.e()) {
                        int degreeDiff = r.d() - rLast.d();
                        int scale = field.c(r.c(r.d()), dltInverse);

                        quotient = quotient.a(field.a(degreeDiff, scale));
                        r = r.a(rLast.h(degreeDiff, scale));
                    }

                    C5.b_2 tNext = quotient.g(t).a(tLast);
                    // Each step must lower the remainder degree, or the loop would never end.
                    if (r.d() >= rLast.d()) {
                        throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
                    }

                    rOld = rLast;
                    rLast = r;
                    tLast = t;
                    t = tNext;
                }

                // The constant term of t must be nonzero, because t and the final remainder are
                // both scaled by a value derived from it to form sigma and omega.
                int sigmaTildeAtZero = t.c(0);
                if (sigmaTildeAtZero == 0) {
                    throw new C5.c_2("sigmaTilde(0) was zero");
                }

                int inverse = field.b(sigmaTildeAtZero);
                C5.b_2[] sigmaOmega = new C5.b_2[]{t.f(inverse), rLast.f(inverse)};

                C5.b_2 sigma = sigmaOmega[0];
                C5.b_2 omega = sigmaOmega[1];

                int degree = sigma.d();
                int[] errorLocations;
                // A degree-1 locator yields its single location directly, without a search.
                if (degree == 1) {
                    errorLocations = new int[]{sigma.c(1)};
                } else {
                    errorLocations = new int[degree];

                    int found = 0;
                    // Candidates run from 1 up to field.e - 1 and stop early once degree roots are
                    // found.
                    for (int candidate = 1; candidate < field.e && found < degree; candidate++) {
                        if (sigma.b(candidate) == 0) {
                            errorLocations[found] = field.b(candidate);
                            found++;
                        }
                    }
                    // Fewer roots than the locator degree means the errors cannot be corrected.
                    if (found != degree) {
                        throw new C5.c_2("Error locator degree does not match number of roots");
                    }
                }

                int numberOfErrors = errorLocations.length;
                int[] errorMagnitudes = new int[numberOfErrors];
                int index = 0;
                while (index < numberOfErrors) {
                    int xiInverse = field.b(errorLocations[index]);
                    int denominator = 1;

                    for (int j = 0; j < numberOfErrors; ++j) {
                        if (index != j) {
                            int term = field.c(errorLocations[j], xiInverse);
                            // This is term XOR 1, flipping the lowest bit: 6 becomes 7 and 7
                            // becomes 6.
                            int adjusted = (term & 1) == 0 ? term | 1 : term & -2;
                            denominator = field.c(denominator, adjusted);
                        }
                    }

                    errorMagnitudes[index] = field.c(omega.b(xiInverse), field.b(denominator));
                    // The extra factor applies only when field.g is nonzero, the same g that
                    // offsets the evaluation points above.
                    if (field.g != 0) {
                        errorMagnitudes[index] = field.c(errorMagnitudes[index], xiInverse);
                    }
                    index++;
                }

                for (index = 0; index < errorLocations.length; index++) {
                    if (errorLocations[index] == 0) {
                        throw new IllegalArgumentException();
                    }
                    // Positions count back from the last element of the original array, so leading
                    // zeros removed from the working copy do not shift them.
                    int position = received.length - 1 - field.b[errorLocations[index]];
                    if (position < 0) {
                        throw new C5.c_2("Bad error location");
                    }
                    // Corrections are XORed into received in place; an exception on a later
                    // location leaves earlier ones already applied.
                    received[position] = received[position] ^ errorMagnitudes[index];
                }
            }
        }
    }

    @Override
    public void e() {
        ((W_2) this.delegate).a();
    }

    @Override
    public y0_2 f(View view, y0_2 insets) {
        S3.i dialog = (S3.i)delegate;
        // The old callback is removed before a new one is built, so the behaviour keeps at most
        // one callback per dialog; the contains check below also prevents duplicates.
        h_2 previousCallback = dialog.v;
        if (previousCallback != null) {
            dialog.f.f0.remove(previousCallback);
        }
        dialog.v = new h_2(dialog.r, insets);

        dialog.v.e(dialog.getWindow());
        BottomSheetBehavior behavior = dialog.f;
        h_2 callback = dialog.v;
        ArrayList list = behavior.f0;
        if (!list.contains(callback)) {
            list.add(callback);
        }
        // The insets are returned unchanged, not consumed.
        return insets;
    }

    @Override
    public int g() {
        return ((ContentInfo) this.delegate).getFlags();
    }

    @Override
    public ClipData h() {
        return ((ContentInfo) this.delegate).getClip();
    }

    @Override
    public void onItemClick(View view, int position) {
        int connectionState;
        Context appContext = Common.appContext;
        HeadProfileAdapter adapter = (HeadProfileAdapter) this.delegate;
        int lastIndex = adapter.items.size() - 1;
        // lastIndex 1 means exactly two items, a case where selection is refused.
        if (lastIndex == 1) {
            MiscUtils.showToast(appContext, Common.appContext.getString(R.string.headprofile_action_need_second_profile), false);
        } else {
            CtDeviceWrapper2 selectedSlave = SXFIDeviceManager.getInstance().activeDevice;
            // With no active device, selection is passed on without any state check.
            if (selectedSlave != null) {
                if (selectedSlave.updating) {
                    MiscUtils.showToast(appContext, Common.appContext.getString(R.string.toast_FirmwareUpdating), false);
                    return;
                }
                // Disconnected devices and connectionState 3 or 4 are treated alike: the activity
                // is told the device is not ready and selection stops.
                if (!selectedSlave.connected || (connectionState = selectedSlave.connectionState) == 3 || connectionState == 4) {
                    FragmentActivity activity = adapter.activity;
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).onDeviceNotReady();
                    }
                    return;
                }
            }
            TaggedDelegate taggedDelegate = adapter.owner;
            if (taggedDelegate != null) {
                taggedDelegate.onItemClick(view, position);
            }

        }
    }

    @Override
    public void j(a7.c_2 call, M_2 response) {
        ((u6.f)this.delegate).g(response);
    }

    public void refreshTabs() {
        u_2 fragmentManager = ((u_2) this.delegate);
        fragmentManager.t.O();
    }

    @Override
    public Object l(x6.c_2 collector, f6.c_2 continuation) {
        Z.u_2 wrapped = new Z.u_2(0, collector);
        Object result = ((AnalyticsManager2) this.delegate).l(wrapped, continuation);
        // A suspension marker is passed through; any other result is replaced by Unit.INSTANCE.
        return result == e6.a_2.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    @Override
    public ContentInfo m() {
        return (ContentInfo) this.delegate;
    }

    @Override
    public int n() {
        return ((ContentInfo) this.delegate).getSource();
    }

    public void applyEqGains(float[] gains) {
        String gainsText = Arrays.toString(gains);
        Logger.debug("EqualizerFragment", "onEQValueChanged> gains: " + gainsText, true);
        // Null gains are only logged (Arrays.toString gives "null") and otherwise ignored.
        if (gains != null) {
            EqualizerFragment fragment = ((EqualizerFragment) this.delegate);
            // Unchanged gains do nothing, so repeated callbacks do not mark the effect as edited.
            if (!Arrays.equals(gains, fragment.currentEffect.gains)) {
                // Revert is enabled only on the first change since hasUnsavedChanges was last
                // cleared.
                if (!fragment.hasUnsavedChanges) {
                    fragment.setRevertEnabled(true);
                }
                fragment.hasUnsavedChanges = true;
                // A clone is stored, so later changes to the caller's array do not alter the
                // effect.
                fragment.currentEffect.gains = (float[]) gains.clone();
                if (fragment.bassSeekBar != null) {
                    float curVal = fragment.graphView.getBassSyncGain();
                    // Bass is clamped to [-9, 9]: 11.5 becomes 9.0.
                    if ( curVal > 9.0f) {
                        curVal = 9.0f;
                    }
                    if (curVal < -9.0f) {
                        curVal = -9.0f;
                    }
                    fragment.currentEffect.bassGain = curVal;
                    fragment.bassSeekBar.setProgress(curVal);
                    // Formatting uses the default locale, so 3.5 may appear as "3,5".
                    fragment.bassValueText.setText(String.format(Locale.getDefault(), "%.1f", fragment.currentEffect.bassGain));
                }
                if (fragment.trebleSeekBar != null) {
                    float curVal = fragment.graphView.getTrebleSyncGain();
                    // Treble uses the same [-9, 9] clamp as bass.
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
        // 100 shows the list and 125 goes to the store-version check; any other status shows the
        // error view with a retry button.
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
        if (resultCode == 100) {
            String targetSlaveDevName = null;
            // A null mapping passes a null target name on to applyActiveHeadphone.
            if (sxfiProductMapping != null) {
                targetSlaveDevName = sxfiProductMapping.getRevisedName();
            }

            Logger.getInstance().log("onSXFIProductMapping> targetSlaveDevName: " + targetSlaveDevName);
            LeAudioConnectionManager connectionManager = LeAudioConnectionManager.getSlaveInstance();
            String slaveDevName = ((CtDeviceWrapper)this.delegate).device.deviceName;
            // getClass() makes a null instance throw NullPointerException even though the call
            // below is static.
            connectionManager.getClass();
            LeAudioConnectionManager.applyActiveHeadphone(slaveDevName, targetSlaveDevName, false);
        } else {
            Logger.getInstance().log("onSXFIProductMapping> error statusCode: " + resultCode);
        }
    }

    @Override
    public Object q(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return ((H4.g_2) this.delegate).b(algorithm, null);
    }

    public void updateInstallReferrer(int responseCode) {
        if (K2.a_2.b(this)) {
            return;
        }
        W0.a_2 referrerClient = (W0.a_2)delegate;
        try {
            // Only codes 0 and 2 write is_referrer_updated; other codes write nothing before the
            // client is closed.
            if (responseCode != 0) {
                if (responseCode == 2) {
                    m2.r_2.a().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                            .edit()
                            .putBoolean("is_referrer_updated", true)
                            .apply();
                }
            } else {
                ReferrerDetails details;
                try {
                    details = referrerClient.b();
                } catch (RemoteException e) {
                    return;
                }

                String referrer = details.a.getString("install_referrer");
                // The referrer is stored only when t6.m_2.y matches "fb" or "facebook"; the
                // updated flag is written in either case.
                if (referrer != null && (t6.m_2.y(referrer, "fb") || t6.m_2.y(referrer, "facebook"))) {
                    String unusedConstant = n2.j_2.c;
                    m2.r_2.a().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                            .edit()
                            .putString("install_referrer", referrer)
                            .apply();
                }

                m2.r_2.a().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                        .edit()
                        .putBoolean("is_referrer_updated", true)
                        .apply();
            }
            // A failure on close is swallowed so it cannot reach the outer handler.
            try {
                referrerClient.a();
            } catch (Exception ignored) {
                // failing to close the referrer connection is not fatal
            }
        } catch (Throwable e) {
            // Any other Throwable is handed to K2.a_2.a instead of propagating.
            K2.a_2.a(e, this);
        }
    }

    @Override
    public void onHeadphoneSelectionChanged() {
        // Kind 1 expects a NoDetailViewActivity delegate; every other kind expects a
        // HeadphoneSelectionFragment.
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
                // The activity is finished when selection is no longer allowed, but the adapter
                // below is still refreshed.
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
        // Pending messages 1 and 2 are cleared first, so only one message 2 fires, 1000 ms after
        // the last call.
        if (fragment.graphHandler != null) {
            fragment.graphHandler.removeMessages(1);
            fragment.graphHandler.removeMessages(2);
            fragment.graphHandler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    @Override
    public String toString() {
        // Only kind 15 gets its own text; other kinds use Object's.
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
                // For kind 8 a non-empty appId throws IllegalStateException; an empty one records
                // an "_err" event with origin "auto" and the current time.
                if (!TextUtils.isEmpty(appId)) {
                    Z0_2 client = (Z0_2)this.delegate;
                    client.getClass();
                    throw new IllegalStateException("Unexpected call on client side");
                }
                ((t0_2)((Z0_2) this.delegate).b).w.getClass();
                ((Z0_2) this.delegate).x("auto", "_err", params, true, true, System.currentTimeMillis());
                break;
            }

            default: {
                // An empty appId is logged as unknown and the event is dropped; otherwise the
                // event goes out as a w0_2 task.
                if (TextUtils.isEmpty(appId)) {
                    t0_2 runtime = ((R1)this.delegate).u;
                    if (runtime != null) {
                        X_2 log = runtime.r;
                        t0_2.k(log);
                        log.g.c(name, "AppId not known when logging event");
                    }

                } else {
                    ((R1)this.delegate).e().x(new w0_2(this, appId, name, params));
                }

            }
        }

    }
}
